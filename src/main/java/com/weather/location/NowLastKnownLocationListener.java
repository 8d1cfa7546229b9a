/*
 * Forwards the refreshed fix requested during CurrentLocationNow's fallback. It first stops live
 * updates and the timer, then calls the callback if one is set, and prints and swallows any
 * exception.
 */
package com.weather.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NowLastKnownLocationListener implements LocationListener
{
    final CurrentLocationNow owner;

    NowLastKnownLocationListener(CurrentLocationNow currentlocationnow)
    {
        owner = currentlocationnow;
    }

    public void onLocationChanged(Location location)
    {
        try
        {
            // Stopping first keeps a later live fix from reaching the callback after this one.
            owner.stopUpdates();
            if(owner.listener != null)
                owner.listener.onLocation(location);
        }
        catch(Exception exception) { exception.printStackTrace();}
        return;
    }

    public void onProviderDisabled(String s)
    {
    }

    public void onProviderEnabled(String s)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
