/*
 * Widget provider that reports size code 421 and looks up only its own placed instances.
 */
package com.weather.transparentclockweather;

public class Widget_4x2_b extends BaseWidgetProvider

{
    @Override
    public final int getWidgetSize() {
        return 421;
	}

    
    @Override
    public final Class getWidgetClass()
	{
		return Widget_4x2_b.class;
	}
}
