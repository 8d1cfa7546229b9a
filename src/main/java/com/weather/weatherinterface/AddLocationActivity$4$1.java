package com.weather.weatherinterface;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.weather.WeatherUtils;

final class AddLocationActivity$4$1 implements android.content.DialogInterface.OnClickListener {
    final AddLocationActivity$4 owner;

    AddLocationActivity$4$1(AddLocationActivity$4 task) {
		owner = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
        // Remember the selected location.
        //
        AddLocationActivity.selectedLocation = owner.result.getLocation(item);
        DebugLog.log("AddLocationActivity, manualLocation.weatherData/timezone = " + AddLocationActivity.selectedLocation.weatherData + "/" + AddLocationActivity.selectedLocation.timezone);

        // Show message to the user for which location was selected...
        //
        final TextView lbl = (TextView) owner.activity.findViewById(R.id.textSelectedLocation);
        // The same format as the single-match path in AddLocationActivity$3$1, so both paths show
        // the same label.
        final String locationMessage = String.format(owner.activity.getResources().getString(R.string.selected_location), new Object[] { WeatherUtils.getLocationName(owner.result.getLocation(item)) });
        lbl.setText(locationMessage);
        owner.activity.setOkButtonVisible(false);

        final EditText editLocation = (EditText) owner.activity.findViewById(R.id.editLocation);
        final InputMethodManager imm = (InputMethodManager)owner.activity.getSystemService("input_method");
        // The keyboard is hidden once a choice is made, because AddLocationActivity$2 forced it
        // visible.
        imm.hideSoftInputFromWindow(editLocation.getWindowToken(), 0);
    }
}
