/*
 * Main-thread fallback for CurrentLocationNow. It queries a LocationFinder for a cached fix no
 * older than fifteen minutes, registers the refreshed-fix listener, and hands the result, possibly
 * null, to the callback.
 */
package com.weather.location;

import android.location.Location;

import com.weather.weather.support.AppHolder;

final class NowLastKnownLocationRunnable implements Runnable{
    final CurrentLocationNowTask task;

    NowLastKnownLocationRunnable(CurrentLocationNowTask locationTimeoutTask) {
        task = locationTimeoutTask;
    }

    public final void run() {
        AppHolder.getInstance().log("[loc] Getting lastKnownLocation");
        LocationFinder lastLocationFinder = LocationProviderFactory.create(task.owner.context);
        lastLocationFinder.setListener(task.owner.lastKnownListener);
        Location location = lastLocationFinder.getLocation(CurrentLocationNow.GOOD_ACCURACY_METERS, System.currentTimeMillis() - CurrentLocationNow.MAX_LAST_LOCATION_AGE_MS);
        // cancel only affects this TimerTask; live updates stay registered until a listener calls
        // stopUpdates.
        task.cancel();
        if(task.owner.listener != null)
            task.owner.listener.onLocation(location);
    }
}
