/*
 * Fetches weather for one location on a background thread and reports it through a
 * WeatherCallback, bounded by a 45-second timer that fires WeatherTimeoutTask. The static lock
 * makes fetches run one at a time, and the timer starts only after the lock is taken, so time
 * spent waiting does not count. timedOut is shared with the timer thread and keeps a late result
 * from being reported after the timeout has already sent null.
 */
package com.weather.weather;

import android.content.Context;
import android.os.AsyncTask;

import com.weather.location.MyLocation;
import com.weather.utilities.NetworkUtils;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;

import java.util.Timer;

public final class WeatherFetchTask extends AsyncTask<Object, Void, Void> {
    protected static Object lock = new Object();
    final WeatherCallback callback;
    /**
     * Points to this task so WeatherTimeoutTask can cancel it.
     */
    AsyncTask selfTask = null;
    volatile boolean timedOut = false;
    WeatherData pendingResult = null;
    Timer timer;
    final int requestId;
    final Context context;
    private final boolean forceRefresh;
    private final WeatherProvider provider;


	public WeatherFetchTask(Context c,
    		WeatherProvider provider,
    		WeatherCallback weatherCallback, 
    		int requestId,
    		boolean forceRefresh) {
    	selfTask = this;
    	this.context = c;
    	this.provider = provider;
    	this.callback = weatherCallback;
    	this.requestId = requestId;
    	this.forceRefresh = forceRefresh;
    }
    
    private Void fetchWeather() {
    	synchronized (lock) {
        	timer = new Timer();
            timer.schedule(new WeatherTimeoutTask(this), 45000);    	
	        
			try {
				if (!NetworkUtils.isNetworkAvailable(context)) {
	        		if (callback != null)
	        			callback.onWeatherResult(context, null, requestId);
	        	}
	        	else {         			
	        		
	        		// requestId doubles as the index of the location to fetch.
	        		WeatherData wd = WeatherUtils.getWeatherData(context, 
	        				provider, 
	        				MyLocation.locations.getLocation(requestId), 
	        				forceRefresh);
	        		cancelTimer();
	        		
	        		if (!timedOut && callback != null)
	        			callback.onWeatherResult(context, wd, requestId);
	        	}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				// A failed fetch reports null, as a timeout does, unless the timer has already.
				if (!timedOut && callback != null)
					callback.onWeatherResult(context, null, requestId);
			}
		}
    	
		return null;    
    }

    private void cancelTimer() {
    	if (timer != null)
			timer.cancel();
    }

	@Override
	final protected Void doInBackground(Object... params) {
		return fetchWeather();
	}
	
	@Override
	final protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		// onTaskStarted from onPreExecute is matched by onTaskFinished here when the task ends
		// normally, or in onCancelled when it was cancelled.
		if (!isCancelled())
			AppHolder.getInstance().onTaskFinished();

    	// Also stops the timer on the no-network path, where fetchWeather does not cancel it.
    	cancelTimer();
	}
	
	@Override
	final protected void onCancelled() {
		super.onCancelled();
		AppHolder.getInstance().onTaskFinished();
	}
	
	@Override
	final protected void onPreExecute() {
		super.onPreExecute();
		AppHolder.getInstance().onTaskStarted();
	}
}
