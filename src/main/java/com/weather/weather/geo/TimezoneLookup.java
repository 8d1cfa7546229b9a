/*
 * Runs a TimezoneTask and blocks the caller until its callback fires or about five seconds pass,
 * then returns the offset text.
 */
package com.weather.weather.geo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.weather.location.DefaultLocation;
import com.weather.weather.support.AppHolder;

import java.util.concurrent.atomic.AtomicInteger;

public final class TimezoneLookup {
	/**
	 * Static, so calls from all instances run one at a time.
	 */
	private static Object lock = new Object();
	
	// Written by the task's thread and read by the waiting one
	final AtomicInteger elapsedMs = new AtomicInteger();
	volatile String timezone = "";
	
	TimezoneCallback callback = new TimezoneCallback() {
		@Override
		public void onTimezoneReceived(String timeZone) {
			AppHolder.getInstance().log("[wea] Got timezone, " + timeZone);
			
			
			timezone = timeZone;
			// Ends the waiting loop in getTimezone
			elapsedMs.set(100*1000);
		}
	};
	
	
	public final String getTimezone(Context context, DefaultLocation location, String language, String source) {
		synchronized(lock) {
			
			// Reset per call so the wait starts from zero; the callback can still push it past
			// 5000 to stop early.
			elapsedMs.set(0);
			
			
			
			TimezoneTask locTask = new TimezoneTask(context, location, callback, language);
			
			try {
				AppHolder.getInstance().log("[wea] GetGoogleTimezoneDataTask, called from " + source);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					 locTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
				
					locTask.execute();
				}
				
				// Polls every 500 ms: without a callback the loop ends once ten sleeps add up to
				// 5000 ms, while the callback's 100000 ends it at the next check.
				do {
					
					try {
						Thread.sleep(500);
						elapsedMs.addAndGet(500);
					} catch (InterruptedException ex) {
						// Keeps the interrupt flag set for the caller and stops waiting.
						Thread.currentThread().interrupt();
						break;
					}
				} while(elapsedMs.get() < 5000);
				
			} catch(Exception e) {
				e.printStackTrace();
			} finally {

				AppHolder.getInstance().log("[wea] Cancelling timezone task...");
				// Cancelling with interruption stops a task still running after the wait; a task
				// that has already finished is unaffected.
				locTask.cancel(true);
			}
			
			
			// Returns whatever the callback last stored; the field starts as an empty string.
			return timezone;
		}
	}
}
