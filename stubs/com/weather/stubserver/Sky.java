/*
 * Stand-in part: the weather and sky of the web-service stand-in (StubServer), in place of the
 * weather services' models. Weather is computed from position and time (temperature from
 * latitude, season, hour and a smooth day-to-day anomaly; clouds, rain, humidity, wind and
 * pressure from smooth noise seeded by a hash of the position and the hour), sun times by the
 * standard sunrise equation, the moon from its mean synodic month.
 */
package com.weather.stubserver;

final class Sky {

	static final int CLEAR = 0;
	static final int FEW = 1;
	static final int BROKEN = 2;
	static final int OVERCAST = 3;
	static final int FOG = 4;
	static final int DRIZZLE = 5;
	static final int RAIN = 6;
	static final int HEAVY = 7;
	static final int THUNDER = 8;
	static final int SNOW = 9;
	static final int SLEET = 10;

	static final long HOUR = 3600000L;
	static final long DAY = 24 * HOUR;

	/** Celsius */
	double temperature;
	/** percent */
	double humidity;
	/** m/s */
	double wind;
	double windDegrees;
	/** hPa, at sea level */
	double pressure;
	/** 0 to 1 */
	double clouds;
	/** mm in the hour */
	double precipitation;
	/** degrees of the sun above the horizon */
	double elevation;
	int kind;
	boolean day;

	/** The weather at a position and instant. */
	static Sky at(double latitude, double longitude, long millis) {
		Sky s = new Sky();
		double hours = millis / (double) HOUR;
		double absLat = Math.abs(latitude);
		// 1 at midsummer, -1 at midwinter of the hemisphere
		double dayOfYear = (millis / (double) DAY) % 365.2425;
		double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.2425) * (latitude >= 0 ? 1 : -1);
		double solarHour = ((hours + longitude / 15) % 24 + 24) % 24;
		double afternoon = Math.cos(2 * Math.PI * (solarHour - 15) / 24);

		s.clouds = clamp(0.65 * noise(latitude, longitude, hours, 9, 2) + 0.65 * noise(latitude, longitude, hours, 40, 3) - 0.15, 0, 1);
		s.temperature = 27 - 0.35 * Math.max(0, absLat - 8) + 0.22 * absLat * season
				+ (3 + 4 * (1 - s.clouds)) * afternoon + 8 * (noise(latitude, longitude, hours, 36, 1) - 0.5);
		s.humidity = clamp(40 + 50 * s.clouds - 12 * afternoon + 20 * (noise(latitude, longitude, hours, 12, 4) - 0.5), 12, 100);
		double wet = noise(latitude, longitude, hours, 5, 5);
		if (s.clouds > 0.7 && wet > 0.45) {
			s.precipitation = Math.round((s.clouds - 0.7) / 0.3 * (wet - 0.45) / 0.55 * 80) / 10.0;
		}
		double gust = noise(latitude, longitude, hours, 8, 6);
		s.wind = 0.5 + 9 * gust * gust + absLat / 30;
		s.windDegrees = (360 * noise(latitude, longitude, hours, 30, 7) * 2) % 360;
		s.pressure = 1013 + 24 * (noise(latitude, longitude, hours, 48, 8) - 0.5) - 10 * (s.clouds - 0.5);
		s.elevation = elevation(latitude, longitude, millis);
		s.day = s.elevation > -0.833;

