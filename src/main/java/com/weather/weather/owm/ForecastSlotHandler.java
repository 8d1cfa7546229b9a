/*
 * Reads a three-hour forecast document into a WeatherData that already holds the current
 * conditions and the daily forecasts. Each time element adds one HourlyEntry to a single
 * DayForecast block. At the forecast element the block is taken as the last one in the result, or,
 * when none exists, created from the first daily forecast's date and day names. Slot hours are
 * shifted from UTC using the time zone kept with the current conditions. Each later element writes
 * into the newest slot, and wind chill and dew point are derived from values read earlier in the
 * same slot.
 */
package com.weather.weather.owm;

import com.weather.weather.WeatherUtils;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.NumberParser;
import com.weather.weather.support.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ForecastSlotHandler extends DefaultHandler {

	private WeatherData result = null;

	private boolean inForecast = false;

	DayForecast currentBlock = null;
	DailyForecast currentDay = null;
	HourlyEntry currentSlot = null;

	public ForecastSlotHandler(WeatherData newResult) {
		this.result = newResult;
	}

	public final WeatherData getResult() {
		return result;
	}

	@Override
	public final void characters(char[] data, int start, int length) {
	}

	@Override
	public final void endDocument() {}

	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equalsIgnoreCase("forecast")) {
			inForecast = false;
		}
	}

	@Override
	public final void startDocument() {
		if (result == null) {
			result = new WeatherData();
		}
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
		if (localName.equalsIgnoreCase("forecast")) {
			inForecast = true;
			// Reusing an existing block means a later forecast section appends to the same hours
			// list instead of starting a new block.
			currentBlock = result.getLastDayForecast();
			if (currentBlock == null) {
				result.getDayForecasts().add(new DayForecast());

				currentBlock = result.getLastDayForecast();
				// Requires at least one daily forecast in the result, because the block's first
				// day and date are copied from it.
				currentDay = result.getFirstDailyForecast();
				currentBlock.dayOfWeek = currentDay.dayOfWeek;
				currentBlock.firstDayOfWeek = currentDay.dayOfWeek;
				currentBlock.date = currentDay.date;
				currentBlock.dayName = currentDay.displayName;
				currentBlock.firstDayName = currentDay.displayName;

			}
		}

		if (localName.equalsIgnoreCase("time")) {
			// Make the next record
			currentSlot = new HourlyEntry();
			// Slots are appended in document order, and currentSlot stays the target until the
			// next time element.
			currentBlock.hours.add(currentSlot);
			// <time from="2012-11-13T15:00:00" to="2012-11-13T18:00:00">

			// from is UTC; the hour is the place's, by the offset kept with the current conditions
			currentSlot.startHour = (NumberParser.parseHour(attributes.getValue("from")) * 60 + StringUtils.toTimeZone(result.getCurrent().timezone).getRawOffset() / 60000 + 1440) / 60 % 24;
			// startHour is (UTC hour × 60 + offset minutes + 1440) / 60 % 24, and the 1440 keeps
			// negative offsets from going below zero: from 15:00 at +330 minutes,
			// (900+330+1440)/60 = 44, % 24 = 20; at −480 minutes, 1860/60 = 31, giving 7.
			currentSlot.hour = currentSlot.startHour;

		} else if (localName.equalsIgnoreCase("symbol")) {
			// <symbol number="802" name="scattered clouds" var="03d"/>
			currentSlot.description = attributes.getValue("name");
			currentSlot.condition = WeatherCodeMapper.toCondition(Integer.parseInt(attributes.getValue("number")));

		} else if (localName.equalsIgnoreCase("windDirection")) {
			try {
				// Degrees are truncated to an int, so "245.7" becomes "245"; unparsable text gives
				// "0".
				currentSlot.windDegrees = "" + (int) Float.parseFloat(attributes.getValue("deg"));
			} catch (NumberFormatException e) {
				currentSlot.windDegrees = "0";
			}
			currentSlot.windCode = attributes.getValue("code");

		} else if (localName.equalsIgnoreCase("windSpeed")) {
			try {
				// m/s times 3.6 gives an unformatted km/h string, which the temperature branch
				// uses, so windSpeed must come before temperature.
				currentSlot.windSpeed = "" + Float.parseFloat(attributes.getValue("mps")) * 3.6;
			} catch (NumberFormatException e) {
				currentSlot.windSpeed = "0";
			}
		} else if (localName.equalsIgnoreCase("temperature")) {
			// unit="celsius" value="10.33" min="6.47"
			// max="11.25"
			try {
				currentSlot.temperature = attributes.getValue("value");
				// This chill is replaced at humidity by getWindChillText, which works from the
				// stored text values.
				currentSlot.windChill = WeatherUtils.getWindChill(Float.parseFloat(attributes.getValue("value")), currentSlot.windSpeed);

			} catch (NumberFormatException e) {
				currentSlot.temperature = "0";
				currentSlot.windChill = "0";
			}
		} else if (localName.equalsIgnoreCase("precipitation")) {

			// no value attribute => "0"
			try {
				// A precipitation element without a value attribute gives "0".
				if (attributes.getValue("value") == null) {
					currentSlot.precipitation = "0";
				} else {
					currentSlot.precipitation = attributes.getValue("value");
				}
			} catch (Exception e) {
				currentSlot.precipitation = "0";
			}
		} else if (localName.equalsIgnoreCase("pressure")) {
			currentSlot.pressure = attributes.getValue("value");
			// <pressure value="1003.25" unit="hPa" />
		} else if (localName.equalsIgnoreCase("humidity")) {
			currentSlot.humidity = attributes.getValue("value");
			// Runs after temperature and wind speed are stored, so humidity must follow them
			// within each time element.
			currentSlot.windChill = WeatherUtils.getWindChillText(currentSlot.temperature, currentSlot.windSpeed);
			currentSlot.dewPoint = WeatherUtils.getDewPointText(currentSlot.temperature, currentSlot.humidity);

		} else if (localName.equalsIgnoreCase("clouds")) {
			// clouds are not used
		}
	}

}
