/*
 * An immutable pair of a theme's display name and the numeric id that selects its icons.
 */
package com.weather.transparentclockweather.skinning.appicons;

public final class AppIconTheme {

	public final String name;	
	public final int themeId;
		
	public AppIconTheme(String name, int themeId) {
		this.name = name;
		this.themeId = themeId;		
	}
	
}
