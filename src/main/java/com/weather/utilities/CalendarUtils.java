package com.weather.utilities;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calendars for the current time in a location's time zone.
 */
public final class CalendarUtils {

	/**
	 * Now, in the given zone (an id such as "Europe/Oslo" or "GMT+01:00"). A null or empty id
	 * gives the device zone.
	 */
	public static Calendar getCalendar(String timeZoneId) {
		if (timeZoneId == null || timeZoneId.length() == 0)
			return Calendar.getInstance();
		return Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
	}

	/**
	 * Now plus the given number of days, in the given zone.
	 */
	public static Calendar offsetDays(int days, String timeZoneId) {
		Calendar calendar = getCalendar(timeZoneId);
		calendar.add(Calendar.DATE, days);
		return calendar;
	}
}
