/*
 * Background task that hops to the UI thread and swaps imageSwitcher to imageResId after a short
 * delay, then returns an empty string.
 */
package com.weather.weatherinterface;

import android.os.AsyncTask;
import android.os.Handler;

public final class ImageUpdateTask extends AsyncTask {

	final WeatherFutureForecastActivity activity;
	int imageResId;

	public ImageUpdateTask(WeatherFutureForecastActivity a, int imageResId) {
		this.activity = a;
		this.imageResId = imageResId;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// The Handler is created inside the UI-thread runnable, so it binds to the main
				// looper; the image change runs 150 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public final void run() {
						try {
							activity.imageSwitcher.setImageResource(imageResId);
						} catch(final Exception e) {
							e.printStackTrace();
						}
					}
				}, 150L);
			}
		});
		return "";
	}

}
