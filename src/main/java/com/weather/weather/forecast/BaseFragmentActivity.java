/*
 * Holds one static selected index, shared by every subclass and readable without an instance.
 */
package com.weather.weather.forecast;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	public static int selectedIndex = 0;

	public static int getSelectedIndex() {
		return selectedIndex;
	}
	
}
