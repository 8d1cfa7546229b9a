/*
 * A Serializable group of HourlyEntry objects for one day. The list is public and the getters
 * return it as is, so callers edit it in place.
 */
package com.weather.weather.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A block of hourly entries, labelled with the day it starts on. */
public final class DayForecast implements Serializable {
	/**
	 * Fixed so stored blocks keep deserializing.
	 */
	private static final long serialVersionUID = 1L;
	
	public ArrayList<HourlyEntry> hours = new ArrayList<HourlyEntry>();
	
	/** Calendar.DAY_OF_WEEK of the block's day, and of the first day it covers. */
	public int dayOfWeek = 0;
	public int firstDayOfWeek = 0;
	
	/** yyMMdd */
	public String date = "";
	public String dayName = "";
	public String firstDayName = "";
	public String icon = "";
	public String iconLabel = "";
	
	public final ArrayList<HourlyEntry> getHours() {
		return hours;
	}
	
	public final HourlyEntry getHour(final int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size-1.
		return hours.get(index);
	}
}
