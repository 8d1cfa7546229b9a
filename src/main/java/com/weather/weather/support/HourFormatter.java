package com.weather.weather.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class HourFormatter
{
  /**
   * Hour 15 gives "15:00" or "3:00 PM", with the AM/PM marker taken from the default locale.
   */
  public static String formatHour(int hour, boolean use24Hour)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, 0);
    SimpleDateFormat dateFormat = new SimpleDateFormat(use24Hour ? "H:00" : "h:00 a");
    return dateFormat.format(calendar.getTime());
  }
}
