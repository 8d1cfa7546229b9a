/*
 * Fills a forecast widget's RemoteViews from one location's weather data: a header with condition
 * icon, current temperature and today's high/low for sizes 411 and 412, then four or five daily
 * slots, and optionally a status notification. updateForecastWidget uses the widget size to choose
 * which parts exist and at which forecast day the slots start, and passes each slot's view ids to
 * updateDayForecast. Every text has a plain and a shadow view; both are hidden first and only the
 * chosen one is shown. Colors come from WidgetSettings' current theme unless preferences override
 * them.
 */
package com.weather.transparentclockweather;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.apputilities.WeatherNotifier;
import com.weather.astronomy.DayNightCalculator;
import com.weather.transparentclockweather.support.DrawingHelper;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherFormatter;
import com.weather.weather.WeatherProvider;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds no state of its own; everything is read from MyLocation and WidgetSettings, so those must
 * be loaded before any call.
 */
public final class ForecastWidgetUpdater {
	
	/**
	 * Returns the theme color unless "useDefaultTextColors" is turned off. In that case it returns
	 * the color stored under key, or white if none is stored.
	 */
	private static int getTextColor(final String key, final int baseColor) {
	    int textColor = baseColor;
	    if (!WidgetSettings.preferences.getBoolean("useDefaultTextColors", true)) {
	        textColor = WidgetSettings.preferences.getInt(key, Color.WHITE);
	    }
	    return textColor;
	}

	/**
	 * Draws nothing when the location has no weather data yet. useTextShadow switches every text to
	 * its shadow view.
	 */
	public static void updateForecastWidget(final Context baseContext, final RemoteViews remoteView, final int locationIndex, final int widgetSize, final boolean useTextShadow) {
    	  if (MyLocation.locations.getLocation(locationIndex).weatherData != null) {
    		  // Only sizes 411 and 412 have the header with the icon, current temperature and
    		  // high/low.
    		  if (widgetSize == 411 || widgetSize == 412) {
    			  DefaultLocation location = MyLocation.locations.getLocation(locationIndex);
				  try {
						// Hiding the header texts first means that if a step below throws, the
						// catch leaves them hidden rather than half updated.
						remoteView.setViewVisibility(R.id.fcTemp, View.GONE);
						remoteView.setViewVisibility(R.id.fcHiLo, View.GONE);
						remoteView.setViewVisibility(R.id.fcHiLoShadow, View.GONE);
						
						boolean bIsMetric = UnitConverter.isMetric();
						String strHiLoTemp = WeatherUtils.formatTemperatureWithUnit(location.weatherData.getFirstDailyForecast().high, bIsMetric, false) + "/"
								+ WeatherUtils.formatTemperatureWithUnit(location.weatherData.getFirstDailyForecast().low, bIsMetric, false);
						
						boolean isNight = DayNightCalculator.isNightAt(location.latitude, location.longitude, location.timezone);
						// The header icon uses day 0's condition, switched to its night variant
						// from the location's coordinates and time zone.
						DrawingHelper.setConditionIcon(remoteView, location.weatherData.getDailyForecast(0).condition, R.id.fcIcon, isNight);
							String strCurrentTemp = "";
							// Without current conditions this throws before any text is made
							// visible, so the header shows only its icon.
							strCurrentTemp = WeatherUtils.formatTemperatureWithUnit(location.weatherData.getCurrent().temperature, bIsMetric, false);
							
							if (useTextShadow) {
								remoteView.setViewVisibility(R.id.fcHiLoShadow, View.VISIBLE);
								remoteView.setTextColor(R.id.fcHiLoShadow, getTextColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor));
								remoteView.setTextViewText(R.id.fcHiLoShadow, strHiLoTemp);
							} else {
								remoteView.setViewVisibility(R.id.fcHiLo, View.VISIBLE);
								remoteView.setTextColor(R.id.fcHiLo, getTextColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor));
								remoteView.setTextViewText(R.id.fcHiLo, strHiLoTemp);
							}
							
							// The current temperature has no shadow view and is always drawn in
							// the plain one.
							remoteView.setViewVisibility(R.id.fcTemp, View.VISIBLE);
							remoteView.setTextColor(R.id.fcTemp, getTextColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor));
							remoteView.setTextViewText(R.id.fcTemp, strCurrentTemp);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
    		  }
				
