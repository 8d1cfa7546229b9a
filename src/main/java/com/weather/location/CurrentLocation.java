/*
 * Obtains a device location for a LocationCallback. requestLocation stores the callback and
 * context, starts GPS and network updates through LocationUpdateListener, and schedules a
 * LocationTimeoutTask. The first live fix calls stopUpdates, which cancels the timer and removes
 * the updates, and is then passed on. If the timer fires first, LastKnownLocationRunnable answers
 * with a cached fix, and live updates stay registered. A fresher fix that it requests later
 * reaches the callback through LastKnownLocationListener, so the callback can be called more than
 * once.
 */
package com.weather.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import com.weather.weather.support.AppHolder;

import java.util.Timer;

public final class CurrentLocation {
  Timer timer;
  /**
   * Static, so requestLocation calls on all instances are serialized. Listener callbacks do not
   * take this lock.
   */
  protected static Object LOCK = new Object();
  final int startDelay = 500;
  final int attempts = 0;
  LocationCallback listener;
  LocationManager locationManager = null;
  LocationListener locationListener;
  protected LocationListener lastKnownListener;
  private boolean useGps =  false;
  public static boolean GINGERBREAD_OR_LATER = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
  public static int MAX_ACCURACY_METERS = 150; 
  public static int GOOD_ACCURACY_METERS = 75;
  /**
   * Fifteen minutes; cached fixes older than this count as stale for the timeout fallback.
   */
  public static long MAX_LAST_LOCATION_AGE_MS = 1000 * 60 * 15;
  
  /**
   * Null until requestLocation sets it. isGpsEnabled and isNetworkEnabled dereference it, so they
   * must not run before then.
   */
  Context context = null;
    
  public CurrentLocation() {
      locationListener =  new LocationUpdateListener(this);
      lastKnownListener =  new LastKnownLocationListener(this);
  }
  
  final boolean isGpsEnabled() {
      LocationManager locationM = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
      return locationM.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
  
  final boolean isNetworkEnabled() {
      // Reads the comma-separated allowed-providers setting; a missing value counts as network
      // disabled.
      String providers = android.provider.Settings.Secure.getString(this.context.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      if (providers == null) {
           providers = "";
      }
      return providers.contains(LocationManager.NETWORK_PROVIDER);
  }
  
  public final void stopUpdates() {
      if (this.timer != null) {
          timer.cancel();
      }
      if (this.locationManager != null) {
          locationManager.removeUpdates(locationListener);
      }
  }

  public final void requestLocation(Context context, LocationCallback listener, boolean useGps) {
      synchronized (CurrentLocation.LOCK) {
          try {
              AppHolder.getInstance().log("[loc] >>> Requesting location... getLocation()");
              this.listener = listener;
              this.context = context;
              this.useGps = useGps;
              if (this.locationManager == null) {
                  this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
              }
              // Falls back to the last known location once the delay has passed
              this.timer = new Timer();
              // The delay is 500 ms when GPS is used and enabled, 30 s otherwise. A live fix cancels
              // this timer through stopUpdates.
              this.timer.schedule(new LocationTimeoutTask(this), useGps && isGpsEnabled() ? 500 : 30000L);
              AppHolder.getInstance().log("[loc] CurrentLocation.requestLocationUpdates");
              try {
                  // GPS is requested only when useGps is set. With neither provider enabled, only
                  // the timer delivers a result.
                  if (isGpsEnabled() && this.useGps) {
                      AppHolder.getInstance().log("[loc] Requesting location updates using GPS");
                      this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListener);
                  }
                  if (isNetworkEnabled()) {
                      AppHolder.getInstance().log("[loc] Requesting location updates using NETWORK");
                      this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.locationListener);
                  }
              } catch (Exception e) {
                  e.printStackTrace();
                  // A failed registration answers the callback with null, but the timer is already
                  // scheduled and can answer again.
                  this.listener.onLocation(null);
              }
          } catch (Exception e2) {
              e2.printStackTrace();
              if (this.listener != null) {
                  this.listener.onLocation(null);
              }
          }
      }
  }
}
