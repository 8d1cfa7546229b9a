/*
 * Widget provider that reports size code 422 and looks up only its own placed instances.
 */
package com.weather.transparentclockweather;

public class Widget_4x2_c extends BaseWidgetProvider

{
    @Override
    public final int getWidgetSize() {
        return 422;
	}

    
    @Override
    public final Class getWidgetClass()
	{
		return Widget_4x2_c.class;
	}
}
