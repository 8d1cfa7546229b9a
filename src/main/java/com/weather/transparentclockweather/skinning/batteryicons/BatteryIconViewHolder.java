/*
 * Caches the four icon views and the description text of one inflated battery icon row.
 */
package com.weather.transparentclockweather.skinning.batteryicons;

import android.widget.ImageView;
import android.widget.TextView;

final class BatteryIconViewHolder {

	public ImageView icon1;
	public ImageView icon2;
	public ImageView icon3;
	public ImageView icon4;
	public TextView description;
}
