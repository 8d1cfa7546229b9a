/*
 * Callback that receives the id of the PopupItem tapped in ForecastPopup.
 */
package com.weather.weather.forecast;

public interface ValueSelectListener {
    void onValueSelected(int id);
}
