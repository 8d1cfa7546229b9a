/*
 * Fills an hourly widget's RemoteViews for one location: a header with icon, current temperature
 * and today's high/low on size 411 only, then up to five hourly slots with icon, time and
 * temperature, and optionally a status notification. Slots take today's hours from the current
 * forecast index on and, when fewer than five remain, continue from tomorrow's first hour. Each
 * hour's icon gets its night variant by comparing the hour with sunrise and sunset rounded to
 * whole hours. Texts are drawn in either their plain or shadow views, colored by the current theme
 * unless preferences override it.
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
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.transparentclockweather.support.DrawingHelper;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherFormatter;
import com.weather.weather.WeatherProvider;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.CurrentConditions;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.DateFormatter;
import com.weather.weather.support.HourFormatter;
import com.weather.weather.support.StringUtils;
import com.weather.weather.support.UnitConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Holds no state; all inputs come from MyLocation, WidgetSettings and AppHolder.
 */
public final class HourlyWidgetUpdater {
	
	/**
	 * Preferences replace the theme color only while "useDefaultTextColors" is false, and a key
	 * never stored then gives white.
	 */
	private static int getTextColor(final String key, final int baseColor) {
	    int textColor = baseColor;
	    if (!WidgetSettings.preferences.getBoolean("useDefaultTextColors", true)) {
	        textColor = WidgetSettings.preferences.getInt(key, Color.WHITE);
	    }
	    return textColor;
	}

