/*
 * Static cache keyed by asset file name; entries are never removed, so each distinct font stays
 * loaded for the life of the process.
 */
package com.weather.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the app's assets by file name, each loaded once.
 */
public final class FontLoader {
	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface getTypeface(String assetName, Context context) {
		// Locking the map makes the lookup and the load one step, so two threads cannot load the
		// same font twice; if createFromAsset throws, nothing is cached.
		synchronized (cache) {
			Typeface typeface = cache.get(assetName);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetName);
				cache.put(assetName, typeface);
			}
			return typeface;
		}
	}
}
