package com.weather.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.weather.utilities.NetworkUtils;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.StringUtils;

import java.util.List;
import java.util.TimeZone;


/**
 * Class for obtaining the user's current GPS location in the background.
 *
 */
public final class MyLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
  /**
   * Static, so each new MyLocation replaces the context used by static methods such as
   * applyLocationData.
   */
  private static Context appContext = null;

  // The last location that was processed
  public static Location currentLocation = null;
  
  public static Location lastLocation = null;
  
  // When this is set to true, the app uses your current location instead of a manual one
  public static boolean useMyLocation = false;
  
  /**
   * 15 minutes (900000 ms), used as the normal interval of the fused location request.
   */
  private final int maxAgeMillis = 1000 * 60 * 15;
  
  /**
   * 1 minute (60000 ms). Fused updates never arrive more often than this.
   */
  private final int fastestIntervalMillis = 1000 * 60;
    
  /**
   * In metres. Smaller moves produce no fused update.
   */
  private final int minDisplacement = 70;
  
  private static boolean highAccuracy = false;
  
  /**
   * Used only by the LocationTracker path when Play Services is unavailable.
   */
  private static int refreshSeconds = 30;
  
  private static int refreshDistance = 3;
  
  // Receives locations found by the location finder
  private LocationCallback locationListener = null;
  
  /**
   * Index 0 holds the automatic location, which applyLocationData overwrites.
   */
  public static LocationList locations = null;
  
  // Callback for external objects, automatically called if it's set
  static LocationCallback externalCallback = null;
   
  private GoogleApiClient locationClient = null;
  
  private LocationRequest locationRequest = null;
  
  private static LocationTracker listener = null;
  
  // Stopped and cleared once a location arrives
  static CurrentLocation progressMonitor = null;
  
  // Holds the city name of the last location used
  public static String lastLocationId = "";
  
  /**
   * Created lazily, and only when Play Services is unavailable.
   */
  CurrentLocationNow locationFinder = null;
  
  
  /**
   * Constructor for the class
   *
   */
  public MyLocation(final Context context, final boolean highAccuracy)
  {  
  	locationListener = new LocationCallback()
    {
      @Override
      public void onLocation(Location location)
      {
        try
        {
        	// Make sure the progress monitor is stopped now that a location has arrived
 				 	if (MyLocation.progressMonitor != null) MyLocation.progressMonitor.stopUpdates();
 				 	// Cleared on every arrival, whether or not the location is used.
 				 	MyLocation.progressMonitor = null;

          AppHolder.getInstance().log("[loc] Got location, " + location.getLatitude() + ", " + location.getLongitude());

          boolean useNewLocation = false;
          if (location != null)
          {
          	try
         		{
        			AppHolder.getInstance().log("[loc] lastLocation = " + location.getLatitude() + ", " + location.getLongitude());
        			final Location last = lastLocation;
        			if (last == null)
              {
              	useNewLocation = true;
              }
              else
              {
                // Identical coordinates never replace lastLocation, whatever their time or
                // accuracy.
                if (location.getLatitude() != last.getLatitude()
                 || location.getLongitude() != last.getLongitude())
                {
                  long timeDelta = location.getTime() - last.getTime();
                  // The two-minute window is 120000 ms either way.
                  boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
                  boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
                  boolean isNewer = timeDelta > 0;
                  
                  // If it's a lot older, it must be worse
                  if (!isSignificantlyOlder)
                  {
                    if (isSignificantlyNewer)
                      useNewLocation = true;
                    else
                    {
                      // Accuracy is a radius in metres, so a positive delta means the new fix is
                      // less accurate. The cast truncates, so 10.7 − 10.2 = 0.5 becomes 0 and
                      // counts as equal.
                      int accuracyDelta = (int)(location.getAccuracy() - last.getAccuracy());
                      boolean isLess = accuracyDelta > 0;
                      boolean isMore = accuracyDelta < 0;
                      // More than 200 m worse.
                      boolean isSignificantlyLess = accuracyDelta > 200;
                      
                      boolean isFromSameProvider;
                      String newProvider = location.getProvider();
                      String lastProvider = last.getProvider();
                      if (newProvider == null)
                        isFromSameProvider = lastProvider == null;
                      else
                        isFromSameProvider = newProvider.equals(lastProvider);
                      
                      // A more accurate location is better; a newer one is better unless it
                      // is less accurate, or a lot less accurate when from the same provider
                      if (isMore)
                        useNewLocation = true;
                      else if (isNewer && !isLess)
                        useNewLocation = true;
                      else if (isNewer && !isSignificantlyLess && isFromSameProvider)
                        useNewLocation = true;
                    }
                  }
                }
              }

        			if (useNewLocation)
              {
                AppHolder.getInstance().log("[loc] Location received is better. Using this one. ");
                processAutoLocation(location);

                // If there's an external callback listening, pass it this location update
                if (MyLocation.externalCallback != null)
                {
                  AppHolder.getInstance().log("[loc] Calling external locationResult.gotLocation...");
                  MyLocation.externalCallback.onLocation(location);
                }
              }
        			else
        			{             
        			  // Clears the updating flag set in onLocationChanged, since this fix will not
        			  // be applied.
        			  AppHolder.getInstance().setLocationUpdating(false);	
        			}
         		}
         		catch (Exception e)
         		{
         			AppHolder.getInstance().log(e.getStackTrace().toString());
         		}
          }
        }
        catch (Exception e)
        {
        	AppHolder.getInstance().log(e.getStackTrace().toString());
        }
      }
    };
    	
    // Static fields assigned through this, so every instance shares them.
    this.appContext = context;
    
    // Creating an instance drops any callback registered through an earlier one.
    this.externalCallback = null;
    
    this.highAccuracy = highAccuracy;

    AppHolder.getInstance().log("[loc] ---------------------------------------------------------------");
    AppHolder.getInstance().log("[loc] Creating myLocation object");

    // Load locations from file
    locations = new LocationList();
    loadLocations();
    
    // An empty list gets a DefaultLocation, so index 0 always exists afterwards.
    if (locations.count() == 0)
    {
      // Add a default location
      AppHolder.getInstance().log("[loc] No locations loaded, adding default location.");
      locations.add(new DefaultLocation());
    }
    else
    {
      // Seeds the city, so a first fix in the same city is not treated as a change.
      lastLocationId = locations.getLocation(0).city;
    }
    
   
    // Set the flag
    useMyLocation = AppHolder.getInstance().getUseMyLocation();
    // Starts or stops listening right away, according to the saved preference.
    setUseMyLocation(useMyLocation, "MyLocation.onCreate");
  }
  
  
  
  /**
   * Finds the index of a location in the list by its search ID.
   * 
   * @param location  The location to search for
   * @return int      The location index, 0 if not found
   */
  public static int indexOfLocation(final DefaultLocation location)
  {
  	int numLoc = locations.count();
  	for (int i = 0; i < numLoc; i++)
  	{
  		if (locations.getLocation(i).locationSearchId.equals(location.locationSearchId))
  		{
  			return i;
  		}
  	}
  	
  	// A missing location also returns 0, the same as a match at index 0.
  	return 0;
  }
  
  
  
  private static boolean applyLocationData(final Location location)
  {
		AppHolder.getInstance().log("[loc] setDynamicLocationData");
		
  	Boolean changedLocation = false;
  	
  	if (location == null)
  	{
  		AppHolder.getInstance().log("[loc] Location is null, returning false");
  		return changedLocation;
  	}
  	
  	boolean locationisdifferent = false;
	  // findAddresses blocks the calling thread: up to about 10200 ms of polling across two
	  // web-service attempts, then the Geocoder call.
	  try
	  {
		  // Get a list of addresses at the latitude/longitude
		  List addresses = AddressLookup.findAddresses(appContext,
				                                           location.getLatitude(), location.getLongitude(),
				                                           AppHolder.getInstance().getLanguage());
			  
		  if (addresses == null)
		  {
		    AppHolder.getInstance().log("[loc] obtained addresses is null. returning");
			  return changedLocation;
		  }
			  
		  // Get a unique search ID from the list of addresses
		  String locationSearchId = AddressFormatter.getSearchId(addresses);
			
		  String cityName = AddressFormatter.getCityName(addresses);
		  String locationFriendly = AddressFormatter.formatLocationName(addresses, false);
		  String locationAbbr = AddressFormatter.formatLocationName(addresses, true);
			
		  AppHolder.getInstance().log("[loc] locationSearchId = " + locationSearchId);
			
		  // Without a city name, index 0 is left untouched.
		  if (cityName == null)
		  {
			  return changedLocation;
		  }
			
			AppHolder.getInstance().setLocationUpdating(false);
      

			// Coordinates of index 0 are updated even when the city has not changed.
			locations.getLocation(0).latitude = location.getLatitude();
			locations.getLocation(0).longitude = location.getLongitude();
			
			AppHolder.getInstance().log("[loc] lastLocation/new location = " + lastLocationId + "/" + cityName);
		
			// A change is detected by city name alone, ignoring case. A move within one city
			// updates only the coordinates and the abbreviation.
			locationisdifferent = !lastLocationId.equalsIgnoreCase(cityName);
			
			if (locations.getLocation(0) == null)
			{
			  AppHolder.getInstance().log("[loc] ------> locations(0) is null, locationisdifferent is true...");
			  locationisdifferent = true;
			}
			
			changedLocation = locationisdifferent;
			
			locations.getLocation(0).locationName = locationAbbr;

			if (locationisdifferent)
			{
        AppHolder.getInstance().log("[loc] Setting location to " + locationFriendly);

        locations.getLocation(0).city = cityName;
        locations.getLocation(0).locationName = locationAbbr;
        locations.getLocation(0).fullLocationName = locationFriendly;
        locations.getLocation(0).locationSearchId = locationSearchId;
        
				// Update the time zone from the device's GMT offset in hours
				locations.getLocation(0).timezoneOffset = StringUtils.formatOffset("" + TimeZone.getDefault().getRawOffset() / 3600000);
				locations.getLocation(0).timezone = StringUtils.normalizeOffset(locations.getLocation(0).timezoneOffset);
				// Emptied so data cached for the previous city is not kept with the new one.
				locations.getLocation(0).cacheKey = "";
				locations.getLocation(0).cachedData = "";
				
				lastLocationId = cityName;
				
				// Send a message using the default broadcast intent that the location has been updated
        AppHolder.getInstance().log("[loc] Broadcasting location update message...");
        // Broadcast only when the city changed.
        appContext.sendBroadcast(new Intent(AppHolder.getInstance().getLocationUpdateAction()));
				changedLocation = true;
			}
			else
			{
			  AppHolder.getInstance().log("[loc] Location received is the same, skipping gotLocation call");;
			}
	  }
	  catch (Exception e)
	  {
      AppHolder.getInstance().log(e.getStackTrace().toString());
	  }
	  
	  return changedLocation;
  }
  
  
  
  // Intent for sending a message when a location/search ID is found
  private Intent broadcastIntent = null;
  
  // PendingIntent used to send a location message
  private PendingIntent pendingIntent = null;

  
	
	private boolean isPlayServicesAvailable()
	{
	  // Any result other than SUCCESS routes every caller to the LocationTracker or
	  // CurrentLocationNow path.
	  return GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;
	}
	
	
	
	/**
	* Sets the update interval, fastest interval, smallest displacement and priority
	* of the location request.
	*/
	private void configureRequest()
	{
	  try
		{ 			    
      // maxAgeMillis serves as the request interval.
      locationRequest.setInterval(maxAgeMillis);
      locationRequest.setFastestInterval(fastestIntervalMillis);
      locationRequest.setSmallestDisplacement(minDisplacement);
      locationRequest.setPriority(highAccuracy ? 
                                      LocationRequest.PRIORITY_HIGH_ACCURACY : 
                                        LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

	  }
	  catch (Exception e) { AppHolder.getInstance().log(e.getStackTrace().toString()); }
	}
	
	
		
  public final void loadLocations()
  {
    AppHolder.getInstance().log("[loc] Loading locations from xml");
    // load receives the list built in the constructor and its result replaces the static field.
    this.locations = ManualLocations.load(this.locations, false, TAG);
  } 
  
  
  
  /**
   * Stores the location and, when online, updates the automatic location from it
   * and saves the location list if it changed.
   *
   */
  public final void processAutoLocation(final Location location)
  {
    if (location != null)
    {
      AppHolder.getInstance().log("[loc] processAutoLocation, location = " + location.getLatitude() + ","
                                                                                      + location.getLongitude());
      
      // Save the last location that we got
      lastLocation = location;
      
      // Update current location
      currentLocation = location;
      
      // Offline, the fix is still stored in lastLocation and currentLocation. Index 0, the saved
      // list and the broadcast are skipped.
      if (!NetworkUtils.isNetworkAvailable(this.appContext))
      {
        AppHolder.getInstance().log("[loc] No internet connection... Location not updated.");
      }
      else
      {
        try
        {
          if (applyLocationData(location))
          {
            // Saved only when applyLocationData reports a city change.
            ManualLocations.save(locations, false);
          }
  				else
  				{
  					AppHolder.getInstance().log("[loc] not broadcasting location update message...");
  				}
        }
        catch (Exception e)
  			{
  				AppHolder.getInstance().log(e.getStackTrace().toString());
  			}
      }
    }
  }
 
 
  
  /**
   * Gets a location reference without having to wait for a polling period.
  */  
  public final void requestLocation(final LocationCallback callback, String tag)
  {
    AppHolder.getInstance().log("[loc] requestLocation, called from " + tag);
    
    if (isPlayServicesAvailable())
    {
      // Use the last known location of the connected client
      if (locationClient != null && locationClient.isConnected())
      {
    		// Without a connected client nothing happens and the callback is never called. A null
    		// last location makes applyLocationData return false, which also skips the callback.
    		final Location location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
    		if (MyLocation.applyLocationData(location))
    		{
    			if (callback != null)
    			{
      			callback.onLocation(location);
      		}
    		}
      }
    }
    else
    {
      if (locationFinder == null)
        locationFinder = new CurrentLocationNow();
      
      // Stored globally and invoked from locationListener only when the fix is judged better than
      // lastLocation.
      MyLocation.externalCallback = callback;
      locationFinder.requestLocation(appContext, locationListener, AppHolder.getInstance().useGpsLocation());
    }
  }
  
  
  
  /**
   * Sets the listener refresh values and applies them.
  */
  public final void updateSettings(boolean dohighAccuracy, int intervalSeconds, int refreshDistance)
  {
  	try
  	{
    	// Set the class-wide settings values to the ones that were passed
  		this.highAccuracy = dohighAccuracy;
    	// Static values, read when a LocationTracker is created or updated. With Play Services,
    	// configureRequest uses only highAccuracy from these.
    	this.refreshSeconds = intervalSeconds;
    	this.refreshDistance = refreshDistance;
    	
    	if (useMyLocation)
    	{
      	if (!isPlayServicesAvailable())
      	{
          AppHolder.getInstance().log("[loc] --- Using old location provider (slupdp) !!!!!!!!!!");
        
          // Update the location manager settings
          this.listener.setLocationUpdateParams(dohighAccuracy, refreshSeconds, refreshDistance);
      	}
      	else
      	{
      	  configureRequest();
      	}
    	}
  	}
  	catch (Exception e)
  	{
  	  AppHolder.getInstance().log(e.getStackTrace().toString());
  	}
  }
    
  
  
  private static final String TAG = "MyLocation";
  
  
  
  /**
  * Turns the automatic location on or off and starts or stops listening.
  */
  public final void setUseMyLocation(final boolean useMyLocation, String tag)
  {
    AppHolder.getInstance().log("[loc] MyLocation.setUseMyLocation, called from " + tag);
    
    this.useMyLocation = useMyLocation;
    
    // Register the listener
    if (useMyLocation)
    {
      AppHolder.getInstance().log("[loc] Starting listening");
    
      PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
      // Listening starts only while the screen is on. Otherwise only the flag is set, until
      // startListening is called again.
      boolean currentstatus = pm.isScreenOn();
      
      if (currentstatus)
      {
        startListening();
      }
    }
    else
    {
      AppHolder.getInstance().log("[loc] Stop listening");
      stopListening();
    }
  }
  
  
  
  /**
   * Clears the external callback.
   */
  public final void clearCallback()
  {
    this.externalCallback = null;
  }
  
  
  
  
  public final void startListening()
  {
    if (!useMyLocation)
    {
    	return;
    }
  	AppHolder.getInstance().log("[loc] MyLocation.startListening");

    if (isPlayServicesAvailable())
    {
      // A new client is built on every call, after the previous one is stopped. connect is
      // asynchronous, and updates are requested in onConnected.
      stopListening();
      locationRequest = new LocationRequest();
      this.locationClient = new GoogleApiClient.Builder(appContext)
      .addApi(LocationServices.API)
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this).build();
      if (locationClient == null)
      {
        locationRequest = new LocationRequest();
      }
      configureRequest();
      locationClient.connect();
    }
    else
    {
  	  AppHolder.getInstance().log("[loc] --- Using old location provider !!!!!!!!!!");
      AppHolder.getInstance().log("[loc] --- registering location listener");
      
  	  try
      {
      	// The tracker is created once. Later settings reach it through setLocationUpdateParams.
      	if (this.listener == null)
      	{
          this.listener = new LocationTracker(appContext, highAccuracy, refreshSeconds, refreshDistance);
        }
        
        this.listener.startListening("MyLocation.registerLocationListener");
  	  }
      catch (Exception e)
      {
        // Listener may already be registered
        AppHolder.getInstance().log("[loc] Error registering location listener, " + e.getMessage());
      }
    }
  }
  
  
  
  public final void stopListening()
  {
    // The provider to stop is chosen from the current Play Services state. This matches
    // startListening only if that state has not changed since.
    if (!isPlayServicesAvailable())
    {
      AppHolder.getInstance().log("[loc] MyLocation.stopListening");
      try
      {
        if (listener != null)
          listener.stopListening("MyLocation.unregisterLocationListener");
      }
      catch (Exception e)
      {
        AppHolder.getInstance().log(e.getStackTrace().toString());
      }
    }
    else
    {
      if (locationClient != null)
      {
        AppHolder.getInstance().log("[loc] Google play services, stopListening");
        try
        {
          if (locationClient != null)
          {
            if (locationClient.isConnected())
            {
              LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
              locationClient.disconnect();
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }



  @Override
  public void onLocationChanged(Location location)
  {
    if (location != null)
    {
      if (AppHolder.getInstance().notifyOnLocationChanges()) AppHolder.getInstance().playLocationChangedSound();
      
      if (location != null)
      {
        AppHolder.getInstance().setLocationUpdating(true);
        AppHolder.getInstance().log("[loc] >> detected location is " + location.getLatitude() + ","
                                                                     + location.getLongitude()
                                                                     + ", " + location.getAccuracy());
        
        // Age of the fix in seconds, used only for the log.
        int timeDiff = (int)((System.currentTimeMillis() - location.getTime()) / 1000);
        AppHolder.getInstance().log("[loc] >>>>> location time is " + timeDiff);
        AppHolder.getInstance().log("[loc] >>>>> location accuracy is " + location.getAccuracy());
        // A fix with a radius over 300 m is replaced by a LocationManager last-known fix when one
        // qualifies.
        if (location.getAccuracy() > 300)
        {
          AppHolder.getInstance().log("[loc] >>>>> location accuracy is not good, getting last known location");
          location = bestLastKnown(location);
        }
        processAutoLocation(location);
        // Also cleared when the fix was not applied: offline, no city found, or a failed lookup.
        AppHolder.getInstance().setLocationUpdating(false);
      }
    }
  }
  


	/**
	 * A failed connection is ignored. No fused updates arrive and no other provider is started.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0)
	{
	}



	@Override
	public void onConnectionSuspended(int arg0)
	{
	}



	@Override
	public void onConnected(Bundle arg0)
	{	  
	  AppHolder.getInstance().log("[loc] Google play services connected");
	  try
	  {
	    AppHolder.getInstance().log("[loc] Registering location message receiver");
	    
	    // Uses the request configured in startListening. Updates then arrive in onLocationChanged.
	    LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
	  }
	  catch (Exception e)
	  {
	  	e.printStackTrace();
	  }
	}


	
	private Location bestLastKnown(Location detectedLocation)
  {
  	AppHolder.getInstance().log("[loc] >> detected location is " + detectedLocation.getLatitude() + "," + detectedLocation.getLongitude()
    		                                                       + ", " + detectedLocation.getAccuracy());
  	
  	Location result = detectedLocation;
  	
  	try
    {
      Location bestResult = null;
      float bestAccuracy = Float.MAX_VALUE;
      // Starting at Long.MIN_VALUE and Float.MAX_VALUE lets the first provider fix pass both
      // tests.
      long bestTime = Long.MIN_VALUE;
      
    	LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
      for (String provider : locationManager.getAllProviders())
      {
      	AppHolder.getInstance().log("[loc] >> ------------------------------------------------------");
      	AppHolder.getInstance().log("[loc] >> provider: " + provider);
      	
      	Location location = locationManager.getLastKnownLocation(provider);
        if (location != null)
        {
        	AppHolder.getInstance().log("[loc] >> location: " + location.getLatitude() + "," + location.getLongitude() + ", " + location.getAccuracy());
          float accuracy = location.getAccuracy();
          long time = location.getTime();
          
          AppHolder.getInstance().log("[loc] >> accuracy: " + accuracy + " (best=" + bestAccuracy + ")");
          AppHolder.getInstance().log("[loc] >> time: " + (int)(System.currentTimeMillis() - time) / 10000
          		                                  + " (best=" + (int)(System.currentTimeMillis() - bestTime) / 10000 + ")");
        	            
        	// use this one if it is both newer and more accurate than the best so far, and not more
        	// than two minutes older than the detected fix
          if (time > bestTime && accuracy < bestAccuracy && time >= detectedLocation.getTime() - 1000 * 60 * 2)
          {
            AppHolder.getInstance().log("[loc] >> bestResult = true");
            bestResult = location;
      	    bestAccuracy = accuracy;
            bestTime = time;
          }
        	            
          // prefer the detected location when it is not newer than the best but clearly more accurate
          if (detectedLocation.getTime() <= bestTime && (detectedLocation.getAccuracy() + 100) <= bestAccuracy)
          {
          	AppHolder.getInstance().log("[loc] >> detectedLocation is more accurate, returning");
          	bestResult = detectedLocation;
          }
        }
      }
      
      if (bestResult != null)
      {
        result = bestResult;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  	
    // When no provider has a last-known fix, the detected location is returned unchanged.
    return result;
  }
}
