/*
 * Builds a WeatherData from a SAX stream of a point forecast. Each temperature element opens a new
 * HourlyEntry in one shared DayForecast, and the wind, humidity, pressure, cloud, dew point,
 * precipitation and symbol elements after it fill in that newest entry. Times come from the
 * enclosing time element's from attribute, turned into the location's local clock time. When the
 * product element closes, the first hour becomes the current conditions, sun and moon times are
 * loaded for today, and the hours are split by local date into DailyForecast items, each
 * summarized by summarizeDay.
 */
package com.weather.weather.yrno;

import android.content.Context;

import com.weather.location.DefaultLocation;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.CurrentConditions;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.DateFormatter;
import com.weather.weather.support.NumberParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ForecastHandler extends DefaultHandler {
	/**
	 * Created by startDocument and filled by every later callback; it stays null until a parse
	 * begins, and reusing the handler for a second parse adds to the same object.
	 */
	private WeatherData data;
	private Context context;
	/**
	 * Supplies the time zone used to turn UTC times into local clock times, and is handed to
	 * SunMoonLoader when the product element ends.
	 */
	private DefaultLocation loc;

	/**
	 * State shared between callbacks: period is the DayForecast that collects every hourly entry,
	 * and day is the DailyForecast being built while hours are grouped by date.
	 */
	CurrentConditions current;
	DayForecast period;
	DailyForecast day;

	private boolean inTime;
	private boolean inLocation;
	private boolean inProduct;

	Calendar fromTime;
	Calendar toTime;
	private int lastDay = -1;
	/**
	 * Local clock time, without zone, of the latest time element's from attribute; each new
	 * HourlyEntry copies it.
	 */
	private String timeFrom;

	/**
	 * The hour most recently opened by a temperature element; every detail element after it,
	 * including those inside later time elements that carry no temperature, writes into this entry
	 * until the next temperature element.
	 */
	HourlyEntry entry;

	public ForecastHandler(Context context_, DefaultLocation loc_) {
		super();
		data = null;
		context = context_;
		loc = loc_;
	}

	/**
	 * All values are read from attributes, so element text is never used.
	 */
	public final void characters(char[] ch, int start, int length) {
	}

	public final void endDocument() {
	}

	public final void startDocument() {
		// Creating the container here rather than in the constructor keeps an existing one if the
		// handler parses again.
		if (data == null)
			data = new WeatherData();
	}

	/**
	 * Aggregates hours start through end, both inclusive, taken from the first DayForecast. With
	 * start 0 and end 23 there are 24 iterations. Averages are truncated, so a humidity sum of
	 * 1650 over 24 hours gives 68. The precipitation is the day's total, and the wind direction
	 * the mean of the hours' directions as bearings, so 350 and 10 give 0.
	 */
	private DailyForecast summarizeDay(DailyForecast day, int start, int end) {
		// Hours whose value fails to parse still count here and so lower the averages: humidity
		// 60, 70 and one unparsable value give 130 / 3, truncated to 43.
		int iterations = end - start + 1;

		// Start values lie outside any real temperature so the first parsed hour replaces both.
		float minT = 1000;
		float maxT = -1000;
		float prcp = 0;
		float wSpeed = 0;
		float hum = 0;
		float pres = 0;
		// Directions are summed as unit vectors split into east and north parts, so the mean does
		// not jump where the bearings wrap past north.
		double wEast = 0;
		double wNorth = 0;
		WeatherCondition icon = WeatherCondition.UNAVAILABLE;
		Map<WeatherCondition, Integer> freq = new HashMap<WeatherCondition, Integer>();

		float tmpF = 0;

		for (int i = start; i <= end; ++i) {
			// Indexes refer to the hour list of the first DayForecast, which holds every entry
			// this handler read.
			HourlyEntry h = data.getFirstDayForecast().getHour(i);
			// icon frequency
			icon = h.condition;
			// Counts how often each condition occurs over the range; the most frequent one is
			// picked after the loop.
			if (freq.containsKey(icon)) {
				int f = freq.get(icon).intValue();
				freq.remove(icon);
				freq.put(icon, Integer.valueOf(f + 1));
			} else {
				freq.put(icon, 1);
			}

			// min, max
			try {
				// On a parse failure tmpF keeps the previous hour's value, or 0 on the first hour,
				// and that value still enters the minimum and maximum.
				tmpF = Float.parseFloat(h.temperature);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (tmpF < minT)
				minT = tmpF;
			if (tmpF > maxT)
				maxT = tmpF;

			// precip
			try {
				prcp += Float.parseFloat(h.precipitation);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// hum
			try {
				hum += Float.parseFloat(h.humidity);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// pressure
			try {
				pres += Float.parseFloat(h.pressure);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// wind speed
			try {
				wSpeed += Float.parseFloat(h.windSpeed); // THIS IS WIND SPEED STRING
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// wind dir
			try {
				// Example: bearings 90 and 180 give east 1 + 0 = 1 and north 0 + -1 = -1, and
				// atan2(1, -1) is 135 degrees.
				double bearing = Math.toRadians(Float.parseFloat(h.windDegrees));
				wEast += Math.sin(bearing);
				wNorth += Math.cos(bearing);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// icon, find the most frequent
		int highestCount = 0;
		day.description = "";
		// Only a strictly higher count replaces the choice, so among tied conditions the first met
		// in HashMap iteration order wins; with no hours at all the condition stays UNAVAILABLE.
		for (Map.Entry<WeatherCondition, Integer> entry : freq.entrySet()) {
			if (entry.getValue() > highestCount) {
				icon = entry.getKey();
				highestCount = entry.getValue();

			}
		}
		day.condition = icon;
		day.iconFile = "";

		// temp min,max
		day.high = maxT;
		day.low = minT;
		// Rounds the summed precipitation to one decimal: 2.36 becomes 23.6, rounds to 24, and
		// gives 2.4.
		day.precipitation = "" + Math.round(prcp * 10) / 10f;
		day.humidity = "" + (int) (hum / iterations);
		day.pressure = "" + (int) (pres / iterations);
		day.windSpeed = "" + (int) (wSpeed / iterations);
		// Adding 360 before the modulo turns a negative atan2 angle into a bearing: -90 becomes
		// 270, while 45 becomes 405 and then 45.
		day.windDegrees = "" + Math.round(Math.toDegrees(Math.atan2(wEast, wNorth)) + 360) % 360;
		// The compass text is derived from the rounded degree string, and the direction name
		// reuses that same text.
		day.windDirection = WeatherUtils.getCompassDirection(day.windDegrees);
		day.windDirectionName = day.windDirection;

		return day;
	}

	/** Parses From/To String format. */
	private Calendar parseTime(String text) {
		Calendar time = Calendar.getInstance();
		// The pattern needs a literal trailing Z and the formatter reads the fields as UTC; text
		// that fails to parse leaves the current time in the returned Calendar.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		try {
			time.setTime(f.parse(text));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Dispatches on the element's local name, which the loader's namespace-aware parser fills in;
	 * names are matched ignoring case.
	 */
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if (localName.equalsIgnoreCase("product")) {
			inProduct = true;
		} else if (localName.equalsIgnoreCase("time")) {
			inTime = true;
			// the UTC time as the place's clock time, so hours and days are the place's
			timeFrom = DateFormatter.formatDate(parseTime(atts.getValue("from")).getTime(), loc.timezone, "yyyy-MM-dd'T'HH:mm:ss");

			// fromTime and toTime are Calendars in the device's default zone, so the day of month
			// stored in lastDay follows the device zone, not the location's.
			fromTime = parseTime(atts.getValue("from"));
			toTime = parseTime(atts.getValue("to"));

			if (lastDay != fromTime.get(Calendar.DAY_OF_MONTH)) {
				lastDay = fromTime.get(Calendar.DAY_OF_MONTH);
			}
		} else if (localName.equalsIgnoreCase("location")) {
			inLocation = true;
		} else if (localName.equalsIgnoreCase("temperature")) {
			// The first temperature element creates the current conditions and the DayForecast; a
			// DayForecast is added only when none is returned, so later hours gather in that same
			// list.
			current = data.getCurrent();
			if (current == null) {
				data.setCurrent(new CurrentConditions());
				current = data.getCurrent();
			}
			period = data.getLastDayForecast();
			if (period == null) {
				data.getDayForecasts().add(new DayForecast());
				period = data.getLastDayForecast();
			}

			// Each temperature element starts a new hour whose precipitation is empty and
			// condition UNAVAILABLE, so the first precipitation and symbol elements that follow
			// can claim them.
			entry = new HourlyEntry();
			period.hours.add(entry);

			entry.time = timeFrom;
			// parse hour from "from"
			entry.hour = NumberParser.parseHour(timeFrom);

			entry.hourLabel = entry.hour;
			entry.precipitation = "";

			entry.condition = WeatherCondition.UNAVAILABLE;

			entry.symbolId = "";

			try {
				entry.temperature = atts.getValue("value");
			} catch (NumberFormatException e) {
				entry.temperature = "0";
				entry.windChill = "0";
			}
		} else if (localName.equalsIgnoreCase("windDirection")) {
			try {
				// Truncates the degrees, so 187.6 becomes "187"; the compass text is then derived
				// from that string.
				entry.windDegrees = "" + (int) (Float.parseFloat(atts.getValue("deg")));
			} catch (NumberFormatException e) {
				entry.windDegrees = "0";
			}
			entry.windDirection = WeatherUtils.getCompassDirection(entry.windDegrees);
		} else if (localName.equalsIgnoreCase("windSpeed")) {
			try {
				// Converts metres per second to km/h as a double string, so 5 m/s becomes "18.0".
				entry.windSpeed = "" + Float.parseFloat(atts.getValue("mps")) * 3.6; // km/h
			} catch (NumberFormatException e) {
				entry.windSpeed = "0";
			}
			// Wind chill uses the temperature already stored, which holds when the temperature
			// element comes before windSpeed for the same hour.
			entry.windChill = WeatherUtils.getWindChillText(entry.temperature, entry.windSpeed);
		} else if (localName.equalsIgnoreCase("humidity")) {
			try {
				// Humidity is truncated, so 65.9 becomes "65".
				entry.humidity = "" + (int) (Float.parseFloat(atts.getValue("value")));
			} catch (NumberFormatException e) {
				entry.humidity = "0";
			}
		} else if (localName.equalsIgnoreCase("pressure")) {
			entry.pressure = atts.getValue("value");
		} else if (localName.equalsIgnoreCase("cloudiness")) {
			entry.cloudiness = atts.getValue("percent");
		} else if (localName.equalsIgnoreCase("fog") || localName.equalsIgnoreCase("lowClouds")
				|| localName.equalsIgnoreCase("mediumClouds") || localName.equalsIgnoreCase("highClouds")) {
			// fog and cloud layers are ignored
		} else if (localName.equalsIgnoreCase("dewpointTemperature")) {
			entry.dewPoint = atts.getValue("value");
		} else if (localName.equalsIgnoreCase("precipitation")) {
			// Only the first precipitation element after a temperature is kept; a missing value
			// attribute counts as "0".
			if (entry.precipitation.equals("")) {
				try {
					if (atts.getValue("value") == null) {
						entry.precipitation = "0";
					} else {
						entry.precipitation = atts.getValue("value");
					}
				} catch (Exception e) {
					entry.precipitation = "0";
				}
			}
		} else if (localName.equalsIgnoreCase("symbol")) {
			// Only the first symbol after a temperature sets the condition and symbol id; later
			// symbols for the same hour are skipped.
			if (entry.condition == WeatherCondition.UNAVAILABLE) {
				try {
					int symbol = Integer.parseInt(atts.getValue("number"));
					// Numbers above 100 are brought down by 100, so 103 maps the same way as 3.
					if (symbol > 100)
						symbol = symbol - 100;
					// Numbers without a case, such as 0, 16 to 19 or 35 to 39, leave the condition
					// UNAVAILABLE.
					switch (symbol) {
						case 1:
							entry.condition = WeatherCondition.CLOUDS_SUNNY;
							break;
						case 2:
							entry.condition = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
							break;
						case 3:
							entry.condition = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
							break;
						case 4:
							entry.condition = WeatherCondition.CLOUDS_CLOUDY;
							break;
						case 5:
							entry.condition = WeatherCondition.RAIN_LIGHT_RAIN;
							break;
						case 6:
							entry.condition = WeatherCondition.THUNDERSTORM_SCATTERED_THUNDERSTORMS;
							break;
						case 7:
							entry.condition = WeatherCondition.ICE_SLEET;
							break;
						case 8:
							entry.condition = WeatherCondition.SNOW_SNOW;
							break;
						case 9:
							entry.condition = WeatherCondition.RAIN_LIGHT_RAIN;
							break;
						case 10:
							entry.condition = WeatherCondition.RAIN_RAIN;
							break;
						case 11:
							entry.condition = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
							break;
						case 12:
							entry.condition = WeatherCondition.ICE_SLEET;
							break;
						case 13:
							entry.condition = WeatherCondition.SNOW_SNOW;
							break;
						case 14:
							entry.condition = WeatherCondition.SNOW_HEAVY_SNOW;
							break;
						case 15:
							entry.condition = WeatherCondition.OTHER_FOG;
							break;

						case 20:
							entry.condition = WeatherCondition.SNOW_HEAVY_SNOW;
							break;
						case 21:
							entry.condition = WeatherCondition.SNOW_HEAVY_SNOW;
							break;
						case 22:
							entry.condition = WeatherCondition.RAIN_LIGHT_RAIN;
							break;
						case 23:
							entry.condition = WeatherCondition.ICE_SLEET;
							break;
						case 24:
							entry.condition = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
							break;
						case 25:
							entry.condition = WeatherCondition.RAIN_HEAVY_SHOWERS;
							break;
						case 26:
							entry.condition = WeatherCondition.SNOW_FREEZING_DRIZZLE;
							break;
						case 27:
							entry.condition = WeatherCondition.ICE_ICY;
							break;
						case 28:
							entry.condition = WeatherCondition.SNOW_LIGHT_SNOW;
							break;
						case 29:
							entry.condition = WeatherCondition.SNOW_HEAVY_SNOW;
							break;
						case 30:
							entry.condition = WeatherCondition.RAIN_DRIZZLE;
							break;
						case 31:
							entry.condition = WeatherCondition.ICE_SLEET;
							break;
						case 32:
							entry.condition = WeatherCondition.ICE_SLEET;
							break;
						case 33:
							entry.condition = WeatherCondition.SNOW_LIGHT_SNOW;
							break;
						case 34:
							entry.condition = WeatherCondition.SNOW_HEAVY_SNOW;
							break;
						case 40:
							entry.condition = WeatherCondition.RAIN_DRIZZLE;
							break;
						case 41:
							entry.condition = WeatherCondition.RAIN_LIGHT_RAIN;
							break;
						case 42:
							entry.condition = WeatherCondition.ICE_SLEET;
							break;
						case 43:
							entry.condition = WeatherCondition.ICE_SLEET;
							break;
						case 44:
							entry.condition = WeatherCondition.SNOW_LIGHT_SNOW;
							break;
						case 45:
							entry.condition = WeatherCondition.SNOW_HEAVY_SNOW;
							break;
						case 46:
							entry.condition = WeatherCondition.RAIN_DRIZZLE;
							break;
						case 47:
							entry.condition = WeatherCondition.ICE_SLEET;
							break;
						case 48:
							entry.condition = WeatherCondition.ICE_SLEET;
							break;
						case 49:
							entry.condition = WeatherCondition.SNOW_LIGHT_SNOW;
							break;
						case 50:
							entry.condition = WeatherCondition.SNOW_HEAVY_SNOW;
							break;
						default:
							entry.condition = WeatherCondition.UNAVAILABLE;
					}
				} catch (NumberFormatException e) {
					// A missing or non-numeric number attribute makes parseInt throw, giving
					// UNAVAILABLE, while the id is still stored below.
					entry.condition = WeatherCondition.UNAVAILABLE;
				}
				entry.symbolId = atts.getValue("id");
			}
		}
	}

	/**
	 * All derived data is built when product closes, after every hourly entry has been read.
	 */
	public final void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equalsIgnoreCase("product")) {
			inProduct = false;

			Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

			HourlyEntry firstEntry = null;
			try {
				// If no temperature element was seen, period is null and the exception is
				// swallowed, leaving firstEntry null so the current conditions are not filled.
				firstEntry = period.getHour(0);
			} catch (Exception e) {
			}
			if (firstEntry != null) {
				this.current = data.getCurrent();

				// The device's current date as yyMMdd, the same shape as the DailyForecast date
				// keys built below.
				this.current.date = new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTime());

				String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

				// Loads sun and moon times for the device's current date through SunMoonLoader,
				// which runs under its own lock while this parse is still in progress.
				SunMoonTimes sm = SunMoonLoader.fetch(context, loc, dateStr);

				this.current.sunrise = sm.sunrise;
				this.current.sunset = sm.sunset;
				this.current.moonrise = sm.moonrise;
				this.current.moonset = sm.moonset;

				// The current temperature is the first hour's value rounded to a whole number:
				// 12.5 gives 13.
				this.current.temperature = Math.round(Double.parseDouble(firstEntry.temperature));

				this.current.description = "";

				this.current.humidity = firstEntry.humidity;
				this.current.pressure = firstEntry.pressure;

				try {
					// A numeric wind chill is rounded; any other text is copied unchanged.
					this.current.windChill = "" + Math.round(Float.parseFloat(firstEntry.windChill));
				} catch (NumberFormatException e) {
					this.current.windChill = firstEntry.windChill;
				}

				AppHolder.getInstance();
				this.current.dewPoint = firstEntry.dewPoint;

				this.current.windSpeed = firstEntry.windSpeed; // km/h
				// Joins the km/h value and compass text: speed "18.0" gives "18.0 kmph " followed
				// by the direction.
				this.current.windText = firstEntry.windSpeed + " kmph " + firstEntry.windDirection;

				this.current.windDegrees = firstEntry.windDegrees;
				this.current.windDirection = firstEntry.windDirection;
				this.current.windDirectionName = firstEntry.windDirection;

				this.current.remark = "";
				this.current.precipitation = firstEntry.precipitation;

				this.current.symbolId = firstEntry.symbolId;
				this.current.condition = firstEntry.condition;

				this.current.icon = firstEntry.symbolId;
			}

			// group the hourly entries into daily forecasts
			int arrSize = data.getFirstDayForecast().getHours().size();
			// startIdx marks where the run of hours with the current date began in the first
			// DayForecast's list.
			int startIdx = 0;
			String dayDate = "";
			String lastDate = "";

			for (int i = 0; i < arrSize; ++i) {
				String currentDay = data.getFirstDayForecast().getHour(i).time;
				// Builds a yyMMdd key from the yyyy-MM-ddTHH:mm:ss time by joining characters 2-3,
				// 5-6 and 8-9.
				dayDate = currentDay.substring(2, 4) + currentDay.substring(5, 7) + currentDay.substring(8, 10);
				if (!dayDate.equals(lastDate)) {
					if (i < arrSize) {
						// summarize the previous day
						if (i > 0) {
							// On a date change the run that just ended, indexes startIdx to i - 1,
							// is summarized into the DailyForecast opened for it.
							if (day != null) {
								day = summarizeDay(day, startIdx, i - 1);
							}
						}
						// A new date that first appears on the very last hour opens no
						// DailyForecast, so such a one-hour final day is left out.
						if (i < arrSize - 1) {
							data.getDailyForecasts().add(new DailyForecast());
							day = data.getLastDailyForecast();
							day.date = dayDate;
							day.dayOfWeek = WeatherUtils.getDayOfWeekFromDate(dayDate);

							day.icon = "" + WeatherUtils.getWindBearingIcon("" + day.dayOfWeek);
							day.iconLabel = day.icon;
						}
					}
					startIdx = i;
				}
				lastDate = dayDate;
			}
			// the last group ends with the list
			if (day != null && day.date.equals(lastDate))
				day = summarizeDay(day, startIdx, arrSize - 1);
			// After grouping, day points back to the first DailyForecast, whose labels are copied
			// onto period next.
			day = data.getFirstDailyForecast();

			// copy the first daily forecast's labels to the current day
			period.dayOfWeek = day.dayOfWeek;
			period.dayName = WeatherUtils.getDayName(day.dayOfWeek);
			period.date = day.date;
			period.iconLabel = day.iconLabel;
			period.icon = day.iconLabel;

		} else if (localName.equalsIgnoreCase("time")) {
			inTime = false;
		} else if (localName.equalsIgnoreCase("location")) {
			inLocation = false;
		}
	}

	/**
	 * Returns null until startDocument has run.
	 */
	public final WeatherData getForecast() {
		return data;
	}
}
