package com.weather.location;

import java.util.List;

/**
 * This class is used to get responses from the AsyncTask that calls the
 * Google geocoding service for address lookups. Using this, you can specify
 * a routine to call when the addresses are obtained.
 *
 */
public abstract class AddressCallback
{
  /**
   * Called with the list of obtained addresses.
   * 
   * @param addresses	List of obtained addresses
   */
  public  void onAddressesFound(List addresses) { }  
}
