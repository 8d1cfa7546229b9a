/*
 * Builds Calendars for the present moment in a zone given as text, which StringUtils.toTimeZone
 * converts.
 */
package com.weather.utilities;

import com.weather.weather.support.StringUtils;

import java.util.Calendar;

/**
 * Calendars for the current time in a location's time zone.
 */
public final class CalendarUtils {

	/**
	 * Now, in a location's zone (an id such as "Europe/Oslo" or offset text such as "+01:00"). A
	 * null or empty zone gives the device zone.
	 */
	public static Calendar getCalendar(String timeZone) {
		return Calendar.getInstance(StringUtils.toTimeZone(timeZone));
	}

	/**
	 * Now plus the given number of days, in the given zone.
	 */
	public static Calendar offsetDays(int days, String timeZone) {
		Calendar calendar = getCalendar(timeZone);
		// Calendar.add rolls over months and years, so January 31 plus 1 gives February 1, and
		// negative days go back; the time of day is kept.
		calendar.add(Calendar.DATE, days);
		return calendar;
	}
}
