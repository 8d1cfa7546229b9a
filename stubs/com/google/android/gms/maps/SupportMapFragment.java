// Stand-in for Google Play services' SupportMapFragment (the version with getMap()): a support
// Fragment that shows a plain view and holds one recording GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map = null;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		// A flat land colour marks the map area; no tiles are downloaded.
		view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		return view;
	}

	/**
	 * Never null here, even before onCreateView; Play services gives null until the fragment's
	 * view exists.
	 */
	public final GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}
}
