/*
 * Lenient number parsers for feed text. parseFloat returns -1000 for text that is not a number;
 * parseHour reads characters 11 and 12, the HH of a "yyyy-MM-dd HH:mm" string, and returns 0 on
 * short, null or non-numeric text.
 */
package com.weather.weather.support;

public final class NumberParser
{
  public static float parseFloat(String text)
  {
    float value = -1000.0F;
    try
    {
      value = Float.parseFloat(text);
    }
    catch (NumberFormatException e)
    {
    }
    return value;
  }

  public static int parseHour(String text) {
    int hour = 0;
    try {
      hour = Integer.parseInt(text.substring(11, 13));
    }
    catch (Exception e) {
    }
    return hour;
  }
}
