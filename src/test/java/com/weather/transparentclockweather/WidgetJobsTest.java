/*
 * Checks the widgets' jobs with StartWidgets' helpers. Each test gets a fresh device from setUp
 * and places a slice of StartWidgets.SIZES: rows 0–7 are clock widgets and rows 8–9 are
 * weather-only widgets. It may then fire the weather alarm and read back the views the home-screen
 * shadow holds. tap() clicks a view, runs the resulting update services and returns the activity
 * started; redraw() does the same for an update broadcast. Several tests change the app's shared
 * static state (WidgetSettings preferences and theme, MyLocation data) and then redraw to see the
 * effect.
 */
package com.weather.transparentclockweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.stubcalendar.CalendarStub;
import com.weather.transparentclockweather.preferences.PreferencesActivity;
import com.weather.transparentclockweather.services.UpdateService;
import com.weather.utilities.calendar.UpcomingEventFinder;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.ForecastType;
import com.weather.weatherinterface.WeatherForecastActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The widgets' jobs through their own code: drawing per family, the tap actions by group, the upkeep. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { StartWidgets.HomeScreen.class, StartWidgets.SystemPendingIntent.class })
public class WidgetJobsTest {

	Application app;
	ShadowAppWidgetManager home;

	// device() clears the app's static state and reseeds it, so every test starts from the same
	// battery, alarm, calendar and settings.
	@Before
	public void setUp() {
		app = StartWidgets.device();
		home = shadowOf(AppWidgetManager.getInstance(app));
	}

	// The view is fetched again on each call, because updates replace the widget's view object.
	List<String> texts(int id) {
		List<String> texts = new ArrayList<>();
		StartApp.collectTexts(home.getViewFor(id), texts);
		return texts;
	}

	// A view missing from the layout counts as not shown, so layouts without the id compare as
	// false.
	boolean shown(int widget, int view) {
		View found = home.getViewFor(widget).findViewById(view);
		return found != null && found.getVisibility() == View.VISIBLE;
	}

	// Assumes the id exists in the layout and is a TextView.
	String text(int widget, int view) {
		return ((TextView) home.getViewFor(widget).findViewById(view)).getText().toString();
	}

	/** Taps a view of a widget; returns the activity the tap started. */
	Intent tap(int widget, int view) throws Exception {
		home.getViewFor(widget).findViewById(view).performClick();
		StartWidgets.runServices(app);
		// Returns null when the tap only started a service.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void clockAndWeatherWidgetsDrawEveryItemAndTheirPanes() throws Exception {
		// Rows 0–7, the clock widgets, with size codes 41 through 433.
		int[] ids = StartWidgets.place(app, home, 0, 8);
		StartWidgets.weatherAlarm(app, "Boston, MA", 42.3601, -71.0589);
		WeatherData data = MyLocation.locations.getLocation(0).weatherData;
		int now = WeatherUtils.convertTemperature(data.getCurrent().temperature, false);
		// The expected high is never below the current reading, so the test takes the larger of
		// the two.
		int high = Math.max(now, WeatherUtils.convertTemperature(data.getFirstDailyForecast().high, false));
		Calendar today = Calendar.getInstance();
		// With one minimal day, week 1 is the week containing January 1; the expected "(week)"
		// text is computed with this rule.
		today.setMinimalDaysInFirstWeek(1);
		for (int i = 0; i < ids.length; i++) {
			int size = (Integer) StartWidgets.SIZES[i][2];
			ImageView clock = home.getViewFor(ids[i]).findViewById(shown(ids[i], R.id.imgTime) ? R.id.imgTime : R.id.imgTimeLarge);
			assertTrue(clock.getDrawable() instanceof BitmapDrawable);
			assertTrue(size + " " + texts(ids[i]), texts(ids[i]).containsAll(Arrays.asList(DateFormat.format("EEEE, MMMM dd", today).toString(),
					"(" + today.get(Calendar.WEEK_OF_YEAR) + ")", "Boston, MA", now + "°", high + "°", "76%", "Mon 07:30", "Dentist")));
			// Panel visibility by size code: system info on all but 41, 422 and 423; extra weather
			// only on 421, 432 and 433; daily forecast on 422 and 432; hourly on 423 and 433.
			assertEquals(size != 41 && size != 422 && size != 423, shown(ids[i], R.id.systemInfoPanel));
			assertEquals(size == 421 || size == 432 || size == 433, shown(ids[i], R.id.extraWeatherPanel));
			assertEquals(size == 422 || size == 432, shown(ids[i], R.id.fcLayoutDailyForecast));
			assertEquals(size == 423 || size == 433, shown(ids[i], R.id.fcLayoutHourlyForecast));
		}
		// ids[4] is code 422, whose first daily slot is forecast day 0, unlike the weather-only
		// widgets.
		assertEquals(WeatherUtils.getDayName(data.getDailyForecast(0).dayOfWeek), text(ids[4], R.id.fcdDay0));
		assertTrue(text(ids[7], R.id.txtHumidity).endsWith("%"));
		// an event in progress: the next-event query (the widget's up to API 10) asks only for events still to begin
		CalendarStub calendar = (CalendarStub) app.getContentResolver().acquireContentProviderClient("com.android.calendar").getLocalContentProvider();
		// This event began 10 minutes ago and ends in 10, so it is in progress, and the finder
		// must still return Dentist.
		calendar.addEvent(1, "Standup", "Office", System.currentTimeMillis() - 600000, System.currentTimeMillis() + 600000, false);
		assertEquals("Dentist", UpcomingEventFinder.findUpcomingEvent(app).getTitle());
		// an event with no title but a description is shown by its description
		long early = calendar.addEvent(1, "", "Main St", System.currentTimeMillis() + 1800000, System.currentTimeMillis() + 2400000, false);
		// The stub has no setter for the description, so its private database is reached by
		// reflection to edit the instance row of the untitled event.
		Field events = CalendarStub.class.getDeclaredField("database");
		events.setAccessible(true);
		((SQLiteDatabase) events.get(calendar)).execSQL("UPDATE instances SET description = 'Flu shot' WHERE event_id = ?", new Object[] { early });
		// The untitled event starts in 30 minutes, before Dentist at 60, so it is the next event
		// and is named by its description.
		assertTrue(UpcomingEventFinder.findUpcomingEvent(app).getTitle().startsWith("Flu shot"));
	}

