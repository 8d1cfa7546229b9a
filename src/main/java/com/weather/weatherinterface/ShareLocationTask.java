/*
 * AsyncTask that shares a screenshot of the map screen. The constructor shows a spinner
 * ProgressDialog right away, before execute is called. doInBackground only records the file path
 * and posts all view work to the UI thread: it hides the ad layout, saves a map screenshot to the
 * path, shows the ad again and opens a share chooser for the PNG. onPostExecute dismisses the
 * spinner. doInBackground does not wait for the posted Runnable, so the spinner can close before
 * the screenshot is taken.
 */
package com.weather.weatherinterface;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weather.transparentclockweather.R;
import com.weather.utilities.ScreenshotUtils;

import java.io.File;

public final class ShareLocationTask extends AsyncTask {

	private Context context;

	private ProgressDialog progressDialog;

	final MyLocationActivity activity;

	String path;

	@Override
	protected final Object doInBackground(Object[] params) {
		// The execute arguments must form a String[] whose first element is the output path; any
		// other array type throws ClassCastException here.
		path = ((String[]) params)[0];
		activity
				.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The Runnable runs on the UI thread, since the views must be measured and
						// drawn there.
						RelativeLayout rlAdView = (RelativeLayout) activity
								.findViewById(R.id.adLayout);

						if (rlAdView != null) {
							rlAdView.setVisibility(View.INVISIBLE);
						}

						try {
							LinearLayout linearLayout = (LinearLayout) activity
									.findViewById(R.id.infoLayout);
							View mainView = activity.findViewById(R.id.mainLayout);
							int infoHeight = linearLayout.getHeight();
							if (rlAdView != null) {
								rlAdView.getHeight();
							}
							// The height of the info layout is passed to the screenshot helper
							// together with the map and the target path.
							ScreenshotUtils.takeMapScreenshot(mainView, activity.map, path,
									infoHeight);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The ad layout is shown again even if the screenshot threw, because the
						// exception is caught above.
						if (rlAdView != null) {
							rlAdView.setVisibility(View.VISIBLE);
						}

						// The share intent is built from the path whether or not the screenshot
						// succeeded.
						Uri uriToImage = Uri.fromFile(new File(path));
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/png");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT,
								activity.getString(R.string.app_name));
						shareIntent
								.putExtra(Intent.EXTRA_STREAM, uriToImage);
						activity.startActivity(Intent.createChooser(shareIntent,
								"Share location"));
					}
				});

		return "";
	}

	/**
	 * After completing background task Dismiss the progress dialog.
	 **/
	@Override
	protected final void onPostExecute(Object param) {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onPreExecute() {
	}

	public ShareLocationTask(MyLocationActivity activity,
			Context context) {
		this.activity = activity;
		this.context = context;
		// The Context must be able to host a dialog, and the spinner appears as soon as the task
		// is constructed.
		progressDialog = new ProgressDialog(
				context, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage(activity.getResources().getString(R.string.msg_please_wait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		return;

	}

}
