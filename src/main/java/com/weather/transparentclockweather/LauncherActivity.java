/*
 * Chooses the first screen. If location setup is recorded as done it opens the forecast; otherwise
 * it opens the quick preferences screen. It then finishes itself so it stays off the back stack.
 * WidgetSettings.preferences is created here when still null, before WidgetTicker.initStaticFields
 * runs.
 */
package com.weather.transparentclockweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weather.transparentclockweather.preferences.QuickPreferencesActivity;
import com.weather.utilities.PreferenceStore;
import com.weather.weather.support.ForecastType;
import com.weather.weatherinterface.WeatherForecastActivityLauncher;

public class LauncherActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		boolean locationInitialized;
		
		if (WidgetSettings.preferences == null){
			WidgetSettings.preferences = new PreferenceStore(this, "com.weather.transparentclockweather");
		}
		WidgetTicker.initStaticFields(this);
		
		locationInitialized = WidgetSettings.preferences.getBoolean("locationInitialized", false);
		// A nonzero stored cur_version_code counts as completed setup and is saved as
		// locationInitialized, so later launches pass the flag check directly.
		if (WidgetSettings.preferences.getInt("cur_version_code", 0) != 0)
		{
			locationInitialized = true;
			WidgetSettings.preferences.putBoolean("locationInitialized", true);
		}
		if (locationInitialized)
			startPrimaryActivity();
		else
			startLocationSetupActivity();
		finish();	
	}
	
	private void startPrimaryActivity(){
		Intent intent = new Intent(getBaseContext(), WeatherForecastActivityLauncher.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TOP together with SINGLE_TOP reuses a forecast activity already in the task
		// instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// forecastMode is set before startActivity, so it is already current-forecast when the
		// launch happens.
		WidgetSettings.forecastMode = ForecastType.CurrentForecast;		

		startActivity(intent);	
	}
	
	private void startLocationSetupActivity(){
		Intent intent = new Intent(getBaseContext(), QuickPreferencesActivity.class);
		intent.putExtra("launch_weather_forecast", "1"); // Go to weather forecast after location is setup
		startActivity(intent);	
	}	
}
