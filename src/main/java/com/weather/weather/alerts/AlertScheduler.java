/*
 * Schedules one alert check for location 0 three seconds later on a new Timer, set up through the
 * main-thread handler, but only when the app reports no pending tasks; otherwise it logs the
 * count. The check runs on the timer thread through checkInBackground, not as an executed
 * AsyncTask.
 */
package com.weather.weather.alerts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weather.weather.support.AppHolder;

import java.util.Timer;
import java.util.TimerTask;

public final class AlertScheduler {
	public static void scheduleAlertCheck(final Context context, final Class activityClass) {
		if (AppHolder.getInstance().getPendingTaskCount() == 0) {
			new Handler(Looper.getMainLooper())
					.post(new Runnable() {
						@Override
						public final void run() {
							final Timer timer = new Timer();
							timer.schedule(
									new TimerTask() {
										@Override
										public final void run() {
											new AlertCheckTask(context, activityClass, 0)
													.checkInBackground();
											// one check per timer, so its thread ends here
											timer.cancel();
										}
									}, 3000L);
						}
					});
		}
		else {
			AppHolder.getInstance().log("Not checking weather alerts, pending tasks = " + AppHolder.getInstance().getPendingTaskCount());
		}
	}
}
