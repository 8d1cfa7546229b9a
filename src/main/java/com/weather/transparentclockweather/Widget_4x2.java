/*
 * Widget provider that reports size code 42 and looks up only its own placed instances.
 */
package com.weather.transparentclockweather;

public class Widget_4x2 extends BaseWidgetProvider

{
    @Override
    public final int getWidgetSize() {
        return 42;
	}

    
    @Override
    public final Class getWidgetClass()
	{
		return Widget_4x2.class;
	}
}
