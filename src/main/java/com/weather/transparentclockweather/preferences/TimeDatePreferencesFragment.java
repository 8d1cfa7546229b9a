/*
 * Clock settings screen. It shows the display name of the chosen next-event date format as that
 * entry's summary and keeps it current when the value changes. Above Gingerbread MR1 it wires the
 * calendar picker dialog and the event-period seek bar; the seek bar's title is rebuilt from the
 * saved day count each time the bar reports a save through ValueSavedListener. On Gingerbread MR1
 * and below, the three event-related entries are removed instead.
 */
package com.weather.transparentclockweather.preferences;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.weather.seekbarpreference.SeekBarPreference;
import com.weather.seekbarpreference.ValueSavedListener;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;

public final class TimeDatePreferencesFragment extends ToolbarPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, ValueSavedListener {

    private ListPreference dateFormatPref;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_timedate);
		setToolbarTitle(getResources().getString(R.string.clock_settings));
		setToolbarNavIcon(R.drawable.ic_up);
		
		dateFormatPref = (ListPreference)findPreference("nextEventDateFormat");
		if(dateFormatPref!=null) {
			dateFormatPref.setOnPreferenceChangeListener(this);
			
			// The stored format code, defaulting to "EEE d", is mapped to its display name for the
			// summary.
			String dateFormatValue = WidgetSettings.preferences.getString("nextEventDateFormat", "EEE d");
			dateFormatPref.setSummary(getDateFormatName(dateFormatValue));
		}
		
		// check SDK level
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			try {
				PreferenceScreen clockSettingsCategory = (PreferenceScreen) findPreference("clockSettingsCategory");
				
				clockSettingsCategory.removePreference(findPreference("nextEventCalendars"));
				clockSettingsCategory.removePreference(findPreference("excludeWholeDayEvents"));
				clockSettingsCategory.removePreference(findPreference("eventPeriod"));
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			// This branch dereferences nextEventCalendars and eventPeriod directly, so both must
			// be in the XML, with eventPeriod a SeekBarPreference.
			Preference nextEventCalendars = findPreference("nextEventCalendars");
			
			nextEventCalendars.setOnPreferenceClickListener(this);		
			
			((SeekBarPreference) findPreference("eventPeriod")).setSuffix(getResources().getString(R.string.days));
			((SeekBarPreference) findPreference("eventPeriod")).setListener(this);
			
			updateEventPeriodTitle();
		}
		// end of check SDK level
	}
    
    
	/**
	 * Finds the index of value in nextEventDateFormatValues by a linear search and returns the
	 * name at the same index in nextEventDateFormatNames. The two arrays must stay parallel.
	 */
	private static String getDateFormatName(String value) {
		
		for(int i = 0; i < WidgetSettings.appContext.getResources().getStringArray(R.array.nextEventDateFormatValues).length; i++)
		{
			if(WidgetSettings.appContext.getResources().getStringArray(R.array.nextEventDateFormatValues)[i].equals(value))
			{
				return WidgetSettings.appContext.getResources().getStringArray(R.array.nextEventDateFormatNames)[i];
			}
		}		
		
		return WidgetSettings.appContext.getResources().getStringArray(R.array.visibilityUnitNames)[0];		
	}
  
	private void updateEventPeriodTitle()
	{
		// The title is the event_trigger format filled with the saved eventPeriod value, which
		// defaults to 7 when unset.
		findPreference("eventPeriod").setTitle( 
				String.format(getResources().getString(R.string.event_trigger), WidgetSettings.preferences.getInt("eventPeriod", 7)));			
	}
	
    @Override
	public void onPause() {    	
		super.onPause();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {		
		
		if(preference.getKey().equals("nextEventCalendars"))
		{
			CalendarPickerDialog newFragment = new CalendarPickerDialog();
		    newFragment.show(getFragmentManager(), "");			
		}		
		return false;
	}

	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
	
		if (preference.getKey().equals("nextEventDateFormat"))
		{			
			// Updates the summary from the new code. Returning true then lets the framework save
			// that value.
			dateFormatPref.setSummary(getDateFormatName((String)newValue));
			return true;
		}
		
		return false;
	}


	/**
	 * Called by the seek bar after it saves, so the title shows the new day count.
	 */
	@Override
	public void onValueSaved() {
		
		updateEventPeriodTitle();
	}
}
