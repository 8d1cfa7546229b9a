// Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's
// LocationManager; the last location is the newest one any enabled provider knows, and updates
// come from the enabled providers the request's priority allows.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {
	/** The LocationManager listener that serves each fused listener. */
	private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	private static LocationManager getLocationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Null when no provider has a location yet. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager locationManager = getLocationManager(client);
		Location last = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last;
	}

	/**
	 * Replaces any earlier request of the same listener. High accuracy listens to every enabled
	 * provider; lower priorities leave GPS out when the network provider is on. Updates come no
	 * more often than the fastest interval, on the main thread.
	 */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		LocationManager locationManager = getLocationManager(client);
		List<String> providers = new ArrayList<String>(locationManager.getProviders(true));
		providers.remove(LocationManager.PASSIVE_PROVIDER);
		if (request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY && providers.contains(LocationManager.NETWORK_PROVIDER)) {
			providers.remove(LocationManager.GPS_PROVIDER);
		}
		android.location.LocationListener bridge = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		requests.put(listener, bridge);
		for (String provider : providers) {
			// Takes fastestInterval as the minimum time and ignores interval, whereas the real
			// fused provider aims for interval and lets updates come as fast as fastestInterval.
			locationManager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement, bridge, Looper.getMainLooper());
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener bridge = requests.remove(listener);
		if (bridge != null) {
			getLocationManager(client).removeUpdates(bridge);
		}
	}
}
