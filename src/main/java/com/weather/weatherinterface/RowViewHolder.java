package com.weather.weatherinterface;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * This class contains UI elements of particular row in My Locations list
 * 
 */
final class RowViewHolder {
	
	/**
	 * Kept as the row view's tag, so recycled rows skip findViewById.
	 */
	public TextView nameView;
	public ImageView removeButton;
	public ImageView editButton;
	
}