	@Test
	public void weatherWidgetsDrawThePlaceAndTheDaysFromTomorrow() throws Exception {
		int[] ids = StartWidgets.place(app, home, 8, 10);
		StartWidgets.weatherAlarm(app, "Boston, MA", 42.3601, -71.0589);
		WeatherData data = MyLocation.locations.getLocation(0).weatherData;
		for (int id : ids) {
			assertTrue(texts(id).containsAll(Arrays.asList("Boston, MA",
					WeatherUtils.formatTemperatureWithUnit(data.getCurrent().temperature, false, false))));
			assertEquals(WeatherUtils.getDayName(data.getDailyForecast(1).dayOfWeek), text(id, R.id.fcdDay0));
		}
		assertEquals(WeatherUtils.getDayName(data.getDailyForecast(4).dayOfWeek), text(ids[0], R.id.fcdDay3));
		assertEquals(WeatherUtils.getDayName(data.getDailyForecast(5).dayOfWeek), text(ids[1], R.id.fcdDay4));
	}

	/** Redraws a widget of this size as an update for it does; returns its texts. */
	List<String> redraw(int id, int size) throws Exception {
		WidgetTicker.sendUpdateBroadcast(app, id, size);
		StartWidgets.runServices(app);
		return texts(id);
	}

	@Test
	public void widgetsDrawWeatherWithEmptyFiguresNoCurrentConditionsAndOldDays() throws Exception {
		int[] ids = StartWidgets.place(app, home, 7, 10); // 433, 411, 412
		StartWidgets.weatherAlarm(app, "Boston, MA", 42.3601, -71.0589);
		DefaultLocation place = MyLocation.locations.getLocation(0);
		WeatherData data = place.weatherData;
		// the provider sent no feels-like or dew point
		data.getCurrent().feelsLike = "";
		data.getCurrent().dewPoint = "";
		// The name changes without a new fetch, so the redraw must read the location name from the
		// location object.
		place.locationName = "Cambridge, MA";
		assertTrue(redraw(ids[0], 433).contains("Cambridge, MA"));
		// An empty feels-like value must come out as empty text.
		assertEquals("", text(ids[0], R.id.txtFeelsLike));
		// OpenWeatherMap days that still begin before today, today fifth from the end: 412's fifth slot shows the last day
		WidgetSettings.preferences.putString("weatherServer", "1");
		List<DailyForecast> days = data.getDailyForecasts();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// With 7 days, for example, indexes 0–1 get the day before today and indexes 2–6 get
		// today, so today is fifth from the end.
		for (int i = 0; i < days.size(); i++) days.get(i).dayOfWeek = i < days.size() - 5 ? today - 1 : today;
		redraw(ids[2], 412);
		assertTrue(shown(ids[2], R.id.fcdDay4));
		assertEquals(WeatherUtils.getDayName(today), text(ids[2], R.id.fcdDay4));
		// no current conditions, weather hidden on the clock widget, the forecast notification on
		WidgetSettings.preferences.putBoolean("hideWeather", true);
		WidgetSettings.preferences.putBoolean("displayWeatherForecastNotification", true);
		data.setCurrent(null);
		place.locationName = "Somerville, MA";
		for (int i = 0; i < ids.length; i++) {
			// SIZES[7 + i] matches the rows placed by place(app, home, 7, 10).
			assertTrue(redraw(ids[i], (Integer) StartWidgets.SIZES[7 + i][2]).contains("Somerville, MA"));
		}
		// The hourly slots on the 433 widget still show with no current conditions.
		assertTrue(shown(ids[0], R.id.fchTime0));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The first notification posted must use the tni_0_na icon resource.
		assertEquals("tni_0_na", app.getResources().getResourceEntryName(notification.getSmallIcon().getResId()));
	}

