/*
 * Controls a banner built on the Google Mobile Ads AdView. loadAd lazily creates a single AdView,
 * requests a BANNER-sized ad, keeps the view hidden and adds it to the base class's layout, and a
 * listener reveals it when the ad arrives. The pause, resume and destroy hooks act on the same
 * AdView, and pause and resume create it first if it does not exist yet.
 */
package com.weather.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdMobBanner extends AdBase {
	private Activity hostActivity = null;
	private AdView bannerView = null;

	public AdMobBanner(Activity activity, String adAppId, String adUnitId) {
		// The base constructor stores adAppId in the adUnitId field and adUnitId in extraKey, so
		// loadAd's setAdUnitId receives adAppId.
		super(activity, adAppId, adUnitId);
		this.hostActivity = activity;
	}

	/**
	 * Creates the AdView on first use and returns the same instance afterwards, so loadAd and the
	 * lifecycle hooks share one view.
	 */
	private AdView getOrCreateAdView(Activity activity) {
		if (bannerView == null) {
			bannerView = new AdView(activity);
		}
		return bannerView;
	}

	@Override
	public final void loadAd() {
		if (isDisabled()) {
			hideAd();
		} else if (isEnabled()) {
			try {
				final AdView adView = getOrCreateAdView(hostActivity);
				adView.setAdUnitId(adUnitId);
				adView.setAdSize(AdSize.BANNER);

				// Create an ad request.
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);

				// The view stays hidden until onAdLoaded fires, so an empty slot is not shown
				// while the request is pending or after it fails.
				adView.setVisibility(View.GONE);

				// The listener is attached only when the view was placed in adLayout, so if
				// insertion failed the view stays GONE.
				if (addViewToLayout(adView)) {
					adView.setAdListener(new AdListener() {
						@Override
						public final void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
						}

						@Override
						public final void onAdLoaded() {
							adView.setVisibility(View.VISIBLE);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onDestroy(Activity activity) {
		// Pauses the view, then destroys it.
		onPause(activity);
		if (bannerView != null) {
			bannerView.destroy();
		}
	}

	/** Called when leaving the activity */
	@Override
	public final void onPause(Activity activity) {

		try {
			AdView adView = getOrCreateAdView(activity);

			if (adView != null) {
				adView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disabled ads count as ready. Otherwise the result comes from checkLayoutVisible, which also
	 * shows an error message when adLayout is hidden.
	 */
	public final boolean isReady() {
		boolean ret = true;

		// If ads are disabled, consider the ad 'ready'
		if (isDisabled()) {
			ret = true;
		} else {
			// If ad exists, check if layout is visible
			ret = super.checkLayoutVisible();
		}

		return ret;
	}

	/** Called when returning to the activity */
	@Override
	public final void onResume(Activity activity) {

		try {
			AdView adView = getOrCreateAdView(activity);

			if (adView != null) {
				adView.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
