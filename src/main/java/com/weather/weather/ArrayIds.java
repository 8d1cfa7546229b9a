/*
 * Gives names to string-array resource ids so that callers refer to them in one place.
 */
package com.weather.weather;

import com.weather.transparentclockweather.R;

/**
 * String-array ids. The condition names are indexed by WeatherCondition.labelIndex, the field
 * formats by WeatherField.index.
 */
public final class ArrayIds {
	public static final int CONDITION_NAMES = R.array.weather_conditions;
	/**
	 * CONDITION_NAMES, CONDITION_LABELS, conditionNames and condition_labels all hold the same id,
	 * as do FIELD_FORMATS and update_labels; pointing one of them at another array leaves the rest
	 * unchanged.
	 */
	public static final int CONDITION_LABELS = R.array.weather_conditions;
	public static final int conditionNames = R.array.weather_conditions;
	public static final int condition_labels = R.array.weather_conditions;
	public static final int FIELD_FORMATS = R.array.field_formats;
	public static final int update_labels = R.array.field_formats;
	public static final int moonPhaseNames = R.array.moonPhaseNames;
}
