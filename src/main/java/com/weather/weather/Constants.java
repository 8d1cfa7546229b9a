/*
 * Holds drawable and colour resource ids as static final int fields, so forecast code can refer to
 * these resources by name through this class. There are no methods and no state beyond the ids
 * themselves. Two runs are used by offset rather than one field per item: the moon drawables from
 * moonPhase and the wind category icons from wind_category_icon_first.
 */
package com.weather.weather;

import com.weather.transparentclockweather.R;

/**
 * Drawable and colour ids of the forecast screens. moonPhase is the first of 30 consecutive moon
 * drawables (ages 0-29) and wind_category_icon_first the first of 13 (Beaufort 0-12); both runs are
 * pinned in public.xml.
 */
public final class Constants {
	public static final int BACKGROUND_RES = R.drawable.forecast_background;
	public static final int TEXT_RES = R.color.forecast_text;
	public static final int ACCENT_RES = R.drawable.forecast_accent;
	public static final int default_background = R.drawable.default_background;
	public static final int default_text = R.color.default_text;
	public static final int actionBarBackground = R.drawable.action_bar_background;
	public static final int footerBarBackground = R.drawable.footer_bar_background;
	public static final int iconPlaceholder = R.drawable.icon_placeholder;
	public static final int alertSmallIcon = R.drawable.ic_stat_alert;
	/**
	 * Because the run is consecutive, the drawable for moon age n is moonPhase + n. For example,
	 * age 14 gives moonPhase + 14. This holds only for ages 0 to 29 and only while public.xml
	 * keeps the run in order.
	 */
	public static final int moonPhase = R.drawable.ic_moon_00;
	/**
	 * The icon for Beaufort force n is wind_category_icon_first + n. For example, force 6 gives
	 * wind_category_icon_first + 6. This is valid for forces 0 to 12.
	 */
	public static final int wind_category_icon_first = R.drawable.ic_wind_category_00;

	// wind bearing arrows, by compass point
	public static final int WIND_N = R.drawable.wind_bearing_n;
	public static final int WIND_NNE = R.drawable.wind_bearing_nne;
	public static final int WIND_NE = R.drawable.wind_bearing_ne;
	public static final int WIND_ENE = R.drawable.wind_bearing_ene;
	public static final int WIND_E = R.drawable.wind_bearing_e;
	public static final int WIND_ESE = R.drawable.wind_bearing_ese;
	public static final int WIND_SE = R.drawable.wind_bearing_se;
	public static final int WIND_SSE = R.drawable.wind_bearing_sse;
	public static final int WIND_S = R.drawable.wind_bearing_s;
	public static final int WIND_SSW = R.drawable.wind_bearing_ssw;
	public static final int WIND_SW = R.drawable.wind_bearing_sw;
	public static final int WIND_WSW = R.drawable.wind_bearing_wsw;
	public static final int WIND_W = R.drawable.wind_bearing_w;
	public static final int WIND_WNW = R.drawable.wind_bearing_wnw;
	public static final int WIND_NW = R.drawable.wind_bearing_nw;
	public static final int WIND_NNW = R.drawable.wind_bearing_nnw;

	// alternative wind bearing arrows
	public static final int WIND_N_ALT = R.drawable.wind_bearing_n_alt;
	public static final int WIND_NNE_ALT = R.drawable.wind_bearing_nne_alt;
	public static final int WIND_NE_ALT = R.drawable.wind_bearing_ne_alt;
	public static final int WIND_ENE_ALT = R.drawable.wind_bearing_ene_alt;
	public static final int WIND_E_ALT = R.drawable.wind_bearing_e_alt;
	public static final int WIND_ESE_ALT = R.drawable.wind_bearing_ese_alt;
	public static final int WIND_SE_ALT = R.drawable.wind_bearing_se_alt;
	public static final int WIND_SSE_ALT = R.drawable.wind_bearing_sse_alt;
	public static final int WIND_S_ALT = R.drawable.wind_bearing_s_alt;
	public static final int WIND_SSW_ALT = R.drawable.wind_bearing_ssw_alt;
	public static final int WIND_SW_ALT = R.drawable.wind_bearing_sw_alt;
	public static final int WIND_WSW_ALT = R.drawable.wind_bearing_wsw_alt;
	public static final int WIND_W_ALT = R.drawable.wind_bearing_w_alt;
	public static final int WIND_WNW_ALT = R.drawable.wind_bearing_wnw_alt;
	public static final int WIND_NW_ALT = R.drawable.wind_bearing_nw_alt;
	public static final int WIND_NNW_ALT = R.drawable.wind_bearing_nnw_alt;
}
