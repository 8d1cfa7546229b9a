/*
 * Stand-in part: routes the app's http and https requests to the web-service stand-in
 * (StubServer) on loopback, in place of the network. The original host goes first into the
 * path (http://pro.openweathermap.org/data/2.5/weather?... is asked as
 * http://127.0.0.1:<port>/pro.openweathermap.org/data/2.5/weather?...), so no real host is ever
 * called; the server answers 404 for anything it does not serve.
 */
package com.weather.stubserver;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

final class Router implements URLStreamHandlerFactory {

	/**
	 * Made before the factory is set, so it keeps the JDK's own http handler; URLs made against it
	 * inherit that handler and open real HttpURLConnections without coming back here.
	 */
	private final URL loopback;

	private Router() throws MalformedURLException {
		loopback = new URL("http://127.0.0.1/");
	}

	/** Once per JVM: a factory set earlier (by this class from another class loader) stays, and reads the same port. */
	static synchronized void install() {
		try {
			URL.setURLStreamHandlerFactory(new Router());
		} catch (Error e) {
			// factory already defined
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public URLStreamHandler createURLStreamHandler(final String protocol) {
		if (!protocol.equals("http") && !protocol.equals("https")) {
			return null;
		}
		return new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				return openConnection(u, Proxy.NO_PROXY);
			}

			@Override
			protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
				// read at each connection, so a restarted server is still reached
				String port = System.getProperty(StubServer.PORT_PROPERTY);
				if (port == null) {
					throw new IOException("no stand-in server for " + u);
				}
				// The proxy passed in is ignored and every URL, https included, is opened as plain
				// http on loopback, so no proxy, TLS handshake or certificate check is involved,
				// unlike the JDK's own handlers.
				return new URL(loopback, "//127.0.0.1:" + port + "/" + u.getHost() + u.getFile()).openConnection(Proxy.NO_PROXY);
			}

			@Override
			protected int getDefaultPort() {
				return protocol.equals("https") ? 443 : 80;
			}
		};
	}
}
