/*
 * Negative-button handler for the weather alerts dialog that does nothing; only the OK listener
 * writes to settings, so boxes toggled before Cancel are not stored.
 */
package com.weather.transparentclockweather.preferences;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final ConditionsDialogFragment dialogFragment;

    CancelClickListener(ConditionsDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // the 'Cancel/No' has no action and no result
    }
}
