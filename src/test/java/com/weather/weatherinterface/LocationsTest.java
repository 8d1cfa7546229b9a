package com.weather.weatherinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.weather.location.MyLocation;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.LauncherActivity;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 5-7: find and add, manage, my location and the maps. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

	@Before
	public void start() {
		StubServer.startAndRoute();
		org.robolectric.shadows.ShadowLog.stream = System.out; WidgetSettings.forceRefresh = true;
		WidgetSettings.widgetHost = null;
		WidgetSettings.weatherStore = null;
		Robolectric.buildActivity(LauncherActivity.class).setup();
		WidgetSettings.forceRefresh = true;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	static AddLocationActivity search(String addToList, String text) throws InterruptedException {
		AddLocationActivity a = Robolectric.buildActivity(AddLocationActivity.class,
				new Intent().putExtra("p_add_to_ml", addToList)).setup().get();
		((EditText) a.findViewById(R.id.editLocation)).setText(text);
		a.findViewById(R.id.btnSearch).performClick();
		return a;
	}

	@Test
	public void findAndAdd() throws Exception {
		int before = MyLocation.locations.count();
		try { java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=Paris&language=en").openConnection(); System.out.println(c.getResponseCode()); System.out.println(new String(c.getInputStream().readAllBytes())); } catch (Exception e) { e.printStackTrace(System.out); }
		AddLocationActivity a = search("1", "Paris");
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(chooser.getListView().getAdapter().getCount() + " " + chooser.getListView().getAdapter().getItem(0) + " " + chooser.getListView().getAdapter().getItem(1));
		shadowOf(chooser).clickOnItem(1);
		System.out.println(((TextView) a.findViewById(R.id.textSelectedLocation)).getText());
		a.findViewById(R.id.btnOk).performClick();
		assertEquals(before + 1, MyLocation.locations.count());
		waitFor(() -> MyLocation.locations.getLocation(before).weatherData != null);
		System.out.println(MyLocation.locations.getLocation(before).locationName + " " + MyLocation.locations.getLocation(before).timezone);
	}

	@Test
	public void emptySearch() throws Exception {
		search("1", "");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		System.out.println(ShadowToast.getTextOfLatestToast());
	}
}
