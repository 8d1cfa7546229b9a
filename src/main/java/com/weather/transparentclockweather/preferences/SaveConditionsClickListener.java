/*
 * Persists the alerts dialog's choices when OK is pressed: for each condition it parses the number
 * from the name and stores the flag under that condition's key. The flags come from the list as
 * ConditionCheckListener left it, seeded from settings when the dialog was built.
 */
package com.weather.transparentclockweather.preferences;

import android.content.DialogInterface;

import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.weather.alerts.ConditionListLoader;

final class SaveConditionsClickListener implements DialogInterface.OnClickListener {

    final ConditionsDialogFragment dialogFragment;

    SaveConditionsClickListener(ConditionsDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int conditionNumber = 0;
        for (int i = 0; i < dialogFragment.conditions.size(); i++) {
            DebugLog.log("Saving condition preference " +
                            ConditionListLoader.conditionKey(conditionNumber) +
                            " -> " +        dialogFragment.conditions.getName(i) +
                            ": " +          dialogFragment.conditions.getFlag(i)
            );
            try {
                // A non-numeric name falls back to 0, the same key the dialog used when loading
                // that row, so the load and the save stay paired.
                conditionNumber = Integer.parseInt(dialogFragment.conditions.getName(i));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                conditionNumber = 0;
            }
            WidgetSettings.preferences.putBoolean(ConditionListLoader.conditionKey(conditionNumber),
                    dialogFragment.conditions.getFlag(i));
        }
    }
}
