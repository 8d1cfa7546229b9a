/*
 * Contract the host app supplies to the weather code: preference reads such as units, formats and
 * alert switches, shared state such as the last alert condition, logging, and a counter of running
 * tasks. Callers reach it through AppHolder.getInstance.
 */
package com.weather.weather.support;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherProvider;

import java.io.File;

public abstract interface AppInterface {
	public abstract boolean showMoonPhase();

	public abstract String getDailyDateFormat();

	public abstract boolean isMetric();

	public abstract boolean isDebug();

	public abstract boolean useGpsLocation();

	/**
	 * Master alert switch that checkAlerts tests before scanning.
	 */
	public abstract boolean areAlertsEnabled();

	public abstract boolean showLocationTimezone();

	public abstract boolean isCelsius();

	public abstract String getTemperatureUnit();

	public abstract String getBroadcastAction();

	public abstract String getLocationUpdateAction();

	public abstract String getLanguage();

	public abstract String getTimeChangedAction();

	public abstract String getTimeFormat();

	public abstract boolean getUseMyLocation();

	public abstract String getCacheDirectory();

	public abstract WeatherProvider getProvider();

	/**
	 * Pattern passed to DateFormat.format for the alert notification date.
	 */
	public abstract CharSequence getDateFormat();

	public abstract boolean is24HourClock();

	public abstract String getPressureUnit();

	public abstract boolean showMoonPhaseIfDay();

	public abstract void setShowExtraWeatherInfo(boolean enabled);

	public abstract boolean showExtraWeatherInfo();

	public abstract boolean notifyOnLocationChanges();

	/**
	 * AlertCheckTask compares upcoming conditions against this value to avoid repeating an alert.
	 */
	public abstract WeatherCondition getLastCondition();

	public abstract Context getContext();

	public abstract void playLocationChangedSound();

	public abstract void onTaskStarted();

	public abstract void onTaskFinished();

	public abstract File getDataDir();

	public abstract String getAddressLanguage();

	public abstract void setScrollAtTop(boolean enabled);

	public abstract boolean useCompactLayout();

	/**
	 * Shown classes tag their messages, as "[alr]" for alerts and "[http]" for network and cache.
	 */
	public abstract void log(String message);

	public abstract void setCondition(WeatherCondition condition);

	public abstract void setLocationUpdating(boolean enabled);

	/**
	 * WeatherHttp calls this on every path that returns a stream: raw, cached or downloaded.
	 */
	public abstract void trackFetch();

	/**
	 * Receives keys built by ConditionListLoader.conditionKey, such as "condition:5".
	 */
	public abstract boolean isAlertEnabled(String key);

	public abstract Class getDetailActivity();

	public abstract int getIconResId(WeatherCondition condition,
			boolean isNight);

	public abstract int getBackgroundResId(WeatherCondition condition,
			boolean isNight);

	public abstract Drawable getIconDrawable(WeatherCondition condition,
			boolean isNight);

	/**
	 * AlertCheckTask calls beginTask before a check and endTask when it finishes or is cancelled.
	 */
	public abstract void beginTask();

	public abstract void endTask();

	/**
	 * AlertScheduler schedules a check only when this is 0.
	 */
	public abstract int getPendingTaskCount();

	public abstract String getWindUnit();

	public abstract File getDirectory(String name);

	public abstract String getDistanceUnitPref();

	public abstract String getPrecipitationUnit();

	public abstract boolean useDrawableIcons();
}
