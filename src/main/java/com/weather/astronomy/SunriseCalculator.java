/*
 * Computes sunrise and sunset for a place with the almanac steps, in degrees and hours, and keeps
 * both results for the current day in the place's zone. getToday recomputes both whenever the day
 * key changes; compute turns the resulting UTC hour into a Calendar in the place's zone. The
 * setters do not clear the kept results, so reset must follow them for new inputs to take effect
 * before the next day.
 */
package com.weather.astronomy;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset for a place and a day, with the usual almanac formula: official zenith
 * 90 deg 50', accurate to about a minute. Times come out as hours of local time in the place's
 * time zone.
 */
public final class SunriseCalculator {
	private static final double ZENITH = 90.833D;

	private double latitude;
	private double longitude;
	private TimeZone timeZone;
	/**
	 * Results kept for the day they were computed for (year * 1000 + day of year), until reset.
	 */
	private int cachedDay = -1;
	private Calendar cachedSunrise;
	private Calendar cachedSunset;

	public SunriseCalculator(double latitude, double longitude, TimeZone timeZone) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.timeZone = timeZone;
	}

	public final void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Drops the kept results, so the next call computes for the current place and zone.
	 */
	public final void reset() {
		cachedDay = -1;
		cachedSunrise = null;
		cachedSunset = null;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Now, in the place's zone.
	 */
	private Calendar today() {
		return Calendar.getInstance(timeZone);
	}

	/**
	 * Today's sunrise (or sunset) in the place's zone, or null when the sun stays up or down all
	 * day.
	 */
	final Calendar getToday(boolean sunrise) {
		Calendar day = today();
		// Key example: day 45 of a year gives year * 1000 + 45, unique per day since the day of
		// year is at most 366.
		int key = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
		if (key != cachedDay) {
			cachedSunrise = compute(day, true);
			cachedSunset = compute(day, false);
			cachedDay = key;
		}
		Calendar c = sunrise ? cachedSunrise : cachedSunset;
		// A clone, so callers may change the returned Calendar without touching the kept one.
		return c == null ? null : (Calendar) c.clone();
	}

	/**
	 * The sunrise (or sunset) of the day as an instant, or null when the sun stays up or down all
	 * day.
	 */
	private Calendar compute(Calendar day, boolean sunrise) {
		int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
		double lngHour = longitude / 15.0D;
		// Approximate time of the event in days, from 6:00 or 18:00 local mean time shifted by
		// longitude; e.g. day 100 at longitude -97.5 (lngHour -6.5) gives 100 + 12.5 / 24, about
		// 100.52, for sunrise.
		double t = dayOfYear + ((sunrise ? 6.0D : 18.0D) - lngHour) / 24.0D;

		// sun's mean anomaly and true longitude
		double m = 0.9856D * t - 3.289D;
		double l = normalize(m + 1.916D * sinDeg(m) + 0.020D * sinDeg(2 * m) + 282.634D, 360.0D);

		// right ascension, in the same quadrant as l, in hours
		double ra = normalize(Math.toDegrees(Math.atan(0.91764D * tanDeg(l))), 360.0D);
		// atan returns within -90..90 degrees, so adding the difference of the quadrant bases
		// moves ra next to l; e.g. l = 200 gives atan 18.5, and 18.5 + 180 - 0 = 198.5.
		ra += Math.floor(l / 90.0D) * 90.0D - Math.floor(ra / 90.0D) * 90.0D;
		ra /= 15.0D;

		// declination and local hour angle
		double sinDec = 0.39782D * sinDeg(l);
		double cosDec = Math.cos(Math.asin(sinDec));
		double cosH = (cosDeg(ZENITH) - sinDec * sinDeg(latitude)) / (cosDec * cosDeg(latitude));
		// cosH above 1 means the sun never rises that day, below -1 that it never sets; both cases
		// return null.
		if (cosH > 1.0D || cosH < -1.0D)
			return null;
		double h = Math.toDegrees(Math.acos(cosH));
		if (sunrise)
			h = 360.0D - h;
		h /= 15.0D;

		// local mean time, then UTC hours
		double localMean = h + ra - 0.06571D * t - 6.622D;
		double utcHours = normalize(localMean - lngHour, 24.0D);

		// the UTC day of the event can differ from the local day: take the instant closest to local
		// noon of the day
		Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		result.clear();
		result.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		result.add(Calendar.MILLISECOND, (int) Math.round(utcHours * 3600000.0D));
		Calendar noon = (Calendar) day.clone();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		noon.set(Calendar.SECOND, 0);
		noon.set(Calendar.MILLISECOND, 0);
		long diff = result.getTimeInMillis() - noon.getTimeInMillis();
		// Example: zone UTC-6, sunset at 01:30 UTC; the first guess is 01:30 UTC of the local
		// date, 16.5 hours before local noon (18:00 UTC), so a day is added, giving 19:30 local
		// time.
		if (diff > 43200000L)
			result.add(Calendar.DATE, -1);
		else if (diff < -43200000L)
			result.add(Calendar.DATE, 1);

		Calendar local = Calendar.getInstance(timeZone);
		local.setTimeInMillis(result.getTimeInMillis());
		return local;
	}

	private static double normalize(double value, double range) {
		// Java's % keeps the sign of the dividend: -30 % 360 is -30, returned as 330.
		double v = value % range;
		return v < 0 ? v + range : v;
	}

	private static double sinDeg(double deg) {
		return Math.sin(Math.toRadians(deg));
	}

	private static double cosDeg(double deg) {
		return Math.cos(Math.toRadians(deg));
	}

	private static double tanDeg(double deg) {
		return Math.tan(Math.toRadians(deg));
	}
}
