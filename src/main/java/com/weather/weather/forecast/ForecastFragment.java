/*
 * Base fragment that ties a forecast page to one entry of the shared MyLocation.locations list by
 * index. The index comes from the "location_index" argument in onCreate and is clamped on each
 * getWeatherData call. The hosting activity must implement LocationUpdateListener: onAttach
 * enforces this, onDetach clears the listener, and onResume reports the index to it. It also
 * offers hour rounding for picking an hourly slot and a daylight test based on the location's
 * current sunrise and sunset.
 */
package com.weather.weather.forecast;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weather.astronomy.DayNightCalculator;
import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.weather.Constants;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.StringUtils;

import java.util.Calendar;

public class ForecastFragment extends Fragment {
	
	/**
	 * Set only in onAttach and nulled in onDetach, so it is non-null only while the fragment is
	 * attached.
	 */
	public LocationUpdateListener listener;
	private int locationIndex = 0;
	private final int defaultIndex = 0;
	
	/**
	 * Rounds to the nearest hour: minutes above 30 round up, so 14:31 gives 15 and 14:30 gives 14;
	 * 23:45 would give 24 and is pulled back to 23, keeping the result in 0..23.
	 */
	public final int getRoundedHourOfDay(final Calendar localCurrentTime) {
		int hourOfDay = localCurrentTime.get(Calendar.HOUR_OF_DAY);
		
		if(localCurrentTime.get(Calendar.MINUTE) > 30) {
			hourOfDay++;
		}
		
		if(hourOfDay >= 24) {
			hourOfDay = hourOfDay - 1;
		}
		return hourOfDay;
	}
	
	
	/**
	 * Same rounding and 0..23 range as getRoundedHourOfDay.
	 */
	public final int getRoundedHour(final Calendar localCurrentTime) {
		int currentHour = localCurrentTime.get(Calendar.HOUR_OF_DAY);
		
		if(localCurrentTime.get(Calendar.MINUTE) > 30) {
			currentHour++;
		}
		
		if(currentHour >= 24) {
			currentHour = currentHour - 1;
		}
		return currentHour;
	}

	public final WeatherData getWeatherData() {
		
		// Pulls an index past the end back to the last location, e.g. index 3 with two locations
		// becomes 1; the clamped value is stored, so later getLocation calls use it too.
		locationIndex = locationIndex < MyLocation.locations.count() ? locationIndex : MyLocation.locations.count()-1;
		 
		return MyLocation.locations.getLocation(locationIndex).weatherData;
	}
	
	private WeatherData getWeatherData(int index) {
		
		return MyLocation.locations.getLocation(index).weatherData;
	}
	
	public final boolean isDaylight(int index) {

		boolean daylight = false;
		
		try {
			Calendar c = Calendar.getInstance();
			// Index 0 uses the device's own clock and zone; other locations are converted to the
			// zone parsed from their stored timezone string.
			if(index != 0) {
				c = DayNightCalculator.toZoneCalendar(c.getTime(), StringUtils.toTimeZoneId(MyLocation.locations.getLocation(index).timezone));
			}

			// Any failure here, such as missing current weather data, leaves daylight false.
			daylight = !DayNightCalculator.isNightBetween(c, getWeatherData(index).getCurrent().sunrise, getWeatherData(index).getCurrent().sunset);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return daylight;		
	}
	
	public final DefaultLocation getLocation() {
		return MyLocation.locations.getLocation(locationIndex);
	}
	
	public void onRefreshStart() {
		
	}
	
	public void onRefreshEnd() {
		
	}
	
		
	
	
	/**
	 * Failures from the listener, including a null one, are printed rather than thrown.
	 */
	public void notifyListener() {
		try {
			listener.onLocationUpdate(locationIndex);	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	public int getBackgroundRes() {
		return Constants.BACKGROUND_RES;
	}
	
	public int getTextRes() {
		return Constants.TEXT_RES;
	}
	
	public int getAccentRes() {
		return Constants.ACCENT_RES;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof LocationUpdateListener) {
			listener = (LocationUpdateListener) activity;
		} else {
			throw new ClassCastException(activity.toString()
				+ " must implemenet OnUpdate");
		}
	}
	
	@Override
	public void onCreate(Bundle arguments) {
		super.onCreate(arguments);
		

		try {
			// Missing arguments throw here and are caught, which leaves locationIndex at 0.
			locationIndex = getArguments().getInt("location_index");
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same rounding and range as getRoundedHourOfDay.
	 */
	public final int getRoundedHourIndex(final Calendar localCurrentTime) {
		int currentHour = localCurrentTime.get(Calendar.HOUR_OF_DAY);
		
		if(localCurrentTime.get(Calendar.MINUTE) > 30) {
			currentHour++;
		}
		
		if(currentHour >= 24) {
			currentHour = currentHour - 1;
		}
		return currentHour;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The activity is told the current index again each time this fragment resumes.
		notifyListener();
	}

	public final int getLocationIndex() {
		return locationIndex;
	}

	public final void setLocationIndex(int locationIndex) {
		this.locationIndex = locationIndex;
	}
	
}
