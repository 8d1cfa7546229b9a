/*
 * UnitConverter.toWindUnit matches these names ignoring case, falling back to kmph.
 */
package com.weather.weather.support;

/**
 * Wind speed units; the names are the stored windSpeedUnit preference values.
 */
public enum WindUnit {
	kmph, mph, mps, knots, beaufort
}
