/*
 * Stand-in for the web services the app calls: OpenWeatherMap (pro.openweathermap.org), yr.no
 * (api.yr.no), The Weather Company (api.weather.com), the wunderground autocomplete service
 * (autocomplete.wunderground.com) and Google's geocoding and time zone services
 * (maps.googleapis.com). One small HTTP server on a loopback port, in-process; Router sends the
 * app's http/https requests to it with the original host first in the path. Every answer is
 * computed from the request: places from the gazetteer places.tsv (Gazetteer), weather, sun and
 * moon from position and time (Sky), written in each service's format (Feeds). Unknown URLs
 * get 404.
 */
package com.weather.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer implements HttpHandler {

	/** The System property holding the port, read by Router at each connection. */
	static final String PORT_PROPERTY = "com.weather.stubserver.port";

	private static HttpServer server = null;
	private static int port = 0;

	/** Starts the server once on 127.0.0.1 (an ephemeral port) and returns its port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", new StubServer());
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			// started from a daemon thread, so the server's dispatcher thread is a daemon too and
			// never keeps the JVM alive
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			port = server.getAddress().getPort();
		}
		System.setProperty(PORT_PROPERTY, "" + port);
		return port;
	}

	/** Starts the server and routes every http/https request of this JVM to it; returns the port. */
	public static int startAndRoute() {
		int p = start();
		Router.install();
		return p;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			body = answer(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery());
			if (body == null) {
				status = 404;
				body = "Not Found";
			}
		} catch (Exception e) {
			status = 400;
			body = "Bad Request: " + e;
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<?xml") ? "text/xml" : body.startsWith("{")
				? "application/json" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The answer for "/<host>/<path>" and its query, or null when nothing is served there. */
	static String answer(String rawPath, String rawQuery) throws Exception {
		String[] hostAndPath = rawPath.substring(1).split("/", 2);
		String host = hostAndPath[0];
		String path = hostAndPath.length > 1 ? "/" + hostAndPath[1] : "/";
		Map<String, String> q = query(rawQuery);
		long now = System.currentTimeMillis();
		// No appid key is read or checked here, whereas OpenWeatherMap rejects requests that carry
		// no valid key.
		if (host.equals("pro.openweathermap.org")) {
			if (path.equals("/data/2.5/weather")) {
				return Feeds.owmCurrent(number(q, "lat"), number(q, "lon"), now);
			} else if (path.equals("/data/2.5/forecast/daily")) {
				return Feeds.owmDaily(number(q, "lat"), number(q, "lon"), now);
			} else if (path.equals("/data/2.5/forecast")) {
				return Feeds.owmHourly(number(q, "lat"), number(q, "lon"), now);
			} else if (path.equals("/data/2.5/find")) {
				return Feeds.owmFind(q.containsKey("q") ? q.get("q") : "", now);
			}
		} else if (host.equals("api.yr.no")) {
			if (path.startsWith("/weatherapi/locationforecastlts/1.2")) {
				return Feeds.yrForecast(number(q, "lat"), number(q, "lon"), now);
			} else if (path.startsWith("/weatherapi/sunrise/1.0")) {
				LocalDate date = q.containsKey("date") ? LocalDate.parse(q.get("date")) : LocalDate.now(ZoneOffset.UTC);
				return Feeds.yrSunrise(number(q, "lat"), number(q, "lon"), date);
			}
		} else if (host.equals("api.weather.com")) {
			// /v1/geocode/{lat}/{lon}/...
			String[] p = path.split("/", 6);
			// No apiKey parameter is checked here, while api.weather.com refuses requests without
			// a valid key.
			if (p.length == 6 && p[1].equals("v1") && p[2].equals("geocode")) {
				double lat = Double.parseDouble(p[3]);
				double lon = Double.parseDouble(p[4]);
				if (p[5].equals("observations/current.json")) {
					return Feeds.twcCurrent(lat, lon, now);
				} else if (p[5].equals("forecast/daily/7day.json")) {
					return Feeds.twcDaily(lat, lon, now);
				} else if (p[5].equals("forecast/hourly/48hour.json")) {
					return Feeds.twcHourly(lat, lon, now);
				}
			}
		} else if (host.equals("autocomplete.wunderground.com")) {
			if (path.equals("/aq")) {
				return Feeds.autocomplete(q.containsKey("query") ? q.get("query") : "");
			}
		} else if (host.equals("maps.googleapis.com")) {
			// No key parameter is checked for either Google service here, unlike the real
			// services, which refuse requests without a valid key.
			if (path.equals("/maps/api/geocode/json")) {
				if (q.containsKey("latlng")) {
					String[] ll = q.get("latlng").split(",");
					return Feeds.geocodePosition(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
				}
				return Feeds.geocodeAddress(q.containsKey("address") ? q.get("address") : "");
			} else if (path.equals("/maps/api/timezone/xml")) {
				String[] ll = q.get("location").split(",");
				// A missing timestamp falls back to the current time here, whereas Google's time
				// zone service requires the timestamp parameter.
				long seconds = q.containsKey("timestamp") ? Long.parseLong(q.get("timestamp")) : now / 1000;
				return Feeds.timezone(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), seconds);
			}
		}
		return null;
	}

	/** Parameters split at '&' and ';' (yr.no); a repeated name keeps its last non-empty value. */
	private static Map<String, String> query(String rawQuery) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery == null) {
			return map;
		}
		for (String pair : rawQuery.split("[&;]")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!value.equals("") || !map.containsKey(name)) {
				map.put(name, value);
			}
		}
		return map;
	}

	private static double number(Map<String, String> q, String name) {
		return Double.parseDouble(q.get(name));
	}
}
