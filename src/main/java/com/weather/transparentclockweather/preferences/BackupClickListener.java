/*
 * Handles the overwrite confirmation shown when a location backup already exists. Yes saves the
 * current location list and shows a toast built from the backed-up message and the directory; No
 * does nothing.
 */
package com.weather.transparentclockweather.preferences;

import android.content.DialogInterface;

import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.DebugLog;

final class BackupClickListener implements DialogInterface.OnClickListener {
    final LocationPreferencesFragment fragment;
    BackupClickListener(LocationPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                this.fragment.getActivity();
                // These are the same calls the fragment makes on its no-backup path, so both
                // routes save with true and name getDirectory(true) in the toast.
                ManualLocations.save(MyLocation.locations, true);
                DebugLog.showToast(this.fragment.getActivity(),
                        String.format(this.fragment.getResources().getString(R.string.lbr_locations_backed_up),
                                ManualLocations.getDirectory(true))
                );
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                break;
            }
        }
    }
}
