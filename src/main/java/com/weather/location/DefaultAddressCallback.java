package com.weather.location;

import java.util.List;

/**
 * Keeps one task's result for the AddressLookup polling loop that started it.
 */
final class DefaultAddressCallback extends AddressCallback
{
  volatile List found = null;

  @Override
  public final void onAddressesFound(List addresses) { found = addresses; }
}
