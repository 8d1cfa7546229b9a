/*
 * Turns a free-text place search into a LocationList by querying an autocomplete service over HTTP
 * and mapping its JSON reply. findMatchingLocations downloads the whole response first. It then
 * walks the RESULTS array and fills one DefaultLocation per entry with id, name and coordinates,
 * leaving most other fields empty. A network failure yields an empty list. A JSON failure returns
 * whatever entries were added before it.
 */
package com.weather.weather.forecast2;

import com.weather.location.DefaultLocation;
import com.weather.location.LocationList;
import com.weather.location.StateNames;
import com.weather.weather.support.AppHolder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WunWeatherLocationsParser {
	
	public static LocationList findMatchingLocations(String locationNameToFind, String memo) {
		LocationList locations = new LocationList();
		
		AppHolder.getInstance().log("[wea] WunWeatherLocationsParser.findMatchingLocations called from " + memo);
		// Remove surrounding whitespace from the search text
        locationNameToFind = locationNameToFind.trim();

        String encodedUrl = "";
        // conn and result live outside the try, so finally can disconnect and the JSON step after
        // the try can read the buffered reply.
        HttpURLConnection conn = null;
        StringBuilder result = new StringBuilder();
        
        try {
            // The trimmed search text is URL-encoded, so spaces and commas in a name such as "New
            // York, NY" are escaped before the URL is parsed.
            encodedUrl = "http://autocomplete.wunderground.com/aq?query=" + "&query=" + URLEncoder.encode(locationNameToFind, "utf8");

            // Open connection
            URL url = new URL(encodedUrl);
            conn = (HttpURLConnection) url.openConnection();

            // Read the response
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Read response
            char[] buff = new char[1024];
            int len = 0;
            // Reads 1024-char chunks until read returns -1; only len chars of each chunk are
            // appended, because the last chunk is usually shorter than the buffer.
            while ((len = in.read(buff)) != -1) {
                result.append(buff, 0, len);
            }
        } catch (MalformedURLException e) {
        	AppHolder.getInstance().log("[wea] Error processing autocomplete request");
        	// Both network failures return the list created at the start, so every return path
        	// hands back a list object, empty here.
        	return locations;
        } catch (IOException e) {
        	AppHolder.getInstance().log("[wea] Error connecting to autocomplete request");
        	return locations;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        JSONArray ja;
		try {
			// The reply must be a JSON object whose RESULTS key holds an array; otherwise the
			// JSONException catch below ends the search with an empty list.
			ja = new JSONObject(result.toString()).getJSONArray("RESULTS");
		
	        for (int i = 0; i < ja.length(); i++) {
	        	DefaultLocation lNew = new DefaultLocation();
	
	    		// data provider
	    		lNew.source = "";
	    		// city id
	    		lNew.owmCityId = "";
	    		// province/state
	    		lNew.county = "";
	    		// id
	    		lNew.zmw = ja.getJSONObject(i).getString("zmw");
	    		// name
	    		lNew.locationName = ja.getJSONObject(i).getString("name");
	    		// cityShort
	    		lNew.city = "";
	    		// cityAw
	    		lNew.weatherCode = ja.getJSONObject(i).getString("name");
	    		// cityOwm
	    		lNew.locationSearchId = ja.getJSONObject(i).getString("name");
	    		// latitude
	    		lNew.latitude = Double.parseDouble(ja.getJSONObject(i).getString("lat"));
	    		// longitude
	    		lNew.longitude = Double.parseDouble(ja.getJSONObject(i).getString("lon"));
	    		// timezone
	    		lNew.timezone = "";
	    		// tzShort
	    		lNew.timezoneShort = "";
	    		// state code
	    		lNew.state = "";
	    		// state
	    		lNew.stateName = "";
	    		// country code
	    		try {
	    			// The "c" key may be absent; the lookup then throws, and the catch stores an
	    			// empty string so the US check below always has a non-null value.
	    			lNew.countryCode = ja.getJSONObject(i).getString("c");
	    		} catch (Exception e) {
	    			lNew.countryCode = "";
	    		}
	    		// short country code
    		    try {
	    			lNew.countryName = ja.getJSONObject(i).getString("c");
	    		} catch (Exception e) {
	    			lNew.countryName = "";
	    		}
    		    // Only US names with exactly one comma are split. Example: "Austin, Texas" gives
    		    // name "Austin", state "Texas", and stateCode from StateNames.
    		    if (lNew.countryCode.equalsIgnoreCase("US") && lNew.locationName.split(",").length == 2) {
    		    	lNew.stateName = lNew.locationName.split(",")[1].trim(); // get the state from name
    		    	// stateName was already trimmed, so " Texas" reaches the abbreviation lookup
    		    	// as "Texas".
    		    	lNew.state = StateNames.toAbbreviation(lNew.stateName);
    		    	// Only locationName is shortened; weatherCode and locationSearchId were copied
    		    	// from name earlier and keep the full "Austin, Texas" form. A name like
    		    	// "Austin," splits into one part, because split drops trailing empty strings,
    		    	// so it is left whole.
    		    	lNew.locationName = lNew.locationName.split(",")[0].trim();  // get the name without the state
    		    }

		    	// saglCode
		    	lNew.zipcode = "";
    		    // elevation
    		    lNew.elevation = 0.;
		    	// aglCode
	    		lNew.timezoneShort = "";
	    		// local timezone
	    		lNew.timezoneOffset = "";
	
	    		locations.add(lNew);
	        }
		} catch (JSONException e) {
			// Entries added before the failing element stay in the list, so a malformed element
			// midway gives a partial result rather than none.
			AppHolder.getInstance().log("[wea] Cannot process JSON results");
		}
        
		return locations;
	}
}
