package com.weather.location;

import android.app.ProgressDialog;

/**
 * This class is used to hand a progress dialog and the location list to a routine
 * once they are ready.
 * 
 */
public abstract class ProgressCallback
{
  /**
   * The dialog and the location list arrive together in one call.
   */
  public abstract void onDialogReady (final ProgressDialog newDialog, final LocationList loclist);
}
