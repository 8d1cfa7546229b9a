package com.weather.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.weather.location.DefaultLocation;
import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.utilities.PreferenceStore;
import com.weather.weather.model.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {

	WeatherData fetch(String server) throws Exception {
		StubServer.startAndRoute();
		Application app = RuntimeEnvironment.getApplication();
		WidgetSettings.preferences = new PreferenceStore(app, "com.weather.transparentclockweather");
		WidgetTicker.initStaticFields(app);
		WidgetSettings.preferences.putString("weatherServer", server);
		DefaultLocation loc = new DefaultLocation();
		loc.locationName = "Boston, MA";
		loc.locationSearchId = "boston";
		loc.latitude = 42.3601;
		loc.longitude = -71.0589;
		MyLocation.locations.add(loc);
		final int idx = MyLocation.locations.count() - 1;
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] ok = new boolean[1];
		WeatherUtils.requestWeatherData(new ResultCallback() {
			@Override
			public void onResult(Context c, boolean success, int id) {
				ok[0] = success;
				done.countDown();
			}
		}, idx, "test", true);
		assertTrue(done.await(60, TimeUnit.SECONDS));
		assertTrue(ok[0]);
		WeatherData wd = ManualLocations.load(null, false, "test").getLocation(idx).weatherData;
		System.out.println("PROBE " + server + " cur=" + wd.getCurrent().temperature + " " + wd.getCurrent().description
				+ " days=" + wd.getDailyForecasts().size() + " blocks=" + wd.getDayForecasts().size()
				+ " hours=" + (wd.getFirstDayForecast() == null ? -1 : wd.getFirstDayForecast().getHours().size()));
		System.out.println("TZ " + java.util.TimeZone.getDefault().getID() + " loc.tz=" + MyLocation.locations.getLocation(idx).timezone + " off=" + MyLocation.locations.getLocation(idx).timezoneOffset
				+ " rise=" + fmt(wd.getCurrent().sunrise) + " set=" + fmt(wd.getCurrent().sunset) + " upd=" + fmt(wd.getCurrent().updatedAt) + " date=" + wd.getCurrent().date + " wind=" + wd.getCurrent().windText + " hum=" + wd.getCurrent().humidity + " pr=" + wd.getCurrent().pressure + " cond=" + wd.getCurrent().condition + " chill=" + wd.getCurrent().windChill + " dew=" + wd.getCurrent().dewPoint + " pop=" + wd.getCurrent().chanceOfRain);
		for (com.weather.weather.model.DailyForecast d : wd.getDailyForecasts())
			System.out.println("  DAY " + d.date + " dow=" + d.dayOfWeek + " " + d.dayName + " hi=" + d.high + " lo=" + d.low + " " + d.condition + " '" + d.description + "' wind=" + d.windSpeed + "/" + d.windDegrees + "/" + d.windDirection + " pr=" + d.pressure + " hum=" + d.humidity + " prcp=" + d.precipitation + " pop=" + d.chanceOfRain + " rise=" + fmt(d.sunrise));
		for (com.weather.weather.model.DayForecast b : wd.getDayForecasts()) {
			System.out.println("  BLOCK " + b.date + " dow=" + b.dayOfWeek + " " + b.dayName);
			for (int i = 0; i < b.getHours().size() && i < 12; i++) { com.weather.weather.model.HourlyEntry h = b.getHour(i);
				System.out.println("    H " + h.hour + " t=" + h.time + " T=" + h.temperature + " " + h.condition + " w=" + h.windSpeed + "/" + h.windDegrees + "/" + h.windDirection + " hum=" + h.humidity + " pr=" + h.pressure + " prcp=" + h.precipitation + " pop=" + h.chanceOfRain); }
		}
		return wd;
	}

	static String fmt(java.util.Calendar c) { if (c == null) return "null"; java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM-dd HH:mm zzz"); f.setTimeZone(c.getTimeZone()); return f.format(c.getTime()); }

	@Test public void foreca() throws Exception { fetch("6"); }
	@Test public void owm() throws Exception { fetch("1"); }
	@Test public void wun() throws Exception { fetch("4"); }
	@Test public void yr() throws Exception { fetch("5"); }
}
