/*
 * Stand-in part: the place data behind the web-service stand-in (StubServer), in place of the
 * place databases of the geocoding, time zone, location search and weather services. Reads
 * places.tsv beside this class: search by name, nearest place by position.
 */
package com.weather.stubserver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Gazetteer {

	static final class Place {
		String name;
		String region;
		String regionCode;
		String country;
		String countryCode;
		double latitude;
		double longitude;
		String timezone;
		String postalCode;
		// a stable numeric id, as the services give their places
		int id;
	}

	private static List<Place> places = null;

	static synchronized List<Place> places() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			try {
				InputStream in = Gazetteer.class.getResourceAsStream("places.tsv");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("#") || line.trim().equals("")) {
						continue;
					}
					String[] f = line.split("\t");
					Place p = new Place();
					p.name = f[0];
					p.region = f[1];
					p.regionCode = f[2];
					p.country = f[3];
					p.countryCode = f[4];
					p.latitude = Double.parseDouble(f[5]);
					p.longitude = Double.parseDouble(f[6]);
					p.timezone = f[7];
					p.postalCode = f[8];
					// Ids here come from a hash of name, region and country code folded into
					// 1000000 to 9999999, not from any service's place database.
					p.id = 1000000 + Math.floorMod((p.name + "," + p.region + "," + p.countryCode).hashCode(), 9000000);
					list.add(p);
				}
				reader.close();
			} catch (Exception e) {
				throw new IllegalStateException("gazetteer places.tsv not readable", e);
			}
			places = list;
		}
		return places;
	}

	/**
	 * Places for a search text such as "paris", "Paris, TX", "london,gb" or a postal code. The
	 * first comma-separated part is matched against the name (name prefix first, then names that
	 * contain it, case-insensitive) or the postal code; every further part must start a region,
	 * region code, country or country code of the place.
	 */
	static List<Place> search(String text) {
		List<Place> prefix = new ArrayList<Place>();
		List<Place> contains = new ArrayList<Place>();
		String[] parts = text.toLowerCase(Locale.ROOT).split(",");
		String name = parts[0].trim();
		if (name.equals("")) {
			return prefix;
		}
		for (Place p : places()) {
			boolean other = true;
			for (int i = 1; i < parts.length; i++) {
				String part = parts[i].trim();
				if (!(p.region.toLowerCase(Locale.ROOT).startsWith(part) || p.regionCode.toLowerCase(Locale.ROOT).startsWith(part)
						|| p.country.toLowerCase(Locale.ROOT).startsWith(part) || p.countryCode.toLowerCase(Locale.ROOT).startsWith(part))) {
					other = false;
				}
			}
			if (!other) {
				continue;
			}
			String placeName = p.name.toLowerCase(Locale.ROOT);
			if (placeName.startsWith(name) || p.postalCode.toLowerCase(Locale.ROOT).equals(name)) {
				prefix.add(p);
			} else if (placeName.contains(name)) {
				contains.add(p);
			}
		}
		prefix.addAll(contains);
		return prefix;
	}

	/** The place nearest to a position, by great-circle distance. */
	static Place nearest(double latitude, double longitude) {
		Place best = null;
		double bestAngle = Double.MAX_VALUE;
		for (Place p : places()) {
			double angle = angle(latitude, longitude, p.latitude, p.longitude);
			if (angle < bestAngle) {
				bestAngle = angle;
				best = p;
			}
		}
		return best;
	}

	private static double angle(double lat1, double lon1, double lat2, double lon2) {
		double f1 = Math.toRadians(lat1);
		double f2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((f2 - f1) / 2), 2)
				+ Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
