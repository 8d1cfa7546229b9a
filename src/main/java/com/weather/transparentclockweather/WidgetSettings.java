/*
 * Holds process-wide static state shared by the widget code: the preference store, active theme,
 * location holder, widget size, pending task counters and next-event timing. A few values are
 * built on first request and then kept: the weather source and both date formats. getDateFormat
 * alone copes with preferences being null.
 */
package com.weather.transparentclockweather;

import android.content.Context;

import com.weather.location.MyLocation;
import com.weather.transparentclockweather.skinning.themes.Theme;
import com.weather.utilities.PreferenceStore;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.ForecastType;
import com.weather.weatherinterface.AppWeatherInterface;

import java.util.Locale;

public final class WidgetSettings {

	public static boolean loggingEnabled = false;
	private static AppWeatherInterface cachedLocationSource = null;
	
	public static int locationCount = 0;

	public static boolean manualRequest = false;

	public static MyLocation myLocation = null;
	public static boolean locationNeedsUpdate = true;
	public static PreferenceStore preferences = null;

	public static int secondaryTextColor;
	public static int primaryTextColor;
	public static int tertiaryTextColor;
	public static int widgetColumns;
	public static int widgetRows;
	public static int pendingWeatherTasks = 0;
	public static int pendingAlertTasks = 0;

	public static Theme currentTheme = null;
	public static boolean isTablet = false;
	public static boolean forceWeatherUpdate = false;

	public static String cachedText = "";

	public static WidgetDrawer widgetDrawer = null;
	public static int lastWifiStatus = 1;
	public static Context appContext = null;

	public static boolean screenOff = false;
	
	public static ForecastStyle forecastStyle = ForecastStyle.forecast_default;
	public static ForecastType forecastMode = ForecastType.CurrentForecast;

	public static long lastUpdateTime = 0;
	public static long nextEventId = -1;
	public static long nextEventBegin = 0;
	public static long nextEventEnd = 0;

	/**
	 * Null without the location holder or list; otherwise the indexed location's weather data,
	 * which can itself be null.
	 */
	public static WeatherData getForecast(final int index) {
		if (myLocation == null || MyLocation.locations == null)
			return null;

		return MyLocation.locations.getLocation(index).weatherData;
	}
	
	/**
	 * The first caller's strSource fixes the cached source; later calls get that object whatever
	 * they pass.
	 */
	public static AppWeatherInterface getCachedSource(final String strSource) {
		if (cachedLocationSource == null) {
			cachedLocationSource = new AppWeatherInterface(strSource);
		}
		
		return cachedLocationSource;
	}

	static String dateTimeFormat = null;
	public static String getDateTimeFormat() {
		if (dateTimeFormat == null) {
			// With default preferences this is "MM/dd h:mm a", or "MM/dd H:mm" when 24-hour time
			// is on.
			dateTimeFormat =  preferences.getString("nextEventDateFormat", "MM/dd") + " " + 
					(preferences.getBoolean("display24HourTime", false) ? "H:mm" : "h:mm a");
		}
		
		return dateTimeFormat;
	}

	public static void setLocationIndex(final int appWidgetId, final int locationIndex) {
		try {
			preferences.setLocationInt(appWidgetId, "locationIndex", locationIndex);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void initLanguage(Context context) {
		try {
			String keyLang = "weatherLanguage";
			
			// A language is taken from the device locale only when none is stored, so a saved
			// choice is never replaced.
			if (preferences.getString(keyLang, "").equals("")) {
				Locale loc =context.getResources().getConfiguration().locale;
		        
				preferences.putString(keyLang, loc.getLanguage().toLowerCase());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static int getLocationIndex(final int appWidgetId) {
		int index = 0;
		try {
			index = preferences.getLocationInt(appWidgetId, "locationIndex");
			// An index past the last location falls back to 0, e.g. stored 4 with 3 locations; a
			// failed read also gives 0.
			if (index > MyLocation.locations.count() - 1) {
				index = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			index = 0;
		}

		return index;
	}
	
	static String dateFormat = null;
	public static String getDateFormat() {
		if (preferences == null) {
			// The fallback without preferences ("dd/MM") differs from the stored default
			// ("MM/dd").
			return "dd/MM";
		} else {
			if (dateFormat == null) {
				dateFormat = preferences.getString("nextEventDateFormat", "MM/dd");
			}
			
			return dateFormat;
		}
	}
}
