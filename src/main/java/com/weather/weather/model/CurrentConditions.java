/*
 * A Serializable holder of the current weather, filled field by field by the providers and read by
 * the forecast pages. Nearly every value is kept as text, where an empty string means the provider
 * gave none. Times are Calendars that stay null until set. The temperature is the one number and
 * starts at 0.
 */
package com.weather.weather.model;

import com.weather.weather.WeatherCondition;

import java.io.Serializable;
import java.util.Calendar;

/** The observed weather at a location. Temperatures are in Celsius. */
public final class CurrentConditions implements Serializable {
	/**
	 * A fixed serial number lets stored objects still deserialize after compatible changes, such
	 * as adding a field; changing it makes earlier stored data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/** yyMMdd */
	public String date = "";
	/**
	 * Both stay null until a provider sets them.
	 */
	public Calendar updatedAt = null;
	public Calendar localTime = null;
	/** Offset text of the observation, e.g. "+02:00". */
	public String timezone = "";
	
	public String placeName = "";
	public String regionName = "";
	public String countryName = "";
	
	/**
	 * Null when the provider gave no sun or moon times.
	 */
	public Calendar sunrise = null;
	public Calendar sunset = null;
	public Calendar moonrise = null;
	public Calendar moonset = null;
	
	/**
	 * Numeric Celsius reading; temperatureText holds the provider's text form.
	 */
	public float temperature = 0f;
	public String temperatureText = "";
	public String feelsLike = "";
	public String windChill = "";
	public String dewPoint = "";
	
	/**
	 * Starts as UNAVAILABLE, so a page can tell that no condition was mapped.
	 */
	public WeatherCondition condition = WeatherCondition.UNAVAILABLE;
	/** Null until a provider has described the conditions. */
	public String description = null;
	public String remark = "";
	public String icon = "";
	public String symbolId = "";
	public String cloudsText = "";
	
	/**
	 * Text as given by the provider, empty when missing.
	 */
	public String humidity = "";
	public String pressure = "";
	public String visibility = "";
	public String uvIndex = "";
	
	public String precipitation = "";
	public String chanceOfRain = "";
	public String rainfall = "";
	public String snowfall = "";
	
	/** km/h */
	public String windSpeed = "";
	public String windGust = "";
	/** Speed, unit and direction in one text, e.g. "15.1 kmph WSW". */
	public String windText = "";
	/**
	 * Several forms of the wind direction, each filled only if the provider gives it.
	 */
	public String windDegrees = "";
	public String windCode = "";
	public String windName = "";
	public String windDirection = "";
	public String windDirectionName = "";
}
