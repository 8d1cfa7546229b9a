// Stand-in for Google Play services' map UiSettings: the plain map view has no controls or
// gestures, so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	/**
	 * Nothing is kept; Play services' UiSettings can report each setting back.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