	@Test
	public void tapsOpenTheAlarmCalendarSettingsBatteryAndWifiScreens() throws Exception {
		// Row 7, code 433, carries every hotspot tapped here.
		int id = StartWidgets.place(app, home, 7, 8)[0];
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, tap(id, R.id.imgHourHotspot).getAction());
		assertTrue(tap(id, R.id.txtDate).getData().toString().startsWith("content://com.android.calendar/time/"));
		assertEquals(PreferencesActivity.class.getName(), tap(id, R.id.imgMinutesHotspot).getComponent().getClassName());
		Intent event = tap(id, R.id.txtNextEvent);
		assertEquals("content://com.android.calendar/events/1", event.getData().toString());
		// The begin-time extra belongs to the Dentist event, one hour ahead.
		assertTrue(event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > System.currentTimeMillis());
		assertEquals(BatteryInfoActivity.class.getName(), tap(id, R.id.batteryHotspot).getComponent().getClassName());
		assertEquals("com.android.settings.wifi.WifiSettings", tap(id, R.id.imgWifi).getComponent().getClassName());
		// an app the user chose for the hours
		WidgetSettings.preferences.putBoolean("useDefaultAlarmApplication", false);
		WidgetSettings.preferences.putString("hourClickPackageName", "com.example.clock");
		WidgetSettings.preferences.putString("hourClickClassName", "com.example.clock.Main");
		// With the default alarm app off, the hour tap opens the chosen package and class.
		assertEquals("com.example.clock.Main", tap(id, R.id.imgHourHotspot).getComponent().getClassName());
	}

	@Test
	public void tapsOpenTheForecastScreenOfTheWidgetsPlaceByType() throws Exception {
		// Rows 7 and 8: the 433 clock widget and the 411 weather widget.
		int[] ids = StartWidgets.place(app, home, 7, 9);
		int[][] taps = { { ids[0], R.id.imgCurrentWeather, ForecastType.CurrentForecast.code },
				{ ids[0], R.id.fcLayoutDailyForecast, ForecastType.FutureForecast.code },
				{ ids[0], R.id.fcLayoutHourlyForecast, ForecastType.HourlyForecast.code },
				{ ids[0], R.id.imgMoonPhase, ForecastType.MoonForecast.code },
				{ ids[1], R.id.fcdLayout2, ForecastType.CurrentForecast.code } };
		for (int[] t : taps) {
			Intent forecast = tap(t[0], t[1]);
			assertEquals(WeatherForecastActivity.class.getName(), forecast.getComponent().getClassName());
			// -1 is the default, so a tap that omits the extra fails here.
			assertEquals(t[2], forecast.getIntExtra("forecast_type", -1));
			assertEquals(0, forecast.getIntExtra("location_index", -1));
		}
	}

	@Test
	public void tapsCycleThePlaceToggleThePaneAndRefreshTheWeather() throws Exception {
		// Row 4, code 422, has the location, pane-toggle and degree hotspots.
		int id = StartWidgets.place(app, home, 4, 5)[0];
		DefaultLocation london = new DefaultLocation();
		london.locationName = "London";
		london.latitude = 51.5074;
		london.longitude = -0.1278;
		// Added before the alarm, so both places are fetched; location 0 is still the one
		// weatherAlarm renames to Boston.
		MyLocation.locations.add(london);
		StartWidgets.weatherAlarm(app, "Boston, MA", 42.3601, -71.0589);
		// With two places, one tap moves to London and a second wraps back to Boston.
		tap(id, R.id.txtLocation);
		assertTrue(texts(id).contains("London"));
		tap(id, R.id.txtLocation);
		assertTrue(texts(id).contains("Boston, MA"));
		// Each tap toggles between the daily and hourly panes.
		tap(id, R.id.dailyHourlyHotspot);
		assertTrue(shown(id, R.id.fcLayoutHourlyForecast) && !shown(id, R.id.fcLayoutDailyForecast));
		tap(id, R.id.dailyHourlyHotspot);
		assertTrue(shown(id, R.id.fcLayoutDailyForecast));
		long before = MyLocation.locations.getLocation(0).weatherData.getLastUpdate().getTimeInMillis();
		// The one-second pause makes the next fetch's last-update time measurably later than
		// before.
		Thread.sleep(1000);
		// Clicked directly rather than through tap(), because tap() runs the services and would
		// consume the intent the wait below looks for.
		home.getViewFor(id).findViewById(R.id.txtDegrees).performClick();
		// both places are fetched at once, and either may answer first
		StartWidgets.waitUntil(() -> shadowOf(app).peekNextStartedService() != null
				&& MyLocation.locations.getLocation(0).weatherData.getLastUpdate().getTimeInMillis() > before, 100);
		assertEquals("com.weather.tcw.WEATHER_UPDATED", shadowOf(app).peekNextStartedService().getAction());
		assertTrue(MyLocation.locations.getLocation(0).weatherData.getLastUpdate().getTimeInMillis() > before);
	}

	@Test
	public void minuteTickRedrawsTheClockScreenOnRedrawsAndBootRestartsTheAlarms() throws Exception {
		// Row 0, code 41; with no weather alarm fired yet, the first scheduled alarm is the minute
		// tick.
		int id = StartWidgets.place(app, home, 0, 1)[0];
		ShadowAlarmManager.ScheduledAlarm tick = StartWidgets.alarms(app).get(0);
		assertEquals(60000, tick.interval);
		// The trigger time is a multiple of 60000 ms, so ticks land on whole minutes.
		assertEquals(0, tick.triggerAtTime % 60000);
		View before = home.getViewFor(id);
		// The clock bitmap is then searched for a pure red pixel, which can only come from a
		// redraw with the new theme.
		WidgetSettings.currentTheme.timeColor = Color.RED;
		assertEquals(1, StartWidgets.tick(app).size());
		// Because views are recreated on every update, a redraw shows up as a new view object.
		assertNotSame(before, home.getViewFor(id));
		ImageView clock = home.getViewFor(id).findViewById(shown(id, R.id.imgTime) ? R.id.imgTime : R.id.imgTimeLarge);
		Bitmap drawn = ((BitmapDrawable) clock.getDrawable()).getBitmap();
		boolean red = false;
		for (int x = 0; x < drawn.getWidth() && !red; x++) {
			for (int y = 0; y < drawn.getHeight() && !red; y++) red = drawn.getPixel(x, y) == Color.RED;
		}
		assertTrue(red);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// the weather check the screen also starts may answer first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// All started services are searched, not only the next one, because the weather check may
		// be queued first.
		assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(s -> "com.weather.tcw.ACTION_UPDATE".equals(s.getAction())));
		StartWidgets.runServices(app);
		// an update that names no widget redraws them all
		before = home.getViewFor(id);
		// The intent carries no widget id.
		app.startService(new Intent(app, UpdateService.class).setAction("com.weather.tcw.ACTION_UPDATE"));
		StartWidgets.runServices(app);
		assertNotSame(before, home.getViewFor(id));
		// After boot, exactly the minute tick and the weather receiver every 180 minutes are set
		// again, in that order.
		assertEquals(Arrays.asList("com.weather.tcw.ACTION_TIME_TICK every 1 min", ".receivers.WeatherUpdateReceiver every 180 min"),
				StartWidgets.boot(app));
	}
}
