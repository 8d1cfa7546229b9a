/*
 * Clears cached weather files under a root directory by calling FileCache.clearFiles once for each
 * of six name tags and once with no tag, then returns true unless one of those calls throws.
 */
package com.weather.weather.owm;

import java.io.File;

import com.weather.weather.support.FileCache;

public final class WeatherFileCleaner {
	private static Object lock = new Object();
	private static int counter = 0;
	static String lastPath = null;

	public static boolean clearCache(String rootPath) {
		FileCache.clearFiles(new File(rootPath), "oml");
		FileCache.clearFiles(new File(rootPath), "ci");
		FileCache.clearFiles(new File(rootPath), "omf_c");
		FileCache.clearFiles(new File(rootPath), "omfd");
		FileCache.clearFiles(new File(rootPath), "omf_h");
		FileCache.clearFiles(new File(rootPath), "gtz");
		FileCache.clearFiles(new File(rootPath));
		return true;
	}
}
