/*
 * Keeps the alerts dialog's checkbox array and its condition list flags in step as each box is
 * toggled; nothing is stored until the OK listener writes the flags.
 */
package com.weather.transparentclockweather.preferences;

import android.content.DialogInterface;

final class ConditionCheckListener implements DialogInterface.OnMultiChoiceClickListener {

    final ConditionsDialogFragment dialogFragment;

    ConditionCheckListener(ConditionsDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        dialogFragment.checkedStates[which] = isChecked;
        dialogFragment.conditions.setFlag(which, isChecked);
    }
}
