/*
 * Integer codes for the ad provider choice; zero means no ads.
 */
package com.weather.ads;

/**
 * Ad providers, as AdFactory and AppConfig switch on them.
 */
public final class AdType {
	public static final int NONE = 0;
	public static final int ADMOB = 1;
	public static final int INMOBI = 2;
}
