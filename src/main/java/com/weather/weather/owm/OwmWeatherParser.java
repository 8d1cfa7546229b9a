/*
 * Builds a WeatherData for one location from three XML feeds: current conditions, daily forecast
 * and hourly slots. Both public entry points go through fetchWeatherData. It resolves the timezone
 * and parses current data first, because that step creates the WeatherData object. It hands the
 * same object to the daily and hourly handlers to fill, then adjusts today's high and low and
 * computes precipitation chance. The three parse steps share one static lock and log failures
 * instead of throwing.
 */
package com.weather.weather.owm;

import android.content.Context;

import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.astronomy.DayNightCalculator;
import com.weather.weather.WeatherUtils;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.WeatherHttp;
import com.weather.weather.support.ErrorLogger;
import com.weather.weather.support.StringUtils;
import com.weather.weather.model.CurrentConditions;
import com.weather.weather.model.WeatherData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class is used to retrieve the weather data for a location
 */
public final class OwmWeatherParser {
    /**
     * Held by all three parse methods, so only one feed download and parse runs at a time across
     * all threads and locations.
     */
    protected static Object lock = new Object();

    /**
     * Despite the name, this runs the full fetch: current, daily and hourly data, bound fixing,
     * then the precipitation chance. getForecastData does the same.
     */
    public static WeatherData getCurrentData(Context context, DefaultLocation w, boolean forceRequest, String method) {
        // context is used only for the timezone lookup inside fetchWeatherData.
        return fetchWeatherData(context, w, forceRequest, method);
    }

    /**
     * Returns the object built by CurrentWeatherHandler. fetchWeatherData passes null as
     * currentForecast, so a failure before the handler result is taken returns null, which the
     * caller treats as no weather.
     */
    private static WeatherData parseCurrentData(WeatherData currentForecast,
        DefaultLocation w, boolean forceRequest, String method) {
        synchronized (lock) {
            AppHolder.getInstance().log("[wea] getCurrentDayData called from " + method + ", location/cityId = " + w.weatherCode + "/" + w.owmCityId);

            InputStream is;
            InputSource inSrc;

            try {
                // Download XML

                String url = "http://pro.openweathermap.org/data/2.5/weather?mode=xml";

                // Request data in metric units
                url += "&units=metric";

                url += "&APPID=YOUR_OWM_APP_ID";

                String locationstring;
                // The location is sent as coordinates built by double concatenation, e.g.
                // "&lat=52.52&lon=13.405", not by city id.
                locationstring = "&lat=" + w.latitude + "&lon=" + w.longitude;
                url += locationstring;
                AppHolder.getInstance().log("[wea] Quering owm, " + locationstring);

                // Each feed gets its own cache name per location: the lower-cased locationSearchId
                // plus a suffix, .omf_c here, .omfd for daily and .omf_h for hourly. The three
                // feeds therefore never share a path.
                URL owmURL = new URL(url.replace(" ", "%20"));
                is = WeatherHttp.getStream(
                    owmURL, w.locationSearchId, MyLocation.indexOfLocation(w), getCachePath() + w.locationSearchId.toLowerCase() + ".omf_c", forceRequest);

                SAXParserFactory factory = SAXParserFactory.newInstance();
                // With namespace awareness on, the handler receives local names and namespace URIs
                // separately.
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();

                XMLReader reader = parser.getXMLReader();
                // External entities resolve to empty input
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                CurrentWeatherHandler currentWeatherHandler = new CurrentWeatherHandler();
                reader.setContentHandler(currentWeatherHandler);

                // The byte stream is decoded as UTF-8 by this reader; the InputSource encoding
                // only labels it.
                InputStreamReader temp = new InputStreamReader(is, "UTF-8");
                inSrc = new InputSource(temp);
                inSrc.setEncoding("UTF-8");

                AppHolder.getInstance().log("[wea] Parsing input stream");
                reader.parse(inSrc);
                currentForecast = currentWeatherHandler.getResult();
                // Stamped after a successful parse, so the time marks this fetch and not any time
                // given in the feed.
                currentForecast.setLastUpdate(Calendar.getInstance());
            } catch (Exception e) {
                // Errors are only logged and the method still returns whatever currentForecast
                // holds at that point.
                ErrorLogger.log(e);
            }

            return currentForecast;
        }
    }

    private static String getCachePath() {
        // Ends with '/' so callers can append a file name directly.
        return AppHolder.getInstance().getCacheDirectory() + '/';
    }

