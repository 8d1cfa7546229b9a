/*
 * Request strings for the weather service: three relative paths for current, 7-day and 48-hour
 * data, one aggregate path, and a geolookup base URL. Each carries the API key, and all but
 * geolookup ask for metric units.
 */
package com.weather.weather.forecast2;

public final class ApiUrls {

	public static final String currentPath = "/observations/current.json?apiKey=YOUR_WUN_API_KEY" +
		"&language=en-US&units=m";
	public static final String dailyForecastPath = "/forecast/daily/7day.json?apiKey=YOUR_WUN_API_KEY" +
		"&language=en-US&units=m";
	public static final String hourlyForecastPath = "/forecast/hourly/48hour.json?apiKey=YOUR_WUN_API_KEY" +
		"&language=en-US&units=m";
	public static final String aggregatePath =
		"/aggregate.json?products=conditions,fcstdaily10,fcsthourly48&language=en&units=m&apiKey=YOUR_WUN_API_KEY";
	
	public static final String geoLookupUrl = "http://api.wunderground.com/api/YOUR_WUN_API_KEY" + "/geolookup/q/";

}
