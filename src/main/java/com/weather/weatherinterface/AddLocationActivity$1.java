package com.weather.weatherinterface;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class AddLocationActivity$1 implements TextView.OnEditorActionListener {
    final AddLocationActivity activity;

    AddLocationActivity$1(AddLocationActivity addLocationActivity) {
		activity = addLocationActivity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action is consumed; any other action returns false and gets default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
           activity.findMatchingLocations();
           handled = true;
        }
        return handled;
    }
}
