/*
 * Stand-in for the device calendar provider (authority com.android.calendar), which the host has
 * not. A plain ContentProvider that a harness registers (Robolectric.setupContentProvider) and
 * fills with the calendars and events of the run. It serves only what the app reads: the calendars
 * table and the event instances overlapping a time window (instances/when/<begin>/<end>), with the
 * columns and the sort order asked for.
 */
package com.weather.stubcalendar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CalendarStub extends ContentProvider {

	private final List<Map<String, Object>> calendars = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Adds a calendar of a local account. */
	public void addCalendar(long id, String name, String account, int color) {
		Map<String, Object> calendar = new HashMap<String, Object>();
		calendar.put("_id", id);
		calendar.put("name", name);
		calendar.put("calendar_displayName", name);
		calendar.put("account_name", account);
		calendar.put("account_type", "LOCAL");
		calendar.put("calendar_color", color);
		calendars.add(calendar);
	}

	/**
	 * Adds a one-time event of a calendar and returns its id. All-day events run from UTC midnight
	 * to UTC midnight, as the provider keeps them; startDay and endDay are Julian days, endDay the
	 * last day the event covers.
	 */
	public long addEvent(long calendarId, String title, String location, long begin, long end, boolean allDay) {
		TimeZone zone = allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
		Map<String, Object> event = new HashMap<String, Object>();
		for (Map<String, Object> calendar : calendars) {
			if (calendar.get("_id").equals(calendarId)) event.put("eventColor", calendar.get("calendar_color"));
		}
		event.put("event_id", (long) events.size() + 1);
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
		events.add(event);
		return (Long) event.get("event_id");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (path.get(0).equals("calendars")) {
			rows.addAll(calendars);
		} else if (path.size() == 4 && path.get(0).equals("instances") && path.get(1).equals("when")) {
			long from = Long.parseLong(path.get(2));
			long to = Long.parseLong(path.get(3));
			for (Map<String, Object> event : events) {
				if ((Long) event.get("begin") <= to && (Long) event.get("end") >= from) rows.add(event);
			}
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (sortOrder != null) rows.sort(order(sortOrder));
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	/** A comparator for an SQL-like order: "column [ASC|DESC], ...". */
	@SuppressWarnings("unchecked")
	private static Comparator<Map<String, Object>> order(String sortOrder) {
		Comparator<Map<String, Object>> result = (a, b) -> 0;
		for (String term : sortOrder.split(",")) {
			final String[] parts = term.trim().split("\\s+");
			Comparator<Map<String, Object>> byColumn = (a, b) -> ((Comparable<Object>) a.get(parts[0])).compareTo(b.get(parts[0]));
			result = result.thenComparing(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
		}
		return result;
	}

	/** The types of the URIs the app hands to the calendar app: a time to show, an event. */
	@Override
	public String getType(Uri uri) {
		String table = uri.getPathSegments().get(0);
		return table.equals("time") ? "time/epoch" : table.equals("events") ? "vnd.android.cursor.item/event" : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
