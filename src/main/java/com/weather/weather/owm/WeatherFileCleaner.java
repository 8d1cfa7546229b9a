package com.weather.weather.owm;

import java.io.File;

import com.weather.weather.support.FileCache;

/**
 * Deletes the cache files under one root directory.
 */
public final class WeatherFileCleaner {
	private static Object lock = new Object();
	private static int counter = 0;
	static String lastPath = null;

	public static boolean clearCache(String rootPath) {
		FileCache.deleteMatching(new File(rootPath), "oml");
		FileCache.deleteMatching(new File(rootPath), "ci");
		FileCache.deleteMatching(new File(rootPath), "omf_c");
		FileCache.deleteMatching(new File(rootPath), "omfd");
		FileCache.deleteMatching(new File(rootPath), "omf_h");
		FileCache.deleteMatching(new File(rootPath), "gtz");
		// The named groups are removed first, then everything left under the root. The method
		// returns true whatever the delete calls did.
		FileCache.deleteAll(new File(rootPath));
		return true;
	}
}
