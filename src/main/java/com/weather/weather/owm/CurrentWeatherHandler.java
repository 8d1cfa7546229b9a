/*
 * Reads one current-conditions XML document through SAX callbacks into a WeatherData. The
 * WeatherData is created at document start, and getResult returns it. A city element creates a
 * fresh CurrentConditions and points currentCity at it; later elements write their attributes into
 * that object, so city must come first. The wind flag limits speed and direction to elements
 * nested inside wind. Some values are derived from values read earlier in the stream, so element
 * order matters. precipitation is always written as "0" here, and ForecastHandler can later
 * overwrite it with the first rain amount of the forecast.
 */
package com.weather.weather.owm;

import com.weather.weather.WeatherUtils;
import com.weather.weather.model.CurrentConditions;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.ErrorLogger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class CurrentWeatherHandler extends DefaultHandler {

	/**
	 * Created in startDocument and filled only in startElement, so it is null until parsing has
	 * begun.
	 */
	private WeatherData result = null;
	private boolean inCity = false;
	/**
	 * True between the wind start and end tags; speed and direction are read only while it is set.
	 */
	private boolean inWind = false;

	/**
	 * The conditions object created at the last city element; every other branch writes into it.
	 */
	CurrentConditions currentCity = null;

	/**
	 * Returns the current time when the text is null, empty, not exactly 19 characters, or
	 * unparsable. For example, "2012-11-13T15:00:00" is read as UTC, the time the service gives.
	 */
	private Calendar parseTime(String time) {
		Calendar cal = Calendar.getInstance();
		try {
			if (!ErrorLogger.isEmpty(time) && time.length() == 19) {
				cal.setTime((new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")).parse(time.substring(0, 19) + "+0000"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cal;
	}

	/**
	 * Builds the current instant with hour and minute set to 0, and with year, month and day
	 * copied from fresh instances, so the date is today's in the default time zone; it is the
	 * fallback for sunrise and sunset.
	 */
	private Calendar todayAtMidnight() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		c.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
		c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		return c;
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
		if (localName.equalsIgnoreCase("city")) {
			inCity = false;
		} else if (localName.equalsIgnoreCase("wind")) {
			inWind = false;
		}
	}

	@Override
	public final void startDocument() {
		// A second parse with the same handler writes into the same WeatherData instead of
		// replacing it.
		if (result == null) {
			result = new WeatherData();
		}
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {

		// Each city element discards any earlier current conditions. date is today's local
		// date, e.g. 13 Nov 2012 gives "121113".
		if (localName.equalsIgnoreCase("city")) {
			result.setCurrent(null);
			result.setCurrent(new CurrentConditions());

			inCity = true;

			Date date = Calendar.getInstance().getTime();
			currentCity = result.getCurrent();
			currentCity.date = new SimpleDateFormat("yyMMdd").format(date);

		} else if (localName.equalsIgnoreCase("sun")) {
			currentCity.sunrise = parseTime(attributes.getValue("rise"));
			currentCity.sunset = parseTime(attributes.getValue("set"));

			// If rise equals set there is no daylight span, so both fall back to today at
			// midnight.
			if (currentCity.sunrise.getTimeInMillis() == currentCity.sunset.getTimeInMillis()) {
				currentCity.sunrise = todayAtMidnight();
				currentCity.sunset = todayAtMidnight();
			}

			// Both timestamps are the parse time, because the service's lastupdate element is
			// ignored below.
			currentCity.updatedAt = Calendar.getInstance();
			currentCity.localTime = Calendar.getInstance();

		} else if (localName.equalsIgnoreCase("temperature")) {
			// value="90.7"
			currentCity.temperature = Math.round(Double.parseDouble(attributes.getValue("value")));

			currentCity.temperatureText = "";

		} else if (localName.equalsIgnoreCase("humidity")) {
			// value="71" unit="%"
			currentCity.humidity = attributes.getValue("value");
		} else if (localName.equalsIgnoreCase("pressure")) {
			// value="1003" unit="hPa"
			currentCity.pressure = WeatherUtils.normalizeNumber(attributes.getValue("value"));

			// Only values from elements seen before pressure are in place here; the wind chill
			// waits for the wind speed, which follows.
			currentCity.dewPoint = WeatherUtils.computeDewPoint(currentCity.temperature, currentCity.humidity);

			AppHolder.getInstance();

		}

		if (localName.equalsIgnoreCase("wind")) {
			inWind = true;
		} else if (localName.equalsIgnoreCase("speed")) {
			if (inWind) {
				// unit="m/s" value="4.2"
				DecimalFormat format = new DecimalFormat("#.#");
				// Speed arrives in m/s and is multiplied by 3.6 for km/h, and "#.#" keeps at most
				// one decimal: 4.2 gives 15.12, formatted as "15.1".
				currentCity.windSpeed = format.format(Double.parseDouble(attributes.getValue("value")) * 3.6D);
				// Wind chill uses the rounded temperature stored earlier, so temperature must
				// precede wind in the document.
				currentCity.windChill = WeatherUtils.getWindChill(currentCity.temperature, currentCity.windSpeed);
			}
		} else if (localName.equalsIgnoreCase("direction")) {
			// The text joins the stored speed with the code, e.g. "15.1 kmph WSW", so speed must
			// come before direction or the text carries an earlier value.
			if (inWind) {
				// code="WSW" name="West-southwest" value="245"
				currentCity.windText = currentCity.windSpeed + " kmph " + attributes.getValue("code");

				currentCity.windDegrees = attributes.getValue("value");
				currentCity.windCode = attributes.getValue("code");
				currentCity.windName = attributes.getValue("name");
			}
		} else if (localName.equalsIgnoreCase("clouds")) {
			// value="93" name="overcast clouds"
			currentCity.cloudsText = attributes.getValue("name");
		} else if (localName.equalsIgnoreCase("precipitation")) {
			currentCity.precipitation = "0";
		} else if (localName.equalsIgnoreCase("weather")) {
			// value="overcast clouds" icon="04d" number="804"
			currentCity.description = attributes.getValue("value");
			// Integer.parseInt throws on a missing or non-numeric number attribute; nothing here
			// catches it, so the exception propagates out of the parse.
			currentCity.condition = WeatherCodeMapper.toCondition(Integer.parseInt(attributes.getValue("number")));
			currentCity.icon = attributes.getValue("icon");
		} else if (localName.equalsIgnoreCase("lastupdate")) {
			// not used
		}
	}

}
