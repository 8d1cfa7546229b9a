package com.weather.weatherinterface;

/**
 * Defines interface for communication with the Locations list
 * 
 */
public interface LocationRemovedListener {
	
	/**
	 * This event will be raised when location will be deleted from this list;
	 * will be passed index of removed location
	 */
	public void onLocationRemoved(int locationIndex);
	
}
