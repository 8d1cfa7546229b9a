// Stand-in for Google Play services' maps MarkerOptions: the position, texts, alpha and image of a
// marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position = null;
	String title = null;
	String snippet = null;
	float alpha = 1.0f;
	BitmapDescriptor icon = null;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		this.alpha = alpha;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
