/*
 * Builds the weather alerts multi-choice dialog. Each time the dialog is created it reloads the
 * condition list and labels the rows with the condition values. It pre-checks each row from a
 * stored boolean keyed by the condition number parsed from the row's name. The list and the
 * checked array are package fields, so ConditionCheckListener can update them and
 * SaveConditionsClickListener can write the flags back when OK is pressed.
 */
package com.weather.transparentclockweather.preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.weather.alerts.ConditionList;
import com.weather.weather.alerts.ConditionListLoader;

public final class ConditionsDialogFragment extends DialogFragment {
    ConditionList conditions = null;
    boolean checkedStates[] = null; // Flag for the check boxes in the list

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        conditions = ConditionListLoader.loadConditions(this.getActivity());

        CharSequence[] stringArray = new CharSequence[conditions.size()];
        for (int i = 0; i < conditions.size(); i++) {
            stringArray[i] = conditions.getValue(i);
        }

        checkedStates = new boolean[conditions.size()];
        for (int i = 0; i < conditions.size(); i++) {
            // If a name is not numeric the number stays 0, so that row reads its state from the
            // key for condition 0, and it is later saved under that key too.
            int conditionNumber = 0;
            try {
                conditionNumber = Integer.parseInt(conditions.getName(i));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            checkedStates[i] = WidgetSettings.preferences.getBoolean(ConditionListLoader.conditionKey(conditionNumber), false);
            // Copying the stored state into the list flags means rows the user never touches still
            // save their current value on OK.
            conditions.setFlag(i, checkedStates[i]);
        }

        // chain the builder and convenient dialog construction
        builder
                .setTitle(              getResources().getString(R.string.weather_alerts))
                .setMultiChoiceItems(   stringArray, this.checkedStates,
                                        new ConditionCheckListener(this))
                .setPositiveButton(     getResources().getString(R.string.btnOk),       new SaveConditionsClickListener(this))
                .setNegativeButton(     getResources().getString(R.string.btnCancel),   new CancelClickListener(this));

        return builder.create();
    }
}
