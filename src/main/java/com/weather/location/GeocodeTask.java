package com.weather.location;

import android.location.Address;
import android.os.AsyncTask;

import com.weather.weather.support.AppHolder;
import com.weather.weather.support.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* This class calls the Google geocoding webservice using an async task
*
*/
public final class GeocodeTask extends AsyncTask
{
	double 			latitude,
					longitude;
	boolean			useApiKey    = false;

	String			language;
	AddressCallback	callback     = null;
	List			addresses    = null;
	
	
	/**
	 * Only stores the arguments. The request runs later, in doInBackground.
	 */
	public GeocodeTask(double latitude, double longitude, String language, AddressCallback callback, boolean useApiKey)
	{
		try
		{
			this.latitude	= latitude;
			this.longitude	= longitude;
			this.language	= language;
			this.callback	= callback;
			this.useApiKey	= useApiKey;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	
	// Critical section for geocoding, use this object to lock 
	protected static Object lock = new Object();
	
	
	
	/**
	* Static routine for calling the Google geocoding web service
	*
	* @param latitude		Latitude
	* @param longitude		Longitude
	* @param language		Language to use when searching for addresses
	* @param useApiKey		Whether to use an API key when searching
	* @return List			The obtained list of addresses, or null
	*/
	private static List requestGeocodeJson(double latitude, double longitude, String language, boolean useApiKey)
			throws IOException, JSONException
	{	
		// The API key is only added to the query when asked for
		String _apiKey = useApiKey ? "&key=YOUR_GOOGLE_API_KEY" : "";
	
		// Locale.ENGLISH keeps '.' as the decimal separator, and %f prints six decimals, e.g.
		// 48.858400,2.294500.
		String requestString = String.format(Locale.ENGLISH,
				 "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true" + _apiKey + "&language=" + language,
		     latitude, longitude);

		List addresses = null;
		
		// The key parameter is replaced by "&key=***" so the key does not reach the log.
		AppHolder.getInstance().log("[loc] ---> " + (useApiKey ? requestString.replace(_apiKey, "&key=***") : requestString));
		
		try
		{
			URL url = new URL(requestString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
	
			// Any status other than 200 leaves the result null.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = urlConnection.getInputStream();
				StringBuffer data = new StringBuffer();
				if (in != null)
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = reader.readLine()) != null)
					{
						// readLine strips line ends, so one is appended to each line.
						data.append(line + "\n");
					}
				}
				
				// An empty body leaves the result null.
				if (data.length() == 0)
				{
				}
				else
				{
					JSONObject jsonResponse = new JSONObject();
					jsonResponse = new JSONObject(data.toString());
					
					// Parse the json into a list of addresses
					addresses = parseAddresses(jsonResponse, latitude, longitude);				
				}
			}
		}
		catch (Exception e)
		{
		}
		
