/*
 * Background task that fetches the Google time zone XML for a location's coordinates through the
 * app's disk cache. It parses the offset with TimezoneXmlHandler and hands the text to the
 * callback. The execute parameters are unused; all inputs come from the constructor. Any failure
 * is printed and the callback is not called, so a waiting TimezoneLookup just runs out its time.
 */
package com.weather.weather.geo;

import android.content.Context;
import android.os.AsyncTask;

import com.weather.location.DefaultLocation;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.WeatherHttp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class TimezoneTask 
		extends AsyncTask<String,Void,Void> {
	/**
	 * Static, so fetches from all tasks run one at a time.
	 */
	protected static Object lock = new Object();
	private Context context;	
	private DefaultLocation location;
	private TimezoneCallback callback;
	String language;

	
	
	public TimezoneTask(Context context, DefaultLocation location, TimezoneCallback callback, String language) {
		this.context = context;
		this.location = location;
		this.language = language;
		this.callback = callback;
	}

	private Void fetchTimezone() {
		
		synchronized(lock) {
		
			try {
				// Sends the coordinates together with the device clock in epoch seconds.
				final String url = "https://maps.googleapis.com/maps/api/timezone/xml?sensor=false&location="+location.latitude+","+location.longitude+"&timestamp="+System.currentTimeMillis()/1000;
				AppHolder.getInstance().log("[wea] Quering Google timezone handler, " + url);
		        
		        // Replaces spaces with %20 so the string forms a valid URL.
		        URL urlobj = new URL(url.replace(" ", "%20"));
		        SAXParserFactory spf = SAXParserFactory.newInstance();
		        // Namespace awareness makes the parser fill localName, which TimezoneXmlHandler
		        // matches element names on.
		        spf.setNamespaceAware(true);
		        SAXParser sp = spf.newSAXParser();
		        XMLReader xr = sp.getXMLReader();
		        // Never resolve external entities from the downloaded document
		        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        TimezoneXmlHandler xmlHandler = new TimezoneXmlHandler();
		        
		        
		        xr.setContentHandler(xmlHandler);
		        
		        String dirKey = location.locationSearchId;
		        String fileKey = location.fullLocationName;
		        
		        // The response is cached under a folder named by location.locationSearchId and a file named
		        // by location.fullLocationName plus ".gtz", so locations sharing both labels share one
		        // cache entry.
		        InputStream xml = WeatherHttp.getCachedStream(urlobj,
	        			dirKey,
	        			AppHolder.getInstance().getCacheDirectory() + "/" +
	        				fileKey + ".gtz",
	        			24*60l,
	        			20l,
	        			false
	        			);
		        
		        // Decodes the cached bytes as UTF-8.
		        InputStreamReader reader = new InputStreamReader(xml, "UTF-8");

		        
		        InputSource inputSource = new InputSource(reader);
		        inputSource.setEncoding("UTF-8");
		        xr.parse(inputSource);

		        // If no raw_offset element was seen, this is the handler's starting value "0".
		        final String offsetValue = xmlHandler.getOffsetText();
		        // A failing callback is caught here, so it is only printed.
		        try {
						callback.onTimezoneReceived(offsetValue);
				} catch(Exception e) {
					e.printStackTrace();
				}
		        
			} catch(Exception e) {
				e.printStackTrace();
			}
	        // The result is Void; the offset reaches callers only through the callback.
	        return null;
		}
	}

	@Override
	protected final Void doInBackground(String... params) {
		// Runs on the executor thread, so the callback also runs off the caller's thread.
		return fetchTimezone();
	}
}
