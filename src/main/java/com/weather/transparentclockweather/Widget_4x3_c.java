/*
 * Widget provider that reports size code 432 and looks up only its own placed instances.
 */
package com.weather.transparentclockweather;

public class Widget_4x3_c extends BaseWidgetProvider
{
    @Override
    public final int getWidgetSize() {
        return 432;
	}

    
    @Override
    public final Class getWidgetClass()
	{
		return Widget_4x3_c.class;
	}
}
