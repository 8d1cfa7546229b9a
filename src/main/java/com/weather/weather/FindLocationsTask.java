/*
 * Runs a place-name search off the main thread and hands the result, with the progress dialog, to
 * a callback. The static lock makes searches from different task instances run one at a time. The
 * search backend follows the app's current provider: OWM and WUN have their own search, and any
 * other provider uses the geocoding search.
 */
package com.weather.weather;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.weather.location.LocationList;
import com.weather.location.ProgressCallback;
import com.weather.weather.forecast2.WunWeatherLocationsParser;
import com.weather.weather.geo.GeocodeResultParser;
import com.weather.weather.owm.LocationSearch;
import com.weather.weather.support.AppHolder;

public final class FindLocationsTask extends AsyncTask {
    protected static Object lock = new Object();
    private ProgressDialog progressDialog;
    private String query;
    private ProgressCallback callback;

    public FindLocationsTask(ProgressDialog progressDialog, String query, ProgressCallback callback, String tag) {
        this.progressDialog = progressDialog;
        this.query = query;
        this.callback = callback;

        if (AppHolder.getInstance() != null)
            AppHolder.getInstance().log("[loc] FindMatchingLocationsTask called from " + tag);
    }

    private Void findLocations() {
        LocationList locations;
    	synchronized (lock) {
        	try {
        		switch (AppHolder.getInstance().getProvider()) {
        			case OWM:
        				locations = LocationSearch.findMatchingLocations(query, "FindMatchingLocationsTask");
        				break;
                    case WUN:
                        locations = WunWeatherLocationsParser.findMatchingLocations(query, "FindMatchingLocationsTask");
                        break;
        			default:
        				locations = GeocodeResultParser.findMatchingLocations(query, "FindMatchingLocationsTask");
        		}

                AppHolder.getInstance().log("[loc] FindMatchingLocationsTask, locations found = " + (locations == null ? 0 : locations.count()));
                // Runs on the background thread; locations may be null, in which case the log line
                // counts 0.
                callback.onDialogReady(progressDialog, locations);
        	}
        	catch (Exception ex) {
        		ex.printStackTrace();
    			// On failure the callback is never reached; only the dialog is dismissed, so the
    			// caller gets no result.
    			if (progressDialog != null) {
    				try { progressDialog.dismiss(); }
    				catch (Exception e) { e.printStackTrace(); }
    			}
        	}
        }
        return null;
    }
    
    @Override
	final protected Void doInBackground(Object... params) {
		return findLocations();
	}
}
