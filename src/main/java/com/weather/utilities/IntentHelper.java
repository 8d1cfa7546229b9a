/*
 * Both openers build an intent and pass it to start, which catches any failure so that a missing
 * app does not crash the caller.
 */
package com.weather.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;

import com.weather.transparentclockweather.support.DebugLog;

/**
 * Opens the system alarm clock and calendar apps, also from outside an activity.
 */
public final class IntentHelper {

	public static void openAlarmApp(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		// NEW_TASK lets a context that is not an activity, such as a widget or a service, start an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(context, intent);
	}

	/**
	 * The calendar opens at the current time.
	 */
	public static void openCalendarApp(Context context) {
		Uri.Builder builder = Uri.parse("content://com.android.calendar").buildUpon();
		builder.appendPath("time");
		ContentUris.appendId(builder, System.currentTimeMillis());
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		try {
			// ActivityNotFoundException, thrown when no app handles the intent, and any other
			// error are logged and dropped.
			context.startActivity(intent);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
