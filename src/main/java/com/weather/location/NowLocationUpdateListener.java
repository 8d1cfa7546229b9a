package com.weather.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.weather.weather.support.AppHolder;

/**
 * Live-fix listener for CurrentLocationNow. The first fix stops updates and the fallback timer,
 * then reaches the callback if one is set.
 */
final class NowLocationUpdateListener implements LocationListener
{
    final CurrentLocationNow owner;

    NowLocationUpdateListener(CurrentLocationNow currentlocationnow)
    {
        owner = currentlocationnow;
    }

    public void onLocationChanged(Location location)
    {
        try
        {
            AppHolder.getInstance().log("[loc] LocationListener.onLocationChanged");
            owner.stopUpdates();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally{
        	// Repeated so updates still stop when the first call threw. Cancelling an already
        	// cancelled Timer has no effect.
        	owner.stopUpdates();
            if(owner.listener != null)
                owner.listener.onLocation(location);
        }
        return;
    }

    /**
     * With both providers off no live fix can come, so updates and the timer stop and the timer's
     * last-known fallback runs at once, which answers the callback.
     */
    public void onProviderDisabled(String s)
    {
        if(!owner.isGpsEnabled() && !owner.isNetworkEnabled())
        {
            owner.stopUpdates();
            new CurrentLocationNowTask(owner).run();
        }
    }

    public void onProviderEnabled(String s)
    {
    }

    public void onStatusChanged(String s, int i, Bundle bundle)
    {
    }
}
