package com.weather.weatherinterface;

public final class ForecastState {
	
	/**
	 * Shared static mode, 0 until some caller sets it.
	 */
	public static int mode = 0;

}
