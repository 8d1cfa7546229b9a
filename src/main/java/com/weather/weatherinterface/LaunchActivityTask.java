/*
 * Starts a given activity class while a spinner dialog is shown. onPreExecute creates the dialog
 * and stores it in the shared activity.progressDialog field, doInBackground fires the intent, and
 * onPostExecute dismisses whatever dialog that field then holds. Because the field is shared,
 * another task that assigns it in between changes which dialog gets dismissed.
 */
package com.weather.weatherinterface;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.weather.transparentclockweather.R;

public final class LaunchActivityTask extends AsyncTask {

	final WeatherForecastActivity activity;
	private Class activityClass;
	/**
	 * Used only as the dialog's context; the intent below is built from the activity's base
	 * context.
	 */
	private Context context;

	public LaunchActivityTask(WeatherForecastActivity a, Context context, Class activityClass) {
		this.activity = a;
		this.context = context;
		this.activityClass = activityClass;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Intent intent = new Intent(activity.getBaseContext(), activityClass);
		// startActivity is called from the background thread, and the task reports finished as
		// soon as the intent is sent.
		activity.startActivity(intent);
		return "finished";
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// Dismiss errors are printed and ignored.
		if (activity.progressDialog != null) try {
			activity.progressDialog.dismiss();
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}

	@Override
	protected final void onPreExecute() {

		activity.progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
		activity.progressDialog.setMessage(activity.getResources().getString(R.string.msg_please_wait));
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.progressDialog.show();
	}

}