	// Current time in the location's time zone; the device time is kept for the first location
	// when it is the device's own location or location time display is off
	private static Calendar getLocationCalendar(final int locationIndex) {
		Calendar nowCalendar = Calendar.getInstance();
		// Only index 0 can keep device time; every other location is converted to its own zone.
		boolean myLocationTime = locationIndex == 0 && ((WidgetSettings.myLocation.useMyLocation)
			|| !WidgetSettings.preferences.getBoolean("displayLocationTime", false));
		
		if (!myLocationTime) {
			try {
				// If the zone string cannot be turned into a calendar, the exception is logged and
				// the device-time calendar is returned unchanged.
				TimeZone tzCity = StringUtils.toTimeZone(MyLocation.locations.getLocation(locationIndex).timezone);
				Date utcClock = nowCalendar.getTime();
				nowCalendar = DayNightCalculator.toZoneCalendar(utcClock, tzCity.getID());
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}
		
		return nowCalendar;
	}
	
	/**
	 * Draws nothing when the location has no weather data. Header, slots and notification each
	 * read the location from MyLocation again, so all use the same entry for locationIndex.
	 */
	public static void updateHourlyWidget(final Context baseContext, final int locationIndex, final RemoteViews remoteView, final int widgetSize, final boolean useTextShadow) {
    	  if (MyLocation.locations.getLocation(locationIndex).weatherData != null) {
    		  // Sunrise and sunset rounded to the nearest hour. Without current conditions both
    		  // are midnight, and equal hours of 0 give no night hours.
    		  CurrentConditions current = MyLocation.locations.getLocation(locationIndex).weatherData.getCurrent();
    		  Calendar sunrise = current != null ? current.sunrise : new GregorianCalendar(1970, Calendar.JANUARY, 1);
    		  int sunriseHour = sunrise.get(Calendar.HOUR_OF_DAY);
		  
    		  // Only more than 30 minutes rounds up: 6:45 becomes 7, 6:30 stays 6.
    		  if (sunrise.get(Calendar.MINUTE) > 30) {
    			  sunriseHour++;
    		  }
		  
    		  // Only 23:31 to 23:59 reaches 24 here; it is held at 23 so the hour stays in 0 to
    		  // 23.
    		  if (sunriseHour >= 24) {
    			  sunriseHour--;
    		  }

    		  Calendar sunset = current != null ? current.sunset : new GregorianCalendar(1970, Calendar.JANUARY, 1);
    		  int sunsetHour = sunset.get(Calendar.HOUR_OF_DAY);
		  
    		  // Sunset is rounded by the same rule, e.g. 18:40 becomes 19.
    		  if (sunset.get(Calendar.MINUTE) > 30) {
    			  sunsetHour++;
    		  }
		  
    		  if (sunsetHour >= 24) {
    			  sunsetHour--;
    		  }
	  
    		  // Here only size 411 gets the header.
    		  if (widgetSize == 411) {
    			  DefaultLocation location = MyLocation.locations.getLocation(locationIndex);
				  try {
						// Texts are hidden first; when current conditions are missing, reading the
						// current temperature throws before any text is shown, so the header keeps
						// only its icon.
						remoteView.setViewVisibility(R.id.fcTemp, View.GONE);
						remoteView.setViewVisibility(R.id.fcHiLo, View.GONE);
						remoteView.setViewVisibility(R.id.fcHiLoShadow, View.GONE);
						
						boolean bIsMetric = UnitConverter.isMetric();
						String strHiLoTemp = WeatherUtils.formatTemperatureWithUnit(location.weatherData.getFirstDailyForecast().high, bIsMetric, false) + "/"
								+ WeatherUtils.formatTemperatureWithUnit(location.weatherData.getFirstDailyForecast().low, bIsMetric, false);
						
						boolean isNight = DayNightCalculator.isNightAt(location.latitude, location.longitude, location.timezone);
						DrawingHelper.setConditionIcon(remoteView, location.weatherData.getDailyForecast(0).condition, R.id.fcIcon, isNight);
						
							String strCurrentTemp = "";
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
							
							// The current temperature is always drawn in the plain view, even with
							// text shadow on.
							remoteView.setViewVisibility(R.id.fcTemp, View.VISIBLE);
							remoteView.setTextColor(R.id.fcTemp, getTextColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor));
							remoteView.setTextViewText(R.id.fcTemp, strCurrentTemp);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
    		  }
					
				// process forecast hour display 
			int fcIndex = 0;
			// Read once and used for every slot's time label.
			boolean display24HourTime = WidgetSettings.preferences.getBoolean("display24HourTime", false);
			DefaultLocation location = MyLocation.locations.getLocation(locationIndex);
			int currentHour = 0;
			
			// With my location on, the first location uses the device time zone. Other locations
			// use their own time zone string.
			if (locationIndex == 0 && AppHolder.getInstance().getUseMyLocation()) {
				String strTime = DateFormatter.formatDateInZone(Calendar.getInstance().getTime(), 
						TimeZone.getDefault(), "HH");
				currentHour = Integer.parseInt(strTime);
			} else {
				String strTime = DateFormatter.formatDate(Calendar.getInstance().getTime(), 
						location.timezone, "HH");
				currentHour = Integer.parseInt(strTime);
			}

			// Only today and tomorrow are scanned, and tomorrow is skipped when the location has a
			// single day forecast.
			for (int dayIndex = 0; dayIndex < 2; dayIndex++) {
				if (dayIndex >= MyLocation.locations.getLocation(locationIndex).weatherData.getDayForecasts().size()) {
					break;
				}
				
				DayForecast dfHourlyForecast = MyLocation.locations.getLocation(locationIndex).weatherData.getDayForecast(dayIndex);
					
				// Today starts at the current hour and tomorrow at its first entry. fcIndex carries
				// over, so slots left empty by today are filled from tomorrow.
				int hrIndex = dayIndex == 0 ? WeatherUtils.findForecastIndex(WidgetSettings.getForecast(locationIndex), locationIndex) : 0;
				// The step starts at one hour and is decided anew for each day.
				int hrIncrement = 1;
				
				// For WUN and FORECA the step becomes three hours when more than twelve hours
				// remain from the start, e.g. start 5 of 24 gives hours 5, 8, 11, 14 and 17, while
				// start 15 of 24 steps by one. Tomorrow, starting at 0, is judged again.
				if ((AppHolder.getInstance().getProvider() == WeatherProvider.WUN) 
						|| (AppHolder.getInstance().getProvider() == WeatherProvider.FORECA)) {
					if (hrIndex + 12 < dfHourlyForecast.hours.size()) {
						hrIncrement = 3;
					}
				}
				    
				for (; hrIndex < dfHourlyForecast.hours.size(); hrIndex += hrIncrement) {
					// fcIndex counts filled slots across both days, so the loop ends once five are
					// used.
					if (fcIndex >= 5) {
						break;
					}
						
					// Reads the same day forecast as dfHourlyForecast, at position hrIndex.
					HourlyEntry he = MyLocation.locations.getLocation(locationIndex).weatherData.getDayForecast(dayIndex).getHour(hrIndex);
					int resIconId = R.id.fchIcon0;
						
					// These switches map fcIndex 1 to 4 to that slot's view ids; slot 0 keeps the
					// ids assigned before each switch.
					switch (fcIndex) {
						case 1: 
							resIconId = R.id.fchIcon1;
							break;
						case 2: 
							resIconId = R.id.fchIcon2;
							break;
						case 3: 
							resIconId = R.id.fchIcon3;
							break;
						case 4: 
							resIconId = R.id.fchIcon4;
							break;
					}
				
					int resLblId = R.id.fchTime0;
				
					switch (fcIndex) {
						case 1: 
							resLblId = R.id.fchTime1;
							break;
						case 2: 
							resLblId = R.id.fchTime2;
							break;
						case 3: 
							resLblId = R.id.fchTime3;
							break;
						case 4: 
							resLblId = R.id.fchTime4;
							break;
					}
				
					int resShdId = R.id.fchTimeShadow0;
				
					switch (fcIndex) {
						case 1: 
							resShdId = R.id.fchTimeShadow1;
							break;
						case 2: 
							resShdId = R.id.fchTimeShadow2;
							break;
						case 3: 
							resShdId = R.id.fchTimeShadow3;
							break;
						case 4: 
							resShdId = R.id.fchTimeShadow4;
							break;
					}
				
					int resTmpId = R.id.fchTemp0;
				
					switch (fcIndex) {
						case 1: 
							resTmpId = R.id.fchTemp1;
							break;
						case 2: 
							resTmpId = R.id.fchTemp2;
							break;
						case 3: 
							resTmpId = R.id.fchTemp3;
							break;
						case 4: 
							resTmpId = R.id.fchTemp4;
							break;
					}
				
					int resTmpShdId = R.id.fchTempShadow0;
				
					switch (fcIndex) {
						case 1: 
							resTmpShdId = R.id.fchTempShadow1;
							break;
						case 2: 
							resTmpShdId = R.id.fchTempShadow2;
							break;
						case 3: 
							resTmpShdId = R.id.fchTempShadow3;
							break;
						case 4: 
							resTmpShdId = R.id.fchTempShadow4;
							break;
					}
				
					try {
						// All four texts of the slot are hidden first so only the plain or shadow
						// pair chosen below ends up visible.
						remoteView.setViewVisibility(resLblId, View.GONE);
						remoteView.setViewVisibility(resShdId, View.GONE);
						remoteView.setViewVisibility(resTmpId, View.GONE);
						remoteView.setViewVisibility(resTmpShdId, View.GONE);
			
						// Night is decided from the entry's hour against the rounded sunrise and
						// sunset hours, not from the location's clock.
						boolean isNight = DayNightCalculator.isNightHour(he.hour, sunriseHour, sunsetHour);
						DrawingHelper.setConditionIcon(remoteView, he.condition, resIconId, isNight);
						
						boolean bIsMetric = UnitConverter.isMetric();
						// The temperature is stored as text and parsed here; if parsing fails the
						// catch leaves this slot with its icon but no texts.
						String strTemp = WeatherUtils.formatTemperatureWithUnit(Float.parseFloat(he.temperature), bIsMetric, false);


						if (useTextShadow) {
							remoteView.setViewVisibility(resShdId, View.VISIBLE);
							remoteView.setTextColor(resShdId, getTextColor("dateColor", WidgetSettings.currentTheme.dateColor));
								// The label comes from the entry's hour, formatted as 12- or
								// 24-hour time per display24HourTime.
								remoteView.setTextViewText(resShdId, HourFormatter.formatHour(he.hour, display24HourTime));
							remoteView.setViewVisibility(resTmpShdId, View.VISIBLE);
							remoteView.setTextColor(resTmpShdId, getTextColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor));
							remoteView.setTextViewText(resTmpShdId, strTemp);
						} else {
							remoteView.setViewVisibility(resLblId, View.VISIBLE);
							remoteView.setTextColor(resLblId, getTextColor("dateColor", WidgetSettings.currentTheme.dateColor));
								remoteView.setTextViewText(resLblId, HourFormatter.formatHour(he.hour, display24HourTime));
				    
							remoteView.setViewVisibility(resTmpId, View.VISIBLE);
							remoteView.setTextColor(resTmpId, getTextColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor));
							remoteView.setTextViewText(resTmpId, strTemp);  
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} 
			
					// Advances even after a caught failure, so a broken hour uses up its slot
					// instead of passing it to the next entry.
					fcIndex++;
				}
			}

				if (WidgetSettings.preferences.getBoolean("displayWeatherForecastNotification", false)) {
					WeatherData weatherData = MyLocation.locations.getLocation(locationIndex).weatherData;
					boolean isMetric = UnitConverter.isMetric();

					// Night here compares the location's current time with current sunrise and
					// sunset, and is false when current conditions are missing.
					Calendar nowLocation = getLocationCalendar(locationIndex);
					boolean isNight = weatherData.getCurrent() != null && DayNightCalculator.isNightBetween(nowLocation, 
							weatherData.getCurrent().sunrise, weatherData.getCurrent().sunset);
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
				
					// Conversion uses the same unit flag as the hourly slots above.
					WeatherNotifier.showNotification(
							baseContext,
							weatherData.getCurrent() == null ? -1000 : WeatherUtils.convertTemperature(weatherData.getCurrent().temperature, isMetric),
							MyLocation.locations.getLocation(locationIndex).locationName,
							strWeather
							);
				}
    		} 	  
	}
}
