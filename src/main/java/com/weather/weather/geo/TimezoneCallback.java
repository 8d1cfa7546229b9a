/*
 * Receives the offset text that a timezone fetch produces.
 */
package com.weather.weather.geo;

public abstract class TimezoneCallback {
	public abstract void onTimezoneReceived(String offset);
}
