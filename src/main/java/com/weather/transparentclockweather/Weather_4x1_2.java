/*
 * Widget provider whose instances are found by this class and updated with size code 412.
 */
package com.weather.transparentclockweather;

public class Weather_4x1_2 extends BaseWidgetProvider
{
	@Override
	public final int getWidgetSize() {
		return 412;
	}

	@Override
	public final Class getWidgetClass()
	{
		return Weather_4x1_2.class;
	}
}
