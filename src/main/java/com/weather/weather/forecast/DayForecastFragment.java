/*
 * Forecast fragment for one day of the current location: it reads its day number from the
 * "forecast_day" argument and reports that number, instead of the location index, to the listener
 * whenever it resumes.
 */
package com.weather.weather.forecast;

import android.os.Bundle;

import com.weather.weather.Constants;
import com.weather.weather.model.DailyForecast;

public class DayForecastFragment extends ForecastFragment {

	private int dayIndex = 0;
	
	public final DailyForecast getDayData(int index) {
		
		// Uses the clamped location from getWeatherData, so the day is looked up in that
		// location's forecast.
		return getWeatherData().getDailyForecast(index);
	}
	
	@Override
	public final void notifyListener() {
		try {
			listener.onLocationUpdate(dayIndex);	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	@Override
	public final int getBackgroundRes() {
		return Constants.BACKGROUND_RES;
	}
	
	@Override
	public final int getTextRes() {
		return Constants.TEXT_RES;
	}
	
	@Override
	public int getAccentRes() {
		return Constants.ACCENT_RES;
	}
	
	
	
	@Override
	public void onCreate(Bundle arguments) {
		super.onCreate(arguments);

		try {
			// Runs after the base onCreate has read location_index; a missing arguments bundle is
			// caught and leaves dayIndex at 0.
			dayIndex = getArguments().getInt("forecast_day");
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	public final void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}

}
