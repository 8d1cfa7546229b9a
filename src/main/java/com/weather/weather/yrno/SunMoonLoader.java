/*
 * Fetches sun and moon times for a location and date. fetch refreshes the location's time zone,
 * then fetchSunMoon requests the XML for that date through WeatherHttp with a per-location cache
 * file and parses it with SunMoonHandler, using the location's zone text as the offset. The work
 * runs under this class's static lock, and any failure is logged and yields null.
 */
package com.weather.weather.yrno;

import android.content.Context;

import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.weather.WeatherUtils;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.ErrorLogger;
import com.weather.weather.support.StringUtils;
import com.weather.weather.support.WeatherHttp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class SunMoonLoader {
	protected static Object lock = new Object();

	public static SunMoonTimes fetch(Context context, DefaultLocation loc, String dateStr) {
		AppHolder.getInstance().log("[wea] OWM Requesting weather for " + loc.locationName);

		// An empty result keeps the location's existing zone and offset.
		String timezone = WeatherUtils.getTimezone(context, loc, "YrNoWeatherParser.getWeatherData");
		if (!timezone.equals("")) {
			loc.timezone = timezone;
			loc.timezoneOffset = StringUtils.toTimeZoneId(loc.timezone);
		}
		return fetchSunMoon(null, loc, dateStr);
	}

	private static SunMoonTimes fetchSunMoon(SunMoonTimes result, DefaultLocation loc, String dateStr) {
		synchronized (lock) {
			try {
				String urlString = "http://api.yr.no/weatherapi/sunrise/1.0/?lat=" + loc.latitude + ";lon=" + loc.longitude;
				// dateStr goes into the query as given; ForecastHandler passes it as yyyy-MM-dd.
				urlString += "&date=" + dateStr;

				AppHolder.getInstance().log("[wea] Quering yrno, " + urlString);
				URL url = new URL(urlString.replace(" ", "%20"));

				// Passes false for the refresh flag on every call; the cache file uses the .yrsm
				// suffix and the lower-cased locationSearchId.
				InputStream fis = WeatherHttp.getStream(url, loc.locationSearchId, MyLocation.indexOfLocation(loc), AppHolder.getInstance()
						.getCacheDirectory()
						+ "/" + loc.locationSearchId.toLowerCase() + ".yrsm", false);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// the downloaded document must not pull in external entities
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				// The location's zone string, set by fetch when one is found, becomes the GMT
				// offset text.
				SunMoonHandler sunMoonHandler = new SunMoonHandler(loc.timezone);
				reader.setContentHandler(sunMoonHandler);

				InputStreamReader r = new InputStreamReader(fis, "UTF-8");
				InputSource is = new InputSource(r);
				is.setEncoding("UTF-8");
				reader.parse(is);

				result = sunMoonHandler.getResult();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			// result is assigned only after a complete parse, so null is returned whenever an
			// exception occurred.
			return result;
		}
	}
}
