/*
 * Copies the generated styleable arrays and attribute indexes that the custom preferences read
 * their XML attributes with.
 */
package com.resources;

import com.weather.transparentclockweather.R;

/**
 * Styleable attributes of the custom preferences (SeekBarPreference, SeekBarPreferenceExt and
 * TimePreference), declared in attrs.xml.
 */
public final class PreferenceAttrs {
	/**
	 * Pass this array to obtainStyledAttributes; the index constants below point into the
	 * TypedArray it returns.
	 */
	public static final int[] SEEKBAR_STYLEABLE = R.styleable.SeekBarPreference;
	public static final int MIN_VALUE = R.styleable.SeekBarPreference_minValue;
	public static final int MAX_VALUE = R.styleable.SeekBarPreference_maxValue;
	public static final int MIN_LABEL = R.styleable.SeekBarPreference_minLabel;
	public static final int MAX_LABEL = R.styleable.SeekBarPreference_maxLabel;

	/**
	 * The TimePreference pair works the same way with its own array.
	 */
	public static final int[] TIME_STYLEABLE = R.styleable.TimePreference;
	public static final int POSITIVE_TEXT = R.styleable.TimePreference_positiveText;
	public static final int NEGATIVE_TEXT = R.styleable.TimePreference_negativeText;
}
