/*
 * Handles the repeating weather-update alarm. It loads static settings, then requests fresh
 * weather data. When AppConfig does not allow updates, it only refreshes the forecast notification
 * from cached data. The shared static callback runs with the result of a request. On success with
 * result 0, it broadcasts com.weather.tcw.WEATHER_UPDATED, refreshes the notification if that is
 * enabled, and schedules an alert check. showForecastNotification reads the first location's
 * weather data and builds the notification text. It uses localCalendar to decide whether to show
 * the day or night condition name.
 */
package com.weather.transparentclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.apputilities.WeatherNotifier;
import com.weather.astronomy.DayNightCalculator;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.weather.ResultCallback;
import com.weather.weather.WeatherFormatter;
import com.weather.weather.WeatherPreferences;
import com.weather.weather.WeatherUtils;
import com.weather.weather.alerts.AlertScheduler;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.StringUtils;
import com.weather.weather.support.UnitConverter;
import com.weather.weatherinterface.WeatherForecastActivity;

import java.util.Calendar;

public class WeatherUpdateReceiver extends BroadcastReceiver {	
	public static String alarmAction = "com.weather.tcw.UPDATE_WEATHER_ALARM";	
	
    /**
     * Returns the device's current time. It uses the first location's time zone instead when the
     * current location is not in use and displayLocationTime is on. If the zone conversion fails,
     * the error is logged and the device calendar is kept. If reading the settings fails, for
     * example because myLocation is missing, it falls back to a new device calendar.
     */
    private static Calendar localCalendar()
    {
		//get the current local time
		Calendar cal = Calendar.getInstance();
		
        try
        {                        
			//use the location's time zone if enabled in settings
        	if (!WidgetSettings.myLocation.useMyLocation && WidgetSettings.preferences.getBoolean("displayLocationTime", false)) 
			{
				try
				{
					cal = DayNightCalculator.toZoneCalendar(cal.getTime(), StringUtils.toTimeZoneId(MyLocation.locations.getLocation(0).timezone));
				}
				catch (Exception e) { DebugLog.logException(e); }
			}
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	cal = Calendar.getInstance();
        }
        
    	return cal;    	
    }
    
    /**
     * Does nothing when location 0 has no weather data, or when reading the temperature, day or
     * night, or the condition name throws.
     */
    public static void showForecastNotification(Context context)
	{
		final WeatherData weatherData;
		try
		{
			weatherData = WidgetSettings.myLocation.locations.getLocation(0).weatherData;
			if (weatherData == null) return;
		}
		catch (Exception e)
		{
			return;
		}		
		
		int temperature;
		String conditionString;
		boolean useCelsius = UnitConverter.isMetric();
		
		try
		{ 
	    	temperature = WeatherUtils.convertTemperature(weatherData.getCurrent().temperature, useCelsius);
	    	// The night check uses the calendar from localCalendar, so the location-time setting
	    	// can change which condition name is shown.
	    	boolean isNight = DayNightCalculator.isNightBetween(localCalendar(), weatherData.getCurrent().sunrise, weatherData.getCurrent().sunset);      	
	    	
			conditionString = WeatherFormatter.getConditionName(context, weatherData.getCurrent().condition, isNight);
		}
		
		catch (Exception e)
		{
			return;
		}
		
		WeatherNotifier.showNotification(context, temperature, MyLocation.locations.getLocation(0).locationName, conditionString);		
	}
	
	static ResultCallback callback = new ResultCallback()
	{
		@Override
		public void onResult(Context context, boolean receivedData, int result) {
            DebugLog.log("[upd] WeatherForecastActivity, got weather, receivedData = " + receivedData);
			
			if (receivedData && result == 0)
			{
				try
				{
					// fails when no weather result is cached
					WidgetSettings.getCachedSource("weatherResult").getClass();
					
					Intent broadcast = new Intent("com.weather.tcw.WEATHER_UPDATED");
					// Inside this branch result is always 0, so the broadcast always carries
					// location index 0.
					broadcast.putExtra(WeatherPreferences.LOCATION_INDEX_KEY, result);
					context.sendBroadcast(broadcast);
					
					if (WidgetSettings.preferences.getBoolean("displayWeatherForecastNotification", false))
						showForecastNotification(context);
					
					AlertScheduler.scheduleAlertCheck(context, WeatherForecastActivity.class);
					
				}
				catch (Exception e)
				{
					DebugLog.logException(e);
				}
			}
		}
	};	
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		DebugLog.log("[upd] onHandleIntent called...");		
		
		WidgetTicker.initStaticFields(context);
		
		// check for internet access
        DebugLog.log("[upd] Checking for weather update");
        
        // When updates are not allowed, no request is made. Only the notification is refreshed
        // from whatever data is cached.
        if (!AppConfig.isUpdateAllowed(context))
        {
        	DebugLog.log("[upd] No internet access...");
        	
	 		if (WidgetSettings.preferences.getBoolean("displayWeatherForecastNotification", false))
	 			showForecastNotification(context);        	
        }
        else             
            WeatherUtils.requestWeatherData(callback, -1, "checkForWeatherUpdate", false);
	}
}
