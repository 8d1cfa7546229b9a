/*
 * Lists the stored weather locations in a drag-and-drop list, lets the user reorder and remove
 * them, and reports back whether anything changed. loadLocations copies each entry of
 * MyLocation.locations into the static locations list and binds it to a LocationListAdapter. A
 * drag swaps two entries in the shared store, saves the store through ManualLocations and reloads
 * the list. onCreate sets ForecastState.resultCode to RESULT_CANCELED. A successful
 * AddLocationActivity result sets locationsChanged, and onBackPressed then reports RESULT_OK.
 */
package com.weather.weatherinterface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.location.DefaultLocation;
import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.ActivityBase;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DragDropListener;
import com.weather.utilities.DragDropListView;
import com.weather.weather.model.WeatherData;

import java.util.ArrayList;

public class MyWeatherLocationsActivity extends ActivityBase implements View.OnClickListener, LocationRemovedListener {
	/**
	 * Set when a location was added, and read by onBackPressed to decide the result.
	 */
	public static boolean locationsChanged = false;
	private AdBase adManager = null;
	/**
	 * Copies of the stored entries backing the adapter, rebuilt on every loadLocations.
	 */
	static ArrayList locations = null;

	private DragDropListener dragListener = new DragDropListener() {

		@Override
		public void onItemMoved(int from, int to) {
			// Entry 0 is pinned, so drags from or onto the first row are ignored.
			if (from == 0 || to == 0) return;
			
			if (from != to) {
				// Swap the two stored locations together with their weather data
				DefaultLocation toLocation = new DefaultLocation((DefaultLocation)locations.get(to));
				toLocation.weatherData = new WeatherData();
				toLocation.weatherData.copyFrom(MyLocation.locations.getLocation(to).weatherData);
				
				MyLocation.locations.getLocation(to).copyFrom(MyLocation.locations.getLocation(from));
				MyLocation.locations.getLocation(to).weatherData.copyFrom(MyLocation.locations.getLocation(from).weatherData);
				
				MyLocation.locations.getLocation(from).copyFrom(toLocation);
				MyLocation.locations.getLocation(from).weatherData.copyFrom(toLocation.weatherData);
				
				// The new order is saved before the list is rebuilt from the store.
				ManualLocations.save(MyLocation.locations, false);
				loadLocations();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		}
	};

	private ListView getListView() {
		return (ListView) findViewById(R.id.list);
	}

	/**
	 * Builds a fresh list and adapter from the store on each call; any exception is printed and
	 * the list view is left as it was.
	 */
	final void loadLocations() {
		try {
			locations = new ArrayList();
			for (int i = 0; i < MyLocation.locations.count(); i++) {
				locations.add(new DefaultLocation(MyLocation.locations.getLocation(i).weatherCode, MyLocation.locations.getLocation(i).owmCityId, MyLocation.locations
						.getLocation(i).cwCityId, MyLocation.locations.getLocation(i).zmw, MyLocation.locations.getLocation(i).county,
						MyLocation.locations.getLocation(i).locationName, MyLocation.locations.getLocation(i).fullLocationName, MyLocation.locations.getLocation(i)
								.locationSearchId, MyLocation.locations.getLocation(i).latitude, MyLocation.locations.getLocation(i).longitude, MyLocation.locations
								.getLocation(i).timezone, MyLocation.locations.getLocation(i).city, MyLocation.locations.getLocation(i).state, MyLocation.locations
								.getLocation(i).stateName, MyLocation.locations.getLocation(i).countryCode, MyLocation.locations.getLocation(i).countryName, MyLocation.locations
								.getLocation(i).zipcode, MyLocation.locations.getLocation(i).elevation, MyLocation.locations.getLocation(i).timezoneShort, MyLocation.locations
								.getLocation(i).timezoneOffset));
			}
			LocationListAdapter llAdapter = new LocationListAdapter(this, locations, this);
			ListView listView = (ListView) findViewById(R.id.list);
			listView.setAdapter(llAdapter);
			listView.setOnItemClickListener(itemClickListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void onLocationRemoved(int position) {
		loadLocations();
		int first = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(position - first);
		getListView().getAdapter().getView(position, child, getListView());
		((DragDropListView) getListView()).refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result reloads the list and marks it changed; requestCode is not checked.
		if (resultCode == RESULT_OK) {
			loadLocations();
			locationsChanged = true;
		}
	}

	@Override
	public void onBackPressed() {
		// The OK result goes to the parent activity when this one is nested, otherwise to this
		// activity. ForecastState.resultCode is set to RESULT_OK only when something changed. The
		// result is set before the base handling finishes the activity, which sends the result set
		// by then.
		if (MyWeatherLocationsActivity.locationsChanged) {
			DebugLog.log("Setting result to OK");
			ForecastState.resultCode = RESULT_OK;
			if (getParent() != null) {
				getParent().setResult(RESULT_OK, null);
			} else {
				setResult(RESULT_OK, null);
			}
		}
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAddLocation:
				// Started for result with request code 0 and handled by onActivityResult.
				Intent i = new Intent(getBaseContext(), AddLocationActivity.class);
				i.putExtra("p_add_to_ml", "1");
				startActivityForResult(i, 0);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_weather_locations);
		setToolbarTitle(getResources().getString(R.string.my_weather_locations_name));
		// The result code is set to RESULT_CANCELED on entry; onBackPressed sets RESULT_OK when the
		// list changed.
		ForecastState.resultCode = RESULT_CANCELED;

		// finish() does not stop onCreate, so the ad and the list are still set up.
		adManager = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this),
				AppConfig.getAdProvider());
		if (adManager.isReady() == false) {
			this.finish();
		}
		adManager.loadAd();

		loadLocations();

		((DragDropListView) getListView()).setDragDropListener(dragListener);

		Button addLocationButton = (Button) findViewById(R.id.btnAddLocation);
		// The add button is hidden when the screen opens.
		if (addLocationButton != null)
			addLocationButton.setVisibility(View.GONE);
	}

	@Override
	public void	onDestroy() {
		if (adManager != null) {
			adManager.onDestroy(this);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adManager != null) {
			adManager.onResume(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (adManager != null) {
			// onStart forwards to adManager.onResume, as onResume does.
			adManager.onResume(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adManager != null) {
			// Ads are paused when the activity stops.
			adManager.onPause(this);
		}
	}
}
