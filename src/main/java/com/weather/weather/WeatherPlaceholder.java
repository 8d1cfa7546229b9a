/*
 * Final class with no members.
 */
package com.weather.weather;

public final class WeatherPlaceholder {
}
