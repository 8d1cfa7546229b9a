/*
 * UnitConverter.toPrecipitationUnit matches these names ignoring case, falling back to mm.
 */
package com.weather.weather.support;

/**
 * Precipitation units: millimetres or inches.
 */
public enum PrecipUnit {
	mm, in
}
