/*
 * Exercises each settings screen by tapping real preference rows in PreferencesActivity, then
 * checks where the effect lands: the drawn widget, stored preferences, calendar lookups, started
 * intents, dialogs and files. start resets static state, runs LauncherActivity once and discards
 * what it started, then opens the settings screen that tap works on. Helpers act as the system
 * would: next builds the activity the app asked for, widget and widgetText place a 4x2 widget and
 * run the widget services to redraw it, and osloWeather fetches weather from StubServer. The
 * StartWidgets.HomeScreen shadow is active for every test.
 */
package com.weather.transparentclockweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.ads.AdFactory;
import com.weather.apputilities.SettingsSelectionActivity;
import com.weather.colorpicker.ColorPickerDialog;
import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.stubcalendar.CalendarStub;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.preferences.PreferencesActivity;
import com.weather.transparentclockweather.receivers.WeatherUpdateReceiver;
import com.weather.transparentclockweather.receivers.WidgetBroadcastReceiver;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.calendar.CalendarLoader;
import com.weather.utilities.calendar.EventFinder;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherFormatter;
import com.weather.weather.WeatherUtils;
import com.weather.weather.alerts.ConditionListLoader;
import com.weather.weather.support.AppHolder;
import com.weather.weatherinterface.WeatherForecastActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.Scanner;

