/*
 * Shows one swipeable page per saved location, with every page built as the fragment class that
 * matches the activity's current forecastType. Live fragments are recorded by position in the
 * activity's forecastFragments map when instantiated and dropped when destroyed, so getFragment
 * can reach the page on screen. When forecastType changes, getItemPosition reports each page of
 * the old class as gone, so a data-set change makes the pager rebuild those pages through getItem
 * with the new type.
 */
package com.weather.weatherinterface;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.weather.location.MyLocation;
import com.weather.weather.forecast.CurrentForecastFragment;
import com.weather.weather.forecast.FutureForecastFragment;
import com.weather.weather.forecast.HourlyForecastFragment;
import com.weather.weather.forecast.MoonForecastFragment;
import com.weather.weather.forecast.WindForecastFragment;
import com.weather.weather.support.ForecastType;

final class ForecastPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Owner activity, read on each call for forecastType, forecastFragments and createPageArgs.
	 */
	final WeatherForecastActivity activity;

	public ForecastPagerAdapter(WeatherForecastActivity a, FragmentManager fm) {
		super(fm);
		this.activity = a;
	}

	/**
	 * Returns the live fragment cached for this position, or else a new, detached fragment from
	 * getItem that is neither cached nor added to the pager.
	 */
	public final Fragment getFragment(int key) {
		if (activity.forecastFragments.get(key) != null)
			return (Fragment) activity.forecastFragments.get(key);
		else
			return getItem(key);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		activity.forecastFragments.get(position);
		// Drops the cache entry before the base class destroys the fragment, so getFragment stops
		// handing out a page that is being torn down.
		activity.forecastFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public final int getCount() {
		// Page count follows the number of locations, one page per location index.
		return MyLocation.locations.count();
	}

	@Override
	public final Fragment getItem(int position) {
		// The page class is fixed at creation time. Any type not listed falls through default into
		// CurrentForecast and gets a current-forecast page.
		switch(activity.forecastType) {

		case HourlyForecast:
			HourlyForecastFragment hourlyFrag = new HourlyForecastFragment();
			// Position is passed twice, once in the argument bundle and once through the setter,
			// and both name the same location index.
			hourlyFrag.setArguments(activity.createPageArgs(position));
			hourlyFrag.setLocationIndex(position);
			return hourlyFrag;

		case WindHourlyForecast:
			WindForecastFragment windFrag = new WindForecastFragment();
			windFrag.setArguments(activity.createPageArgs(position));
			windFrag.setLocationIndex(position);
			return windFrag;

		case FutureForecast:
			FutureForecastFragment futureFrag = new FutureForecastFragment();
			futureFrag.setArguments(activity.createPageArgs(position));
			futureFrag.setLocationIndex(position);
			return futureFrag;

		case MoonForecast:
			MoonForecastFragment moonFrag = new MoonForecastFragment();
			moonFrag.setArguments(activity.createPageArgs(position));
			moonFrag.setLocationIndex(position);
			return moonFrag;

		default:
		case CurrentForecast:
			CurrentForecastFragment currentFrag = new CurrentForecastFragment();
			currentFrag.setArguments(activity.createPageArgs(position));
			currentFrag.setLocationIndex(position);
			return currentFrag;

		}

	}

	@Override
	public final int getItemPosition(Object object) {
		// For example, if a CurrentForecastFragment is showing and forecastType becomes
		// HourlyForecast, this returns POSITION_NONE, so the pager discards it and asks getItem
		// for an hourly page.
		if (object instanceof CurrentForecastFragment && activity.forecastType != ForecastType.CurrentForecast)
			return PagerAdapter.POSITION_NONE;
		if (object instanceof FutureForecastFragment && activity.forecastType != ForecastType.FutureForecast)
			return PagerAdapter.POSITION_NONE;
		if (object instanceof HourlyForecastFragment && activity.forecastType != ForecastType.HourlyForecast)
			return PagerAdapter.POSITION_NONE;
		if (object instanceof WindForecastFragment && activity.forecastType != ForecastType.WindHourlyForecast)
			return PagerAdapter.POSITION_NONE;
		if (object instanceof MoonForecastFragment && activity.forecastType != ForecastType.MoonForecast)
			return PagerAdapter.POSITION_NONE;
		return PagerAdapter.POSITION_UNCHANGED;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// The base class returns either a fragment restored from saved state or a new one from
		// getItem; caching after the call covers both cases.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		activity.forecastFragments.put(position, fragment);
		return fragment;
	}
}
