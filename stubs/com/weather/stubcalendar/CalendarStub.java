/*
 * Stand-in for the device calendar provider (authority com.android.calendar), which the host has
 * not. A plain ContentProvider that a harness registers (Robolectric.setupContentProvider) and
 * fills with the calendars and events of the run. It keeps them in an in-memory SQLite database
 * and serves only what the app reads: the calendars table and the event instances overlapping a
 * time window (instances/when/<begin>/<end>), each answering the query it is sent (columns,
 * selection, sort order and limit).
 */
package com.weather.stubcalendar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class CalendarStub extends ContentProvider {

	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT,"
				+ " account_name TEXT, account_type TEXT, calendar_color INTEGER)");
		// event_id is the key, so each event has exactly one instance row; the real provider
		// expands recurring events into many instances, each with its own _id.
		database.execSQL("CREATE TABLE instances (event_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
				+ " description TEXT, eventLocation TEXT, eventColor INTEGER, allDay INTEGER, begin INTEGER, end INTEGER,"
				+ " startDay INTEGER, endDay INTEGER, hasAlarm INTEGER, calendar_timezone TEXT, eventTimezone TEXT,"
				+ " eventEndTimezone TEXT)");
		return true;
	}

	/** Adds a calendar of a local account. */
	public void addCalendar(long id, String name, String account, int color) {
		ContentValues calendar = new ContentValues();
		calendar.put("_id", id);
		calendar.put("name", name);
		calendar.put("calendar_displayName", name);
		calendar.put("account_name", account);
		calendar.put("account_type", "LOCAL");
		calendar.put("calendar_color", color);
		database.insert("calendars", null, calendar);
	}

	/**
	 * Adds a one-time event of a calendar and returns its id. All-day events run from UTC midnight
	 * to UTC midnight, as the provider keeps them; startDay and endDay are Julian days, endDay the
	 * last day the event covers.
	 */
	public long addEvent(long calendarId, String title, String location, long begin, long end, boolean allDay) {
		TimeZone zone = allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
		ContentValues event = new ContentValues();
		event.put("calendar_id", calendarId);
		event.put("title", title);
		event.put("description", "");
		event.put("eventLocation", location);
		event.put("allDay", allDay ? 1 : 0);
		event.put("begin", begin);
		event.put("end", end);
		event.put("startDay", Time.getJulianDay(begin, zone.getOffset(begin) / 1000));
		event.put("endDay", Time.getJulianDay(end - 1, zone.getOffset(end - 1) / 1000));
		event.put("hasAlarm", 0);
		event.put("calendar_timezone", TimeZone.getDefault().getID());
		event.put("eventTimezone", zone.getID());
		event.put("eventEndTimezone", zone.getID());
		long id = database.insert("instances", null, event);
		database.execSQL("UPDATE instances SET eventColor = (SELECT calendar_color FROM calendars WHERE _id = calendar_id)"
				+ " WHERE event_id = ?", new Object[] { id });
		return id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("calendars")) {
			return database.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
		}
		// Only calendars and instances/when are served; events and reminders URIs, which the real
		// provider answers, throw IllegalArgumentException here.
		if (path.size() != 4 || !path.get(0).equals("instances") || !path.get(1).equals("when")) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		List<String> args = new ArrayList<String>(Arrays.asList(path.get(3), path.get(2)));
		if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
		String window = "begin <= ? AND end >= ?" + (selection == null ? "" : " AND (" + selection + ")");
		return database.query("instances", projection, window, args.toArray(new String[0]), null, null, sortOrder);
	}

	/** The types of the URIs the app hands to the calendar app: a time to show, an event. */
	@Override
	public String getType(Uri uri) {
		String table = uri.getPathSegments().get(0);
		return table.equals("time") ? "time/epoch" : table.equals("events") ? "vnd.android.cursor.item/event" : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writing through the resolver always throws here, unlike the real provider; rows come
		// only from addCalendar and addEvent.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
