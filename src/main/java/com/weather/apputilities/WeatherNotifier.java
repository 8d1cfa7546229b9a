/*
 * Posts a weather notification only when the displayWeatherForecastNotification preference is on.
 * It picks a small icon from the temperature, appends the current date to the summary and passes
 * both to NotificationHelper with WeatherForecastActivityLauncher as the target. Any failure is
 * logged, and no notification is posted.
 */
package com.weather.apputilities;

import android.content.Context;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.NotificationHelper;
import com.weather.weatherinterface.WeatherForecastActivityLauncher;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class WeatherNotifier {
  public static void showNotification(Context context, float temperature, String title, String summary) {
    boolean enabled = WidgetSettings.preferences.getBoolean("displayWeatherForecastNotification", false);
    if (enabled) {
      try {
        // The cast truncates toward zero, so -0.7 becomes 0 and uses the zero-and-up range; -1000
        // selects the n/a icon.
        int temp = (int)temperature;
        int iconId;
        // Temperature icons are consecutive drawable ids, one range below zero and one from zero up.
        if (temp == -1000)
          iconId = R.drawable.tni_0_na;
        else
        if (temp < 0) {
          if (temp < -20) {
            iconId = R.drawable.tni_0_n021;
          } else {
            // Temperatures from -1 to -20 map linearly; -5 gives 2130838187 + 5 - 1 = 2130838191.
            iconId = 2130838187 - temp - 1;
          }
        } else {
          // Values above 120 share one icon, as those below -20 do.
          if (temp > 120)
            iconId = R.drawable.tni_0_121;
          else
            iconId = temp + 2130838065;
        }
        // The format gives the full month name, then the day number, in the default locale.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("MMMM d");
        Calendar calendar = Calendar.getInstance();
        String message = (new StringBuilder(String.valueOf(summary))).append(" - ").append(simpledateformat.format(calendar.getTime())).toString();
        NotificationHelper.showNotification(context, WeatherForecastActivityLauncher.class, iconId, title, message);
      } catch (Exception exception) {
        DebugLog.logException(exception);
      }
    }
  }
}
