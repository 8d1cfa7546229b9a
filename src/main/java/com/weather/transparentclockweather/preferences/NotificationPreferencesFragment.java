/*
 * Notification settings screen that ties preference toggles to scheduling. Turning the forecast
 * notification off cancels it, and turning it on starts the alarm through AlarmReceiverHelper. The
 * hourly sound toggle starts or stops HourSoundScheduler. The start and end hour values are saved
 * as "H:m" strings into WidgetSettings.preferences from the change listener, and
 * updateHourSummaries rereads both strings to refresh their summaries. The weather alert
 * conditions entry opens ConditionsDialogFragment.
 */
package com.weather.transparentclockweather.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.weather.timepickerpreference.TimePreference;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.receivers.HourSoundScheduler;
import com.weather.transparentclockweather.receivers.AlarmReceiverHelper;
import com.weather.utilities.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class NotificationPreferencesFragment extends ToolbarPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private CheckBoxPreference forecastPref;
	
	private void updateHourSummaries()
	{
		// Minutes and seconds are zeroed so the formatted time is a whole hour. The 12- or 24-hour
		// pattern follows display24HourTime.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
		
		String timeFormat24H = "H:mm"; 
		String timeFormat12H = "h:mm a";     
        String timeFormatString = timeFormat12H;
        
        if (WidgetSettings.preferences.getBoolean("display24HourTime", false)) {
        	timeFormatString = timeFormat24H;
        } 
		
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormatString);
        
		cal.set(Calendar.HOUR_OF_DAY, parseHour(WidgetSettings.preferences.getString("hourSoundStartTime", "7:0")));
		findPreference("hourSoundStartTime").setSummary(dateFormat.format(cal.getTime()));
		
		cal.set(Calendar.HOUR_OF_DAY, parseHour(WidgetSettings.preferences.getString("hourSoundEndTime", "23:0")));
		findPreference("hourSoundEndTime").setSummary(dateFormat.format(cal.getTime()));
		
        // The summaries are then set from formatHourSummary. For the defaults, "7:0" gives "07:00"
        // and "23:0" gives "23:00".
        findPreference("hourSoundStartTime").setSummary(formatHourSummary(WidgetSettings.preferences.getString("hourSoundStartTime", "7:0")));
        findPreference("hourSoundEndTime").setSummary(formatHourSummary(WidgetSettings.preferences.getString("hourSoundEndTime", "23:0")));
	}
	
	/**
	 * Uses only the hour part and pads a single digit with a leading zero. For example, "9:45"
	 * gives "09:00".
	 */
	private String formatHourSummary(String value) {
		
		String HM[] = value.split(":");
		String leadingZero = HM[0].length() == 1 ? "0" : "";
		
		return leadingZero + HM[0] + ":00";
	}	
	
	/**
	 * Returns 0 when the hour part is not a number; for example, "x:30" yields hour 0.
	 */
	private int parseHour(String value)
	{
		int hour = 0;
		String[] HM = value.split(":");
		
		try {
			hour = Integer.parseInt(HM[0]);
		} catch (NumberFormatException e) {}
		
		return hour;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_notifications);
		setToolbarTitle(getResources().getString(R.string.notification_settings));
		setToolbarNavIcon(R.drawable.ic_up);
		
		// The casts expect CheckBoxPreference and TimePreference types in the XML. Only
		// playHourSound is null-checked, so the other keys must exist.
		forecastPref = (CheckBoxPreference) findPreference("displayWeatherForecastNotification");
		forecastPref.setOnPreferenceChangeListener(this);
			
		CheckBoxPreference hourSoundPref = (CheckBoxPreference) findPreference("playHourSound");
		
		if(hourSoundPref!=null)
			hourSoundPref.setOnPreferenceChangeListener(this);
		
		TimePreference timeStartPref = (TimePreference) findPreference("hourSoundStartTime");
		timeStartPref.setOnPreferenceChangeListener(this);
		TimePreference timeEndPref = (TimePreference) findPreference("hourSoundEndTime");
		timeEndPref.setOnPreferenceChangeListener(this);
		updateHourSummaries();

		findPreference("weatherAlertConditions").setOnPreferenceClickListener(this);
		findPreference("displayWeatherForecastNotification").setOnPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// ret becomes true only for the two checkbox keys, which lets the framework persist the
		// new boolean. For the time keys false is returned, and the value is saved by hand
		// instead.
		boolean ret = false;
		
		if(preference.getKey().equals("displayWeatherForecastNotification"))
		{
			ret = true;
			
			// When unchecked, the notification is cancelled. When checked, the flag is written
			// before startAlarm runs, because the framework saves the checked value only after
			// this listener returns true.
			if(!((Boolean)newValue))
			{
				NotificationHelper.cancelNotification(getActivity());				
			}
			else
			{
				WidgetSettings.preferences.putBoolean("displayWeatherForecastNotification", true);
				AlarmReceiverHelper.startAlarm(getActivity(), true);			
			}
		}
		else if(preference.getKey().equals("playHourSound"))
		{
			ret = true;
			// Unchecking stops the hourly alarm and checking schedules it. Returning true then
			// lets the checkbox state be saved.
			if(!((Boolean)newValue))
			{
				HourSoundScheduler.stopHourAlarm(getActivity());				
			}
			else
			{
				HourSoundScheduler.startHourAlarm(getActivity());	
			}
		}
		else if(preference.getKey().equals("hourSoundStartTime"))
		{
			// the value is stored here, so the preference itself is not updated
			WidgetSettings.preferences.putString("hourSoundStartTime", (String)newValue);
            updateHourSummaries();            
		}
		else if(preference.getKey().equals("hourSoundEndTime"))
		{
			WidgetSettings.preferences.putString("hourSoundEndTime", (String)newValue);
            updateHourSummaries();
		}
		
		return ret;
	}
	
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// Opens the conditions dialog with an empty tag. Returning false lets default click
		// handling continue.
		if(preference.getKey().equals("weatherAlertConditions"))
		{
			ConditionsDialogFragment newFragment = new ConditionsDialogFragment();
		    newFragment.show(getFragmentManager(), "");
		}
	
		return false;
	}
	
}
