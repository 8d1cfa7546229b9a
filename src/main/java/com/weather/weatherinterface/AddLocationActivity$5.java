package com.weather.weatherinterface;

import android.content.Context;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.utilities.SoundPlayer;
import com.weather.weather.ResultCallback;

final class AddLocationActivity$5 extends ResultCallback {
    final AddLocationActivity activity;

    AddLocationActivity$5(AddLocationActivity addLocationActivity) {
    	activity = addLocationActivity;
	}

    @Override
    public final void onResult(Context context, boolean useData, int errorCode) {
		// The field may already be null after onPause, or hold a dialog that is already dismissed;
		// dismiss errors are swallowed.
		if (activity.progressDialog != null) {
			try {
				activity.progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Play the sound
		if (errorCode == 0 &&
				WidgetSettings.preferences.getBoolean("notifyOnWeatherUpdates", false))
			SoundPlayer.play(context, R.raw.weather_updated);
	}
}
