// Stand-in for Google Play services' AdMob AdListener: callbacks an AdView makes; each does nothing
// unless overridden.
package com.google.android.gms.ads;

/**
 * Only two callbacks are here; AdMob's AdListener also has onAdOpened, onAdClosed and
 * onAdLeftApplication.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
