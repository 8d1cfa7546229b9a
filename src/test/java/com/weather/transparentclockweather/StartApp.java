/*
 * Runs the whole app under Robolectric as a user would and records each screen; start is one long
 * scripted session, and the static helpers are shared with the other tests. follow builds each
 * activity from the intent the previous one started and registers its controller in controllers;
 * leave and back then move activities through pause, stop, restart, resume and destroy using
 * controllers and the stopped set, so a screen must enter through follow before either can move
 * it. Waits idle the main looper in 100 ms steps and sleep in real time, bounded by fixed round
 * counts. show lays the window out at 480x800, saves a PNG and prints its visible texts.
 */
package com.weather.transparentclockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weather.location.MyLocation;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.receivers.HourAlarmReceiver;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.weather.ResultCallback;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.WeatherData;
import com.weather.weatherinterface.LocationsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The start command (README): with the web-service stand-in up, runs the app the way the launcher
 * does, once as a first launch (quick setup: the user picks a place and leaves, the forecast opens)
 * and once as a later one (splash, then the forecast), and goes through the forecast screens as a
 * user would. Saves a PNG of each screen under target/screens/ and prints the texts each shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Filled only by follow; back looks up the activity underneath here and throws
	 * NullPointerException if it never went through follow.
	 */
	static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	/**
	 * Activities already paused and stopped, so leave never pauses one twice; back removes an
	 * activity before restarting it.
	 */
	static final Set<Activity> stopped = new HashSet<>();

	@Test
	public void start() throws Exception {
		// Started before newProcess and the launcher, so it is up before any screen loads weather.
		StubServer.startAndRoute();
		newProcess();
		// First launch: the quick setup; the user turns "my location" off, picks a place, goes back.
		Activity setup = last(followFromLauncher("first"));
		clickText(setup, "Use my location");
		clickText(setup, "Select location");
		addPlace("first", setup, "New York");
		// The back key on the setup screen starts the forecast, which follow picks up; step 2
		// carries the run's screen numbering on.
		setup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		List<Activity> forecast = follow("first", 2, setup, waitForStartedActivity(setup));
		clickText(last(forecast), null, R.id.btnOk); // the one-time help overlay
		// The help overlay has finished, so back destroys it and brings the forecast activity
		// under it back.
		back(last(forecast), forecast.get(0));
		forecast.get(0).onBackPressed();
		// onBackPressed has made the forecast finish, so leave destroys it and the first run ends
		// with nothing alive.
		leave(forecast.get(0));
		// Later launch, as a new process: splash, then the forecast; a second place is added from its menu.
		newProcess();
		Activity main = last(followFromLauncher("later"));
		clickText(main, null, R.id.btn_menu);
		show("later-menu", main);
		clickPopup("Add location");
		addPlace("later", main, "Sydney");
		for (String tab : new String[] { "Daily", "Hourly", "Wind", "Moon", "Now" }) {
			clickText(main, tab);
			show("later-forecast-" + tab, main);
		}
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, true);
		show("later-forecast-Now-swiped", main);
		// Each menu item opens its screen; share writes the page as a PNG and offers it.
		for (String item : new String[] { "My locations", "My location", "Map of my locations", "Settings" }) {
			clickText(main, null, R.id.btn_menu);
			clickPopup(item);
			// The list is empty when the menu item starts no activity, so those items are only
			// shown and skipped.
			List<Activity> opened = follow("later-menu-" + item.replace(' ', '_'), 0, main, waitForStartedActivity(main));
			if (!opened.isEmpty()) {
				if (item.equals("Settings")) SkinsTest.tour(last(opened));
				if (item.equals("Settings")) settings(last(opened));
				// finish comes before back because leave only destroys an activity that is
				// finishing; without it the screen would just stay stopped.
				last(opened).finish();
				back(last(opened), main);
			}
		}
		clickText(main, null, R.id.btn_menu);
		clickPopup("Share");
		Intent chooser = null;
		// Sharing renders and writes the page before starting the chooser, so up to 50 rounds of
		// looper and real time are given for the chooser to appear.
		for (int i = 0; i < 50 && chooser == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(100);
		}
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The path of the stream Uri is the PNG file the app wrote, copied out beside the
		// screenshots.
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Files.copy(png.toPath(), new File("target/screens/later-shared.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println("== later-share: " + chooser.getAction() + " " + send.getType() + " " + png + " " + png.length() + " bytes");
		clickText(main, "Daily");
		// currentPage is used because every pager page holds a view with the rowWeekday id, and
		// only the one in view should be clicked.
		click(currentPage(main).findViewById(R.id.rowWeekday));
		List<Activity> days = follow("later-day", 0, main, waitForStartedActivity(main));
		clickText(last(days), null, R.id.btnOk);
		back(last(days), days.get(0));
		((ViewPager) days.get(0).findViewById(R.id.pager)).setCurrentItem(2, true);
		show("later-day-swiped", days.get(0));
		back(days.get(0), main);
		// The other providers in turn: OpenWeatherMap, Weather Underground, Yr.no refresh the first place.
		for (String server : new String[] { "1", "4", "5" }) {
			WidgetSettings.preferences.putString("weatherServer", server);
			// A one-element array, because the anonymous callback can only set a final local.
			final boolean[] done = new boolean[1];
			WeatherUtils.requestWeatherData(new ResultCallback() {
				@Override
				public void onResult(Context caller, boolean success, int requestId) {
					done[0] = true;
				}
			}, 0, "start", true);
			// Up to 150 rounds, about 15 seconds, for the provider's fetch to call back.
			for (int i = 0; i < 150 && !done[0]; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			WeatherData data = MyLocation.locations.getLocation(0).weatherData;
			int hours = 0;
			// The hourly count sums the hours under every day forecast.
			for (DayForecast day : data.getDayForecasts()) hours += day.getHours().size();
			System.out.println("== provider " + AppConfig.getServer() + ": " + MyLocation.locations.getLocation(0).locationName + " | "
					+ data.getCurrent().temperature + " " + data.getCurrent().description + " | " + data.getDailyForecasts().size()
					+ " days | " + hours + " hours");
			clickText(main, "Now");
			((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
			show("later-provider-" + AppConfig.getServer(), main);
		}
		// My locations from the menu: the list is backed up, its second place renamed, then the backup restored.
		clickText(main, null, R.id.btn_menu);
		clickPopup("My locations");
		Activity places = last(follow("later-locations", 0, main, waitForStartedActivity(main)));
		ListView list = (ListView) places.findViewById(R.id.list);
		// The weather settings screen from LocationsTest is where the backup and restore rows are
		// clicked.
		FragmentActivity prefs = LocationsTest.weatherSettings();
		LocationsTest.click(prefs, "backupLocations");
		System.out.println("== locations: " + ShadowToast.getTextOfLatestToast() + " | " + LocationsTest.names());
		// Row 1 is the list's second place, the one renamed.
		android.app.AlertDialog rename = LocationsTest.clickInRow(list, 1, R.id.btnEdit);
		((EditText) shadowOf(rename).getView()).setText("Home");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LocationsTest.idle();
		System.out.println("== locations: renamed " + LocationsTest.text(LocationsTest.row(list, 1), R.id.txtLocation) + " | " + LocationsTest.names());
		show("later-locations-renamed", places);
		LocationsTest.click(prefs, "restoreLocations");
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LocationsTest.idle();
		System.out.println("== locations: " + ShadowToast.getTextOfLatestToast() + " | " + LocationsTest.names());
		places.finish();
		back(places, main);
		// Alerts and chime as NotifyJobsTest has them: a condition coming for location 0, then the hour alarm at noon.
		NotifyJobsTest jobs = new NotifyJobsTest();
		WeatherCondition coming = NotifyJobsTest.coming(MyLocation.locations.getLocation(0).weatherData);
		// coming is null when the first place's forecast holds no change of condition, and then no
		// alert is checked.
		if (coming == null) System.out.println("== alert: no change of condition coming for " + MyLocation.locations.getLocation(0).locationName);
		else {
			jobs.chooseAlert(coming);
			jobs.checkAlerts();
			Notification alert = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
			System.out.println("== alert: " + LocationsTest.text(alert.contentView.apply(main, null), R.id.alertCondition));
		}
		jobs.listen();
		NotifyJobsTest.click(jobs.notificationSettings(), "playHourSound");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().hasExtra(HourAlarmReceiver.alarmAction)) {
				// atLocalHour changes the default time zone, so the zone is saved here and
				// restored after the alarm.
				TimeZone zone = TimeZone.getDefault();
				NotifyJobsTest.atLocalHour(12);
				alarms.fireAlarm(alarm);
				// Waits until the first media player the chime made has reached STARTED, up to 50
				// rounds.
				for (int i = 0; i < 50 && (jobs.played.isEmpty() || jobs.played.get(0).getState() != ShadowMediaPlayer.State.STARTED); i++) {
					LocationsTest.idle();
					Thread.sleep(100);
				}
				TimeZone.setDefault(zone);
			}
		}
		// Throws if no alarm carrying HourAlarmReceiver's action was scheduled, since then nothing
		// was played.
		System.out.println("== chime: " + main.getResources().getResourceEntryName(jobs.played.get(0).getSourceResId()));
		// My location on again; the device's position becomes the first place on the my-location screen's refresh.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.40);
		here.setTime(System.currentTimeMillis());
		// The device's last known GPS position is set before my location is turned on, so the
		// refresh finds it.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		LocationsTest.click(LocationsTest.weatherSettings(), "useMyLocation");
		clickText(main, null, R.id.btn_menu);
		clickPopup("My location");
		Activity mine = last(follow("later-mylocation", 0, main, waitForStartedActivity(main)));
		mine.findViewById(R.id.btn_refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		show("later-mylocation-refreshed", mine);
		System.out.println("== my location: " + MyLocation.locations.getLocation(0).locationName);
	}

	/** The app's static state as a new process has it (other runs in this JVM may have set it). */
	public static void newProcess() {
		// Each static is set as a fresh process would have it, so nothing from an earlier run in
		// the JVM leaks into the next launch.
		WidgetSettings.widgetDrawer = null;
		WidgetSettings.myLocation = null;
		WidgetSettings.preferences = null;
		WidgetSettings.currentTheme = null;
		WidgetTicker.screenReceiver = null;
		WidgetSettings.forecastStyle = ForecastStyle.forecast_default;
		WidgetSettings.pendingWeatherTasks = 0; // the app's count of weather fetches under way
		WidgetSettings.pendingAlertTasks = 0;
		// An empty string, not null, is what this field is reset to.
		MyLocation.lastLocationId = "";
		MyLocation.lastLocation = null;
	}

	/** Each settings screen; the debug log (logging on), About, help and release notes from theirs. */
	static void settings(Activity prefs) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, where the log goes
		// Each screen is opened from the top list and left again with the back key, so the next
		// title is found on the top list.
		for (String screen : new String[] { "Appearance", "Clock and date", "Weather and location", "Notifications", "Advanced" }) {
			clickText(prefs, screen);
			show("later-settings-" + screen.replace(' ', '_'), prefs);
			if (screen.equals("Notifications")) { // the forecast notification: on, as the status bar then shows it
				clickText(prefs, "Forecast notification");
				for (Notification n : shadowOf((NotificationManager) prefs.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
					System.out.println("== status bar: " + n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT)
							+ " | " + prefs.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
			}
			if (screen.equals("Advanced")) {
				((ListView) prefs.findViewById(android.R.id.list)).setSelection(99);
				clickText(prefs, "Log activity");
			}
			prefs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (String entry : new String[] { "About", "Help", "Release notes" }) {
			// The About and help dialog is reopened for every entry, since choosing an entry
			// leaves it.
			clickText(prefs, "About and help");
			View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			layout(info);
			click(find(info, entry));
			List<Activity> opened = follow("later-settings-" + entry.replace(' ', '_'), 0, prefs, waitForStartedActivity(prefs));
			// An entry opens either an activity or a dialog, and the page text is read from
			// whichever window appeared.
			String page = SettingsTest.page((opened.isEmpty() ? ShadowDialog.getLatestDialog().getWindow() : last(opened).getWindow()).getDecorView());
			if (page != null) System.out.println("== later-settings-" + entry + " page: " + page);
			if (!opened.isEmpty()) back(last(opened), prefs);
			ShadowDialog.getLatestDialog().dismiss();
		}
		clickText(prefs, "Advanced");
		((ListView) prefs.findViewById(android.R.id.list)).setSelection(99);
		show("later-settings-Advanced-logging", prefs);
		clickText(prefs, "View log");
		back(last(follow("later-settings-log", 0, prefs, waitForStartedActivity(prefs))), prefs);
	}

	/** Starts LauncherActivity with the MAIN/LAUNCHER intent and follows every activity it starts. */
	public static List<Activity> followFromLauncher(String run) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The intent as the launcher sends it: MAIN action, LAUNCHER category and an explicit
		// LauncherActivity class.
		return follow(run, 0, null, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, LauncherActivity.class));
	}

	/** Starts the activity of the intent over FROM, then each one it starts in turn; shows each screen. */
	public static List<Activity> follow(String run, int step, Activity from, Intent next) throws Exception {
		List<Activity> screens = new ArrayList<>();
		// step goes on from the caller's value so screen names keep their numbering; 12 caps a
		// chain of activities that keep starting others.
		for (; next != null && step < 12; step++) {
			// The class comes from the intent's component, so an intent with no component would
			// throw here; waitForStartedActivity never returns one.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the new activity through create, start and resume before the previous
			// one is touched.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
			controllers.put(controller.get(), controller);
			// The previous screen is stopped, or destroyed if it has finished, only after the new
			// one is up.
			if (from != null) leave(from);
			from = controller.get();
			screens.add(from);
			// The next started intent is looked for before the screenshot so an activity that
			// starts another right away, such as a splash, is followed.
			next = waitForStartedActivity(from);
			show(run + "-" + step + "-" + cls.getSimpleName(), from);
		}
		return screens;
	}

	/** The page the pager shows now. */
	public static View currentPage(Activity activity) {
		layout(activity.getWindow().getDecorView());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the pager's scroll offset is the one in view; with
			// 480-wide pages and item 1 selected, scrollX is 480 and the child at left 480 is
			// returned. Null when no child lines up.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		}
		return null;
	}

	public static Activity last(List<Activity> list) {
		// Throws for an empty list, for example when follow found no started activity.
		return list.get(list.size() - 1);
	}

	/** The activity goes to the background, or away for good once it has finished. */
	static void leave(Activity activity) {
		ActivityController<? extends Activity> controller = controllers.get(activity);
		// Activities not built by follow, or already destroyed, are left alone.
		if (controller == null || activity.isDestroyed()) return;
		// add returns false when the activity is already stopped, so pause and stop run only once.
		if (stopped.add(activity)) controller.pause().stop();
		if (activity.isFinishing()) controller.destroy();
	}

	/** The top activity has finished: the one under it comes back. */
	public static void back(Activity top, Activity under) {
		leave(top);
		// Removed from stopped first so that a later leave on it pauses and stops it again.
		stopped.remove(under);
		controllers.get(under).restart().resume();
		// Gives the resumed screen 300 ms of looper time to settle before the caller goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Waits (main looper and real time, for worker threads and the splash) for the next started activity. */
	public static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Up to 40 rounds of 100 ms looper time plus 100 ms sleep, about 4 seconds of each.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(app).getNextStartedActivity();
			// Intents are looked for on the application first and on the activity if none was
			// there.
			if (started == null) started = shadowOf(activity).getNextStartedActivity();
			// Intents with no component, such as implicit ones, are taken off the queue and
			// skipped, so they are lost to later reads.
			if (started != null && started.getComponent() != null) return started;
			// An activity that is not finishing gets 17 rounds before the wait gives up; a
			// finishing one, such as a splash, gets the full 40.
			if (!activity.isFinishing() && i >= 16) return null;
			Thread.sleep(100);
		}
		return null;
	}

	/** In the search screen FROM opens, the user searches a place and takes the first match; its weather loads. */
	static void addPlace(String run, Activity from, String place) throws Exception {
		Activity add = last(follow(run + "-add", 0, from, waitForStartedActivity(from)));
		((EditText) add.findViewById(R.id.editLocation)).setText(place);
		clickText(add, null, R.id.btnSearch);
		// Waits for the search; a chooser of matches (all providers but OWM) gets its first row clicked.
		for (int i = 0; i < 50 && add.findViewById(R.id.btnOk).getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog chooser = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it is excluded to avoid clicking the search's
			// progress dialog.
			if (chooser instanceof AlertDialog && !(chooser instanceof ProgressDialog) && chooser.isShowing()) {
				((AlertDialog) chooser).getListView().performItemClick(null, 0, 0);
			}
			Thread.sleep(100);
		}
		show(run + "-add-" + place, add);
		clickText(add, null, R.id.btnOk);
		back(add, from);
		// Waits, up to 100 rounds, until every saved place has weather data.
		for (int i = 0; i < 100 && !weatherLoaded(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		show(run + "-added-" + place, from);
	}

	public static boolean weatherLoaded() {
		// True when no place is saved, since the loop never runs.
		for (int i = 0; i < MyLocation.locations.count(); i++) {
			if (MyLocation.locations.getLocation(i).weatherData == null) return false;
		}
		return true;
	}

	/** Clicks the first shown view with this text (or id), a list row holding it included. */
	public static void clickText(Activity activity, String text, int... id) throws Exception {
		View root = activity.getWindow().getDecorView();
		layout(root);
		// An id, when given, takes precedence and text may then be null; otherwise the first
		// visible view whose text equals it is used.
		View view = id.length > 0 ? root.findViewById(id[0]) : find(root, text);
		if (view == null) throw new AssertionError("no view " + text + " in " + activity);
		click(view);
		// 300 ms of looper time lets the click's posted work run before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Clicks an item of the popup menu last shown. */
	static void clickPopup(String text) throws Exception {
		// The newest popup window, which must be showing content; with none shown this throws
		// NullPointerException.
		View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		layout(root);
		click(find(root, text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	public static void click(View view) {
		// Walks up from the view: the first ancestor that is a direct ListView child gets an item
		// click, otherwise the first clickable ancestor or one with a listener gets performClick.
		// A plain TextView in a list row thus clicks the row as a list item.
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof ListView) {
				ListView list = (ListView) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (v.isClickable() || v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		// Used when no ancestor up to the root matched.
		view.performClick();
	}

	static View find(View view, String text) {
		// Invisible or gone views, and everything under them, are never matched.
		if (view.getVisibility() != View.VISIBLE) return null;
		// contentEquals compares the characters of any CharSequence, so styled text matches its
		// plain form.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Depth first, in child order, so the first match in drawing order wins.
				View found = find(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void layout(View root) {
		// A fixed 480x800 so layouts, clicks and screenshots all share one screen size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Saves the activity's window as target/screens/NAME.png and prints its texts. */
	public static void show(String name, Activity activity) throws Exception {
		// Pending posted UI work runs first so the screenshot shows the settled screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		View root = activity.getWindow().getDecorView();
		layout(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) { // drawn under the top right corner, where menus open
			View content = popup.getContentView();
			content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
			// The popup is drawn 48 px down, flush with the right edge of the 480-wide bitmap.
			canvas.translate(480 - content.getMeasuredWidth(), 48);
			content.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG compression is lossless; the quality value of 100 is ignored for it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		// Only the window's texts are printed; the popup's texts are not collected.
		collectTexts(root, texts);
		System.out.println("== " + name + ": " + String.join(" | ", texts));
	}

	public static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out so the printed line holds only words shown on screen.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
		}
	}
}
