/*
 * Names the generated layout ids of four screens so they can be inflated through one class; each
 * field copies one R.layout value unchanged.
 */
package com.resources;

import com.weather.transparentclockweather.R;

/**
 * Layout ids of the colour picker and hex dialogs, the seek bar preference dialog and the web view
 * screen.
 */
public final class ColorPickerLayouts {
	public static final int colorPickerDialog = R.layout.color_picker_dialog;
	public static final int hexDialog = R.layout.hex_dialog;
	public static final int SEEKBAR_DIALOG = R.layout.seekbar_dialog;
	public static final int webViewLayout = R.layout.web_view;
}
