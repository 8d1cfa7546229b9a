/*
 * Plain holder filled once by the constructor; the empty-string and zero initialisers always run
 * before its body and are then overwritten, so a null argument leaves that field null.
 */
package com.weather.transparentclockweather.skinning.weathericons;

/**
 * One weather icon set in the list. code is the set's code as stored in "weatherIconsTheme"; id
 * counts built-in sets from 1, icon pack skins from their startId, and is negative for packs that
 * are not installed.
 */
public final class ThemeItem {
	public ThemeItem(String packageName, String name, String code, int id) {
		this.packageName = packageName;
		this.name = name;
		this.code = code;
		this.id = id;
	}
	public String packageName = "";
	public String name = "";
	public String code = "";
	public int id = 0;
}
