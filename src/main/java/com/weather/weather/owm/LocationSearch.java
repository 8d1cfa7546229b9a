/*
 * Searches the weather service for places matching a free-text query and returns them as a
 * LocationList. The query is title-cased and URL-encoded, then sent as a GET request. A
 * namespace-aware SAX reader parses the XML reply into LocationsHandler, which builds the list.
 * Any failure while building the URL, fetching or parsing is printed, and the method then returns
 * null.
 */
package com.weather.weather.owm;

import com.weather.location.LocationList;
import com.weather.weather.support.AppHolder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class LocationSearch {
	public static LocationList findMatchingLocations(String query, String caller) {
		LocationList locs = null;
		AppHolder.getInstance().log("[wea] OwmWeatherLocationsParser.findMatchingLocations called from " + caller);
		try {

			// "new YORK" becomes "New York" and then "New+York"; the encoded form is also what
			// LocationsHandler uses as a fallback name.
			query = toTitleCase(query.trim());
			query = URLEncoder.encode(query);

			String url = "https://pro.openweathermap.org/data/2.5/find?q=" + query;
			url = url + "&type" + "=" + "like";
			url = url + "&mode" + "=" + "xml";
			url = url + "&units" + "=" + "metric";
			url = url + "&type" + "=" + "like";
			url = url + "&APPID" + "=" + "YOUR_OWM_APP_ID";
			URL xmlFeed = new URL(url);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// LocationsHandler matches on localName, which only a namespace-aware parser fills
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();

			// external entities are not resolved in downloaded XML
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}

			LocationsHandler handler = new LocationsHandler(query);
			reader.setContentHandler(handler);
			// The stream is closed once parsed or failed.
			try (InputStream stream = xmlFeed.openStream()) {
				InputStreamReader streamReader = new InputStreamReader(stream, "UTF-8");
				InputSource in = new InputSource(streamReader);
				in.setEncoding("UTF-8");
				reader.parse(in);
			}
			locs = handler.getLocations();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return locs;
	}

	/**
	 * Lowercases the whole input, splits it on single spaces, uppercases each word's first
	 * character and rejoins the words with single spaces.
	 */
	private static String toTitleCase(String input) {
		String[] words = input.toLowerCase().split(" ");
		String out = "";
		for (int i = 0; i < words.length; i++) {
			out += Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
			if (i < words.length - 1) {
				out += ' ';
			}
		}
		return out;

	}

}
