// Stand-in for Google Play services' AdMob AdRequest: an empty request; nothing is sent anywhere.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * The request is always empty; the real builder also takes keywords and test devices.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
