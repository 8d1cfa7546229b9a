/*
 * Reads sun and moon rise and set times from the attributes of sun and moon elements into one
 * SunMoonTimes. Each UTC time string is split into fields, set on a Calendar in the device zone,
 * and shifted by the raw offset of a GMT zone built from the offset text given to the constructor.
 */
package com.weather.weather.yrno;

import java.util.Calendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class SunMoonHandler extends DefaultHandler {
	private SunMoonTimes result;
	/**
	 * Appended to "GMT" to form a zone ID, so "+02:00" shifts times by two hours; an ID Java
	 * cannot read yields GMT and no shift.
	 */
	private String gmtOffset;

	public SunMoonHandler(String gmtOffset_) {
		super();
		result = null;
		gmtOffset = "";
		gmtOffset = gmtOffset_;
	}

	public final void characters(char[] ch, int start, int length) {
	}

	public final void endDocument() {
	}

	public final void startDocument() {
		if (result == null)
			result = new SunMoonTimes();
	}

	/**
	 * Copies year, month, day, hour and minute from fixed positions; if the text is short or not
	 * numeric, fields already set stay and the rest keep the current time.
	 */
	private Calendar parseTime(String text) {
		Calendar time = Calendar.getInstance();
		try {
			// "2010-01-01T14:26:00Z"
			time.set(Calendar.YEAR, Integer.parseInt(text.substring(0, 4)));
			// Calendar months are zero-based
			time.set(Calendar.MONTH, Integer.parseInt(text.substring(5, 7)) - 1);
			time.set(Calendar.DATE, Integer.parseInt(text.substring(8, 10)));
			time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(11, 13)));
			time.set(Calendar.MINUTE, Integer.parseInt(text.substring(14, 16)));
			time.set(Calendar.SECOND, 0);
		} catch (Exception e) {
		}
		return time;
	}

	/** No sunrise/sunset for the day, return today at 00:00 */
	private Calendar startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		c.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
		c.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		return c;
	}

	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		// The raw offset ignores daylight saving; for "GMT+02:00" it is 7,200,000 ms, so a rise
		// parsed as 05:10 becomes 07:10.
		int tzOffsetMillis = TimeZone.getTimeZone("GMT" + this.gmtOffset).getRawOffset();
		if (localName.equalsIgnoreCase("sun")) {
			// If "rise" or "set" is missing, both sun fields become today's midnight and no
			// offset is added.
			if (atts.getValue("rise") == null || atts.getValue("set") == null) {
				result.sunrise = startOfToday();
				result.sunset = startOfToday();
			} else {
				result.sunrise = parseTime(atts.getValue("rise"));
				result.sunset = parseTime(atts.getValue("set"));

				result.sunrise.add(Calendar.MILLISECOND, tzOffsetMillis);
				result.sunset.add(Calendar.MILLISECOND, tzOffsetMillis);
			}

		} else if (localName.equalsIgnoreCase("moon")) {
			// A missing moon attribute, e.g. no moonrise that day, leaves its field null.
			if (atts.getValue("rise") != null) {
				result.moonrise = parseTime(atts.getValue("rise"));
				result.moonrise.add(Calendar.MILLISECOND, tzOffsetMillis);
			}
			if (atts.getValue("set") != null) {
				result.moonset = parseTime(atts.getValue("set"));
				result.moonset.add(Calendar.MILLISECOND, tzOffsetMillis);
			}
		}
	}

	/**
	 * Null until startDocument has run.
	 */
	public final SunMoonTimes getResult() {
		return result;
	}
}
