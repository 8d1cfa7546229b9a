/*
 * Drives every widget size through a simulated device and records what each one draws and does.
 * device() seeds the battery, next alarm, calendar and preferences. place() creates widgets, and
 * weatherAlarm() fires the weather alarm and waits for the fetch. save() renders a widget to a PNG
 * and prints its texts. runServices() drains started UpdateService intents and handles them on the
 * test thread, so every step that changes widgets must reach it before views are read. The two
 * shadows keep copies of updates and pending-intent Intents, so later edits by the app cannot
 * change what the home screen holds or what a tap sends.
 */
package com.weather.transparentclockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.stubcalendar.CalendarStub;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.services.UpdateService;
import com.weather.utilities.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start command for the home-screen widgets (README). On a device with a battery, a next alarm
 * and a calendar entry the run makes, it places each widget size, sets the place and lets the
 * weather alarm run the app's refresh (web-service stand-in up), then saves a PNG of each widget
 * under target/screens/ and prints its texts; then taps every hotspot and prints what each tap
 * started, and sends a minute tick and a boot. Its steps serve WidgetJobsTest too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { StartWidgets.HomeScreen.class, StartWidgets.SystemPendingIntent.class })
public class StartWidgets {

	/** The home screen applies a copy of each update, as sent through the system's widget service. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		/**
		 * Clones the RemoteViews before the base shadow applies it, so the stored view is a
		 * snapshot of this update and later changes to the same object cannot alter it.
		 */
		@Implementation
		@Override
		protected void updateAppWidget(int appWidgetId, RemoteViews views) {
			super.updateAppWidget(appWidgetId, views.clone());
		}

