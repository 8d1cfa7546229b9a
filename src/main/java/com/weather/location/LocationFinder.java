/*
 * Lookup of a cached location plus a listener for a later fix; LastLocationFinder implements it.
 */
package com.weather.location;

import android.location.Location;
import android.location.LocationListener;

public interface LocationFinder {

	public Location getLocation(int accuracy, long timestamp);

	public void setListener(LocationListener listener);

}
