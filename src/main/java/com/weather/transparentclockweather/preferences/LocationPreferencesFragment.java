/*
 * Settings screen for weather location, data server, units and refresh behaviour. onCreate
 * registers this fragment as click and change listener on the preferences it finds, then fills the
 * server and unit summaries from stored values. onPreferenceChange keeps those summaries, the
 * Select Location enabled state, the refresh alarm and the location tracker in step with new
 * values. Backup and restore of the location list go through confirmation dialogs whose buttons
 * are handled by BackupClickListener and RestoreClickListener. onResume records the location
 * refresh time and distance, and onPause pushes them to the tracker only if either changed.
 */
package com.weather.transparentclockweather.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.receivers.AlarmReceiverHelper;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.weather.ResultCallback;
import com.weather.weather.WeatherUtils;
import com.weather.weather.support.UnitConverter;
import com.weather.weatherinterface.AddLocationActivity;

public final class LocationPreferencesFragment extends ToolbarPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Static so that onPause can dismiss whichever backup or restore dialog is showing; each new
	 * dialog replaces the reference.
	 */
	private static AlertDialog alertDialog = null;
	private	ListPreference			temperaturePref;
	private	ListPreference			pressurePref;
	private	ListPreference			visibilityPref;
	private	ListPreference			windSpeedPref;

	private	ListPreference			weatherServerPref;

	private	CheckBoxPreference		useMyLocationPref;

	private CheckBoxPreference 		useGpsLocationPref;
	private Preference 				backupLocationsPref;
	private Preference 				restoreLocationsPref;

	private Preference				selectLocationPref;

	/**
	 * Shared with RestoreClickListener; the listener can play the update sound only for request
	 * reason 0, so the -1 request made when Use My Location is turned on stays silent.
	 */
	static ResultCallback weatherUpdateListener = new WeatherUpdateListener();
	/**
	 * Snapshot taken in onResume and compared in onPause to detect a change of either location
	 * refresh setting.
	 */
	private int lastRefreshTime = 0;
	private int lastRefreshDistance = 0;


	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_weatherlocation);
        setToolbarTitle(getResources().getString(R.string.weather_settings));
		setToolbarNavIcon(R.drawable.ic_up);

		// [WeatherLocation]
		useMyLocationPref = (CheckBoxPreference) findPreference("useMyLocation");
		if (useMyLocationPref != null) {
			useMyLocationPref.setOnPreferenceClickListener(this);
			useMyLocationPref.setOnPreferenceChangeListener(this);
		}

		weatherServerPref = (ListPreference) findPreference("weatherServer");
		if (weatherServerPref != null) {
			weatherServerPref.setOnPreferenceChangeListener(this);
		}

		windSpeedPref = (ListPreference) findPreference("windSpeedUnit");
		if (windSpeedPref != null) {
			windSpeedPref.setOnPreferenceChangeListener(this);
		}

		temperaturePref = (ListPreference) findPreference("temperatureUnit");
		if (temperaturePref != null) {
			temperaturePref.setOnPreferenceChangeListener(this);
		}

		pressurePref = (ListPreference) findPreference("pressureUnit");
		if (pressurePref != null) {
			pressurePref.setOnPreferenceChangeListener(this);
		}

		visibilityPref = (ListPreference) findPreference("visibilityUnit");
		if (visibilityPref != null) {
			visibilityPref.setOnPreferenceChangeListener(this);
		}

		selectLocationPref = findPreference("selectLocation");
		// Unlike most of the others, this preference is used without a null check, so the layout
		// must define selectLocation; the same holds for refreshPeriod below.
		selectLocationPref.setOnPreferenceClickListener(this);


		useGpsLocationPref = (CheckBoxPreference) findPreference("useGpsLocation");
		if (useGpsLocationPref != null) {
			useGpsLocationPref.setOnPreferenceClickListener(this);
			useGpsLocationPref.setOnPreferenceChangeListener(this);
		}

		backupLocationsPref = findPreference("backupLocations");
		if (backupLocationsPref != null) {
			backupLocationsPref.setOnPreferenceClickListener(this);
		}

		restoreLocationsPref = findPreference("restoreLocations");
		if (restoreLocationsPref != null) {
			restoreLocationsPref.setOnPreferenceClickListener(this);
		}

		// The initial enabled state mirrors the stored Use My Location value, which defaults to
		// true (so disabled) when nothing is stored; onPreferenceChange keeps it current
		// afterwards.
		findPreference("selectLocation").setEnabled(!WidgetSettings.preferences.getBoolean("useMyLocation", true));

		// [Weather]
		findPreference("refreshPeriod").setOnPreferenceChangeListener(this);

		if (weatherServerPref != null) {
			try {
				// The summary shows the server's display name rather than the stored value, using
				// the default server when none is stored; any exception just leaves the summary
				// unchanged.
				String serverLabel = AppConfig.getServerName(WidgetSettings.preferences.getString("weatherServer", AppConfig.getDefaultServerValue()));
				weatherServerPref.setSummary(serverLabel);
			} catch(Exception ex) {
			}
		}

		// Each unit summary converts the stored code into its label, with defaults mph, f, mbar
		// and mi when no value is stored.
		if (windSpeedPref != null) {
			windSpeedPref.setSummary(UnitConverter.windSpeedUnitLabel(WidgetSettings.preferences.getString("windSpeedUnit", "mph")));
		}

		if (temperaturePref != null) {
			temperaturePref.setSummary(UnitConverter.temperatureUnitLabel(WidgetSettings.preferences.getString("temperatureUnit", "f")));
		}

		if (pressurePref != null) {
			pressurePref.setSummary(UnitConverter.pressureUnitLabel(WidgetSettings.preferences.getString("pressureUnit", "mbar")));
		}

		if (visibilityPref != null) {
			visibilityPref.setSummary(UnitConverter.visibilityUnitLabel(WidgetSettings.preferences.getString("visibilityUnit", "mi")));
		}
	}

	@Override
	public final void onPause() {
		// The shown dialog is dismissed so it does not stay up over a paused screen; any error is
		// only printed.
		try {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			int refreshTime = WidgetSettings.preferences.getInt("locationMinRefreshTime", 30);
			int refreshDistance = WidgetSettings.preferences.getInt("locationMinRefreshDistance", 5);

			// Example: onResume saw 30 and 5; if either is now different, the tracker is
			// reconfigured with the current GPS choice and both new values.
			if (lastRefreshTime != refreshTime || lastRefreshDistance != refreshDistance) {
				// We will need to update settings, but for that we need to know if we use GPS location or not.
				updateLocationRefresh(WidgetSettings.preferences.getBoolean("useGpsLocation", false));
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		super.onPause();
	}

	/**
	 * Change Preferences
	 *
	 */
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false rejects the change, so a null value is never stored.
		if (newValue == null) {
			return false;
		}

		if(preference.getKey().equals("useMyLocation")) {
			findPreference("selectLocation").setEnabled(!((Boolean) newValue)); // Enable/Disable 'Select Location' depending on the selection of 'Use My Location'.
			try {
				// If the location list is empty, getLocation(0) gives null; the catch absorbs it and
				// setUseMyLocation below is then skipped too.
				if (((Boolean) newValue) == true) {
					MyLocation.locations.getLocation(0).locationName = "";
					// With reason -1, the shared listener never plays the update sound for this
					// request.
					WeatherUtils.requestWeatherData(	weatherUpdateListener,
							-1,
							"Preferences.onPreferenceChange", false);
				}
				// The tracker gets the new value for both true and false; the string names the
				// caller.
				WidgetSettings.myLocation.setUseMyLocation(((Boolean) newValue).booleanValue(), "PreferencesActivity");
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		else if(preference.getKey().equals("useGpsLocation")) {
			// Reapplies the stored refresh time and distance with the new GPS choice at once,
			// rather than waiting for onPause.
			updateLocationRefresh(((Boolean) newValue).booleanValue());
		}
		else if(preference.getKey().equals("weatherServer")) {
			try {
				// Any failure in the lookup leaves the old summary in place, and the change is
				// still accepted.
				String serverLabel = AppConfig.getServerName((String)newValue);
				weatherServerPref.setSummary(serverLabel);
			} catch(Exception ex) {
			}
		}
		// UNITS
		else if(preference.getKey().equals("windSpeedUnit")) {
			// Unit changes only refresh the summary label from the new code; the framework stores
			// the value because true is returned.
			windSpeedPref.setSummary(UnitConverter.windSpeedUnitLabel((String)newValue));
		}
		else if(preference.getKey().equals("temperatureUnit")) {
			temperaturePref.setSummary(UnitConverter.temperatureUnitLabel((String)newValue));
		}
		else if(preference.getKey().equals("visibilityUnit")) {
			visibilityPref.setSummary(UnitConverter.visibilityUnitLabel((String)newValue));
		}
		else if(preference.getKey().equals("pressureUnit")) {
			pressurePref.setSummary(UnitConverter.pressureUnitLabel((String)newValue));
		}
		else if (preference.getKey().equals("refreshPeriod")) {
			// Set or cancel alarm
			if (Integer.parseInt((String)newValue) != 0) {
				// Any nonzero period arms the alarm and 0 cancels it; a non-numeric value makes
				// parseInt throw here, uncaught. startAlarm reads the period, which is stored only after this returns.
				WidgetSettings.preferences.putString("refreshPeriod", (String) newValue);
				AlarmReceiverHelper.startAlarm(getActivity(), true);
			}
			else {
				// A period of 0 cancels the alarm, and the 0 is then stored by the framework on
				// return.
				AlarmReceiverHelper.cancelAlarm(getActivity());
			}
		}
		else {
			// Keys not handled here are rejected, so their new values are not saved.
			return false;
		}
		return true;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {

		if (preference.getKey().equals("selectLocation")) {
			try {
				Intent intent = new Intent(getActivity(), AddLocationActivity.class);
				intent.putExtra("p_add_to_ml",	"0");
				// Opens the location picker; the result for request code 100 reaches
				// onActivityResult, which only forwards to the superclass.
				startActivityForResult(intent, 100);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		else if (preference.getKey().equals("backupLocations")) {
			DialogInterface.OnClickListener dialogClickListener = new BackupClickListener(this);

			// With an existing backup the user must first confirm the overwrite, and
			// BackupClickListener then does the save; without one the save and the toast happen at
			// once.
			if (ManualLocations.backupExists() == true) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
					builder
							.setTitle(getResources().getString(R.string.lbr_backup_locations))
							.setMessage(getResources().getString(R.string.lbr_confirm_overwrite_locations))
							.setPositiveButton(		getResources().getString(R.string.ls_yes),	dialogClickListener)
							.setNegativeButton(		getResources().getString(R.string.ls_no), 	dialogClickListener);
					// Kept in the static field so onPause can dismiss it.
					alertDialog = builder.create();
					alertDialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else {
				ManualLocations.save(MyLocation.locations, true);
				DebugLog.showToast(getActivity(),
						String.format(getResources().getString(R.string.lbr_locations_backed_up),
								ManualLocations.getDirectory(true))
				);
			}
		}

		else if (preference.getKey().equals("restoreLocations")) {
			// Restore needs a backup; without one, a toast says so and nothing else happens.
			if (ManualLocations.backupExists() == false) {
				DebugLog.showToast(getActivity(), getString(R.string.lbr_no_backup_found));
				return false;
			}

			DialogInterface.OnClickListener dialogClickListener = new RestoreClickListener(this);

			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
				builder
						.setTitle(getResources().getString(R.string.lbr_restore_locations))
						.setMessage(getResources().getString(R.string.lbr_confirm_restore_locations))
						.setPositiveButton(	getResources().getString(R.string.ls_yes),	dialogClickListener)
						.setNegativeButton(	getResources().getString(R.string.ls_no), 	dialogClickListener);
				alertDialog = builder.create();
				alertDialog.show();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		// False for every key, so the framework goes on with its default click handling.
		return false;
	}

	@Override
	public final void onResume() {
		try {
			// Baseline for the change check in onPause; the defaults 30 and 5 match the ones read
			// there and in updateLocationRefresh.
			lastRefreshTime = WidgetSettings.preferences.getInt("locationMinRefreshTime", 30);
			lastRefreshDistance = WidgetSettings.preferences.getInt("locationMinRefreshDistance", 5);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		super.onResume();
	}

	/**
	 * Passes the GPS choice to the location tracker together with the stored minimum refresh time
	 * and distance (defaults 30 and 5).
	 */
	private void updateLocationRefresh(boolean useGpsLocation) {
		WidgetSettings.myLocation.updateSettings(	useGpsLocation,
														WidgetSettings.preferences.getInt("locationMinRefreshTime", 30),
														WidgetSettings.preferences.getInt("locationMinRefreshDistance", 5));
	}
}
