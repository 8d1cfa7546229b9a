package com.weather.weatherinterface;

public final class ForecastState {
	
	/**
	 * Result code the location screens last set along with setResult, 0 until one of them sets it.
	 */
	public static int resultCode = 0;

}
