package com.weather.weatherinterface;

import android.app.ProgressDialog;

import com.weather.location.LocationList;
import com.weather.location.ProgressCallback;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.weather.WeatherProvider;

final class AddLocationActivity$3 extends ProgressCallback {
    final AddLocationActivity activity;

    AddLocationActivity$3(AddLocationActivity addLocationActivity) {
    	activity = addLocationActivity;
	}

    @Override
    public final void onDialogReady(ProgressDialog dlg, final LocationList locationList) {
        // The dialog can be null if ProgressDialog.show failed in findMatchingLocations.
        if (dlg != null) {
            try {
                dlg.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For OWM the first match is taken directly. Any other provider gets a chooser dialog.
        // Both branches touch views, so each is posted through runOnUiThread.
        if (AppConfig.getServer() == WeatherProvider.OWM) {
            activity.runOnUiThread(new AddLocationActivity$3$1(this, locationList));
        } else {
			activity.runOnUiThread(new AddLocationActivity$4(activity, locationList));
        }
    }
}