    /**
     * Sets today's min and max temperatures from the first eight hourly forecast slots,
     * making sure that the max lies above and the min below the current temperature.
     *
     * @param currentWeatherData
     */
    private static void fixTemperatureBounds(WeatherData currentWeatherData){
        try {
            // 1000 and -1000 act as sentinels. If today has no hourly slots they stay unchanged,
            // and the checks below leave the day's high and low as parsed.
            float otherMinTemp = 1000;
            float otherMaxTemp = -1000;
            float temp = 0;

            // only the first 8 hourly slots are checked
            for (int j = 0; j < currentWeatherData.getDayForecast(0).getHours().size() && j < 8; j++) {
                try {
                    // A slot that fails to parse reuses the last parsed value, or 0 if none has
                    // parsed yet, and still counts toward min and max.
                    temp = Float.parseFloat(currentWeatherData.getDayForecast(0).getHour(j).temperature);
                } catch (NumberFormatException e) {
                    // ignore, just use the previous value
                }

                if (temp < otherMinTemp) {
                    otherMinTemp = temp;
                }
                if (temp > otherMaxTemp) {
                    otherMaxTemp = temp;
                }
            }

            if (otherMaxTemp != -1000) {
                // Compared as truncated ints so whole-degree display stays consistent. With every
                // slot at 14.2 and current 14.8, both truncate to 14, so the high becomes 15.8,
                // not a value that would show the same as the current temperature.
                if ((int)otherMaxTemp <= (int)currentWeatherData.getCurrent().temperature){
                    // keep rounding consistent:
                    otherMaxTemp = currentWeatherData.getCurrent().temperature + 1;
                }
                currentWeatherData.getDailyForecast(0).high = otherMaxTemp;
            }
            if (otherMinTemp != 1000) {
                // keep rounding consistent:
                if ((int)otherMinTemp >= (int)currentWeatherData.getCurrent().temperature){
                    // Same rule for the low: a minimum of 14.2 against current 14.8 truncates to
                    // 14 >= 14, so the low becomes 13.8.
                    otherMinTemp = currentWeatherData.getCurrent().temperature - 1;
                }
                currentWeatherData.getDailyForecast(0).low = otherMinTemp;
            }
        } catch (Exception e) {
            // Any failure, such as a missing day 0, is printed and keeps whatever high or low was
            // already written.
            e.printStackTrace();
        }
    }


