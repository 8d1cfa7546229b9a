/*
 * Mutable record of one skin: the constructor copies its arguments into public fields that callers
 * read and write directly, with no checks, so nulls and any int values pass through as given.
 */
package com.weather.transparentclockweather.skinning.themes;

/**
 * One skin row of a theme package, as read from its "skin_<id>" array. All fields but themeName
 * are handed on to Theme when the skin is chosen.
 */
public final class ThemeItem {
	/**
	 * Many neighbouring parameters share the int type, so two swapped arguments still compile, and
	 * each value must be passed in the listed order.
	 */
	public ThemeItem(int skinNo, String packageName, String themeName, int variantInt, String variant, String previewImage, String clockFont, int fontSize, int timeColor, int timeStrokeColor, int tempColor, int extraWeatherColor, int dateColor, int systemInfoColor, int eventColor, int locationColor, int conditionColor, int additionalSettings, int fontStyle, int iconSet, String backgroundName) {
		this.skinNo = skinNo;
		this.packageName = packageName;
		this.themeName = themeName;
		this.variantInt = variantInt;
		this.previewImage = previewImage;
		this.clockFont = clockFont;
		this.fontSize = fontSize;
		this.timeColor = timeColor;
		this.timeStrokeColor = timeStrokeColor;
		this.tempColor = tempColor;
		this.extraWeatherColor = extraWeatherColor;
		this.dateColor = dateColor;
		this.systemInfoColor = systemInfoColor;
		this.eventColor = eventColor;
		this.locationColor = locationColor;
		this.conditionColor = conditionColor;
		this.additionalSettings = additionalSettings;
		this.fontStyle = fontStyle;
		this.iconSet = iconSet;
		this.backgroundName = backgroundName;
	}
	/**
	 * The fields are public and not final, so a change made through one reference is seen by every
	 * holder of the same object.
	 */
	public int skinNo;
	public String packageName;
	public String themeName;
	public int variantInt;
	public String previewImage;
	public String clockFont;
	public int fontSize;
	public int timeColor;
	public int timeStrokeColor;
	public int tempColor;
	public int extraWeatherColor;
	public int dateColor;
	public int systemInfoColor;
	public int eventColor;
	public int locationColor;
	public int conditionColor;
	public int additionalSettings;
	public int fontStyle;
	public int iconSet;
	public String backgroundName;
}
