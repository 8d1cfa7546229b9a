/*
 * Pairs a font asset file name with the label shown in the font list.
 */
package com.weather.transparentclockweather.skinning.fonts;

public final class FontItem {
	public FontItem(String fontFileName, String fontName) {
		this.fileName = fontFileName;		
		label = fontName;
	}
	public String fileName = "";
	public String label = "";
}
