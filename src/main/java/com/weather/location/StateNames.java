/*
 * Converts between US state names and postal codes by a linear, case-insensitive search of one
 * table of 51 code/name pairs, the 50 states plus DC. Both lookups trim their input before
 * comparing but return the original, untrimmed text when nothing matches.
 */
package com.weather.location;

/**
 * US state (and DC) names and their two-letter postal codes.
 */
public final class StateNames {
	/**
	 * Each row is code, then name; toAbbreviation compares column 1, toFullName column 0.
	 */
	private static final String[][] STATES = {
			{ "AL", "Alabama" }, { "AK", "Alaska" }, { "AZ", "Arizona" }, { "AR", "Arkansas" },
			{ "CA", "California" }, { "CO", "Colorado" }, { "CT", "Connecticut" }, { "DE", "Delaware" },
			{ "DC", "District of Columbia" }, { "FL", "Florida" }, { "GA", "Georgia" }, { "HI", "Hawaii" },
			{ "ID", "Idaho" }, { "IL", "Illinois" }, { "IN", "Indiana" }, { "IA", "Iowa" },
			{ "KS", "Kansas" }, { "KY", "Kentucky" }, { "LA", "Louisiana" }, { "ME", "Maine" },
			{ "MD", "Maryland" }, { "MA", "Massachusetts" }, { "MI", "Michigan" }, { "MN", "Minnesota" },
			{ "MS", "Mississippi" }, { "MO", "Missouri" }, { "MT", "Montana" }, { "NE", "Nebraska" },
			{ "NV", "Nevada" }, { "NH", "New Hampshire" }, { "NJ", "New Jersey" }, { "NM", "New Mexico" },
			{ "NY", "New York" }, { "NC", "North Carolina" }, { "ND", "North Dakota" }, { "OH", "Ohio" },
			{ "OK", "Oklahoma" }, { "OR", "Oregon" }, { "PA", "Pennsylvania" }, { "RI", "Rhode Island" },
			{ "SC", "South Carolina" }, { "SD", "South Dakota" }, { "TN", "Tennessee" }, { "TX", "Texas" },
			{ "UT", "Utah" }, { "VT", "Vermont" }, { "VA", "Virginia" }, { "WA", "Washington" },
			{ "WV", "West Virginia" }, { "WI", "Wisconsin" }, { "WY", "Wyoming" } };

	/**
	 * "Texas" gives "TX"; anything that is not a state name is returned unchanged.
	 */
	public static String toAbbreviation(String state) {
		// Null gives an empty string, not null.
		if (state == null)
			return "";
		// e.g. " texas " gives "TX", while " Texass " comes back as " Texass " with its spaces.
		String s = state.trim();
		for (String[] entry : STATES) {
			if (entry[1].equalsIgnoreCase(s))
				return entry[0];
		}
		return state;
	}

	/**
	 * "TX" gives "Texas". Anything that is not a code is returned unchanged.
	 */
	public static String toFullName(String code) {
		if (code == null)
			return "";
		String s = code.trim();
		for (String[] entry : STATES) {
			if (entry[0].equalsIgnoreCase(s))
				return entry[1];
		}
		// A full name passed in, e.g. "Texas", also comes back unchanged.
		return code;
	}
}
