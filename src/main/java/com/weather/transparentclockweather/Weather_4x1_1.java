/*
 * Widget provider whose instances are found by this class and updated with size code 411.
 */
package com.weather.transparentclockweather;

public class Weather_4x1_1 extends BaseWidgetProvider
{
	@Override
	public final int getWidgetSize() {
		return 411;
	}

	@Override
	public final Class getWidgetClass()
	{
		return Weather_4x1_1.class;
	}
}
