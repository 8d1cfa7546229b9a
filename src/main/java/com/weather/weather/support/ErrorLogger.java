/*
 * Reports caught exceptions to standard error and, when an AppHolder exists, to its log with an
 * "[err]" prefix. Also tests text for blankness.
 */
package com.weather.weather.support;

import android.util.Log;

public final class ErrorLogger {
	/**
	 * Prints the stack trace and writes it to the host app's log.
	 */
	public static void log(Exception e) {
		e.printStackTrace();
		if (AppHolder.getInstance() != null) {
			AppHolder.getInstance().log("[err] " + Log.getStackTraceString(e));
		}
	}

	public static boolean isEmpty(String text) {
		// True for null, empty or whitespace-only text, such as " ".
		return text == null || text.trim().equals("");
	}
}
