/*
 * Holds one location's weather and is kept between runs through Java serialization. The current
 * conditions sit beside two independent lists, daily summaries and hourly blocks, and their index
 * getters return null instead of throwing. lastUpdate starts at creation time, so a new object
 * counts as fresh. copyFrom lets callers refresh an object that others already hold.
 */
package com.weather.weather.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The weather of one location as the providers fill it: the current conditions, one DailyForecast
 * per day, and DayForecasts holding the hourly entries. Stored serialized in locations.xml.
 */
public final class WeatherData implements Serializable {
	/**
	 * Fixed, because changing it would make the stored data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until setCurrent is called.
	 */
	private CurrentConditions current = null;
	
	private ArrayList<DailyForecast> dailyForecasts = new ArrayList<DailyForecast>();
	
	private ArrayList<DayForecast> dayForecasts = new ArrayList<DayForecast>();
	
	/** When the data was fetched; a new object counts as fetched now. */
	private Calendar lastUpdate = Calendar.getInstance();
	
	/** Whole minutes elapsed since the given time in milliseconds. */
	public static int minutesSince(final long timeMillis) {
		// Integer division truncates: a time 150,000 ms ago gives 2.
		return (int) ((System.currentTimeMillis() - timeMillis) / 60000L);
	}
	
	/** Takes over the content of another WeatherData, keeping this object. */
	public final void copyFrom(final WeatherData data) {
		// Null input leaves this object unchanged.
		if (data == null) {
			return;
		}
		// New lists are made, so later adds or removes on either object do not affect the other.
		// The entries, the current conditions and lastUpdate are still shared.
		current = data.current;
		dailyForecasts = new ArrayList<DailyForecast>(data.dailyForecasts);
		dayForecasts = new ArrayList<DayForecast>(data.dayForecasts);
		lastUpdate = data.lastUpdate;
	}
	
	public final CurrentConditions getCurrent() {
		return current;
	}
	
	public final void setCurrent(final CurrentConditions current) {
		this.current = current;
	}
	
	public final Calendar getLastUpdate() {
		return lastUpdate;
	}
	
	public final void setLastUpdate(final Calendar lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	
	public final ArrayList<DailyForecast> getDailyForecasts() {
		// The live list, so a caller's edits change this object.
		return dailyForecasts;
	}
	
	/** The forecast of the given day, or null when there is no such day. */
	public final DailyForecast getDailyForecast(final int index) {
		if (index < 0 || index >= dailyForecasts.size()) {
			return null;
		}
		return dailyForecasts.get(index);
	}
	
	/** Today's forecast, or null when there are no days. */
	public final DailyForecast getFirstDailyForecast() {
		return getDailyForecast(0);
	}
	
	/** Null when there are no days. */
	public final DailyForecast getLastDailyForecast() {
		// An empty list gives index -1, which the range check turns into null.
		return getDailyForecast(dailyForecasts.size() - 1);
	}
	
	public final ArrayList<DayForecast> getDayForecasts() {
		return dayForecasts;
	}
	
	/** The hourly block at the given index, or null when there is no such block. */
	public final DayForecast getDayForecast(final int index) {
		if (index < 0 || index >= dayForecasts.size()) {
			return null;
		}
		return dayForecasts.get(index);
	}
	
	/** Null when there are no hourly blocks. */
	public final DayForecast getFirstDayForecast() {
		return getDayForecast(0);
	}
	
	/** Null when there are no hourly blocks. */
	public final DayForecast getLastDayForecast() {
		// As with the daily list, -1 on empty becomes null.
		return getDayForecast(dayForecasts.size() - 1);
	}
}
