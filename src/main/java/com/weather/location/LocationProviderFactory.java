/*
 * Picks a LocationFinder for the device: LastLocationFinder on Gingerbread or later, otherwise
 * CoarseLocationFinder, based on an SDK check made once when the class loads.
 */
package com.weather.location;

import android.content.Context;
import android.os.Build;

public final class LocationProviderFactory {
	public static boolean modernApiAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	
	public static LocationFinder create(final Context context) {
		if (modernApiAvailable) {
			return new LastLocationFinder(context);
		} else {
			return new CoarseLocationFinder(context);
		}
	}
}
