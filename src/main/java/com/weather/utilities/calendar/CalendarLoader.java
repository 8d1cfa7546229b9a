package com.weather.utilities.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * Reads the list of calendars from the system calendar provider.
 */
public final class CalendarLoader {
	public CalendarLoader() {
	}

	/**
	 * Load the ID and display name of each calendar from the system calendar.
	 * 
	 * @param caller context used to query the calendar provider
	 * @return A list of entries in the system calendar, none of them checked
	 */
	public final static CalendarList loadCalendars(Context caller) {
		CalendarList values = new CalendarList();
		Cursor cursor = null;
		try {
			ContentResolver contentResolver = caller.getContentResolver();
			String[] projection = new String[4];
			projection[0] = "_id";
			projection[1] = "name";
			projection[2] = "account_name";
			projection[3] = "account_type";

			// API level 8 and later use the com.android.calendar authority; earlier levels use the
			// plain calendar authority.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				cursor = contentResolver.query(Uri.parse("content://com.android.calendar/calendars"), projection, null, null, null);
			else
				cursor = contentResolver.query(Uri.parse("content://calendar/calendars"), projection, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String calendarName = cursor.getString(1);
					String accountName = cursor.getString(2);
					String displayName;
					// The account name is added only when it differs, ignoring case; for example
					// "Work" with account "Home" shows "Work Home".
					if (calendarName.equalsIgnoreCase(accountName))
						displayName = calendarName;
					else
						displayName = calendarName + " " + accountName;

					values.add(id, displayName, false);
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and the calendars read before it are returned.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return values;
	}

    /**
     * Preference key for one calendar; for example id 7 gives "calendar:7".
     */
    public static String calendarKey(int calendarId) {
        return "calendar:" + calendarId;
    }

}
