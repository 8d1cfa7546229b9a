/*
 * Static shortcuts that pass a weather condition and night flag to the AppHolder singleton for an
 * icon drawable, an icon resource id or a background resource id.
 */
package com.weather.weather.icons;

import android.graphics.drawable.Drawable;

import com.weather.weather.WeatherCondition;
import com.weather.weather.support.AppHolder;

public final class WeatherIcons {
	public static Drawable getIcon(WeatherCondition condition, boolean night) {
		return AppHolder.getInstance().getIconDrawable(condition, night);
	}
	
	public static int getIconResId(WeatherCondition condition, boolean night) {
		return AppHolder.getInstance().getIconResId(condition, night);
	}
	
	/**
	 * Returns the background resource id, not an icon id.
	 */
	public static int getIconThemeResId(WeatherCondition condition, boolean night) {
		return AppHolder.getInstance().getBackgroundResId(condition, night);
	}

}
