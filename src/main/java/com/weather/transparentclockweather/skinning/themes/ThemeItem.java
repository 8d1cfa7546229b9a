package com.weather.transparentclockweather.skinning.themes;

/**
 * One skin row of a theme package, as read from its "skin_<id>" array. All fields but themeName
 * are handed on to Theme when the skin is chosen.
 */
public final class ThemeItem {
	public ThemeItem(int skinNo, String packageName, String themeName, int variantInt, String variant, String previewImage, String clockStyle, int weatherTransparent, int textColor, int invertDigitFirstHour, int tempColor, int tempExtraColor, int dateColor, int showMobileTheme, int currentDateColor, int drawShadows, int customBackgroundColor, int additionalSettings, int fontStyle, int weatherIconSet, String iconName) {
		this.skinNo = skinNo;
		this.packageName = packageName;
		this.themeName = themeName;
		this.variantInt = variantInt;
		this.previewImage = previewImage;
		this.clockStyle = clockStyle;
		this.weatherTransparent = weatherTransparent;
		this.textColor = textColor;
		this.invertDigitFirstHour = invertDigitFirstHour;
		this.tempColor = tempColor;
		this.tempExtraColor = tempExtraColor;
		this.dateColor = dateColor;
		this.showMobileTheme = showMobileTheme;
		this.currentDateColor = currentDateColor;
		this.drawShadows = drawShadows;
		this.customBackgroundColor = customBackgroundColor;
		this.additionalSettings = additionalSettings;
		this.fontStyle = fontStyle;
		this.weatherIconSet = weatherIconSet;
		this.iconName = iconName;
	}
	public int skinNo;
	public String packageName;
	public String themeName;
	public int variantInt;
	public String previewImage;
	public String clockStyle;
	public int weatherTransparent;
	public int textColor;
	public int invertDigitFirstHour;
	public int tempColor;
	public int tempExtraColor;
	public int dateColor;
	public int showMobileTheme;
	public int currentDateColor;
	public int drawShadows;
	public int customBackgroundColor;
	public int additionalSettings;
	public int fontStyle;
	public int weatherIconSet;
	public String iconName;
}
