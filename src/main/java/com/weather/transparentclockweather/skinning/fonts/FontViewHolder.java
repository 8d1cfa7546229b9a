/*
 * Caches one font row's three text views for reuse by FontAdapter.
 */
package com.weather.transparentclockweather.skinning.fonts;

import android.widget.TextView;

final class FontViewHolder{
	public TextView preview;
	public TextView previewMinutes;
	public TextView description;
}
