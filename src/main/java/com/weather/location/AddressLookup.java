package com.weather.location;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;

import com.weather.weather.support.AppHolder;

import java.io.IOException;
import java.util.List;

/**
 * This class gets addresses for a latitude/longitude, first from the Google geocoding
 * web service and then from the Android Geocoder
 *
 */
public final class AddressLookup
{
  /**
   * Result of the lookup under way. findAddresses runs one lookup at a time, and each web-service
   * call polls its own callback, so a late task from an earlier call cannot end its wait.
   */
  static List addresses = null;
  
  private static DefaultAddressCallback callback = null;
 

  // time already spent waiting for a result from the task
  private static int waitedMillis = 0;
  // amount of time to wait each time before checking if result has been returned
  private final static int loopDelay = 300;
  // stop waiting if addresses not obtained after this many milliseconds
  private final static int timeOut = 5000;

  
  /**
  * Find locations that match coordinates using the Google web service.
  * The web service is called asynchronously, so this waits up to a few seconds
  * for the callback to set the addresses.
  * 
  * @param latitude 	The latitude
  * @param longitude	The longitude
  * @param language		The search language - "en" for English, "fr" for French, etc.
  * @param useApiKey	Whether to use a Google API key in the query
  * @return List		Obtained address list or null
  */
  private static List queryGeocodeApi(double latitude, double longitude, String language, boolean useApiKey)
  {    	  
  	// Reset before the task starts. The task gets a fresh callback, so the loop below ends early
  	// only when this call's task delivers a result.
  	addresses = null;
  	waitedMillis = 0;
  	callback = new DefaultAddressCallback();
  	AppHolder.getInstance().log("[loc] calling locationAddress " + useApiKey);
  	// Call the web service, boolean at end tells whether to use API key
  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
     new GeocodeTask(latitude, longitude, language, callback, useApiKey).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    else
     new GeocodeTask(latitude, longitude, language, callback, useApiKey).execute(new String[0]);
         
		// keep checking until the callback has set the addresses or the time runs out
   	while (callback.found == null && waitedMillis < timeOut)
   	{   		
   		try
   		{
  	  	// Polls every 300 ms against the 5000 ms limit. The loop runs at most 17 times (17 × 300 =
  	  	// 5100 ms), so one call can wait slightly over five seconds.
  	  	Thread.sleep(loopDelay);
  	  }
  	  catch (Exception e) { e.printStackTrace();; }

  	  waitedMillis += loopDelay;
  	}
  	
  	// Null after a timeout. The task can still set its callback's result later, which no one reads.
  	addresses = callback.found;
  	return addresses;
  }
  
  
  /**
  * Find locations that match coordinates using the built-in Android Geocoder.
  * 
  * @param context 	The context (activity, etc.)
  * @param latitude 	The latitude
  * @param longitude	The longitude
  * @return List		Obtained address list or null
  */
  private static List queryGeocoder(Context context, double latitude, double longitude)
  {
    Geocoder geocoder = new Geocoder(context);
    try
    {
      // When no Geocoder backend exists, or the call below fails, the value left by the
      // web-service attempts is returned: null or an empty list.
      if (geocoder.isPresent())
      {
        try
        {
          AppHolder.getInstance().log("[loc] calling geocoder");
          // Asks for a single result only.
          addresses = geocoder.getFromLocation(latitude, longitude, 1);
        }
        catch (IOException ioException)
  	    {
          //network problem, cannot get geocoder information
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return addresses;
  }
   
  
  /**
  * Find locations that match coordinates. This first calls the Google web service then, if that
  * fails, the Android Geocoder service.
  *
  * @param context 			Activity context
  * @param latitude      	The latitude
  * @param longitude    	The longitude
  * @param language		The search language - "en" for English, "fr" for French, etc.
  * @return      			The list of matched addresses (or null if nothing found)
  */
  public static synchronized List findAddresses(Context context, double latitude, double longitude, String language)
  {    	  
  	addresses = null;
  	
   // Try without Google API key first
  	addresses = queryGeocodeApi(latitude, longitude, language, false);
  	// An empty list counts as a miss, so the next source is tried.
  	if (hasAddresses(addresses))
  	{
  		return addresses;
  	}
  	
  	// Not obtained, so call it again with Google API key
  	addresses = queryGeocodeApi(latitude, longitude, language, true);
  	if (hasAddresses(addresses))
  	{
  		return addresses;
  	}
  	
  	// Still not found, try the Android Geocoder
  	addresses = queryGeocoder(context, latitude, longitude);
  	// Can be null or empty. There is no source after the Geocoder.
  	return addresses;
  }
  
  
  
  /**
  * Checks if a list of addresses has any items.
  * 
  * @param addresses  The List of addresses to check
  * @return boolean   Whether the list is not null and has items
  */
  private static boolean hasAddresses(List addresses)
  {
  	if (addresses == null)		return false;
  	if (addresses.size() > 0)	return true;
  	else						return false;
  }
}
