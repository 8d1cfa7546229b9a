/*
 * Reads a daily forecast XML document into the WeatherData passed in, or into a new one when none
 * was passed. Each time element appends one DailyForecast, which the elements after it fill in.
 * currentDay always refers to the last appended day, so time must precede that day's symbol,
 * temperature, precipitation, wind, pressure and humidity elements. The first rain amount seen is
 * also copied into the current conditions, so those must already exist in the result.
 * ForecastSlotHandler later reads the first of these days.
 */
package com.weather.weather.owm;

import com.weather.weather.WeatherUtils;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.model.WeatherData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ForecastHandler extends DefaultHandler {

	private WeatherData result = null;

	private boolean inForecast = false;

	private String text = "";
	private int counter = 0;

	DailyForecast currentDay = null;
	/**
	 * Set once the first rain amount has been copied to the current conditions and never cleared,
	 * so each handler instance makes at most one copy.
	 */
	boolean rainRecorded = false;

	/**
	 * A null argument is replaced with a new WeatherData in startDocument.
	 */
	public ForecastHandler(WeatherData newResult) {
		result = newResult;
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
		}

		if (localName.equalsIgnoreCase("time")) {
			result.getDailyForecasts().add(new DailyForecast());
			currentDay = result.getLastDailyForecast();
			Date date = Calendar.getInstance().getTime();
			try {
				// "2012-11-13" gives date "121113". On a ParseException the date stays at
				// now, so the day is stamped as today.
				date = (new SimpleDateFormat("yyyy-MM-dd")).parse(attributes.getValue("day"));
				currentDay.date = new SimpleDateFormat("yyMMdd").format(date);
			} catch (ParseException e) {
				currentDay.date = new SimpleDateFormat("yyMMdd").format(date);
			}

			// The day of week and name come from the parsed date, or from today after a parse
			// failure; displayName starts as that day name.
			currentDay.dayOfWeek = WeatherUtils.getDayOfWeek(date);
			currentDay.dayName = WeatherUtils.getDayName(currentDay.dayOfWeek);
			currentDay.displayName = currentDay.dayName;

		} else if (localName.equalsIgnoreCase("sun")) {

		} else if (localName.equalsIgnoreCase("symbol")) {
			// <symbol number="802" name="scattered clouds" var="03d"/>
			currentDay.description = attributes.getValue("name");
			currentDay.condition = WeatherCodeMapper.toCondition(Integer.parseInt(attributes.getValue("number")));
			// The forecast icon is always blank; only the description and mapped condition come
			// from symbol.
			currentDay.icon = "";

		} else if (localName.equalsIgnoreCase("temperature")) {

			// <temperature unit="celsius" day="1.51" min="1.51" max="1.51" night="1.51" eve="1.51" morn="1.51" />
			currentDay.high = (int) Math.round(Double.parseDouble(attributes.getValue("max")));
			// Both bounds are rounded half up: max "1.51" gives high 2, and min "1.49" would give
			// low 1.
			currentDay.low = (int) Math.round(Double.parseDouble(attributes.getValue("min")));

		} else if (localName.equalsIgnoreCase("precipitation")) {

			// type="rain" value="1.56"
			// no type attributes => "0"
			if (!(attributes.getValue("type") == null) && attributes.getValue("type").equals("rain")) {
				currentDay.precipitation = attributes.getValue("value");

				// Only the first rain value in the document reaches the current conditions: days
				// with 1.56 and then 0.4 set the current precipitation to "1.56".
				if (!rainRecorded) {
					rainRecorded = true;
					result.getCurrent().precipitation = currentDay.precipitation;
				}
			} else {
				// A missing type and any type other than rain, such as snow, both give "0".
				currentDay.precipitation = "0";
			}

		} else if (localName.equalsIgnoreCase("temperature")) {

			try {
				currentDay.low = Float.parseFloat(attributes.getValue("max"));
			} catch (NumberFormatException e) {
				currentDay.high = 0f;
			}

			try {
				currentDay.high = Float.parseFloat(attributes.getValue("min"));
			} catch (NumberFormatException e) {
				currentDay.high = 0f;
			}

		}

		else if (localName.equalsIgnoreCase("windSpeed")) {
			// <windSpeed mps="2.17" name="Light breeze"/>
			try {
				// mps times 3.6 gives km/h as an unformatted decimal string, so 2.17 becomes about
				// 7.81; a non-numeric value gives "0".
				currentDay.windSpeed = "" + (Float.parseFloat(attributes.getValue("mps")) * 3.6);
			} catch (NumberFormatException e) {
				currentDay.windSpeed = "0";
			}
		} else if (localName.equalsIgnoreCase("windDirection")) {
			// These attributes are stored as given and are null when absent.
			currentDay.windDegrees = attributes.getValue("deg");
			currentDay.windCode = attributes.getValue("code");
			currentDay.windName = attributes.getValue("name");
		} else if (localName.equalsIgnoreCase("pressure")) {
			currentDay.pressure = attributes.getValue("value");

		} else if (localName.equalsIgnoreCase("humidity")) {
			currentDay.humidity = attributes.getValue("value");

		} else if (localName.equalsIgnoreCase("clouds")) {
			// clouds are not used
		}
	}
}
