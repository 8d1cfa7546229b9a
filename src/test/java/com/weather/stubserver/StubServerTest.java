package com.weather.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** The web-service stand-in: the app's own URLs reach it, and answers are computed per place. */
public class StubServerTest {

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		StringBuilder b = new StringBuilder();
		Reader r = new InputStreamReader(c.getInputStream(), "UTF-8");
		char[] buf = new char[4096];
		for (int n; (n = r.read(buf)) > 0;) {
			b.append(buf, 0, n);
		}
		return b.toString();
	}

	/** First attribute values of each element, by "element@attribute". */
	private static Map<String, String> xml(String text) throws Exception {
		final Map<String, String> values = new HashMap<String, String>();
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes a) {
				for (int i = 0; i < a.getLength(); i++) {
					if (!values.containsKey(localName + "@" + a.getLocalName(i))) {
						values.put(localName + "@" + a.getLocalName(i), a.getValue(i));
					}
				}
			}
		});
		return values;
	}

	@Test
	public void routesAndAnswers() throws Exception {
		StubServer.startAndRoute();
		String owm = "http://pro.openweathermap.org/data/2.5/weather?mode=xml&units=metric&APPID=YOUR_OWM_APP_ID";
		Map<String, String> london = xml(get(owm + "&lat=51.5074&lon=-0.1278"));
		Map<String, String> sydney = xml(get(owm + "&lat=-33.8688&lon=151.2093"));
		assertEquals("London", london.get("city@name"));
		assertEquals("Sydney", sydney.get("city@name"));
		assertNotEquals(london.get("sun@rise"), sydney.get("sun@rise"));
		Double.parseDouble(london.get("temperature@value"));
		Integer.parseInt(sydney.get("weather@number"));

		JSONObject geocode = new JSONObject(get("https://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=austin&language=en"));
		assertEquals("OK", geocode.getString("status"));
		JSONObject austin = geocode.getJSONArray("results").getJSONObject(0);
		assertEquals(30.2672, austin.getJSONObject("geometry").getJSONObject("location").getDouble("lat"), 1e-6);

		JSONArray hours = new JSONObject(get("http://api.weather.com/v1/geocode/30.2672/-97.7431/forecast/hourly/48hour.json"
				+ "?apiKey=YOUR_WUN_API_KEY&language=en-US&units=m")).getJSONArray("forecasts");
		assertEquals(48, hours.length());
		String local = hours.getJSONObject(0).getString("fcst_valid_local");
		assertTrue(local, local.endsWith("-0600") || local.endsWith("-0500"));

		String nepal = get("https://maps.googleapis.com/maps/api/timezone/xml?sensor=false&location=27.7,85.3&timestamp=1700000000");
		assertTrue(nepal, nepal.contains("<raw_offset>20700.0000000</raw_offset>"));

		HttpURLConnection unknown = (HttpURLConnection) new URL("https://www.example.com/").openConnection();
		assertEquals(404, unknown.getResponseCode());
	}
}
