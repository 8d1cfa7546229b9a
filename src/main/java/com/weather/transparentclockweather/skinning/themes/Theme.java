/*
 * Stores one widget skin as public fields: id, layout side, icon set offset, font, background
 * name, custom-editor data and one ARGB colour per widget text. The skin-row constructor spreads
 * its few colours over related fields, and the two methods pick the background drawable and tell
 * whether the split thin clock is used. The whole object is serialized as one preference, so field
 * changes must keep old data loadable.
 */
package com.weather.transparentclockweather.skinning.themes;

import android.content.Context;

import com.weather.transparentclockweather.R;

import java.io.Serializable;

/**
 * The widget skin: layout, icon set, clock font and colours. It is stored serialized in the
 * preference "theme_data_031". id 999 is the custom skin (background bitmap back.tim), ids below
 * 100 use a packaged background, other ids the skin image backgroundName + "_back.png".
 */
public final class Theme implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id = 1;
	// 1 = left aligned, 2 = right aligned
	public int layout = 1;
	// offset added to the base id of each info icon (and the battery icon set)
	public int iconSet = 0;
	public int fontSize = 60;
	// "" is the system font, "font99" the thin two-face clock
	public String fontName = "";
	public String backgroundName = "default";
	// the custom skin editor's own settings, '^' separated
	public String customData = null;

	/**
	 * Colours are ARGB ints: 0xffffffff is opaque white, 0xff323232 an opaque dark grey.
	 */
	public int timeColor = 0xffffffff;
	public int timeStrokeColor = 0xff323232;
	public int timeStrokeWidth = 0;
	public int amPmColor = 0xffffffff;
	public int dateColor = 0xffffffff;
	public int weekNumberColor = 0xffffffff;
	public int locationColor = 0xffffffff;
	public int temperatureColor = 0xffffffff;
	public int weatherConditionColor = 0xffffffff;
	public int hiLoColor = 0xffffffff;
	public int feelsLikeColor = 0xffffffff;
	public int humidityColor = 0xffffffff;
	public int windSpeedColor = 0xffffffff;
	public int baroPressureColor = 0xffffffff;
	public int chanceOfRainColor = 0xffffffff;
	public int dewPointColor = 0xffffffff;
	public int batteryLevelColor = 0xffffffff;
	public int systemInfoColor = 0xffffffff;
	public int nextEventColor = 0xffffffff;
	public int nextAlarmColor = 0xffffffff;

	/**
	 * The default skin: white text on the packaged "default_back" panel, system font, left
	 * aligned.
	 */
	public Theme() {
	}

	/**
	 * Built from a skin row (string-array "skin_NN", entries in brackets): skinNo, variant (1),
	 * package, preview image (2), clock font file (3), font size (4, "x60"), time colour (7), its
	 * inverse as the time outline (7), temperature and hi/lo colour (8), extra-weather colour (9),
	 * date and week colour (10), system-info and battery colour (11), event and alarm colour (12),
	 * location colour (13), condition colour (5), two unused entries (14, 15), icon set (16) and
	 * the background image name (17).
	 */
	public Theme(int skinNo, int variant, String packageName, String previewImage, String clockFont,
			int fontSize, int timeColor, int timeStrokeColor, int temperatureColor, int extraWeatherColor,
			int dateColor, int systemInfoColor, int eventColor, int locationColor, int conditionColor,
			int unused1, int unused2, int iconSet, String backgroundName) {
		// packageName, previewImage, unused1 and unused2 are accepted but not stored.
		this.id = skinNo;
		this.layout = variant;
		// clockFont must not be null; trimming lets padded font entries still match "font99" in
		// useThinFont.
		this.fontName = clockFont.trim();
		this.fontSize = fontSize;
		this.timeColor = timeColor;
		// AM/PM follows the time colour; likewise hi/lo follows temperature, the week number the
		// date, the battery the system info and the alarm the event colour.
		this.amPmColor = timeColor;
		this.timeStrokeColor = timeStrokeColor;
		this.temperatureColor = temperatureColor;
		this.hiLoColor = temperatureColor;
		// One colour covers all six secondary weather values.
		this.feelsLikeColor = extraWeatherColor;
		this.humidityColor = extraWeatherColor;
		this.windSpeedColor = extraWeatherColor;
		this.baroPressureColor = extraWeatherColor;
		this.chanceOfRainColor = extraWeatherColor;
		this.dewPointColor = extraWeatherColor;
		this.dateColor = dateColor;
		this.weekNumberColor = dateColor;
		this.systemInfoColor = systemInfoColor;
		this.batteryLevelColor = systemInfoColor;
		this.nextEventColor = eventColor;
		this.nextAlarmColor = eventColor;
		this.locationColor = locationColor;
		this.weatherConditionColor = conditionColor;
		this.iconSet = iconSet;
		this.backgroundName = backgroundName;
	}

	/**
	 * The packaged drawable backgroundName + "_back", or the transparent panel if there is none.
	 */
	public int getBackgroundResource(Context context) {
		// getIdentifier returns 0 when no drawable has that name; e.g. "default" looks up
		// "default_back".
		int res = context.getResources().getIdentifier(backgroundName + "_back", "drawable", context.getPackageName());
		return res != 0 ? res : R.drawable.trans;
	}

	/**
	 * The thin clock draws the hours in roboto-regular and the minutes in roboto-thin, whatever
	 * font the theme names.
	 */
	public boolean useThinFont() {
		// Calling equals on the literal keeps a null fontName from throwing; null simply gives
		// false.
		return "font99".equals(fontName);
	}
}
