/*
 * Root settings screen. onCreate loads the main preference XML, wires click handling for the
 * information entries and shows the app version as a summary. It also removes the share and rate
 * entries when DeviceUtils reports that the store link should be hidden. Clicks on information
 * entries open About, a share chooser, the HTML help viewer, a release-notes dialog or the store
 * page. Clicks on category entries are handled in onPreferenceTreeClick, which swaps the matching
 * sub-fragment into R.id.container on the back stack. The release-notes dialog is held in a static
 * field so onPause can dismiss it.
 */
package com.weather.transparentclockweather.preferences;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.weather.apputilities.HtmlDialogHelper;
import com.weather.transparentclockweather.About;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.ViewHtmlActivity;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DeviceUtils;

public final class MainPreferencesFragment extends ToolbarPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private Preference appVersionPref, helpPref, aboutPref, sharePref, rateWidgetPref, releaseNotesPref;
	/**
	 * Static, so it holds the dialog from the latest release-notes click even across fragment
	 * instances; onPause dismisses it.
	 */
	private static AlertDialog releaseNotesDialog = null;
	private Preference premiumPref;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_main);
		setToolbarTitle(getResources().getString(R.string.settings_category));
		setToolbarNavIcon(R.drawable.ic_settings);

		sharePref = findPreference("settingsShare");
		sharePref.setOnPreferenceClickListener(this);            			
		aboutPref = findPreference("settingsAbout");
		aboutPref.setOnPreferenceClickListener(this);
		releaseNotesPref = findPreference("settingsReleaseNotes");
		releaseNotesPref.setOnPreferenceClickListener(this);
		rateWidgetPref = findPreference("settingsRateWidget");
		rateWidgetPref.setOnPreferenceClickListener(this);
		helpPref = findPreference("settingsHelp");
		helpPref.setOnPreferenceClickListener(this);				
		appVersionPref = findPreference("settingsAppVersion");
		
		// Only the version entry is null-checked. The others are dereferenced directly, so their
		// keys must exist in the XML.
		if(appVersionPref!=null)
		{
			String version = DebugLog.getAppVersion(getActivity()) + " ";				
			appVersionPref.setSummary(version);
		}
		
		premiumPref = findPreference("settingsPremiumVersion");			
		premiumPref.setOnPreferenceClickListener(this);
		
		// The removed entries keep the listeners set above but are no longer displayed.
		if(DeviceUtils.hideGooglePlayLink(getActivity()))
		{
			try {
				// The cast expects informationCategory to be a PreferenceScreen in the XML. A
				// wrong type or a missing key throws, which is caught and logged, and both entries
				// then stay visible.
				PreferenceScreen informationCategory = (PreferenceScreen) findPreference("informationCategory");
						
				informationCategory.removePreference(findPreference("settingsShare"));
				informationCategory.removePreference(findPreference("settingsRateWidget"));
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}		
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    

    @Override
	public void onPause() {
    	
    	// Dismissing in onPause closes the release notes when the screen pauses. Exceptions from
    	// dismiss are only logged, and super.onPause still runs.
    	try {
			if(releaseNotesDialog!=null)
				releaseNotesDialog.dismiss();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
    	
		super.onPause();
	}

    
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {		
		
		return false;
	}
	
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// settingsPremiumVersion also reaches this method but matches no branch. Because false is
		// returned, the framework goes on to onPreferenceTreeClick, where that key is handled.
		if(preference.getKey().equals("settingsAbout"))
		{
			try {
				Intent intent = new Intent(getActivity(), About.class);
				startActivity(intent);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else if(preference.getKey().equals("settingsShare"))
		{
			// The share text is the app name, two HTML line breaks and the store URL, converted by
			// Html.fromHtml. The chooser lets the user pick the target app.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/html");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));					
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
			shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.app_name) +
					"<br/><br/>" +
					"http://market.android.com/details?id=com.weather.transparentclockweather") );
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_widget)));
		}
		else if(preference.getKey().equals("settingsHelp"))
		{
			try {
				Intent intent = new Intent(getActivity(), ViewHtmlActivity.class);
				// The help page is a bundled asset, passed to ViewHtmlActivity through the
				// p_html_file extra.
				intent.putExtra("p_html_file", "file:///android_asset/help.html");
				startActivity(intent);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else if(preference.getKey().equals("settingsReleaseNotes"))
		{
			
			// A new dialog is created on each click and stored in the static field before it is
			// handed to HtmlDialogHelper with the release-notes asset, title and close label, so
			// onPause always refers to the latest one.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());													
			releaseNotesDialog = builder.create();
			HtmlDialogHelper.showHtmlDialog(releaseNotesDialog, getActivity(), "file:///android_asset/release_notes.html", getResources().getString(R.string.release_notes), getResources().getString(R.string.button_close));						
		}
		else if(preference.getKey().equals("settingsRateWidget"))
		{
	    	// Opens the store listing through an ACTION_VIEW intent on the market URL.
	    	Uri uri = Uri.parse("http://market.android.com/details?id=com.weather.transparentclockweather");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
			startActivity(goToMarket);      			
		}
				
		return false;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		// The superclass is called first but its result is ignored; the value returned here comes
		// only from the key branches below.
		super.onPreferenceTreeClick(preferenceScreen, preference);
      
		// Category keys come from string resources and must equal the keys in the preference XML.
		// Each matching branch replaces the container's content, pushes this screen onto the back
		// stack under the sub-screen's title, and returns true to mark the click consumed.
		if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_appearance))) {

			getFragmentManager()
			  .beginTransaction()
			  .replace(R.id.container, new AppearanceFragment())
			  .addToBackStack(getResources().getString(R.string.appearance_settings))
			  .commit();  
    		return true;
		}
		else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_timedate))) {

			getFragmentManager()
			  .beginTransaction()
			  .replace(R.id.container, new TimeDatePreferencesFragment())
			  .addToBackStack(getResources().getString(R.string.clock_settings))
			  .commit();
    		return true;
		}
		else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_weatherlocation))) {

			getFragmentManager()
			  .beginTransaction()
			  .replace(R.id.container, new LocationPreferencesFragment())
			  .addToBackStack(getResources().getString(R.string.weather_settings))
			  .commit();
    		return true;			
		}
		else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_notifications))) {

			getFragmentManager()
			  .beginTransaction()
			  .replace(R.id.container, new NotificationPreferencesFragment())
			  .addToBackStack(getResources().getString(R.string.notification_settings))
			  .commit();
    		return true;			
		}
		else if (preference.getKey().equals("settingsPremiumVersion")) {

			// Opens the premium listing in the store through an ACTION_VIEW intent.
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.weather.transparentclockweather.premium");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
			startActivity(goToMarket);
    		// Returns false even though the store page was opened, unlike the category branches.
    		return false;			
		}
		else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_advanced))) {
			
			getFragmentManager()
			  .beginTransaction()
			  .replace(R.id.container, new AdvancedSettingsFragment())
			  .addToBackStack(getResources().getString(R.string.advanced_settings))
			  .commit();				
			return true;
		}
		
		// Keys with no branch here, including the information entries handled in
		// onPreferenceClick, return false.
		return false;
	}
}
