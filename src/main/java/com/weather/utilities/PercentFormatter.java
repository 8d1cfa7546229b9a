/*
 * Bounds a percentage for display: -5 gives 0, 130 gives 100, and 42 stays 42.
 */
package com.weather.utilities;

/**
 * Percent values for display.
 */
public final class PercentFormatter {

	/**
	 * Clamps the value to 0..100.
	 */
	public static int formatPercent(int percent) {
		if (percent < 0)
			return 0;
		if (percent > 100)
			return 100;
		return percent;
	}
}
