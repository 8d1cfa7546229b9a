/*
 * Keeps an in-memory, insertion-ordered list of DefaultLocation records that callers add one at a
 * time, look up by row index or by exact locationName, and remove by either. Most methods catch
 * any exception, print its stack trace and carry on, so a failure shows up as a null location, a
 * zero count or a skipped add rather than a thrown error. getLocations returns the backing list
 * itself, so changes made through it show up in every other method.
 */
package com.weather.location;

import java.io.Serializable;
import java.util.ArrayList;

public final class LocationList implements Serializable {
	/** Holds the collection of location records in memory. */
	private ArrayList records;
	
	/** Constructor. */
	public LocationList() {
		records = new ArrayList<DefaultLocation>();
	}
	
	/** Get the position in the locations list based on its locationName. */
	private int indexOfName(final String locationName) {
		// Linear scan using case-sensitive equals; the first match wins, so with duplicate names
		// only the earliest index is ever found.
		for (int i = 0; i < records.size(); i++) {
			if (((DefaultLocation) records.get(i)).locationName.equals(locationName)) {
				return i;
			}
		}
		
		// -1 means no match, which hasLocation and removeByName both test for.
		return -1;
	}
	
	/** Get the location at the specified row index. */
	public final DefaultLocation getLocation(final int rowIndex) {
		// An index outside 0..count-1 throws inside get; the exception is printed and null is
		// returned, so callers must be ready for null.
		DefaultLocation retVal = null;
		try {
			retVal = (DefaultLocation) records.get(rowIndex);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/** Get the locations. */
	public final ArrayList getLocations() {
		return records;
	}
	
	/** Add a location to the list. */
	public final void add(final DefaultLocation loc) {
		try {
			records.add(loc);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Add a location to the list. */
	public final void addLocation(final String weatherCode, final String owmCityId, final String cwCityId, final String zmwCode, final String county,
			final String locationName, final String fullLocationName, final String locationSearchId, final Double latitude, final Double longitude,
			final String timezone, final String city, final String state, final String stateName, final String countryCode, final String countryName,
			final String zipCode, final Double elevation, final String timezoneShort, final String timezoneOffset) {
		// If logging or building the record throws, nothing is added and the caller is not told.
		try {
			com.weather.weather.support.AppHolder.getInstance().log(
					"[loc] Adding location " + locationName + ", " + weatherCode + "/" + owmCityId + ", " + latitude + ":" + longitude + ", " + timezone);
			final DefaultLocation location = new DefaultLocation(weatherCode, owmCityId, cwCityId, zmwCode, county, locationName, fullLocationName, locationSearchId,
					latitude, longitude, timezone, city, state, stateName, countryCode, countryName, zipCode, elevation, timezoneShort,
					timezoneOffset);
			records.add(location);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Checks to see if this location exists in the list. */
	public final boolean hasLocation(final String locationName) {
		return (indexOfName(locationName) != -1);
	}
	
	/** Return a count of locations. */
	public final int count() {
		int retVal = 0;
		try {
			retVal = records.size();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/** Remove the location at the specified index. */
	public final void removeAt(final int rowIndex) {
		// Only the upper bound is checked here, so with 3 records removeAt(3) is skipped quietly,
		// while a negative index reaches remove, throws, and is caught and printed.
		if (rowIndex < records.size()) {
			try {
				records.remove(rowIndex);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** Remove the location with the specified name. */
	public final void removeByName(final String name) {
		// Removes only the first record with that exact name; any later duplicates stay in the
		// list.
		final int index = indexOfName(name);
		if (index != -1) {
			records.remove(index);
		}
	}
	
}
