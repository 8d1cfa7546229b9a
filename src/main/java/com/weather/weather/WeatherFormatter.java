/*
 * Builds display text from string-array resources: formatLabel indexes the field-format array by
 * WeatherField.index and fills in data and unit, and getConditionName looks up a condition label
 * by labelIndex.
 */
package com.weather.weather;

import android.content.Context;

public final class WeatherFormatter {
	public static final String formatLabel(Context c, 
			WeatherField field,
			String data,
			String unit) {
		return String.format(
				c.getResources().getStringArray(
						ArrayIds.FIELD_FORMATS)[field.index],
				data, unit);
	}

	public static final String getConditionName(Context c, WeatherCondition cond, boolean alt) {
			// The alternate naming swaps the sunny variants for cloud wording, so
			// CLOUDS_PARTLY_SUNNY is shown with the mostly-cloudy label; other conditions are
			// unchanged.
			if (alt) {
				switch (cond) {
					case CLOUDS_SUNNY: cond = WeatherCondition.CLOUDS_CLEAR; break;
					case CLOUDS_PARTLY_SUNNY: cond = WeatherCondition.CLOUDS_MOSTLY_CLOUDY; break;
					case CLOUDS_MOSTLY_SUNNY: cond = WeatherCondition.CLOUDS_PARTLY_CLOUDY; break;
					default: break;
				}
			}
		return c.getResources().getStringArray(ArrayIds.CONDITION_NAMES)[cond.labelIndex];
	}
}