/** Jobs 15, 17, 18: each settings screen does its job; settings backup and restore; the other screens and their ads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartWidgets.HomeScreen.class)
public class SettingsTest {
	Application app;
	/**
	 * Kept so widgetText can pause and resume the settings screen.
	 */
	ActivityController<PreferencesActivity> controller;
	PreferencesActivity settings;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		StartApp.newProcess();
		Robolectric.buildActivity(LauncherActivity.class).setup();
		// Drops what the launcher started, so next and getNextStartedActivity see only what each
		// test triggers.
		shadowOf(app).clearNextStartedActivities();
		controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		settings = controller.get();
	}

	/** Taps the row of the preference with this key or title (or their string id) on the screen showing now. */
	void tap(Object key) {
		// Uses whatever fragment the container holds now, so after opening a sub-screen, taps go
		// to that sub-screen.
		tap(key, (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.container).getView());
	}

	void tap(Object key, ListView list) {
		// An Integer is read as a string resource; for example, R.string.prefs_appearance becomes
		// its text and matches a row's title.
		String k = key instanceof Integer ? app.getString((Integer) key) : (String) key;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Matches on key or title and clicks every matching row, not only the first.
			if (item instanceof Preference && (k.equals(((Preference) item).getKey()) || k.equals(((Preference) item).getTitle()))) {
				list.performItemClick(null, i, i);
			}
		}
		// Runs what the click posted, such as a screen change or a dialog, before the next step
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the app asked for, as the system would. */
	static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Built with the intent so its extras reach the new screen; if nothing was started, intent
		// is null and this throws.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** The screen's ad layout is shown, with the banner in it, so the integrity check passed. */
	static void assertAd(Activity screen) {
		ViewGroup ad = (ViewGroup) screen.findViewById(R.id.adLayout);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.VISIBLE, ad.getChildAt(0).getVisibility());
		// A finishing screen would mean the check closed it.
		assertFalse(screen.isFinishing());
	}

	/** The page a window's web view was asked to load. */
	static String page(View view) {
		// Searches depth first and returns the first web view's URL; null when there is none.
		if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String url = page(((ViewGroup) view).getChildAt(i));
			if (url != null) return url;
		}
		return null;
	}

	/** Chooses the entry at this position in the list dialog showing now. */
	static void choose(int position) {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
		// Runs what the item click posted, such as a value change or a restart of the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses OK on the dialog showing now. */
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Location 0 set to Oslo, its weather fetched by the update receiver as the alarm would. */
	static DefaultLocation osloWeather(Application app) throws Exception {
		StubServer.startAndRoute();
		WidgetSettings.preferences.putBoolean("useMyLocation", false);
		DefaultLocation loc = MyLocation.locations.getLocation(0);
		loc.locationName = "Oslo";
		loc.latitude = 59.91;
		loc.longitude = 10.75;
		new WeatherUpdateReceiver().onReceive(app, new Intent(app, WeatherUpdateReceiver.class));
		// Up to 200 rounds of 100 ms. Unlike the refresh helper in NotifyJobsTest, there is no
		// assertion, so a failed fetch shows up later as null weather data.
		for (int i = 0; i < 200 && loc.weatherData == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return loc;
	}

	/** A home-screen widget, drawn; leaving the settings redraws it. */
	int widget() throws Exception {
		// The id is the one that widgetText looks up; runServices draws the widget for the first
		// time.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_4x2.class, R.layout.trans_4x2);
		StartWidgets.runServices(app);
		return id;
	}

	TextView widgetText(int id, int viewId) throws Exception {
		// Pausing the settings screen stands for leaving it, after which the services redraw the
		// widget.
		controller.pause();
		StartWidgets.runServices(app);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The view the widget was last drawn with.
		return (TextView) widgets.getViewFor(id).findViewById(viewId);
	}

	@Test
	public void appearanceColourReachesTheWidget() throws Exception {
		int id = widget();
		tap(R.string.prefs_appearance);
		tap("useDefaultTextColors");
		tap("dateColor");
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.hexButton).performClick();
		Dialog hex = ShadowDialog.getLatestDialog();
		((EditText) hex.findViewById(R.id.hexInput)).setText("336699");
		hex.findViewById(R.id.okButton).performClick();
		// The colour is applied only when the picker's OK is pressed.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0xff336699, widgetText(id, R.id.txtDate).getCurrentTextColor());
	}

	@Test
	public void unitsChangeTheWidgetFigures() throws Exception {
		// Fetched before the widget is placed, so its first drawing already has weather.
		DefaultLocation loc = osloWeather(app);
		int id = widget();
		float temperature = loc.weatherData.getCurrent().temperature;
		tap(R.string.prefs_weatherlocation);
		tap("temperatureUnit");
		choose(0);
		// Position 0 is expected to be metric: the widget shows the converted figure followed by a
		// degree sign.
		assertEquals(WeatherUtils.convertTemperature(temperature, true) + "°", widgetText(id, R.id.txtDegrees).getText().toString());
		// widgetText paused the screen; it must be resumed before the next tap.
		controller.resume();
		tap("temperatureUnit");
		choose(1);
		assertEquals(WeatherUtils.convertTemperature(temperature, false) + "°", widgetText(id, R.id.txtDegrees).getText().toString());
	}

	@Test
	public void deselectedCalendarGivesNoNextEvent() throws Exception {
		// Registered under the calendar provider's authority, so the app's calendar queries reach
		// CalendarStub.
		CalendarStub calendar = Robolectric.setupContentProvider(CalendarStub.class, "com.android.calendar");
		// Calendar id 3; its event is looked up below.
		calendar.addCalendar(3, "Work", "me@example.com", 0xff3366cc);
		long now = System.currentTimeMillis();
		// Fixes the clock to now, so the event's times line up with what the app takes as the
		// present.
		SystemClock.setCurrentTimeMillis(now);
		// One to two hours ahead, well inside the 7-day window of 86400000 * 7 ms used below.
		calendar.addEvent(3, "Meeting", "Office", now + 3600000, now + 7200000, false);
		// The event is found while the calendar is still selected, so the later null comes from
		// the deselection.
		assertNotNull(EventFinder.findEvent(WidgetSettings.preferences, app, 86400000L * 7, false));
		tap(R.string.prefs_timedate);
		tap("nextEventCalendars");
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row 0 is the only calendar, so clicking it unticks Work.
		picker.getListView().performItemClick(null, 0, 0);
		ok();
		assertNull(EventFinder.findEvent(WidgetSettings.preferences, app, 86400000L * 7, false));
	}

	@Test
	public void settingsOfAnOldInstallTakeEveryUpgradeStep() throws Exception {
		// version 100 upgraded straight to this one: the forecast screen applies each step since
		WidgetSettings.preferences.putInt("cur_version_code", 100);
		// Expected to be turned off by the upgrade.
		WidgetSettings.preferences.putBoolean("logActivity", true);
		// Uses the same key form as the calendar selection, and the upgrade is expected to clear
		// it.
		WidgetSettings.preferences.putBoolean(CalendarLoader.calendarKey(3), true);
		WidgetSettings.preferences.putBoolean("ovinfo_forecast_ptr", true);
		StubServer.startAndRoute();
		// Starting the forecast screen is what runs the upgrade steps.
		Robolectric.buildActivity(WeatherForecastActivity.class).setup();
		assertEquals("4", WidgetSettings.preferences.getString("weatherServer", ""));
		assertFalse(WidgetSettings.preferences.getBoolean("logActivity", true));
		assertFalse(WidgetSettings.preferences.getBoolean(CalendarLoader.calendarKey(3), false));
		assertTrue(AppHolder.getInstance().isAlertEnabled(ConditionListLoader.conditionKey(WeatherCondition.RAIN_RAIN.labelIndex)));
	}

	@Test
	public void alertConditionIsChosen() throws Exception {
		tap(R.string.prefs_notifications);
		tap("weatherAlertConditions");
		AlertDialog conditions = (AlertDialog) ShadowDialog.getLatestDialog();
		String key = ConditionListLoader.conditionKey(WeatherCondition.RAIN_RAIN.labelIndex);
		// Off before the dialog, so the later true comes from the tick.
		assertFalse(AppHolder.getInstance().isAlertEnabled(key));
		String rain = WeatherFormatter.getConditionName(app, WeatherCondition.RAIN_RAIN, false);
		// Rows are matched by their shown name rather than by position.
		for (int i = 0; i < conditions.getListView().getCount(); i++) {
			if (rain.equals(conditions.getListView().getItemAtPosition(i))) conditions.getListView().performItemClick(null, i, i);
		}
		ok();
		assertTrue(AppHolder.getInstance().isAlertEnabled(key));
	}

	@Test
	public void chosenAppOpensOnTheHoursTapAndLanguageApplies() throws Exception {
		ComponentName component = new ComponentName("org.example.clock", "org.example.clock.Main");
		// Registers a launchable activity so that it appears in the application picker.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component,
				new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		tap(R.string.prefs_advanced);
		// Tapped before hourClickAction, which then starts the picker read below.
		tap("useDefaultAlarmApplication");
		tap("hourClickAction");
		Intent picker = shadowOf(app).getNextStartedActivity();
		ApplicationSelectionActivity apps = Robolectric.buildActivity(ApplicationSelectionActivity.class, picker).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.list);
		// The picker fills its list later, so this waits up to 50 rounds of 100 ms for an adapter.
		for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		for (int i = 0; i < list.getCount(); i++) {
			// Picks the row whose activity name is that of the registered component.
			if (component.getClassName().equals(((ResolveInfo) list.getItemAtPosition(i)).activityInfo.name)) list.performItemClick(null, i, i);
		}
		// Delivered straight to the receiver, the same as a tap on the widget's hours.
		new WidgetBroadcastReceiver().onReceive(app, new Intent("com.weather.transparentclockweather.HOURS_CLICKED"));
		assertEquals(component, shadowOf(app).getNextStartedActivity().getComponent());

		// Saved because the language change alters the default locale.
		Locale locale = Locale.getDefault();
		tap("weatherLanguage");
		// Position 1 is expected to be German.
		choose(1);
		assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
		// The settings screen restarts itself to apply the new language.
		assertEquals(PreferencesActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Locale.setDefault(locale);
	}

	@Test
	public void settingsFileSavedChangedAndRestored() throws Exception {
		WidgetSettings.preferences.putString("temperatureUnit", "c");
		tap(R.string.prefs_advanced);
		tap("backupSettings");
		ok();
		// The backup is written under the external storage directory.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "TransparentClockWeather/settings.set").exists());
		// Changed after the backup, so the restore has a difference to undo.
		WidgetSettings.preferences.putString("temperatureUnit", "f");
		tap("restoreSettings");
		// The same intent is used to build the picker and to deliver its result back.
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		SettingsSelectionActivity files = Robolectric.buildActivity(SettingsSelectionActivity.class, pick).setup().get();
		ListView list = (ListView) files.findViewById(R.id.list);
		// Row 0 is the only backup file at this point.
		list.performItemClick(null, 0, 0);
		assertTrue(files.isFinishing());
		// Robolectric does not route results between activities, so the result is handed to the
		// settings screen by hand.
		shadowOf(settings).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		assertEquals("c", WidgetSettings.preferences.getString("temperatureUnit", ""));

		// the first file's row, recycled from the second file's, offers no delete of that file
		assertTrue(new File(Environment.getExternalStorageDirectory(), "TransparentClockWeather/work.set").createNewFile());
		list = (ListView) Robolectric.buildActivity(SettingsSelectionActivity.class, pick).setup().get().findViewById(R.id.list);
		// The latest dialog before the click; an unchanged value afterwards means the click showed
		// no new dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		// Row 1's view is passed as the recycled view for row 0, and its delete button is pressed.
		list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list).findViewById(R.id.btnDelete).performClick();
		assertEquals(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aboutHelpReleaseNotesRateAndWebPage() throws Exception {
		shadowOf(app.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.android.vending"; }});
		// Rebuilt after the package is installed, since the screen from start was built without
		// it.
		settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		tap("informationCategory");
		// The information row opens a dialog with its own list, so the following taps go to that
		// list.
		ListView info = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		tap("settingsAbout", info);
		Activity about = next();
		// The expected text ends with a space.
		assertEquals("Clock & Weather version 1.80 ", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
		assertAd(about);
		about.findViewById(R.id.adLayout).setVisibility(View.GONE); // the integrity check stays in force
		// An ad made for the screen once its layout is hidden is expected not to be ready.
		assertFalse(AdFactory.create(about, AppConfig.getAdAppId(about), AppConfig.getAdUnitId(about), AppConfig.getAdProvider()).isReady());
		tap("settingsHelp", info);
		assertEquals("file:///android_asset/help.html", page(next().getWindow().getDecorView()));
		// The \A delimiter makes Scanner return the whole asset as one token.
		assertTrue(new Scanner(app.getAssets().open("help.html")).useDelimiter("\\A").next().contains("<h3>Help</h3>"));
		tap("settingsReleaseNotes", info);
		// Release notes open in a dialog rather than an activity, so the dialog's window is
		// searched.
		assertEquals("file:///android_asset/release_notes.html", page(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		tap("settingsRateWidget", info);
		assertEquals("http://market.android.com/details?id=com.weather.transparentclockweather", shadowOf(app).getNextStartedActivity().getDataString());
		tap("settingsPrivacyPolicy", info);
		assertEquals("http://www.vendor.example/privacy_policy.php", page(next().getWindow().getDecorView()));
	}

	@Test
	public void logViewerShowsTheLog() throws Exception {
		// Mounted storage lets the log be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(R.string.prefs_advanced);
		tap("logActivity");
		// A widget update is expected to write lines such as "Getting ids for Widget_4x2".
		WidgetTicker.updateAllWidgets(app);
		tap(R.string.pref_view_log);
		Activity viewer = next();
		assertTrue(((TextView) viewer.findViewById(R.id.log)).getText().toString().contains("Getting ids for Widget_4x2"));
		viewer.findViewById(R.id.btnEmail).performClick();
		// The started intent is a chooser; the send intent travels inside it as EXTRA_INTENT.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File mailed = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(DebugLog.getBackupLogFile(), mailed);
		assertTrue(mailed.length() > 0);
	}

	@Test
	public void batteryInfoFromTheWidgetTap() throws Exception {
		// Sticky, so the app can still read it later. Level 38 of scale 50 is 76 percent, and
		// temperature 300 in tenths is 30 °C, which is 86 °F.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 38).putExtra(BatteryManager.EXTRA_SCALE, 50)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
		new WidgetBroadcastReceiver().onReceive(app, new Intent("com.weather.transparentclockweather.BATTERY_INFO"));
		Activity battery = next();
		assertEquals("76%", ((TextView) battery.findViewById(R.id.biLevel)).getText().toString());
		assertEquals(app.getString(R.string.bitPluggedUSB), ((TextView) battery.findViewById(R.id.biPlugged)).getText().toString());
		assertEquals("30 \u00b0C / 86 \u00b0F", ((TextView) battery.findViewById(R.id.biTemperature)).getText().toString());
		assertAd(battery);
	}

	@Test
	public void ratePromptOnTheFifteenthStartAfterAWeek() throws Exception {
		WidgetSettings.preferences.putBoolean("ovinfo_forecast_ptr", true);
		// With 13 stored, the first start below is expected to show nothing and the second to show
		// the prompt.
		WidgetSettings.preferences.putLong("launch_count", 13);
		// Eight days ago, which is more than a week.
		WidgetSettings.preferences.putLong("first_launch_date", System.currentTimeMillis() - 8 * 86400000L);
		Robolectric.buildActivity(WeatherForecastActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
		Robolectric.buildActivity(WeatherForecastActivity.class).setup();
		// The prompt's layout holds the message at child 0 and the rate button at child 1.
		ViewGroup prompt = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.rate_app_message), ((TextView) prompt.getChildAt(0)).getText().toString());
		prompt.getChildAt(1).performClick(); // rate
		assertEquals("market://details?id=com.weather.transparentclockweather", shadowOf(app).getNextStartedActivity().getDataString());
		// After rating, the prompt is flagged not to show again.
		assertTrue(WidgetSettings.preferences.getBoolean("do_not_show_again", false));
	}
}
