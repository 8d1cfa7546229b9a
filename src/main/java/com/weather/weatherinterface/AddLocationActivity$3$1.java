package com.weather.weatherinterface;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.weather.location.LocationList;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.weather.WeatherUtils;

final class AddLocationActivity$3$1 implements Runnable {
    final AddLocationActivity$3 owner;
    final LocationList result;

    AddLocationActivity$3$1(AddLocationActivity$3 callback, LocationList locationlist) {
		owner = callback;
		result = locationlist;
	}

	@Override
	public final void run() {
        try {
            // Check whether any location was found
            //
            boolean noMatches = true;
            // No match means a null list, an empty list, or a first entry whose search id is blank after
            // trimming.
            if (result != null && result.count() > 0 && !result.getLocation(0).locationSearchId.trim().equals("")) {
                noMatches = false;
            }
            if (noMatches) {
                DebugLog.showToast(owner.activity.getApplicationContext(), owner.activity.getResources().getString(R.string.msg_no_matching_locations_found));
                return;
            }
        } catch (Exception e) {
            // If this check throws, run() does not return; it goes on to select entry 0.
            e.printStackTrace();
        }

        // We use a single, unique selection...
        //

        AddLocationActivity.selectedLocation = result.getLocation(0);

        TextView lbl = (TextView) owner.activity.findViewById(R.id.textSelectedLocation);
        String locationMessage = String.format(owner.activity.getResources().getString(R.string.selected_location), WeatherUtils.getLocationName(result.getLocation(0)));
        lbl.setText(locationMessage);
        owner.activity.setOkButtonVisible(false);

        EditText editLocation = (EditText) owner.activity.findViewById(R.id.editLocation);
        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editLocation.getWindowToken(), 0);
    }
}
