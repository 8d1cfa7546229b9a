/*
 * Keeps the shared screen state and reacts to screen-off, screen-on and unlock broadcasts. Screen
 * off sets WidgetSettings.screenOff and stops location listening. Screen on restarts ticking,
 * clears the flag, redraws all widgets and resumes listening. It also asks WidgetTicker whether
 * the weather should update, and forces an update if refreshWeatherOnUnlock is set. Unlock only
 * clears the flag and redraws.
 */
package com.weather.transparentclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.DebugLog;

import java.util.Date;

public class ScreenReceiver extends BroadcastReceiver {
	/**
	 * Time in milliseconds of the last forced update. It starts at 0, so the first check sees a
	 * very large elapsed time and passes.
	 */
	private long lastRequestTime = 0;
	/**
	 * Returns whole seconds since lastRequestTime, with the remainder cut off: 61,500 ms gives 61.
	 */
	private int secondsSinceRequest()
	{
		return (int)((new Date().getTime() - lastRequestTime) / 1000);
	}
	
	private void setScreenState(boolean screenOn)
	{
		WidgetSettings.screenOff = !screenOn;
	}
	
    @Override
    public void onReceive(final Context context, Intent intent) {
    	DebugLog.log("[scn] ---- screenReceiver.onReceive " + intent.getAction());
    	
        // Screen off stops MyLocation listening. Screen on restarts ticking, redraws
        // widgets and resumes listening.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
        	setScreenState(false);
            
            if (WidgetSettings.myLocation != null)
            	WidgetSettings.myLocation.stopListening();
        }
        else
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
            	WidgetTicker.startTicking(context);
            	
            	setScreenState(true);
            	
            	WidgetTicker.updateAllWidgets(context);
            	
            	if (WidgetSettings.myLocation != null)
            		WidgetSettings.myLocation.startListening();
            	
            	if (WidgetSettings.preferences.getBoolean("refreshWeatherOnUnlock", false))
            	{
            		DebugLog.log("[scn] Checking for weather update");
        			// Check if enough time passed after last weather request      
            		if (WidgetSettings.getForecast(0) != null)
            		{
	        			DebugLog.log("[scn] lastWeatherRequestTime = " + secondsSinceRequest());
	        			
	        			// forceWeatherUpdate is set at most once per 60 seconds, and only when a first
	        			// forecast already exists.
	        			if (secondsSinceRequest() > 60)
	        			{
	        				lastRequestTime = new Date().getTime();
	        				WidgetSettings.forceWeatherUpdate = true;
	        			}
            		}
        			
        			WidgetTicker.shouldUpdateWeather(context);
            	}
            	
            	WidgetTicker.shouldUpdateWeather(context);
            }
            else
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
                {
                	// Unlock does not restart ticking or location listening. It only marks the
                	// screen as on and redraws the widgets.
                	setScreenState(true);
                	
                	WidgetTicker.updateAllWidgets(context);
                }
    }
}
