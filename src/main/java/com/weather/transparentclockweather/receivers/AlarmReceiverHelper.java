/*
 * Schedules and cancels the repeating weather-update alarm, which sends a broadcast to
 * WeatherUpdateReceiver. Both methods build the same PendingIntent from the same component, extra
 * and request code 100, so the one cancelAlarm builds matches the one startAlarm registered.
 * startAlarm reads the refresh period from WidgetSettings.preferences, so
 * WidgetTicker.initStaticFields runs first to load them. When the alarm is set, startAlarm may
 * also show the forecast notification right away.
 */
package com.weather.transparentclockweather.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class AlarmReceiverHelper {	  	
	public static void cancelAlarm(Context context) {

		// stop alarm
		DebugLog.log("[wal] Stopping weather update alarm...");

		try
		{
			PendingIntent pIntent = null;
			Intent intent = new Intent(context, WeatherUpdateReceiver.class);
			intent.putExtra(WeatherUpdateReceiver.alarmAction, WeatherUpdateReceiver.alarmAction);
			// FLAG_UPDATE_CURRENT returns the existing PendingIntent for this request code and
			// intent, or creates one. AlarmManager.cancel then removes any alarm registered with a
			// matching PendingIntent.
			pIntent = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			alarmManager.cancel(pIntent);
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
    }

    public static void startAlarm(Context context, boolean restart) {
    	
        // Extras are not part of PendingIntent matching, so this probe finds the alarm's
        // PendingIntent even though it has no extra. FLAG_NO_CREATE returns null instead of
        // creating one when none exists.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 100,
            new Intent(context, WeatherUpdateReceiver.class), 
            PendingIntent.FLAG_NO_CREATE) != null);
    
        if (alarmUp)
        {
    		DebugLog.log("[wal] Alarm is running...");
    		
        	// When restart is false, a running alarm is left as it is and nothing below runs, not
        	// even the notification.
        	if (restart)
        	{
        		DebugLog.log("[wal] Cancelling current alarm...");
        		cancelAlarm(context);
        	}
        	else
        		return;
        }
        
		DebugLog.log("[wal] Starting weather update alarm...");
		
		try
		{
			// start alarm
	        WidgetTicker.initStaticFields(context);
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	
			PendingIntent pIntent = null;
			Intent intent = new Intent(context, WeatherUpdateReceiver.class);
	    	intent.putExtra(WeatherUpdateReceiver.alarmAction, WeatherUpdateReceiver.alarmAction);
			pIntent = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// set start time
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(System.currentTimeMillis());
			
			// set frequency
	        int frequency = Integer.parseInt(WidgetSettings.preferences.getString("refreshPeriod", "180"));
			// refreshPeriod holds minutes as a string. With the default 180, the first alarm fires
			// 180 minutes from now and then repeats every 180 * 60 * 1000 = 10,800,000 ms. A value
			// of 0 sets no alarm. A non-numeric value throws, and the catch below logs it.
			if (frequency != 0)
			{
				startCalendar.add(Calendar.MINUTE, frequency);
		
				DebugLog.log("[wal] Next alarm at " + new SimpleDateFormat("HH:mm").format(startCalendar.getTime()));	
				
				long freq = frequency * 60 * 1000;
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(), freq, pIntent);
				
				if (WidgetSettings.preferences.getBoolean("displayWeatherForecastNotification", false))
					WeatherUpdateReceiver.showForecastNotification(context);
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
    }
}
