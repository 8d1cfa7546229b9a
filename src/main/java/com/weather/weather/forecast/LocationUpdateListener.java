/*
 * Callback the hosting activity implements to receive the index a fragment reports.
 */
package com.weather.weather.forecast;

public interface LocationUpdateListener {
	public void onLocationUpdate(int index);
}
