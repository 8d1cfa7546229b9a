/*
 * Gathers the generated R.id values used by the colour picker, hex, seek bar and web view layouts
 * into named constants, so code can pass them to findViewById without reaching into R. Each field
 * only copies one id, so an id renamed or removed in a layout must change here too, or this class
 * stops compiling.
 */
package com.resources;

import com.weather.transparentclockweather.R;

/**
 * View ids of the colour picker and hex dialogs, the seek bar preference dialog and the web view
 * screen.
 */
public final class ColorPickerIds {
	public static final int colorPickerView = R.id.colorPickerView;
	public static final int colorPanel = R.id.colorPanel;
	public static final int resetButton = R.id.resetButton;
	public static final int recentColorButton = R.id.recentColorButton;
	public static final int hexButton = R.id.hexButton;
	public static final int hexInput = R.id.hexInput;
	public static final int okButton = R.id.okButton;
	public static final int cancelButton = R.id.cancelButton;
	public static final int MIN_VALUE_TEXT = R.id.min_value_text;
	public static final int MAX_VALUE_TEXT = R.id.max_value_text;
	public static final int SEEK_BAR = R.id.seek_bar;
	public static final int VALUE_TEXT = R.id.value_text;
	public static final int closeButton = R.id.closeButton;
	public static final int webView = R.id.webView;
	public static final int progressBar = R.id.progressBar;
}
