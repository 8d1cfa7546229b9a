/*
 * Receives the one-shot location broadcast requested by LastLocationFinder. It unregisters itself
 * first and reads the fix from the "location" extra that LocationManager uses for pending-intent
 * updates. It forwards a non-null fix to the finder's listener and then removes the pending-intent
 * request. An exception skips the remaining steps.
 */
package com.weather.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

final class SingleUpdateReceiver extends BroadcastReceiver
{

    SingleUpdateReceiver(LastLocationFinder lastlocationfinder)
    {
        owner = lastlocationfinder;
    }

    public void onReceive(Context context, Intent intent)
    {
        try
        {
            context.unregisterReceiver(owner.receiver);
            Location location = (Location)intent.getExtras().get("location");
            if(owner.listener != null && location != null)
                owner.listener.onLocationChanged(location);
            owner.locationManager.removeUpdates(owner.pendingIntent);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return;
    }

    final LastLocationFinder owner;
}
