/*
 * Fetches current conditions, a daily forecast and an hourly forecast for one location from a
 * weather web service and turns the JSON replies into a WeatherData. loadWeather is the entry
 * point. Under a shared lock it calls fillWeather, which builds a geocode base URL, downloads the
 * three sections through downloadText and passes each parsed JSON object to its parser. Daily
 * forecasts are parsed before hourly ones, because the hourly day copies its date and names from
 * the first daily entry. The current chance of rain and the first day's high and low are patched
 * only after that. Timestamp text is read at fixed character positions by parseTimeMillis and
 * formatDateCode.
 */
package com.weather.weather.forecast2;

import com.weather.location.MyLocation;
import com.weather.location.DefaultLocation;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.WeatherHttp;
import com.weather.weather.support.NumberParser;
import com.weather.weather.support.StringUtils;
import com.weather.weather.support.ErrorLogger;
import com.weather.weather.model.CurrentConditions;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.model.WeatherData;
import com.weather.weather.WeatherUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherLoader {
	/**
	 * loadWeather holds this monitor for the whole load, so concurrent calls run one after another
	 * rather than interleaving downloads and cache writes.
	 */
	protected static Object lock = new Object();

	/**
	 * Returns the loaded data, or null when fillWeather gives back its null input. Copies the
	 * reported timezone onto the location so callers see the offset of the last observation.
	 */
	public static WeatherData loadWeather(DefaultLocation loc, boolean forceNetwork) {
		synchronized (lock) {
			WeatherData data = null;
			AppHolder.getInstance().log("[wea] >> " + loc.locationName + " / " + loc.locationSearchId);
			try {
				// Any exception from here on, including one from reading the current conditions
				// when none were parsed, is logged, and whatever data was built is still returned.
				data = fillWeather(null, loc, forceNetwork);
				loc.timezone = data.getCurrent().timezone;
				AppHolder.getInstance().log("[wea] timezone set to " + loc.timezone);
				// The offset text is reused as timezoneOffset, and the short name is cleared
				// because the service supplies none.
				loc.timezoneOffset = loc.timezone;
				loc.timezoneShort = "";
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return data;
		}
	}

	/**
	 * Returns a fresh WeatherData holding whatever sections parsed before a failure. Returns the
	 * weatherData argument only when building the base URL itself throws, for example on a missing
	 * latitude.
	 */
	private static WeatherData fillWeather(WeatherData weatherData, DefaultLocation locationData, boolean forceNetwork) {
		String baseUrl = null;

		try {

			// Commas are swapped for dots so that coordinate text written with a decimal comma
			// still forms a valid URL path.
			baseUrl = "http://api.weather.com/v1/geocode/" + locationData.latitude.toString().replace(",", ".") + "/"
					+ locationData.longitude.toString().replace(",", ".");

			WeatherData result = new WeatherData();
			try {
				String urlStr = baseUrl + ApiUrls.currentPath;
				// Only spaces are escaped; every other character goes into the URL as is.
				URL url = new URL(urlStr.replace(" ", "%20"));
				StringBuilder response = downloadText(url, locationData, forceNetwork, "c");
				if (response != null) {
					JSONObject j = new JSONObject(response.toString());

					try {
						JSONObject json = j.getJSONObject("observation");

						result.setCurrent(new CurrentConditions());
						CurrentConditions currentWeather = result.getCurrent();

						// These fields start empty so they hold a defined value even if a later
						// getString throws and the rest of the block is skipped.
						currentWeather.placeName = "";
						currentWeather.regionName = "";
						currentWeather.countryName = "";
						currentWeather.dewPoint = "";
						currentWeather.uvIndex = "";
						currentWeather.windGust = "";
						currentWeather.rainfall = "";
						currentWeather.snowfall = "";

						// The observation time is read twice, once as a yyMMdd date code here and
						// once for its offset suffix further down.
						currentWeather.date = formatDateCode(json.getString("obs_time_local"));

						currentWeather.sunrise = Calendar.getInstance();
						currentWeather.sunrise.setTimeInMillis(parseTimeMillis(json.getString("sunrise")));
						currentWeather.sunset = Calendar.getInstance();
						currentWeather.sunset.setTimeInMillis(parseTimeMillis(json.getString("sunset")));
						currentWeather.description = json.getString("phrase_32char");
						currentWeather.icon = json.getString("icon_code");
						currentWeather.condition = ConditionMapper.parseCondition(optString(json, "icon_code", ""));
						currentWeather.timezone = extractOffset(json.getString("obs_time_local"));

						currentWeather.windDegrees = optString(json, "wdir", "");
						currentWeather.windDirection = optString(json, "wdir_cardinal", "");
						currentWeather.uvIndex = optString(json, "uv_index", "");

						JSONObject metric = json.getJSONObject("metric");

						currentWeather.windSpeed = optString(metric, "wspd", "");
						// Built from the cardinal direction and the metric speed, for example
						// speed 15 and direction NW give "15 kmph NW". An empty speed leaves "
						// kmph NW".
						currentWeather.windText = currentWeather.windSpeed + " kmph " + currentWeather.windDirection;
						currentWeather.windGust = optString(metric, "gust", "");
						currentWeather.pressure = optString(metric, "mslp", "");
						currentWeather.humidity = optString(metric, "rh", "");
						// The cast truncates toward zero, so "21.7" becomes 21 and "-3.6" becomes
						// -3. A missing value gives 0.
						currentWeather.temperature = (int) java.lang.Double.parseDouble(optString(metric, "temp", "0"));
						currentWeather.visibility = optString(metric, "vis", "");
						currentWeather.feelsLike = optString(metric, "feels_like", "");
						currentWeather.dewPoint = optString(metric, "dewpt", "");
						currentWeather.precipitation = optString(metric, "precip_24hour", "");

					} catch (JSONException jex) {
						AppHolder.getInstance().log(jex.toString());
					}
				}

				urlStr = baseUrl + ApiUrls.dailyForecastPath;
				url = new URL(urlStr.replace(" ", "%20"));

				response = downloadText(url, locationData, forceNetwork, "f");
				if (response != null) {
					parseDailyForecasts(result, new JSONObject(response.toString()));
				}

				urlStr = baseUrl + ApiUrls.hourlyForecastPath;
				url = new URL(urlStr.replace(" ", "%20"));

				response = downloadText(url, locationData, forceNetwork, "h");
				if (response != null) {
					parseHourlyForecasts(result, new JSONObject(response.toString()));
				}
				try {
					// This must follow the daily parse, since the first daily entry's pop value is
					// copied here. With no daily entry or no current conditions, the exception is
					// printed and the field keeps its value.
					result.getCurrent().chanceOfRain = result.getFirstDailyForecast().chanceOfRain;
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					float high = result.getDailyForecast(0).high;
					float low = result.getDailyForecast(0).low;
					// If day 0 lacks a high or low, it is rebuilt from day 1's spread. For
					// example, low 12 with day 1 at 20/14 gives a spread of 6 and a high of 18.
					// With fewer than two days, the index fails and the value stays as it was.
					if (high <= -1000 || low <= -1000) {
						//temperatures are not valid, attempt to reconstruct it
						float diff = result.getDailyForecast(1).high - result.getDailyForecast(1).low;
						if (high <= -1000)
							result.getDailyForecast(0).high = low + diff;
						else
							result.getDailyForecast(0).low = high - diff;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;

			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return result;
			}

		} catch (Exception e) {
			ErrorLogger.log(e);
			return weatherData;
		}
	}

	/**
	 * Takes everything after the first 19 characters, the length of a seconds-precision local
	 * timestamp, as the offset text. A shorter string falls back to "00" before StringUtils
	 * formats it.
	 */
	private static String extractOffset(String dt) {
		String result = "00";
		try {
			result = dt.substring(19, dt.length());
		} catch (Exception e) {
			result = "00";
			e.printStackTrace();
		}
		return StringUtils.formatOffset(result);
	}

	/**
	 * Returns def when the key is absent or its value reads as the text "null", so callers never
	 * see that literal.
	 */
	private static String optString(JSONObject json, String key, String def) {
		try {
			if (!json.getString(key).equals("null"))
				return json.getString(key);
			else
				return def;
		} catch (JSONException e) {
			e.printStackTrace();
			return def;
		}
	}

	/**
	 * Returns null on an I/O failure. The cache file is dataDir/<id>.wunf_<section>.
	 */
	private static StringBuilder downloadText(URL url, DefaultLocation locationData, boolean forceNetwork, String section) {
		// Holds the decoded text, and is set to null on a malformed URL or an I/O failure so
		// callers can skip that section.
		StringBuilder queryResult = new StringBuilder();
		try {

			// The section letter (c, f or h in fillWeather) keeps a separate cache file per
			// request for the same location.
			InputStream is = WeatherHttp.getStream(url, locationData.locationSearchId, MyLocation.indexOfLocation(locationData),
					AppHolder.getInstance().getDataDir() + "/" + locationData.locationSearchId + ".wunf_" + section, forceNetwork);

			// Decodes using the platform default charset; the reader and its stream are closed
			// when read or failed.
			try (InputStreamReader isr = new InputStreamReader(is)) {
				int numCharsRead;
				// The text is read in 128K-character chunks and appended until end of stream, so
				// replies of any length are collected whole.
				char[] charArray = new char[1024 * 128];
				while ((numCharsRead = isr.read(charArray)) != -1) {
					queryResult.append(charArray, 0, numCharsRead);
				}
			}

		} catch (MalformedURLException e) {
			AppHolder.getInstance().log("[wea] Error processing autocomplete request"); //$NON-NLS-1$
			queryResult = null;
		} catch (IOException e) {
			AppHolder.getInstance().log("[wea] Error connecting to autocomplete request"); //$NON-NLS-1$
			queryResult = null;
		}
		return queryResult;
	}

	/**
	 * Appends one DailyForecast per element of the forecasts array, in array order. A JSON error
	 * stops the loop and keeps the days already added.
	 */
	private static void parseDailyForecasts(WeatherData result, JSONObject json) {
		try {
			JSONArray j = json.getJSONArray("forecasts");
			JSONObject o;
			Calendar c;
			DailyForecast day;
			for (int i = 0; i < j.length(); i++) {
				o = j.getJSONObject(i);
				// The new entry is appended first and then fetched back as the last one, so every
				// field set below lands on this day.
				result.getDailyForecasts().add(new DailyForecast());
				day = result.getLastDailyForecast();
				day.high = NumberParser.parseFloat(optString(o, "max_temp", ""));
				day.low = NumberParser.parseFloat(optString(o, "min_temp", ""));
				c = Calendar.getInstance();
				// The day of week comes from the local timestamp read in the device's default time
				// zone.
				c.setTimeInMillis(parseTimeMillis(optString(o, "fcst_valid_local", "")));
				day.date = formatDateCode(optString(o, "fcst_valid_local", ""));
				day.dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
				day.dayName = WeatherUtils.getDayName(day.dayOfWeek);
				day.displayName = day.dayName;
				day.sunrise = Calendar.getInstance();
				day.sunrise.setTimeInMillis(parseTimeMillis(optString(o, "sunrise", "")));
				day.sunset = Calendar.getInstance();
				day.sunset.setTimeInMillis(parseTimeMillis(optString(o, "sunset", "")));
				day.moonrise = Calendar.getInstance();
				try {
					// Moonrise and moonset are absent on some days, so a parse failure is caught
					// here and leaves the Calendar at the current time.
					if (optString(o, "moonrise", "") != "null")
						day.moonrise.setTimeInMillis(parseTimeMillis(optString(o, "moonrise", "")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				day.moonset = Calendar.getInstance();
				try {
					if (optString(o, "moonset", "") != "null")
						day.moonset.setTimeInMillis(parseTimeMillis(optString(o, "moonset", "")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing or null amount counts as none
				day.rainAmount = "" + java.lang.Double.parseDouble(optString(o, "qpf", "0"));
				day.precipitation = day.rainAmount;
				day.chanceOfRain = "";
				// A non-numeric amount throws NumberFormatException, which this method does not
				// catch, so it reaches fillWeather's handler.
				day.snowAmount = "" + java.lang.Double.parseDouble(optString(o, "snow_qpf", "0"));

				JSONObject part = null;
				try {
					part = o.getJSONObject("day");
				} catch (JSONException e) {
					e.printStackTrace();
					part = null;
				}

				JSONObject npart = null;
				try {
					npart = o.getJSONObject("night");
				} catch (JSONException e) {
					e.printStackTrace();
					npart = null;
				}

				// The daytime part is preferred and the night part is used only when there is no
				// day part. With neither, the description, wind and chance of rain are never
				// filled.
				if (part != null) {
					parseDayDetails(day, part);
				} else if (npart != null) {
					parseDayDetails(day, npart);
				}

			}
		} catch (JSONException jex) {
			AppHolder.getInstance().log(jex.toString());
		}

	}

	private static void parseDayDetails(DailyForecast day, JSONObject part) {

		day.description = optString(part, "phrase_32char", "");
		day.icon = optString(part, "icon_code", "");
		day.condition = ConditionMapper.parseCondition(optString(part, "icon_code", ""));

		day.windSpeed = optString(part, "wspd", "");
		day.windDegrees = optString(part, "wdir", "");
		day.windDirection = optString(part, "wdir_cardinal", "");
		day.windGust = "";
		day.humidity = optString(part, "rh", "");

		// The midpoint of high and low is used when both are known, for example 20 and 10 give 15.
		// When one is -1000, the other is used alone.
		float temp = 0;
		if (day.high == -1000)
			temp = day.low;
		else if (day.low == -1000)
			temp = day.high;
		else
			temp = (day.high + day.low) / 2;

		day.dewPoint = WeatherUtils.computeDewPoint(temp, day.humidity);

		day.windChill = WeatherUtils.getWindChill(temp, day.windSpeed);

		day.uvIndex = optString(part, "uv_index", "");
		day.chanceOfRain = optString(part, "pop", "");
		day.summary = "";
		day.detail = "";

	}

	/**
	 * Reads year, month, day, hour and minute from fixed positions of a text like yyyy-MM-ddTHH:mm
	 * and ignores any offset suffix. The result is in the device's default time zone, with seconds
	 * and milliseconds zeroed. A shorter or non-numeric string throws.
	 */
	private static long parseTimeMillis(String dt) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(dt.substring(0, 4)));
		c.set(Calendar.MONTH, Integer.parseInt(dt.substring(5, 7)) - 1);
		c.set(Calendar.DATE, Integer.parseInt(dt.substring(8, 10)));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dt.substring(11, 13)));
		c.set(Calendar.MINUTE, Integer.parseInt(dt.substring(14, 16)));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Puts every hourly entry into a single DayForecast. That day is created only when
	 * getLastDayForecast returns null, and it copies its day of week, date and names from the
	 * first daily forecast.
	 */
	private static void parseHourlyForecasts(WeatherData result, JSONObject json) {
		try {
			JSONArray j = json.getJSONArray("forecasts");
			JSONObject o;
			HourlyEntry hour;
			DayForecast day;
			for (int i = 0; i < j.length(); i++) {
				o = j.getJSONObject(i);
				day = result.getLastDayForecast();
				if (day == null) {
					result.getDayForecasts().add(new DayForecast());
					day = result.getLastDayForecast();
					DailyForecast firstDay = result.getFirstDailyForecast();
					day.firstDayOfWeek = firstDay.dayOfWeek;
					day.dayOfWeek = firstDay.dayOfWeek;
					day.date = firstDay.date; //date
					day.firstDayName = firstDay.displayName;
					day.dayName = firstDay.displayName; //title
				}
				hour = new HourlyEntry();
				day.hours.add(hour);
				try {
					// Characters 11 to 13 of the local timestamp are the hour, so "T14:00" gives
					// 14. Non-digit text there falls back to 0.
					hour.hour = Integer.parseInt(optString(o, "fcst_valid_local", "").substring(11, 13));
				} catch (NumberFormatException nfe) {
					hour.hour = 0;
				}
				hour.hourLabel = hour.hour; //date
				hour.title = optString(o, "phrase_32char", ""); //title
				hour.condition = ConditionMapper.parseCondition(optString(o, "icon_code", ""));
				hour.temperature = optString(o, "temp", ""); //value
				hour.valueNM = ""; // valueNM
				hour.dewPoint = optString(o, "dewpt", "");
				hour.feelsLike = optString(o, "feels_like", "");
				hour.windSpeed = optString(o, "wspd", "");
				hour.windDirection = optString(o, "wdir_cardinal", "");
				hour.windDegrees = optString(o, "wdir", "");
				hour.uvIndex = optString(o, "uv_index", "");
				hour.humidity = optString(o, "rh", "");
				hour.precipitation = optString(o, "qpf", "");
				hour.chanceOfRain = optString(o, "pop", "");
				hour.snow = optString(o, "snow_qpf", "");
				hour.pressure = optString(o, "mslp", "");
				hour.visibility = optString(o, "vis", "");
				hour.cloudiness = optString(o, "clds", "");
				hour.heatIndex = "";
				hour.description = "";
				hour.windChill = "";
				hour.windGust = "";
			}
		} catch (JSONException jex) {
			AppHolder.getInstance().log(jex.toString());
		}
	}

	/**
	 * Turns a local timestamp into a six-digit yyMMdd code by way of parseTimeMillis, in the
	 * device's default time zone.
	 */
	private static String formatDateCode(String dt) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(parseTimeMillis(dt));
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		return sdf.format(c.getTime());
	}
}
