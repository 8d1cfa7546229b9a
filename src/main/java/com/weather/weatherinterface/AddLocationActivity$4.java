package com.weather.weatherinterface;

import android.app.AlertDialog;

import com.weather.location.LocationList;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.weather.WeatherUtils;

import java.util.ArrayList;

final class AddLocationActivity$4 implements Runnable {
    final AddLocationActivity activity;
    final LocationList result;

    AddLocationActivity$4(AddLocationActivity addLocationActivity, LocationList locationlist) {
    	activity = addLocationActivity;
		result = locationlist;
	}
        	
    @Override
    public final void run() {
        // Rebuilt on every run so names from an earlier search never carry over.
        AddLocationActivity.locationNames = new ArrayList();
        try {
            // Check whether any location was found
            //
            if (result == null || result.count() <= 0) {
                DebugLog.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.msg_no_matching_locations_found));
                return;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // The names keep the result order, so the index clicked in the dialog maps straight back
        // to result.getLocation(index).
        for (int i = 0; i < result.count(); i++) {
            AddLocationActivity.locationNames.add(WeatherUtils.getLocationName(result.getLocation(i)));
        }

        // Show the user a dialog with location names and ask to select as a matter of fact...
        //
        try {
            final CharSequence[] items = (CharSequence[])AddLocationActivity.locationNames.toArray(new CharSequence[AddLocationActivity.locationNames.size()]);
            // Built on the static appContext, the last created AddLocationActivity.
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddLocationActivity.appContext);
            builder.setTitle("Select location");
            builder.setItems(items, new AddLocationActivity$4$1(this));
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
