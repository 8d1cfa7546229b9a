/*
 * Turns a past timestamp into a localized elapsed-time label, measured from the device clock.
 * Under one hour, a minutes-only template from the update_labels array is used. Otherwise hours
 * and leftover minutes go to WeatherFormatter as the LAST_UPDATE field. Any failure is logged and
 * an empty string is returned.
 */
package com.weather.weather.forecast;

import android.content.Context;

import com.weather.weather.ArrayIds;
import com.weather.weather.WeatherField;
import com.weather.weather.WeatherFormatter;

import java.util.Calendar;

final public class TimeAgoFormatter {

    public static String formatTimeAgo(Context context, long dateInMillis) {
        return formatElapsed(context, dateInMillis, WeatherField.LAST_UPDATE);
    }

    private static String formatElapsed(Context context, long dateInMillis, WeatherField field) {

        String valueFormatted = "";

        Calendar currentCalendar = Calendar.getInstance();
        long currentDateInMillis = currentCalendar.getTimeInMillis();
        long elapsedTimeInMillis = currentDateInMillis - dateInMillis;

        try {

            // Integer division truncates: 5,400,000 ms gives 1 hour and (5,400,000 − 3,600,000) /
            // 60,000 = 30 minutes.
            long elapsedHours = elapsedTimeInMillis / (60 * 60 * 1000);
            long elapsedMinutes = (elapsedTimeInMillis - elapsedHours * 60 * 60 * 1000) / (60 * 1000);

            // A timestamp up to an hour in the future also lands here, with negative minutes:
            // −120,000 ms gives 0 hours and −2 minutes.
            if (elapsedHours == 0) {
                WeatherField fieldMinutes = WeatherField.LAST_UPDATE_MINUTES;
                String valueMinutes = String.valueOf(elapsedMinutes);
                String[] labels = context.getResources().getStringArray(ArrayIds.update_labels);
                // The enum's index selects the template, which is then used as a format string
                // with the minute count.
                String label = labels[fieldMinutes.index];
                valueFormatted = String.format(label, valueMinutes);
            } else {
                valueFormatted = WeatherFormatter.formatLabel(context, field,
                        String.valueOf(elapsedHours),
                        String.valueOf(elapsedMinutes));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return valueFormatted;
    }

}
