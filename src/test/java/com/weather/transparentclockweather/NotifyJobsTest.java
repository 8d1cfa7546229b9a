/*
 * Tests the app's notifications and sounds end to end under Robolectric. Weather arrives from
 * StubServer through WeatherUpdateReceiver, and the assertions read the shadows of the
 * notification manager, alarm manager and media players. setUp resets the app's static state and
 * registers a media-player listener, so every player the app creates lands in played. tearDown
 * restores the default time zone that atLocalHour replaces. Updates run on background threads, so
 * waitFor alternates idling the main looper with short sleeps. Settings are changed by tapping
 * rows of the real preference screens through click, notificationSettings and chooseAlert.
 */
package com.weather.transparentclockweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.apputilities.WeatherNotifier;
import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.preferences.PreferencesActivity;
import com.weather.transparentclockweather.receivers.WeatherUpdateReceiver;
import com.weather.transparentclockweather.services.UpdateService;
import com.weather.utilities.PreferenceStore;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherFormatter;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.ForecastType;
import com.weather.weather.support.UnitConverter;
import com.weather.weatherinterface.WeatherForecastActivity;
import com.weather.weatherinterface.WeatherForecastActivityLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Jobs 12-14: forecast notification, weather alerts, hourly chime and update sounds. */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Captured when each test instance is built, before any test changes the default zone, so
	 * tearDown can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Filled in creation order by the listener from listen, whether or not a player is ever
	 * started.
	 */
	final List<ShadowMediaPlayer> played = new ArrayList<>();

	@Before
	public void setUp() {
		// a fresh start of the app's static state (other tests in this JVM may have set it)
		StartApp.newProcess();
		listen();
	}

	/** Media players the app makes play (of any length) and are kept in PLAYED. */
	void listen() {
		// Every source gets a length of 100 ms and no preparation delay, so a started player
		// completes after 100 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The listener fires at creation, so players that are made but never started are also
		// kept.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Runs the main looper until the condition holds (background threads included), at most the given seconds. */
	private static boolean waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
		// Runs seconds * 10 rounds of 100 ms; for example, 20 gives up to 200 rounds. The
		// condition is tested before each round, so a condition that already holds returns at
		// once.
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
			// Idling runs the tasks that background threads posted to the main looper, which a
			// sleep alone would leave queued.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// A final check, so the result reflects the state after the last round even when the loop
		// ran out.
		return condition.getAsBoolean();
	}

	/** Location 0 is the given place (my location off); the refresh alarm fetches its weather from the stand-in. */
	private DefaultLocation refresh(String name, double latitude, double longitude) throws Exception {
		// Routing must be in place before the receiver runs, because the receiver starts the
		// fetch.
		StubServer.startAndRoute();
		WidgetTicker.initStaticFields(app);
		// With my location off, the update uses the coordinates written below rather than a device
		// position.
		WidgetSettings.preferences.putBoolean("useMyLocation", false);
		DefaultLocation loc = MyLocation.locations.getLocation(0);
		loc.locationName = name;
		loc.locationSearchId = name;
		loc.latitude = latitude;
		loc.longitude = longitude;
		// Clearing it keeps weather left by an earlier refresh from satisfying the wait below at
		// once.
		loc.weatherData = null;
		// Called directly with an intent for the receiver, the way the alarm delivers it.
		new WeatherUpdateReceiver().onReceive(app, new Intent(app, WeatherUpdateReceiver.class));
		assertTrue(waitFor(20, () -> loc.weatherData != null));
		return loc;
	}

	/** Opens Settings > Notifications the way a person does. */
	PreferenceFragment notificationSettings() {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		click((PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container), app.getString(R.string.prefs_notifications));
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Taps the preference's row on the screen. */
	static void click(PreferenceFragment screen, String key) {
		ListView list = (ListView) screen.getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == screen.findPreference(key)) list.performItemClick(null, i, i);
		}
	}

	@Test
	public void forecastNotificationAfterUpdateAndFromSettings() throws Exception {
		WidgetTicker.initStaticFields(app);
		WidgetSettings.preferences.putBoolean("displayWeatherForecastNotification", true);
		DefaultLocation loc = refresh("Boston", 42.3601, -71.0589);
		// Exactly one notification is expected once the update finishes with the flag on.
		assertTrue(waitFor(5, () -> shadowOf(notifications).size() == 1));
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// Converted to the unit now set, because the icon shows the converted value.
		int temp = WeatherUtils.convertTemperature(loc.weatherData.getCurrent().temperature, UnitConverter.isMetric());
		// The icon name carries the temperature as three digits, with n for negatives. For
		// example, -7 gives tni_0_n007 and 23 gives tni_0_023.
		assertEquals(String.format(temp < 0 ? "tni_0_n%03d" : "tni_0_%03d", Math.abs(temp)),
				app.getResources().getResourceEntryName(shown.getSmallIcon().getResId()));
		assertEquals("Boston", shown.extras.getString(Notification.EXTRA_TITLE));
		// Tapping the notification goes through the forecast launcher activity, not straight to
		// the forecast.
		assertEquals(WeatherForecastActivityLauncher.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		PreferenceFragment settings = notificationSettings();
		// The first tap turns the flag off and removes the notification; the second turns it on
		// again. Showing it again relies on the weather fetched above still being held.
		click(settings, "displayWeatherForecastNotification");
		assertEquals(0, shadowOf(notifications).size());
		click(settings, "displayWeatherForecastNotification");
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void temperatureIconsClampAtBothEnds() {
		WidgetTicker.initStaticFields(app);
		WidgetSettings.preferences.putBoolean("displayWeatherForecastNotification", true);
		// Paired by index with icons: -25 is expected to show n021, -1000 the na icon, and 120 and
		// 121 their own numbers.
		float[] temps = { -1000, -25, -20, -1, 0, 120, 121 };
		String[] icons = { "na", "n021", "n020", "n001", "000", "120", "121" };
		for (int i = 0; i < temps.length; i++) {
			// get(0) is read after every call, so each call is expected to leave a single
			// notification showing the newest icon.
			WeatherNotifier.showNotification(app, temps[i], "Boston", "Clear");
			assertEquals("tni_0_" + icons[i], app.getResources().getResourceEntryName(
					shadowOf(notifications).getAllNotifications().get(0).getSmallIcon().getResId()));
		}
	}

	/** The first condition in the next six hours that differs from the current one, or null. */
	static WeatherCondition coming(WeatherData data) {
		// Compared with each hourly entry's hour, so "ahead" below counts whole hours from now.
		int now = WeatherUtils.getLocalHour(0);
		for (HourlyEntry entry : data.getDayForecast(0).hours) {
			// Wraps at midnight; for example, now 22 and entry hour 1 give (1 - 22 + 24) % 24 = 3.
			int ahead = (entry.hour - now + 24) % 24;
			// Entries are taken as ordered by hour, so the scan stops at the first one more than
			// six hours ahead.
			if (ahead > 6) break;
			// Ahead 0 is the current hour and is skipped, so only later hours can report a change.
			if (ahead > 0 && entry.condition != data.getCurrent().condition) return entry.condition;
		}
		return null;
	}

	@Test
	public void alertOnlyForChosenConditionComing() throws Exception {
		DefaultLocation loc = null;
		WeatherCondition coming = null;
		// Each row is tab-separated: column 0 is the name, and columns 5 and 6 are latitude and
		// longitude.
		try (BufferedReader places = new BufferedReader(new InputStreamReader(StubServer.class.getResourceAsStream("places.tsv")))) {
			// Stops at the first place with a coming change; if the file ends first, coming stays
			// null and the assertNotNull fails.
			for (String line; coming == null && (line = places.readLine()) != null; ) {
				String[] place = line.split("\t");
				if (line.startsWith("#")) continue;
				loc = refresh(place[0], Double.parseDouble(place[5]), Double.parseDouble(place[6]));
				coming = coming(loc.weatherData);
			}
		}
		assertNotNull(coming);
		// Nothing is shown before the condition is chosen, even though it is coming.
		assertFalse(checkAlerts());
		chooseAlert(coming);
		assertTrue(checkAlerts());
		Notification alert = shadowOf(notifications).getNotification(0);
		// The alert uses a RemoteViews layout, so it is inflated with apply to read the condition
		// text.
		TextView condition = alert.contentView.apply(app, null).findViewById(R.id.alertCondition);
		assertEquals(WeatherFormatter.getConditionName(app, coming, false), condition.getText().toString());
		Intent open = shadowOf(alert.contentIntent).getSavedIntent();
		assertEquals(WeatherForecastActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ForecastType.CurrentForecast, open.getSerializableExtra("forecast_type"));
		// the same condition at the same hour is not reported twice
		notifications.cancelAll();
		assertFalse(checkAlerts());
	}

	/** Ticks the condition in the alert-conditions dialog of Settings > Notifications. */
	void chooseAlert(WeatherCondition condition) {
		click(notificationSettings(), "weatherAlertConditions");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The list row is the condition's ordinal minus one; for example, ordinal 5 is row 4.
		dialog.getListView().performItemClick(null, condition.ordinal() - 1, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Runs the refresh alarm and waits out the alert check the update starts; true when an alert is shown. */
	boolean checkAlerts() throws Exception {
		// AppHolder's pending task count marks whether the update's background work is still
		// running.
		BooleanSupplier idle = () -> AppHolder.getInstance().getPendingTaskCount() == 0;
		// Waits out work left over from earlier steps, so it is not mistaken for this run's.
		assertTrue(waitFor(10, idle));
		new WeatherUpdateReceiver().onReceive(app, new Intent(app, WeatherUpdateReceiver.class));
		// Waits for the update to start a task before waiting for idle again. Without this, the
		// idle check could pass before the task was queued.
		assertTrue(waitFor(20, () -> !idle.getAsBoolean()));
		assertTrue(waitFor(10, idle));
		// The alert is looked up by notification id 0.
		return shadowOf(notifications).getNotification(0) != null;
	}

	/** Sets the default zone so that the local hour now is the given one. */
	static void atLocalHour(int hour) {
		// Hour in UTC now, from which the needed offset is derived.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Maps the difference into -12..11; the first % 24 leaves a value in -23..23, and + 36
		// makes it positive. For example, hour 12 at UTC 20 gives (-8 + 36) % 24 - 12 = -8, that
		// is GMT-08:00.
		int offset = ((hour - utc) % 24 + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	@Test
	public void chimeAtFullHourOnlyInsideWindow() throws Exception {
		// Written to the app's preference file before initStaticFields, so the start reads the
		// chime settings already set. Times are stored as hour:minute.
		PreferenceStore settings = new PreferenceStore(app, "com.weather.transparentclockweather");
		settings.putBoolean("playHourSound", true);
		settings.putString("hourSoundStartTime", "9:0");
		settings.putString("hourSoundEndTime", "17:0");
		// the app's start puts the chime alarm in step with the setting
		WidgetTicker.initStaticFields(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// A minute and second sum of zero means the first chime falls on a full hour.
		assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.SECOND));
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		// Hour 12 lies inside the 9 to 17 window set above.
		atLocalHour(12);
		alarms.fireAlarm(alarm);
		assertTrue(waitFor(10, () -> !played.isEmpty() && played.get(0).getState() == ShadowMediaPlayer.State.STARTED));
		assertEquals(R.raw.time_beep, played.get(0).getSourceResId());
		// the beep's player is released once it has played
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(ShadowMediaPlayer.State.END, played.get(0).getState());
		// Hour 20 lies outside the window; the repeating alarm is still scheduled and is fired
		// again.
		atLocalHour(20);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Gives any background work time to create a player; a size of 1 means no new player was
		// made at all.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, played.size());
	}

	/** Sends the app's broadcast and runs the UpdateService starts of the placed widget, as the system would. */
	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not run started services by itself, so each queued start is handled
		// here, in order, until none remain.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			Robolectric.buildIntentService(UpdateService.class, started).create().handleIntent();
		}
		// Runs what the services posted back to the main thread, such as starting sounds.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateSoundsWithWeatherSoundAtMostOncePerMinute() throws Exception {
		WidgetTicker.initStaticFields(app);
		WidgetSettings.preferences.putBoolean("notifyOnWeatherUpdates", true);
		WidgetSettings.preferences.putBoolean("notifyOnLocationUpdates", true);
		// A placed widget gives the broadcasts a widget to update.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_4x1.class, R.layout.trans_4x1);
		broadcast("com.weather.tcw.WEATHER_UPDATED");
		// The second weather update, within the same minute, is expected to make no sound.
		broadcast("com.weather.tcw.WEATHER_UPDATED");
		broadcast("com.weather.tcw.LOCATION_UPDATED");
		List<Integer> sounds = new ArrayList<>();
		// Only players in the STARTED state are counted, so players that were created but never
		// played are left out.
		for (ShadowMediaPlayer player : played) {
			if (player.getState() == ShadowMediaPlayer.State.STARTED) sounds.add(player.getSourceResId());
		}
		assertEquals(Arrays.asList(R.raw.weather_updated, R.raw.location_updated), sounds);
	}
}
