/*
 * Exercises the weather refresh path from start to finish against the HTTP answers that
 * StubServer.startAndRoute routes, for each provider the tests pick through the weatherServer
 * preference. Each test adds or edits a saved place and asks WeatherUtils.requestWeatherData for
 * it. It then runs the main looper until the callback arrives and calls restart, so the launcher
 * reloads the saved list and the checks see only what was persisted. The helpers answer and text
 * fetch the same URLs the app fetched, so expected figures come from those answers rather than
 * from constants. Tests share the static state in WidgetSettings and MyLocation, which restart
 * resets before each test.
 */
package com.weather.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.app.FragmentActivity;

import com.weather.location.DefaultLocation;
import com.weather.location.LocationList;
import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.location.ProgressCallback;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.LauncherActivity;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.preferences.AdvancedSettingsFragment;
import com.weather.transparentclockweather.preferences.LocationPreferencesFragment;
import com.weather.transparentclockweather.preferences.PreferencesActivity;
import com.weather.transparentclockweather.receivers.AlarmReceiverHelper;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.forecast2.WeatherLoader;
import com.weather.weather.owm.OwmWeatherParser;
import com.weather.weather.support.DateFormatter;
import com.weather.weather.yrno.ForecastLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 4: weather from each provider, stored in locations.xml; the refresh alarm; clear cache. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {
	/**
	 * Used for system services and broadcasts; set in start after the routes are up.
	 */
	Application app;

	@Before
	public void start() {
		// Started first so that any request made while the launcher sets up reaches the routed
		// answers.
		StubServer.startAndRoute();
		app = RuntimeEnvironment.getApplication();
		restart();
	}

	/** A new process as far as the app's static state goes: the launcher sets it up, reading locations.xml. */
	static void restart() {
		// Nulling these statics makes the launcher build them again from the saved files instead
		// of keeping the previous run's objects.
		WidgetSettings.widgetDrawer = null;
		WidgetSettings.myLocation = null;
		Robolectric.buildActivity(LauncherActivity.class).setup();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 300 passes of about 100 ms, so a wait lasts roughly 30 seconds. Each pass runs the
		// tasks posted to the main looper, which is where the callbacks are delivered.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// Checked once more after the loop, so a condition that never held fails here instead of
		// letting the test go on with missing data.
		assertTrue(done.getAsBoolean());
	}

	/** The first place the provider's own search finds, as the search screen gets it. */
	static DefaultLocation find(String place) throws Exception {
		// A one-slot array, because the anonymous callback can only write through an effectively
		// final reference.
		final LocationList[] found = new LocationList[1];
		// The list arrives on the callback that also hands over the progress dialog; the dialog is
		// ignored.
		new FindLocationsTask(null, place, new ProgressCallback() {
			@Override
			public void onDialogReady(ProgressDialog dialog, LocationList list) {
				found[0] = list;
			}
		}, "test").execute();
		waitFor(() -> found[0] != null);
		// Only the first match is taken, so each test's place must come first in the search
		// answer.
		return found[0].getLocation(0);
	}

	/** Adds the place as the search screen does and refreshes it. */
	static DefaultLocation refresh(String server, String place) throws Exception {
		// Set before the search, so both the search and the later weather request go to the chosen
		// provider.
		WidgetSettings.preferences.putString("weatherServer", server);
		// The found place is wrapped in a new DefaultLocation and appended, as the search screen
		// adds a place.
		MyLocation.locations.add(new DefaultLocation(find(place)));
		// Saved before the request so that the restart inside refresh(int) finds the new place in
		// locations.xml.
		ManualLocations.save(MyLocation.locations, false);
		// The new place is the last one, at count minus 1.
		return refresh(MyLocation.locations.count() - 1);
	}

	/** Requests the location's weather as the search screen does, then restarts; the reloaded location. */
	static DefaultLocation refresh(final int index) throws Exception {
		// A Boolean object holds three states: null means no answer yet, and that is what the wait
		// polls for.
		final Boolean[] success = new Boolean[1];
		WeatherUtils.requestWeatherData(new ResultCallback() {
			@Override
			public void onResult(Context caller, boolean ok, int requestId) {
				// Results for other locations can come to the same callback; only the one whose
				// request id equals this index is recorded.
				if (requestId == index) success[0] = ok;
			}
		}, index, "test", false);
		waitFor(() -> success[0] != null);
		// A failed request stops the test here, before any figure is compared.
		assertTrue(success[0]);
		// Reloading from disk means the returned location holds the weather as it was stored, not
		// the in-memory copy.
		restart();
		return MyLocation.locations.getLocation(index);
	}

	/** Group 1 of every match of the pattern in the stand-in's answer at this URL. */
	static List<String> answer(String url, String pattern) throws Exception {
		// For example, the pattern "\"temp\":(-?[\\d.]+)" on an answer holding "temp":21.5 and
		// later "temp":-3 gives ["21.5", "-3"].
		Matcher m = Pattern.compile(pattern).matcher(text(url));
		List<String> found = new ArrayList<>();
		while (m.find()) found.add(m.group(1));
		return found;
	}

	static String text(String url) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Puts an answer in the provider's cache file, as a fresh download would leave it. */
	static void cache(String path, String answer) throws Exception {
		Files.write(new File(path).toPath(), answer.getBytes("UTF-8"));
	}

	static double number(List<String> values, int i) {
		return Double.parseDouble(values.get(i));
	}

	static String offset(String zone) {
		// The offset in force right now in ZoneOffset.toString form, such as "+09:00" for
		// Asia/Tokyo, or "Z" for zero. loc.timezone is compared with this form.
		return ZoneId.of(zone).getRules().getOffset(Instant.now()).toString();
	}

	/** A UTC time of the services as the place's clock shows it. */
	static String local(String utc, String zone, String pattern) {
		// The input must be an ISO local date-time with no zone suffix, so callers cut off any
		// trailing Z. For example, 21:00:00 UTC in Asia/Tokyo with "HH:mm" gives "06:00" on the
		// next day.
		return LocalDateTime.parse(utc).atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern(pattern));
	}

	@Test
	public void weatherUnderground() throws Exception {
		// Server "4" with Austin. The launcher's place holds index 0, so the added place takes
		// index 1, which the cache check below refreshes again.
		DefaultLocation loc = refresh("4", "Austin");
		WeatherData wd = loc.weatherData;
		String base = "http://api.weather.com/v1/geocode/" + loc.latitude + "/" + loc.longitude;
		// Current temperatures are compared within 1 degree, which allows rounding by the parser;
		// the daily high below must match exactly.
		assertEquals(number(answer(base + "/observations/current.json", "\"temp\":(-?[\\d.]+)"), 0), wd.getCurrent().temperature, 1);
		List<String> highs = answer(base + "/forecast/daily/7day.json", "\"max_temp\":(-?[\\d.]+)");
		// One daily entry per max_temp in the answer, so no day is dropped or added.
		assertEquals(highs.size(), wd.getDailyForecasts().size());
		assertEquals(number(highs, 1), wd.getDailyForecast(1).high, 0);
		List<String> temps = answer(base + "/forecast/hourly/48hour.json", "\"temp\":(-?[\\d.]+)");
		// Every hourly temperature of the 48-hour answer must land in the first day's hour list.
		assertEquals(temps.size(), wd.getFirstDayForecast().getHours().size());
		assertEquals(number(temps, 1), Double.parseDouble(wd.getFirstDayForecast().getHour(1).temperature), 1);

		// a second request within the cache time reads the saved answers; clear cache deletes them
		File current = new File(AppHolder.getInstance().getDataDir(), loc.locationSearchId + ".wunf_c");
		// The modification time of the saved current-conditions answer, found in the data
		// directory under the place's search id.
		long saved = current.lastModified();
		// The pause means that a rewrite of the file would show a different modification time,
		// even where file times are kept to the second.
		Thread.sleep(1000);
		refresh(1);
		// An unchanged time shows that the second refresh was served from the saved file.
		assertEquals(saved, current.lastModified());
		// Opens the settings screen and puts the advanced fragment into its container directly,
		// then clicks clearCache as a user would.
		FragmentActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		AdvancedSettingsFragment advanced = new AdvancedSettingsFragment();
		a.getSupportFragmentManager().beginTransaction().replace(R.id.container, advanced).commitNow();
		advanced.onPreferenceClick(advanced.findPreference("clearCache"));
		assertFalse(current.exists());
		// Besides the data directory file, no file carrying the .wunf_ marker may remain in the
		// app directory.
		assertEquals(0, new File(DebugLog.getAppDirectoryPath()).listFiles(f -> f.getName().contains(".wunf_")).length);

		// a day without a rain amount (null) is still read, and so are the hours after it
		String daily = text(base + "/forecast/daily/7day.json").replaceFirst("\"qpf\":[\\d.]+", "\"qpf\":null");
		cache(AppHolder.getInstance().getDataDir() + "/" + loc.locationSearchId + ".wunf_f", daily);
		// loadWeather parses the edited daily answer from the cache file; both counts must still
		// equal those of the unedited answers.
		WeatherData plain = WeatherLoader.loadWeather(loc, false);
		assertEquals(highs.size(), plain.getDailyForecasts().size());
		assertEquals(temps.size(), plain.getFirstDayForecast().getHours().size());
	}

	@Test
	public void openWeatherMap() throws Exception {
		// Server "1" with Tokyo. base and query rebuild the URLs the app requested for this place,
		// so answer reads the same data the app read.
		DefaultLocation loc = refresh("1", "Tokyo");
		WeatherData wd = loc.weatherData;
		String base = "http://pro.openweathermap.org/data/2.5/";
		String query = "?mode=xml&units=metric&APPID=YOUR_OWM_APP_ID&lat=" + loc.latitude + "&lon=" + loc.longitude;
		// loc.timezone must hold this place's current offset in ZoneOffset text form.
		assertEquals(offset("Asia/Tokyo"), loc.timezone);
		assertEquals(number(answer(base + "weather" + query, "<temperature value=\"(-?[\\d.]+)\""), 0), wd.getCurrent().temperature, 1);
		// sunrise and hours as the screens show them: the place's clock time
		String rise = answer(base + "weather" + query, "rise=\"([^\"]+)\"").get(0);
		// The answer gives sunrise in UTC, and the app's calendar must show the Tokyo clock time,
		// so both sides are formatted as HH:mm.
		assertEquals(local(rise, "Asia/Tokyo", "HH:mm"), DateFormatter.formatCalendar(wd.getCurrent().sunrise, "HH:mm"));
		List<String> highs = answer(base + "forecast/daily" + query, "max=\"(-?[\\d.]+)\"");
		assertEquals(highs.size(), wd.getDailyForecasts().size());
		// Daily highs are stored as whole numbers, so the answer's value is rounded before the
		// exact compare.
		assertEquals(Math.round(number(highs, 1)), wd.getDailyForecast(1).high, 0);
		List<String> temps = answer(base + "forecast" + query, "<temperature[^>]* value=\"(-?[\\d.]+)\"");
		assertEquals(temps.size(), wd.getFirstDayForecast().getHours().size());
		assertEquals(number(temps, 1), Double.parseDouble(wd.getFirstDayForecast().getHour(1).temperature), 1);
		// get(1) pairs with getHour(1): both refer to the second forecast period.
		String from = answer(base + "forecast" + query, "from=\"([^\"]+)\"").get(1);
		// The stored hour is the Tokyo hour of that start time, written without a leading zero as
		// pattern "H" gives it. For example, 15:00 UTC gives "0".
		assertEquals(local(from, "Asia/Tokyo", "H"), "" + wd.getFirstDayForecast().getHour(1).hour);
		// the wind chill is taken with the wind speed, which comes after the pressure
		assertEquals(WeatherUtils.getWindChill(wd.getCurrent().temperature, wd.getCurrent().windSpeed), wd.getCurrent().windChill);

		// a current answer cut short gives no weather, not a crash
		String current = text(base + "weather" + query);
		// Half of the current answer, cut in the middle of the document, is written to the cache
		// file named by the lower-cased search id and .omf_c, so getCurrentData parses the cut
		// text.
		cache(AppHolder.getInstance().getCacheDirectory() + "/" + loc.locationSearchId.toLowerCase() + ".omf_c", current.substring(0, current.length() / 2));
		// The required result for a document that cannot be parsed is null, not an exception.
		assertNull(OwmWeatherParser.getCurrentData(app, loc, false, "test"));
	}

	@Test
	public void yrNo() throws Exception {
		DefaultLocation loc = refresh("5", "Moscow");
		WeatherData wd = loc.weatherData;
		assertEquals(offset("Europe/Moscow"), loc.timezone);
		String url = "http://api.yr.no/weatherapi/locationforecastlts/1.2/?lat=" + loc.latitude + ";lon=" + loc.longitude;
		List<String> temps = answer(url, "<temperature[^>]* value=\"(-?[\\d.]+)\"");
		List<HourlyEntry> hours = wd.getFirstDayForecast().getHours();
		assertEquals(temps.size(), hours.size());
		// The pattern cuts off the Z of the first period's start so that local() can parse it; the
		// result is the first hour in Moscow time.
		assertEquals(local(answer(url, "from=\"([^\"]+)Z\"").get(0), "Europe/Moscow", "H"), "" + hours.get(0).hour);
		// The current temperature is the first period's temperature.
		assertEquals(number(temps, 0), wd.getCurrent().temperature, 1);
		assertTrue(wd.getCurrent().sunrise.before(wd.getCurrent().sunset));
		// every day, the last one included, is summed up from its own hours
		assertTrue(wd.getDailyForecasts().size() >= 9);
		for (DailyForecast day : wd.getDailyForecasts()) {
			// Starts below any real temperature, so a day that none of the hours match keeps -1000
			// and fails the compare.
			double max = -1000;
			for (HourlyEntry h : hours) {
				// An hour time of the form "YYYY-MM-DDThh…" loses its dashes, and characters 2 to
				// 7 remain as "YYMMDD", the form of day.date.
				if (h.time.replace("-", "").substring(2, 8).equals(day.date)) max = Math.max(max, Double.parseDouble(h.temperature));
			}
			// The date serves as the failure message, naming the day whose high differs; 0.01
			// allows for float rounding.
			assertEquals(day.date, max, day.high, 0.01);
		}

		// plain answers: the place's day starts at midnight, winds about north, rain in two of its three hours,
		// a sun that does not set and a moon that does not rise
		String cache = AppHolder.getInstance().getCacheDirectory() + "/" + loc.locationSearchId.toLowerCase();
		// A minimal forecast in the layout the parser reads: each hour has one time element with
		// temperature, wind, humidity and pressure, and a second with precipitation and symbol.
		StringBuilder doc = new StringBuilder("<weatherdata><product class=\"pointData\">");
		// Each row gives the UTC hour, wind degrees and precipitation. At Moscow's three-hour
		// offset, 21, 22 and 23 UTC become 0, 1 and 2 local time on the next day, so the first
		// three rows make one local day starting at midnight.
		String[][] points = { { "2026-01-09T21", "350", "0.4" }, { "2026-01-09T22", "10", "0.0" }, { "2026-01-09T23", "0", "0.5" },
				{ "2026-01-10T21", "90", "0.0" }, { "2026-01-10T22", "90", "0.0" } };
		for (String[] p : points) {
			String time = "<time from=\"" + p[0] + ":00:00Z\" to=\"" + p[0] + ":00:00Z\"><location>";
			doc.append(time + "<temperature value=\"5.0\"/><windDirection deg=\"" + p[1] + "\"/><windSpeed mps=\"3.0\"/>"
					+ "<humidity value=\"80.0\"/><pressure value=\"1010.0\"/></location></time>");
			doc.append(time + "<precipitation value=\"" + p[2] + "\"/><symbol id=\"Cloud\" number=\"4\"/></location></time>");
		}
		// Written as the .yrf cache file, so ForecastLoader.fetch parses it in place of the routed
		// answer.
		cache(cache + ".yrf", doc + "</product></weatherdata>");
		// Astronomical data for the day with only a sunrise and only a moonset.
		cache(cache + ".yrsm", "<astrodata><time date=\"2026-01-10\"><location><sun rise=\"2026-01-10T05:00:00Z\"/>"
				+ "<moon set=\"2026-01-10T10:00:00Z\"/></location></time></astrodata>");
		WeatherData plain = ForecastLoader.fetch(app, loc, false, "test");
		// Two of the three hours have rain, which is 66.7 percent; "66" shows that the value is
		// truncated, not rounded to 67.
		assertEquals("66", plain.getCurrent().chanceOfRain);
		// 0.4 + 0.0 + 0.5 gives 0.9, the day's sum over its own hours.
		assertEquals("0.9", plain.getDailyForecast(0).precipitation);
		// 350, 10 and 0 degrees must average to north, given as "0"; a plain arithmetic mean would
		// give 120.
		assertEquals("0", plain.getDailyForecast(0).windDegrees);
		// With no sunset in the data, sunset falls at midnight: hour times 60 plus minutes is 0.
		assertEquals(0, plain.getCurrent().sunset.get(Calendar.HOUR_OF_DAY) * 60 + plain.getCurrent().sunset.get(Calendar.MINUTE));
		// With no moonrise in the data, the field stays null.
		assertNull(plain.getCurrent().moonrise);
	}

	/** A refresh of a place no longer in the list reports a failure, not nothing. */
	@Test
	public void refreshOfAMissingPlaceFails() throws Exception {
		final Boolean[] success = new Boolean[1];
		WeatherUtils.requestWeatherData(new ResultCallback() {
			@Override
			public void onResult(Context caller, boolean ok, int requestId) {
				success[0] = ok;
			}
		}, MyLocation.locations.count(), "test", false);
		waitFor(() -> success[0] != null);
		assertFalse(success[0]);
	}

	/** Foreca is the provider when none is chosen; the alarm armed with the refresh period updates location 0. */
	@Test
	public void forecaFromTheRefreshAlarm() throws Exception {
		// Location 0 takes Oslo's fields in place instead of a new place being added. The list is
		// saved so that the refresh started by the alarm reads Oslo.
		MyLocation.locations.getLocation(0).copyFrom(find("Oslo"));
		ManualLocations.save(MyLocation.locations, false);
		// The location settings fragment is attached directly to reach its refreshPeriod
		// preference and that preference's listener.
		FragmentActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		LocationPreferencesFragment settings = new LocationPreferencesFragment();
		a.getSupportFragmentManager().beginTransaction().replace(R.id.container, settings).commitNow();
		ListPreference period = (ListPreference) settings.findPreference("refreshPeriod");
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Two passes: the second shows that a new period replaces the alarm armed by the first.
		for (String minutes : new String[] { "60", "30" }) {
			long now = System.currentTimeMillis();
			// As a real ListPreference does, the value is stored only when the listener accepts
			// the change; the listener is what arms the alarm.
			if (period.getOnPreferenceChangeListener().onPreferenceChange(period, minutes)) period.setValue(minutes);
			ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
			// For example, "30" gives 30 × 60000 = 1,800,000 ms between refreshes.
			assertEquals(Long.parseLong(minutes) * 60000, alarm.interval);
			// The first trigger must fall one interval after now, within 2 seconds.
			assertEquals(now + alarm.interval, alarm.triggerAtTime, 2000);
		}
		// a widget update keeps the running alarm
		ScheduledAlarm armed = shadowOf(alarms).peekNextScheduledAlarm();
		// Any re-arming after this pause would set a trigger at least 10 ms later, so equal
		// trigger times show that the alarm was left alone.
		Thread.sleep(10);
		AlarmReceiverHelper.startAlarm(app, false);
		assertEquals(armed.triggerAtTime, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

		// Fires the alarm's PendingIntent as the AlarmManager would when the alarm goes off.
		armed.operation.send();
		waitFor(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				// Only the update broadcast for location 0 ends the wait.
				if ("com.weather.tcw.WEATHER_UPDATED".equals(i.getAction()) && i.getIntExtra("location_index", -1) == 0) return true;
			}
			return false;
		});
		DefaultLocation loc = MyLocation.locations.getLocation(0);
		// The expected temperature comes from the current observations answer at location 0's
		// coordinates.
		String current = "http://api.weather.com/v1/geocode/" + loc.latitude + "/" + loc.longitude + "/observations/current.json";
		double temperature = number(answer(current, "\"temp\":(-?[\\d.]+)"), 0);
		// Reloads the list, so the compare uses the stored weather.
		restart();
		assertEquals(temperature, MyLocation.locations.getLocation(0).weatherData.getCurrent().temperature, 1);
	}
}
