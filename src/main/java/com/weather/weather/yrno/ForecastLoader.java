/*
 * Fetches a point forecast for a location and turns it into WeatherData. fetch first refreshes the
 * location's time zone, then fetchForecast downloads the XML through WeatherHttp with a
 * per-location cache file, parses it with ForecastHandler, and adds the precipitation chance and
 * the update time. Each fetchForecast call holds a static lock for its whole run.
 */
package com.weather.weather.yrno;

import android.content.Context;

import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.ErrorLogger;
import com.weather.weather.support.StringUtils;
import com.weather.weather.support.WeatherHttp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class ForecastLoader {
	/**
	 * Serializes fetchForecast calls; SunMoonLoader, which is called during the parse, has its own
	 * separate lock object.
	 */
	protected static Object lock = new Object();

	public static WeatherData fetch(Context context, DefaultLocation loc, boolean forceRefresh,
			String callerInfo) {
		AppHolder.getInstance().log("[wea] OWM Requesting weather for " + loc.locationName);

		String timezone = WeatherUtils.getTimezone(context, loc, "YrNoWeatherParser.getWeatherData");
		// An empty result keeps the location's existing zone and offset.
		if (!timezone.equals("")) {
			loc.timezone = timezone;
			loc.timezoneOffset = StringUtils.toTimeZoneId(loc.timezone);
		}
		return fetchForecast(null, loc, forceRefresh, callerInfo);
	}

	private static WeatherData fetchForecast(WeatherData w, DefaultLocation loc, boolean forceRefresh,
			String callerInfo) {
		synchronized (lock) {
			AppHolder.getInstance().log("[wea] getCurrentDayData called from " + callerInfo + ", location/cityId = "
					+ loc.locationName + "/" + loc.owmCityId);

			try {
				String urlString = "http://api.yr.no/weatherapi/locationforecastlts/1.2/?lat=" + loc.latitude + ";lon="
						+ loc.longitude;

				AppHolder.getInstance().log("[wea] Quering yrno, " + urlString);
				URL url = new URL(urlString.replace(" ", "%20"));

				// The cache file is named from the lower-cased locationSearchId with a .yrf
				// suffix, and forceRefresh is handed to WeatherHttp unchanged.
				InputStream fis = WeatherHttp.getStream(url, loc.locationSearchId, MyLocation.indexOfLocation(loc),
						AppHolder.getInstance().getCacheDirectory() + "/" + loc.locationSearchId.toLowerCase() + ".yrf", forceRefresh);

				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness makes the parser report localName, which ForecastHandler
				// matches on.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// the downloaded document must not pull in external entities
				try {
					// A parser that rejects either feature throws, which is ignored, and the parse
					// goes on.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				ForecastHandler forecastHandler = new ForecastHandler(AppHolder.getInstance().getContext(), loc);
				reader.setContentHandler(forecastHandler);

				// Decoding is fixed to UTF-8 by the reader rather than taken from the document.
				InputStreamReader r = new InputStreamReader(fis, "UTF-8");
				InputSource is = new InputSource(r);
				is.setEncoding("UTF-8");
				reader.parse(is);

				w = forecastHandler.getForecast();

				WeatherUtils.computePrecipitationChance(w);
				w.setLastUpdate(Calendar.getInstance());
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			// Returns null if anything fails before the handler's data is taken, since w starts
			// null; a failure after that returns the data without a new update time.
			return w;
		}
	}
}