		if (s.precipitation >= 0.1) {
			if (s.temperature <= 0.5) {
				s.kind = SNOW;
			} else if (s.temperature <= 2.5) {
				s.kind = SLEET;
			} else if (s.precipitation > 4 && s.temperature > 18) {
				s.kind = THUNDER;
			} else if (s.precipitation > 3) {
				s.kind = HEAVY;
			} else if (s.precipitation < 0.4) {
				s.kind = DRIZZLE;
			} else {
				s.kind = RAIN;
			}
		} else if (s.humidity >= 95 && s.wind < 3) {
			s.kind = FOG;
		} else {
			s.kind = cloudKind(s.clouds);
		}
		return s;
	}

	static int cloudKind(double clouds) {
		return clouds < 0.15 ? CLEAR : clouds < 0.5 ? FEW : clouds < 0.85 ? BROKEN : OVERCAST;
	}

	/** Magnus formula */
	double dewPoint() {
		double g = Math.log(Math.max(humidity, 1) / 100) + 17.62 * temperature / (243.12 + temperature);
		return 243.12 * g / (17.62 - g);
	}

	/** Steadman's apparent temperature */
	double feelsLike() {
		double vapour = humidity / 100 * 6.105 * Math.exp(17.27 * temperature / (237.7 + temperature));
		return temperature + 0.33 * vapour - 0.7 * wind - 4;
	}

	int uvIndex() {
		// UV here is worked out from the sun's elevation and the cloud cover alone, not taken from
		// a measured or forecast value as the real services give it.
		return (int) Math.round(Math.max(0, 12.5 * Math.sin(Math.toRadians(elevation))) * (1 - 0.75 * clouds));
	}

	/** km */
	double visibility() {
		switch (kind) {
			case FOG: return 0.4;
			case SNOW: return 2;
			case HEAVY: case THUNDER: return 4;
			case RAIN: case SLEET: return 7;
			case DRIZZLE: return 9;
			// Visibility is a fixed figure for each precipitation or fog kind here, and a simple
			// cloud and humidity formula otherwise, rather than an observed distance.
			default: return 16 - 6 * clouds * humidity / 100;
		}
	}

	double gust() {
		// Gusts are always exactly 1.5 times the mean wind here, not a separately modelled value.
		return wind * 1.5;
	}

	static int beaufort(double mps) {
		return (int) Math.min(12, Math.round(Math.pow(mps / 0.836, 2.0 / 3)));
	}

	static final String[] BEAUFORT_NAMES = { "Calm", "Light air", "Light breeze", "Gentle Breeze", "Moderate breeze",
			"Fresh Breeze", "Strong breeze", "High wind, near gale", "Gale", "Severe Gale", "Storm", "Violent Storm", "Hurricane" };

	static final String[] CODES = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW",
			"NW", "NNW" };
	static final String[] NAMES = { "North", "North-northeast", "Northeast", "East-northeast", "East", "East-southeast",
			"Southeast", "South-southeast", "South", "South-southwest", "Southwest", "West-southwest", "West", "West-northwest",
			"Northwest", "North-northwest" };

	static int compass(double degrees) {
		return (int) Math.round(degrees / 22.5) % 16;
	}

	// ---- smooth noise ----

	private static double clamp(double v, double min, double max) {
		return Math.max(min, Math.min(max, v));
	}

	/** 0 to 1, varying smoothly over time with the given period in hours, per 0.1 degree cell. */
	private static double noise(double latitude, double longitude, double hours, double period, int salt) {
		double t = hours / period;
		long step = (long) Math.floor(t);
		double f = (1 - Math.cos(Math.PI * (t - step))) / 2;
		long cell = Math.round(latitude * 10) * 7919L + Math.round(longitude * 10);
		return hash(cell, step, salt) * (1 - f) + hash(cell, step + 1, salt) * f;
	}

	private static double hash(long cell, long step, int salt) {
		long z = cell * 0x9E3779B97F4A7C15L + step * 0xC2B2AE3D27D4EB4FL + salt * 0x165667B19E3779F9L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		z = z ^ (z >>> 31);
		return (z >>> 11) / (double) (1L << 53);
	}

	// ---- sun and moon ----

	private static final double J2000 = 2451545.0;
	private static final double UNIX_EPOCH_JD = 2440587.5;

	private static double toJulian(long millis) {
		return millis / (double) DAY + UNIX_EPOCH_JD;
	}

	private static long toMillis(double julian) {
		return Math.round((julian - UNIX_EPOCH_JD) * DAY);
	}

	/** Mean anomaly, ecliptic longitude and solar transit of the day whose noon is near the Julian date. */
	private static double[] sunOfDay(double jStar) {
		double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
		double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
		double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
		double transit = J2000 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
		double declination = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.44)));
		return new double[] { transit, declination };
	}

	/** Degrees of the sun's centre above the horizon. */
	static double elevation(double latitude, double longitude, long millis) {
		double julian = toJulian(millis);
		double jStar = Math.round(julian - J2000 + longitude / 360) - longitude / 360;
		double[] sun = sunOfDay(jStar);
		double hourAngle = 2 * Math.PI * (julian - sun[0]);
		double phi = Math.toRadians(latitude);
		return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(sun[1]) + Math.cos(phi) * Math.cos(sun[1]) * Math.cos(hourAngle)));
	}

	/**
	 * Sunrise, sunset and solar noon (epoch millis) of a date (days since 1970-01-01) at a
	 * position, and a state: 0 the sun rises and sets, 1 it never sets, -1 it never rises (then
	 * rise and set are the solar noon).
	 */
	static long[] sunTimes(double latitude, double longitude, long epochDay) {
		double jStar = epochDay + UNIX_EPOCH_JD + 0.5 - J2000 - longitude / 360;
		double[] sun = sunOfDay(jStar);
		double phi = Math.toRadians(latitude);
		double cosOmega = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(sun[1])) / (Math.cos(phi) * Math.cos(sun[1]));
		long noon = toMillis(sun[0]);
		if (cosOmega < -1) {
			return new long[] { noon, noon, noon, 1 };
		}
		if (cosOmega > 1) {
			return new long[] { noon, noon, noon, -1 };
		}
		double omega = Math.toDegrees(Math.acos(cosOmega));
		return new long[] { toMillis(sun[0] - omega / 360), toMillis(sun[0] + omega / 360), noon, 0 };
	}

	static final double SYNODIC_MONTH = 29.530588853;
	/** a new moon: 2000-01-06 18:14 UTC */
	private static final long NEW_MOON = 947182440000L;

	/** Days since the last new moon. */
	static double moonAge(long millis) {
		double age = ((millis - NEW_MOON) / (double) DAY) % SYNODIC_MONTH;
		return age < 0 ? age + SYNODIC_MONTH : age;
	}

	/**
	 * Moonrise and moonset of a date, each within [dayStart, dayStart + 1 day): the moon crosses
	 * the meridian later than the sun by its age's share of a day, and stays up as long as the sun
	 * does when it stands where the moon is now on the ecliptic (the age's share of a year later;
	 * 6 h each side when that sun does not rise or set).
	 */
	static long[] moonTimes(double latitude, double longitude, long epochDay, long dayStart) {
		long[] sun = sunTimes(latitude, longitude, epochDay);
		double share = moonAge(sun[2]) / SYNODIC_MONTH;
		long[] arc = sunTimes(latitude, longitude, epochDay + Math.round(share * 365.2425));
		long half = arc[3] == 0 ? (arc[1] - arc[0]) / 2 : 6 * HOUR;
		long transit = sun[2] + Math.round(share * DAY);
		// Moonrise and moonset are always folded into the requested day here, so a day always gets
		// both, whereas real moon tables can have a day with no moonrise or no moonset.
		return new long[] { intoDay(transit - half, dayStart), intoDay(transit + half, dayStart) };
	}

	private static long intoDay(long t, long dayStart) {
		return dayStart + Math.floorMod(t - dayStart, DAY);
	}

	static final String[] PHASES = { "New moon", "Waxing crescent", "First quarter", "Waxing gibbous", "Full moon",
			"Waning gibbous", "Third quarter", "Waning crescent" };

	static String phase(long millis) {
		return PHASES[(int) Math.round(moonAge(millis) / SYNODIC_MONTH * 8) % 8];
	}
}
