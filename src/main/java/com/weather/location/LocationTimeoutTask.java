/*
 * Timeout task for CurrentLocation. run fires on the Timer thread and posts
 * LastKnownLocationRunnable to the main looper, where the fallback lookup and callback run.
 */
package com.weather.location;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

final class LocationTimeoutTask extends TimerTask {
    private Handler handler = new Handler(Looper.getMainLooper());
    final CurrentLocation owner;
  
    LocationTimeoutTask(CurrentLocation currentLocation) {
        owner = currentLocation;
    }

    public final void run() {
        handler.post(new LastKnownLocationRunnable(this));
    }
}
