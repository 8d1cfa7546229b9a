/*
 * Widget provider that reports size code 423 and looks up only its own placed instances.
 */
package com.weather.transparentclockweather;

public class Widget_4x2_d extends BaseWidgetProvider

{
    @Override
    public final int getWidgetSize() {
        return 423;
	}

    
    @Override
    public final Class getWidgetClass()
	{
		return Widget_4x2_d.class;
	}
}
