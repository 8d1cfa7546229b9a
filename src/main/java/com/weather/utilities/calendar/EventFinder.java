/*
 * Picks the earliest provider event instance that passes the app's filters and marks it when the
 * next accepted instance starts on the same calendar day. findEvent sets the static day fields,
 * opens one cursor over the window and calls readEvent until a row is accepted; isSameDay then
 * keeps reading the same cursor for the following accepted row. readEvent moves one row per call
 * and returns null for a rejected row. The static fields are shared by every call, so overlapping
 * calls would overwrite each other's day.
 */
package com.weather.utilities.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.weather.utilities.PreferenceStore;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the next calendar event from the instances of the selected calendars.
 */
public final class EventFinder {

    /**
     * Column order matters: readEvent reads by these positions, and calendar_id appears twice,
     * index 0 feeding the preference check and index 9 the calendar map lookup.
     */
    private static final String[] EVENT_COLUMNS = {
            "calendar_id",          // 0
            "title",                // 1
            "eventColor",           // 2
            "eventLocation",        // 3
            "allDay",               // 4
            "startDay",             // 5
            "endDay",               // 6
            "end",                  // 7
            "hasAlarm",             // 8
            "calendar_id",          // 9
            "begin",                // 10
            "description",          // 11
            "event_id",             // 12
            "calendar_timezone",    // 13
            "eventTimezone",        // 14
            "eventEndTimezone"      // 15
    };

    /**
     * Set by findEvent before any row is read; readEvent compares all-day end days against
     * julianDay, today's Julian day computed with the device's current GMT offset.
     */
    private static long dayStartMillis;
    private static int julianDay;
    
	/**
	 * Matches an empty or whitespace-only string, used to turn blank locations into null.
	 */
	private static final Pattern BLANK_PATTERN = Pattern.compile("^\\s*$");
	public static Map calendarsById = null;

