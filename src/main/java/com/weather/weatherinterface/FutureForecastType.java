/*
 * TOMORROW and FUTURE have ordinals 1 and 2, matching their saved numbers, so their order must
 * stay as it is.
 */
package com.weather.weatherinterface;

/**
 * Forecast types of the day-by-day pager (WeatherFutureForecastActivity). DayForecast is the only
 * page kind FutureForecastPagerAdapter builds; TOMORROW and FUTURE are saved as 1 and 2.
 */
public enum FutureForecastType {
	DayForecast,
	TOMORROW,
	FUTURE
}
