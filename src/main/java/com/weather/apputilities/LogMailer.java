/*
 * Shows a toast, then opens an e-mail chooser with the given log file attached and a subject built
 * from package name, file name and app version.
 */
package com.weather.apputilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.DebugLog;

import java.io.File;

/**
 * Sends a debug log file by e-mail, as an attachment to an ACTION_SEND chooser.
 */
public final class LogMailer {

	/**
	 * A null logFile fails while the subject is built and is only logged, after the toast has
	 * already appeared.
	 */
	public static void sendLog(Activity activity, File logFile) {
		try {
			DebugLog.showToast(activity, activity.getResources().getString(R.string.msg_starting_email_application));

			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("plain/text");
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });
			email.putExtra(Intent.EXTRA_SUBJECT, activity.getPackageName() + " " + logFile.getName() + " (" + DebugLog.getAppVersion(activity) + ")");
			email.putExtra(Intent.EXTRA_TEXT, "");
			email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
			activity.startActivity(Intent.createChooser(email, "Send mail..."));
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
