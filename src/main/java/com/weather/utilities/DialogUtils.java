/*
 * Stateless static helpers; setLocale uses isEmpty as its guard, and the other methods stand
 * alone.
 */
package com.weather.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Small UI helpers: message box, app language, version code.
 */
public final class DialogUtils {

	/**
	 * A message box with an OK button.
	 */
	public static void showMessage(Context context, String message) {
		// The OK button has no listener, so tapping it only closes the dialog; the context must be
		// able to show a dialog, such as an activity.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static boolean isEmpty(String s) {
		// Null and "" count as empty, but a string of spaces does not.
		return s == null || s.length() == 0;
	}

	/**
	 * Switches the resources of the context (and the default locale) to the language code, such as
	 * "de". An empty code keeps the current language.
	 */
	public static void setLocale(Context context, String language) {
		if (isEmpty(language))
			return;
		Locale locale = new Locale(language);
		// Locale.setDefault changes the default for the whole process, so formatting elsewhere
		// follows the new language too.
		Locale.setDefault(locale);
		Resources res = context.getResources();
		// The configuration is copied rather than edited in place, and updateConfiguration then
		// applies the copy; only text loaded afterwards uses the new language.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * The installed versionCode, or 0 when it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
