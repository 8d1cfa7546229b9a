/*
 * Controls an InMobi IMBanner the same way as the AdMob controller. loadAd lazily builds one
 * banner, sets its size and refresh interval, starts a load, hides the banner and adds it to
 * adLayout, and a listener reveals it on success. The constructor initializes the SDK with the app
 * id before any banner exists. Pausing sets the refresh interval to -1, and resuming sets it to
 * 30.
 */
package com.weather.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.Map;

public final class InMobiBanner extends AdBase {
	private Activity hostActivity = null;
	private IMBanner banner = null;

	public InMobiBanner(Activity activity, String adAppId, String adUnitId) {
		// The base constructor stores adAppId in the adUnitId field and adUnitId in extraKey, so
		// the field passed to getOrCreateBanner holds adAppId, and extraKey decides the refresh
		// interval.
		super(activity, adAppId, adUnitId);
		this.hostActivity = activity;
		// SDK initialization and debug logging run on every construction, before getOrCreateBanner
		// can build a banner.
		InMobi.initialize(activity, adAppId);
		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
	}

	/**
	 * Only the first call's arguments are used; later calls return the cached banner whatever they
	 * pass.
	 */
	private IMBanner getOrCreateBanner(Activity activity, String adAppId) {
		if (banner == null) {
			banner = new IMBanner(activity, adAppId, 15);
		}
		return banner;
	}

	@Override
	public final void loadAd() {
		if (isDisabled()) {
			hideAd();
		} else if (isEnabled()) {
			try {
				final IMBanner banner = getOrCreateBanner(hostActivity, adUnitId);

				// The height is fixed at 50 pixels and the width wraps the content.
				banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50));

				// With no extra key the banner refreshes on a 60 interval. When a key is set, -1
				// turns refresh off until onResume sets 30.
				if (extraKey == null) {
					banner.setRefreshInterval(60);
				} else {
					banner.setRefreshInterval(-1);
				}

				banner.loadBanner();
				banner.setVisibility(View.GONE);

				if (addViewToLayout(banner)) {
					banner.setIMBannerListener(new IMBannerListener() {
						@Override
						public void onBannerInteraction(IMBanner banner, Map<String, String> params) {
						}

						@Override
						public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode) {
						}

						@Override
						public void onBannerRequestSucceeded(IMBanner loadedBanner) {
							// Reveals the captured banner that was set to GONE before loading.
							banner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onDismissBannerScreen(IMBanner banner) {
						}

						@Override
						public void onLeaveApplication(IMBanner banner) {
						}

						@Override
						public void onShowBannerScreen(IMBanner banner) {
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
	}

	/** Called when leaving the activity */
	@Override
	public final void onPause(Activity activity) {

		try {
			IMBanner banner = getOrCreateBanner(activity, adUnitId);

			if (banner != null) {
				banner.setRefreshInterval(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disabled ads count as ready. Otherwise checkLayoutVisible decides, showing an error message
	 * when adLayout is hidden.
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
			IMBanner banner = getOrCreateBanner(activity, adUnitId);

			if (banner != null) {
				// The resumed interval of 30 differs from the 60 that loadAd sets when there is no
				// extra key.
				banner.setRefreshInterval(30);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
