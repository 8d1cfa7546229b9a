/*
 * Widget provider that reports size code 41 and looks up only its own placed instances.
 */
package com.weather.transparentclockweather;

public class Widget_4x1 extends BaseWidgetProvider
{
    @Override
    public final int getWidgetSize() {
        return 41;
	}

    
    @Override
    public final Class getWidgetClass()
	{
		return Widget_4x1.class;
	}
}
