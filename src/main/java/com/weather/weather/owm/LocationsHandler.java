/*
 * Collects the city elements of a location-search reply into a LocationList created at document
 * start. Attributes of city and coord and the text of country are held in fields until the city's
 * end tag adds one location from them. Those fields are not reset, so each holds the last value
 * read. getLocations needs parsing to have begun, because the list exists only from startDocument
 * on.
 */
package com.weather.weather.owm;

import com.weather.location.LocationList;
import com.weather.weather.support.AppHolder;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class LocationsHandler extends DefaultHandler {

	private LocationList locations = null;

	private String query = "";

	private Double lat = null;
	private Double lon = null;
	private String id = null;
	private String name = null;
	private String region = null;
	private Boolean inCountry = false;
	private String country = null;
	String label = "";

	public LocationsHandler(String _query) {
		query = _query;
	}

	public final LocationList getLocations() {
		AppHolder.getInstance().log("[wea] Returning locations, location count = " + locations.count());
		return locations;
	}

	@Override
	public final void characters(char[] data, int start, int length) {
		if (inCountry) {
			country = new String(data, start, length);
			// Name "Paris" with country "FR" gives region "Paris, FR"; empty country text leaves
			// just the name.
			region = name + ("".equals(country) ? "" : ", " + country);
		}

	}

	@Override
	public final void endDocument() {}

	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equalsIgnoreCase("country")) {
			inCountry = false;
		} else if (localName.equalsIgnoreCase("city")) {
			// When adding or updating a location, we may not have a name,
			// so we must ensure that a name is chosen
			if (name.equals("") && (lat != null) && (lon != null)) {
				name = query;
			}

			// name fills several name fields and country fills two country fields; the remaining
			// arguments are empty strings or zero.
			locations.addLocation("", id, "", "", name,
					name,
					name,
					region, lat, lon, "", name,
					"", "", country, country,
					"", Double.valueOf(0), "", "");
		}

	}

	@Override
	public final void startDocument() {
		locations = new LocationList();
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
		if (localName.equalsIgnoreCase("city")) {
			id = attributes.getValue("id");
			name = attributes.getValue("name");
		} else if (localName.equalsIgnoreCase("coord")) {
			try {
				// lon is parsed before lat, so if only lat fails, lon is new while lat keeps its
				// earlier value.
				lon = Double.parseDouble(attributes.getValue("lon"));
				lat = Double.parseDouble(attributes.getValue("lat"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (localName.equalsIgnoreCase("country")) {
			inCountry = true;
		}
	}
}
