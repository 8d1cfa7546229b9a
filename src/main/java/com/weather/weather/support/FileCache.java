/*
 * Removes files from one directory level, either all regular files or those with one extension. A
 * null listing, for a missing or unreadable directory, ends the call quietly.
 */
package com.weather.weather.support;

import java.io.File;

/**
 * Deletes cached files from a directory. Cache files are named "<key>.<extension>".
 */
public final class FileCache {
	/**
	 * Deletes the files in dir whose extension is the given one, e.g. "gtz" matches "London.gtz".
	 */
	public static void clearFiles(File dir, String extension) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// The dot is added here, so pass "gtz" and not ".gtz"; the isFile test keeps
			// subdirectories.
			if (file.isFile() && file.getName().endsWith("." + extension)) {
				file.delete();
			}
		}
	}

	/**
	 * Deletes every file in dir. Subdirectories are left alone.
	 */
	public static void clearFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