				// By default the first slot shows tomorrow (index 1). Sizes 422, 432, 423 and
				// 433 start at today (index 0).
				int startDay = 1;
				
				if (widgetSize == 422
						|| widgetSize == 432
						|| widgetSize == 423
						|| widgetSize == 433)
				{
					startDay = 0;
				}
				
				// Skip days before today, but keep at least five days to show
				if (AppHolder.getInstance().getProvider() == WeatherProvider.OWM) {
					// getForecast returns this same location's weatherData, so indexes found here
					// line up with the slots below.
					ArrayList<DailyForecast> dfList = WidgetSettings.getForecast(locationIndex).getDailyForecasts();
					// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is compared directly
					// with each entry's dayOfWeek.
					int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					int i = 0;
					
					// Stops at the first entry whose weekday is today or later, e.g. today Tuesday
					// (3) with entries numbered 1 to 7 gives i = 2; with no match i ends at the
					// list size.
					while (i < dfList.size()) {
						if (dfList.get(i).dayOfWeek >= day) {
							break;
						}
						i++;
					}
					
					// With 7 entries and i = 4 only 3 would remain, so i moves back to 2, or to 1
					// for 412, whose five slots start tomorrow and so need six entries. With too
					// few entries, i is clamped to 0.
					int needed = (widgetSize == 412) ? 6 : 5;
					if (dfList.size() - i < needed) {
						i = dfList.size() - needed;
						
						if (i < 0) {
							i = 0;
						}
					}
					// The offset adds to the size-based start: a 412 widget with i = 1 starts at
					// entry 2 and shows entries 2 to 6.
					startDay += i;
				}
				
				// Slots 0 to 3 are filled for every widget size, taking consecutive daily entries
				// from startDay.
				updateDayForecast(remoteView, useTextShadow, MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(startDay + 0), 
						R.id.fcdIcon0,
						R.id.fcdDay0, 
						R.id.fcdDay0Shadow,
						R.id.fcdHiLo0,
						R.id.fcdHiLo0Shadow);
				
				updateDayForecast(remoteView, useTextShadow, MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(startDay + 1), 
						R.id.fcdIcon1,
						R.id.fcdDay1, 
						R.id.fcdDay1Shadow,
						R.id.fcdHiLo1,
						R.id.fcdHiLo1Shadow);
				
				updateDayForecast(remoteView, useTextShadow, MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(startDay + 2), 
						R.id.fcdIcon2,
						R.id.fcdDay2, 
						R.id.fcdDay2Shadow,
						R.id.fcdHiLo2,
						R.id.fcdHiLo2Shadow);
				
				updateDayForecast(remoteView, useTextShadow, MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(startDay + 3), 
						R.id.fcdIcon3,
						R.id.fcdDay3, 
						R.id.fcdDay3Shadow,
						R.id.fcdHiLo3,
						R.id.fcdHiLo3Shadow);
				
				// Only these sizes have a fifth day slot.
				if (widgetSize == 412
						|| widgetSize == 422
						|| widgetSize == 432
						|| widgetSize == 423
						|| widgetSize == 433)
				{
					updateDayForecast(remoteView, useTextShadow, MyLocation.locations.getLocation(locationIndex).weatherData.getDailyForecast(startDay + 4), 
							R.id.fcdIcon4,
							R.id.fcdDay4, 
							R.id.fcdDay4Shadow,
							R.id.fcdHiLo4,
							R.id.fcdHiLo4Shadow);

				}
				
