/*
 * Plays a time beep on each hour-alarm broadcast. It stays quiet when the ringer is silent or on
 * vibrate, or when the current hour is outside the start and end hours set in preferences.
 * WidgetTicker.initStaticFields loads those preferences before they are read.
 */
package com.weather.transparentclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.DebugLog;

import java.util.Calendar;

public class HourAlarmReceiver extends BroadcastReceiver {	
	public static String alarmAction = "com.weather.tcw.HOUR_ALARM";	
	
	/**
	 * Takes the part before the first colon, so "7:0" gives 7. A non-numeric hour part, an empty
	 * string included, gives 0.
	 */
	private int parseHour(String timeString) {
		int hour = 0;
		String[] startTimeArray = timeString.split(":");
		try 
		{
			hour = Integer.parseInt(startTimeArray[0]);
		}
		catch (NumberFormatException e) 
		{ 
		}
		
		return hour;
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		DebugLog.log("*** onHandleIntent called...");		
		
    	AudioManager audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    	// A ringer mode not listed below leaves silentMode false, so the beep still plays.
    	boolean silentMode = false;
    	
        switch (audioManager.getRingerMode())
        {
	        case AudioManager.RINGER_MODE_NORMAL:
	        	silentMode = false;
	            break;
	        case AudioManager.RINGER_MODE_SILENT:
	        	silentMode = true;
	            break;
	        case AudioManager.RINGER_MODE_VIBRATE:
	        	silentMode = true;
	            break;
        }
		
    	if (!silentMode)
    	{
			WidgetTicker.initStaticFields(context);
			
			// check time restrictions
			int startTime = parseHour(WidgetSettings.preferences.getString("hourSoundStartTime", "7:0"));
			int endTime = parseHour(WidgetSettings.preferences.getString("hourSoundEndTime", "23:0"));
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			DebugLog.log("Hour alarm: " + startTime + " >= " + hour + " <= " + endTime);
			// The window counts whole hours and includes both ends: with the defaults 7 and 23,
			// the beep plays from 7:00 through 23:59. When the start and end hours are equal,
			// there is no limit and every hour beeps.
			if (startTime == endTime || (hour >= startTime && hour <= endTime))
			{	
		        // play beep and exit
		        Thread t = new Thread() 
		        {
		        	public final void run() 
		        	{
		        		DebugLog.playTimeBeep(context);
		            }
		        };
		        
		        t.start();				
			}
    	}
	}
}
