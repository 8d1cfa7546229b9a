/*
 * UnitConverter.getDistanceUnit matches these names ignoring case, falling back to km.
 */
package com.weather.weather.support;

/**
 * Distance (visibility) units; the names are the stored visibilityUnit preference values.
 */
public enum DistanceUnit {
	km, m, mi
}
