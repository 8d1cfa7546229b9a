/*
 * Abstract receiver for a weather result; WeatherFetchTask passes null on no network, failure or
 * timeout.
 */
package com.weather.weather;

import android.content.Context;

import com.weather.weather.model.WeatherData;

public abstract class WeatherCallback {
	public abstract void onWeatherResult(Context caller, WeatherData result, int requestId);
}
