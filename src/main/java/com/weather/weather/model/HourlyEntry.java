/*
 * A Serializable record of one forecast hour, held in a DayForecast's list. Every value except the
 * hour fields and the condition is kept as provider text, and an empty string means none was
 * given.
 */
package com.weather.weather.model;

import com.weather.weather.WeatherCondition;

import java.io.Serializable;

/** The forecast for one hour (or one provider time slot). Values are kept as the provider's text. */
public final class HourlyEntry implements Serializable {
	/**
	 * Fixed so stored entries keep deserializing.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Hour of day, 0-23. */
	public int hour = 0;
	/**
	 * Whole-number hour fields that start at 0, like hour.
	 */
	public int startHour = 0;
	public int hourLabel = 0;
	
	/**
	 * UNAVAILABLE until a provider maps the slot's condition.
	 */
	public WeatherCondition condition = WeatherCondition.UNAVAILABLE;
	
	/** The provider's "from" time text. */
	public String time = "";
	public String title = "";
	public String description = "";
	public String symbolId = "";
	/**
	 * Text rather than numbers, so any unit conversion happens where the text is read.
	 */
	public String temperature = "";
	public String valueNM = "";
	public String feelsLike = "";
	public String windChill = "";
	public String heatIndex = "";
	public String dewPoint = "";
	public String humidity = "";
	public String pressure = "";
	public String visibility = "";
	public String cloudiness = "";
	public String uvIndex = "";
	public String precipitation = "";
	public String chanceOfRain = "";
	public String snow = "";
	/** km/h */
	public String windSpeed = "";
	public String windGust = "";
	public String windDegrees = "";
	public String windCode = "";
	public String windDirection = "";
}
