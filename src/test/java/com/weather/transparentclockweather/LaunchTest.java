/*
 * Drives the app's start path under Robolectric and compares the classes of the screens reached
 * with the expected sequence. StartApp resets the app's static state and follows the activities
 * started from the launcher. The first test runs a first launch through quick setup and backs out
 * to the forecast. It then clears two WidgetSettings statics so that a later launch goes through
 * WeatherForecastActivityLauncher. The second test checks that the unit chosen in quick setup
 * survives recreation, and that backing out opens the forecast only when setup was started with
 * the launcher's intent.
 */
package com.weather.transparentclockweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.preference.ListPreference;
import android.view.KeyEvent;

import com.weather.transparentclockweather.preferences.QuickPreferencesActivity;
import com.weather.transparentclockweather.preferences.QuickPreferencesFragment;
import com.weather.weatherinterface.WeatherForecastActivity;
import com.weather.weatherinterface.WeatherForecastActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Job 1: the first launch goes through the quick setup to the forecast; later ones through the splash. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Keeps the order of the screens, so a whole path compares with one assertEquals against
	 * List.of(...).
	 */
	static List<Class<?>> classes(List<Activity> screens) {
		List<Class<?>> list = new ArrayList<>();
		for (Activity a : screens) list.add(a.getClass());
		return list;
	}

	@Test
	public void firstLaunchSetsUpThenLaterLaunchesShowTheSplash() throws Exception {
		// The reset comes first so that static state left by other tests in this JVM cannot make
		// this run look like a later launch.
		StartApp.newProcess();
		List<Activity> first = StartApp.followFromLauncher("test-first");
		assertEquals(List.of(LauncherActivity.class, QuickPreferencesActivity.class), classes(first));
		// Index 1 is the setup screen; index 0 is the launcher that started it.
		Activity setup = first.get(1);
		// The back key is what makes setup start the forecast; follow then continues from the
		// activity that waitForStartedActivity returns.
		setup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		List<Activity> forecast = StartApp.follow("test-first", 2, setup, StartApp.waitForStartedActivity(setup));
		assertEquals(WeatherForecastActivity.class, forecast.get(0).getClass());
		// Closes the forecast before the second launch begins.
		forecast.get(0).finish();
		StartApp.leave(forecast.get(0));

		// Only these in-memory statics are cleared, without newProcess, so the stored preferences
		// from the first run still mark the install as set up.
		WidgetSettings.widgetDrawer = null;
		WidgetSettings.myLocation = null;
		List<Activity> later = StartApp.followFromLauncher("test-later");
		assertEquals(List.of(LauncherActivity.class, WeatherForecastActivityLauncher.class, WeatherForecastActivity.class),
				classes(later));
	}

	@Test
	public void quickSetupKeepsTheChosenUnitAndOpensTheForecastOnlyWhenAsked() throws Exception {
		StartApp.newProcess();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LauncherActivity.class).setup();
		ActivityController<QuickPreferencesActivity> setup = Robolectric.buildActivity(QuickPreferencesActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		ListPreference unit = (ListPreference) ((QuickPreferencesFragment) setup.get().getSupportFragmentManager()
				.findFragmentById(R.id.container)).findPreference("temperatureUnit");
		// Always picks the unit that is not current, so the change is real: "c" gives "f", and any
		// other value gives "c".
		String chosen = "c".equals(unit.getValue()) ? "f" : "c";
		// Asks the listener as the framework would and stores the value only if it accepts, the
		// same as a tap on the list.
		if (unit.getOnPreferenceChangeListener().onPreferenceChange(unit, chosen)) unit.setValue(chosen);
		// the screen turned: the unit chosen on it stays
		setup.recreate();
		// Reads the stored preference after recreate, not the recreated screen's widget.
		assertEquals(chosen, WidgetSettings.preferences.getString("temperatureUnit", ""));
		// getNextStartedActivity consumes intents; the launcher's start of setup was already taken
		// when the controller was built.
		setup.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(WeatherForecastActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// opened again without asking for the forecast: leaving it opens nothing
		QuickPreferencesActivity again = Robolectric.buildActivity(QuickPreferencesActivity.class).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Null means nothing was started after the forecast intent that was already consumed
		// above.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
