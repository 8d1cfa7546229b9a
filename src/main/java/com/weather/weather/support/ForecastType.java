/*
 * Kinds of forecast view, each with a numeric code 0 to 5; alert notifications pass
 * CurrentForecast as an intent extra.
 */
package com.weather.weather.support;

public enum ForecastType
{
  ForecastNone(0),
  CurrentForecast(1),
  FutureForecast(2),
  HourlyForecast(3),
  WindHourlyForecast(4),
  MoonForecast(5);

  public final int code;

  private ForecastType(int code)
  {
    this.code = code;
  }
}
