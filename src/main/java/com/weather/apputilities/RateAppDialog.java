/*
 * Counts app launches in the preference store. Once the count reaches 15 and a week has passed
 * since the first recorded launch, it shows a dialog with rate, remind-later and no-thanks
 * buttons. Rating or declining sets do_not_show_again, which stops both counting and showing.
 * Remind-later only dismisses, so the dialog can return on the next call. Each call counts as one
 * launch.
 */
package com.weather.apputilities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weather.transparentclockweather.R;
import com.weather.utilities.PreferenceStore;

public final class RateAppDialog {

	/**
	 * Show the app rate dialog
	 */
	public static void showRateDialog(final Context context,
			final PreferenceStore prefs, final String packageName,
			final String rateAppText, final String rateAppMessage,
			final String remindMeLaterText, final String noThanksText) {

		if (!prefs.getBoolean("do_not_show_again", false)) {
			// The count is saved before the date and count checks, so calls that show nothing
			// still advance it.
			final long launchCount = prefs.getLong(
					"launch_count") + 1;
			prefs.putLong("launch_count", launchCount);

			Long dateFirstLaunch = prefs.getLong(
					"first_launch_date");

			// Zero means no first launch has been recorded, so the current time becomes the start
			// of the one-week wait.
			if (dateFirstLaunch == 0) {
				dateFirstLaunch = System.currentTimeMillis();
				prefs.putLong(
						"first_launch_date", dateFirstLaunch);
			}

			final Long oneWeekMS = 604800000L;

			// Rate app after at least 15 launches and one week since the first launch.
			if (launchCount >= 15l) {
				if (System.currentTimeMillis() >= dateFirstLaunch + oneWeekMS) {
					// Call rate dialog
					final Dialog dialog = new Dialog(context);
					// This layout is replaced when setContentView(ll) runs below.
					dialog.setContentView(R.layout.rate_app);
					dialog.setTitle(rateAppText);

					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.VERTICAL);

					TextView tv = new TextView(context);
					tv.setText(rateAppMessage);
					tv.setPadding(4, 0, 4, 10);
					tv.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					ll.addView(tv);

					Button b1 = new Button(context);
					b1.setText(rateAppText);
					b1.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							prefs.putBoolean(
									"do_not_show_again", true);
							// The flag is saved before the market page for packageName is started,
							// so the dialog stays off even if starting the activity fails.
							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ packageName)));
							dialog.dismiss();
						}
					});
					ll.addView(b1);

					Button b2 = new Button(context);
					b2.setText(remindMeLaterText);
					b2.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							dialog.dismiss();
						}
					});
					ll.addView(b2);

					Button b3 = new Button(context);
					b3.setText(noThanksText);
					b3.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							prefs.putBoolean(
									"do_not_show_again", true);
							dialog.dismiss();
						}
					});
					ll.addView(b3);

					dialog.setContentView(ll);
					dialog.show();
				}
			}
		}
	}
}
