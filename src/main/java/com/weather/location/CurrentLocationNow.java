/*
 * Runs the same request flow as CurrentLocation with its own helpers: NowLocationUpdateListener
 * for live fixes, CurrentLocationNowTask and NowLastKnownLocationRunnable for the timeout
 * fallback, and NowLastKnownLocationListener for a later refreshed fix. Each of these helpers
 * checks the callback for null before delivering. The refreshed-fix path stops updates before it
 * delivers. Failures during registration only stop the updates and the timer and do not call the
 * callback with null.
 */
package com.weather.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.weather.weather.support.AppHolder;

import java.util.Timer;

public final class CurrentLocationNow
{
   Timer timer;
   /**
    * Assigned in the static block at the end of the class, which runs before any instance exists,
    * so requestLocation can synchronize on it.
    */
   protected static Object LOCK;       
   final int startDelay = 0;
   final int attempts = 0;
   LocationCallback listener;
   LocationManager locationManager = null;
   LocationListener locationListener;
   protected LocationListener lastKnownListener;
   private boolean useGps =  false;
   public static boolean GINGERBREAD_OR_LATER;
   public static int MAX_ACCURACY_METERS = 150; 
   public static int GOOD_ACCURACY_METERS = 75;
   public static long MAX_LAST_LOCATION_AGE_MS = 1000 * 60 * 15;
   
   /**
    * Null until requestLocation sets it, and both provider checks dereference it.
    */
   Context context = null;
   	
   public CurrentLocationNow() {
	   locationListener =  new NowLocationUpdateListener(this);
	   lastKnownListener =  new NowLastKnownLocationListener(this);
   }
   
   final boolean isGpsEnabled() {
	   LocationManager locationM = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
       return locationM.isProviderEnabled(LocationManager.GPS_PROVIDER);
   }
   
   final boolean isNetworkEnabled() {
	   String allowedProviders = android.provider.Settings.Secure.getString(this.context.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
       String providers;
       if(allowedProviders != null)
           providers = allowedProviders;
       else
           providers = "";
       // A missing allowed-providers setting counts as network disabled.
       return providers.contains(LocationManager.NETWORK_PROVIDER);
   }
   
   public final void stopUpdates() {
	   if (timer != null) {
           timer.cancel();
   	   }
       if (this.locationManager != null) {
           // Removing the same listener object that was registered for both providers ends GPS and
           // network updates together.
           this.locationManager.removeUpdates(this.locationListener);
       }
   }
   
   public final void requestLocation(Context context, LocationCallback listener, boolean useGps)
   {
      synchronized(CurrentLocationNow.LOCK)	   
      {
         
         try {
                AppHolder.getInstance().log("[loc] >>> Requesting location... getLocation()");
                this.listener = listener;
                this.context = context;
                this.useGps = useGps;
                if(this.locationManager == null)
                    this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                // Falls back to the last known location once the delay has passed
                timer = new Timer();
                // The delay is 500 ms when GPS is used and enabled, 30 s otherwise. A live fix
                // cancels it through stopUpdates.
                timer.schedule(new CurrentLocationNowTask(this),
                    useGps && isGpsEnabled() ? 500 : 30000L);
                AppHolder.getInstance().log("[loc] CurrentLocationNow.requestLocationUpdates");
                try
                {
                    // GPS is requested only when useGps is set; network is requested whenever it
                    // is enabled.
                    if(isGpsEnabled() && this.useGps)
                    {
                        AppHolder.getInstance().log("[loc] Requesting location updates using GPS");
                        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListener);
                    }
                    if(isNetworkEnabled())
                    {
                        AppHolder.getInstance().log("[loc] Requesting location updates using NETWORK");
                        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.locationListener);
                    }
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                    // stopUpdates also cancels the timer, so after a registration failure this
                    // request delivers no fallback fix.
                    stopUpdates();
                }
            }
            catch(Exception e)
            {
            	e.printStackTrace();
                stopUpdates();
            }
      }
       
   }
   
   
   static 
   {
       LOCK = new Object();
       GINGERBREAD_OR_LATER = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
       MAX_ACCURACY_METERS = 150;
       GOOD_ACCURACY_METERS = 75;
       // 900000 ms is the same fifteen minutes as the field initializer 1000 * 60 * 15.
       MAX_LAST_LOCATION_AGE_MS = 900000L;
   }  
   

}