				// Checked on every update, so the notification is refreshed each time the widget
				// is redrawn while the preference is on.
				if (WidgetSettings.preferences.getBoolean("displayWeatherForecastNotification", false)) {
					WeatherData weatherData = MyLocation.locations.getLocation(locationIndex).weatherData;
					boolean isMetric = UnitConverter.isMetric();
					
					// Night is judged the same way as for the header icon.
					boolean isNight = DayNightCalculator.isNightAt(MyLocation.locations.getLocation(locationIndex).latitude,
							MyLocation.locations.getLocation(locationIndex).longitude, 
							MyLocation.locations.getLocation(locationIndex).timezone);
					String strWeather = "";			
					
					// Falls back to day 0's condition when current conditions are missing or
					// UNAVAILABLE; missing ones show the not-available temperature (-1000).
					if (weatherData.getCurrent() == null) {
						strWeather = WeatherFormatter.getConditionName(baseContext, weatherData.getDailyForecast(0).condition, isNight);
					} else if (weatherData.getCurrent().condition == WeatherCondition.UNAVAILABLE) {
						strWeather = WeatherFormatter.getConditionName(baseContext, weatherData.getDailyForecast(0).condition, isNight);
					} else {
						strWeather = WeatherFormatter.getConditionName(baseContext, weatherData.getCurrent().condition, isNight);
					}
					
					// Only a present current temperature is converted to the user's unit; -1000 is
					// passed as it is.
					WeatherNotifier.showNotification(
							baseContext,
							weatherData.getCurrent() == null ? -1000 : WeatherUtils.convertTemperature(weatherData.getCurrent().temperature, isMetric),
							MyLocation.locations.getLocation(locationIndex).locationName,
							strWeather
					);
				}
    		
    	  }	  
	}

	/**
	 * Fills one daily slot. The day and hi/lo texts are hidden first, then icon and texts are set
	 * only when the forecast has a summary, so a day without one leaves the slot's texts empty and
	 * its icon as it was. Any exception is printed and the slot keeps whatever was set before it.
	 */
	private static void updateDayForecast(final RemoteViews remoteView, final boolean forceShadow, final DailyForecast dayForecast, 
			final int iconId, final int dayId, final int shadowDayId, final int hiloId, final int hiloShadowId) {
		try {
			remoteView.setViewVisibility(dayId, View.GONE);
			remoteView.setViewVisibility(shadowDayId, View.GONE);
			remoteView.setViewVisibility(hiloId, View.GONE);
			remoteView.setViewVisibility(hiloShadowId, View.GONE);
			
			if (dayForecast.summary != null) {
				// Daily icons always use the day variant.
				DrawingHelper.setConditionIcon(remoteView, dayForecast.condition, iconId, false);
				
				boolean bIsMetric = UnitConverter.isMetric();
				// High and low joined by a slash, in the unit chosen by UnitConverter.isMetric.
				String strHiLoTemp = WeatherUtils.formatTemperatureWithUnit(dayForecast.high, bIsMetric, false) + "/"
						+ WeatherUtils.formatTemperatureWithUnit(dayForecast.low, bIsMetric, false);
				
				if (forceShadow) {
					remoteView.setViewVisibility(shadowDayId, View.VISIBLE);
					// Day names use dateColor and hi/lo texts temperatureColor, each replaceable
					// through preferences as in getTextColor.
					remoteView.setTextColor(shadowDayId, getTextColor("dateColor", WidgetSettings.currentTheme.dateColor));
					// The name comes from the entry's dayOfWeek alone, not from its position in
					// the list.
					remoteView.setTextViewText(shadowDayId,
							WeatherUtils.getDayName(
									dayForecast.dayOfWeek));
										
					remoteView.setViewVisibility(hiloShadowId, View.VISIBLE);
					remoteView.setTextColor(hiloShadowId, getTextColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor));
					remoteView.setTextViewText(hiloShadowId, strHiLoTemp);
				} else {
					remoteView.setViewVisibility(dayId, View.VISIBLE);
					remoteView.setTextColor(dayId, getTextColor("dateColor", WidgetSettings.currentTheme.dateColor));
					remoteView.setTextViewText(dayId,
							WeatherUtils.getDayName(
									dayForecast.dayOfWeek));
										
					remoteView.setViewVisibility(hiloId, View.VISIBLE);
					remoteView.setTextColor(hiloId, getTextColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor));
					remoteView.setTextViewText(hiloId, strHiLoTemp);
				}
			}

      } catch (Exception ex) {
			ex.printStackTrace();
      } 
	}
}
