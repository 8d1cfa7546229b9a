package com.weather.weatherinterface;

import android.view.View;
import android.view.WindowManager;

final class AddLocationActivity$2 implements View.OnFocusChangeListener {
    final AddLocationActivity activity;

    AddLocationActivity$2(AddLocationActivity addLocationActivity) {
    	activity = addLocationActivity;
	}

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
		// Losing focus leaves the soft input mode unchanged.
		if (hasFocus) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
    }
}
