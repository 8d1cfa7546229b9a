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
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);		
		
		boolean isLocEnabled;
		
		if (WidgetSettings.preferences == null){
			WidgetSettings.preferences = new PreferenceStore(this, "com.weather.transparentclockweather");
		}
		WidgetTicker.initStaticFields(this);
		
		isLocEnabled = WidgetSettings.preferences.getBoolean("locationInitialized", false);
		if (WidgetSettings.preferences.getInt("cur_version_code", 0) != 0)
		{
			isLocEnabled = true;
			WidgetSettings.preferences.putBoolean("locationInitialized", true);
		}
		if (isLocEnabled)
			startPrimaryActivity();
		else
			startLocationSetupActivity();
		finish();	
	}
	
	private void startPrimaryActivity(){
		Intent intent = new Intent(getBaseContext(), WeatherForecastActivityLauncher.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		WidgetSettings.forecastMode = ForecastType.CurrentForecast;		

		startActivity(intent);	
	}
	
	private void startLocationSetupActivity(){
		Intent intent = new Intent(getBaseContext(), QuickPreferencesActivity.class);
		intent.putExtra("launch_weather_forecast", "1"); // Go to weather forecast after location is setup
		startActivity(intent);	
	}	
}
