/*
 * SAX handler that turns a time zone response into offset text in hours. The raw_offset value in
 * seconds is converted and formatted, and a time_zone_name mentioning daylight or summer adds one
 * hour. The extra hour is added to an already parsed offset only when raw_offset comes first in
 * the document.
 */
package com.weather.weather.geo;

import com.weather.weather.support.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class TimezoneXmlHandler extends DefaultHandler {
	
	
	private String offsetText = "0";
	private float offsetSeconds = 0;

	private boolean inRawOffset = false;
	private boolean inTimeZoneName = false;
	
	@Override
	public final void characters(char ch[], int start, int length) {
		
		String part = new String(ch, start, length).trim();
		
		// Found raw offset
		if(inRawOffset) {

			// Example: "-18000" gives -5.0 hours, which StringUtils then formats and normalizes.
			offsetSeconds = Float.valueOf(part);
			offsetText = StringUtils.formatOffset("" + offsetSeconds / 3600);
			offsetText = StringUtils.normalizeOffset(offsetText);
		}
		// Found time zone name
		else if(inTimeZoneName) {
			// Example: after a raw offset of -18000, a name containing "Daylight" makes it -14400
			// seconds, or -4.0 hours.
			if(part.toLowerCase().contains("daylight") || part.toLowerCase().contains("summer")) {
				offsetSeconds += 3600;
				offsetText = StringUtils.formatOffset("" + offsetSeconds / 3600);
				offsetText = StringUtils.normalizeOffset(offsetText);
			}
			
		}
		
	}

	@Override
	public final void endDocument() {
		
	}

	@Override
	public final void endElement(String uri, String localName, String name) {
		if (localName.equalsIgnoreCase("raw_offset")) {
			inRawOffset = false;
		}
		
	}
	
	public final String getOffsetText() {
		return offsetText;
	}

	@Override
	public final void startDocument() {

	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) {

		if (localName.equalsIgnoreCase("raw_offset")) {
			inRawOffset = true;
		}
		else if (localName.equalsIgnoreCase("time_zone_name")) {
			inTimeZoneName = true;
		}

		
	}

}
