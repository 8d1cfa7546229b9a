// Stand-in for Google Play services' AdMob AdView: a plain view of the banner's size; no ads are
// fetched. A load "succeeds" with nothing to show, so the listener hears onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private String adUnitId = null;
	private AdSize adSize = null;
	private AdListener adListener = null;
	private boolean paused = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Nothing is requested. As with a real load, the result comes later on the main thread, so a
	 * listener set after this call still hears it.
	 */
	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The listener always hears onAdLoaded and never onAdFailedToLoad, whereas a real
				// AdView can fail to load.
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void pause() {
		// Only the flag changes; a real AdView also pauses its ad refreshing.
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/** Nothing is held, so nothing is released. */
	public void destroy() {
	}

	/** Takes the banner's size in dp, as a real banner does. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
		int height = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
