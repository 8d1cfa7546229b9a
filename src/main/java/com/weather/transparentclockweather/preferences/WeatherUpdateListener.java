/*
 * Plays the weather-updated sound only after a successful request with reason 0 and only when
 * notifyOnWeatherUpdates is on; the restore request uses reason 0, while the location-change
 * request uses -1.
 */
package com.weather.transparentclockweather.preferences;

import android.content.Context;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.utilities.SoundPlayer;
import com.weather.weather.ResultCallback;

final class WeatherUpdateListener extends ResultCallback {
	@Override
	public final void onResult(Context c, boolean isSuccess, int requestReason) {
		if (	isSuccess == true &&
				requestReason == 0 &&
				WidgetSettings.preferences.getBoolean("notifyOnWeatherUpdates", false)) {
				SoundPlayer.play(c, R.raw.weather_updated);
		}
	}
}
