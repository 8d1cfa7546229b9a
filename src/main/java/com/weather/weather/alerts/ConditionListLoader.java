/*
 * Builds the list of conditions offered for alerts: each WeatherCondition whose labelIndex is not
 * 0 becomes an entry keyed by that index, with its display name and a true flag. conditionKey
 * gives the "condition:N" key that AlertCheckTask passes to isAlertEnabled, so label 5 gives
 * "condition:5".
 */
package com.weather.weather.alerts;

import android.content.Context;

import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherFormatter;

public final class ConditionListLoader {
    public static ConditionList loadConditions(Context context) {
        ConditionList conditionList = new ConditionList();
        try {
            WeatherCondition[] conditions = WeatherCondition.values();
            int count = conditions.length;
            for (int index = 0; index < count; index++) {
                WeatherCondition condition = conditions[index];
                String label = "" + condition.labelIndex;
                if (!label.equals("0")) {
                    conditionList.add(label, WeatherFormatter.getConditionName(context, condition, false), Boolean.valueOf(true));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conditionList;
    }

    public static String conditionKey(int labelIndex) {
        return "condition:" + labelIndex;
    }
}
