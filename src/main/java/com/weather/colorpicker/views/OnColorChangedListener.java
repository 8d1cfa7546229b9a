/*
 * Callback that ColorPickerView calls with each newly picked opaque colour.
 */
package com.weather.colorpicker.views;

/**
 * Told each time the picked colour changes.
 */
public interface OnColorChangedListener {
	void onColorChanged(int color);
}
