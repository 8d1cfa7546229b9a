/*
 * Checks that forecast screens opened for a saved place show that place's own figures. Each test
 * works with two places whose weather twoPlaces loads once. open starts WeatherForecastActivity on
 * Sydney with a page type. texts collects the visible TextViews of one id from the page that
 * StartApp.currentPage returns. Expected strings come from the same WeatherUtils formatters the
 * screens use, applied to sydney.weatherData, so a page that shows New York's data or reads
 * another index fails.
 */
package com.weather.weatherinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.lunar.MoonPhaseCalculator;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.LauncherActivity;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.StartApp;
import com.weather.utilities.CalendarUtils;
import com.weather.weather.StringIds;
import com.weather.weather.WeatherUtils;
import com.weather.weather.geo.GeocodeResultParser;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.ForecastType;
import com.weather.weather.support.UnitConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Jobs 2 and 3: each page type shows its own location's figures; a day row opens that day's detail. */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreensTest {
	/**
	 * Location 1, kept so that the tests can read its weatherData after twoPlaces has loaded it.
	 */
	DefaultLocation sydney;

	/** A new process with two saved places (New York as location 0, Sydney as 1) and their weather. */
	@Before
	public void twoPlaces() throws Exception {
		StubServer.startAndRoute();
		// Runs before the launcher, so the launcher sets up the app's static state afresh.
		StartApp.newProcess();
		Robolectric.buildActivity(LauncherActivity.class).setup();
		// Location 0 keeps its slot in the list and takes New York's fields. The geocode lookup
		// returns its list directly, without the search screen's task.
		MyLocation.locations.getLocation(0).copyFrom(GeocodeResultParser.findMatchingLocations("New York", "test").getLocation(0));
		MyLocation.locations.add(GeocodeResultParser.findMatchingLocations("Sydney", "test").getLocation(0));
		sydney = MyLocation.locations.getLocation(1);
		// Index -1 with a null callback; the loop below waits until StartApp.weatherLoaded reports
		// the weather as loaded.
		WeatherUtils.requestWeatherData(null, -1, "test", true);
		// Up to 150 passes. idleFor also moves the looper clock on by 100 ms, so delayed posts run
		// too.
		for (int i = 0; i < 150 && !StartApp.weatherLoaded(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(StartApp.weatherLoaded());
	}

	/** The forecast as a widget tap opens it (type as an int code) or an alert (type as a ForecastType), on Sydney. */
	Activity open(java.io.Serializable type) {
		// location_index 1 selects Sydney. An int code is boxed to Integer, which is Serializable
		// like ForecastType, so both kinds travel in one extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherForecastActivity.class)
				.putExtra("location_index", 1).putExtra("forecast_type", type);
		Activity forecast = Robolectric.buildActivity(WeatherForecastActivity.class, intent).setup().get();
		// Every test first proves that the title names Sydney rather than location 0.
		assertEquals(sydney.locationName, ((TextView) forecast.findViewById(R.id.wfTitle)).getText().toString());
		return forecast;
	}

	static List<String> texts(View view, int id) {
		List<String> texts = new ArrayList<>();
		// Only the view's own visibility is checked. A matching view is cast to TextView, so the
		// id must belong to TextViews.
		if (view.getId() == id && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
		// Depth first, so results come in layout order, which is the order rows appear on screen.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
		}
		return texts;
	}

	String temperature(float t) {
		// Uses the screens' formatter and unit setting, so the string compare can be exact.
		return WeatherUtils.formatTemperatureWithUnit(t, AppHolder.getInstance().isCelsius(), false);
	}

	@Test
	public void currentPageShowsThatPlacesConditions() {
		View page = StartApp.currentPage(open(ForecastType.CurrentForecast.code));
		assertEquals(temperature(sydney.weatherData.getCurrent().temperature), texts(page, R.id.currentTemperature).get(0));
		assertEquals(sydney.weatherData.getCurrent().humidity + "%", texts(page, R.id.currentHumidity).get(0));
	}

	@Test
	public void dailyPageListsThatPlacesDays() {
		View page = StartApp.currentPage(open(ForecastType.FutureForecast.code));
		List<String> highs = texts(page, R.id.rowHigh);
		List<DailyForecast> days = sydney.weatherData.getDailyForecasts();
		// Comparing the last row with the last day shows that the list runs to the end of Sydney's
		// days.
		assertEquals(temperature(days.get(days.size() - 1).high), highs.get(highs.size() - 1));
		// The weekday in the same row, upper-cased as the row shows it.
		assertEquals(WeatherUtils.getLocalizedDayName("en", days.get(days.size() - 1).dayOfWeek).toUpperCase(),
				texts(page, R.id.rowWeekday).get(highs.size() - 1));
	}

	@Test
	public void hourlyPageShowsThatPlacesHours() {
		View page = StartApp.currentPage(open(ForecastType.HourlyForecast.code));
		List<String> all = new ArrayList<>();
		for (DayForecast day : sydney.weatherData.getDayForecasts()) {
			for (HourlyEntry hour : day.getHours()) all.add(temperature(Float.parseFloat(hour.temperature)));
		}
		List<String> shown = texts(page, R.id.temp_text);
		assertFalse(shown.isEmpty());
		// Every shown temperature must be one of Sydney's hourly ones, in any order; hours that
		// are not laid out are not required.
		assertTrue(all.containsAll(shown));
	}

	/** The header names the current wind's category and speed, with its direction. */
	@Test
	public void windPageHeaderShowsThatPlacesWind() {
		View page = StartApp.currentPage(open(ForecastType.WindHourlyForecast.code));
		WeatherData data = sydney.weatherData;
		// The speed in kmph and the direction are joined with spaces, as formatWind takes them,
		// and converted to the user's wind unit.
		String wind = WeatherUtils.formatWind(data.getCurrent().windSpeed + " kmph " + data.getCurrent().windDirection,
				UnitConverter.toWindUnit(AppHolder.getInstance().getWindUnit()), true);
		// The category number is added to wind_category_first, so the category strings must have
		// consecutive resource ids.
		String category = page.getResources().getString(StringIds.wind_category_first + WeatherUtils.getWindSpeedCategory(data.getCurrent().windSpeed));
		assertEquals(category + ", " + wind, texts(page, R.id.current_description).get(0));
	}

	/** With days of hours (today's from 1:00), the hourly and wind lists go on from the next day's first hour: 24 different hours. */
	@Test
	public void hourlyAndWindPagesGoOnFromTheNextDaysFirstHour() {
		List<DayForecast> days = sydney.weatherData.getDayForecasts();
		int dayOfWeek = days.get(0).dayOfWeek;
		// Sydney's list of days is replaced in memory. Nothing is saved, so only screens opened
		// after this point see the new days.
		days.clear();
		for (int d = 0; d < 2; d++) {
			days.add(new DayForecast());
			days.get(d).dayOfWeek = dayOfWeek;
			// Day 0 gets hours 1 to 23 (23 entries) and day 1 gets hours 0 to 23. The 23 hours of
			// today plus the next day's hour 0 make 24 distinct hours.
			for (int h = 1 - d; h < 24; h++) {
				HourlyEntry hour = new HourlyEntry();
				hour.hour = h;
				hour.temperature = "" + h;
				hour.windSpeed = "10";
				hour.windDegrees = "90";
				days.get(d).hours.add(hour);
			}
		}
		for (ForecastType type : new ForecastType[] { ForecastType.HourlyForecast, ForecastType.WindHourlyForecast }) {
			List<String> hours = texts(StartApp.currentPage(open(type.code)), R.id.hour_text);
			assertEquals(type.name(), 24, hours.size());
			// A set of the shown hour texts has 24 entries only if no hour repeats.
			assertEquals(type.name(), 24, new HashSet<>(hours).size());
		}
	}

	/** The moon of that place's own day (Sydney's date runs ahead of New York's). */
	@Test
	public void moonPageCountsThatPlacesDay() {
		Activity forecast = open(ForecastType.MoonForecast);
		// Sydney's own date, found by an offset of 0 days in its time zone, which can differ from
		// New York's date.
		MoonPhaseCalculator today = new MoonPhaseCalculator(forecast, CalendarUtils.offsetDays(0, sydney.timezone));
		// a calculator for another day keeps this one's age
		new MoonPhaseCalculator(forecast, CalendarUtils.offsetDays(7, sydney.timezone));
		double age = today.getMoonAge();
		// The expected text is the app's moon_age_value format filled with the age from the first
		// calculator.
		String expected = String.format(forecast.getString(R.string.moon_age_value), age);
		assertEquals(expected, texts(StartApp.currentPage(forecast), R.id.moonAge).get(0));
	}

	/** After switching to the daily list, a day row opens that place's days; swiping moves to the third. */
	@Test
	public void dayRowOpensThatPlacesDayDetail() throws Exception {
		Activity forecast = open(ForecastType.CurrentForecast.code);
		// Switches tabs by the daily tab's visible text, as a user would.
		StartApp.clickText(forecast, forecast.getString(R.string.tab_daily));
		// findViewById returns the first weekday view, so the first day row is clicked.
		StartApp.click(StartApp.currentPage(forecast).findViewById(R.id.rowWeekday));
		Intent detail = shadowOf(forecast).getNextStartedActivity();
		// The default of 0 makes a missing extra fail, since 0 is New York.
		assertEquals(1, detail.getIntExtra("location_index", 0));
		ActivityController<WeatherFutureForecastActivity> controller = Robolectric.buildActivity(WeatherFutureForecastActivity.class, detail).setup();
		Activity days = controller.get();
		((ViewPager) days.findViewById(R.id.pager)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sydney.locationName, ((TextView) days.findViewById(R.id.wfTitle)).getText().toString());
		DailyForecast third = sydney.weatherData.getDailyForecast(2);
		assertTrue(texts(StartApp.currentPage(days), R.id.high).contains(temperature(third.high)));
		// turning the device keeps the screen open on that place's third day
		days = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(days.isFinishing());
		assertEquals(sydney.locationName, ((TextView) days.findViewById(R.id.wfTitle)).getText().toString());
		// The pager must come back on page index 2.
		assertEquals(2, ((ViewPager) days.findViewById(R.id.pager)).getCurrentItem());
	}
}
