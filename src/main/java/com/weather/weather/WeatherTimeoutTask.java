/*
 * Runs on the Timer thread when a weather fetch exceeds its limit: it cancels the fetch, marks it
 * timed out, and posts a null result to the callback on the main thread through a handler bound to
 * the main looper.
 */
package com.weather.weather;

import android.os.Handler;
import android.os.Looper;

import com.weather.weather.support.AppHolder;

import java.util.TimerTask;

final class WeatherTimeoutTask extends TimerTask {
	final WeatherFetchTask fetchTask;
	
	WeatherTimeoutTask(WeatherFetchTask fetchTask) {
		this.fetchTask = fetchTask;
	}
	
	private Handler handler = new Handler(Looper.getMainLooper());	
	@Override
	public final void run() {
		fetchTask.selfTask.cancel(true);
		fetchTask.timedOut = true;
		
		handler.post(new Runnable() {
			@Override
			public final void run() {
				AppHolder.getInstance().log("[wea] ---> Weather data timeout, returning null");
				if (fetchTask.callback != null)
					fetchTask.callback.onWeatherResult(fetchTask.context, null, fetchTask.requestId);
			}
		});
	}

}
