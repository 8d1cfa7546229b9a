/*
 * Caches a theme row's title and preview image for reuse by ThemeAdapter.
 */
package com.weather.transparentclockweather.skinning.themes;

import android.widget.ImageView;
import android.widget.TextView;

final class ThemeViewHolder{
	public TextView title;
	public ImageView preview;
}
