package com.weather.transparentclockweather.skinning.weathericons;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the six views of one inflated icon row, so getView looks them up only once per row.
 */
final class IconViewHolder
{
	public ImageView icon1;
	public ImageView icon2;
	public ImageView icon3;
	public ImageView icon4;
	public ImageView externalBadge;
	public TextView description;
}
