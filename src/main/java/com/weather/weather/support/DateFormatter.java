/*
 * Formats durations and dates as strings. formatDuration counts whole minutes between two
 * calendars and formats them as a length-of-day label; the three date methods apply a
 * SimpleDateFormat pattern and return an empty string on any failure.
 */
package com.weather.weather.support;

import android.content.Context;

import com.weather.weather.WeatherField;
import com.weather.weather.WeatherFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {
    public static String formatDuration(Context context, Calendar start, Calendar end)
    {
      // Either calendar missing gives "N/A".
      if ((start == null) || (end == null)) {
        return "N/A";
      }
      // Each time is truncated to whole minutes before subtracting, so 6:10:59 to 6:11:00 counts
      // as 1 minute.
      Integer totalMinutes = Integer.valueOf((int)(end.getTimeInMillis() / 60000L - start.getTimeInMillis() / 60000L));
      // an end before the start is taken to lie on the next day
      if (start.getTimeInMillis() > end.getTimeInMillis()) {
        // Example: start 20:00 and end 06:00 on the same day; adding 24 h to the end gives 600
        // minutes, 10 h 0 min.
        totalMinutes = Integer.valueOf((int)((end.getTimeInMillis() + 86400000L) / 60000L - start.getTimeInMillis() / 60000L));
      }
      Integer hours = Integer.valueOf(totalMinutes.intValue() / 60);
      // Example: 605 minutes gives 10 hours and 605 - 600 = 5 minutes.
      Integer minutes = Integer.valueOf(totalMinutes.intValue() - 60 * hours.intValue());
      // Equal times count as 24 h at midnight or noon, otherwise as 0 h.
      if (start.getTimeInMillis() == end.getTimeInMillis()) {
    	if (start.get(Calendar.HOUR) == 0) hours = Integer.valueOf(24);
    	else hours = Integer.valueOf(0);
        minutes = Integer.valueOf(0);
      }
      return WeatherFormatter.formatLabel(context, WeatherField.LENGTH_OF_DAY, String.valueOf(hours), String.valueOf(minutes));
    }
    
  public static String formatCalendar(Calendar calendar, String pattern) {
    try {
      // Uses the default locale and time zone; a bad pattern is caught and yields "".
      SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
      return dateFormat.format(calendar.getTime());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String formatDate(Date date, String timeZone, String pattern)
  {
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
      // An empty zone formats in the default zone; a null zone throws inside the try and yields
      // "".
      if (timeZone.equals("")) {
        return dateFormat.format(date);
      }

      // The zone text is turned into an id by StringUtils.toTimeZoneId before lookup.
      dateFormat.setTimeZone(TimeZone.getTimeZone(StringUtils.toTimeZoneId(timeZone)));

      return dateFormat.format(date);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }

  public static String formatDateInZone(Date date, TimeZone timeZone, String pattern) {
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
      dateFormat.setTimeZone(timeZone);
      return dateFormat.format(date);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }
}
