/*
 * Wraps PackageManager and Resources lookups by name, so callers get null or false instead of
 * exceptions when a pack or resource is absent. A resource lookup needs the Resources that can
 * resolve the owning package's names, such as those from getResourcesForApplication, together with
 * that package name.
 */
package com.weather.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks up installed packages and resources of other packages (skin and icon packs) by name.
 */
public final class DeviceUtils {

	/**
	 * Returns null when the package or the drawable is missing.
	 */
	public static Drawable getPackageDrawable(Context context, String drawableName, String packageName) {
		try {
			// This throws NameNotFoundException when the package is not installed; the catch below
			// turns that into a null result.
			Resources res = context.getPackageManager().getResourcesForApplication(packageName);
			// getIdentifier returns 0 for an unknown name, and that is the only value treated as
			// missing.
			int id = res.getIdentifier(drawableName, "drawable", packageName);
			if (id != 0)
				return res.getDrawable(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the array is missing.
	 */
	public static String[] getResourceStringArray(Resources res, String name, String defType, String packageName) {
		try {
			// defType is the resource type, such as "array"; res must be able to resolve
			// packageName's resources, or the id is 0.
			int id = res.getIdentifier(name, defType, packageName);
			if (id != 0)
				return res.getStringArray(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the string is missing.
	 */
	public static String getResourceString(Resources res, String name, String defType, String packageName) {
		try {
			int id = res.getIdentifier(name, defType, packageName);
			if (id != 0)
				return res.getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags 0 requests no extra details, since only whether the package exists matters
			// here.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Store links are hidden on devices without the Google Play Store app.
	 */
	public static boolean hideGooglePlayLink(Context context) {
		return !isPackageInstalled(context, "com.android.vending");
	}
}
