/*
 * Pages through the daily forecasts of a single location, one DailyForecastFragment per day. All
 * shared state lives in static fields of WeatherFutureForecastActivity: locationIndex selects the
 * location, forecastType selects the page kind, and pageCache maps a position to its live
 * fragment. locationIndex must point at a loaded location before the pager first asks for its
 * count.
 */
package com.weather.weatherinterface;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.weather.location.MyLocation;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.weather.forecast.DailyForecastFragment;

public final class FutureForecastPagerAdapter extends FragmentStatePagerAdapter {

	public FutureForecastPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Returns the cached live page for this day index, or else a new, uncached fragment from
	 * getItem.
	 */
	public final Fragment getFragment(int key) {
		if (WeatherFutureForecastActivity.pageCache.get(key) != null)
			return (Fragment) WeatherFutureForecastActivity.pageCache.get(key);
		else
			return getItem(key);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		// Clears the cache entry so getFragment cannot return a destroyed page.
		WeatherFutureForecastActivity.pageCache.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public final int getCount() {
		// The count is the size of the selected location's daily forecast list, so an empty list
		// gives zero pages.
		return MyLocation.locations.getLocation(WeatherFutureForecastActivity.locationIndex).weatherData.getDailyForecasts().size();
	}

	@Override
	public final Fragment getItem(int position) {

		switch(WeatherFutureForecastActivity.forecastType) {

		// Each forecast type, listed or not, yields a day page.
		default:
		case DayForecast:
			DailyForecastFragment frag = new DailyForecastFragment();
			// Location comes from the static index, and the pager position becomes the day index.
			frag.setArguments(WeatherFutureForecastActivity.createArguments(WeatherFutureForecastActivity.locationIndex, position));
			frag.setLocationIndex(WeatherFutureForecastActivity.locationIndex);
			frag.setDayIndex(position);
			return frag;

		}

	}

	@Override
	public final int getItemPosition(Object object) {
		// Pages are rebuilt only when forecastType has moved away from DayForecast.
		if (object instanceof DailyForecastFragment && WeatherFutureForecastActivity.forecastType != FutureForecastType.DayForecast)
			return PagerAdapter.POSITION_NONE;
		return PagerAdapter.POSITION_UNCHANGED;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		DebugLog.log("@ instantiateItem - putting fragment " + position);
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// The fragment may be restored or newly made; either way it is cached under its position.
		WeatherFutureForecastActivity.pageCache.put(position, fragment);
		return fragment;
	}
}
