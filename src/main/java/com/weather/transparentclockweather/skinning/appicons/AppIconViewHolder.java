package com.weather.transparentclockweather.skinning.appicons;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * ViewHolder for the app icon themes ListView 
 * 
 */
final class AppIconViewHolder {
	
	/**
	 * Holds a row's four preview icons, filled in order from the four bases in getView.
	 */
	public ImageView	icon1;
	public ImageView	icon2;
	public ImageView	icon3;
	public ImageView	icon4;
	
	public TextView description;
	
}
