/*
 * Callback that SeekBarPreference calls after a positive dialog close.
 */
package com.weather.seekbarpreference;

public interface ValueSavedListener
{
	public void onValueSaved();
}
