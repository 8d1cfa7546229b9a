/*
 * Holds one saved place as public fields: provider location codes, names, coordinates, zone and
 * address parts, lookup bookkeeping and the last WeatherData. It is Serializable, so it can be
 * stored whole. The copy constructor and copyFrom take every field but weatherData, which a copy
 * leaves as it was, null for a new one.
 */
package com.weather.location;

import com.weather.weather.model.WeatherData;

import java.io.Serializable;

/** One saved location and its last weather. Index 0 of MyLocation.locations is the automatic one. */
public final class DefaultLocation implements Serializable {
	/**
	 * Fixed so stored objects still load after compatible field changes; removing or retyping
	 * fields can still break loading.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Location codes of the weather providers. */
	public String weatherCode = "";
	public String owmCityId = "";
	public String cwCityId = "";
	public String zmw = "";
	
	public String county = "";
	/** Short display name, e.g. "Austin, TX". */
	public String locationName = "";
	/** Extended display name, e.g. "Austin, Texas". */
	public String fullLocationName = "";
	/** Unique key of the location, also used to name its cache files. */
	public String locationSearchId = "";
	
	/**
	 * Null while no coordinates are known; the primitive elevation has no such state and reads 0.
	 */
	public Double latitude = null;
	public Double longitude = null;
	/** Time zone as offset text ("+02:00") or zone id. */
	public String timezone = "";
	
	public String city = "";
	/** State code, e.g. "TX". */
	public String state = "";
	public String stateName = "";
	public String countryCode = "";
	public String countryName = "";
	public String zipcode = "";
	public double elevation = 0;
	public String timezoneShort = "";
	public String timezoneOffset = "";
	
	/** Where the location was found, e.g. the geocoder. */
	public String source = "";
	public String placeId = "";
	public String note = "";
	/** Provider data kept for the current place; emptied when the automatic location moves. */
	public String cacheKey = "";
	public String cachedData = "";
	
	/**
	 * Serialized with the location, so a non-null WeatherData must be Serializable as well.
	 */
	public WeatherData weatherData = null;
	
	/**
	 * Every string starts empty rather than null, and both coordinates start null.
	 */
	public DefaultLocation() {
	}
	
	public DefaultLocation(final DefaultLocation location) {
		copyFrom(location);
	}
	
	/**
	 * elevation must not be null, since it is unboxed into the primitive field; source, placeId,
	 * note, cacheKey, cachedData and weatherData keep their defaults.
	 */
	public DefaultLocation(final String weatherCode, final String owmCityId, final String cwCityId, final String zmwCode, final String county,
			final String locationName, final String fullLocationName, final String locationSearchId, final Double latitude, final Double longitude,
			final String timezone, final String city, final String state, final String stateName, final String countryCode, final String countryName,
			final String zipCode, final Double elevation, final String timezoneShort, final String timezoneOffset) {
		this.weatherCode = weatherCode;
		this.owmCityId = owmCityId;
		this.cwCityId = cwCityId;
		this.zmw = zmwCode;
		this.county = county;
		this.locationName = locationName;
		this.fullLocationName = fullLocationName;
		this.locationSearchId = locationSearchId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timezone = timezone;
		this.city = city;
		this.state = state;
		this.stateName = stateName;
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.zipcode = zipCode;
		this.elevation = elevation;
		this.timezoneShort = timezoneShort;
		this.timezoneOffset = timezoneOffset;
	}
	
	/** Takes over every field of the other location except its weather data. */
	public final void copyFrom(final DefaultLocation location) {
		// location must not be null. Strings and Doubles are immutable, so sharing them ties
		// nothing between the two objects; weatherData is left as it was here.
		weatherCode = location.weatherCode;
		owmCityId = location.owmCityId;
		cwCityId = location.cwCityId;
		zmw = location.zmw;
		county = location.county;
		locationName = location.locationName;
		fullLocationName = location.fullLocationName;
		locationSearchId = location.locationSearchId;
		latitude = location.latitude;
		longitude = location.longitude;
		timezone = location.timezone;
		city = location.city;
		state = location.state;
		stateName = location.stateName;
		countryCode = location.countryCode;
		countryName = location.countryName;
		zipcode = location.zipcode;
		elevation = location.elevation;
		timezoneShort = location.timezoneShort;
		timezoneOffset = location.timezoneOffset;
		source = location.source;
		placeId = location.placeId;
		note = location.note;
		cacheKey = location.cacheKey;
		cachedData = location.cachedData;
	}
}
