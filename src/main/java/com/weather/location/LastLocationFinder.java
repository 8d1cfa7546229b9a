/*
 * Finds the best cached location across all providers. When that fix is missing, stale or too
 * inaccurate, it asks LocationManager for one fresh fix delivered by broadcast. The PendingIntent,
 * the intent filter and SingleUpdateReceiver share one action string, and the receiver unregisters
 * itself and forwards the fix to the listener set through setListener.
 */
package com.weather.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.weather.weather.support.ErrorLogger;

import java.util.Iterator;

final public class LastLocationFinder
    implements LocationFinder
{

    public LastLocationFinder(Context context)
    {
        // The receiver keeps this finder so it can later reach listener, locationManager and
        // pendingIntent.
        receiver = new SingleUpdateReceiver(this);
        this.context = context;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        // With FLAG_UPDATE_CURRENT repeated calls share one PendingIntent. The intent names this
        // app's package, so only this app receives the fix.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_SINGLE_LOCATION_UPDATE).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Location getLocation(int minAccuracy, long minTime)
    {
        Location location = null;
        try
        {
            Iterator<String> iterator = locationManager.getAllProviders().iterator();
            long bestTime = Long.MIN_VALUE;
            float bestAccuracy = Float.MAX_VALUE;
            while (iterator.hasNext())
            {
                Location lastKnown = locationManager.getLastKnownLocation(iterator.next());
                if (lastKnown != null)
                {
                    float accuracy = lastKnown.getAccuracy();
                    long time = lastKnown.getTime();
                    // A fix newer than minTime wins when its accuracy radius is smaller. Example:
                    // with minTime fifteen minutes ago, a network fix from five minutes ago at 50
                    // m replaces a GPS fix from twenty minutes ago met earlier in the loop. A fix
                    // exactly at minTime matches neither branch.
                    if (time > minTime && accuracy < bestAccuracy)
                    {
                        bestTime = time;
                        bestAccuracy = accuracy;
                        location = lastKnown;
                    } else
                    if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime)
                    {
                        // No recent fix yet: keep the newest older one
                        location = lastKnown;
                        bestTime = time;
                    }
                }
            }
            // Ask for a fresh fix when the cached one is too old or too inaccurate
            if (listener != null && (bestTime < minTime || bestAccuracy > minAccuracy))
            {
                // With only stale fixes, bestAccuracy stays Float.MAX_VALUE, so the accuracy test
                // alone triggers a refresh. The receiver is registered before the request is made,
                // and nothing is requested while no listener is set.
                IntentFilter intentfilter = new IntentFilter(ACTION_SINGLE_LOCATION_UPDATE);
                context.registerReceiver(receiver, intentfilter);
                locationManager.requestSingleUpdate(criteria, pendingIntent);
            }
        }
        catch (Exception ex) {
        	// On failure the fix chosen so far, possibly null, is still returned.
        	ErrorLogger.log(ex);
        }
        return location;
    }

    public void setListener(LocationListener locationlistener)
    {
        listener = locationlistener;
    }

    protected static String TAG = "LastLocationFinder";
    /**
     * The same action string must be used by the PendingIntent and the IntentFilter for the
     * broadcast to reach the receiver.
     */
    protected static String ACTION_SINGLE_LOCATION_UPDATE = "com.weather.location.SINGLE_LOCATION_UPDATE_ACTION";
    protected Context context;
    protected Criteria criteria;
    protected LocationListener listener;
    protected LocationManager locationManager;
    protected PendingIntent pendingIntent;
    protected BroadcastReceiver receiver;

}
