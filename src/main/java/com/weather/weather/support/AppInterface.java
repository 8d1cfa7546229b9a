package com.weather.weather.support;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherProvider;

import java.io.File;

/**
 * Callbacks the library needs from the host app. An implementation must be installed with
 * AppHolder.setInstance before any alert or fetch code runs.
 */
public abstract interface AppInterface {
	public abstract boolean isPremium();

	public abstract String getAppVersion();

	public abstract boolean isNightMode();

	public abstract boolean isDebug();

	public abstract boolean isNetworkAvailable();

	public abstract boolean areAlertsEnabled();

	public abstract boolean isWidgetEnabled();

	public abstract boolean isMetric();

	public abstract String getStationId();

	public abstract String getApiKey();

	public abstract String getCityName();

	public abstract String getLocation();

	public abstract String getTimeZoneId();

	public abstract String getUserId();

	public abstract boolean isSetupDone();

	public abstract String getUnits();

	public abstract WeatherProvider getWeatherSource();

	/**
	 * Used as the pattern for android.text.format.DateFormat when building the alert ticker.
	 */
	public abstract CharSequence getDateFormat();

	public abstract boolean isLocationEnabled();

	public abstract String getProvider();

	public abstract boolean isTablet();

	public abstract void setMetric(boolean enabled);

	public abstract boolean isOnline();

	public abstract boolean isFirstRun();

	/**
	 * Compared with each hourly condition so the same condition is not alerted twice. setCondition
	 * stores the one last alerted.
	 */
	public abstract WeatherCondition getLastCondition();

	public abstract Context getContext();

	public abstract void reload();

	public abstract void startRefresh();

	public abstract void stopRefresh();

	public abstract File getDataDir();

	public abstract String getLanguage2();

	public abstract void setLoggingEnabled(boolean enabled);

	public abstract boolean isLoggingEnabled();

	public abstract void log(String message);

	public abstract void setCondition(WeatherCondition condition);

	public abstract void setAlertsEnabled(boolean enabled);

	/**
	 * Called before every network or cache fetch in WeatherHttp.
	 */
	public abstract void markNetworkBusy();

	/**
	 * Keys come from ConditionListLoader.conditionKey, in the form "condition:<labelIndex>".
	 */
	public abstract boolean isAlertEnabled(String key);

	public abstract Class getAlertActivity();

	public abstract int getConditionIcon(WeatherCondition condition,
			boolean isNight);

	public abstract int getConditionColor(WeatherCondition condition,
			boolean isNight);

	public abstract Drawable getConditionDrawable(WeatherCondition condition,
			boolean isNight);

	/**
	 * Must be paired with endTask. AlertScheduler skips alert checks while getPendingTaskCount is
	 * non-zero.
	 */
	public abstract void beginTask();

	public abstract void endTask();

	public abstract int getPendingTaskCount();

	public abstract String getSearchQuery();

	public abstract File getCacheFile(String name);

	public abstract String getUnitSystem();
}
