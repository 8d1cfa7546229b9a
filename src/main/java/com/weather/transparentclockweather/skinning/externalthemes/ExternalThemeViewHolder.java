/*
 * Caches one theme pack row's text, its preview and the three status panels that are toggled by
 * install state.
 */
package com.weather.transparentclockweather.skinning.externalthemes;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ExternalThemeViewHolder {
	public TextView title;
	public TextView description;
	public ImageView preview;

	public LinearLayout installedLayout;
	public LinearLayout tapToSelectLayout;
	public LinearLayout notInstalledLayout;

}
