package com.weather.stubserver;

import com.weather.location.LocationList;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.utilities.PreferenceStore;
import com.weather.weather.support.AppHolder;
import com.weather.weather.model.WeatherData;

import java.io.*;
import java.net.*;
import javax.xml.parsers.*;
import org.xml.sax.*;
import org.xml.sax.helpers.DefaultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpParsersCheck {
	static InputStream open(String u) throws Exception { return new URL(u).openStream(); }

	static void parse(String u, DefaultHandler h) throws Exception {
		XMLReader r = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		r.setContentHandler(h);
		r.parse(new InputSource(new InputStreamReader(open(u), "UTF-8")));
	}

	@Test
	public void check() throws Exception {
		StubServer.startAndRoute();
		System.out.println("SAX factory " + SAXParserFactory.newInstance().getClass());
		XMLReader r = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		r.setContentHandler(new DefaultHandler() { public void startElement(String u, String l, String q, Attributes a) { System.out.println("localName=[" + l + "] qName=[" + q + "]"); } });
		r.parse(new InputSource(new StringReader("<a/>")));
		WidgetSettings.appContext = RuntimeEnvironment.getApplication();
		WidgetSettings.preferences = new PreferenceStore(RuntimeEnvironment.getApplication(), "com.weather.transparentclockweather");
		AppHolder.setInstance(WidgetSettings.getCachedSource("check"));

		String ll = "&lat=51.5074&lon=-0.1278";
		com.weather.weather.owm.CurrentWeatherHandler cur = new com.weather.weather.owm.CurrentWeatherHandler();
		parse("http://pro.openweathermap.org/data/2.5/weather?mode=xml&units=metric&APPID=YOUR_OWM_APP_ID" + ll, cur);
		WeatherData w = cur.getResult();
		System.out.println("OWM current temp=" + w.getCurrent().temperature + " hum=" + w.getCurrent().humidity + " wind=" + w.getCurrent().windText + " cond=" + w.getCurrent().condition + " rise=" + w.getCurrent().sunrise.getTime());
		com.weather.weather.owm.ForecastHandler fd = new com.weather.weather.owm.ForecastHandler(w);
		parse("http://pro.openweathermap.org/data/2.5/forecast/daily?mode=xml&units=metric&APPID=YOUR_OWM_APP_ID" + ll, fd);
		System.out.println("OWM daily n=" + w.getDailyForecasts().size() + " d0 " + w.getDailyForecast(0).date + " " + w.getDailyForecast(0).high + "/" + w.getDailyForecast(0).low + " " + w.getDailyForecast(0).condition);
		com.weather.weather.owm.ForecastSlotHandler fs = new com.weather.weather.owm.ForecastSlotHandler(w);
		parse("http://pro.openweathermap.org/data/2.5/forecast?mode=xml&units=metric&APPID=YOUR_OWM_APP_ID" + ll, fs);
		System.out.println("OWM slots n=" + w.getDayForecast(0).getHours().size() + " h0 " + w.getDayForecast(0).getHour(0).hour + " " + w.getDayForecast(0).getHour(0).temperature + " " + w.getDayForecast(0).getHour(0).condition);
		LocationList found = com.weather.weather.owm.LocationSearch.findMatchingLocations("london", "check");
		System.out.println("OWM find n=" + (found == null ? null : found.count()));
		com.weather.weather.geo.TimezoneXmlHandler tz = new com.weather.weather.geo.TimezoneXmlHandler();
		parse("https://maps.googleapis.com/maps/api/timezone/xml?sensor=false&location=27.7,85.3&timestamp=" + System.currentTimeMillis() / 1000, tz);
		System.out.println("TZ Kathmandu " + tz.getOffsetText());
		com.weather.weather.yrno.SunMoonHandler sm = new com.weather.weather.yrno.SunMoonHandler("+01:00");
		parse("http://api.yr.no/weatherapi/sunrise/1.0/?lat=59.9139;lon=10.7522&date=2026-06-21", sm);
		System.out.println("yr sun " + sm.getResult().sunrise.getTime() + " / " + sm.getResult().sunset.getTime() + " moon " + sm.getResult().moonrise.getTime());
		LocationList g = com.weather.weather.geo.GeocodeResultParser.findMatchingLocations("Paris", "check");
		for (int i = 0; i < g.count(); i++) System.out.println("google " + g.getLocation(i).locationName + " | " + g.getLocation(i).fullLocationName + " " + g.getLocation(i).latitude);
		LocationList a = com.weather.weather.forecast2.WunWeatherLocationsParser.findMatchingLocations("portland", "check");
		for (int i = 0; i < a.count(); i++) System.out.println("aq " + a.getLocation(i).locationName + " | " + a.getLocation(i).state + " " + a.getLocation(i).zmw);
		com.weather.location.DefaultLocation loc = g.getLocation(0);
		loc.locationSearchId = "Paris check";
		WeatherData t = com.weather.weather.forecast2.WeatherLoader.loadWeather(loc, true);
		System.out.println("TWC cur=" + t.getCurrent().temperature + " " + t.getCurrent().description + " tz=" + t.getCurrent().timezone + " days=" + t.getDailyForecasts().size() + " hours=" + t.getDayForecast(0).getHours().size() + " d0=" + t.getDailyForecast(0).high + "/" + t.getDailyForecast(0).low + " moonrise=" + t.getDailyForecast(0).moonrise.getTime());
		System.out.println("geocode latlng " + com.weather.location.AddressLookup.findAddresses(RuntimeEnvironment.getApplication(), 40.71, -74.0, "en"));
	}
}
