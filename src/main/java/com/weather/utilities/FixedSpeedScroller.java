/*
 * Every scroll started through this Scroller takes the duration fixed at construction.
 */
package com.weather.utilities;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always last the given duration, for ViewPager page changes.
 */
public final class FixedSpeedScroller extends Scroller {
	private final int duration;

	public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
		super(context, interpolator);
		this.duration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Both overloads pass the stored duration to the five-argument base method, so with 600 a
		// one-page jump and a three-page jump both take 600 ms.
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
		super.startScroll(startX, startY, dx, dy, duration);
	}
}
