/*
 * Keeps the home-screen widgets current by handling broadcast intents one at a time on the
 * IntentService worker thread, choosing what to do from the intent's action string. Almost every
 * action ends in updateWidgets, which redraws the listed widgets or, with no ids, all widgets.
 * Some actions add side work: an hourly alert check, an update sound, a location request on a
 * Wi-Fi change, or a language reload. State is shared through static fields in WidgetSettings and
 * WidgetTicker, so WidgetTicker.initStaticFields runs before any of them is read.
 */
package com.weather.transparentclockweather.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.NetworkUtils;
import com.weather.utilities.SoundPlayer;
import com.weather.weather.alerts.AlertScheduler;
import com.weather.weather.WeatherPreferences;
import com.weather.weatherinterface.WeatherForecastActivity;

import java.util.Calendar;

public class UpdateService extends IntentService {
	
	final boolean skipUpdates = false;
	
	
	/**
	 * 
	 * Constructor for Service class
	 * 
	 */
	public UpdateService() {
		// IntentService uses this name for its worker thread.
		super("UpdateService");		
	}


	/**
	 * 
	 * Constructor for Service class
	 * 
	 * @param name
	 */
	public UpdateService(String name) {
		super(name);
	}

	
	/**
	 * 
	 * Update the given widgets, or all widgets if none are given
	 * 
	 * @param context
	 * @param appWidgetIds
	 * @param size
	 */
	private void updateWidgets(Context context, int[] appWidgetIds, int size) {
		// A missing (null) or empty array updates every widget through WidgetTicker instead.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if (appWidgetIds != null && appWidgetIds.length > 0) {
			for (int i = 0; i < appWidgetIds.length; i++) {
				// Every id gets the same size and the same "checkAction" tag from the one intent.
				WidgetSettings.widgetDrawer.updateWidget(context, appWidgetManager, appWidgetIds[i], size, "checkAction");			
			}
		} else {
			WidgetTicker.updateAllWidgets(this);
		}
	}
	

	/**
	 * 
	 * Takes action based on the passed in intent
	 * 
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		//
		// If the intent is valid, then take action
		//
		if (intent != null) {			
			// A missing ids extra gives null, which makes updateWidgets redraw all widgets; a
			// missing size defaults to 0.
			int[] appWidgetIds = intent.getIntArrayExtra("com.weather.transparentclockweather.EXTRA_WIDGET_IDS");
			int size = intent.getIntExtra("com.weather.transparentclockweather.WIDGET_SIZE", 0);
			
			WidgetTicker.initStaticFields(this);
			
			//
			// Nothing to do without an AppWidgetManager
			//
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			if (appWidgetManager == null) {
				return;
			}
			
			DebugLog.log("[svc] checkAction: " + intent.getAction());
						
			// Static helpers that need a Context get this service through
			// WidgetSettings.appContext.
			WidgetSettings.appContext = this;
	
			if ("com.weather.tcw.ACTION_TIME_TICK".equals(intent.getAction())) {
				updateWidgets(this, appWidgetIds, size);
				
				Calendar c = Calendar.getInstance();
				int minutes = c.get(Calendar.MINUTE);
				// The alert check runs at most once an hour, on a tick in minute 0. The 50-second
				// gap stops a second tick in that same minute from scheduling it again. Example: a
				// tick at 10:00:05 stores tickCalendar; a tick at 10:00:30 measures 25 seconds and
				// is skipped.
				if (minutes == 0) {				
					if (WidgetTicker.secondsSince(WidgetTicker.tickCalendar) > 50) {
						WidgetTicker.tickCalendar = Calendar.getInstance();
						AlertScheduler.scheduleAlertCheck(this,  WeatherForecastActivity.class);					
					} else {
						DebugLog.log("[alr] Alerts: time since last tick = " + WidgetTicker.secondsSince(WidgetTicker.tickCalendar) + ", not checking...");
					}
				}
				
			} else if ("com.weather.tcw.ACTION_UPDATE".equals(intent.getAction())) {
				updateWidgets(this, appWidgetIds, size);			
			} else {
				WidgetSettings.getCachedSource("WidgetUtils");
				if ("com.weather.tcw.WEATHER_UPDATED".equals(intent.getAction())) {
					int locIndex = 0;
					try {
						// With null or empty ids the index lookup throws; the exception is caught
						// and locIndex stays 0.
						locIndex = WidgetSettings.getLocationIndex(appWidgetIds[0]);
					} catch (Exception e) { e.printStackTrace(); }
										
					updateWidgets(this, appWidgetIds, size);
					
					// Only an update for the first widget's location clears the flags and may play
					// a sound. A missing index extra defaults to 0, so it matches widgets on
					// location 0.
					if (intent.getIntExtra(WeatherPreferences.LOCATION_INDEX_KEY, 0) == locIndex) {					
						WidgetSettings.forceWeatherUpdate = false;
						boolean manualRequest = WidgetSettings.manualRequest;
						DebugLog.log("[upd] got weather update intent, manualRequest = " + manualRequest);
			
						// If this is an update event, play a sound if set in preferences
						if (WidgetSettings.preferences.getBoolean("notifyOnWeatherUpdates", false) ||
							(manualRequest && (WidgetSettings.preferences.getBoolean("notifyOnManualUpdates", false)))) {
							long currentTime = Calendar.getInstance().getTimeInMillis();
							// The difference is in milliseconds and is divided down to whole
							// seconds. Example: 90,000 ms gives 90, which is over 60, so the sound
							// may play.
							long timeSinceLastUpdate = (currentTime - WidgetSettings.preferences.getLong("lastSoundUpdate")) / ((long) 1000);
							// Only play update sound if it hasn't been played in last minute
							if (timeSinceLastUpdate > 60) {
								// Stored before playing, so another update within 60 seconds stays
								// silent, even when no sound played because the screen is off.
								WidgetSettings.preferences.putLong("lastSoundUpdate", currentTime);
								// Only play sound while the screen is on
								if (!WidgetSettings.screenOff) {
									// Playback is posted to the main looper rather than started on
									// the worker thread, which ends its work once onHandleIntent
									// returns.
									new Handler(getMainLooper()).post(new Runnable() {
										public final void run() { SoundPlayer.play(UpdateService.this, R.raw.weather_updated); }
									});
								}
							}
						}					
						// manualRequest is reset only inside the matching branch, so an update for
						// another location leaves it set for the next matching update.
						WidgetSettings.manualRequest = false;				
					}
					
				} else {
					WidgetSettings.getCachedSource("WidgetUtils");
					if ("com.weather.tcw.LOCATION_UPDATED".equals(intent.getAction())) {  
						//
						// We have a new location setting
						//
						updateWidgets(this, appWidgetIds, size);
						DebugLog.log("[loc] locationUpdated, setting locationNeedsUpdate to false");				
						WidgetSettings.locationNeedsUpdate = false;
						if (WidgetSettings.preferences.getBoolean("notifyOnLocationUpdates", false) && !WidgetSettings.screenOff) {
							SoundPlayer.play(this, R.raw.location_updated);
						}
						
						// A new location setting is followed by a weather fetch for it.
						WidgetTicker.updateWeather("locationUpdated");				
					} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
						updateWidgets(this, appWidgetIds, size);
						
						int oldWifi = WidgetSettings.lastWifiStatus;
						boolean updateLocation = false;
						int wifiStatus = NetworkUtils.getWifiStatus(this);
						DebugLog.log("[con] wifiStatus -> " + wifiStatus + ", prev status is " + WidgetSettings.lastWifiStatus);
										
						// Only a change of Wi-Fi status can trigger a request; a repeated status
						// does nothing. The stored status is updated even to -1, so a later move
						// from -1 to a real status counts as a change.
						if (wifiStatus != oldWifi) {
							WidgetSettings.lastWifiStatus = wifiStatus;
							// -1 means no network status is available
							if (wifiStatus != -1) {
								updateLocation = true;
							}
						}

						if (updateLocation) {
							DebugLog.log("[loc] requesting location update");					
							// The request also needs a network and the "useMyLocation" preference.
							if (NetworkUtils.isNetworkAvailable(this) && WidgetSettings.preferences.getBoolean("useMyLocation", false)) {
								DebugLog.log("[loc] Requesting location... myLocation is " + (WidgetSettings.myLocation == null ? "null" : "not null"));
								WidgetSettings.myLocation.requestLocation(null, "UpdateService.checkConnectivity");
							}
						}				
						
					} else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
							   Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
						updateWidgets(this, appWidgetIds, size);
					} else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
						// The language is set up again before the redraw, so the widget text uses
						// the new locale.
						WidgetSettings.initLanguage(this);
						updateWidgets(this, appWidgetIds, size);				
					} else {
						// Any other action only redraws the widgets.
						updateWidgets(this, appWidgetIds, size);
					}
				}
			}
		}
	}

	

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns IntentService's default start mode unchanged.
        return super.onStartCommand(intent, flags, startId);
    }
	
	
}