		// Null on a non-200 status, an empty body, or any exception, since every exception in the
		// try is swallowed.
		return addresses;
	}
	

	
	/**
	 * Parses the JSON object obtained from the Google geocoding service and finds
	 * addresses in it. The addresses are returned as a list.
	 * @param jsonObject	The obtained JSONObject
	 * @param latitude		Latitude in the response, used for the latitude in the Address list
	 * @param longitude		Longitude in the response, used for the longitude in the Address list
	 * @return List			The obtained list of Addresses from the response
	 * @throws JSONException
	 */
	private static List parseAddresses(JSONObject jsonObject, double latitude, double longitude) throws JSONException
	{
		List jsonAddresses = new ArrayList();
		
		// List to hold the addresses obtained
		List addresses = new ArrayList();		
		
		// Get JSONs from response
		if ("OK".equalsIgnoreCase(jsonObject.getString("status")))
		{
			// Reached only when status is "OK". Any other status returns an empty, non-null list,
			// which AddressLookup treats as a miss.
			JSONArray results = jsonObject.getJSONArray("results");
			
			// Wrap JSONs in list of addresses
			for (int i = 0; i < results.length(); i++)
			{
				JSONObject result = results.getJSONObject(i);
				String formattedAddress = result.getString("formatted_address");
				
				// Build an Address like the one the Android Geocoder returns
				Address addr = new Address(Locale.getDefault());
				
				// Every address carries the queried coordinates, not a position from the result.
				addr.setAddressLine(0, formattedAddress);
				addr.setLatitude(latitude);
				addr.setLongitude(longitude);
				
				if (result.has("address_components"))
				{
					JSONArray components = result.getJSONArray("address_components");
					
					for (int ii = 0; ii < components.length(); ii++)
					{
						JSONObject component = components.getJSONObject(ii);
						
						if (result.has("types"))
						{
							JSONArray types = component.getJSONArray("types");
							
							for (int iii = 0; iii < types.length(); iii++)
							{
								// Each type is tested against every field, so a component listing
								// several types can fill several fields. Later components
								// overwrite values set by earlier ones.
								if ("locality".equals(types.getString(iii)))
								{
									if (component.has("long_name"))
									{
										addr.setLocality(component.getString("long_name"));
									}
									else if (component.has("short_name"))
									{
										addr.setLocality(component.getString("short_name"));
									}
								}
								
								if ("sublocality".equals(types.getString(iii)))
								{
									if (component.has("long_name"))
									{
										addr.setSubLocality(component.getString("long_name"));
									}
									else if (component.has("short_name"))
									{
										addr.setSubLocality(component.getString("short_name"));
									}
								}
								
								if ("administrative_area_level_1".equals(types.getString(iii)))
								{
									if (component.has("long_name"))
									{
										addr.setAdminArea(component.getString("long_name"));
									}
									else if (component.has("short_name"))
									{
										addr.setAdminArea(component.getString("short_name"));
									}
								}
								
								if ("administrative_area_level_2".equals(types.getString(iii)))
								{
									if (component.has("long_name"))
									{
										addr.setSubAdminArea(component.getString("long_name"));
									}
									else if (component.has("short_name"))
									{
										addr.setSubAdminArea(component.getString("short_name"));
									}
								}
								
								if ("country".equals(types.getString(iii)))
								{
									if (component.has("long_name"))
									{
										addr.setCountryName(component.getString("long_name"));
									}
									
									if (component.has("short_name"))
									{
										// The short name always becomes the country code. It also
										// becomes the country name when that name is empty.
										if (addr.getCountryName().equals("")) addr.setCountryName(component.getString("short_name"));
										addr.setCountryCode(component.getString("short_name"));
									}
								}
		
								if ("postal_code".equals(types.getString(iii)))
								{
									if (component.has("long_name"))
									{
										addr.setPostalCode(component.getString("long_name"));
									}
									else if (component.has("short_name"))
									{
										addr.setPostalCode(component.getString("short_name"));
									}
								}
							}
						}
					}
				}
				
				// Add the new address to the list
				addresses.add(addr);
				// Parsing stops after the first result that has a locality. Results before it are
				// kept; later results are dropped.
				if (!ErrorLogger.isEmpty(addr.getLocality()))
				{
				  break;
				}
			}
		}

		// Send back the list of parsed addresses
		return addresses;
	}
		

		@Override
		protected final Object doInBackground(Object... params)
		{
		  // Forwards to the typed worker. The executor params are ignored.
		  return doInBackground();
		}

  	private Void doInBackground()
  	{
  		// The static lock runs one request at a time across all tasks, even on
  		// THREAD_POOL_EXECUTOR.
  		synchronized (GeocodeTask.lock)
  		{
    		try
    		{
    			addresses = requestGeocodeJson(latitude, longitude, language, useApiKey);
          // Runs on the background thread, and is also called with null when the request failed.
          if (callback != null)
            callback.onAddressesFound(addresses);
    		}
    		catch (ClientProtocolException e) { e.printStackTrace(); }
    		catch (IOException e) { e.printStackTrace(); }
    		catch (JSONException e) { e.printStackTrace(); }
  		}
  		
  		return null;
  	}
  }
