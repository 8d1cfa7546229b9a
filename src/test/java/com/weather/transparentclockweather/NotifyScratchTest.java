package com.weather.transparentclockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.receivers.WeatherUpdateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotifyScratchTest {
	@Test
	public void scratch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubServer.startAndRoute();
		WidgetTicker.initStaticFields(app);
		DefaultLocation loc = MyLocation.locations.getLocation(0);
		loc.locationName = "Boston"; loc.latitude = 42.3601; loc.longitude = -71.0589;
		WidgetSettings.preferences.putBoolean("displayWeatherForecastNotification", true);
		new WeatherUpdateReceiver().onReceive(app, new Intent(app, WeatherUpdateReceiver.class));
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println("WD " + loc.weatherData);
		if (loc.weatherData != null) System.out.println("cur " + loc.weatherData.getCurrent().temperature + " " + loc.weatherData.getCurrent().condition + " days " + loc.weatherData.getDayForecasts().size() + " hours0 " + (loc.weatherData.getDayForecasts().isEmpty() ? -1 : loc.weatherData.getDayForecast(0).hours.size()));
		for (Notification n : shadowOf(nm).getAllNotifications())
			System.out.println("N " + n.getSmallIcon().getResId() + " " + app.getResources().getResourceEntryName(n.getSmallIcon().getResId()) + " " + n.extras);
	}
}
