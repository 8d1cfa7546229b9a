/*
 * Timeout task for CurrentLocationNow. run executes on the Timer thread and posts
 * NowLastKnownLocationRunnable to the main looper, so the lookup and callback run on the main
 * thread.
 */
package com.weather.location;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

final class CurrentLocationNowTask extends TimerTask
{
	private Handler handler = new Handler(Looper.getMainLooper());
	
	final CurrentLocationNow owner;
	
	CurrentLocationNowTask(CurrentLocationNow currentlocationnow)
    {
       owner = currentlocationnow;
    }
	
	public void run() {
		handler.post(new NowLastKnownLocationRunnable(this));
	}

}
