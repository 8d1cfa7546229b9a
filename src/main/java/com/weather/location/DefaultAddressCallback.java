package com.weather.location;

import java.util.List;

/**
 * Hands task results to AddressLookup's shared field, which its polling loop waits on.
 */
final class DefaultAddressCallback extends AddressCallback
{
  @Override
  public final void onAddressesFound(List addresses1) { AddressLookup.addresses = addresses1; }
}
