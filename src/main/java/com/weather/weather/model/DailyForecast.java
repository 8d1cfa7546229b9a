/*
 * A Serializable summary of one forecast day, kept in WeatherData's daily list. Providers fill the
 * public fields directly. Text fields start empty, the times start null and the high and low start
 * at 0.
 */
package com.weather.weather.model;

import com.weather.weather.WeatherCondition;

import java.io.Serializable;
import java.util.Calendar;

/** The forecast summary of one day. Temperatures are in Celsius. */
public final class DailyForecast implements Serializable {
	/**
	 * Fixed so stored data keeps deserializing after compatible field additions.
	 */
	private static final long serialVersionUID = 1L;
	
	/** yyMMdd */
	public String date = "";
	/** Calendar.DAY_OF_WEEK */
	public int dayOfWeek = 0;
	public String dayName = "";
	public String displayName = "";
	
	/**
	 * UNAVAILABLE until a provider maps the day's condition.
	 */
	public WeatherCondition condition = WeatherCondition.UNAVAILABLE;
	public String description = "";
	public String summary = "";
	public String detail = "";
	public String icon = "";
	public String iconFile = "";
	public String iconLabel = "";
	
	/**
	 * Celsius values; both are 0 until set.
	 */
	public float high = 0f;
	public float low = 0f;
	
	/**
	 * Null when the provider gives no sun or moon times for the day.
	 */
	public Calendar sunrise = null;
	public Calendar sunset = null;
	public Calendar moonrise = null;
	public Calendar moonset = null;
	
	public String precipitation = "";
	public String rainAmount = "";
	public String snowAmount = "";
	public String chanceOfRain = "";
	public String humidity = "";
	public String pressure = "";
	public String dewPoint = "";
	public String windChill = "";
	public String uvIndex = "";
	public String visibility = "";
	/** km/h */
	public String windSpeed = "";
	public String windGust = "";
	public String windDegrees = "";
	public String windCode = "";
	public String windName = "";
	public String windDirection = "";
	public String windDirectionName = "";
}
