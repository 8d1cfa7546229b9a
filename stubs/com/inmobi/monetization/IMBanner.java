// Stand-in for the InMobi SDK's IMBanner (4.x API): a plain view; no ads are fetched. A load
// "succeeds" with nothing to show, so the listener hears onBannerRequestSucceeded.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class IMBanner extends View {
	private final String appId;
	private final int adSize;
	private int refreshInterval = 60;
	private IMBannerListener listener = null;

	public IMBanner(Activity activity, String appId, int adSize) {
		super(activity);
		this.appId = appId;
		this.adSize = adSize;
	}

	/** In seconds; -1 turns automatic refresh off. The stand-in has nothing to refresh. */
	public void setRefreshInterval(int seconds) {
		this.refreshInterval = seconds;
	}

	public void setIMBannerListener(IMBannerListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is requested. As with a real load, the result comes later on the main thread, so a
	 * listener set after this call still hears it.
	 */
	public void loadBanner() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBannerRequestSucceeded(IMBanner.this);
				}
			}
		});
	}
}
