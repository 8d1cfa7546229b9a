/*
 * Holds a disabled flag, an unset analytics Tracker and a log tag, and declares no methods.
 */
package com.weather.weatherinterface;

import com.google.android.gms.analytics.Tracker;

public final class AnalyticsHelper {

	private final boolean enabled = false;

	private Tracker tracker = null;

	private static String TAG = "GoogleAnalyticsHelper";

}
