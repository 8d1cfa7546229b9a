/*
 * Watchdog that AlertCheckTask arms for three seconds; when it fires it cancels the owning task
 * with interruption and marks it cancelled.
 */
package com.weather.weather.alerts;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

final class AlertTimeoutTask extends TimerTask {
	private Handler handler = new Handler(Looper.getMainLooper());
	final AlertCheckTask owner;

	AlertTimeoutTask(AlertCheckTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.self.cancel(true);
		this.owner.cancelled = true;
	}
}
