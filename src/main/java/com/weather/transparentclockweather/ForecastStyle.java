/*
 * Forecast layout styles, each constant carrying an integer code.
 */
package com.weather.transparentclockweather;

public enum ForecastStyle {
	forecast_default(0),
	forecast_alt_1(1),
	;
		
	private int value;
	
	private ForecastStyle(final int value) {
		this.value = value;
	}
}
