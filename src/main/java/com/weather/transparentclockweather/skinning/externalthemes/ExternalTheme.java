/*
 * Mutable data for one theme pack, filled field by field when listed.
 */
package com.weather.transparentclockweather.skinning.externalthemes;

public final class ExternalTheme 
{
	public String packageName;
	public String title;
	public String description;
	public int previewResId;
	public boolean installed;
	public String downloadUrl;

}
