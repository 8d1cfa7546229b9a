/*
 * Empty class with only a public no-argument constructor and no members.
 */
package com.weather.weather;

public final class WeatherDefaults {

	public WeatherDefaults() {

	}
}
