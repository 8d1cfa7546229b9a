/*
 * Fetches feed data over HTTP behind a file cache. getStream and fetchStream pick a cache age from
 * the location and provider, then getCachedStream either opens a fresh cached file or downloads,
 * saves the body through FileSaver and returns it reopened from disk. getHttpStream makes a GET
 * with a Dalvik-style User-Agent and a 60 second read timeout, unwraps gzip, and returns null on
 * any status but 200 or on any error.
 */
package com.weather.weather.support;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

public final class WeatherHttp {
	/**
	 * Built on the first request and reused by all later ones.
	 */
	private static String userAgent = null;
	private static String cacheRoot = null;

	private static InputStream getHttpStream(URL url) {
		try {
			URLConnection urlConnection = url.openConnection();
			// A URL whose connection is not HTTP, such as a file URL, returns null.
			if (!(urlConnection instanceof HttpURLConnection)) {
				AppHolder.getInstance().log("[http] Not an HTTP connection");
				return null;
			}
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
			httpURLConnection.setRequestMethod("GET");
			if (userAgent == null) {
				StringBuilder stringBuilder = new StringBuilder(64);
				stringBuilder.append("Dalvik/");
				stringBuilder.append(System.getProperty("java.vm.version"));
				stringBuilder.append(" (Linux; U; Android ");

				String version = Build.VERSION.RELEASE;
				String model = Build.MODEL;
				String id = Build.ID;
				// The result reads "Dalvik/<vm version> (Linux; U; Android <release>; <model>
				// Build/<id>)"; "1.0" stands in for an empty release, and the model appears only
				// when the codename is "REL".
				if (version.length() > 0) {
					stringBuilder.append(version);
				} else {
					stringBuilder.append("1.0");
				}
				if ("REL".equals(Build.VERSION.CODENAME)) {
					if (model.length() > 0) {
						stringBuilder.append("; ");
						stringBuilder.append(model);
					}
				}
				if (id.length() > 0) {
					stringBuilder.append(" Build/");
					stringBuilder.append(id);
				}
				stringBuilder.append(")");
				userAgent = stringBuilder.toString();
			}
			httpURLConnection.setRequestProperty("User-Agent", userAgent);
			httpURLConnection.setReadTimeout(60000);
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String encoding = httpURLConnection.getContentEncoding();
				// A gzip content encoding is wrapped so callers read the plain body.
				if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
					return new GZIPInputStream(httpURLConnection.getInputStream());
				}
				return httpURLConnection.getInputStream();
			}
			return null;
		} catch (Exception exception) {
			AppHolder.getInstance().log(
					"[http] Error getting http stream, "
							+ exception.getMessage());
		}
		return null;
	}

	/**
	 * Lets the checked exceptions from reopening and closing files near the end pass to the caller
	 * undeclared.
	 */
	@SneakyThrows
	public static InputStream getCachedStream(URL url, String cacheKey, String filePath, long maxAge, long minFileSize, boolean forceRefresh) {
		AppHolder.getInstance().log(
				">>>> cache = " + maxAge);
		InputStream httpStream = null;
		// A blank cacheKey bypasses the cache and returns the raw network stream.
		if (cacheKey.trim().equals("")) {
			prepareFetch();
			AppHolder.getInstance().log(
					"[http] Returning Internet stream");
			return getHttpStream(url);
		}
		File cachedFile = new File(filePath);
		String message;
		boolean cacheAllowed = !forceRefresh;
		// A missing file has lastModified 0, so its age is huge and the cache is never used for
		// it.
		Date lastModifiedDate = new Date(cachedFile.lastModified());
		int ageMinutes = (int) ((System.currentTimeMillis() - lastModifiedDate
						.getTime()) / 60000L);
		boolean useCache = false;
		// maxAge is in minutes: with maxAge 30, a 20-minute-old file may be used and a
		// 45-minute-old file is fetched again.
		if (cacheAllowed && (ageMinutes < maxAge)) {
			useCache = true;
		}
		// A fresh cache file below minFileSize is deleted, so the exists check below fails and the
		// data is downloaded.
		if ((useCache) && (cachedFile.exists())
				&& (cachedFile.length() < minFileSize))
			try {
				AppHolder
						.getInstance()
						.log("[http] Cache file is smaller than minimum size, deleting...");
				cachedFile.delete();
			} catch (Exception e) {
   				e.printStackTrace();
			}
		if (useCache) {
			AppHolder.getInstance().log("[http] Checking if file exists...");
			if (cachedFile.exists()) {
				message = "Cached file exists";
				AppHolder.getInstance().log("[http] " + message + " (" + cachedFile.getName() + "), age is " + ageMinutes + " minutes");
				if (ageMinutes >= maxAge) {
					AppHolder.getInstance().log("[http] Cached file is old.");
				} else
					try {
						httpStream = new FileInputStream(filePath);
						AppHolder.getInstance().log("[http] Returning cached file.");
						try {
							Thread.sleep(1000L);
						} catch (Exception ignored) {
						}
						prepareFetch();
						return httpStream;
					} catch (Exception e) {
						ErrorLogger.log(e);
						AppHolder.getInstance().log("[http] Error returning cached file.");
					}
			} else {
				message = "Cached file " + cachedFile.getName() + " does not exist";
				AppHolder.getInstance().log(
						"[http] " + message);
			}
		}

		AppHolder.getInstance().log("[http] ---> Getting stream from the Internet.");
		prepareFetch();
		httpStream = getHttpStream(url);
		// If saving fails, the caller gets the HTTP stream itself, which is null when the request
		// failed.
		if (!FileSaver.saveStream(httpStream, filePath))
			AppHolder.getInstance().log("[http] Error saving weather file.");
		else {
			cachedFile = new File(filePath);
			long fileSize = cachedFile.length();
			AppHolder.getInstance().log("[http] File size is " + fileSize);
			// The caller reads the saved copy, and the network stream is closed.
			InputStream fileStream = new FileInputStream(filePath);
			httpStream.close();
			httpStream = fileStream;
			// A file under 100 bytes is deleted rather than kept as a cache entry; the open copy is still read.
			if (fileSize < 100L)
				try {
					cachedFile.delete();
					return httpStream;
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return httpStream;
	}

	/**
	 * Records the fetch with the app before a stream is returned.
	 */
	private static void prepareFetch() {
		AppHolder.getInstance().trackFetch();
		AppHolder.getInstance();
	}

	/**
	 * locationIndex 0 caches for 90 minutes with WUN and 30 with other sources. Other locations
	 * cache for 180 minutes. Files under 100 bytes are never served from cache.
	 */
	public static InputStream fetchStream(URL url, String cacheKey, int locationIndex, String filePath, boolean forceRefresh) {
		long cacheMinutes;
		if (locationIndex == 0) {
			switch (AppHolder.getInstance().getProvider()) {
				case WUN:
					AppHolder.getInstance();
					cacheMinutes = 90;
					break;
				default: cacheMinutes = 30; break;
			}
		} else {
			cacheMinutes = 180;
		}
		return getCachedStream(url, cacheKey, filePath, cacheMinutes, 100L, forceRefresh);
	}

	/**
	 * Delegates unchanged to fetchStream.
	 */
	public static InputStream getStream(URL url, String cacheKey, int locationIndex, String filePath, boolean forceRefresh) {
		return fetchStream(url, cacheKey, locationIndex, filePath, forceRefresh);
	}
}
