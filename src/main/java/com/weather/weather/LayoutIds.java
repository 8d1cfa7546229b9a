/*
 * Holds the layout resource ids of the forecast screens as static final ints.
 * FutureForecastFragment inflates forecastList once as its page and forecastRow once for each
 * listed day.
 */
package com.weather.weather;

import com.weather.transparentclockweather.R;

/**
 * Layout ids of the forecast screens, the popup menu and the alert notification.
 */
public final class LayoutIds {
	public static final int alertNotification = R.layout.alert_notification;
	public static final int dayDetail = R.layout.day_detail;
	public static final int dayDetailCompact = R.layout.day_detail_compact;
	public static final int forecastList = R.layout.forecast_list;
	/**
	 * Inflated once per forecast day by FutureForecastFragment, which tags each copy with its day
	 * index.
	 */
	public static final int forecastRow = R.layout.forecast_row;
	public static final int fragment_hourly = R.layout.fragment_hourly;
	public static final int fragment_wind = R.layout.fragment_wind;
	public static final int hourly_item = R.layout.hourly_item;
	public static final int popup_menu = R.layout.popup_menu;
	public static final int popup_menu_item = R.layout.popup_menu_item;
	public static final int wind_item = R.layout.wind_item;
}
