/*
 * Holds one row's icon and label views, kept in the row's tag by AppListAdapter.
 */
package com.weather.transparentclockweather;

import android.widget.ImageView;
import android.widget.TextView;

/* An helper class used to hold view objects */
final class AppViewHolder {
	public ImageView icon;
	public TextView label;
}
