package com.weather.weather.support;

/**
 * Turns the stored unit preference values into units and their short labels.
 */
public final class UnitConverter {
	/**
	 * True when temperatures are shown in Celsius (temperatureUnit "c").
	 */
	public static boolean isMetric() {
		return AppHolder.getInstance().getTemperatureUnit().equalsIgnoreCase("c");
	}

	public static WindUnit toWindUnit(String unit) {
		for (WindUnit windUnit : WindUnit.values()) {
			if (windUnit.name().equalsIgnoreCase(unit)) {
				return windUnit;
			}
		}
		return WindUnit.kmph;
	}

	public static PressureUnit toPressureUnit(String unit) {
		for (PressureUnit pressureUnit : PressureUnit.values()) {
			if (pressureUnit.name().equalsIgnoreCase(unit)) {
				return pressureUnit;
			}
		}
		return PressureUnit.mbar;
	}

	public static PrecipUnit toPrecipitationUnit(String unit) {
		for (PrecipUnit precipUnit : PrecipUnit.values()) {
			if (precipUnit.name().equalsIgnoreCase(unit)) {
				return precipUnit;
			}
		}
		return PrecipUnit.mm;
	}

	public static DistanceUnit getDistanceUnit(String unit) {
		for (DistanceUnit distanceUnit : DistanceUnit.values()) {
			if (distanceUnit.name().equalsIgnoreCase(unit)) {
				return distanceUnit;
			}
		}
		return DistanceUnit.km;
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
