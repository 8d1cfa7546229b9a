/*
 * Turns unit preference strings into the unit enums with one case-insensitive name match and a
 * fallback for each enum. The enums are then mapped to display labels. Unknown or null text
 * therefore yields the default unit, so windSpeedUnitLabel("xyz") gives "km/h".
 */
package com.weather.weather.support;

/**
 * Turns the stored unit preference values into units and their short labels.
 */
public final class UnitConverter {
	/**
	 * True when temperatures are shown in Celsius (temperatureUnit "c").
	 */
	public static boolean isMetric() {
		// Needs AppHolder's instance to be set first, which the activity's initServices does.
		return AppHolder.getInstance().getTemperatureUnit().equalsIgnoreCase("c");
	}

	/**
	 * The unit whose name matches the stored value in any case, or the fallback.
	 */
	private static <E extends Enum<E>> E toUnit(E[] units, String unit, E fallback) {
		// Declaration order is scanned and the first match is returned; a null unit matches
		// nothing.
		for (E u : units) {
			if (u.name().equalsIgnoreCase(unit)) {
				return u;
			}
		}
		return fallback;
	}

	public static WindUnit toWindUnit(String unit) {
		return toUnit(WindUnit.values(), unit, WindUnit.kmph);
	}

	public static PressureUnit toPressureUnit(String unit) {
		return toUnit(PressureUnit.values(), unit, PressureUnit.mbar);
	}

	public static PrecipUnit toPrecipitationUnit(String unit) {
		return toUnit(PrecipUnit.values(), unit, PrecipUnit.mm);
	}

	public static DistanceUnit getDistanceUnit(String unit) {
		return toUnit(DistanceUnit.values(), unit, DistanceUnit.km);
	}

	public static CharSequence windSpeedUnitLabel(String unit) {
		switch (toWindUnit(unit)) {
			case mph:
				return "mph";
			case mps:
				return "m/s";
			case knots:
				return "knots";
			case beaufort:
				return "Beaufort";
			default:
				return "km/h";
		}
	}

	public static CharSequence temperatureUnitLabel(String unit) {
		// Any value other than "c" or "C" gives °F.
		return unit.equalsIgnoreCase("c") ? "°C" : "°F";
	}

	/**
	 * The same unit names formatPressure appends.
	 */
	public static CharSequence pressureUnitLabel(String unit) {
		switch (toPressureUnit(unit)) {
			case mmhg:
				return "mmHg";
			case inhg:
				return "inHg";
			case pa:
				return "Pa";
			case hpa:
				return "hPa";
			case kpa:
				return "kPa";
			case psi:
				return "psi";
			case bar:
				return "bar";
			case atm:
				return "atm";
			default:
				// Also used for a stored "mbar" and for unknown text.
				return "mB";
		}
	}

	public static CharSequence visibilityUnitLabel(String unit) {
		switch (getDistanceUnit(unit)) {
			case m:
				return "m";
			case mi:
				return "mi";
			default:
				return "km";
		}
	}
}
