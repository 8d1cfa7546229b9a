/*
 * Handles the restore confirmation dialog. Yes replaces the in-memory location list with the
 * loaded backup and asks for fresh weather when updates are allowed. It then saves the list and
 * shows a toast; No does nothing.
 */
package com.weather.transparentclockweather.preferences;

import android.content.DialogInterface;

import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.weather.WeatherUtils;

final class RestoreClickListener implements DialogInterface.OnClickListener {

    final LocationPreferencesFragment fragment;

    RestoreClickListener(LocationPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                this.fragment.getActivity();
                MyLocation.locations = ManualLocations.load(MyLocation.locations, true, "PreferencesActivity.restoreLocations");

                if (AppConfig.isUpdateAllowed(this.fragment.getActivity())) {
                    // Reason 0 lets WeatherUpdateListener play its sound on success when
                    // notifyOnWeatherUpdates is on.
                    WeatherUtils.requestWeatherData(LocationPreferencesFragment.weatherUpdateListener, 0, "setUseMyLocation", false);
                }
                this.fragment.getActivity();

                // Unlike the backup path, which saves with true, this save passes false.
                ManualLocations.save(MyLocation.locations, false);
                DebugLog.showToast(this.fragment.getActivity(),
                        this.fragment.getResources().getString(R.string.lbr_locations_restored));
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                break;
            }
        }
    }
}
