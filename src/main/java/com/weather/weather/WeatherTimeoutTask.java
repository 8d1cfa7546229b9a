package com.weather.weather;

import android.os.Handler;
import android.os.Looper;

import com.weather.weather.support.AppHolder;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. It cancels the fetch, marks it timed out, then delivers a null result
 * on the main thread.
 */
final class WeatherTimeoutTask extends TimerTask {
	final WeatherFetchTask wft;
	
	WeatherTimeoutTask(WeatherFetchTask wft) {
		this.wft = wft;
	}
	
	private Handler handler = new Handler(Looper.getMainLooper());	
	@Override
	public final void run() {
		wft.selfTask.cancel(true);
		wft.timedOut = true;
		
		handler.post(new Runnable() {
			@Override
			public final void run() {
				AppHolder.getInstance().log("[wea] ---> Weather data timeout, returning null");
				if (wft.callback != null)
					wft.callback.onWeatherResult(wft.context, null, wft.requestId);
			}
		});
	}

}
