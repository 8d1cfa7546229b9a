/*
 * Sets the activity's background switcher to imageResId by posting that change through a new
 * Handler when run. The Handler binds to the looper of the thread that calls run, so run must
 * execute on a looper thread. Failures are only printed.
 */
package com.weather.weatherinterface;

import android.os.Handler;

final class ImageResourceUpdater implements Runnable {

	final WeatherForecastActivity activity;
	int imageResId;

	public ImageResourceUpdater(WeatherForecastActivity a, int imageResId) {
		this.activity = a;
		this.imageResId = imageResId;
	}

	@Override
	public final void run() {
		new Handler().post(new Runnable() {
			@Override
			public final void run() {
				try {
					activity.backgroundSwitcher.setImageResource(imageResId);
				} catch(final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
