/*
 * Dispatches widget click broadcasts by their action string. A click may open the preferences, the
 * forecast activity in one of four modes, the alarm or calendar app, an app the user chose, a
 * calendar event, or Wi-Fi or battery info. Other clicks change shared WidgetSettings state (a
 * widget's location index, the forecast style, a manual weather request) and ask WidgetTicker to
 * redraw the widget. Several actions are received but do nothing. Static fields are set up on
 * demand, because this receiver can run before preferences have been loaded.
 */
package com.weather.transparentclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.weather.transparentclockweather.BatteryInfoActivity;
import com.weather.transparentclockweather.ForecastStyle;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.preferences.PreferencesActivity;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.IntentHelper;
import com.weather.utilities.NetworkUtils;
import com.weather.weather.WeatherUtils;
import com.weather.weather.support.ForecastType;
import com.weather.weatherinterface.WeatherForecastActivity;

public class WidgetBroadcastReceiver extends BroadcastReceiver 
{

	private String[] pendingNames = null;	
	
	public static int requestCount = 0;
	
	/**
	 * Opens PreferencesActivity in a new task. NEW_TASK is needed to start an activity from a
	 * receiver's context, and CLEAR_TASK clears any existing task for it first. Failures are
	 * printed and otherwise ignored.
	 */
	private void openSettings(Context context)
	{
    	try
    	{			
			Intent activityIntent = new Intent(context, PreferencesActivity.class);		
			
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    	context.startActivity(activityIntent);	    	
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}		
	}
	
	/**
	 * Opens WeatherForecastActivity for the location this widget shows, with the location index
	 * and the forecast type code as extras. It also stores the type in the shared
	 * WidgetSettings.forecastMode. Only Resources.NotFoundException is caught here.
	 */
	private void openForecast(Context context, int widgetId, ForecastType forecastType)
	{
    	try
    	{
			Intent forecastIntent = new Intent(context, WeatherForecastActivity.class);		
			
			forecastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			forecastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			forecastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			forecastIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			forecastIntent.putExtra("location_index", WidgetSettings.getLocationIndex(widgetId));         
			forecastIntent.putExtra("forecast_type", forecastType.code);
			WidgetSettings.forecastMode = forecastType;
			
	    	context.startActivity(forecastIntent);	    	
    	}
    	catch (Resources.NotFoundException e)
    	{
    		e.printStackTrace();
    	}		
	}	
	
