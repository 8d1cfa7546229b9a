/*
 * Holds one public static preference key string, location_index.
 */
package com.weather.weather;

public final class WeatherPreferences {
    public static String LOCATION_INDEX_KEY = "location_index";
}
