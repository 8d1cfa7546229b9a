/*
 * Handles live GPS and network fixes for a CurrentLocation request.
 */
package com.weather.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.weather.weather.support.AppHolder;

final class LocationUpdateListener implements LocationListener {
    final CurrentLocation owner;

    LocationUpdateListener(CurrentLocation currentLocation) {
        owner = currentLocation;
    }

    public void onLocationChanged(Location location) {
        try {
            AppHolder.getInstance().log("[loc] LocationListener.onLocationChanged");
            owner.stopUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the callback gets the fix even if stopping updates throws.
            owner.listener.onLocation(location);
        }
    }

    public void onProviderDisabled(String s) {
        // When both providers are off, updates stop and the timer is cancelled, so unless the
        // timer already fired, this request ends without calling the callback.
        if (!owner.isGpsEnabled() && !owner.isNetworkEnabled()) {
            owner.stopUpdates();
        }
    }

    public void onProviderEnabled(String s) {
    }

    public void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
