// Stand-in for Google Play services' LocationRequest: the rate, distance and accuracy wanted from
// the fused location client.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	/**
	 * All start at zero here; a real request starts with an hour's interval and a ten-minute
	 * fastest interval.
	 */
	long interval = 0;
	long fastestInterval = 0;
	float smallestDisplacement = 0;
	int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	public LocationRequest() {
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		this.smallestDisplacement = meters;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
