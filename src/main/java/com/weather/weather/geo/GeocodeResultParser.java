/*
 * Turns free text into candidate locations through the Google geocoding web service.
 * findMatchingLocations trims and URL-encodes the text and adds the app's language. It reads the
 * whole JSON reply, then builds one DefaultLocation per result from its address components and
 * geometry. Network and encoding errors return an empty list, while a JSON error returns the
 * locations built before it.
 */
package com.weather.weather.geo;

import com.weather.location.DefaultLocation;
import com.weather.location.LocationList;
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

public final class GeocodeResultParser {
	
	public static LocationList findMatchingLocations(String desc, String source) {
		
		LocationList list = new LocationList();
		
		AppHolder.getInstance().log("[wea] GoogleLocationsParser.findMatchingLocations called from " + source);
		desc = desc.trim();
		
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			// An unsupported charset raises UnsupportedEncodingException, which is an IOException,
			// so it also ends in the empty-list return.
			desc = URLEncoder.encode(desc, "utf8");
			
			String language = "&language=" + AppHolder.getInstance().getLanguage();
			
			String url = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=" + desc + language;
			
			URL requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			
			// Load the results into a StringBuilder
			int read;
			// Reads in 1024-char chunks until end of stream, appending only the chars actually
			// read.
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			AppHolder.getInstance().log("[wea] Error processing autocomplete request");
			return list;
		} catch (IOException e) {
			AppHolder.getInstance().log("[wea] Error connecting to autocomplete request");
			return list;
		} finally {
			// Runs on every path, including the early returns, so the connection is released
			// whether or not the read failed.
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonResults.toString());

			JSONArray resultsJsonArray = jsonObject.getJSONArray("results");
			
			for (int i = 0; i < resultsJsonArray.length(); i++) {
				JSONObject loc = resultsJsonArray.getJSONObject(i);
				
				String cityLong = "";
				String cityShort = "";
				String countryShort = "";
				String countryLong = "";
				String stateShort = "";
				String stateLong = "";
				String state2Long = "";
				String state2Short = "";
				String state3Long = "";
				String state3Short = "";
				String postalLong = "";
				String cityKey = "locality";
				String state1Key = "administrative_area_level_1";
				String state2Key = "administrative_area_level_2";
				String state3Key = "administrative_area_level_3";
				String countryKey = "country";
				String postalKey = "postal_code";
				// Each component is classified by its first type only, so a component whose first
				// type is something else is ignored even if a later type matches.
				for(int j = 0; j < loc.getJSONArray("address_components").length(); j++) {
					JSONObject ac = loc.getJSONArray("address_components").getJSONObject(j);
					String type = ac.getJSONArray("types").getString(0);
					if(type.equals(cityKey)) {
						cityLong = ac.getString("long_name");
						cityShort = ac.getString("short_name");
					} else if(type.equals(state1Key)) {
						stateLong = ac.getString("long_name");
						stateShort = ac.getString("short_name");
					} else if(type.equals(state2Key)) {
						state2Long = ac.getString("long_name");
						state2Short = ac.getString("short_name");
					} else if(type.equals(state3Key)) {
						state3Long = ac.getString("long_name");
						state3Short = ac.getString("short_name");
					} else if(type.equals(countryKey)) {
						countryLong = ac.getString("long_name");
						countryShort = ac.getString("short_name");
					} else if(type.equals(postalKey)) {
						postalLong = ac.getString("long_name");
					}
				}
				
				// US results get a two-part name with the state code; all others use the state
				// long name and the country code.
				boolean us = countryShort.equalsIgnoreCase("US");
	
				DefaultLocation location = new DefaultLocation();
				location.locationSearchId = "";
				location.source = "";
				location.placeId = "";
				location.fullLocationName = "";
				location.timezone = "";
				location.zipcode = "";
				location.elevation = 0;
				location.county = "";
				location.note = "";
				// A result with no locality takes the state name, or the country name when there
				// is no state, so the labels below get an empty city only when all three are
				// empty.
				if(cityLong.equals("")) {
					if(!stateLong.equals("")) {
						cityLong = stateLong;
					} else {
						cityLong = countryLong;
					}
				}
					
				location.city = cityLong;
				location.city = cityLong;
				location.countryCode = countryShort;
				location.countryName = countryLong;
				
				// Example: locality "Austin" with state "TX"/"Texas" gives locationName "Austin,
				// TX" and fullLocationName "Austin, Texas".
				if(us) {
					location.state = stateShort;
					location.stateName = stateLong;
					
					location.locationName = location.city + ", " + location.state;
					location.fullLocationName = location.city + ", " + location.stateName;
				} else {
					location.state = "";
					location.stateName = "";
					if(!countryLong.equals("")) {
						
						if(!location.city.equals("")) {
							// City and state are equal when the city was filled from the state
							// above; the state is then left out so it is not repeated, e.g.
							// "Bavaria, DE" rather than "Bavaria, Bavaria, DE".
							if(location.city.equals(stateLong)) {
								location.fullLocationName = location.city + ", " + location.countryName;
								location.locationName = location.city + ", " + location.countryCode;
							} else {
								location.fullLocationName = location.city + ", " + stateLong + ", " + location.countryName;
								location.locationName = location.city + ", " + stateLong + ", " + location.countryCode;
							}
						} else {
							location.city = location.countryName;
							location.fullLocationName = location.countryName;
							location.locationName = location.countryName;
						}
					} else {
						// Without a country name both labels are just the city, which may be the
						// state name or empty.
						location.locationName = location.city;
						location.fullLocationName = location.city;
					}
				}
				// TimezoneTask uses locationSearchId and fullLocationName as its cache keys.
				location.locationSearchId = location.fullLocationName;
				JSONObject g = loc.getJSONObject("geometry");
				
				// getString turns the numeric lat and lng into strings, which are parsed back into
				// doubles below.
				String lat = g.getJSONObject("location").getString("lat");
				String lng = g.getJSONObject("location").getString("lng");
				
				location.latitude = Double.parseDouble(lat);
				location.longitude = Double.parseDouble(lng);
				
				// Locations are added in the order the service returned the results.
				list.add(location);
			}
		} catch (JSONException e) {
			AppHolder.getInstance().log("[wea] Cannot process JSON results");
		}

		return list;
	}

}
