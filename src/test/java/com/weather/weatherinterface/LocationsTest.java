/*
 * Drives the location screens the way a user does: searching in AddLocationActivity, managing the
 * saved list in MyWeatherLocationsActivity, settings rows in PreferencesActivity, the device
 * position in MyLocationActivity, and the map screens. Each test starts from restart, which clears
 * the static location state and lets the launcher rebuild it from the saved files. Tests that save
 * call restart again to prove that the change reached disk. Waits run the main looper while
 * background searches and weather requests finish. Dialogs and toasts are read through Robolectric
 * shadows, and the location manager's shadow supplies device positions.
 */
package com.weather.weatherinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.weather.location.AddressLookup;
import com.weather.location.CurrentLocationNow;
import com.weather.location.LastLocationFinder;
import com.weather.location.LocationCallback;
import com.weather.location.LocationTracker;
import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.LauncherActivity;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.StartApp;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.preferences.PreferencesActivity;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.WeatherData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 5-7: find and add a location, manage the saved ones, my location and the two maps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationsTest {
	/**
	 * The field initializer runs once per test, because JUnit creates a new instance for each test
	 * method.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		// The routes must be up before restart starts the launcher.
		StubServer.startAndRoute();
		restart();
	}

	/** A new process as far as the app's static state goes; the launcher sets it up again. */
	static void restart() {
		WidgetSettings.widgetDrawer = null;
		WidgetSettings.myLocation = null;
		// Preferences are cleared too, so the launcher loads them again and a weatherServer value
		// set in memory does not carry over.
		WidgetSettings.preferences = null;
		// The last-location cache is emptied, so a device position from an earlier test is not
		// reused.
		MyLocation.lastLocationId = "";
		MyLocation.lastLocation = null;
		Robolectric.buildActivity(LauncherActivity.class).setup();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The check comes before each pass, so the wait fails on the 150th pass, after about 15
		// seconds.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 150);
			// Moves the looper clock on by 100 ms, so delayed tasks run as well as ready ones.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	static AlertDialog chooser() throws InterruptedException {
		// ProgressDialog is an AlertDialog subclass, so the search's progress dialog is skipped
		// and the wait goes on until the chooser appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static AddLocationActivity search(Intent intent, String text) {
		// Built through setup, so the views exist before the text is typed.
		AddLocationActivity a = Robolectric.buildActivity(AddLocationActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.editLocation)).setText(text);
		a.findViewById(R.id.btnSearch).performClick();
		return a;
	}

	static AddLocationActivity search(String text) {
		// Sets "p_add_to_ml" to "1", the mode in which OK adds a place to the list. The settings
		// tests instead pass the intent the settings screen started, and OK then replaces location
		// 0.
		return search(new Intent().putExtra("p_add_to_ml", "1"), text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String name(int i) {
		return MyLocation.locations.getLocation(i).locationName;
	}

	public static String names() {
		List<String> names = new ArrayList<>();
		// Starts at 1, leaving location 0 out; the result reads like "[A, B]".
		for (int i = 1; i < MyLocation.locations.count(); i++) names.add(name(i));
		return names.toString();
	}

	/** Saved places after location 0, each with its weather object, as an online add leaves them. */
	static void seed(String... places) {
		for (String p : places) {
			// p fills the name fields, and every place gets latitude 40.0 and longitude -3.0; the
			// map test relies on that latitude.
			MyLocation.locations.addLocation("", "", "", "", "", p, p, p, 40.0, -3.0, "", p, "", "", "", "", "", 0.0, "", "");
			// A non-null weather object, so code that reads weatherData on these places finds one.
			MyLocation.locations.getLocation(MyLocation.locations.count() - 1).weatherData = new WeatherData();
		}
		// false writes the working list; save(..., true) writes the backup copy.
		ManualLocations.save(MyLocation.locations, false);
	}

	static Location position(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		// Stamped with the current time so that the position counts as fresh.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	boolean broadcast(String action) {
		// Searches every broadcast sent since the test began, not just the last one.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
		return false;
	}

	/** Clicks the preference row with this key in the settings screen shown; returns the screen then shown. */
	public static Fragment click(FragmentActivity a, String key) {
		// The preference list of the fragment shown in the container, found by android.R.id.list.
		ListView list = (ListView) a.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Clicking by adapter position runs the preference's own click handling; a key that
			// matches no row clicks nothing.
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) list.performItemClick(null, i, i);
		}
		// Runs the fragment change the click posted, so the fragment found next is the one now
		// shown.
		idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	public static FragmentActivity weatherSettings() {
		FragmentActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// The row whose key is the text of prefs_weatherlocation, which opens the location
		// settings screen.
		click(a, a.getString(R.string.prefs_weatherlocation));
		return a;
	}

	@Test
	public void findAndAdd() throws Exception {
		AddLocationActivity a = search("Paris");
		AlertDialog chooser = chooser();
		// The chooser lists places in the order of the search answer.
		assertEquals("Paris, TX", shadowOf(chooser).getItems()[0]);
		// Item 1, the second entry, is the Paris that the next assert names.
		shadowOf(chooser).clickOnItem(1);
		assertEquals("Selected location: Paris, Île-de-France, FR", text(a.getWindow().getDecorView(), R.id.textSelectedLocation));
		StartApp.show("locations-add", a);
		// OK adds the place and finishes the screen; the weather request carries on after the
		// screen closes.
		a.findViewById(R.id.btnOk).performClick();
		assertTrue(a.isFinishing());
		waitFor(() -> MyLocation.locations.getLocation(1).weatherData != null);
		// The offset is written in the app's own form, with the hour given without a leading zero.
		assertEquals("+1:00", MyLocation.locations.getLocation(1).timezone);
		restart();
		// After reload, only the added place follows location 0.
		assertEquals("[Paris, Île-de-France, FR]", names());
		assertNotNull(MyLocation.locations.getLocation(1).weatherData.getCurrent());
	}

	@Test
	public void eachProviderSearches() throws Exception {
		// OpenWeatherMap: the first match is taken at once
		WidgetSettings.preferences.putString("weatherServer", "1");
		AddLocationActivity a = search("berlin");
		waitFor(() -> a.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
		assertEquals("Selected location: Berlin", text(a.getWindow().getDecorView(), R.id.textSelectedLocation));
		// Weather Underground: its autocomplete service fills the chooser
		WidgetSettings.preferences.putString("weatherServer", "4");
		search("Portland");
		// Two suggestions from the autocomplete answer for Portland.
		assertEquals(2, shadowOf(chooser()).getItems().length);
	}

	@Test
	public void searchRefusals() throws Exception {
		// An empty search ends with the no-match toast.
		search("");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No matching locations found.", ShadowToast.getTextOfLatestToast());

		// Adds "Paris, TX" as location 1, so choosing it again is a duplicate.
		seed("Paris, TX");
		AddLocationActivity a = search("Paris");
		shadowOf(chooser()).clickOnItem(0);
		a.findViewById(R.id.btnOk).performClick();
		// The duplicate is refused with a toast, and the list is unchanged.
		assertEquals("This location is already in your list.", ShadowToast.getTextOfLatestToast());
		assertEquals("[Paris, TX]", names());

		// A null active network is read as no connection, and the search is refused.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search("Oslo");
		assertEquals("No internet connection. Connect to search for a location.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectLocationInSettingsReplacesLocationZero() throws Exception {
		FragmentActivity settings = weatherSettings();
		// This click turns my location off, which the device-position check below relies on.
		click(settings, "useMyLocation");
		click(settings, "selectLocation");
		// Uses the intent the settings row started, so the search runs in the mode that replaces
		// location 0.
		AddLocationActivity a = search(shadowOf(settings).getNextStartedActivity(), "Tokyo");
		shadowOf(chooser()).clickOnItem(0);
		a.findViewById(R.id.btnOk).performClick();
		waitFor(() -> MyLocation.locations.getLocation(0).weatherData != null);
		// The count is still one: location 0 was replaced and nothing was added.
		assertEquals(1, MyLocation.locations.count());
		restart();
		assertEquals("Tokyo, JP", name(0));
		assertEquals("+9:00", MyLocation.locations.getLocation(0).timezone);
		// my location is off now: a device position leaves the chosen place alone
		shadowOf(locationManager()).simulateLocation(position(52.52, 13.40));
		idle();
		assertEquals("Tokyo, JP", name(0));

		// a place chosen while the connection drops is kept though no weather comes for it
		settings = weatherSettings();
		click(settings, "selectLocation");
		a = search(shadowOf(settings).getNextStartedActivity(), "Oslo");
		shadowOf(chooser()).clickOnItem(0);
		// The network goes down after the choice but before OK.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.btnOk).performClick();
		restart();
		// The choice was saved even though the weather request could not run.
		assertEquals("Oslo, NO", name(0));
	}

	public static View row(ListView list, int position) {
		// A ListView has children only for rows on screen, so the position is made relative to the
		// first visible row; a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static AlertDialog clickInRow(ListView list, int position, int button) {
		row(list, position).findViewById(button).performClick();
		// Returns the dialog the button opened, or the last dialog shown if the button opened
		// none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void renameMoveDeleteSurviveRestart() throws Exception {
		// Rows 1 to 3 hold A, B and C after location 0's row.
		seed("A", "B", "C");
		MyWeatherLocationsActivity a = Robolectric.buildActivity(MyWeatherLocationsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Lets the list lay out its rows before row() reads its children.
		idle();

		AlertDialog rename = clickInRow(list, 1, R.id.btnEdit);
		((EditText) shadowOf(rename).getView()).setText("Home");
		// The positive button commits the new name Home for row 1.
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// a long press picks row 1 up, it is dropped on row 3
		long t = SystemClock.uptimeMillis();
		// The touch starts inside row 1, 5 px below its top, which is how the drag knows which row
		// it holds.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row(list, 1).getTop() + 5, 0));
		// Called directly, as a long press would call it, to start dragging row 1.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		// Released 500 ms later over row 3. The two rows swap, giving C, B and Home in rows 1 to
		// 3, as the asserts that follow show.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, row(list, 3).getTop() + 5, 0));
		idle();
		assertEquals("C", text(row(list, 1), R.id.txtLocation));

		AlertDialog delete = clickInRow(list, 2, R.id.btnRemoveLocation);
		// Row 2 still holds B after the swap.
		assertEquals("Delete location B?", shadowOf(delete).getMessage().toString());
		delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Row 0 plus C and Home.
		assertEquals(3, list.getAdapter().getCount());
		// a row scrolled from position 2 to 0 takes row 0's look and loses row 2's remove action
		View recycled = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
		// Row 0 has no edit button, and a reused view must not keep row 2's.
		assertEquals(View.GONE, recycled.findViewById(R.id.btnEdit).getVisibility());
		recycled.findViewById(R.id.btnRemoveLocation).performClick();
		// The latest dialog is still the delete dialog, so clicking remove on row 0 opened no new
		// one.
		assertSame(delete, ShadowAlertDialog.getLatestAlertDialog());
		StartApp.show("locations-list", a);

		restart();
		// Both the new order and the rename survive the reload.
		assertEquals("[C, Home]", names());
	}

	@Test
	public void backupThenRestore() throws Exception {
		seed("A", "B");
		FragmentActivity settings = weatherSettings();
		// Restoring before any backup exists gives only a toast.
		click(settings, "restoreLocations");
		assertEquals("No backup of your locations found", ShadowToast.getTextOfLatestToast());
		click(settings, "backupLocations");
		// The toast goes on to give the save path.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Locations saved to "));

		// A is removed and the list saved, so the restore has to bring A back from the backup.
		MyLocation.locations.removeByName("A");
		ManualLocations.save(MyLocation.locations, false);
		click(settings, "restoreLocations");
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Locations restored", ShadowToast.getTextOfLatestToast());
		restart();
		assertEquals("[A, B]", names());

		// a backup file that cannot be written is not reported as saved
		File backup = new File(ManualLocations.getDirectory(true), "locations.xml");
		// The backup file becomes a non-empty directory with the same name, so writing the file
		// must fail.
		assertTrue(backup.delete() && new File(backup, "in-the-way").mkdirs());
		// save(..., true) returns false when the write fails.
		assertFalse(ManualLocations.save(MyLocation.locations, true));
	}

	@Test
	public void devicePositionBecomesLocationZero() throws Exception {
		// My location must be on for the device position to set location 0.
		WidgetSettings.preferences.putBoolean("useMyLocation", true);
		// The position the refresh button reads, given as the last known GPS position.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(52.52, 13.40));
		MyLocationActivity a = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
		// The assert comes right after the click, with no wait, so the name must already be set
		// when the click returns.
		a.findViewById(R.id.btn_refresh).performClick();
		assertEquals("Berlin, Germany", name(0));
		// The app sends this broadcast when location 0 changes.
		assertTrue(broadcast("com.weather.tcw.LOCATION_UPDATED"));
		// The address line joins the parts of the address found for the position.
		assertEquals("Berlin, Berlin 10117, Germany, Berlin, 10117, Germany", text(a.getWindow().getDecorView(), R.id.mlAddress1));
		waitFor(() -> MyLocation.locations.getLocation(0).weatherData != null);
		restart();
		assertEquals("Berlin, Germany", name(0));
		assertEquals("+1:00", MyLocation.locations.getLocation(0).timezone);

		// two lookups at once each get the addresses of their own position
		List<?>[] found = new List<?>[2];
		// Looks up Paris on another thread while this thread looks up New York, so that neither
		// call's result can replace the other's.
		Thread other = new Thread(() -> found[1] = AddressLookup.findAddresses(app, 48.85, 2.35, "en"));
		other.start();
		found[0] = AddressLookup.findAddresses(app, 40.71, -74.0, "en");
		other.join();
		assertEquals(40.71, ((Address) found[0].get(0)).getLatitude(), 0);
		assertEquals(48.85, ((Address) found[1].get(0)).getLatitude(), 0);
	}

	@Test
	public void listeningFollowsTheDevice() throws Exception {
		// With the settings restart leaves, location 0 follows a GPS position delivered to the
		// listeners.
		shadowOf(locationManager()).simulateLocation(position(40.71, -74.0));
		idle();
		// The short name goes in the list; the full name keeps the state name.
		assertEquals("New York, NY", name(0));
		assertEquals("New York, New York", MyLocation.locations.getLocation(0).fullLocationName);
		assertTrue(broadcast("com.weather.tcw.LOCATION_UPDATED"));

		// a coarse network fix here is kept over a sharper one GPS took hours ago elsewhere
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		restart();
		Location old = position(-33.87, 151.21);
		// Three hours old: 3 × 3600 × 1000 = 10,800,000 ms before now.
		old.setTime(System.currentTimeMillis() - 3 * 3600 * 1000);
		old.setAccuracy(10);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
		Location coarse = position(52.52, 13.40);
		coarse.setProvider(LocationManager.NETWORK_PROVIDER);
		// 500 m against 10 m: the fresh but coarse position still wins over the sharp stale one.
		coarse.setAccuracy(500);
		shadowOf(locationManager()).simulateLocation(coarse);
		idle();
		assertEquals("Berlin, Germany", name(0));
	}

	/** The location services used without Play services: the tracker, the one-off finder and its single fix. */
	@Test
	public void locationManagerServicesFollowTheirSettings() throws Exception {
		// new tracker settings reach the updates it registers again
		LocationTracker tracker = new LocationTracker(app, false, 30, 3);
		tracker.startListening("test");
		// Changed to 10 while the tracker listens; the requests it registers again must use 10
		// minutes, 600,000 ms.
		tracker.setLocationUpdateParams(false, 10, 500);
		List<Long> intervals = new ArrayList<>();
		for (String p : locationManager().getAllProviders()) {
			// Collected over every provider, since the tracker may register on more than one.
			for (android.location.LocationRequest r : shadowOf(locationManager()).getLocationRequests(p)) intervals.add(r.getIntervalMillis());
		}
		assertTrue(intervals.contains(10 * 60 * 1000L));
		// The old 30-minute request (1,800,000 ms) must be gone, not kept alongside the new one.
		assertFalse(intervals.contains(30 * 60 * 1000L));
		tracker.stopListening("test");

		// the one fresh fix is asked for by a broadcast only this app receives
		LastLocationFinder finder = new LastLocationFinder(app);
		finder.setListener(location -> { });
		// Asks for a single new position, delivered through a PendingIntent.
		finder.getLocation(75, System.currentTimeMillis());
		PendingIntent single = shadowOf(locationManager()).getLocationUpdatePendingIntents().get(0);
		// The wrapped intent names this package explicitly, so only this app receives the
		// position.
		assertEquals(app.getPackageName(), shadowOf(single).getSavedIntent().getPackage());

		// with GPS, the only provider on, turned off while waiting, the caller still gets an answer
		boolean[] answered = { false };
		// The callback only records that it was called, with or without a position.
		new CurrentLocationNow().requestLocation(app, new LocationCallback() {
			@Override
			public void onLocation(Location location) {
				answered[0] = true;
			}
		}, true);
		// Turning off the only enabled provider must end the wait with a callback, even though no
		// position came.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertTrue(answered[0]);
	}

	@Test
	public void mapsShowMarkersAndShare() throws Exception {
		// Location 0 is removed, so the seeded Here and There become locations 0 and 1.
		MyLocation.locations.removeAt(0);
		seed("Here", "There");
		// Moved away from 40.0, so the marker's latitude shows that it comes from this place.
		MyLocation.locations.getLocation(1).latitude = 48.85;
		// Index -1 requests every place, and the wait needs current weather for both.
		WeatherUtils.requestWeatherData(null, -1, "test", false);
		waitFor(() -> MyLocation.locations.getLocation(0).weatherData.getCurrent() != null
				&& MyLocation.locations.getLocation(1).weatherData.getCurrent() != null);

		MapActivity m = Robolectric.buildActivity(MapActivity.class).setup().get();
		GoogleMap map = ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<Marker> markers = map.getMarkers();
		assertEquals(2, markers.size());
		// Markers follow the list order, so There is second.
		assertEquals("There", markers.get(1).getTitle());
		assertEquals(48.85, markers.get(1).getPosition().latitude, 0);
		assertTrue(markers.get(1).getSnippet().length() > 0);
		// The camera centres on location 0, which is still at latitude 40.0.
		assertEquals(40.0, map.getCameraPosition().target.latitude, 0);
		StartApp.show("locations-map", m);

		MyLocationActivity a = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
		// The activity's own map field, read to check the map type change.
		map = a.map;
		assertEquals("Here", text(a.getWindow().getDecorView(), R.id.mlLocationName));
		// btn_map_2 switches the map to satellite and makes btn_map_1 visible.
		a.findViewById(R.id.btn_map_2).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_map_1).getVisibility());
		StartApp.show("locations-mylocation", a);
		// Share ends by starting the system chooser, and the wait runs until that intent appears.
		a.findViewById(R.id.btn_share).performClick();
		waitFor(() -> {
			Intent started = shadowOf(app).getNextStartedActivity();
			return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
		});
		// The image is saved under external storage with this fixed name.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "TransparentClockWeather/location.png").exists());
	}
}
