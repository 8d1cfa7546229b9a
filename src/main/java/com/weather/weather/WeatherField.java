/*
 * Names the weather values a label can show; each index equals the constant's ordinal and selects
 * the matching format string in WeatherFormatter.formatLabel.
 */
package com.weather.weather;

public enum WeatherField {
	LOCAL_TIME(0),
	SUNRISE(1),
	SUNSET(2),
	LENGTH_OF_DAY(3),
	WIND(4),
	HUMIDITY(5),
	LAST_UPDATE(6),
	LAST_UPDATE_MINUTES(7),
	LAST_UPDATE_TIME(8),
	LAST_UPDATE_SHORT(9),
	FEELS_LIKE(10);
	
	public final int index;
	
	WeatherField(int index) {
		this.index = index;
	}
	
}
