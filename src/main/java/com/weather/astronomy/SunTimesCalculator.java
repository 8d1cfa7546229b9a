/*
 * Turns the Calendars that a SunriseCalculator returns for the current day into Dates; all
 * computing and caching happen in that calculator, which setLocation can swap for another.
 */
package com.weather.astronomy;

import java.util.Calendar;
import java.util.Date;

/**
 * Today's sunrise and sunset (today in the place's time zone) for a SunriseCalculator's place.
 */
public final class SunTimesCalculator {
	private SunriseCalculator location;

	public SunTimesCalculator(SunriseCalculator location) {
		this.location = location;
	}

	public final void setLocation(SunriseCalculator location) {
		this.location = location;
	}

	/**
	 * Null when the sun does not rise today.
	 */
	public final Date getSunrise() {
		// getToday hands back a copy, so converting it leaves the calculator's kept value
		// untouched.
		Calendar c = location.getToday(true);
		return c == null ? null : c.getTime();
	}

	/**
	 * Null when the sun does not set today.
	 */
	public final Date getSunset() {
		Calendar c = location.getToday(false);
		return c == null ? null : c.getTime();
	}
}
