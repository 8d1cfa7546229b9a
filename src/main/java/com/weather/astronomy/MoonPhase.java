package com.weather.astronomy;

import android.content.Context;

import com.weather.utilities.CalendarUtils;
import com.weather.weather.ArrayIds;
import com.weather.weather.support.AppHolder;

import java.util.Calendar;
import java.util.Date;

public final class MoonPhase {
  // Days since the last new moon, from 0 to 29.
  public static int getMoonAge(Calendar calendar) {
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DATE);
    // Integer division makes January and February count as months 10 and 11 of the previous year;
    // March becomes month 0.
    double marchYear = year - Math.floor((12 - month) / 10);
    int shiftedMonth = month + 9;
    int marchMonth;
    if (shiftedMonth >= 12)
      marchMonth = shiftedMonth - 12;
    else
      marchMonth = shiftedMonth;
    double julianYear = marchYear + 4712D;
    double yearDays = Math.floor(365.25D * julianYear);
    double monthDays = Math.floor(30.6D * marchMonth + 0.5D);
    double centuryCorrection = Math.floor(Math.floor(marchYear / 100D + 49D) * 0.75D) - 38D;
    double julianDay = monthDays + yearDays + day + 59D;
    // Above this day count the century correction is subtracted.
    if (julianDay > 2299160D)
      julianDay -= centuryCorrection;
    // 29.530588853 is the mean length of a lunar cycle in days, so cycleFraction is the fraction of
    // the cycle, from 0 up to but not including 1.
    double cycles = (julianDay - 2451550.1D) / 29.530588853D;
    double cycleFraction = cycles - Math.floor(cycles);
    if (cycleFraction < 0.0D)
      cycleFraction++;
    return (int)Math.floor(29.530588853D * cycleFraction) % 30;
  }

  /**
   * Ages 0, 7, 15 and 23 take the even names; the spans between take the odd ones. Anything else,
   * including 24-29 and out-of-range ages, takes index 7, so the array needs eight entries.
   */
  public static String getMoonPhaseLabel(int age) {
    Context context = AppHolder.getInstance().getContext();
    String label;
    if (age == 0)
      label = context.getResources().getStringArray(ArrayIds.moonPhaseNames)[0];
    else
    if (age == 7)
      label = context.getResources().getStringArray(ArrayIds.moonPhaseNames)[2];
    else
    if (age == 15)
      label = context.getResources().getStringArray(ArrayIds.moonPhaseNames)[4];
    else
    if (age == 23)
      label = context.getResources().getStringArray(ArrayIds.moonPhaseNames)[6];
    else
    if (age > 0 && age < 7)
      label = context.getResources().getStringArray(ArrayIds.moonPhaseNames)[1];
    else
    if (age > 7 && age < 15)
      label = context.getResources().getStringArray(ArrayIds.moonPhaseNames)[3];
    else
    if (age > 15 && age < 23)
      label = context.getResources().getStringArray(ArrayIds.moonPhaseNames)[5];
    else
      label = context.getResources().getStringArray(ArrayIds.moonPhaseNames)[7];
    return label;
  }

  /**
   * latitude must not be null. A non-negative latitude adds age; otherwise 30 - age is added, and
   * age 0 adds nothing.
   */
  public static int addLunarOffset(int base, int age, Double latitude) {
      boolean northern = false;
      if (latitude.doubleValue() >= 0.0D)
          northern = true;
      if (northern)
          base += age;
      else
      if (age != 0)
          base += 30 - age;
      return base;
  }

  /**
   * Starts the day after today in timeZone and tries up to 31 more days; if none has age 0 it
   * returns the current time.
   */
  public static Date nextNewMoon(String timeZone) {
     Calendar calendar = CalendarUtils.getCalendar(timeZone);
     calendar.add(Calendar.DATE, 1);
     int i;
     for (i = 0; getMoonAge(calendar) != 0 && i <= 30; i++)
       calendar.add(Calendar.DATE, 1);
     if (i > 30)
       return Calendar.getInstance().getTime();
     else
       return calendar.getTime();
  }

  /**
   * Same search as nextNewMoon, but for age 15.
   */
  public static Date nextFullMoon(String timeZone) {
     Calendar calendar = CalendarUtils.getCalendar(timeZone);
     calendar.add(Calendar.DATE, 1);
     int i;
     for (i = 0; getMoonAge(calendar) != 15 && i <= 30; i++)
       calendar.add(Calendar.DATE, 1);
     if (i > 30)
       return Calendar.getInstance().getTime();
     else
       return calendar.getTime();
  }
}
