/*
 * Decides whether a moment counts as night in one of three ways: from coordinates via
 * SunriseCalculator and SunTimesCalculator, from given sunrise and sunset calendars, or from fixed
 * day-start and day-end hours. The two calculators are static and reused, so every isNightAt call
 * reconfigures the same instances. toZoneCalendar supports the sun-time comparisons: it turns an
 * instant into a calendar whose fields read as the wall clock of the target zone.
 */
package com.weather.astronomy;

import com.weather.weather.support.AppHolder;
import com.weather.weather.support.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.weather.astronomy.SunTimesCalculator;
import com.weather.astronomy.SunriseCalculator;

public final class DayNightCalculator {
  /**
   * Created by the first isNightAt call with a location and reconfigured by later calls.
   */
  private static SunriseCalculator sunCalc = null;
  private static SunTimesCalculator sunTimes = null;

  public static Calendar toZoneCalendar(Date date, String timeZoneId) {
    return toZoneCalendar(date, TimeZone.getTimeZone(timeZoneId));
  }

  // Copies the wall-clock fields of the given instant in the zone into a default-zone calendar.
  public static Calendar toZoneCalendar(Date date, TimeZone timezone) {
    // With a default zone of UTC, 12:00 UTC in a UTC+2 zone yields a calendar reading 14:00. Its
    // millis therefore differ from the input by the difference between the two zones' offsets.
    GregorianCalendar gregoriancalendar = new GregorianCalendar(timezone);
    gregoriancalendar.setTimeInMillis(date.getTime());
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, gregoriancalendar.get(Calendar.YEAR));
    calendar.set(Calendar.MONTH, gregoriancalendar.get(Calendar.MONTH));
    calendar.set(Calendar.DATE, gregoriancalendar.get(Calendar.DATE));
    calendar.set(Calendar.HOUR_OF_DAY, gregoriancalendar.get(Calendar.HOUR_OF_DAY));
    calendar.set(Calendar.MINUTE, gregoriancalendar.get(Calendar.MINUTE));
    calendar.set(Calendar.SECOND, gregoriancalendar.get(Calendar.SECOND));
    calendar.set(Calendar.MILLISECOND, gregoriancalendar.get(Calendar.MILLISECOND));
    return calendar;
  }

  @Deprecated
  public static boolean isNightAt(double latitude, double longitude, String timeZoneName) {
    boolean night;
    TimeZone timezone;
    // A null or empty name uses the device default zone; other names go through
    // StringUtils.toTimeZoneId.
    if (timeZoneName == null)
      timeZoneName = "";
    if (timeZoneName.equals(""))
      timezone = TimeZone.getDefault();
    else
      timezone = TimeZone.getTimeZone(StringUtils.toTimeZoneId(timeZoneName));
    // Latitude and longitude both exactly zero count as no location, so the result is day.
    if (latitude != 0.0D || longitude != 0.0D) {
      if (sunCalc == null)
        sunCalc = new SunriseCalculator(latitude, longitude, timezone);
      else {
        sunCalc.setTimeZone(timezone);
        sunCalc.reset();
        sunCalc.setLatitude(latitude);
        sunCalc.setLongitude(longitude);
      }
      if (sunTimes == null)
        sunTimes = new SunTimesCalculator(sunCalc);
      else
        sunTimes.setLocation(sunCalc);
      // With no sunrise the result is night; with a sunrise but no sunset it is day.
      Date sunrise = sunTimes.getSunrise();
      if (sunrise != null) {
        Date sunset = sunTimes.getSunset();
        if (sunset == null)
          return false;
        Date now = toZoneCalendar(new Date(), timezone).getTime();
        // Only the calendar date is replaced, with today's date in the target zone, so the
        // comparison is on the time of day. The sunrise instant counts as night and the sunset
        // instant counts as day.
        sunrise.setDate(now.getDate());
        sunrise.setMonth(now.getMonth());
        sunrise.setYear(now.getYear());
        sunset.setDate(now.getDate());
        sunset.setMonth(now.getMonth());
        sunset.setYear(now.getYear());
        if (now.getTime() > sunrise.getTime() && now.getTime() <= sunset.getTime())
          night = false;
        else
          night = true;
      } else {
        night = true;
      }
    }
    else {
      night = false;
    }
    return night;
  }

  // Equal bounds of zero mean there are no night hours.
  public static boolean isNightHour(int hour, int dayStart, int dayEnd) {
    boolean night = false;
    // With day bounds 6 and 20, hours 21 and 5 are night and 12 is day. With bounds 22 and 2, the
    // end becomes 26, which no hour from 0 to 23 reaches, so only hours 22 and 23 are day. Equal
    // nonzero bounds such as 8 and 8 make every hour night.
    if (dayStart != dayEnd || dayStart != 0) {
      if (hour >= (dayEnd < dayStart ? dayEnd + 24 : dayEnd))
        night = true;
      else
      if (hour < dayStart)
        night = true;
    }
    return night;
  }

  @Deprecated
  public static boolean isNightBySunTimes(Calendar sunrise, Calendar sunset, String timeZoneName) {
    boolean night;
    try {
      // If either time is null, the method logs and reports day; any exception also reports day.
      if (sunrise != null && sunset != null) {
        Calendar now = toZoneCalendar(new Date(), StringUtils.toTimeZoneId(timeZoneName));
        // This changes the date of the caller's calendars in place. Both bounds count as night.
        sunrise.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        sunset.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        if (now.getTimeInMillis() > sunrise.getTimeInMillis() && now.getTimeInMillis() < sunset.getTimeInMillis())
          night = false;
        else
          night = true;
      } else {
        AppHolder.getInstance().log("[misc] Sunrise or sunset is null, isNight cannot be calculated");
        night = false;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      night = false;
    }
    return night;
  }

  public static boolean isNightBetween(Calendar now, Calendar sunrise, Calendar sunset) {
    boolean night = false;
    if (sunrise.getTimeInMillis() == sunset.getTimeInMillis()) {
      // Equal times at midnight or noon mean day and any other equal time means night.
      if (sunrise.get(Calendar.HOUR) != 0)
        night = true;
    } else {
      // The caller's calendars are moved to today's date in place.
      sunrise.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
      sunset.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
      // If sunrise comes later in the day than sunset, for example sunrise 22:00 and sunset 04:00,
      // sunset moves to the next day. Then any time before 22:00 today counts as night.
      if (sunrise.getTimeInMillis() > sunset.getTimeInMillis())
        sunset.set(Calendar.DATE, 1 + sunset.get(Calendar.DATE));
      // Either bound counts as night: with sunrise 06:00 and sunset 20:00, 10:00 is day and 20:00
      // is night.
      if (now.getTimeInMillis() <= sunrise.getTimeInMillis() || now.getTimeInMillis() >= sunset.getTimeInMillis())
        night = true;
    }
    return night;
  }
}
