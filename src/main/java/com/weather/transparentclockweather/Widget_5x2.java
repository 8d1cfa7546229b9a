/*
 * Widget provider that reports size code 52 and looks up only its own placed instances.
 */
package com.weather.transparentclockweather;

public class Widget_5x2 extends BaseWidgetProvider
{
    @Override
    public final int getWidgetSize() {
        return 52;
	}

    
    @Override
    public final Class getWidgetClass()
	{
		return Widget_5x2.class;
	}
}
