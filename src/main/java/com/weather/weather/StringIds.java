/*
 * Holds string resource ids as static final ints. FutureForecastFragment reads forecastTitle for
 * its header and precipitationChance, precipitationIntensity and wind for the labels of each day
 * row.
 */
package com.weather.weather;

import com.weather.transparentclockweather.R;

/**
 * String ids of the forecast screens. wind_category_first is the first of 13 consecutive ids
 * (Beaufort 0-12), pinned in public.xml.
 */
public final class StringIds {
	public static final int conditionPlaceholder = R.string.conditionPlaceholder;
	public static final int dayLength = R.string.dayLength;
	public static final int forecastTitle = R.string.forecastTitle;
	public static final int hourly_title = R.string.hourly_title;
	public static final int precipitationChance = R.string.precipitationChance;
	public static final int precipitationIntensity = R.string.precipitationIntensity;
	public static final int precipitation_label = R.string.precipitation_label;
	public static final int pressure = R.string.pressure;
	public static final int pressure_label = R.string.pressure_label;
	public static final int rain_label = R.string.rain_label;
	public static final int sunrise = R.string.sunrise;
	public static final int sunset = R.string.sunset;
	public static final int temperature = R.string.temperature;
	public static final int wind = R.string.wind;
	public static final int wind_title = R.string.wind_title;
	/**
	 * The label for Beaufort force n is wind_category_first + n. For example, force 7 is
	 * wind_category_first + 7. This is valid only for forces 0 to 12.
	 */
	public static final int wind_category_first = R.string.wind_category_00;
}
