package com.weather.transparentclockweather;

import com.weather.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchScratch {
	@Test
	public void scratch() throws Exception {
		StubServer.startAndRoute();
		WidgetTicker.initStaticFields(RuntimeEnvironment.getApplication());
		java.net.URL u = new java.net.URL("http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=New+York");
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) u.openConnection();
		java.io.InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
		System.out.println("GEO: " + new String(in.readAllBytes()));
		com.weather.location.LocationList l = com.weather.weather.geo.GeocodeResultParser.findMatchingLocations("New York", "x");
		System.out.println("FOUND " + (l == null ? -1 : l.count()));
	}
}
