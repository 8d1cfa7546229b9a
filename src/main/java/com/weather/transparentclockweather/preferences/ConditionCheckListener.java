package com.weather.transparentclockweather.preferences;

import android.content.DialogInterface;

/**
 * Keeps the checked array and the condition flags in step on each tap; saving reads only the
 * flags.
 */
final class ConditionCheckListener implements DialogInterface.OnMultiChoiceClickListener {

    final ConditionsDialogFragment ConditionsDialogFragment;

    ConditionCheckListener(ConditionsDialogFragment ConditionsDialogFragment) { // constructor
        this.ConditionsDialogFragment = ConditionsDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which indexes the list in the order built in onCreateDialog.
        ConditionsDialogFragment.checkedStates[which] = isChecked;
        ConditionsDialogFragment.conditions.setFlag(which, isChecked);
    }
}
