/*
 * Holds the one app-wide AppInterface given to setInstance; getInstance logs an error and returns
 * null until it is set.
 */
package com.weather.weather.support;

import android.util.Log;

public final class AppHolder {
	private static AppInterface instance = null;

	public static AppInterface getInstance() {
		if (instance == null) {
			Log.e("droid27weatherlib", "AppInterface.init not called!!!");
			return null;
		}
		return instance;
	}

	public static void setInstance(AppInterface appInterface) {
		instance = appInterface;
	}
}
