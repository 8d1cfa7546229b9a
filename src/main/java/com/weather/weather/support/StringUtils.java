/*
 * Converts a location's timezone text into a TimeZone. toTimeZoneId keeps real zone ids. Offsets
 * go through formatOffset ("+H:MM") and normalizeOffset ("+HH:MM") before "GMT" is added.
 * Malformed numbers throw NumberFormatException from the parse calls.
 */
package com.weather.weather.support;

import java.util.TimeZone;

/**
 * Time zone text helpers. A location's timezone is kept as GMT offset text such as "+05:30".
 */
public final class StringUtils {
	/**
	 * Turns offset text into "+H:MM" form. Accepts decimal hours ("5.5", "-4.0", "2"), "+HHMM"
	 * ("+0530") and "+H:MM" ("+05:30").
	 */
	public static String formatOffset(String offset) {
		String text = offset.trim();
		// The sign is read and then stripped, so the branches below parse digits only: "-4.5"
		// gives sign "-", 4 hours, 30 minutes and "-4:30".
		String sign = text.startsWith("-") ? "-" : "+";
		if (text.startsWith("-") || text.startsWith("+")) {
			text = text.substring(1);
		}
		int hours;
		int minutes;
		if (text.contains(":")) {
			hours = Integer.parseInt(text.substring(0, text.indexOf(':')));
			minutes = Integer.parseInt(text.substring(text.indexOf(':') + 1));
		} else if (text.contains(".")) {
			float value = Float.parseFloat(text);
			hours = (int) value;
			// The fraction becomes minutes: 5.75 gives 5 hours and round(0.75 × 60) = 45.
			minutes = Math.round((value - hours) * 60);
		} else if (text.length() > 2) {
			// The last two digits are the minutes: "0530" gives 5 and 30, and "130" gives 1 and
			// 30.
			hours = Integer.parseInt(text.substring(0, text.length() - 2));
			minutes = Integer.parseInt(text.substring(text.length() - 2));
		} else {
			hours = Integer.parseInt(text);
			minutes = 0;
		}
		// Minutes below 10 get a leading zero, so 5 minutes shows as "05".
		return sign + hours + ":" + (minutes < 10 ? "0" : "") + minutes;
	}

	/**
	 * Pads the hours of "+H:MM" offset text to two digits, so "+5:30" gives "+05:30".
	 */
	public static String normalizeOffset(String offset) {
		// Expects a sign at index 0 and a colon, as formatOffset produces.
		String hours = offset.substring(1, offset.indexOf(':'));
		return offset.charAt(0) + (hours.length() < 2 ? "0" : "") + offset.substring(1);
	}

	/**
	 * Returns a TimeZone id for a location's timezone text: offset text becomes "GMT+05:30", a zone
	 * id such as "Europe/Oslo" or "GMT+02:00" is kept, and empty text gives the device zone.
	 */
	public static String toTimeZoneId(String timezone) {
		if (timezone == null || timezone.trim().equals("")) {
			return TimeZone.getDefault().getID();
		}
		if (timezone.contains("/") || timezone.startsWith("GMT") || timezone.startsWith("UTC")) {
			return timezone;
		}
		// "5.5" becomes "+5:30", then "+05:30", then "GMT+05:30".
		return "GMT" + normalizeOffset(formatOffset(timezone));
	}

	public static TimeZone toTimeZone(String timezone) {
		return TimeZone.getTimeZone(toTimeZoneId(timezone));
	}
}
