package com.weather.transparentclockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.weather.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Settings2Scratch {
	@Test
	public void scratch() throws Exception {
		StubServer.startAndRoute();
		Activity setup = StartApp.last(StartApp.followFromLauncher("s2first"));
		StartApp.clickText(setup, "Use my location");
		StartApp.clickText(setup, "Select location");
		StartApp.addPlace("s2first", setup, "New York");
		setup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		List<Activity> forecast = StartApp.follow("s2first", 2, StartApp.waitForStartedActivity(setup));
		StartApp.clickText(StartApp.last(forecast), "OK");
		Activity main = StartApp.last(StartApp.followFromLauncher("s2later"));
		StartApp.clickText(main, null, R.id.btn_menu);
		StartApp.clickPopup("Settings");
		Activity prefs = StartApp.last(StartApp.follow("s2prefs", 0, StartApp.waitForStartedActivity(main)));
		String[] screens = { "Appearance", "Clock and date", "Weather and location", "Notifications", "Advanced" };
		for (String s : screens) {
			try {
				StartApp.clickText(prefs, s);
				StartApp.show("s2-" + s, prefs);
				prefs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				StartApp.show("s2-back-" + s, prefs);
			} catch (Throwable t) { t.printStackTrace(); }
		}
	}
}
