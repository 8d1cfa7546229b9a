/*
 * Dialog button listener that does nothing, so tapping the button only dismisses the dialog.
 */
package com.weather.apputilities;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

  NoOpClickListener() {
    super();
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
  }
}