	public static CalendarEvent findEvent(PreferenceStore store, Context c, long durationMs, boolean skipAllDayEvents) {
		CalendarEvent event = null;
        Time time = new Time();
        time.setToNow();
        julianDay = Time.getJulianDay(System.currentTimeMillis(), time.gmtoff);
        time.second = 0;
        time.minute = 0;
        time.hour = 0;
        dayStartMillis = time.normalize(false);
        time.monthDay++;

        // Query the Instances table
        Cursor cursor = null;
        try {
            // The window opens a full day before today's midnight, so instances that began
            // yesterday and are still running are included; end is begin plus durationMs, so a
            // durationMs of two days reaches today's midnight plus one day.
            long begin = dayStartMillis - DateUtils.DAY_IN_MILLIS;
            long end = begin + durationMs;

            String selection = String.format("content://com.android.calendar/instances/when/%1$s/%2$s", begin, end);
            ContentResolver contentResolver = c.getContentResolver();
            // Sorted by start, then longest first, then title, so the first accepted row is the
            // earliest-starting event.
            cursor = contentResolver.query(Uri.parse(selection), EVENT_COLUMNS, null, null, "begin ASC, end DESC, title ASC");
            // Each readEvent call consumes one row; the loop ends at the first accepted row or
            // once the cursor moves past the last row.
            while (event == null && !cursor.isAfterLast()) {
                event = readEvent(store, c, cursor, skipAllDayEvents);
            }
            if (event != null) {
                event.setTitle(event.getTitle() + (isSameDay(store, c, event, cursor, skipAllDayEvents) ? " *" : ""));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
		
		return event;
	}

	private static CalendarEvent readEvent(PreferenceStore store, Context c, Cursor cursor, boolean skipAllDayEvents) {
		CalendarEvent event = null;
		calendarsById = loadCalendarMap(c);
		if (cursor.moveToNext()) {
			CalendarInfo calendarInfo = (CalendarInfo) calendarsById.get(cursor.getInt(9));
            // Calendars absent from the preference store count as selected, since the lookup
            // defaults to true; an id that does not parse as an integer counts as not selected.
            if (calendarInfo.enabled && isCalendarSelected(store, cursor.getString(0))) {
				event = new CalendarEvent();
				// An all-day row returns null at once when skipping is asked for, so the caller
				// moves on to the next row.
				if (1 == cursor.getInt(4)) {
                    if (skipAllDayEvents) {
                        return null;
                    }
                    event.setAllDay();
                }
                event.setStartDay(cursor.getInt(5));
                event.setBeginMillis(cursor.getLong(10));
                event.setEndDay(cursor.getInt(6));
                event.setEndMillis(cursor.getLong(7));
                event.setEventId(cursor.getLong(12));
                event.setCalendarTimezone(cursor.getString(13));
                event.setEventTimezone(cursor.getString(14));
                event.setEventEndTimezone(cursor.getString(15));

                // Rejects instances already over: an all-day event whose end day is before today,
                // or a timed event whose end is at or before now. An all-day event ending today is
                // kept.
                if ((event.isAllDay() && event.getEndDay()<julianDay) || (!event.isAllDay() && event.getEndMillis()<=System.currentTimeMillis())) {
                    event = null;
                }
                else {
                    String title = cursor.getString(1);
                    event.setTitle(title == null ? null : title.trim());

                    if (event.getTitle() == null) event.setTitle("");
                    // A missing or blank title falls back to the trimmed description; if both are
                    // empty the row is rejected.
                    if (event.getTitle().equals("")) {
                        String description = cursor.getString(11);
                        event.setTitle(description == null ? null : description.trim());
                    }
                    if (event.getTitle() == null) event.setTitle("");

                    if (event.getTitle().equals("")) event = null;
                    else {
                        event.setLocation(cursor.getString(3));
                        if (event.getLocation() != null) {
                            Matcher blankPattern = BLANK_PATTERN.matcher(event.getLocation());
                            if (blankPattern.find()) {
                                event.setLocation(null);
                            }
                        }
                        event.setColor(cursor.getInt(2));
                        event.setHasAlarm(cursor.getInt(8) == 1);
                    }
                }
			}
		}
		return event;
	}

    private static Calendar toCalendar(long ms) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(ms);
        return cal;
    }

	private static Map loadCalendarMap(Context c) {
		Cursor cursor = null;
		try {
            String selection = "content://com.android.calendar/calendars";
            ContentResolver contentResolver = c.getContentResolver();
            cursor = contentResolver.query(Uri.parse(selection), new String[]{
                    "_id",
                    "calendar_displayName",
                    "calendar_color"}, null, null, "calendar_displayName ASC");
            Map map = new HashMap(cursor.getCount());
            while (cursor.moveToNext()) {
                map.put(cursor.getInt(0), new CalendarInfo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
            return map;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

	private static boolean isSameDay(PreferenceStore store, Context c, CalendarEvent currentEvent, Cursor cursor, boolean skipAllDayEvents) {
		boolean sameDay = false;
		try {
			CalendarEvent nextEvent = null;
			while (nextEvent == null && !cursor.isAfterLast()) {
                nextEvent = readEvent(store, c, cursor, skipAllDayEvents);
			}
            if (nextEvent != null) {
                // Dates are compared in the device's default time zone by day, month and year, so
                // events at 09:00 and 23:00 on one date match while 23:00 and 00:30 the next day
                // do not.
                Calendar c1 = toCalendar(currentEvent.getBeginMillis());
                Calendar c2 = toCalendar(nextEvent.getBeginMillis());
                if (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH) &&
                        c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                        c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))
                    sameDay = true;
            }
		} catch (Exception e) {
			// Any failure while reading ahead is printed and treated as not the same day.
			e.printStackTrace();
		}
		return sameDay;
	}

    private static boolean isCalendarSelected(PreferenceStore store, String calendarId) {
        boolean selected = false;
        try {
            selected = store.getBoolean(CalendarLoader.calendarKey(Integer.parseInt(calendarId)), true);
        }
        catch (NumberFormatException ex) {}
        return selected;
    }

}
