/*
 * Runs one-time settings migrations when the app's version code differs from the one stored under
 * "cur_version_code". upgradeSettings compares the two, clears both debug log files, forces
 * "screenOff" off and, for a stored code above 1, applies in order each migration step whose
 * threshold is above the stored code; it then stores the current code so the steps do not run
 * again. The private helpers each carry out one step: deleting files, removing calendar keys, or
 * resetting condition flags.
 */
package com.weather.transparentclockweather.support;

import android.content.Context;

import com.weather.transparentclockweather.WidgetSettings;
import com.weather.utilities.DialogUtils;
import com.weather.utilities.calendar.CalendarLoader;
import com.weather.weather.WeatherCondition;
import com.weather.weather.alerts.ConditionList;
import com.weather.weather.alerts.ConditionListLoader;
import com.weather.weather.support.FileCache;

import java.io.File;

public final class VersionUpgrader {
    public static void upgradeSettings(Context context) {
        try {

            // A missing key reads as 1, which skips every migration step below while still
            // clearing the logs and resetting screenOff.
            int previousVersion = WidgetSettings.preferences.getInt("cur_version_code", 1);
            int curVersion = DialogUtils.getVersionCode(context);

            DebugLog.log("checkVersion " + previousVersion + " / " + curVersion);

            if (previousVersion != curVersion) {
                DebugLog.log("New version... upgrading...");

                // always clear log on version upgrade
                try {
                    File logFile = DebugLog.getLogFile();
                    if( logFile.exists()) {
                        DebugLog.log("Clearing log.");
                        logFile.delete();
                    }
                    logFile = DebugLog.getBackupLogFile();
                    if( logFile.exists()) {
                        DebugLog.log("Clearing log b.");
                        logFile.delete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Always turn Screen On on upgrade
                WidgetSettings.preferences.putBoolean("screenOff", false);

                // Every step whose bound is greater than previousVersion runs, oldest first, so
                // an upgrade over several versions applies each of their steps in turn.
                if (previousVersion > 1) {
                    // already previously installed, so need to update version

                    DebugLog.log(">>>>>>> In UpdateVersion, curVersion/previousVersion = " + curVersion + "/" + previousVersion);

                    // Later steps overwrite earlier ones: from stored code 100, weatherServer
                    // becomes "0", then "1", then "4" at the step below 118, and
                    // displayLocationTime ends false; from 115 only the steps from 118 on run,
                    // which also end at "4".
                    if (previousVersion < 106) {
                        WidgetSettings.preferences.putString("weatherServer", "0");
                    }
                    if (previousVersion < 109) {
                        WidgetSettings.preferences.putString("weatherServer", "1");
                        WidgetSettings.preferences.putBoolean("displayLocationTime", true);
                    }
                    if (previousVersion < 110) {
                        DebugLog.log("Updating version 110...");
                        WidgetSettings.preferences.putString("weatherServer", "1");
                        WidgetSettings.preferences.putBoolean("displayLocationTime", false);
                    }
                    if (previousVersion < 111) {
                        removeGtzFile();
                    } else if (previousVersion < 111) {
                        removeGtzFile();
                    }
                    if (previousVersion < 112) {
                        DebugLog.log("Updating to version 112...");

                        // reset the format if it is not one of the known ones
                        String format = WidgetSettings.preferences.getString("dailyForecastDateFormat", "M/d");
                        // Exactly these six patterns are kept; any other text, including other
                        // separators or letter case, is reset to "M/d".
                        if (!(format.equals("M/d") || format.equals("d/M") || format.equals("M.d") || format.equals("d.M")
                            || format.equals("M-d") || format.equals("d-M"))) {
                            // found incorrect
                            WidgetSettings.preferences.putString("dailyForecastDateFormat", "M/d");
                        }
                    }
                    if (previousVersion < 118) {
                        DebugLog.log("Updating version 118...");

                        // WUN is default
                        WidgetSettings.preferences.putString("weatherServer", "4");
                        WidgetSettings.preferences.putBoolean("displayLocationTime", false);
                    }
                    if (previousVersion < 127) {
                        DebugLog.log("Updating version 127...");
                        // ensure log activities are disabled by default
                        WidgetSettings.preferences.putBoolean("logActivity", false);
                    }
                    if (previousVersion < 132) {
                        DebugLog.log("Updating to version 132...");

                        String weatherServer = WidgetSettings.preferences.getString("weatherServer", AppConfig.getDefaultServerValue());
                        // Only a stored "2" is replaced by AppConfig's default value; every other
                        // value is left as it is.
                        if (weatherServer.equals("2")) {
                            WidgetSettings.preferences.putString("weatherServer", AppConfig.getDefaultServerValue());
                        }
                    }
                    if (previousVersion < 167) {
                        removeLegacyKeys();
                    }
                    // Overwrites the selection flag of every listed condition, so choices made
                    // before this step are replaced.
                    if (previousVersion < 177) {
                        migrateWeatherConditions(context);
                    }
                }
            }

            // Runs on every call, whether or not the codes differed; an exception thrown by a
            // migration step jumps to the catch below and skips this, so the stored code stays old
            // and the steps are tried again on the next call.
            WidgetSettings.preferences.putInt("cur_version_code", curVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the calendar keys that CalendarLoader.calendarKey produces for indices 0 through 9.
     */
    private static boolean removeLegacyKeys() {
        DebugLog.log("Updating to version 167...");

        for (int i=0;i<10;i++) {
            String key = CalendarLoader.calendarKey(i);
            WidgetSettings.preferences.removeKey(key);
        }

        return true;
    }

    /**
     * AppConfig.getAppDirectory also creates the app folder if it is missing, before
     * FileCache.clearFiles is called on it.
     */
    private static boolean removeGtzFile() {
        DebugLog.log("Updating to version 111...");

        // Passes the app directory and "gtz" to FileCache.clearFiles.
        String rootDir  =  AppConfig.getAppDirectory();
        File dir = new File(rootDir);
        FileCache.clearFiles(dir, "gtz");
        return true;
    }

    /**
     * Each condition's name is expected to hold its numeric label index; a name that does not
     * parse is treated as index 0, so several such names all write the key for index 0.
     */
    private static boolean migrateWeatherConditions(Context context) {
        final ConditionList conditionList = ConditionListLoader.loadConditions(context);

        for(int i=0; i< conditionList.size();i++) {
            String name = conditionList.getName(i);
            int labelIndex = 0;
            try {
                labelIndex = Integer.parseInt(name);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            boolean selected = isCloudsOrWindCondition(labelIndex);
            WidgetSettings.preferences.putBoolean(ConditionListLoader.conditionKey(labelIndex),
                    selected);
        }

        return true;
    }

    /**
     * Returns false for the twenty listed conditions and true for every other label index, so
     * migrateWeatherConditions switches on every condition except these.
     */
    private static boolean isCloudsOrWindCondition(int labelIndex) {
        return !(
                labelIndex == WeatherCondition.UNAVAILABLE.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_CLEAR.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_PARTLY_SUNNY.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_SUNNY.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_PARTLY_CLOUDY.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_MOSTLY_CLOUDY.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_MOSTLY_SUNNY.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_OVERCAST.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_CLOUDY.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_VERY_CLOUDY.labelIndex ||
                labelIndex == WeatherCondition.CLOUDS_FAIR.labelIndex ||
                labelIndex == WeatherCondition.RAIN_SHOWERS_CLEAR.labelIndex ||

                labelIndex == WeatherCondition.OTHER_WINDY.labelIndex ||
                labelIndex == WeatherCondition.OTHER_COOL.labelIndex ||
                labelIndex == WeatherCondition.OTHER_MILD.labelIndex ||
                labelIndex == WeatherCondition.OTHER_WARM.labelIndex ||
                labelIndex == WeatherCondition.OTHER_BEAUTIFUL.labelIndex ||
                labelIndex == WeatherCondition.OTHER_BREEZY.labelIndex ||
                labelIndex == WeatherCondition.OTHER_HUMID.labelIndex ||
                labelIndex == WeatherCondition.OTHER_DRY.labelIndex
        );
    }
}
