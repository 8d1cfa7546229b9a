/*
 * Finds the first instance starting at or after now within a fixed window, taking at most three
 * rows in start order, and returns it as a CalendarEvent whose title is the event title or,
 * failing that, its description. A " *" suffix marks an event whose following row starts on the
 * same weekday. When nothing qualifies or the query fails, the returned event keeps its defaults:
 * empty title, event id -1 and start 0.
 */
package com.weather.utilities.calendar;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class UpcomingEventFinder {

    public UpcomingEventFinder() {

    }

    public static CalendarEvent findUpcomingEvent(Context context) {
        CalendarEvent value = new CalendarEvent();

        try {
            Cursor cursor = null;
            ContentResolver cr = context.getContentResolver();
            String selection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? "content://com.android.calendar/instances/when" : "content://calendar/instances/when";
            Uri.Builder builder = Uri.parse(selection).buildUpon();
            long now = new Date().getTime();
            // Window length in milliseconds, added to now to form the end of the instances range.
            long eventSearchTime = 29030400000L;
            ContentUris.appendId(builder, now);
            ContentUris.appendId(builder, now+eventSearchTime);
            String[] projection = new String[] {"calendar_id",
                    "title",
                    "description",
                    "begin",
                    "end",
                    "allDay",
                    "event_id"};
            String where = "begin >= " + now;
            // LIMIT 3 is appended to the sort order, so at most three instances come back.
            String sortOrder = "begin ASC LIMIT 3";
            cursor = cr.query(builder.build(), projection, where, null, sortOrder);
            boolean sameDay = false;
            while (cursor.moveToNext()) {
                // Rows with both title and description null or empty are skipped.
                if (!(isBlank(cursor.getString(1)) && isBlank(cursor.getString(2)))) {
                    if (!cursor.isLast()) sameDay = isSameDayOfWeek(cursor);
                    value.setEventId(cursor.getLong(6));
                    if (!isBlank(cursor.getString(1))) {
                        value.setTitle(cursor.getString(1) + (sameDay ? " *" : ""));
                        value.setStartMillis(cursor.getLong(3));
                    }
                    else {
                        value.setTitle(cursor.getString(2) + (sameDay ? " *" : ""));
                        value.setStartMillis(cursor.getLong(3));
                    }
                    // Jumping to the last row makes the next moveToNext fail, so only the first
                    // qualifying row is used.
                    cursor.moveToLast();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    private static Calendar toCalendar(long ms) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(ms);
        return cal;
    }

    /**
     * Peeks at the next row's start and moves back, leaving the caller's cursor where it was; only
     * the weekday is compared, so events a week apart also match.
     */
    private static boolean isSameDayOfWeek(Cursor cursor) {
        boolean sameDay = false;
        try {
            long begin1 = cursor.getLong(3);
            cursor.moveToNext();
            long begin2 = cursor.getLong(3);
            cursor.moveToPrevious();
            Calendar c1 = toCalendar(begin1);
            Calendar c2 = toCalendar(begin2);
            if (c1.get(Calendar.DAY_OF_WEEK) == c2.get(Calendar.DAY_OF_WEEK))
                sameDay = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sameDay;
    }

    private static boolean isBlank(String s) {
        return s == null || s.equals("");
    }

}
