/*
 * Registers one LocationListener with the system LocationManager: always on a coarse-accuracy
 * provider and, when GPS tracking is on, also on a fine-accuracy provider. Every fix becomes a
 * local "LOCATION_CHANGED" broadcast. startListening must run first, because it fetches the
 * LocationManager lazily and, on older releases, attaches the GPS status listener. Provider status
 * changes and GPS start/stop events call requestUpdates again. requestUpdates always removes the
 * listener before registering it, so repeated calls replace the registrations rather than stack
 * them. setLocationUpdateParams stops the updates, stores the new settings and registers again.
 */
package com.weather.location;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public final class LocationTracker {
	/** Context used to reach the system location service and to send broadcasts. */
	Context context = null;
	
	/** Whether GPS updates are requested in addition to network updates. */
	boolean gpsEnabled = false;
	
	/** The system LocationManager used by this class. */
	LocationManager locationManager;
	
	/** Listener that broadcasts every location change and re-registers on provider status changes. */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			// The intent carries no extras, so receivers get no position from it and must obtain
			// one themselves.
			final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			final Intent intent = new Intent("com.weather.location.service.LOCATION_CHANGED");
			localBroadcastManager.sendBroadcast(intent);
		}
		
		@Override
		public void onProviderDisabled(final String provider) {}
		
		@Override
		public void onProviderEnabled(final String provider) {}
		
		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
			// --Only react while GPS tracking is switched on.
			if (gpsEnabled) {
				// --React only to status changes of the high-accuracy provider.
				if (provider.equals(chooseProvider(locationManager, true))) {
					// A fine provider that goes out of service or becomes temporarily unavailable
					// drops tracking back to network-only updates, and AVAILABLE restores both.
					// Statuses from any other provider never reach this switch.
					switch (status) {
						case LocationProvider.OUT_OF_SERVICE:
							requestUpdates(locationManager, false);
							break;
						case LocationProvider.AVAILABLE:
							requestUpdates(locationManager, true);
							break;
						default:
							requestUpdates(locationManager, false);
							break;
					}
				}
			}
		}
	};
	
	/** The number of minutes interval to use for location updates. */
	int minutesInterval = 30;
	
	/** Minimum distance between location updates; multiplied by 1000 when passed to the LocationManager. */
	int metersInterval = 5;
	
	/**
	 * GPS status listener; re-registers the location updates with or without GPS when the GPS engine
	 * starts or stops.
	 */
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(final int event) {
			switch (event) {
				case GpsStatus.GPS_EVENT_STARTED:
					// --please wait that the hardware locates satellites--
					com.weather.weather.support.AppHolder.getInstance().log("[loc] GpsStatusChanged - GPS_EVENT_STARTED");
					
					// On KitKat and later, start and stop events are only logged and the
					// registration stays as it was.
					if (gpsEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						requestUpdates(locationManager, true);
					}
                    break;
				case GpsStatus.GPS_EVENT_STOPPED:
					// -- GPS service has been stopped --
					com.weather.weather.support.AppHolder.getInstance().log("[loc] GpsStatusChanged - GPS_EVENT_STOPPED");
					
					if (gpsEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						requestUpdates(locationManager, false);
					}
                    break;
				// The first fix is only logged and does not change the registration.
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					com.weather.weather.support.AppHolder.getInstance().log("[loc] GPS_EVENT_FIRST_FIX");
					break;
			}
		}
	};
	
	/** Constructor. */
	public LocationTracker(final Context context, final boolean gpsEnabled, final int minutesInterval, final int metersInterval) {
		this.gpsEnabled = gpsEnabled;
		this.minutesInterval = minutesInterval;
		this.metersInterval = metersInterval;
		this.context = context;
	}
	
	/** Chooses the best location provider based on requirements. */
	private String chooseProvider(final LocationManager locManager, final boolean highAccuracy) {
		try {
			// Asks for fine or coarse accuracy with no altitude, bearing or speed, low power and
			// no cost; getBestProvider is told to consider enabled providers only.
			final Criteria loc_criteria = new Criteria();
			if (highAccuracy) {
				loc_criteria.setAccuracy(Criteria.ACCURACY_FINE);
			} else {
				loc_criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			}
			loc_criteria.setAltitudeRequired(false);
			loc_criteria.setBearingRequired(false);
			loc_criteria.setSpeedRequired(false);
			loc_criteria.setPowerRequirement(Criteria.POWER_LOW);
			loc_criteria.setCostAllowed(false);
			
			return locManager.getBestProvider(loc_criteria, true);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		// Reached only when building the criteria or querying the manager threw an exception.
		return LocationManager.NETWORK_PROVIDER;
	}
	
	private boolean registerListeners(final int minutes, final int distance) {
		try {
			// The manager is fetched once and kept. The GPS status listener is attached only on
			// that first call, and only below Jelly Bean MR2, so on newer releases
			// gpsStatusListener never fires.
			if (locationManager == null) {
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					com.weather.weather.support.AppHolder.getInstance().log("[loc] lm.addGpsStatusdListener");
					locationManager.addGpsStatusListener(gpsStatusListener);
				}
			}
			com.weather.weather.support.AppHolder.getInstance().log("[loc] registerLocationListeners, minutes = " + minutes + ",  distance = " + distance);
			
			// --register for updates from the network provider (cell tower locations) and/or
			// --the GPS provider
			final boolean gpsEnabled = isGpsEnabled(locationManager);
			
			if (gpsEnabled && this.gpsEnabled) {
				requestUpdates(locationManager, true);
			} else {
				requestUpdates(locationManager, false);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		// Always returns true, even when registration threw and was only printed.
		return true;
	}
	
	/** Check for GPS provider. */
	private boolean isGpsEnabled(final LocationManager lm) {
		boolean retVal = false;
		try {
			// Any exception leaves false, so GPS is treated as switched off.
			retVal = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (final Exception ex) {
		}
		
		return retVal;
	}
	
	/** Requests location updates either with or without GPS support. */
	final void requestUpdates(final LocationManager locManager, final boolean enableGPS) {
		com.weather.weather.support.AppHolder.getInstance().log("[loc] -- MyLocationListener.setListener");
		
		// --remove the existing updates
		try {
			// Clearing first makes each call a full replacement: removeUpdates drops every
			// provider this listener was registered on, including a GPS registration that the new
			// call may not restore.
			locManager.removeUpdates(locationListener);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		// --setup the updates parameters
		try {
			final String networkProvider = chooseProvider(locManager, false);
			com.weather.weather.support.AppHolder.getInstance().log("[loc] Setting NETWORK listener");
			// Example: 30 minutes and 5 give 1,800,000 ms and 5000 m, so an update needs both half
			// an hour and 5 km of movement.
			locManager.requestLocationUpdates(networkProvider, minutesInterval * 60 * 1000, metersInterval * 1000, locationListener);
			
			// --request GPS updates if enableGPS == true
			if (enableGPS) {
				// The same listener is used for both providers, so a fix from either sends the
				// same broadcast.
				final String gpsProvider = chooseProvider(locManager, true);
				com.weather.weather.support.AppHolder.getInstance().log("[loc] Setting GPS listener");
				locManager.requestLocationUpdates(gpsProvider, minutesInterval * 60 * 1000, metersInterval * 1000, locationListener);
			}
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/** Start listening for location updates. */
	public final boolean startListening(final String calledFrom) {
		com.weather.weather.support.AppHolder.getInstance().log("[loc] MyLocationListener.startListening called from " + calledFrom);
		
		// Uses the stored settings from the constructor or from the last setLocationUpdateParams
		// call.
		return registerListeners(minutesInterval, metersInterval);
	}
	
	/** Stops the current updates, then registers again with the given GPS setting, interval and distance. */
	public final boolean setLocationUpdateParams(final boolean gpsEnabled, final int timeInterval, final int metersInterval) {
		com.weather.weather.support.AppHolder.getInstance().log("[loc] MyLocationListenersetLocationUpdateParams");
		// Stopping before the fields change means the old registration is gone before the new one
		// is made. If startListening never ran, the manager is still null; the resulting exception
		// is caught and printed, and registerListeners then creates the manager.
		stopListening("MyLocationListener.setLocationUpdateParams");
		
		this.gpsEnabled = gpsEnabled;
		this.minutesInterval = timeInterval;
		this.metersInterval = metersInterval;
		return registerListeners(timeInterval, metersInterval);
	}
	
	/** Stop listening for location updates. */
	public final void stopListening(final String calledFrom) {
		com.weather.weather.support.AppHolder.getInstance().log("[loc] MyLocationListener.stopListening, calling removeUpdates called from " + calledFrom);
		
		try {
			// Throws NullPointerException, which is caught and printed, when the manager has not
			// been fetched yet by startListening.
			locationManager.removeUpdates(locationListener);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
}
