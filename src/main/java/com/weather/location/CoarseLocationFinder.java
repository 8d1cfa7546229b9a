/*
 * Returns LastLocationFinder's best cached fix at once and, when a listener is set and that fix is
 * missing, older than minTime or less accurate than minAccuracy, starts updates on the best
 * enabled coarse provider. The first update reaches the listener through singleUpdateListener,
 * which then unregisters itself. A fresh fix reaches the caller only through that callback, never
 * as the return value.
 */
package com.weather.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.weather.weather.support.ErrorLogger;

/**
 * LocationFinder for platforms without requestSingleUpdate (below API 9). Returns the best cached
 * fix from all providers. When a listener is set and that fix is too old or too coarse, it listens
 * to the coarse provider until one fresh fix arrives and hands that fix to the listener.
 */
final public class CoarseLocationFinder
    implements LocationFinder
{

    public CoarseLocationFinder(Context context)
    {
        cachedFix = new LastLocationFinder(context);
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    }

    /**
     * minAccuracy is in meters and minTime is an epoch-millisecond cutoff. Returns null when no
     * provider has a cached fix.
     */
    public Location getLocation(int minAccuracy, long minTime)
    {
        // Without a listener LastLocationFinder only picks the best cached fix
        Location location = cachedFix.getLocation(minAccuracy, minTime);
        try
        {
            // Listen for one fresh fix when the cached one is too old or too inaccurate
            if (listener != null && (location == null || location.getTime() < minTime || location.getAccuracy() > minAccuracy))
            {
                // true limits the choice to enabled providers; with none, null comes back and no
                // update is requested.
                String provider = locationManager.getBestProvider(criteria, true);
                if (provider != null)
                {
                    // Zero time and distance ask for a fix as soon as one is available; only the
                    // first callback ends this request.
                    locationManager.requestLocationUpdates(provider, 0, 0, singleUpdateListener);
                }
            }
        }
        catch (Exception ex) {
        	ErrorLogger.log(ex);
        }
        return location;
    }

    public void setListener(LocationListener locationlistener)
    {
        // Must be set before getLocation; without a listener no update is ever requested.
        listener = locationlistener;
    }

    /** Passes the first fix on to the listener, then stops listening. */
    protected LocationListener singleUpdateListener = new LocationListener() {

        public void onLocationChanged(Location location)
        {
            if (listener != null && location != null)
            {
                listener.onLocationChanged(location);
            }
            // Unregistered even when the fix is null or no listener is set, so the first callback
            // always ends listening.
            locationManager.removeUpdates(singleUpdateListener);
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onProviderDisabled(String provider)
        {
        }
    };

    protected LastLocationFinder cachedFix;
    protected Criteria criteria;
    protected LocationListener listener;
    protected LocationManager locationManager;

}
