/*
 * getExternalStoragePath returns a path even when no storage is mounted, so
 * isExternalStorageMounted should be checked before that path is used.
 */
package com.weather.utilities;

import android.os.Environment;

/**
 * External storage (SD card) state and path.
 */
public final class StorageUtils {

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
