/*
 * Runs on the main thread after CurrentLocation's timeout. It builds a LocationFinder for the
 * stored context, registers lastKnownListener for any later fix, and passes the best cached fix to
 * the callback.
 */
package com.weather.location;

import android.location.Location;

import com.weather.weather.support.AppHolder;

final class LastKnownLocationRunnable implements Runnable{
    final LocationTimeoutTask task;

    LastKnownLocationRunnable(LocationTimeoutTask locationTimeoutTask) {
        task = locationTimeoutTask;
    }

    public final void run() {
        AppHolder.getInstance().log("[loc] Getting lastKnownLocation");
        try {
            LocationFinder lastLocationFinder = LocationProviderFactory.create(task.owner.context);
            lastLocationFinder.setListener(task.owner.lastKnownListener);
            // Accepts fixes no older than fifteen minutes and aims for a 75 m accuracy radius; the
            // result passed on can be null.
            Location location = lastLocationFinder.getLocation(CurrentLocation.GOOD_ACCURACY_METERS, System.currentTimeMillis() - CurrentLocation.MAX_LAST_LOCATION_AGE_MS);
            task.owner.listener.onLocation(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
