package com.weather.weather.yrno;

import java.util.Calendar;

/**
 * Filled by SunMoonHandler. A field stays null if its element, or for the moon its attribute,
 * never appears.
 */
public final class SunMoonTimes {
	public Calendar sunrise;
	public Calendar sunset;

	public Calendar moonrise;
	public Calendar moonset;
}
