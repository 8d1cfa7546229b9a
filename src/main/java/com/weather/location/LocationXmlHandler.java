/*
 * SAX handler that rebuilds a LocationList from the XML written by ManualLocations.save. Each
 * "location" element starts a new DefaultLocation, each child element copies its "attribute"
 * attribute into the matching field, and the record is appended when the location element closes.
 * Element text is ignored and all values come from attributes. startDocument creates the list that
 * getResult returns, so before a parse getResult gives null. Element names are matched
 * case-insensitively on localName.
 */
package com.weather.location;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Takes care of parsing the xml data into usable DefaultLocation objects. */
public final class LocationXmlHandler extends DefaultHandler {
	/** The location record currently being parsed. */
	private static DefaultLocation currentRecord;
	
	/** Keeps a list of all the locations from the XML source */
	private LocationList locations = null;
	
	@SuppressWarnings("unused")
	private boolean parsingLocation = false;
	
	/** Get the resulting list of Locations. */
	public final LocationList getResult() {
		return locations;
	}
	
	@Override
	public final void characters(final char[] ch, final int start, final int length) {};
	
	@Override
	public final void endDocument() {}
	
	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		// Appends the record started at the matching start tag; child elements never trigger this
		// because only "location" matches.
		if (localName.equalsIgnoreCase("location")) {
			parsingLocation = false;
			locations.add(currentRecord); // End of a location record: add it to the list.
		}
	}
	
	@Override
	public final void startDocument() {
		locations = new LocationList();
	}
	
	@Override
	public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
		
		try {
			if (localName.equalsIgnoreCase("location")) {
				parsingLocation = true;
				// currentRecord is static, so it is shared by every handler instance; two parses
				// running at once would write into the same record, and ManualLocations.load
				// prevents this only by parsing under its lock.
				currentRecord = new DefaultLocation(); // Start a new record for each location element
			} else {
				// getValue returns null when the element has no "attribute" attribute, and the
				// string fields then simply become null.
				final String attribute = attributes.getValue("attribute");
				if (localName.equalsIgnoreCase("fullLocationName")) {
					currentRecord.fullLocationName = attribute;
				} else if (localName.equalsIgnoreCase("locationSearchId")) {
					currentRecord.locationSearchId = attribute;
				} else if (localName.equalsIgnoreCase("latitude")) {
					// save writes a null Double as the text "null", which makes parseDouble throw
					// NumberFormatException; the catch below then loses only that field, and the
					// record is still added at its end tag.
					currentRecord.latitude = Double.parseDouble(attribute);
				} else if (localName.equalsIgnoreCase("locationName")) {
					currentRecord.locationName = attribute;
				} else if (localName.equalsIgnoreCase("longitude")) {
					currentRecord.longitude = Double.parseDouble(attribute);
				} else if (localName.equalsIgnoreCase("timezone")) {
					currentRecord.timezone = attribute;
				} else if (localName.equalsIgnoreCase("weatherCode")) {
					currentRecord.weatherCode = attribute;
				} else if (localName.equalsIgnoreCase("owmCityId")) {
					currentRecord.owmCityId = attribute;
				} else if (localName.equalsIgnoreCase("cwCityId")) {
					currentRecord.cwCityId = attribute;
				} else if (localName.equalsIgnoreCase("zmw")) {
					currentRecord.zmw = attribute;
				} else if (localName.equalsIgnoreCase("city")) {
					currentRecord.city = attribute;
				} else if (localName.equalsIgnoreCase("state")) {
					currentRecord.state = attribute;
				} else if (localName.equalsIgnoreCase("stateName")) {
					currentRecord.stateName = attribute;
				} else if (localName.equalsIgnoreCase("countryCode")) {
					currentRecord.countryCode = attribute;
				} else if (localName.equalsIgnoreCase("countryName")) {
					currentRecord.countryName = attribute;
				} else if (localName.equalsIgnoreCase("zipcode")) {
					currentRecord.zipcode = attribute;
				} else if (localName.equalsIgnoreCase("elevation")) {
					currentRecord.elevation = Double.parseDouble(attribute);
				} else if (localName.equalsIgnoreCase("timezoneShort")) {
					currentRecord.timezoneShort = attribute;
				} else if (localName.equalsIgnoreCase("timezoneOffset")) {
					currentRecord.timezoneOffset = attribute;
				} else if (localName.equalsIgnoreCase("weatherData")) {
					try {
						// The weather blob is decoded here; a failed decode is logged and leaves
						// weatherData null, so one bad blob does not drop the whole location.
						if (attribute == null) {
							currentRecord.weatherData = null;
						} else {
							currentRecord.weatherData = (com.weather.weather.model.WeatherData) com.weather.utilities.Serializer.deserialize(attribute);
						}
					} catch (final Exception e) {
						com.weather.weather.support.AppHolder.getInstance().log("[loc] > Error loading v2 location weatherData... ");
						com.weather.weather.support.ErrorLogger.log(e);
						currentRecord.weatherData = null;
					}
				}
				
			}
		} catch (final NumberFormatException e) {
			// Ends handling of this one element only, so the parse continues with the next element
			// and the record keeps its other values.
			com.weather.weather.support.ErrorLogger.log(e);
		}
	}
	
}
