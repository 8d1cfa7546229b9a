// Stand-in for Google Play services' GoogleMap: nothing is drawn or downloaded; the map records its
// type, camera position and markers so they can be read back, and its snapshot is its fragment's
// plain view.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = null;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private final SupportMapFragment fragment;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	/** The plain map has no my-location layer to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** The markers added so far, in order (stand-in only: a real map offers no such list). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** Moves at once: the plain map has nothing to animate. */
	public void animateCamera(CameraUpdate update) {
		this.cameraPosition = update.cameraPosition;
	}

	/** Null until the camera has been moved. */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * Hands the callback an image of the map view at once, or null while the view is not laid out.
	 */
	public void snapshot(SnapshotReadyCallback callback) {
		// The callback runs before snapshot returns, whereas a real map calls it later, once its
		// tiles are drawn.
		View view = fragment.getView();
		Bitmap bitmap = null;
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
		}
		callback.onSnapshotReady(bitmap);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}
}
