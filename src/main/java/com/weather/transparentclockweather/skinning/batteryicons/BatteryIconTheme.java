/*
 * Holds a battery icon theme's display label and its numeric id, both fixed at construction.
 */
package com.weather.transparentclockweather.skinning.batteryicons;

public final class BatteryIconTheme 
{
	public final String label;
	public final int themeId;

	public BatteryIconTheme(String label, int themeId) 
	{
		this.label = label;
		this.themeId=themeId;
	}

}
