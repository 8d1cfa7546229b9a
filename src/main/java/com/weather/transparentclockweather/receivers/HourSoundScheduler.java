/*
 * Registers one repeating wake-up alarm that fires HourAlarmReceiver at the top of every hour, and
 * cancels it. Both methods build the same PendingIntent, request code 100 for HourAlarmReceiver,
 * so stopHourAlarm finds what startHourAlarm set, and startHourAlarm calls stop first. Errors in
 * either method are logged only.
 */
package com.weather.transparentclockweather.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weather.transparentclockweather.support.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Schedules and cancels the hourly beep alarm that HourAlarmReceiver receives.
 */
public final class HourSoundScheduler {
    /**
     * Each call replaces the schedule, with the first beep at the next full hour.
     */
    public static void startHourAlarm(Context context) {
    	// Cancels any earlier schedule first, so only one hourly alarm stays active.
    	stopHourAlarm(context);
    	
		DebugLog.log("*** Starting hour alarm...");
		
		try
		{
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			PendingIntent pIntent = null;
			Intent intent = new Intent(context, HourAlarmReceiver.class);
        	intent.putExtra(HourAlarmReceiver.alarmAction, HourAlarmReceiver.alarmAction);
			// Request code 100 and the HourAlarmReceiver target must match stopHourAlarm for
			// cancel to find this alarm. Extras are ignored when PendingIntents are matched.
			pIntent = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// set start time
			Calendar startCalendar = Calendar.getInstance();
			// Uses the device's default time zone, so hours follow the local clock.
			startCalendar.setTimeInMillis(System.currentTimeMillis());
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.SECOND, 0);
			startCalendar.set(Calendar.MILLISECOND, 0);
			// Moves to the top of the next hour, e.g. 14:37:12 becomes 15:00:00. A lenient
			// Calendar rolls an HOUR of 12 into the next half-day or day.
			startCalendar.set(Calendar.HOUR, startCalendar.get(Calendar.HOUR) + 1);

			// Logs the first alarm time in 24-hour form.
			DebugLog.log("*** Next alarm at " + new SimpleDateFormat("HH:mm").format(startCalendar.getTime()));	
			
			// repeat every hour
			long freq = 60 * 60000;
			// Repeats every 3,600,000 ms, and RTC_WAKEUP wakes the device for each beep.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(), freq, pIntent);
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}		
    }
    
    public static void stopHourAlarm(Context context) {
		DebugLog.log("*** Stopping hour alarm...");
		
		try
		{
	    	// stop alarm
			PendingIntent pIntent = null;
			Intent intent = new Intent(context, HourAlarmReceiver.class);
        	intent.putExtra(HourAlarmReceiver.alarmAction, HourAlarmReceiver.alarmAction);
			// FLAG_UPDATE_CURRENT creates the PendingIntent if none exists; cancelling one that
			// was never scheduled does nothing.
			pIntent = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	    	alarmManager.cancel(pIntent);
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
    }    
}
