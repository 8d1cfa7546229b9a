/*
 * Shows and removes a single ongoing notification. Every call uses NOTIFICATION_ID, so a later
 * showNotification replaces the earlier text and cancelNotification removes it. channel runs
 * before each build, so the channel exists on API 26 and up before anything is posted.
 */
package com.weather.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.weather.transparentclockweather.R;

/**
 * The status-bar forecast notification of the app. Tapping it opens the given activity.
 */
public final class NotificationHelper {
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "weather_forecast";

	/** The app's notification channel (API 26+, created on first use); returns its id. */
	public static String channel(Context context) {
		// Calling this again with the same id does not create a second channel; below API 26 there
		// are no channels and only the id is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		return CHANNEL_ID;
	}

	public static void showNotification(Context context, Class<?> activityClass, int iconId, String title, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its
		// extras; CLEAR_TOP brings an existing instance of the activity forward.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel(context))
				.setSmallIcon(iconId)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		// Ongoing stops the user from swiping the notification away, and only-alert-once keeps
		// repeated posts under the same id silent after the first.
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public static void cancelNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
	}
}
