/*
 * Quick settings for clock display, location choice and weather units, bound to the
 * com.weather.transparentclockweather shared preferences file. Clicks on the 24-hour and Use My
 * Location checkboxes only toggle the enabled state of the AM/PM and Select Location entries. Unit
 * changes refresh the summary labels.
 */
package com.weather.transparentclockweather.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.weather.support.UnitConverter;
import com.weather.weatherinterface.AddLocationActivity;

/**
 * Short settings screen. Unlike LocationPreferencesFragment, a useMyLocation change reaches the
 * location tracker only once, in onPause.
 */
public final class QuickPreferencesFragment extends ToolbarPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private CheckBoxPreference 	display24HourPref;
	private CheckBoxPreference 	displayAmPmPref;
	private CheckBoxPreference 	displayDateInfoPref;
	private CheckBoxPreference 	useMyLocationPref;
	private ListPreference		temperaturePref;
	private ListPreference		pressurePref;
	private ListPreference		visibilityPref;
	private ListPreference		windSpeedPref;

	private Preference			selectLocationPref;
	/**
	 * Stored value at creation; onPause compares the checkbox against it to decide whether the
	 * tracker must be told.
	 */
	private boolean initialUseMyLocation = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before addPreferencesFromResource so the inflated preferences read and write this
		// named file.
		getPreferenceManager().setSharedPreferencesName("com.weather.transparentclockweather");
		addPreferencesFromResource(R.xml.quick_preferences);
		setToolbarTitle(getResources().getString(R.string.settings_category));
		setToolbarNavIcon(R.drawable.ic_up);

		displayAmPmPref = (CheckBoxPreference) findPreference("displayAmPm");

		display24HourPref = (CheckBoxPreference) findPreference("display24HourTime");
		// The three checkboxes and selectLocation are used without null checks, so the layout must
		// define them; the unit lists below are optional.
		display24HourPref.setOnPreferenceClickListener(this);

		selectLocationPref = findPreference("selectLocation");
		selectLocationPref.setOnPreferenceClickListener(this);

		displayDateInfoPref = (CheckBoxPreference) findPreference("displayDateInfo");
		displayDateInfoPref.setOnPreferenceClickListener(this);

		useMyLocationPref = (CheckBoxPreference) findPreference("useMyLocation");
		useMyLocationPref.setOnPreferenceClickListener(this);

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

		// Read from stored settings before any click, with default true.
		initialUseMyLocation = WidgetSettings.preferences.getBoolean("useMyLocation", true);

		// UNITS
		if (windSpeedPref != null) {
			// The summaries use the same defaults as LocationPreferencesFragment: mph, f, mbar and
			// mi.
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

		// Applies the enabled-state rules once, so the screen opens consistent with the stored
		// checkbox values.
		updateAmPmEnabled();
		updateSelectLocationEnabled();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		try {
			// Example: opened with true, unchecked, then checked again; the values match, so the
			// tracker is not called.
			if (initialUseMyLocation != useMyLocationPref.isChecked()) {
				WidgetSettings.myLocation.setUseMyLocation(useMyLocationPref.isChecked(), "QuickPreferencesActivity");
			}
		} catch (Exception ex) {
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
		// Unit keys accept the change and refresh their summary; any other key is rejected, so its
		// value is not stored.
		boolean result = true;
		if(preference.getKey().equals("windSpeedUnit")) {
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
		else{
			result = false;
		}
		return result;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			if (preference.getKey().equals("useMyLocation")) {
				// By the time the click listener runs, the checkbox has already toggled, so
				// isChecked gives the new value.
				updateSelectLocationEnabled();
			} else if (preference.getKey().equals("selectLocation")) {
				try {
					Intent intent = new Intent(getActivity(), AddLocationActivity.class);
					intent.putExtra("p_add_to_ml", "0");
					// Opens the location picker with the same extra and request code 100 as
					// LocationPreferencesFragment.
					startActivityForResult(intent, 100);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (preference.getKey().equals("display24HourTime")) {
				updateAmPmEnabled();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		// Returning false lets the framework go on with its default handling for the clicked
		// entry.
		return false;
	}
	private void updateSelectLocationEnabled() {
		try {
			// Select Location is enabled only while Use My Location is off; any exception is
			// printed and the state is left as it was.
			selectLocationPref.setEnabled(!useMyLocationPref.isChecked());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateAmPmEnabled() {
		try {
			// AM/PM is enabled only while 24-hour time is off.
			displayAmPmPref.setEnabled(!display24HourPref.isChecked());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Returns false after the superclass call, so the click is never reported as consumed
		// here.
		super.onPreferenceTreeClick(preferenceScreen, preference);

		return false;
	}
}
