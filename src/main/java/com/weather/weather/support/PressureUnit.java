/*
 * UnitConverter.toPressureUnit matches these names ignoring case, falling back to mbar.
 */
package com.weather.weather.support;

/**
 * Pressure units; the names are the stored pressureUnit preference values.
 */
public enum PressureUnit {
	mbar, mmhg, inhg, pa, hpa, kpa, psi, bar, atm
}
