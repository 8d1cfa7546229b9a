/*
 * Widget provider that reports size code 433 and looks up only its own placed instances.
 */
package com.weather.transparentclockweather;

public class Widget_4x3_d extends BaseWidgetProvider
{
    @Override
    public final int getWidgetSize() {
        return 433;
	}

    
    @Override
    public final Class getWidgetClass()
	{
		return Widget_4x3_d.class;
	}
}