    /**
     * Gives the same result as getCurrentData; method only appears in log lines.
     */
    public static WeatherData getForecastData(Context context, DefaultLocation w, boolean forceRequest, String method) {
        return fetchWeatherData(context, w,forceRequest, method);
    }
    /**
     * Fills weatherData in place through ForecastHandler, which is built around that object, and
     * returns the handler result. On failure the passed object is returned as the partial parse
     * left it.
     */
    private static WeatherData parseForecastData(WeatherData weatherData, DefaultLocation w, boolean forceRequest, String method) {
        synchronized (lock) {
            String url;
            InputStream is;
            InputSource inSrc;

            AppHolder.getInstance().log("[wea] getForecastData called from " + method + ", location/cityId = " + w.weatherCode + "/" + w.owmCityId);

            try {
                // Download XML
                url = "http://pro.openweathermap.org/data/2.5/forecast/daily?mode=xml";
                // Request data in metric units
                url += "&units=metric";
                // Insert the APPID
                url += "&APPID=YOUR_OWM_APP_ID";

                String locationstring;
                locationstring = "&lat=" + w.latitude + "&lon=" + w.longitude;
                url += locationstring;


                URL owmURL = new URL(url.replace(" ", "%20"));
                is = WeatherHttp.getStream(
                    owmURL, w.locationSearchId, MyLocation.indexOfLocation(w), getCachePath() + w.locationSearchId.toLowerCase() + ".omfd", forceRequest);

                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // External entities resolve to empty input
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                // Set the ContentHandler
                ForecastHandler forecastHandler = new ForecastHandler(weatherData);
                reader.setContentHandler(forecastHandler);

                // Parse the result
                InputStreamReader temp = new InputStreamReader(is, "UTF-8");
                inSrc = new InputSource(temp);
                inSrc.setEncoding("UTF-8");
                reader.parse(inSrc);

                // The stamp goes on the passed object before getResult, because fetchWeatherData
                // keeps that object, not the returned one.
                weatherData.setLastUpdate(Calendar.getInstance());
                weatherData = forecastHandler.getResult();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            return weatherData;
        }
    }

    /**
     * Fetches the current, daily and hourly weather data for a location
     *
     * @param context the Android context
     * @param w       the location for which to fetch the weather data
     */
    private static WeatherData fetchWeatherData(Context context, DefaultLocation w, boolean forceRequest, String method) {
        WeatherData weatherData;
        AppHolder.getInstance().log("[wea] OWM Requesting weather for " + w.locationName);

        // find timezone
        {
            String timezone;
            // The tag string is only a caller label for the timezone lookup.
            timezone = WeatherUtils.getTimezone(context, w, "OwmWeatherParser.getWeatherData");

            // An empty result means no timezone was found; w then keeps its previous timezone and
            // offset. Otherwise w is modified, so the caller's location carries the resolved zone
            // afterward.
            if (!timezone.equals("")) {
                w.timezone = timezone;
                w.timezoneOffset = StringUtils.toTimeZoneId(w.timezone);
            }

            // Current data must come first: it is the only step that creates the WeatherData, and
            // the later steps need an existing object to fill.
            weatherData = parseCurrentData(null, w, forceRequest, method);
            // no current conditions, no weather: the caller gets null as on any failed fetch
            if (weatherData == null)
                return null;

            CurrentConditions currentDayData = weatherData.getCurrent();
            // Copies the resolved zone onto the conditions, so the current data carries the same
            // timezone that the calls below pass as a zone id.
            currentDayData.timezone = w.timezone;

            // convert the times to the location's timezone
            if (currentDayData.sunrise.getTimeInMillis() != currentDayData.sunset.getTimeInMillis()) {
	            currentDayData.sunrise = DayNightCalculator.toZoneCalendar(currentDayData.sunrise.getTime(), StringUtils.toTimeZoneId(w.timezone));
	            currentDayData.sunset = DayNightCalculator.toZoneCalendar(currentDayData.sunset.getTime(), StringUtils.toTimeZoneId(w.timezone));
            }
	        // updatedAt and localTime are always moved into the location's zone, with the same
	        // zone id as sunrise and sunset.
	        currentDayData.updatedAt = DayNightCalculator.toZoneCalendar(currentDayData.updatedAt.getTime(), StringUtils.toTimeZoneId(w.timezone));
	        currentDayData.localTime = DayNightCalculator.toZoneCalendar(currentDayData.localTime.getTime(), StringUtils.toTimeZoneId(w.timezone));

            // The return values are ignored, so only what the handlers write into weatherData is
            // kept.
            parseForecastData(weatherData, w, forceRequest, method);
            // Hourly data must be parsed before the next two steps, which read today's hourly
            // slots.
            parseHourlyForecastData(weatherData, w, forceRequest, method);

            // Runs after the current and hourly parses, since it compares today's hourly
            // temperatures against the current temperature.
            fixTemperatureBounds(weatherData);

            // today's precipitation chance, from the hourly slots
            WeatherUtils.computePrecipitationChance(weatherData);
        }

        return weatherData;
    }

    /**
     * Same flow as parseForecastData, but ForecastSlotHandler writes into currentForecast in
     * place, from the hourly feed and its own cache name.
     */
    private static WeatherData parseHourlyForecastData(WeatherData currentForecast, DefaultLocation w, boolean forceRequest, String method) {
        synchronized (lock) {
            String url;
            InputStream is;
            InputSource inSrc;

            AppHolder.getInstance().log("[wea] getHourlyForecastData called from " + method + ", location/cityId = " + w.weatherCode + "/" + w.owmCityId);

            try {
                // Download XML
                url = "http://pro.openweathermap.org/data/2.5/forecast?mode=xml";
                // Request data in metric units
                url += "&units=metric";

                url += "&APPID=YOUR_OWM_APP_ID";

                String locationstring;
                locationstring = "&lat=" + w.latitude + "&lon=" + w.longitude;
                url += locationstring;

                URL owmURL = new URL(url.replace(" ", "%20"));
                is = WeatherHttp.getStream(
                    owmURL, w.locationSearchId, MyLocation.indexOfLocation(w), getCachePath() + w.locationSearchId.toLowerCase() + ".omf_h", forceRequest);

                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // External entities resolve to empty input
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                // Set the ContentHandler
                ForecastSlotHandler forecastSlotHandler = new ForecastSlotHandler(currentForecast);
                reader.setContentHandler(forecastSlotHandler);

                // Parse the result
                InputStreamReader temp = new InputStreamReader(is, "UTF-8");
                inSrc = new InputSource(temp);
                inSrc.setEncoding("UTF-8");
                reader.parse(inSrc);

                // As in the daily parse, the stamp lands on the passed object that
                // fetchWeatherData keeps; a failure before this line leaves it unstamped.
                currentForecast.setLastUpdate(Calendar.getInstance());
                currentForecast = forecastSlotHandler.getResult();
            } catch (Exception e) {
                // Logged only, so a failed hourly fetch still lets fetchWeatherData continue to
                // the bounds and precipitation steps with whatever slots exist.
                ErrorLogger.log(e);
            }

            return currentForecast;
        }
    }
}
