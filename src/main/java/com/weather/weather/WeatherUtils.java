/*
 * Turns raw weather text into display strings and icon ids, chooses how each provider's data is
 * loaded, and starts the background fetches that refresh stored locations. The formatters
 * (temperature, wind, pressure, rain, distance) parse numbers, mostly accepting a comma as the
 * decimal separator, and fall back to an empty, "-", zero or echoed value when parsing fails.
 * requestWeatherData stores the caller's listener in a static field and then starts one
 * WeatherFetchTask per location, each given the shared callback. When a task finishes, the
 * callback copies the data into MyLocation.locations and saves it, then reports to the listener
 * or, when none is set, sends a broadcast. The hourly helpers scan the first day's hour entries
 * and expect them in ascending order.
 */
package com.weather.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.weather.location.DefaultLocation;
import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.model.WeatherData;
import com.weather.weather.geo.TimezoneLookup;
import com.weather.weather.owm.OwmWeatherParser;
import com.weather.weather.owm.WeatherFileCleaner;
import com.weather.weather.yrno.ForecastLoader;
import com.weather.weather.forecast2.WeatherLoader;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.DateFormatter;
import com.weather.weather.support.DistanceUnit;
import com.weather.weather.support.FileCache;
import com.weather.weather.support.PrecipUnit;
import com.weather.weather.support.PressureUnit;
import com.weather.weather.support.WindUnit;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static members and is used without creating instances.
 */
public final class WeatherUtils {

