/*
 * Stand-in part: the answers of the web-service stand-in (StubServer), in place of
 * OpenWeatherMap (current, daily, 3-hourly, find), yr.no (location forecast, sunrise),
 * api.weather.com (current observation, 7-day, 48-hour), the wunderground autocomplete service
 * and Google's geocoding (by address, by position) and time zone services. Each answer is
 * written in the service's format from the gazetteer (Gazetteer) and the computed sky (Sky).
 */
package com.weather.stubserver;

import com.weather.stubserver.Gazetteer.Place;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class Feeds {

	private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter UTC_Z = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

	// ---- weather of a day ----

	/** One local day at a position: 24 hourly samples summed up. */
	static final class Day {
		LocalDate date;
		long start;
		Sky[] hours = new Sky[24];
		double min = 1000;
		double max = -1000;
		double precipitation;
		boolean snow;
		int kind;
		long[] sun;
		long[] moon;

		Day(double latitude, double longitude, ZoneId zone, LocalDate date) {
			this.date = date;
			start = date.atStartOfDay(zone).toInstant().toEpochMilli();
			Sky wettest = null;
			for (int h = 0; h < 24; h++) {
				hours[h] = Sky.at(latitude, longitude, date.atTime(h, 0).atZone(zone).toInstant().toEpochMilli());
				min = Math.min(min, hours[h].temperature);
				max = Math.max(max, hours[h].temperature);
				precipitation += hours[h].precipitation;
				if (wettest == null || hours[h].precipitation > wettest.precipitation) {
					wettest = hours[h];
				}
			}
			snow = wettest.kind == Sky.SNOW || wettest.kind == Sky.SLEET;
			kind = precipitation >= 0.5 ? wettest.kind : Sky.cloudKind(average(7, 19, 'c'));
			sun = Sky.sunTimes(latitude, longitude, date.toEpochDay());
			moon = Sky.moonTimes(latitude, longitude, date.toEpochDay(), start);
		}

		/** Average over local hours from..to (inclusive) of w(ind), d(irection), p(ressure), h(umidity), c(louds). */
		double average(int from, int to, char what) {
			double sum = 0;
			for (int h = from; h <= to; h++) {
				Sky s = hours[h];
				sum += what == 'w' ? s.wind : what == 'd' ? s.windDegrees : what == 'p' ? s.pressure : what == 'h' ? s.humidity : s.clouds;
			}
			return sum / (to - from + 1);
		}
	}

	private static ZoneId zone(Place p) {
		return ZoneId.of(p.timezone);
	}

	private static LocalDate today(Place p, long now) {
		return Instant.ofEpochMilli(now).atZone(zone(p)).toLocalDate();
	}

	// ---- OpenWeatherMap ----

	private static final int[] OWM_NUMBERS = { 800, 802, 803, 804, 741, 300, 500, 502, 201, 601, 611 };
	private static final String[] OWM_NAMES = { "clear sky", "scattered clouds", "broken clouds", "overcast clouds", "fog",
			"light intensity drizzle", "light rain", "heavy intensity rain", "thunderstorm with rain", "snow", "sleet" };
	private static final String[] OWM_ICONS = { "01", "03", "04", "04", "50", "09", "10", "10", "11", "13", "13" };

	private static String owmIcon(int kind, boolean day) {
		return OWM_ICONS[kind] + (day ? "d" : "n");
	}

	private static String owmClouds(double clouds) {
		return clouds < 0.11 ? "clear sky" : clouds < 0.25 ? "few clouds" : clouds < 0.5 ? "scattered clouds" : clouds < 0.85
				? "broken clouds" : "overcast clouds";
	}

	private static void owmLocation(StringBuilder b, Place p, double latitude, double longitude, long now) {
		int offset = zone(p).getRules().getOffset(Instant.ofEpochMilli(now)).getTotalSeconds();
		// calctime is a fixed figure here, where OpenWeatherMap reports how long its own
		// computation took.
		b.append("<location><name>").append(x(p.name)).append("</name><type></type><country>").append(p.countryCode)
				.append("</country><timezone>").append(offset).append("</timezone><location altitude=\"0\" latitude=\"")
				.append(f(latitude, 4)).append("\" longitude=\"").append(f(longitude, 4))
				.append("\" geobase=\"geonames\" geobaseid=\"").append(p.id).append("\"></location></location>")
				.append("<credit></credit><meta><lastupdate></lastupdate><calctime>0.002</calctime><nextupdate></nextupdate></meta>");
	}

	private static String owmSun(long[] sun, LocalDate date) {
		if (sun[3] != 0) {
			// no rise or set that day: both at the day's start
			String midnight = UTC.format(date.atStartOfDay(ZoneOffset.UTC));
			return "<sun rise=\"" + midnight + "\" set=\"" + midnight + "\"/>";
		}
		return "<sun rise=\"" + UTC.format(Instant.ofEpochMilli(sun[0])) + "\" set=\"" + UTC.format(Instant.ofEpochMilli(sun[1])) + "\"/>";
	}

	/** Humidity, pressure, wind and clouds of a current observation. */
	private static String owmAir(Sky s) {
		int c = Sky.compass(s.windDegrees);
		return "<humidity value=\"" + Math.round(s.humidity) + "\" unit=\"%\"/><pressure value=\"" + Math.round(s.pressure)
				+ "\" unit=\"hPa\"/><wind><speed value=\"" + f(s.wind, 1) + "\" unit=\"m/s\" name=\""
				+ Sky.BEAUFORT_NAMES[Sky.beaufort(s.wind)] + "\"/><gusts value=\"" + f(s.gust(), 1) + "\"/><direction value=\""
				+ Math.round(s.windDegrees) + "\" code=\"" + Sky.CODES[c] + "\" name=\"" + Sky.NAMES[c] + "\"/></wind><clouds value=\""
				+ Math.round(s.clouds * 100) + "\" name=\"" + owmClouds(s.clouds) + "\"/>";
	}

	/** The weather and last update of a current observation. */
	private static String owmWeather(Sky s, long now) {
		return "<weather number=\"" + OWM_NUMBERS[s.kind] + "\" value=\"" + OWM_NAMES[s.kind] + "\" icon=\"" + owmIcon(s.kind, s.day)
				+ "\"/><lastupdate value=\"" + UTC.format(Instant.ofEpochMilli(now - now % 600000)) + "\"/>";
	}

	/** Wind direction and speed of a forecast time. */
	private static String owmForecastWind(double degrees, double speed) {
		int c = Sky.compass(degrees);
		return "<windDirection deg=\"" + Math.round(degrees) + "\" code=\"" + Sky.CODES[c] + "\" name=\"" + Sky.NAMES[c]
				+ "\"/><windSpeed mps=\"" + f(speed, 2) + "\" unit=\"m/s\" name=\"" + Sky.BEAUFORT_NAMES[Sky.beaufort(speed)] + "\"/>";
	}

	/** Pressure, humidity and clouds of a forecast time. */
	private static String owmForecastAir(double pressure, double humidity, double clouds) {
		return "<pressure unit=\"hPa\" value=\"" + Math.round(pressure) + "\"/><humidity value=\"" + Math.round(humidity)
				+ "\" unit=\"%\"/><clouds value=\"" + owmClouds(clouds) + "\" all=\"" + Math.round(clouds * 100) + "\" unit=\"%\"/>";
	}

	/** data/2.5/weather: current conditions, metric. */
	static String owmCurrent(double latitude, double longitude, long now) {
		Place p = Gazetteer.nearest(latitude, longitude);
		Sky s = Sky.at(latitude, longitude, now);
		Day d = new Day(latitude, longitude, zone(p), today(p, now));
		StringBuilder b = xmlStart();
		b.append("<current><city id=\"").append(p.id).append("\" name=\"").append(x(p.name)).append("\"><coord lon=\"")
				.append(f(longitude, 4)).append("\" lat=\"").append(f(latitude, 4)).append("\"></coord><country>")
				.append(p.countryCode).append("</country><timezone>")
				.append(zone(p).getRules().getOffset(Instant.ofEpochMilli(now)).getTotalSeconds()).append("</timezone>")
				.append(owmSun(d.sun, d.date)).append("</city>");
		b.append("<temperature value=\"").append(f(s.temperature, 2)).append("\" min=\"").append(f(d.min, 2)).append("\" max=\"")
				.append(f(d.max, 2)).append("\" unit=\"metric\"/>");
		b.append("<feels_like value=\"").append(f(s.feelsLike(), 2)).append("\" unit=\"metric\"/>");
		b.append(owmAir(s));
		b.append("<visibility value=\"").append(Math.round(Math.min(s.visibility(), 10) * 1000)).append("\"/>");
		if (s.precipitation > 0) {
			b.append("<precipitation value=\"").append(f(s.precipitation, 2)).append("\" mode=\"")
					.append(s.kind == Sky.SNOW ? "snow" : "rain").append("\" unit=\"1h\"/>");
		} else {
			b.append("<precipitation mode=\"no\"/>");
		}
		b.append(owmWeather(s, now));
		b.append("</current>");
		return b.toString();
	}

	/** data/2.5/forecast/daily: 7 local days from today, metric. */
	static String owmDaily(double latitude, double longitude, long now) {
		Place p = Gazetteer.nearest(latitude, longitude);
		StringBuilder b = xmlStart();
		b.append("<weatherdata>");
		owmLocation(b, p, latitude, longitude, now);
		b.append("<forecast>");
		LocalDate date = today(p, now);
		for (int i = 0; i < 7; i++) {
			Day d = new Day(latitude, longitude, zone(p), date.plusDays(i));
			double wind = d.average(0, 23, 'w');
			b.append("<time day=\"").append(d.date).append("\">").append(owmSun(d.sun, d.date));
			b.append("<symbol number=\"").append(OWM_NUMBERS[d.kind]).append("\" name=\"").append(OWM_NAMES[d.kind])
					.append("\" var=\"").append(owmIcon(d.kind, true)).append("\"/>");
			if (d.precipitation > 0) {
				b.append("<precipitation value=\"").append(f(d.precipitation, 2)).append("\" type=\"").append(d.snow ? "snow" : "rain")
						.append("\"/>");
			} else {
				b.append("<precipitation/>");
			}
			b.append(owmForecastWind(d.hours[12].windDegrees, wind));
			b.append("<temperature day=\"").append(f(d.hours[14].temperature, 2)).append("\" min=\"").append(f(d.min, 2))
					.append("\" max=\"").append(f(d.max, 2)).append("\" night=\"").append(f(d.hours[2].temperature, 2))
					.append("\" eve=\"").append(f(d.hours[19].temperature, 2)).append("\" morn=\"").append(f(d.hours[7].temperature, 2))
					.append("\"/>");
			b.append("<feels_like day=\"").append(f(d.hours[14].feelsLike(), 2)).append("\" night=\"")
					.append(f(d.hours[2].feelsLike(), 2)).append("\" unit=\"celsius\"/>");
			b.append(owmForecastAir(d.average(0, 23, 'p'), d.average(0, 23, 'h'), d.average(0, 23, 'c')));
			b.append("</time>");
		}
		b.append("</forecast></weatherdata>");
		return b.toString();
	}

	/** data/2.5/forecast: 40 three-hour slots (UTC) from the current one, metric. */
	static String owmHourly(double latitude, double longitude, long now) {
		Place p = Gazetteer.nearest(latitude, longitude);
		StringBuilder b = xmlStart();
		b.append("<weatherdata>");
		owmLocation(b, p, latitude, longitude, now);
		Day d = new Day(latitude, longitude, zone(p), today(p, now));
		b.append(owmSun(d.sun, d.date));
		b.append("<forecast>");
		long from = now - now % (3 * Sky.HOUR);
		for (int i = 0; i < 40; i++, from += 3 * Sky.HOUR) {
			Sky s = Sky.at(latitude, longitude, from + 90 * 60000L);
			double rain = 0;
			for (int h = 0; h < 3; h++) {
				rain += Sky.at(latitude, longitude, from + h * Sky.HOUR + 30 * 60000L).precipitation;
			}
			int kind = rain >= 0.1 && s.precipitation < 0.1 ? Sky.DRIZZLE : s.kind;
			b.append("<time from=\"").append(UTC.format(Instant.ofEpochMilli(from))).append("\" to=\"")
					.append(UTC.format(Instant.ofEpochMilli(from + 3 * Sky.HOUR))).append("\">");
			b.append("<symbol number=\"").append(OWM_NUMBERS[kind]).append("\" name=\"").append(OWM_NAMES[kind]).append("\" var=\"")
					.append(owmIcon(kind, s.day)).append("\"/>");
			if (rain > 0) {
				b.append("<precipitation unit=\"3h\" value=\"").append(f(rain, 2)).append("\" type=\"")
						.append(s.kind == Sky.SNOW ? "snow" : "rain").append("\"/>");
			} else {
				b.append("<precipitation/>");
			}
			b.append(owmForecastWind(s.windDegrees, s.wind));
			b.append("<windGust gust=\"").append(f(s.gust(), 2)).append("\" unit=\"m/s\"/>");
			b.append("<temperature unit=\"celsius\" value=\"").append(f(s.temperature, 2)).append("\" min=\"")
					.append(f(s.temperature - 0.5, 2)).append("\" max=\"").append(f(s.temperature + 0.5, 2)).append("\"/>");
			b.append("<feels_like value=\"").append(f(s.feelsLike(), 2)).append("\" unit=\"celsius\"/>");
			b.append(owmForecastAir(s.pressure, s.humidity, s.clouds));
			b.append("<visibility value=\"").append(Math.round(Math.min(s.visibility(), 10) * 1000)).append("\"/>");
			b.append("</time>");
		}
		b.append("</forecast></weatherdata>");
		return b.toString();
	}

	/** data/2.5/find: places like the query, each with its current weather, metric. */
	static String owmFind(String query, long now) {
		List<Place> found = Gazetteer.search(query);
		StringBuilder b = xmlStart();
		b.append("<cities><calctime>0.004</calctime><count>").append(found.size()).append("</count><mode>like</mode><list>");
		for (Place p : found) {
			Sky s = Sky.at(p.latitude, p.longitude, now);
			Day d = new Day(p.latitude, p.longitude, zone(p), today(p, now));
			b.append("<item><city id=\"").append(p.id).append("\" name=\"").append(x(p.name)).append("\"><coord lon=\"")
					.append(f(p.longitude, 4)).append("\" lat=\"").append(f(p.latitude, 4)).append("\"></coord><country>")
					.append(p.countryCode).append("</country>").append(owmSun(d.sun, d.date)).append("</city>");
			b.append("<temperature value=\"").append(f(s.temperature, 2)).append("\" min=\"").append(f(d.min, 2)).append("\" max=\"")
					.append(f(d.max, 2)).append("\" unit=\"metric\"/>");
			b.append(owmAir(s));
			b.append(owmWeather(s, now)).append("</item>");
		}
		b.append("</list></cities>");
		return b.toString();
	}

	// ---- yr.no ----

	private static final int[] YR_NUMBERS = { 1, 2, 3, 4, 15, 46, 9, 10, 11, 13, 12 };
	private static final String[] YR_IDS = { "Sun", "LightCloud", "PartlyCloud", "Cloud", "Fog", "Drizzle", "LightRain", "Rain",
			"RainThunder", "Snow", "Sleet" };

	/** weatherapi/locationforecastlts/1.2: hourly points for 48 h, then 6-hourly to 9 days, UTC. */
	static String yrForecast(double latitude, double longitude, long now) {
		StringBuilder b = xmlStart();
		String location = "<location altitude=\"0\" latitude=\"" + f(latitude, 4) + "\" longitude=\"" + f(longitude, 4) + "\">";
		b.append("<weatherdata xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" created=\"")
				.append(UTC_Z.format(Instant.ofEpochMilli(now - now % Sky.HOUR))).append("\">");
		b.append("<meta><model name=\"LOCAL\" termin=\"").append(UTC_Z.format(Instant.ofEpochMilli(now - now % (6 * Sky.HOUR))))
				.append("\"/></meta><product class=\"pointData\">");
		long t = now - now % Sky.HOUR;
		long end = t + 9 * Sky.DAY;
		while (t <= end) {
			long step = t < now + 48 * Sky.HOUR ? Sky.HOUR : 6 * Sky.HOUR;
			Sky s = Sky.at(latitude, longitude, t);
			int c = Sky.compass(s.windDegrees);
			String time = UTC_Z.format(Instant.ofEpochMilli(t));
			b.append("<time datatype=\"forecast\" from=\"").append(time).append("\" to=\"").append(time).append("\">").append(location);
			b.append("<temperature id=\"TTT\" unit=\"celsius\" value=\"").append(f(s.temperature, 1)).append("\"/>");
			b.append("<windDirection id=\"dd\" deg=\"").append(f(s.windDegrees, 1)).append("\" name=\"").append(Sky.CODES[c]).append("\"/>");
			b.append("<windSpeed id=\"ff\" mps=\"").append(f(s.wind, 1)).append("\" beaufort=\"").append(Sky.beaufort(s.wind))
					.append("\" name=\"").append(Sky.BEAUFORT_NAMES[Sky.beaufort(s.wind)]).append("\"/>");
			b.append("<humidity value=\"").append(f(s.humidity, 1)).append("\" unit=\"percent\"/>");
			b.append("<pressure id=\"pr\" unit=\"hPa\" value=\"").append(f(s.pressure, 1)).append("\"/>");
			b.append("<cloudiness id=\"NN\" percent=\"").append(f(s.clouds * 100, 1)).append("\"/>");
			b.append("<fog id=\"FOG\" percent=\"").append(s.kind == Sky.FOG ? "100.0" : "0.0").append("\"/>");
			b.append("<dewpointTemperature id=\"TD\" unit=\"celsius\" value=\"").append(f(s.dewPoint(), 1)).append("\"/>");
			b.append("</location></time>");
			// the period ending at the point: precipitation and symbol
			double rain = 0;
			Sky wettest = null;
			for (long h = t - step; h < t; h += Sky.HOUR) {
				Sky hour = Sky.at(latitude, longitude, h + 30 * 60000L);
				rain += hour.precipitation;
				if (wettest == null || hour.precipitation > wettest.precipitation) {
					wettest = hour;
				}
			}
			int kind = rain >= 0.1 ? wettest.kind : Sky.cloudKind(s.clouds);
			b.append("<time datatype=\"forecast\" from=\"").append(UTC_Z.format(Instant.ofEpochMilli(t - step))).append("\" to=\"")
					.append(time).append("\">").append(location);
			b.append("<precipitation unit=\"mm\" value=\"").append(f(rain, 1)).append("\" minvalue=\"").append(f(rain * 0.6, 1))
					.append("\" maxvalue=\"").append(f(rain * 1.5, 1)).append("\"/>");
			b.append("<symbol id=\"").append(YR_IDS[kind]).append("\" number=\"").append(YR_NUMBERS[kind]).append("\"/>");
			b.append("</location></time>");
			t += step;
		}
		b.append("</product></weatherdata>");
		return b.toString();
	}

	/** weatherapi/sunrise/1.0: sun and moon of a date, UTC. */
	static String yrSunrise(double latitude, double longitude, LocalDate date) {
		Place p = Gazetteer.nearest(latitude, longitude);
		long[] sun = Sky.sunTimes(latitude, longitude, date.toEpochDay());
		long[] moon = Sky.moonTimes(latitude, longitude, date.toEpochDay(), date.atStartOfDay(zone(p)).toInstant().toEpochMilli());
		StringBuilder b = xmlStart();
		// licenseurl is empty here, where yr.no names its data license.
		b.append("<astrodata xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><meta licenseurl=\"\"/>");
		b.append("<time date=\"").append(date).append("\"><location latitude=\"").append(f(latitude, 4)).append("\" longitude=\"")
				.append(f(longitude, 4)).append("\">");
		if (sun[3] == 1) {
			b.append("<sun never_set=\"true\">");
		} else if (sun[3] == -1) {
			b.append("<sun never_rise=\"true\">");
		} else {
			b.append("<sun rise=\"").append(UTC_Z.format(Instant.ofEpochMilli(sun[0]))).append("\" set=\"")
					.append(UTC_Z.format(Instant.ofEpochMilli(sun[1]))).append("\">");
		}
		b.append("<noon altitude=\"").append(f(Sky.elevation(latitude, longitude, sun[2]), 3)).append("\"/></sun>");
		b.append("<moon phase=\"").append(Sky.phase(sun[2])).append("\" rise=\"").append(UTC_Z.format(Instant.ofEpochMilli(moon[0])))
				.append("\" set=\"").append(UTC_Z.format(Instant.ofEpochMilli(moon[1]))).append("\"/>");
		b.append("</location></time></astrodata>");
		return b.toString();
	}

	// ---- api.weather.com (v1, metric) ----

	private static final int[] TWC_DAY_ICONS = { 32, 30, 28, 26, 20, 9, 12, 40, 4, 16, 18 };
	private static final int[] TWC_NIGHT_ICONS = { 31, 29, 27, 26, 20, 9, 12, 40, 4, 16, 18 };
	private static final String[] TWC_PHRASES = { "Sunny", "Partly Cloudy", "Mostly Cloudy", "Cloudy", "Fog", "Drizzle", "Rain",
			"Heavy Rain", "Thunderstorm", "Snow", "Sleet" };

	private static int twcIcon(int kind, boolean day) {
		return day ? TWC_DAY_ICONS[kind] : TWC_NIGHT_ICONS[kind];
	}

	private static String twcPhrase(int kind, boolean day) {
		return kind == Sky.CLEAR && !day ? "Clear" : TWC_PHRASES[kind];
	}

	private static String local(long millis, ZoneId zone) {
		return LOCAL.format(Instant.ofEpochMilli(millis).atZone(zone));
	}

	private static String twcMetadata(double latitude, double longitude, long now) {
		return "\"metadata\":{\"language\":\"en-US\",\"transaction_id\":\"" + now + "\",\"version\":\"1\",\"latitude\":"
				+ f(latitude, 2) + ",\"longitude\":" + f(longitude, 2) + ",\"units\":\"m\",\"expire_time_gmt\":"
				+ (now / 1000 + 600) + ",\"status_code\":200}";
	}

	/** Percent chance of precipitation over some hours. */
	private static int pop(Sky[] hours, int from, int to) {
		int wet = 0;
		double clouds = 0;
		for (int h = from; h <= to; h++) {
			wet += hours[h % hours.length].precipitation >= 0.1 ? 1 : 0;
			clouds += hours[h % hours.length].clouds;
		}
		int n = to - from + 1;
		double chance = wet > 0 ? 0.3 + 0.7 * Math.min(1, 2.0 * wet / n) : Math.max(0, clouds / n - 0.5) * 0.4;
		return (int) Math.round(chance * 10) * 10;
	}

	/** v1/geocode/{lat}/{lon}/observations/current.json */
	static String twcCurrent(double latitude, double longitude, long now) {
		Place p = Gazetteer.nearest(latitude, longitude);
		ZoneId zone = zone(p);
		long obs = now - now % 60000;
		Sky s = Sky.at(latitude, longitude, obs);
		Day d = new Day(latitude, longitude, zone, today(p, now));
		double rain24 = 0;
		for (int h = 0; h < 24; h++) {
			rain24 += Sky.at(latitude, longitude, obs - h * Sky.HOUR).precipitation;
		}
		int c = Sky.compass(s.windDegrees);
		StringBuilder b = new StringBuilder("{");
		b.append(twcMetadata(latitude, longitude, now)).append(",\"observation\":{\"key\":\"").append(p.id)
				.append("\",\"class\":\"observation\",\"expire_time_gmt\":").append(obs / 1000 + 600).append(",\"obs_time\":")
				.append(obs / 1000).append(",\"obs_time_local\":\"").append(local(obs, zone)).append("\",\"wdir\":")
				.append(Math.round(s.windDegrees)).append(",\"icon_code\":").append(twcIcon(s.kind, s.day))
				.append(",\"sunrise\":\"").append(local(d.sun[0], zone)).append("\",\"sunset\":\"").append(local(d.sun[1], zone))
				.append("\",\"day_ind\":\"").append(s.day ? "D" : "N").append("\",\"uv_index\":").append(s.uvIndex())
				.append(",\"dow\":\"").append(Instant.ofEpochMilli(obs).atZone(zone).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US))
				.append("\",\"wdir_cardinal\":\"").append(Sky.CODES[c]).append("\",\"phrase_32char\":\"")
				.append(twcPhrase(s.kind, s.day)).append("\",\"clds\":\"").append(new String[] { "CLR", "SCT", "BKN", "OVC" }[Sky.cloudKind(s.clouds)])
				.append("\",\"metric\":{\"wspd\":").append(Math.round(s.wind * 3.6)).append(",\"gust\":")
				.append(s.wind > 8 ? "" + Math.round(s.gust() * 3.6) : "null").append(",\"vis\":").append(f(s.visibility(), 1))
				.append(",\"mslp\":").append(f(s.pressure, 1)).append(",\"temp\":").append(Math.round(s.temperature))
				.append(",\"dewpt\":").append(Math.round(s.dewPoint())).append(",\"rh\":").append(Math.round(s.humidity))
				.append(",\"feels_like\":").append(Math.round(s.feelsLike())).append(",\"temp_max_24hour\":").append(Math.round(d.max))
				.append(",\"temp_min_24hour\":").append(Math.round(d.min)).append(",\"precip_1hour\":").append(f(s.precipitation, 1))
				.append(",\"precip_24hour\":").append(f(rain24, 1)).append("}}}");
		return b.toString();
	}

	private static String twcPart(Day d, Day next, boolean day, int num, ZoneId zone) {
		// day 7:00 to 18:00, night 19:00 to 6:00 of the next day
		Sky[] hours = new Sky[12];
		double rain = 0;
		double clouds = 0;
		Sky wettest = null;
		for (int i = 0; i < 12; i++) {
			hours[i] = day ? d.hours[7 + i] : i < 5 ? d.hours[19 + i] : next.hours[i - 5];
			rain += hours[i].precipitation;
			clouds += hours[i].clouds;
			if (wettest == null || hours[i].precipitation > wettest.precipitation) {
				wettest = hours[i];
			}
		}
		int kind = rain >= 0.5 ? wettest.kind : Sky.cloudKind(clouds / 12);
		Sky mid = hours[6];
		int uv = 0;
		for (Sky h : hours) {
			uv = Math.max(uv, h.uvIndex());
		}
		int c = Sky.compass(mid.windDegrees);
		String name = d.date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US) + (day ? "" : " night");
		boolean snow = wettest.kind == Sky.SNOW || wettest.kind == Sky.SLEET;
		// The narrative holds only the phrase and the high or low; the real feed's narratives
		// usually also speak of wind.
		return "{\"fcst_valid\":" + d.date.atTime(day ? 7 : 19, 0).atZone(zone).toEpochSecond() + ",\"fcst_valid_local\":\""
				+ LOCAL.format(d.date.atTime(day ? 7 : 19, 0).atZone(zone)) + "\",\"day_ind\":\"" + (day ? "D" : "N")
				+ "\",\"daypart_name\":\"" + name + "\",\"num\":" + num + ",\"temp\":" + Math.round(day ? d.max : d.min)
				+ ",\"pop\":" + pop(hours, 0, 11) + ",\"icon_code\":" + twcIcon(kind, day) + ",\"phrase_32char\":\""
				+ twcPhrase(kind, day) + "\",\"precip_type\":\"" + (snow ? "snow" : "rain") + "\",\"rh\":" + Math.round(mid.humidity)
				+ ",\"wspd\":" + Math.round(mid.wind * 3.6) + ",\"wdir\":" + Math.round(mid.windDegrees) + ",\"wdir_cardinal\":\""
				+ Sky.CODES[c] + "\",\"clds\":" + Math.round(clouds / 12 * 100) + ",\"qpf\":" + f(snow ? 0 : rain, 1)
				+ ",\"snow_qpf\":" + f(snow ? rain : 0, 1) + ",\"uv_index\":" + uv + ",\"narrative\":\"" + twcPhrase(kind, day) + ". "
				+ (day ? "High " + Math.round(d.max) : "Low " + Math.round(d.min)) + "C.\"}";
	}

	/** v1/geocode/{lat}/{lon}/forecast/daily/7day.json */
	static String twcDaily(double latitude, double longitude, long now) {
		Place p = Gazetteer.nearest(latitude, longitude);
		ZoneId zone = zone(p);
		LocalDate date = today(p, now);
		StringBuilder b = new StringBuilder("{");
		b.append(twcMetadata(latitude, longitude, now)).append(",\"forecasts\":[");
		Day d = new Day(latitude, longitude, zone, date);
		for (int i = 0; i < 7; i++) {
			Day next = new Day(latitude, longitude, zone, date.plusDays(i + 1));
			double rain = d.precipitation;
			// Every entry, today's too, carries a day part; The Weather Company's feed drops
			// today's day part once that part of the day is over.
			b.append(i == 0 ? "" : ",").append("{\"class\":\"fod_long_range_daily\",\"expire_time_gmt\":").append(now / 1000 + 3600)
					.append(",\"fcst_valid\":").append(d.date.atTime(7, 0).atZone(zone).toEpochSecond())
					.append(",\"fcst_valid_local\":\"").append(LOCAL.format(d.date.atTime(7, 0).atZone(zone))).append("\",\"num\":")
					.append(i + 1).append(",\"max_temp\":").append(Math.round(d.max)).append(",\"min_temp\":").append(Math.round(d.min))
					.append(",\"dow\":\"").append(d.date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US))
					.append("\",\"lunar_phase\":\"").append(Sky.phase(d.sun[2])).append("\",\"sunrise\":")
					.append(d.sun[3] == 0 ? "\"" + local(d.sun[0], zone) + "\"" : "null").append(",\"sunset\":")
					.append(d.sun[3] == 0 ? "\"" + local(d.sun[1], zone) + "\"" : "null").append(",\"moonrise\":\"")
					.append(local(d.moon[0], zone)).append("\",\"moonset\":\"").append(local(d.moon[1], zone)).append("\",\"qpf\":")
					.append(f(d.snow ? 0 : rain, 1)).append(",\"snow_qpf\":").append(f(d.snow ? rain : 0, 1)).append(",\"night\":")
					.append(twcPart(d, next, false, 2 * i + 2, zone)).append(",\"day\":").append(twcPart(d, next, true, 2 * i + 1, zone))
					.append("}");
			d = next;
		}
		b.append("]}");
		return b.toString();
	}

	/** v1/geocode/{lat}/{lon}/forecast/hourly/48hour.json */
	static String twcHourly(double latitude, double longitude, long now) {
		Place p = Gazetteer.nearest(latitude, longitude);
		ZoneId zone = zone(p);
		StringBuilder b = new StringBuilder("{");
		b.append(twcMetadata(latitude, longitude, now)).append(",\"forecasts\":[");
		long t = now - now % Sky.HOUR + Sky.HOUR;
		for (int i = 0; i < 48; i++, t += Sky.HOUR) {
			Sky s = Sky.at(latitude, longitude, t);
			int c = Sky.compass(s.windDegrees);
			boolean snow = s.kind == Sky.SNOW || s.kind == Sky.SLEET;
			b.append(i == 0 ? "" : ",").append("{\"class\":\"fod_short_range_hourly\",\"expire_time_gmt\":").append(now / 1000 + 900)
					.append(",\"fcst_valid\":").append(t / 1000).append(",\"fcst_valid_local\":\"").append(local(t, zone))
					.append("\",\"num\":").append(i + 1).append(",\"day_ind\":\"").append(s.day ? "D" : "N").append("\",\"temp\":")
					.append(Math.round(s.temperature)).append(",\"dewpt\":").append(Math.round(s.dewPoint())).append(",\"hi\":")
					.append(Math.round(Math.max(s.temperature, s.feelsLike()))).append(",\"wc\":")
					.append(Math.round(Math.min(s.temperature, s.feelsLike()))).append(",\"feels_like\":").append(Math.round(s.feelsLike()))
					.append(",\"icon_code\":").append(twcIcon(s.kind, s.day)).append(",\"phrase_32char\":\"").append(twcPhrase(s.kind, s.day))
					.append("\",\"dow\":\"").append(Instant.ofEpochMilli(t).atZone(zone).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US))
					.append("\",\"wdir\":").append(Math.round(s.windDegrees)).append(",\"wdir_cardinal\":\"").append(Sky.CODES[c])
					.append("\",\"wspd\":").append(Math.round(s.wind * 3.6)).append(",\"gust\":")
					.append(s.wind > 8 ? "" + Math.round(s.gust() * 3.6) : "null").append(",\"clds\":").append(Math.round(s.clouds * 100))
					.append(",\"pop\":").append(pop(new Sky[] { s }, 0, 0)).append(",\"precip_type\":\"").append(snow ? "snow" : "rain")
					.append("\",\"qpf\":").append(f(snow ? 0 : s.precipitation, 1)).append(",\"snow_qpf\":")
					.append(f(snow ? s.precipitation : 0, 1)).append(",\"rh\":").append(Math.round(s.humidity)).append(",\"mslp\":")
					.append(f(s.pressure, 1)).append(",\"vis\":").append(f(s.visibility(), 1)).append(",\"uv_index\":")
					.append(s.uvIndex()).append("}");
		}
		b.append("]}");
		return b.toString();
	}

	// ---- autocomplete.wunderground.com ----

	/** aq?query=: cities whose name matches. */
	static String autocomplete(String query) {
		StringBuilder b = new StringBuilder("{\"RESULTS\":[");
		List<Place> found = Gazetteer.search(query);
		for (int i = 0; i < found.size(); i++) {
			Place p = found.get(i);
			boolean us = p.countryCode.equals("US");
			String zmw = (us ? p.postalCode + ".1.99999" : "00000." + (1 + p.id % 9) + "." + (p.id % 100000));
			TimeZone tz = TimeZone.getTimeZone(p.timezone);
			b.append(i == 0 ? "" : ",").append("{\"name\":").append(q(p.name + ", " + (us ? p.region : p.country)))
					.append(",\"type\":\"city\",\"c\":\"").append(p.countryCode).append("\",\"zmw\":\"").append(zmw)
					.append("\",\"tz\":\"").append(p.timezone).append("\",\"tzs\":\"")
					.append(tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT, Locale.US)).append("\",\"l\":\"/q/zmw:")
					.append(zmw).append("\",\"ll\":\"").append(f(p.latitude, 6)).append(" ").append(f(p.longitude, 6))
					.append("\",\"lat\":\"").append(f(p.latitude, 6)).append("\",\"lon\":\"").append(f(p.longitude, 6)).append("\"}");
		}
		b.append("]}");
		return b.toString();
	}

	// ---- Google geocoding and time zone ----

	private static String component(String longName, String shortName, String type) {
		return "{\"long_name\":" + q(longName) + ",\"short_name\":" + q(shortName) + ",\"types\":[\"" + type + "\""
				+ (type.equals("postal_code") ? "" : ",\"political\"") + "]}";
	}

	private static String geocodeResult(Place p) {
		boolean us = p.countryCode.equals("US");
		String formatted = p.name + ", " + (us ? p.regionCode + " " + p.postalCode + ", USA" : p.region + " " + p.postalCode + ", " + p.country);
		return "{\"address_components\":[" + component(p.name, p.name, "locality") + ","
				+ component(p.region, p.regionCode, "administrative_area_level_1") + "," + component(p.country, p.countryCode, "country")
				+ "," + component(p.postalCode, p.postalCode, "postal_code") + "],\"formatted_address\":" + q(formatted)
				+ ",\"geometry\":{\"location\":{\"lat\":" + f(p.latitude, 7) + ",\"lng\":" + f(p.longitude, 7)
				+ "},\"location_type\":\"APPROXIMATE\"},\"place_id\":\"place" + p.id + "\",\"types\":[\"locality\",\"political\"]}";
	}

	/** maps/api/geocode/json?address= */
	static String geocodeAddress(String address) {
		List<Place> found = Gazetteer.search(address);
		StringBuilder b = new StringBuilder("{\"results\":[");
		for (int i = 0; i < found.size(); i++) {
			b.append(i == 0 ? "" : ",").append(geocodeResult(found.get(i)));
		}
		b.append("],\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("\"}");
		return b.toString();
	}

	/** maps/api/geocode/json?latlng= : the nearest place. */
	static String geocodePosition(double latitude, double longitude) {
		// Always exactly one result with status OK, however far the point lies from any place;
		// Google's reverse geocoding usually gives several results, from street address up to
		// country, and ZERO_RESULTS where it finds nothing.
		return "{\"results\":[" + geocodeResult(Gazetteer.nearest(latitude, longitude)) + "],\"status\":\"OK\"}";
	}

	/** maps/api/timezone/xml?location=lat,lng&timestamp=seconds */
	static String timezone(double latitude, double longitude, long seconds) {
		// The zone is that of the nearest gazetteer place rather than the zone boundaries at the
		// point, and the status is always OK; Google answers ZERO_RESULTS where it finds no zone,
		// as at sea.
		Place p = Gazetteer.nearest(latitude, longitude);
		TimeZone tz = TimeZone.getTimeZone(p.timezone);
		Date at = new Date(seconds * 1000);
		boolean daylight = tz.inDaylightTime(at);
		int dst = daylight ? tz.getDSTSavings() : 0;
		StringBuilder b = xmlStart();
		b.append("<TimeZoneResponse>\n <status>OK</status>\n <raw_offset>").append(f((tz.getOffset(seconds * 1000) - dst) / 1000.0, 7))
				.append("</raw_offset>\n <dst_offset>").append(f(dst / 1000.0, 7)).append("</dst_offset>\n <time_zone_id>")
				.append(p.timezone).append("</time_zone_id>\n <time_zone_name>")
				.append(x(tz.getDisplayName(daylight, TimeZone.LONG, Locale.US))).append("</time_zone_name>\n</TimeZoneResponse>\n");
		return b.toString();
	}

	// ---- text ----

	private static StringBuilder xmlStart() {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	private static String f(double v, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", v);
	}

	private static String x(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
