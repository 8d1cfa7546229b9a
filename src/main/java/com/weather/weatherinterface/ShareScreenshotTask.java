/*
 * Screenshots the main layout and offers it through a share chooser. The constructor shows its own
 * spinner at once, so the task must be built on the UI thread. doInBackground takes the file path
 * and posts all view work to the UI thread. That work hides the ad banner, captures the image,
 * launches the share chooser or shows an error message, and restores the banner. onPostExecute
 * dismisses the spinner.
 */
package com.weather.weatherinterface;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.weather.transparentclockweather.R;
import com.weather.utilities.DialogUtils;
import com.weather.utilities.ScreenshotUtils;

import java.io.File;

public final class ShareScreenshotTask extends AsyncTask {

	final WeatherForecastActivity activity;
	private Context context;
	/**
	 * Owned by this task alone, unlike the shared dialog field on the activity.
	 */
	private ProgressDialog progressDialog;

	public ShareScreenshotTask(WeatherForecastActivity a, Context context) {
		this.activity = a;
		this.context = context;
		progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);

		// A missing string resource is only printed; the dialog is still shown with no message.
		try {
			progressDialog.setMessage(activity.getResources().getString(R.string.msg_please_wait));
		} catch(Resources.NotFoundException exc) {
			exc.printStackTrace();
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	String imagePath;

	@Override
	protected final Object doInBackground(Object... params) {

		// params must be a String[] whose first element is the target image path.
		imagePath = ((String[]) params)[0];

		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run() {

				// Hide the ad banner while the screenshot is taken
				RelativeLayout adLayout = (RelativeLayout) activity.findViewById(R.id.adLayout);
				if (adLayout != null)
					adLayout.setVisibility(View.INVISIBLE);

				try {
					// Passes the ad height, or 0 when there is no ad layout; a false result means
					// no file was produced.
					if (ScreenshotUtils.takeScreenshot(imagePath, activity.findViewById(R.id.mainLayout), adLayout == null ? 0 : adLayout.getHeight())) {
						Uri imageUri = Uri.fromFile(new File(imagePath));
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/png");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
						shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						activity.startActivity(Intent.createChooser(shareIntent, "Share weather"));
					} else {
						DialogUtils.showMessage(activity, "Error obtaining screenshot...");
					}
				} catch (Exception exc) {
					// Errors are only printed; the banner below is restored whether or not capture
					// succeeded.
					exc.printStackTrace();
				}

				if (adLayout != null)
					adLayout.setVisibility(View.VISIBLE);
			}

		});
		return "";
	}

	@Override
	protected final void onPostExecute(Object obj) {
		if (progressDialog != null) try {
			progressDialog.dismiss();
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Empty because the dialog is already shown by the constructor.
	 */
	@Override
	protected final void onPreExecute() {
	}

}
