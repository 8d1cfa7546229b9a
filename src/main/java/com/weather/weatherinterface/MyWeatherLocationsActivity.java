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
import com.weather.weather.data.WeatherData;

import java.util.ArrayList;

/**
 * Lists the stored locations for drag reordering. Moves are written back into MyLocation.locations
 * and saved.
 */
public class MyWeatherLocationsActivity extends ActivityBase implements View.OnClickListener, LocationRemovedListener {
	public static boolean locationsChanged = false;
	private AdBase adManager = null;
	/**
	 * Copies rebuilt by loadLocations; index i matches index i in MyLocation.locations.
	 */
	static ArrayList locations = null;

	private DragDropListener dragListener = new DragDropListener() {

		@Override
		public void onItemMoved(int from, int to) {
			// Row 0 is pinned, so drags to or from the first row are ignored.
			if (from == 0 || to == 0) return;
			
			if (from != to) {
				// Swap the two stored locations together with their weather data
				DefaultLocation toLocation = new DefaultLocation((DefaultLocation)locations.get(to));
				toLocation.weatherData = new WeatherData();
				toLocation.weatherData.copyFrom(MyLocation.locations.get(to).weatherData);
				
				MyLocation.locations.get(to).copyFrom(MyLocation.locations.get(from));
				MyLocation.locations.get(to).weatherData.copyFrom(MyLocation.locations.get(from).weatherData);
				
				MyLocation.locations.get(from).copyFrom(toLocation);
				MyLocation.locations.get(from).weatherData.copyFrom(toLocation.weatherData);
				
				// Reloading after the save rebuilds the adapter in the new order.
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
	 * Rebuilds the adapter from a fresh DefaultLocation per stored entry, keeping the same order
	 * as MyLocation.locations.
	 */
	final void loadLocations() {
		try {
			locations = new ArrayList();
			for (int i = 0; i < MyLocation.locations.size(); i++) {
				locations.add(new DefaultLocation(MyLocation.locations.get(i).id, MyLocation.locations.get(i).type, MyLocation.locations
						.get(i).countryCode, MyLocation.locations.get(i).region, MyLocation.locations.get(i).postalCode,
						MyLocation.locations.get(i).name, MyLocation.locations.get(i).adminArea, MyLocation.locations.get(i)
								.countryName, MyLocation.locations.get(i).latitude, MyLocation.locations.get(i).longitude, MyLocation.locations
								.get(i).timezone, MyLocation.locations.get(i).elevation, MyLocation.locations.get(i).address1, MyLocation.locations
								.get(i).address2, MyLocation.locations.get(i).address3, MyLocation.locations.get(i).source, MyLocation.locations
								.get(i).flags, MyLocation.locations.get(i).createdAt, MyLocation.locations.get(i).updatedAt, MyLocation.locations
								.get(i).version));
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
		// The child index counts only visible rows. For example, position 7 with first visible row
		// 5 gives child 2.
		int first = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(position - first);
		getListView().getAdapter().getView(position, child, getListView());
		((DragDropListView) getListView()).refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from AddLocationActivity marks the list as changed.
		if (resultCode == RESULT_OK) {
			loadLocations();
			locationsChanged = true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The OK result goes to the parent activity when this one is nested, otherwise to this
		// activity. ForecastState.mode is set to -1 only when something changed.
		if (MyWeatherLocationsActivity.locationsChanged) {
			DebugLog.log("Setting result to OK");
			ForecastState.mode = -1;
			if (getParent() != null) {
				getParent().setResult(RESULT_OK, null);
			} else {
				setResult(RESULT_OK, null);
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAddLocation:
				Intent i = new Intent(getBaseContext(), AddLocationActivity.class);
				// Request code 0. The extra asks AddLocationActivity to add to this list.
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
		// The mode is set to 0 on entry; onBackPressed sets -1 when the list changed.
		ForecastState.mode = 0;

		adManager = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this),
				AppConfig.getAdProvider());
		if (adManager.isReady() == false) {
			this.finish();
		}
		adManager.loadAd();

		loadLocations();

		((DragDropListView) getListView()).setDragDropListener(dragListener);

		Button addLocationButton = (Button) findViewById(R.id.btnAddLocation);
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
			adManager.onResume(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adManager != null) {
			adManager.onPause(this);
		}
	}
}
