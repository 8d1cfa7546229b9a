/*
 * Picks a banner controller for the requested provider: ADMOB and any unknown value give an
 * AdMobBanner, INMOBI gives an InMobiBanner, and NONE gives null, which callers must handle.
 */
package com.weather.ads;

import android.app.Activity;

public final class AdFactory {

	private static int adType = AdType.ADMOB;

	public static AdBase create(Activity activity, String adAppId,
			String adUnitId, int adProvider) {
		AdFactory.adType = adProvider;
		AdBase adBase;

		switch (adType) {
			case AdType.ADMOB :
				adBase = new AdMobBanner(activity, adAppId, adUnitId);
				break;
			case AdType.NONE :
				adBase = null;
				break;
			case AdType.INMOBI :
				adBase = new InMobiBanner(activity, adAppId, adUnitId);
				break;
			default :
				adBase = new AdMobBanner(activity, adAppId, adUnitId);
		}
		return adBase;
	}
}
