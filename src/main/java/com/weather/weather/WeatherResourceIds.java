/*
 * Holds two fixed integer resource id constants.
 */
package com.weather.weather;

public final class WeatherResourceIds {
	public static final int FIRST_RES_ID = 0x7f0d002a;
	public static final int SECOND_RES_ID = 0x7f0d004f;

}