    /**
     * Passed to every WeatherFetchTask that requestWeatherData starts, so all fetches report
     * through this one object and are told apart only by locationIndex.
     */
    static WeatherCallback callback = new WeatherCallback() {

        // Stores a usable result for the given location, then sends exactly one notification: a
        // listener call when a listener is set, otherwise a broadcast.
        @Override
        public final void onWeatherResult(Context context, WeatherData weatherData, int locationIndex) {
            boolean success = false;
            // A null result skips storing but still notifies below, with success reported as
            // false.
            if (weatherData != null) {
                try {
                    // A result counts as usable only when it has a current condition with a
                    // non-null description; otherwise it is logged and the stored data is left as
                    // it was.
                    if (weatherData.getCurrent() != null && weatherData.getCurrent().description != null) {
                        success = true;
                        // The slot is created on first use so that copyFrom has a target; later
                        // results are copied into the same object rather than replacing the
                        // reference.
                        if (MyLocation.locations.getLocation(locationIndex).weatherData == null) {
                            MyLocation.locations.getLocation(locationIndex).weatherData = new WeatherData();
                        }
                        AppHolder.getInstance().log("[wea] Copying weather data");
                        MyLocation.locations.getLocation(locationIndex).weatherData.copyFrom(weatherData);
                        AppHolder.getInstance().log("[wea] Saving locations");
                        // All locations are persisted after each successful copy, so several
                        // fetches finishing together each trigger their own save.
                        ManualLocations.save(MyLocation.locations, false);
                    } else {
                        AppHolder.getInstance().log("[wea]  !!!!! WeatherUtilities.gotWeather, weatherData.CurrentCondition = " + weatherData.getCurrent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The listener is read when the result arrives, not when the task started, so a later
            // requestWeatherData call redirects results from tasks that are still running.
            if (listener != null) {
                AppHolder.getInstance().log("[wea] calling gotWeather");
                
                listener.onResult(context, success, locationIndex);
            } else {
                AppHolder.getInstance().log("[wea] Broadcasting weather update intent");
                // Broadcast the index of the updated location

                Intent intent = new Intent(AppHolder.getInstance().getBroadcastAction());
                // Receivers find out which location changed from the index stored under
                // LOCATION_INDEX_KEY.
                intent.putExtra(WeatherPreferences.LOCATION_INDEX_KEY, locationIndex);
                context.sendBroadcast(intent);
            }

        }
    };

    /**
     * Replaced on every requestWeatherData call and may be null; null makes the callback broadcast
     * instead.
     */
    static ResultCallback listener = null;

    @SuppressWarnings("javadoc")
    public static int convertTemperature(float temperature, boolean metric) {
        // The input is Celsius and the result is truncated toward zero: 21.7 gives 21 when metric
        // and 1.8*21.7+32 = 71.06, so 71, otherwise; -0.5 gives 0.
        return metric ? (int) temperature : (int) ((1.8f * temperature) + 32f);
    }

    /**
     * Finds the last hourly entry at or before hourOfDay whose next entry is later, and compares
     * the two temperatures: 1 for rising, -1 for falling, 0 for equal or unknown. With hours 9,
     * 12, 15, temperatures "10", "13", "11" and hourOfDay 13, index becomes 1, and 13 > 11 gives
     * -1.
     */
    @SuppressWarnings("javadoc")
    public static int getTemperatureTrend(WeatherData data, int hourOfDay) {
        try {
            ArrayList<HourlyEntry> entries = data.getFirstDayForecast().getHours();
            // index stays -1 when every entry is at or before hourOfDay; it also becomes -1 when
            // the first entry is already later. Both cases return 0.
            int index = -1;
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).hour <= hourOfDay) {
                    continue;
                }
                index = i - 1;
                break;
            }
            // A following entry is required, so the last entry can never produce a trend.
            if ((index < entries.size() - 1) && (index >= 0)) {
                float t1 = Float.parseFloat(entries.get(index).temperature);
                float t2 = Float.parseFloat(entries.get(index + 1).temperature);
                return t1 < t2 ? 1 : (t1 > t2 ? -1 : 0);
            } else {
                return 0;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Truncates the parsed bearing to whole degrees and maps it to one of 16 sectors about 22.5
     * degrees wide. 0 to 10, 350 and above, negative values and unparsable text all give north.
     * For example, 200 is below 214, so it gives SSW.
     */
    @SuppressWarnings("javadoc")
    public static int getWindBearingIcon(String direction) {
        int iWindBearing = 0;
        String windDirAsString = direction.replace(",", ".");
        try {
            iWindBearing = (int) Double.parseDouble(windDirAsString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Sector boundaries are shared with getWindBearingIconAlt and getCompassDirection; all
        // three must change together to stay consistent.
        return (iWindBearing >= 11) && (iWindBearing <= 349) ? (iWindBearing < 34 ? Constants.WIND_NNE
                : iWindBearing < 56 ? Constants.WIND_NE : iWindBearing < 79 ? Constants.WIND_ENE
                : iWindBearing < 101 ? Constants.WIND_E : iWindBearing < 124 ? Constants.WIND_ESE
                : iWindBearing < 146 ? Constants.WIND_SE : iWindBearing < 169 ? Constants.WIND_SSE
                : iWindBearing < 191 ? Constants.WIND_S : iWindBearing < 214 ? Constants.WIND_SSW
                : iWindBearing < 236 ? Constants.WIND_SW : iWindBearing < 259 ? Constants.WIND_WSW
                : iWindBearing < 281 ? Constants.WIND_W : iWindBearing < 304 ? Constants.WIND_WNW
                : iWindBearing < 326 ? Constants.WIND_NW : iWindBearing <= 349 ? Constants.WIND_NNW
                : Constants.WIND_N) : Constants.WIND_N;
    }

    @SuppressWarnings("javadoc")
    public static int getDayOfWeek(Date date) {
        // The result uses Calendar numbering, 1 = Sunday through 7 = Saturday, in the device's
        // default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Loads data for one location from the chosen provider. It returns null for a provider not
     * handled here or when the loader returns null. FORECA and WUN both go through
     * WeatherLoader.loadWeather.
     */
    @SuppressWarnings("javadoc")
    public static WeatherData getWeatherData(Context context, WeatherProvider provider, DefaultLocation location, boolean forceLoad) {
        WeatherData result = null;

        if (provider == WeatherProvider.FORECA) {
            AppHolder.getInstance();
            result = WeatherLoader.loadWeather(location, forceLoad);
        } else if (provider == WeatherProvider.OWM) {
            // indexOf relies on equals; index 0 is the device's own location only while
            // useMyLocation is set.
            int index = MyLocation.locations.getLocations().indexOf(location);
            boolean isMyLocation = MyLocation.useMyLocation && (index == 0);
            
            // Only the device's own location tries the forecast call; every other location goes
            // straight to current conditions.
            if (isMyLocation) {
                // For the current location, try the forecast first
                AppHolder.getInstance();
                result = OwmWeatherParser.getForecastData(context, location, forceLoad, "getOwmWeatherData");
            }
            // The current-conditions call is also the fallback when the forecast call for the own
            // location returns null.
            if (result == null) {
                // There was no forecast, so fall back to current conditions
                AppHolder.getInstance();
                result = OwmWeatherParser.getCurrentData(context, location, forceLoad, "getOwmWeatherData");
            }
        } else if (provider == WeatherProvider.WUN) {
            AppHolder.getInstance();
            result = WeatherLoader.loadWeather(location, forceLoad);
        } else if (provider == WeatherProvider.YR) {
            
            MyLocation.locations.getLocations().indexOf(location);
            result = ForecastLoader.fetch(context, location, forceLoad, "getYrNoWeatherData");
        }

        return result;
    }

    /**
     * Strips "in" and "mm" from the text, treats the number as millimetres, and uses 0 when the
     * text cannot be parsed (for example, a comma decimal). In inches, 30 mm gives 30*0.0393701 =
     * 1.181, shown as "1.18". DecimalFormat uses the default locale's symbols.
     */
    @SuppressWarnings({ "deprecation", "javadoc" })
    public static CharSequence formatRain(String precipitationText, PrecipUnit units) {
        Double raindouble = 0.0;
        try {
            // Clean up the rain volume value from possible unit types
            raindouble = Double.parseDouble(
                    precipitationText.trim().replace("in", "").replace("mm", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        String result = "";

        switch (units) {
            case mm:
                // "#.##" keeps at most two decimals and drops trailing zeros, so 2.50 mm shows as
                // "2.5".
                result = formatNumber(raindouble * 1.0, "#.##") + " " + AppHolder.getInstance().getContext().getResources().getString(R.string.millimetres);
                break;
            default:
                result = formatNumber(raindouble * 0.0393701, "#.##") + "  " + AppHolder.getInstance().getContext().getResources().getString(R.string.inches);
                break;
        }
        return result;
    }

    @SuppressWarnings({ "deprecation", "javadoc" })
    public static CharSequence formatDistance(String distanceText, DistanceUnit units) {
        String result = "";
        try {
            distanceText = distanceText.replace(",", ".");
            switch (units) {
                case km:
                    result = Double.parseDouble(distanceText) + " km";
                    break;
                case m:
                    result = (int) (Double.parseDouble(distanceText) * 1000.0) + " m";
                    break;
                case mi:
                    result = formatNumber(Double.parseDouble(distanceText) * 0.621371, "#.#") + " mi";
                    break;
                default:
                    result = formatNumber(Double.parseDouble(distanceText) * 0.621371, "#.#") + " mi";
                    break;
            }
        } catch (NumberFormatException e) {
            // Unparsable text is returned as given, with commas already replaced; "unlimited" in
            // any letter case becomes the localized string.
            result = distanceText;
            if (result.toLowerCase().equals("unlimited")) {
                result = AppHolder.getInstance().getContext().getResources().getString(R.string.unlimited);
            }
        }
        return result;
    }

    /**
    * Calculate the wind chill in celsius based on air temperature (in °C) and wind speed (in km/h).
    * Outside -50..10 °C or below 4.8 km/h the temperature itself is returned.
    * The values are converted to °F and mph and the wind chill temperature is computed as:
    * Twc = 35.74 + 0.6215T - 35.75V^0.16 + 0.4275TV^0.16
    *
    * @param temp air temperature in °C
    * @param windSpeed wind speed in km/h
    * @return wind chill as text
    */
    public static String getWindChill(float temp, String windSpeed) {
        String result = "";
        try {
            float windSpeedFloat = Float.parseFloat(windSpeed);
            // The casts truncate toward zero, so -50.9 and 10.9 still pass the range test. The
            // untouched path returns String.valueOf(float), for example "12.5", while the computed
            // path returns a whole number.
            if ((int) temp < -50 || (int) temp > 10 || windSpeedFloat < 4.8f) {
                result = String.valueOf(temp);
            } else {
                // Worked case: temp -5 and windSpeed "20". Then 20/1.6093 = 12.43 mph, raised to
                // 0.16 is 1.497. tempF = 23, so windChillF = 35.74+14.29-53.51+14.72 = 11.24.
                // (11.24-32)/1.8 = -11.5, which truncates to "-11".
                double windPow = Math.pow(windSpeedFloat / 1.6093f, 0.16f);
                double tempF = 9 * temp / 5 + 32; // in F

                double windChillF = 35.74 + 0.6215 * tempF - 35.75 * windPow + 0.4275 * tempF * windPow;
                // Convert to celsius
                result += (int) ((windChillF - 32) / 1.8);
            }
        } catch (NumberFormatException e) {
            // Unparsable wind speed gives the temperature truncated to an int.
            result += (int) temp;
        }
        return result;
    }

    /**
    * Format temperature
    *
    * @param temp The temperature value to format
    * @param isMetric true for Celsius, false for Fahrenheit
    * @param showUnitLabel true to append the unit letter
    * @return textual representation of temperature value
    */
    public static String formatTemperatureWithUnit(float temp, boolean isMetric, boolean showUnitLabel) {
        String result = "";
        // Values at or below -1000 mark missing data and produce an empty string.
        if (temp <= -1000) {
            // No data
            result = "";
        } else {
            // The value is converted with convertTemperature: 21.7 gives "21°C" when metric with
            // the label shown, and "71°F" otherwise.
            result = "" + convertTemperature(temp, isMetric) + "°";
            result += showUnitLabel ? isMetric ? "C" : "F" : "";
        }
        return result;
    }

    /**
    * @param dayAdd day offset from the start of the current week
    * @return upper-case English short day name
    */
    public static String getDayName(int dayAdd) {
        Calendar calendar = Calendar.getInstance();
        // Moves back by today's day-of-week number and then forward by dayAdd, so dayAdd 1 is this
        // week's Sunday. On a Wednesday (4), the shift is -4+1 = -3 days, giving "SUN"; dayAdd 8
        // is the next Sunday.
        calendar.add(Calendar.DAY_OF_YEAR, -1 * calendar.get(Calendar.DAY_OF_WEEK) + dayAdd);
        // The English locale keeps the names fixed regardless of device language.
        SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.ENGLISH);
        String result = format.format(calendar.getTime()).toUpperCase();
        return result.length() == 1 ? format.format(calendar.getTime()).toUpperCase() : format.format(calendar.getTime()).toUpperCase();
    }

    /**
    * @param language language code, e.g. "de"
    * @param dayOfWeek Calendar day of week, 1 = Sunday
    * @return short day name in that language
    */
    public static String getLocalizedDayName(String language, int dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves the date within the current week, so only the day name
        // matters; the locale is built from the bare language code.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return new SimpleDateFormat("EEE", new Locale(language)).format(calendar.getTime());
    }

    /**
    * @param units true for Celsius, false for Fahrenheit
    * @return temperature with degree sign and unit letter
    */
    public static String formatTemperature(int temperature, boolean units) {
        // No conversion is applied; only the unit letter changes, with true giving "C".
        return "" + temperature + "°" + (units ? "C" : "F");
    }
    
    /**
    * Get textual representation of weather condition
    * @param context
    * @param conditionValue An weather condition value. 
    * @return Textual representation of weather condition
    */
    public static String getConditionName(Context context, int conditionValue) {
        // Index in array is 0-based while condition values are 1-based
        return context.getResources().getStringArray( ArrayIds.CONDITION_NAMES)[conditionValue - 1];
    }
    
    /**
    * @param location
    * @param calledFrom
    * @return timezone of the location
    */
    public static String getTimezone(Context context, DefaultLocation location, String calledFrom) {
        // A new lookup is made on each call, and it is always asked for English names ("en").
        TimezoneLookup gTimezone = new TimezoneLookup();
        String result = "";
        AppHolder.getInstance().log("[wea] >>> ---------------------------------------------------------------");
        AppHolder.getInstance().log("[wea] >>> getTimezone [" +  location.locationSearchId + "], called from " + calledFrom);
        
        AppHolder.getInstance().log("[wea] Calling GoogleTimezone.getTimezone");
        result = gTimezone.getTimezone(context, location, "en", calledFrom);
        
        AppHolder.getInstance().log("[wea] Returning timezone = " + result);
        return result;
    }

    /**
    * @param location
    * @return name of the location
    */
    public static String getLocationName(DefaultLocation location) {
        // Returns the stored field directly, so it may be null if the location never set a name.
        return location.locationName;
    }

    /**
    * @param weatherData
    * @param night
    * @return text of the current condition
    */
    public static String getConditionText(WeatherData weatherData, boolean night) {
        String result = "";
        // The provider's own description text is used only for WUN, and only when the resource
        // label at the CLOUDS_SUNNY index is exactly "Sunny". In every other case, the condition
        // code is mapped to a name with the day or night variant.
        if (AppHolder.getInstance().getProvider() == WeatherProvider.WUN
                && AppHolder.getInstance().getContext().getResources().getStringArray(ArrayIds.CONDITION_LABELS)[WeatherCondition.CLOUDS_SUNNY.labelIndex].equals("Sunny")) {
            result = weatherData.getCurrent().description;
        } else {
            result = WeatherFormatter.getConditionName(AppHolder.getInstance().getContext(), weatherData.getCurrent().condition, night);
        }
        return result;
    }

    /**
    * @param dailyForecast
    * @param night
    * @return text of the forecast condition
    */
    public static String getDayConditionText(DailyForecast dailyForecast, boolean night) {
        String result = "";
        // Same choice as getConditionText, applied to a daily forecast's description and
        // condition.
        if (AppHolder.getInstance().getProvider() == WeatherProvider.WUN
                && AppHolder.getInstance().getContext().getResources().getStringArray(ArrayIds.CONDITION_LABELS)[WeatherCondition.CLOUDS_SUNNY.labelIndex].equals("Sunny")) {
            result = dailyForecast.description;
        } else {
            result = WeatherFormatter.getConditionName(AppHolder.getInstance().getContext(), dailyForecast.condition, night);
        }
        return result;
    }

    /**
     * Same choice as getConditionText, applied to a single hourly entry.
     */
    public static String getHourConditionText(HourlyEntry entry, boolean night) {
        String result = "";
        if (AppHolder.getInstance().getProvider() == WeatherProvider.WUN
                && AppHolder.getInstance().getContext().getResources().getStringArray(ArrayIds.CONDITION_LABELS)[WeatherCondition.CLOUDS_SUNNY.labelIndex].equals("Sunny")) {
            result = entry.description;
        } else {
            result = WeatherFormatter.getConditionName(AppHolder.getInstance().getContext(), entry.condition, night);
        }
        return result;
    }

    
    @SuppressWarnings("javadoc")
    @SuppressLint("DefaultLocale")
    private static String formatNumber(Double number, String format) {
        // A new DecimalFormat is made per call. "#" patterns drop trailing zeros, so 760.0 with
        // "#.#" prints "760", and the default locale's decimal symbol is used.
        DecimalFormat decimalFormat = new DecimalFormat(format);
        return decimalFormat.format(number);
    }

    @SuppressWarnings("javadoc")
    @SuppressLint("DefaultLocale")
    public static String formatPressure(String pressureText, PressureUnit unit) {
        String result = "-";
        try {
            pressureText = pressureText.replace(",", ".");
            switch (unit) {
                case mbar:
                    result = formatNumber(Double.parseDouble(pressureText), "#") + " mB";
                    break;
                case mmhg:
                    result = formatNumber(Double.parseDouble(pressureText) * 0.750061683, "#.#") + " mmHg";
                    break;
                case inhg:
                    result = formatNumber(Double.parseDouble(pressureText) * 0.0295299830714, "#.##") + " inHg";
                    break;
                case pa:
                    result = formatNumber(Double.parseDouble(pressureText) * 100, "#.#") + " Pa";
                    break;
                case hpa:
                    result = formatNumber(Double.parseDouble(pressureText) * 1.0, "#.#") + " hPa";
                    break;
                case kpa:
                    result = formatNumber(Double.parseDouble(pressureText) * 0.1, "#.#") + " kPa";
                    break;
                case psi:
                    result = formatNumber(Double.parseDouble(pressureText) * 0.0145037738, "#.#") + " psi";
                    break;
                case bar:
                    result = formatNumber(Double.parseDouble(pressureText) * 0.001, "#.##") + " bar";
                    break;
                case atm:
                    result = formatNumber(Double.parseDouble(pressureText) * 0.000986923267, "#.##") + " atm";
                    break;
                default:
                    result = formatNumber(Double.parseDouble(pressureText), "#") + " mB";
                    break;
            }
        } catch (NumberFormatException e) {
            // Do nothing
        }
        return result;
    }

    @SuppressWarnings({ "deprecation", "javadoc" })
    public static String formatWind(String windText, WindUnit unit, boolean showGeographicDirection) {
        String result = "";
        try {
            // Localized unit labels are first turned into the plain tokens "kmph" and "mph", so
            // the scan below can recognise them in any language.
            windText = windText.replace(",", ".")
                    .replace(AppHolder.getInstance().getContext().getResources().getString(R.string.unit_kmph), "kmph")
                    .replace(AppHolder.getInstance().getContext().getResources().getString(R.string.unit_mph), "mph");
            String[] split = windText.split(" ");
            String[] tokens = windText.split(" ");
            double windKmph = 0.0;
            double windMph = 0.0;
            DecimalFormat formatter = new DecimalFormat("#.#");
            // Expects space-separated text such as "10 mph SW". The number is the token just
            // before the first unit token, and the other unit is derived from it: 10 mph is
            // 16.09344 km/h.
            for (int i = 0; i < split.length; i++) {
                if (split[i].toLowerCase().equals("mph")) {
                    // The token before the unit must be a number; a NumberFormatException there is
                    // caught below.
                    windMph = Double.parseDouble(split[i - 1]);
                    windKmph = windMph * 1.609344;
                    break;
                } else if (split[i].toLowerCase().equals("kmph")) {
                    windKmph = Double.parseDouble(split[i - 1]);
                    windMph = windKmph / 1.609344;
                    break;
                }
            }
        
            switch (unit) {
                case kmph:
                    // kmph, mph, m/s and knots all round to one decimal: 10 mph gives "16.1" km/h
                    // or "4.5" m/s.
                    result = formatter.format(windKmph);
                    result += " " + AppHolder.getInstance().getContext().getResources().getString(R.string.unit_kmph);
                    break;
                case mph:
                    result = formatter.format(windMph);
                    result += " " + AppHolder.getInstance().getContext().getResources().getString(R.string.unit_mph);
                    break;
                case mps:
                    result = formatter.format(/* m/s */ windKmph * 0.277778);
                    result += " " + AppHolder.getInstance().getContext().getResources().getString(R.string.unit_mps);
                    break;
                case knots:
                    result = formatter.format(windKmph * 0.539957);
                    result += " " + AppHolder.getInstance().getContext().getResources().getString(R.string.unit_knots);
                    break;
                case beaufort:
                    // Thresholds are in km/h; 16.09 km/h is below 21, so it gives 3.
                    int beaufort = 0;
                    if (windKmph < 2)
                        beaufort = 0;
                    else if (windKmph < 6)
                        beaufort = 1;
                    else if (windKmph < 13)
                        beaufort = 2;
                    else if (windKmph < 21)
                        beaufort = 3;
                    else if (windKmph < 31)
                        beaufort = 4;
                    else if (windKmph < 41)
                        beaufort = 5;
                    else if (windKmph < 51)
                        beaufort = 6;
                    else if (windKmph < 62)
                        beaufort = 7;
                    else if (windKmph < 75)
                        beaufort = 8;
                    else if (windKmph < 90)
                        beaufort = 9;
                    else if (windKmph < 104)
                        beaufort = 10;
                    else if (windKmph < 120)
                        beaufort = 11;
                    else
                        beaufort = 12;
                    result = "" + beaufort;
                    result += " " + AppHolder.getInstance().getContext().getResources().getString(R.string.unit_beaufort);
                    break;
                // kmph is default
                default:
                    result = formatter.format(windKmph);
                    result += " " + AppHolder.getInstance().getContext().getResources().getString(R.string.unit_kmph);
                    break;
            }
            // Direction is taken only from the third token and only when the speed is non-zero, so
            // calm wind shows no direction.
            if (showGeographicDirection && (windKmph != 0) && (tokens.length > 2)) {
                result += " " + localizeCompass(tokens[2]);
            }
        } catch (NumberFormatException e) {
            // On a parse failure, the normalised text (commas replaced, unit labels swapped) is
            // returned instead of a formatted value.
            result = windText;
            e.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("javadoc")
    public static String getWindChillText(String temperature, String windSpeed) {
        String result = "";
        try {
            // Unparsable temperature text is treated as 0 °C rather than failing.
            result = getWindChill(Float.parseFloat(temperature), windSpeed);
        } catch (NumberFormatException e) {
            result = getWindChill(0.0f, windSpeed);
        }
        return result;
    }
    
    public static String formatFeelsLikeText(String temperature, boolean metric) {
        // A comma is accepted as the decimal separator; unparsable text yields an empty string.
        temperature = temperature.replace(",", ".");
        String result = "";
        try {
            result = formatTemperatureWithUnit(Float.parseFloat(temperature), metric, true);
        } catch (NumberFormatException e) {
            // Do nothing
        }
        return result;

    }

    /**
    * @param resultCallback
    * @param locationId Location index, or -1 for all locations
    * @param source Name of calling method, for debug purposes
    * @param forceRequest passed on to the fetch task
    */
    public static void requestWeatherData(ResultCallback resultCallback, int locationId, String source, boolean forceRequest) {
        AppHolder.getInstance().log("[wea] requestWeatherData, called from " + source + ", locationIndex=" + locationId + ", language=" + AppHolder.getInstance().getLanguage());
        
        // The listener must be stored before any task starts, because the shared callback reads it
        // when each result arrives.
        listener = resultCallback;
        
        // -1 means every location, capped at the first 10; each one gets its own task, and results
        // come back once per location in any order.
        if (locationId == -1) {
            // Request weather for all locations
            
            for(int i = 0; i < MyLocation.locations.count() && i < 10; i++) {
                AppHolder.getInstance().log("[wea] Requesting weather for location " + i);

                // From HONEYCOMB on, plain execute runs tasks one at a time, so the thread pool is
                // requested to let fetches for several locations run in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new WeatherFetchTask(AppHolder.getInstance().getContext(), AppHolder.getInstance().getProvider(), callback, i, forceRequest)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new WeatherFetchTask(AppHolder.getInstance().getContext(), AppHolder.getInstance().getProvider(), callback, i, forceRequest).execute();
                }
            }
        } else {
            // Specific location is being requested
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new WeatherFetchTask(AppHolder.getInstance().getContext(), AppHolder.getInstance().getProvider(), callback, locationId, forceRequest)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new WeatherFetchTask(AppHolder.getInstance().getContext(), AppHolder.getInstance().getProvider(), callback, locationId, forceRequest).execute();
            }
        }
    }

    /**
    * Computes precipitation chance for today
    */
    public static void computePrecipitationChance(WeatherData weatherData) {
        // Initialize variables
        int result = 0;
        // Counts the entries examined; it is also the index of the next entry in the loop.
        int countTotal = 0;
        int hour = 0;
        
        // At least one hourly entry is required for the first-day forecast, because entries.get(0)
        // is read unconditionally.
        ArrayList<HourlyEntry> entries = weatherData.getFirstDayForecast().getHours();
        hour = entries.get(0).hour;
        float percentage = 0;

        // The entries up to the next midnight count; a first entry at hour 0 starts today's.
        while ((hour != 0 || countTotal == 0) && countTotal < entries.size()) {
            // An entry counts when its precipitation parses to a value above zero.
            result += hasPrecipitation(entries.get(countTotal).precipitation);
            countTotal++;
            hour = countTotal < entries.size() ? entries.get(countTotal).hour : 0;
        }
        // Integer division happens before the value is stored as a float, so the percentage is
        // truncated. Hours 18, 21, 0 with rain only at 18 examine two entries and give 1*100/2 =
        // 50; one rainy entry out of three gives 33.
        percentage = countTotal > 0 ? result * 100 / countTotal : 0;
        
        // Stored as a whole-number string on the current condition, which must be non-null.
        weatherData.getCurrent().chanceOfRain = "" + (int) percentage;
    }

    /**
    * @param locationId
    * @return Local hour at specified location
    */
    public static int getLocalHour(int locationId) {
        // The location is looked up for every index before the branch, even when its timezone is
        // not used.
        DefaultLocation location = MyLocation.locations.getLocation(locationId);
        
        // The device's own location uses the default time zone; other locations use their stored
        // timezone. "HH" gives 0 to 23.
        if (locationId == 0 && AppHolder.getInstance().getUseMyLocation()) {
            return Integer.parseInt(DateFormatter.formatDateInZone(Calendar.getInstance().getTime(), TimeZone.getDefault(), "HH"));
        } else {
            return Integer.parseInt(DateFormatter.formatDate(Calendar.getInstance().getTime(), location.timezone, "HH"));
        }
    }

    /**
     * Returns the first index of a window of hourly entries, shifted so that at least 7 entries
     * remain after it when possible. When the first day's dayOfWeek equals today's Calendar day of
     * week minus one, the search starts at that day's first midnight entry. It then advances to
     * the current hour, or to the entry before the first later one.
     */
    public static int findForecastIndex(WeatherData weatherData, int locationId) {
        int startPos = 0;

        // Check if forecast scrolling is needed
        if (weatherData.getDayForecast(0).dayOfWeek == (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1)) {
            // Search for the first item at midnight
            for (startPos = 0; startPos < weatherData.getDayForecast(0).getHours().size(); startPos++) {
                int hour = weatherData.getDayForecast(0).getHour(startPos).hour;
                if (hour == 0 || hour == 24) {
                    break;
                }
            }
            // Clamping keeps 7 entries visible after a late midnight; with fewer than 7 entries in
            // total, it starts at 0.
            if (weatherData.getDayForecast(0).getHours().size() - startPos < 7) {
                startPos = weatherData.getDayForecast(0).getHours().size() - 7;
                startPos = startPos < 0 ? 0 : startPos;
            }
            startPos = startPos < 0 ? 0 : startPos;
        }
        DayForecast forecastDay = weatherData.getDayForecast(0);
        int currentHour = getLocalHour(locationId);
        // Midnight becomes 24 so it sorts after 21 when compared with entry hours, which are also
        // mapped from 0 to 24.
        if (currentHour == 0) {
            // Change midnight to 24 for algorithm to work
            currentHour = 24;
        }
        
        for (; startPos < forecastDay.getHours().size(); startPos++) {
            // Stop at the current hour, or at the entry before the first later one
            int hour = forecastDay.getHour(startPos).hour;
            if (hour == 0) {
                // Change midnight to 24 for algorithm to work
                hour = 24;
            }
            
            // Stepping back one keeps the entry covering the current hour. With hours 9, 12, 15
            // and currentHour 14, the loop stops at 15 and the result is 1.
            if (hour > currentHour) {
                startPos--;
                break;
            } else if (hour == currentHour) {
                break;
            }
        }
        
        // Example: 10 entries with hours 9, 12, 15, 18, 21, 0, 3, 6, 9, 12 and currentHour 22.
        // Midnight at index 5 maps to 24, which is later, so startPos becomes 4. Only 6 entries
        // remain, so startPos moves to 3.
        if (forecastDay.getHours().size() - startPos < 7) {
            startPos = forecastDay.getHours().size() - 7;
            startPos = startPos < 0 ? 0 : startPos;
        }
        return startPos >= 0 ? startPos : 0;
    }

    /**
     * Returns the index of the first entry after the current local hour, stopping at the last
     * entry or where the hours stop increasing. With hours 9, 12, 15 and currentHour 14, the
     * result is 2. With 9, 12, 15, 18, 21, 0 and currentHour 23, the result is the last index, 5.
     * At least one entry is required.
     */
    public static int findHourIndex(WeatherData weatherData, int locationId) {
        // Set Hourly forecast selection to the first entry which is either current hour or the next one
        DayForecast forecastDay = weatherData.getDayForecast(0);
        int currentHour = getLocalHour(locationId);
        int tempHour = 0;
        int pos = 0;
        // It is assumed that the hourly forecast entries are ascending order
        while (forecastDay.getHour(pos).hour <= currentHour) {
            if (pos >= forecastDay.getHours().size() - 1) {
                // Stop at last item
                break;
            } else if (forecastDay.getHour(pos).hour > tempHour) {
                tempHour = forecastDay.getHour(pos).hour;
                pos++;
            } else {
                break;
            }
        }
        return pos;
    }
    
    /**
    * @param direction wind bearing in degrees
    * @return alternative wind bearing icon
    */
    public static int getWindBearingIconAlt(String direction) {
        // Uses the same sector boundaries as getWindBearingIcon, returning the alternate icon
        // constants.
        int iWindBearing = 0;
        String windDirAsString = direction.replace(",", ".");
        try {
            iWindBearing = (int) Double.parseDouble(windDirAsString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return (iWindBearing >= 11) && (iWindBearing <= 349) ? (iWindBearing < 34 ? Constants.WIND_NNE_ALT
                : iWindBearing < 56 ? Constants.WIND_NE_ALT : iWindBearing < 79 ? Constants.WIND_ENE_ALT
                : iWindBearing < 101 ? Constants.WIND_E_ALT : iWindBearing < 124 ? Constants.WIND_ESE_ALT
                : iWindBearing < 146 ? Constants.WIND_SE_ALT : iWindBearing < 169 ? Constants.WIND_SSE_ALT
                : iWindBearing < 191 ? Constants.WIND_S_ALT : iWindBearing < 214 ? Constants.WIND_SSW_ALT
                : iWindBearing < 236 ? Constants.WIND_SW_ALT : iWindBearing < 259 ? Constants.WIND_WSW_ALT
                : iWindBearing < 281 ? Constants.WIND_W_ALT : iWindBearing < 304 ? Constants.WIND_WNW_ALT
                : iWindBearing < 326 ? Constants.WIND_NW_ALT : iWindBearing <= 349 ? Constants.WIND_NNW_ALT
                : Constants.WIND_N_ALT) : Constants.WIND_N_ALT;
    }

    /**
    * @param temperature
    * @param humidity
    * @return Dew point as text
    */
    public static String getDewPointText(String temperature, String humidity) {
        String result = "";
        try {
            // Unparsable temperature text is replaced by 0 °C.
            result = computeDewPoint(Float.parseFloat(temperature), humidity);
        } catch (NumberFormatException e) {
            result = computeDewPoint(0.0f, humidity);
        }
        return result;
    }

    /**
    * @param temperature
    * @param humidity
    * @return Dew point as integer value
    */
    public static String computeDewPoint(float temperature, String humidity) {
        // Uses the approximation Td = T - (100 - RH)/5, truncated toward zero: 20 °C at 60% gives
        // 20 - 8 = "12".
        float dewPoint = temperature - (100f - Float.parseFloat(humidity)) / 5f;
        return "" + (int) dewPoint;
    }
    
    /**
     * Uses the same 16 sectors as getWindBearingIcon, returning English abbreviations; unparsable
     * text gives "N".
     */
    public static String getCompassDirection(String windBearing) {
        int iWindBearing = 0;
        String windDirAsString = windBearing.replace(",", ".");
        try {
            iWindBearing = (int) Double.parseDouble(windDirAsString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return (iWindBearing >= 11) && (iWindBearing <= 349) ? (iWindBearing < 34 ? "NNE"
                : iWindBearing < 56 ? "NE" : iWindBearing < 79 ? "ENE"
                : iWindBearing < 101 ? "E" : iWindBearing < 124 ? "ESE"
                : iWindBearing < 146 ? "SE" : iWindBearing < 169 ? "SSE"
                : iWindBearing < 191 ? "S" : iWindBearing < 214 ? "SSW"
                : iWindBearing < 236 ? "SW" : iWindBearing < 259 ? "WSW"
                : iWindBearing < 281 ? "W" : iWindBearing < 304 ? "WNW"
                : iWindBearing < 326 ? "NW" : iWindBearing <= 349 ? "NNW"
                : "N") : "N";
    }
    
    public static String normalizeNumber(String number) {
        // Accept "," as decimal separator
        
        number = number.replace(",", ".");
        Double result = 0.0;
        try {
            // The result is always in Double.toString form: "3,5" gives "3.5", "7" gives "7.0",
            // and unparsable text gives "0.0".
            result = Double.parseDouble(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        return String.valueOf(result);
        
    }

    /**
    * @param date date in yyMMdd format
    * @return day of week of the date, or of today if it cannot be parsed
    */
    public static int getDayOfWeekFromDate(String date) {
        Calendar calendar = Calendar.getInstance();
        Date tempDate = calendar.getTime();
        try {
            // Uses a two-digit year and the default lenient parsing; if parsing fails, tempDate
            // keeps the current date, so today's day of week is returned.
            tempDate = new SimpleDateFormat("yyMMdd").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(tempDate);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    
    @SuppressWarnings("javadoc")
    public static int getWindSpeedCategory(String windSpeed) {

        double kmph = 0;
        windSpeed = windSpeed.replace(",", ".");
        try {
            windSpeed = windSpeed.replace(",", ".");
            kmph = Double.parseDouble(windSpeed);
        } catch (NumberFormatException e) {
            AppHolder.getInstance().log("[wea] Error parsing wind, " + windSpeed + ", " + e.getMessage());
        }
        int result = 0;
        double res = kmph;
        if (res <= 1)
            result = 0;
        else if (res <= 5.5)
            result = 1;
        else if (res < 11)
            result = 2;
        else if (res < 19)
            result = 3;
        else if (res < 28)
            result = 4;
        else if (res < 38)
            result = 5;
        else if (res < 49)
            result = 6;
        else if (res < 61)
            result = 7;
        else if (res < 74)
            result = 8;
        else if (res < 88)
            result = 9;
        else if (res < 102)
            result = 10;
        else if (res < 117)
            result = 11;
        else
            result = 12;
        return result;
    }

    /**
     * Builds a localized direction by concatenating the localized word for each N, S, E or W
     * letter: "NE" gives the north string followed by the east string. Any other characters are
     * dropped.
     */
    private static String localizeCompass(String baseBearing) {
        String loc = "";
        baseBearing = baseBearing.toUpperCase().trim();
        for (int i = 0; i < baseBearing.length(); i++) {
            if (baseBearing.charAt(i) == "N".charAt(0)) {
                loc += AppHolder.getInstance().getContext().getResources().getString(R.string.north);
            } else if (baseBearing.charAt(i) == "S".charAt(0)) {
                loc += AppHolder.getInstance().getContext().getResources().getString(R.string.south);
            } else if (baseBearing.charAt(i) == "E".charAt(0)) {
                loc += AppHolder.getInstance().getContext().getResources().getString(R.string.east);
            } else if (baseBearing.charAt(i) == "W".charAt(0)) {
                loc += AppHolder.getInstance().getContext().getResources().getString(R.string.west);
            }
        }
        return loc;
    }


    private static int hasPrecipitation(String precipitation) {
        int result = 0;
        try {
            float pr = Float.parseFloat(precipitation);
            // Gives 1 only for a value above zero; zero, negative or unparsable text all give 0,
            // which computePrecipitationChance sums.
            result = pr > 0 ? 1 : 0;
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }

    /**
    * Clears given cache directory
    * @param cacheDir
    */
    public static void clearWeatherCache(String cacheDir) {
        // OWM
        WeatherFileCleaner.clearCache(cacheDir);

        // Cached files are cleared by name extension in cacheDir. OWM files are handled by
        // WeatherFileCleaner above.
        FileCache.clearFiles(new File(cacheDir), "wunc");
        FileCache.clearFiles(new File(cacheDir), "wunl");
        FileCache.clearFiles(new File(cacheDir), "wunf");
        FileCache.clearFiles(new File(cacheDir), "wunf_c");
        FileCache.clearFiles(new File(cacheDir), "wunf_f");
        FileCache.clearFiles(new File(cacheDir), "wunf_h");
        // The single-argument overload is called after the extension-specific passes for this
        // group.
        FileCache.clearFiles(new File(cacheDir));

        // A second group of extensions is cleared the same way, again followed by the
        // single-argument call.
        FileCache.clearFiles(new File(cacheDir), "forc");
        FileCache.clearFiles(new File(cacheDir), "forl");
        FileCache.clearFiles(new File(cacheDir), "forf");
        FileCache.clearFiles(new File(cacheDir));
    }

}
