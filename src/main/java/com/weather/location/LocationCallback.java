package com.weather.location;

import android.location.Location;

/**
 * This class is used to get responses when a location has been obtained. Using this,
 * you can specify a routine to call when a location is obtained.
 * 
 */
public abstract class LocationCallback
{
  /**
   * MyLocation hands externalCallback only locations it judged better than lastLocation.
   */
  public abstract void onLocation (final Location location);
}