		/**
		 * Robolectric calls this between tests; it forwards to the base reset so widgets created
		 * in one test do not carry over to the next.
		 */
		@Resetter
		public static void reset() {
			ShadowAppWidgetManager.reset();
		}
	}

	/** The system keeps a copy of a pending intent's Intent, which the drawers reuse for every tap. */
	@Implements(PendingIntent.class)
	public static class SystemPendingIntent extends ShadowPendingIntent {
		/**
		 * Registers a new copy of the Intent, so each pending intent keeps the extras it had when
		 * made, even if the caller reuses and edits the same Intent for another hotspot.
		 */
		@Implementation
		protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
			return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
		}

		/**
		 * Forwards to the base reset between tests; boot() also calls the base reset directly to
		 * drop every pending intent.
		 */
		@Resetter
		public static void reset() {
			ShadowPendingIntent.reset();
		}
	}

	/** Each widget: provider, the layout it is placed with, size code, width and height in dp. */
	static final Object[][] SIZES = {
			{ Widget_4x1.class, R.layout.trans_4x1, 41, 320, 100 },
			{ Widget_4x2.class, R.layout.trans_4x2, 42, 320, 200 },
			{ Widget_5x2.class, R.layout.trans_4x2, 52, 400, 200 },
			{ Widget_4x2_b.class, R.layout.trans_4x2_b_1, 421, 320, 200 },
			{ Widget_4x2_c.class, R.layout.trans_4x2_c_1, 422, 320, 220 },
			{ Widget_4x2_d.class, R.layout.trans_4x2_d_1, 423, 320, 220 },
			{ Widget_4x3_c.class, R.layout.trans_4x3_c_1, 432, 320, 260 },
			{ Widget_4x3_d.class, R.layout.trans_4x3_d_1, 433, 320, 260 },
			{ Weather_4x1_1.class, R.layout.weather_4x1_1, 411, 320, 110 },
			{ Weather_4x1_2.class, R.layout.weather_4x1_2, 412, 320, 110 } };

	// Ids tapped on each of the two widgets in start(). An id missing from a layout, or a view
	// without a click listener, is skipped, so one list serves both layouts.
	static final int[] TAPS = { R.id.imgHourHotspot, R.id.imgMinutesHotspot, R.id.txtDate, R.id.txtNextEvent,
			R.id.txtLocation, R.id.txtDegrees, R.id.imgCurrentWeather, R.id.batteryHotspot, R.id.imgWifi,
			R.id.imgMoonPhase, R.id.fcLayoutDailyForecast, R.id.fcLayoutHourlyForecast, R.id.dailyHourlyHotspot,
			R.id.fcLocation, R.id.fcLayout, R.id.fcdLayout2 };

	@Test
	public void start() throws Exception {
		Application app = device();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		// Placing the whole table keeps ids[i] aligned with SIZES[i] for the save loop below.
		int[] ids = place(app, home, 0, SIZES.length);
		weatherAlarm(app, "Boston, MA", 42.3601, -71.0589);
		for (int i = 0; i < ids.length; i++) {
			// Column 2 names the file, and columns 3 and 4 give the size in dp; save converts the
			// size to pixels.
			save("widget-" + SIZES[i][2], home.getViewFor(ids[i]), (Integer) SIZES[i][3], (Integer) SIZES[i][4]);
		}
		// ids[7] and ids[8] are the rows with size codes 433 and 411, one clock widget and one
		// weather widget.
		for (int id : new int[] { ids[7], ids[8] }) {
			for (int tap : TAPS) {
				View view = home.getViewFor(id).findViewById(tap);
				if (view == null || !view.hasOnClickListeners()) continue;
				view.performClick();
				// A tap on the degrees starts a weather refresh that needs real network time, so
				// it gets up to 100 tenths (about 10 s); other taps get 3 tenths.
				waitForService(app, tap == R.id.txtDegrees ? 100 : 3);
				// An activity start is printed in preference to a service; peekNextStartedService
				// leaves the service queued, so runServices below still handles it.
				Intent started = shadowOf(app).getNextStartedActivity();
				System.out.println("tap " + app.getResources().getResourceEntryName(tap) + " -> "
						+ (started != null ? started : shadowOf(app).peekNextStartedService()));
				// Draining after each tap keeps this tap's service from being printed as the next
				// tap's result.
				runServices(app);
			}
		}
		save("widget-433-after-taps", home.getViewFor(ids[7]), 320, 260);
		// a right-aligned skin (layout 2) picks the _2 layouts
		WidgetSettings.currentTheme.layout = 2;
		for (int i : new int[] { 0, 7 }) {
			// Rows 0 and 7 (codes 41 and 433) are redrawn with the new layout and saved with a
			// -right suffix.
			WidgetTicker.sendUpdateBroadcast(app, ids[i], (Integer) SIZES[i][2]);
			runServices(app);
			save("widget-" + SIZES[i][2] + "-right", home.getViewFor(ids[i]), (Integer) SIZES[i][3], (Integer) SIZES[i][4]);
		}
		// tick returns the services started before they are run; a non-empty list means the tick
		// alarm reached the update service.
		System.out.println("minute tick -> redrawn: " + !tick(app).isEmpty());
		String[] system = { Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT, Intent.ACTION_TIME_CHANGED,
				Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_LOCALE_CHANGED, "android.net.conn.CONNECTIVITY_CHANGE" };
		for (String action : system) {
			// Each broadcast reaches the app's receivers; the short wait lets any service they
			// start be queued before it is printed and run.
			app.sendBroadcast(new Intent(action));
			waitForService(app, 3);
			System.out.println(action + " -> " + shadowOf(app).peekNextStartedService());
			runServices(app);
		}
		System.out.println("boot -> alarms: " + boot(app));
	}

	/**
	 * A fresh device: the stand-in up, the clock set, a battery at 76 %, a next alarm, a calendar
	 * with an event in an hour; a fixed place and the widget items the user turns on in settings.
	 */
	static Application device() {
		// The server comes up before any fetch. Syncing SystemClock to the wall clock keeps the
		// event times computed below from System.currentTimeMillis consistent with the time the
		// app reads.
		StubServer.startAndRoute();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// the app's static state from an earlier run in this process
		StartApp.newProcess();
		Application app = RuntimeEnvironment.getApplication();
		// Sent sticky, so a later battery-change registration gets it at once; level 76 of scale
		// 100 is the "76%" WidgetJobsTest expects.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 291));
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 07:30");
		// Registers CalendarStub under the calendar authority, so the app's calendar queries go to
		// it.
		CalendarStub calendar = Robolectric.setupContentProvider(CalendarStub.class, "com.android.calendar");
		calendar.addCalendar(1, "Home", "me@example.com", 0xff3366cc);
		long now = System.currentTimeMillis();
		// The event starts 3600000 ms (1 h) from now and ends at 2 h, which makes it the next
		// upcoming event.
		calendar.addEvent(1, "Dentist", "Main St", now + 3600000, now + 7200000, false);
		PreferenceStore prefs = new PreferenceStore(app, "com.weather.transparentclockweather");
		// With device location off, the app uses stored location 0, which weatherAlarm then
		// overwrites.
		prefs.putBoolean("useMyLocation", false);
		for (String key : new String[] { "display_battery_info_panel", "displayNextAlarm", "displayNextEvent",
				"display_system_info_panel", "displayWeekNumber", "displayWeatherUpdateTimeOnWidget", "ewDisplayChanceOfRain", "ewDisplayDewPoint" }) {
			prefs.putBoolean(key, true);
		}
		return app;
	}

	/** Places the widgets SIZES[from..to) on the home screen and lets each draw. */
	static int[] place(Application app, ShadowAppWidgetManager home, int from, int to) throws Exception {
		// Each update then builds a new view object; the minute-tick test relies on this with
		// assertNotSame.
		home.setAlwaysRecreateViewsDuringUpdate(true);
		int[] ids = new int[to - from];
		for (int i = from; i < to; i++) {
			// createWidget runs the provider's first update; runServices then handles the services
			// that update started.
			ids[i - from] = home.createWidget((Class) SIZES[i][0], (Integer) SIZES[i][1]);
		}
		runServices(app);
		return ids;
	}

	/** Sets location 0 to the place the run gives, fires the weather alarm, waits for the fetches and lets the widgets redraw. */
	static void weatherAlarm(Application app, String name, double latitude, double longitude) throws Exception {
		// The fields are set on the in-memory location before the alarm fires, so the fetch uses
		// these coordinates and the widgets show this name.
		DefaultLocation place = MyLocation.locations.getLocation(0);
		place.locationName = name;
		place.fullLocationName = name;
		place.locationSearchId = name.toLowerCase();
		place.latitude = latitude;
		place.longitude = longitude;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(app)) {
			// Only alarms aimed at a component are sent. The minute tick is an action-only
			// broadcast and is skipped; the weather receiver alarm fires.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent() != null) alarm.operation.send();
		}
		// Waits until a service has started and no weather task is pending, for up to 100 tenths.
		// The fetch runs outside the main looper, so waitUntil sleeps in real time as well.
		waitUntil(() -> shadowOf(app).peekNextStartedService() != null && WidgetSettings.pendingWeatherTasks == 0, 100);
		runServices(app);
	}

	static List<ShadowAlarmManager.ScheduledAlarm> alarms(Application app) {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Fires the minute tick; returns the services it started, which redraw. */
	static List<Intent> tick(Application app) throws Exception {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(app)) {
			// Only the tick alarm is sent, so no weather fetch is triggered here.
			if ("com.weather.tcw.ACTION_TIME_TICK".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) alarm.operation.send();
		}
		// Idling the looper delivers the broadcast, and its receiver starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		// Copied first, because runServices empties the started-service queue.
		List<Intent> started = new ArrayList<>(shadowOf(app).getAllStartedServices());
		runServices(app);
		return started;
	}

	/** A reboot drops every alarm and pending intent, then the system sends BOOT_COMPLETED; returns the alarms set again. */
	static List<String> boot(Application app) {
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
		// After the reset, only pending intents created while handling BOOT_COMPLETED can back the
		// alarms listed below.
		ShadowPendingIntent.reset();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> set = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(app)) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// The interval is shown in whole minutes, e.g. 60000 ms gives "every 1 min" and
			// 10800000 ms gives "every 180 min".
			set.add((intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction())
					+ " every " + alarm.interval / 60000 + " min");
		}
		return set;
	}

	/** Waits (main looper and real time, for the weather fetch) until a service is started. */
	static void waitForService(Application app, int tenths) throws InterruptedException {
		waitUntil(() -> shadowOf(app).peekNextStartedService() != null, tenths);
	}

	// Checks done before each round and stops at the first true. Each round advances the main
	// looper 100 ms and sleeps 100 ms, so 100 rounds take about 10 s. It returns silently on
	// timeout, and callers assert afterwards.
	static void waitUntil(BooleanSupplier done, int tenths) throws InterruptedException {
		for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** Runs each started UpdateService intent as the system would, until none is left. */
	static void runServices(Application app) throws Exception {
		// onHandleIntent is not public, so it is reached by reflection and invoked directly on a
		// created but unstarted service, which handles each intent synchronously.
		Method handle = UpdateService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		for (Intent started; (started = next(app)) != null; ) {
			// Started services of any other class are taken off the queue and ignored.
			if (UpdateService.class.getName().equals(started.getComponent().getClassName())) {
				handle.invoke(Robolectric.buildService(UpdateService.class, started).create().get(), started);
			}
		}
	}

	static Intent next(Application app) {
		// Advances the looper 300 ms first, so delayed posts that start services have run before
		// the queue is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// getNextStartedService removes what it returns, so the loop in runServices ends when the
		// queue is empty.
		return shadowOf(app).getNextStartedService();
	}

	/** Draws the widget's view at its size into target/screens/NAME.png; prints and returns its texts. */
	static List<String> save(String name, View view, int widthDp, int heightDp) throws Exception {
		// Converts dp to pixels, e.g. 320 dp at density 1.5 gives 480 px.
		float density = view.getResources().getDisplayMetrics().density;
		int width = (int) (widthDp * density);
		int height = (int) (heightDp * density);
		// Exact measure specs force the widget to the home-screen cell size instead of its content
		// size.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff406080); // the wallpaper
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory; mkdirs does nothing if the directory
		// already exists.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		// The texts are read from the same view tree that was drawn, so the printout matches the
		// PNG.
		StartApp.collectTexts(view, texts);
		System.out.println("== " + name + ": " + String.join(" | ", texts));
		return texts;
	}
}
