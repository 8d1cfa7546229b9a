/*
 * Shows the advanced settings screen and acts on its entries: language, activity logging, sending
 * the log, clearing the weather cache, backing up and restoring settings, and choosing an app for
 * each of three widget tap areas. onCreate looks up each entry by key and registers this fragment
 * as its listener, so onPreferenceChange and onPreferenceClick dispatch on the entry's key string.
 * Backup and restore share one external-storage folder and the ".set" file suffix. Backup writes
 * the file through a name dialog; restore starts a chooser with request code 105 and loads the
 * chosen file in onActivityResult. After a restore the shared WidgetSettings store and theme are
 * replaced and the widgets are redrawn.
 */
package com.weather.transparentclockweather.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.weather.apputilities.LogMailer;
import com.weather.apputilities.SettingsSelectionActivity;
import com.weather.transparentclockweather.ApplicationSelectionActivity;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.skinning.themes.ThemeUtils;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DialogUtils;
import com.weather.utilities.PreferenceStore;
import com.weather.weather.WeatherUtils;

import java.io.File;

public final class AdvancedSettingsFragment extends ToolbarPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	private ListPreference languagePreference= null;
	private Preference backupPreference= null;
	private Preference restorePreference= null;
	private CheckBoxPreference logActivityPreference= null;
	private Preference sendLogPreference= null;
	private Preference clearCachePreference= null;
	
	/**
	 * Static, so the dialog opened by one instance is still the one onPause dismisses; each backup
	 * click overwrites it.
	 */
	private static AlertDialog dialog= null;

	/**
	 * Starts the app chooser and passes the names of the settings keys where the chosen package
	 * and class belong, not their values; a launch failure is only printed.
	 */
	private void openAppSelection(String packageName, String className)
	{
		try
		{
			Intent intent= new Intent(this.getActivity(), ApplicationSelectionActivity.class);
			intent.putExtra("al_package", packageName);
			intent.putExtra("al_class", className);
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
		{
			// 105 is the request code the restore entry uses in onPreferenceClick; a null data
			// intent or missing extras throws and ends in the catch below.
			if (requestCode == 105)
			{
				try
				{
					Bundle b= data.getExtras();
					
					String filename= b.getString("filename");
					
					// Same folder and ".set" suffix the backup dialog writes to, so a chosen name
					// "settings" reads TransparentClockWeather/settings.set under external
					// storage.
					String appDirectory= Environment.getExternalStorageDirectory().toString() + File.separator + "TransparentClockWeather";
					
					File file= new File(appDirectory, filename + ".set");
					
					if (WidgetSettings.preferences.loadFromFile(file)==true)
					{
						DebugLog.showToast(this.getActivity(), this.getResources().getString(R.string.msg_settings_succesfully_loaded));

						// Only after a successful load are the shared store and theme created
						// anew, so the widgets are redrawn from freshly built objects.
						WidgetSettings.preferences= null;
						WidgetSettings.preferences= new PreferenceStore(this.getActivity(), "com.weather.transparentclockweather");
						
						WidgetSettings.currentTheme= null;
						WidgetSettings.currentTheme= ThemeUtils.loadSavedTheme("theme_data_031");
				
						WidgetTicker.updateAllWidgets(this.getActivity());
					}
					else
					{
						DebugLog.showToast(this.getActivity(), this.getResources().getString(R.string.msg_error_loading_settings));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}	

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_advanced);
		
		this.setToolbarTitle(this.getResources().getString(R.string.advanced_settings));
		this.setToolbarNavIcon(R.drawable.ic_up);
		
		// Each lookup is null-checked, so a key absent from the XML resource simply gets no
		// listener.
		this.languagePreference= (ListPreference)this.findPreference("weatherLanguage");
		if (this.languagePreference!=null) this.languagePreference.setOnPreferenceChangeListener(this);
		
		this.logActivityPreference= (CheckBoxPreference)this.findPreference("logActivity");
		if (this.logActivityPreference!=null)
		{
			this.logActivityPreference.setOnPreferenceChangeListener(this);
			this.logActivityPreference.setOnPreferenceClickListener(this);
		}

		this.sendLogPreference= this.findPreference("sendLog");
		if (this.sendLogPreference!=null)
		{
			// loggingEnabled is the flag the logActivity checkbox sets. The send-log entry stays
			// only when it is on at creation; otherwise it is removed from the screen.
			if (WidgetSettings.loggingEnabled==true)
			{
				this.sendLogPreference.setOnPreferenceClickListener(this);
			}
			else
			{
				PreferenceScreen screen= (PreferenceScreen)this.findPreference("advancedSettings");
				if (screen!=null) screen.removePreference(this.sendLogPreference);
			}
		}
		
		this.clearCachePreference= this.findPreference("clearCache");
		if (this.clearCachePreference!=null) this.clearCachePreference.setOnPreferenceClickListener(this);

		this.backupPreference= this.findPreference("backupSettings");
		if (this.backupPreference!=null) this.backupPreference.setOnPreferenceClickListener(this);
		this.restorePreference= this.findPreference("restoreSettings");
		if (this.restorePreference!=null) this.restorePreference.setOnPreferenceClickListener(this);
		
		// Unlike the entries above, these three keys are not null-checked, so they must exist in
		// preferences_advanced.
		this.findPreference("hourClickAction").setOnPreferenceClickListener(this);
		this.findPreference("minutesClickAction").setOnPreferenceClickListener(this);
		this.findPreference("weekdayClickAction").setOnPreferenceClickListener(this);
	}


	@Override
	public void onPause()
	{
		try
		{
			if (dialog!=null) dialog.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		super.onPause();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Returning true lets the framework keep the new value. Logging changes only the in-memory
		// flag here, so the send-log entry's presence still follows the flag as it was when the
		// screen was built.
		if (preference.getKey().equals("logActivity"))
		{
			WidgetSettings.loggingEnabled= (Boolean)newValue;
			return true;
		}
		else if (preference.getKey().equals("weatherLanguage"))
		{
			DebugLog.log("Setting new locale to " + (String)newValue);
			
			// The language is stored and applied before the activity restarts with its own intent,
			// so the rebuilt screen loads its text in the new locale.
			WidgetSettings.preferences.putString("weatherLanguage", (String)newValue);
			
			DialogUtils.setLocale(this.getActivity(), (String)newValue);
			
			PreferencesActivity activity= (PreferencesActivity)this.getActivity();
			Intent intent = activity.getIntent();
			activity.finish();
			activity.startActivity(intent);
			
			return true;
		}
		
		// Any other key returns false, which rejects the change.
		return false;
	}


	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Every branch falls through to the final return false, so the framework's own click
		// handling still runs after this.
		if (preference.getKey().equals("backupSettings"))
		{
			// Builds a name dialog prefilled with "settings"; an empty name shows the not-saved
			// message and writes no file.
			dialog= (new AlertDialog.Builder(this.getActivity())).create();
			dialog.setTitle(this.getResources().getString(R.string.save_settings));
			dialog.setMessage(this.getResources().getString(R.string.enter_settings_name));

			final EditText text = new EditText(this.getActivity());

			dialog.setView(text);
			
			text.setText("settings");

			dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.btnOk), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String filename= text.getText().toString();
						String path= Environment.getExternalStorageDirectory().toString() + File.separator + "TransparentClockWeather";
						
						if (filename==null)
						{
							DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_settings_not_saved));
							return;
						}
						else if (filename.equals(""))
						{
							DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_settings_not_saved));
							return;
						}
						
						File file= new File(path, filename + ".set");
			    		// The chosen name gets the ".set" suffix, the same file name restore reads
			    		// back.
			    		if (WidgetSettings.preferences.saveToFile(file)==true)
			    		{
			    			DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_settings_succesfully_saved));
			    		}
			    		else
			    		{
			    			DebugLog.showToast(getActivity(), getResources().getString(R.string.msg_error_saving_settings));
			    		}
					}
				});
			
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener()
				{
				    public void onClick(DialogInterface dialog, int which)
				    {
				        // This method is intentionally left blank. 
				    	
				    }
				});

			dialog.show();
		}
		else if (preference.getKey().equals("restoreSettings"))
		{
			Intent intent= new Intent(this.getActivity(), SettingsSelectionActivity.class);
			// The result arrives in onActivityResult under this same request code.
			startActivityForResult(intent, 105);
		}
		else if (preference.getKey().equals("sendLog"))
		{
			// Logs are rotated first, then the file DebugLog reports as the backup log goes to the
			// mailer.
			DebugLog.rotateLogs();
			
			LogMailer.sendLog(this.getActivity(), DebugLog.getBackupLogFile());
		}
		else if (preference.getKey().equals("clearCache"))
		{
			WeatherUtils.clearWeatherCache(DebugLog.getAppDirectoryPath());
			
			DebugLog.showToast(this.getActivity(), this.getResources().getString(R.string.msg_cached_files_deleted));
		}
		else if (preference.getKey().equals("hourClickAction"))
		{
			// Each tap area passes its own pair of key names; the weekday entry uses the "date"
			// keys.
			openAppSelection("hourClickPackageName", "hourClickClassName");
		}
		else if (preference.getKey().equals("minutesClickAction"))
		{
			openAppSelection("minutesClickPackageName", "minutesClickClassName");
		}
		else if (preference.getKey().equals("weekdayClickAction"))
		{
			openAppSelection("dateClickPackageName", "dateClickClassName");
		}
		
		return false;
	}

}
