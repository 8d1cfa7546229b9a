/*
 * Appearance settings screen that sends each click on one of its preferences to one of three
 * places: a separate selection activity (widget theme, external theme, weather icons, time font),
 * the advanced appearance fragment swapped into the activity's container, or a color picker for a
 * per-element color key. Colors are read from and written to WidgetSettings.preferences under the
 * clicked preference's key. The dialog field is static, so onPause can dismiss whichever picker
 * was opened last. onCreate must register this fragment as the click listener for every key,
 * because onPreferenceClick dispatches only on the key string.
 */
package com.weather.transparentclockweather.preferences;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.weather.colorpicker.ColorPickerDialog;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.skinning.externalthemes.ExternalThemeSelectionActivity;
import com.weather.transparentclockweather.skinning.fonts.FontSelectionActivity;
import com.weather.transparentclockweather.skinning.themes.WidgetThemeSelectionActivity;
import com.weather.transparentclockweather.skinning.weathericons.WeatherIconsThemeSelectionActivity;

public final class AppearanceFragment extends ToolbarPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Color passed to the next picker's constructor. It starts at -1, and after each Ok it becomes
	 * the color just chosen, so it carries over between pickers for different keys within one
	 * instance of this fragment.
	 */
	int currentColor = -1;	
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_appearance);
		setToolbarTitle(getResources().getString(R.string.appearance_settings));
		setToolbarNavIcon(R.drawable.ic_up);
		
		// Each key registered here needs a matching branch in onPreferenceClick to do anything.
		// findPreference returns null for a key absent from the XML, and calling the setter on
		// that null throws during onCreate.
		findPreference("widgetThemeSelection").setOnPreferenceClickListener(this);			
		findPreference("externalThemeSelection").setOnPreferenceClickListener(this);
		findPreference("weatherIconsTheme").setOnPreferenceClickListener(this);
		findPreference(getResources().getString(R.string.prefs_appearance_advanced)).setOnPreferenceClickListener(this);
		findPreference("timeColor").setOnPreferenceClickListener(this);
		findPreference("timeStrokeColor").setOnPreferenceClickListener(this);
		findPreference("dateColor").setOnPreferenceClickListener(this);
		findPreference("amPmColor").setOnPreferenceClickListener(this);
		findPreference("weekNumberColor").setOnPreferenceClickListener(this);
		findPreference("systemInfoColor").setOnPreferenceClickListener(this);
		findPreference("batteryLevelColor").setOnPreferenceClickListener(this);			
		findPreference("nextAlarmColor").setOnPreferenceClickListener(this);
		findPreference("nextEventColor").setOnPreferenceClickListener(this);
		findPreference("locationColor").setOnPreferenceClickListener(this);
		findPreference("weatherConditionColor").setOnPreferenceClickListener(this);
		findPreference("temperatureColor").setOnPreferenceClickListener(this);
		findPreference("hiColor").setOnPreferenceClickListener(this);
		findPreference("loColor").setOnPreferenceClickListener(this);
		findPreference("feelsLikeColor").setOnPreferenceClickListener(this);
		findPreference("windSpeedColor").setOnPreferenceClickListener(this);
		findPreference("humidityColor").setOnPreferenceClickListener(this);
		findPreference("baroPressureColor").setOnPreferenceClickListener(this);
		findPreference("dewPointColor").setOnPreferenceClickListener(this);
		findPreference("chanceOfRainColor").setOnPreferenceClickListener(this);
		
		Preference fontSelectionPref = findPreference("timeFontSelection");
		
		// With no theme loaded, the font entry keeps its XML enabled state and gets no listener,
		// so tapping it opens nothing. With a thin-font theme it is disabled.
		if(WidgetSettings.currentTheme!=null)
		{
			fontSelectionPref.setEnabled(!WidgetSettings.currentTheme.useThinFont());
			fontSelectionPref.setOnPreferenceClickListener(this);
		}
	}

    @Override
	public void onPause() {
		
		// The picker is dismissed when the screen pauses, so it does not stay up over a paused
		// activity. Any exception from dismiss is only logged, and super.onPause still runs.
		try {
			if(colorPickerDialog!=null)
				colorPickerDialog.dismiss();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
    	
		super.onPause();
	}

    /**
     * Static, so it refers to the most recent picker across fragment instances. Each
     * showColorPicker call replaces it, and the Ok handler reads the color from whatever this
     * field refers to at click time.
     */
    static ColorPickerDialog colorPickerDialog = null;

    
    /**
     * Opens a picker seeded with the color stored under key and, on Ok, writes the chosen color
     * back under the same key. A key with no stored value reads as -1, which as an ARGB int is
     * opaque white, so the picker then starts on white.
     */
    private void showColorPicker(final String key) {
		
		// Any failure while building or showing the dialog is logged, and the click otherwise has
		// no effect.
		try {
			int value = WidgetSettings.preferences.getInt(key, -1);
			colorPickerDialog = new ColorPickerDialog(getActivity(), currentColor);

			colorPickerDialog.updateViews(); 
	        colorPickerDialog.setCurrentColor(value);
			colorPickerDialog.setColor(value);
			
			colorPickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
					// Saved immediately through WidgetSettings.preferences. currentColor is
					// updated as well, so the next picker opened from this fragment is constructed
					// with this color.
					WidgetSettings.preferences.putInt(key, colorPickerDialog.getColor());
					currentColor = colorPickerDialog.getColor();
						
			    }
			});

			// Cancel only closes the dialog; nothing is written, so the stored color stays as it
			// was.
			colorPickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

				@Override
			    public void onClick(DialogInterface dialog, int which) {

			    }

			});

			colorPickerDialog.show();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
			
		// Dispatch compares key strings in order, so every preference wired to this listener needs
		// a non-null key.
		if(preference.getKey().equals("widgetThemeSelection"))
		{
			try {				
				Intent intent = new Intent(getActivity(), WidgetThemeSelectionActivity.class);
				intent.putExtra("package_name", "com.weather.transparentclockweather");
				startActivity(intent);
			}
			catch(Exception e) {
				e.printStackTrace();
			}			
		}
		else if(preference.getKey().equals("externalThemeSelection"))
		{
			startActivity(new Intent(getActivity(), ExternalThemeSelectionActivity.class));
		}
		else if(preference.getKey().equals("weatherIconsTheme"))
		{
			try {
				Intent intent = new Intent(getActivity(), WeatherIconsThemeSelectionActivity.class);
				startActivity(intent);
			}
			catch(Exception e) {
				e.printStackTrace();
			}			
		}		
		else if(preference.getKey().equals(getResources().getString(R.string.prefs_appearance_advanced)))
		{
			// Replaces the container's content with the advanced screen and pushes this screen
			// onto the back stack under the advanced title, so Back returns here.
			getFragmentManager()
			  .beginTransaction()
			  .replace(R.id.container, new AdvancedAppearanceFragment())
			  .addToBackStack(getResources().getString(R.string.appearance_advanced_settings))
			  .commit();	
		}	
		else if(preference.getKey().equals("timeFontSelection"))
		{
			try {
				Intent intent = new Intent(getActivity(), FontSelectionActivity.class);
				startActivity(intent);
			}
			catch(Exception e) {
				e.printStackTrace();
			}			
		}		
		else if(preference.getKey().equals("textColor"))
		{
			// Each color branch passes the same string it matched, so the picker reads and writes
			// the preference named by the clicked key.
			showColorPicker("textColor");	
		}
		else if(preference.getKey().equals("timeColor"))
		{
			showColorPicker("timeColor");	
		}
		else if(preference.getKey().equals("timeStrokeColor"))
		{
			showColorPicker("timeStrokeColor");	
		}
		else if(preference.getKey().equals("nextAlarmColor"))
		{
			showColorPicker("nextAlarmColor");	
		}
		else if(preference.getKey().equals("nextEventColor"))
		{
			showColorPicker("nextEventColor");	
		}
		else if(preference.getKey().equals("amPmColor"))
		{
			showColorPicker("amPmColor");	
		}
		else if(preference.getKey().equals("weekNumberColor"))
		{
			showColorPicker("weekNumberColor");	
		}
		else if(preference.getKey().equals("systemInfoColor"))
		{
			showColorPicker("systemInfoColor");	
		}
		else if(preference.getKey().equals("batteryLevelColor"))
		{
			showColorPicker("batteryLevelColor");	
		}
		else if(preference.getKey().equals("dateColor"))
		{
			showColorPicker("dateColor");	
		}
		else if(preference.getKey().equals("locationColor"))
		{
			showColorPicker("locationColor");	
		}	
		else if(preference.getKey().equals("weatherConditionColor"))
		{
			showColorPicker("weatherConditionColor");	
		}
		else if(preference.getKey().equals("temperatureColor"))
		{
			showColorPicker("temperatureColor");	
		}
		else if(preference.getKey().equals("hiColor"))
		{
			showColorPicker("hiColor");	
		}
		else if(preference.getKey().equals("loColor"))
		{
			showColorPicker("loColor");	
		}
		else if(preference.getKey().equals("feelsLikeColor"))
		{
			showColorPicker("feelsLikeColor");	
		}
		else if(preference.getKey().equals("windSpeedColor"))
		{
			showColorPicker("windSpeedColor");	
		}
		else if(preference.getKey().equals("humidityColor"))
		{
			showColorPicker("humidityColor");	
		}
		else if(preference.getKey().equals("baroPressureColor"))
		{
			showColorPicker("baroPressureColor");	
		}
		else if(preference.getKey().equals("dewPointColor"))
		{
			showColorPicker("dewPointColor");	
		}
		else if(preference.getKey().equals("chanceOfRainColor"))
		{
			showColorPicker("chanceOfRainColor");	
		}
		// Returns false for every key, handled ones included, so the framework still runs its
		// default click handling afterwards.
		return false;
	}
	
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// This fragment never registers itself as a change listener. If it did, returning false
		// would reject the new value.
		return false;
	}
}
