/*
 * Runs the quick-setup screen. On a fresh start it presets the unit and date-format settings from
 * the country of location 0, then shows the quick preferences fragment. Leaving by the toolbar
 * button or the back key goes through finishSetup, which redraws every widget, opens the weather
 * forecast if requested, and finishes. The launch_weather_forecast extra decides the forecast
 * step. The result is set to OK, with the launching intent, at creation.
 */
package com.weather.transparentclockweather.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.utilities.PreferenceStore;
import com.weather.weatherinterface.WeatherForecastActivity;

public class QuickPreferencesActivity extends AppCompatActivity
{	
	/**
	 * Static, so it outlives this instance; each launch sets it from its own extra, and a launch
	 * without the extra clears it.
	 */
	private static boolean launchForecastOnExit= false;
	public View.OnClickListener navigationClickListener= null;
	
	/**
	 * Widget refresh failures are only printed, so setup still closes and the forecast can still
	 * open.
	 */
	final void finishSetup()
	{
		try
		{
			WidgetTicker.updateAllWidgets(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (launchForecastOnExit==true) 
		{
			this.startActivity(new Intent(this.getBaseContext(), WeatherForecastActivity.class));
		}
		
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (WidgetSettings.preferences == null)
		{
			WidgetSettings.preferences= new PreferenceStore(this, "com.weather.transparentclockweather");
		}

		boolean useUSUnits= false;
		boolean useUKUnits= false;
		
		setContentView(R.layout.settings);
		
		// Location 0 is matched against spellings of the US in both its code and its name,
		// ignoring case; no match leaves the metric defaults.
		if (MyLocation.locations.getLocation(0).countryName.equalsIgnoreCase("USA") || 
			MyLocation.locations.getLocation(0).countryCode.equalsIgnoreCase("US") ||
			MyLocation.locations.getLocation(0).countryCode.equalsIgnoreCase("U.S.") ||
			MyLocation.locations.getLocation(0).countryCode.equalsIgnoreCase("U.S.A.") ||
			MyLocation.locations.getLocation(0).countryCode.equalsIgnoreCase("United States") ||
			MyLocation.locations.getLocation(0).countryName.equalsIgnoreCase("USA") || 
			MyLocation.locations.getLocation(0).countryName.equalsIgnoreCase("US") ||
			MyLocation.locations.getLocation(0).countryName.equalsIgnoreCase("U.S.") ||
			MyLocation.locations.getLocation(0).countryName.equalsIgnoreCase("U.S.A.") ||
			MyLocation.locations.getLocation(0).countryName.equalsIgnoreCase("United States"))
		{
			useUSUnits= true;
		}
		
		// Example: a location named "United Kingdom" sets UK but not US, giving Celsius, miles,
		// mph, hpa and d/M.
		if (MyLocation.locations.getLocation(0).countryCode.equalsIgnoreCase("UK") ||
			MyLocation.locations.getLocation(0).countryCode.equalsIgnoreCase("United Kingdom") ||
			MyLocation.locations.getLocation(0).countryName.equalsIgnoreCase("UK") ||
			MyLocation.locations.getLocation(0).countryName.equalsIgnoreCase("United Kingdom"))
		{
			useUKUnits= true;
		}

		// Presets only on a fresh start: a screen recreated (e.g. after rotation) keeps the units
		// the user has chosen on it.
		if (savedInstanceState == null)
		{
			// Preset temperature unit
			if (useUSUnits==true)
			{
				// These writes overwrite any units already stored, each time the screen starts
				// fresh.
				WidgetSettings.preferences.putString("temperatureUnit", "f");
			}
			else
			{
				WidgetSettings.preferences.putString("temperatureUnit", "c");
			}
		
			// Preset visibility unit, and wind speed unit
			if (useUSUnits==true || useUKUnits==true)
			{
				WidgetSettings.preferences.putString("visibilityUnit", "mi");
				WidgetSettings.preferences.putString("windSpeedUnit", "mph");
			}
			else
			{
				WidgetSettings.preferences.putString("visibilityUnit", "km");
				WidgetSettings.preferences.putString("windSpeedUnit", "kmph");
			}

			// Preset pressure unit
			if (useUSUnits==true)
			{
				WidgetSettings.preferences.putString("pressureUnit", "mbar");
			}
			else
			{
				WidgetSettings.preferences.putString("pressureUnit", "hpa");
			}
		
			// Preset date format
			if (useUSUnits==true)
			{
				WidgetSettings.preferences.putString("dailyForecastDateFormat", "M/d");
			}
			else
			{
				WidgetSettings.preferences.putString("dailyForecastDateFormat", "d/M");
			}
		}
		
		// Uses the layout's toolbar directly; its up button ends setup the same way back does.
		Toolbar toolbar= (Toolbar)this.findViewById(R.id.actionbar);
		toolbar.setTitle(R.string.quick_setup_category);
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finishSetup();
				}
			});
		
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.container, new QuickPreferencesFragment()).commit();
		}
		
		try
		{
			// Only the exact string "1" turns the flag on; any other value, such as "true", leaves
			// it off.
			launchForecastOnExit= "1".equals(getIntent().getStringExtra("launch_weather_forecast"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// The result is OK from creation on, whatever the user does on the screen, and carries
			// the launching intent back to the caller.
			setResult(Activity.RESULT_OK, this.getIntent());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Adds nothing to the superclass; widgets are refreshed in finishSetup instead.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK )
	    {
	    	this.finishSetup();

	    	// The superclass never sees back, so finishSetup alone closes the screen.
	    	return false;
	    }
	    else
	    	return super.onKeyDown(keyCode, event);
	}
	
}