	/**
	 * Starts a named launcher activity of another app. If the start throws, a toast names the
	 * class. When the class name is empty, which is the preference default, no toast is shown and
	 * the click does nothing visible.
	 */
	private void launchComponent(Context context, String packageName, String className)
	{
		// application clicked
		Intent intent = new Intent(Intent.ACTION_MAIN)
		.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(packageName, className);

		try 
		{
		    intent.setComponent(cn);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(intent);
		} 
		catch (Exception e) 
		{
		    // no component
			if (!className.equals(""))
			{
				// The message resource is a format string, and the class name is filled into it.
				DebugLog.showToast(context, String.format(context.getResources().getString(R.string.msg_error_launching_application), className));
				DebugLog.logException(e);
			}
		}	    	
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		DebugLog.log("WidgetBroadcastReceiver.onReceive, " + intent.getAction());
		
		// Preferences stay null until WidgetTicker.initStaticFields has run in this process, and
		// nearly every branch below reads WidgetSettings.
		if (WidgetSettings.preferences == null) 
			// we need to initialize necessary static fields
			WidgetTicker.initStaticFields(context);
		
		if (intent == null || intent.getAction() == null) return;

		// Hours, date and minutes clicks open their default target (alarm app, calendar, settings)
		// while their use-default preference is true. Otherwise launchComponent starts the package
		// and class saved in preferences for that click.
		if (intent.getAction().equals("com.weather.transparentclockweather.CONFIGURE"))
		{
			openSettings(context);
		}
		else
		if (intent.getAction().equals("com.weather.transparentclockweather.HOURS_CLICKED"))
		{
			// hours clicked
			
			if (WidgetSettings.preferences.getBoolean("useDefaultAlarmApplication", true))
				// launch alarm application
				IntentHelper.openAlarmApp(context);
			else
				// run predefined class
				launchComponent(context, WidgetSettings.preferences.getString("hourClickPackageName", ""), WidgetSettings.preferences.getString("hourClickClassName", ""));
		}
		else
		if (intent.getAction().equals("com.weather.transparentclockweather.DATE_CLICKED"))
		{
			// date clicked
			
			if (WidgetSettings.preferences.getBoolean("useDefaultDateAction", true))
				// launch calendar
				IntentHelper.openCalendarApp(context);
			else
				// run predefined class
				launchComponent(context, WidgetSettings.preferences.getString("dateClickPackageName", ""), WidgetSettings.preferences.getString("dateClickClassName", ""));
		}
		else
		if (intent.getAction().equals("com.weather.transparentclockweather.MINUTES_CLICKED"))
		{
			// minutes clicked
			
			if (WidgetSettings.preferences.getBoolean("useDefaultMinutesAction", true))
				// launch settings
				openSettings(context);
			else
				// run predefined class
				launchComponent(context, WidgetSettings.preferences.getString("minutesClickPackageName", ""), WidgetSettings.preferences.getString("minutesClickClassName", ""));
		}
		else
		if (intent.getAction().equals("com.weather.transparentclockweather.BACKGROUND_CLICKED") || intent.getAction().equals("com.weather.transparentclockweather.LOCATION_CLICKED"))
		{
			// background and location clicks are not handled
		}
		else
			if (intent.getAction().equals("com.weather.transparentclockweather.NEXT_EVENT_CLICKED")) {
				// The next event's id and time range are read from the shared WidgetSettings at
				// the moment of the click.
				final long eventId = WidgetSettings.nextEventId;
				final long startMillis = WidgetSettings.nextEventBegin;
				final long endMillis = WidgetSettings.nextEventEnd;
				try {
					Intent calIntent;

					// From Ice Cream Sandwich on, the event URI comes from CalendarContract, and
					// the begin and end times go along as extras for the calendar app to show.
					// Older versions get a literal calendar provider URI and no times.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

						Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
						calIntent = new Intent(Intent.ACTION_VIEW);
						calIntent.setData(uri);
						// NEW_TASK is needed to start an activity from a receiver. NO_HISTORY
						// keeps the calendar screen off the back stack once the user leaves it.
						calIntent.setFlags(
								Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

						calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
						calIntent.putExtra( CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
						context.startActivity(calIntent);				
					} 
					else
					{						

						// The numeric id is added to the end of the path, so id 42 gives
						// .../events/42.
						Uri calUri = Uri.parse("content://com.android.calendar/events/" + String.valueOf(eventId));
						calIntent = new Intent(Intent.ACTION_VIEW);
						calIntent.setData(calUri);
						calIntent.setFlags(
								Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						context.startActivity(calIntent);
					}			
					
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
			else
				if (intent.getAction().equals("com.weather.transparentclockweather.SETTINGS_HOTSPOT_CLICKED"))
					openSettings(context);
				else 
					// switch the widget to the next location
					if (intent.getAction().equals("com.weather.transparentclockweather.LOCATION_CHANGE_HOTSPOT_CLICKED"))
					{	
						// increment location index
						int widgetId = intent.getIntExtra("widget_id", 0);
						DebugLog.log("======setting location, widgetId = " + widgetId + ", [" + intent.getIntExtra("widget_size", 0) + "]");
						
						// With three locations, index 0 becomes 1, 1 becomes 2, and 2 wraps back
						// to 0. With one location or none, the index is set to 0. A missing
						// widget_id extra reads as 0.
						int widgetLocationIndex = WidgetSettings.getLocationIndex(widgetId);
						
						// wrap around to the first location after the last one
						if (widgetLocationIndex < WidgetSettings.myLocation.locations.count() - 1)
							widgetLocationIndex++;
						else
							widgetLocationIndex = 0;
						
						// The new index is stored for this widget. Then an update broadcast with
						// the widget's id and size makes it redraw with that location.
						WidgetSettings.setLocationIndex(widgetId, widgetLocationIndex);
						
						// refresh the widget
						WidgetTicker.sendUpdateBroadcast(context, intent.getIntExtra("widget_id", 0), intent.getIntExtra("widget_size", 0)); 
	        		}						
					else
						if (intent.getAction().equals("com.weather.transparentclockweather.TEMPERATURE_CLICKED"))
						{
							// run update on temperature click
							try
							{
								// check for network
				                if (!NetworkUtils.isNetworkAvailable(context))
				                    DebugLog.showToast(context, context.getResources().getString(R.string.msg_unable_to_update_weather));
				                else
				                if (WidgetSettings.pendingWeatherTasks != 0) 
				                	DebugLog.log("!!! pending weather tasks, not requesting weather");
				                else
				                {
					        		// Reached only when the network is available and no weather
					        		// tasks are pending. manualRequest is set before the request
					        		// starts, and no callback is passed, unlike the alarm path.
					        		DebugLog.log("---- requesting weather update..., setting manualRequest to true");
									WidgetSettings.manualRequest = true;
									WeatherUtils.requestWeatherData(null, -1, "WidgetBroadcastReceiver", true);
				                }
							}
							catch (Resources.NotFoundException e)
							{
								e.printStackTrace();
							}
						}
						else
							if (intent.getAction().equals("com.weather.transparentclockweather.WEATHER_FORECAST"))
							{
								// forecast click
								openForecast(context, intent.getIntExtra("widget_id", 0), ForecastType.CurrentForecast);
							}
							else
								if (intent.getAction().equals("com.weather.transparentclockweather.WIFI_INFO"))
								{
									// Wi-Fi info targets the system Wi-Fi settings class directly.
									// DebugLog.startActivityWithFallback also gets the wireless
									// settings and Wi-Fi settings intents as alternatives.
									Intent wifiIntent = new Intent(Intent.ACTION_MAIN);
									
									wifiIntent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
									wifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									
									DebugLog.startActivityWithFallback(context, wifiIntent, new Intent(Settings.ACTION_WIRELESS_SETTINGS), new Intent(Settings.ACTION_WIFI_SETTINGS));
								}
								else
									if (intent.getAction().equals("com.weather.transparentclockweather.MOBILE_DATA_INFO"))
									{
										// mobile data info is not handled
									}
									else
										if (intent.getAction().equals("com.weather.transparentclockweather.BATTERY_INFO"))
										{
											// NEW_TASK is needed to start an activity from a
											// receiver's context.
											Intent batteryIntent = new Intent(context, BatteryInfoActivity.class);
											batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(batteryIntent);
										}
										else
											if (intent.getAction().equals("com.weather.transparentclockweather.TOGGLE_WIDGET_FORECAST_CLICKED"))
											{
												// The default style becomes alt_1, and any other
												// style, alt_1 included, becomes default. Only the
												// static field changes, so the widget is redrawn
												// afterwards to pick up the new style.
												if (WidgetSettings.forecastStyle == ForecastStyle.forecast_default)
													WidgetSettings.forecastStyle = ForecastStyle.forecast_alt_1;
												else
													WidgetSettings.forecastStyle = ForecastStyle.forecast_default;
												
												DebugLog.log("------------ widgetForecastType = " + WidgetSettings.forecastStyle);

												// update widget so it can read current forecast settings
												WidgetTicker.sendUpdateBroadcast(context, intent.getIntExtra("widget_id", 0), intent.getIntExtra("widget_size", 0)); 
											}
											else
												if (intent.getAction().equals("com.weather.transparentclockweather.WIDGET_DAILY_FORECAST_CLICKED"))
												{
													// daily forecast click
													openForecast(context, intent.getIntExtra("widget_id", 0), ForecastType.FutureForecast);
												}
												else
													if (intent.getAction().equals("com.weather.transparentclockweather.WIDGET_MOON_FORECAST_CLICKED"))
													{
														// moon forecast click
														openForecast(context, intent.getIntExtra("widget_id", 0), ForecastType.MoonForecast);
													}
													else
														if (intent.getAction().equals("com.weather.transparentclockweather.WIDGET_HOURLY_FORECAST_CLICKED"))
														{
															// hourly forecast click
															openForecast(context, intent.getIntExtra("widget_id", 0), ForecastType.HourlyForecast);
														}
														else
															if (intent.getAction().equals("com.weather.transparentclockweather.SDCARD"))
															{
																// sd card info is not handled
															}
															else
																if (intent.getAction().equals("com.weather.transparentclockweather.INTERNAL_MEMORY"))
																{
																	// internal memory info is not handled
																}
	}
}
