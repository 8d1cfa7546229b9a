/*
 * Forwards the fresher fix from the LocationFinder set up during CurrentLocation's timeout
 * fallback to the stored callback. Updates are not stopped here, and any exception, including one
 * from a null callback, is printed and dropped.
 */
package com.weather.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LastKnownLocationListener implements LocationListener {
    final CurrentLocation owner;

    LastKnownLocationListener(CurrentLocation currentLocation) {
        owner = currentLocation;
    }

    public void onLocationChanged(Location location) {
        try {
            owner.listener.onLocation(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onProviderDisabled(String s) {
    }

    public void onProviderEnabled(String s) {
    }

    public void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
