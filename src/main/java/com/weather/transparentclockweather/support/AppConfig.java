/*
 * Holds app-wide defaults and settings lookups as static methods: ad ids picked from string
 * resources by the fixed ad provider, an app folder on external storage, the weather server choice
 * and its display name, and whether an update may run now. getServerName, isUpdateAllowed and
 * getServer read WidgetSettings.appContext or WidgetSettings.preferences, which must already be
 * set; only getServer checks preferences for null.
 */
package com.weather.transparentclockweather.support;

import android.content.Context;
import android.os.Environment;

import com.weather.ads.AdType;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.utilities.NetworkUtils;
import com.weather.weather.WeatherProvider;

import java.io.File;

/**
 *  Configuration that has default values
 */
public final class AppConfig {
    static private int counter = 0;

    @SuppressWarnings("UnusedDeclaration")
    public static int getAdProvider() {
        return AdType.ADMOB;
    }

    /**
     * getAdProvider always returns ADMOB, so the else branch runs and the adUnitId string is
     * returned.
     */
    public static String getAdAppId(Context context) {
        String adAppId;
        if (getAdProvider() == AdType.INMOBI) {
            adAppId = context.getResources().getString(R.string.InMobiAppId);
        } else {
            adAppId = context.getResources().getString(R.string.adUnitId);
        }
        return adAppId;
    }

    public static String getAdUnitId(Context context) {
        String adUnitId;
        if (getAdProvider() == AdType.INMOBI) {
            adUnitId = context.getResources().getString(R.string.adUnitId);
        } else {
            adUnitId = context.getResources().getString(R.string.InMobiAppId);
        }
        return adUnitId;
    }


    /**
     * The result of mkdirs is not checked, so the path is returned even when the folder could not
     * be made; only a thrown exception switches the result to the bare storage root.
     */
    public static String getAppDirectory() {
        String result = Environment.getExternalStorageDirectory().toString() + "/TransparentClockWeather";
        try {
            File dir = new File(result);
            
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            result = Environment.getExternalStorageDirectory().toString();
        }

        return result;
    }

    public static String getDefaultServerValue() {
        return "6";
    }

    public static WeatherProvider getDefaultServer() {
        return WeatherProvider.FORECA;
    }

    /**
     * The values array and the names array are matched by position, so they must stay in the same
     * order; an unknown or null serverValue matches nothing and gives the first name.
     */
    public static String getServerName(String serverValue) {
        for (int i = 0; i < WidgetSettings.appContext.getResources().getStringArray(R.array.weatherServerValues).length; i++ ) {
            if (WidgetSettings.appContext.getResources().getStringArray(R.array.weatherServerValues)[i].equals(serverValue)) {
                return WidgetSettings.appContext.getResources().getStringArray(R.array.weatherServerNames)[i];
            }
        }
        
        // default (first) server
        return WidgetSettings.appContext.getResources().getStringArray(R.array.weatherServerNames)[0];
    }
    
    /**
     * A network is always required; Wi-Fi is required as well only when
     * "update_only_on_wifi_available" is true, and that flag defaults to false.
     */
    public static boolean isUpdateAllowed(Context context) {
        boolean anyNetwork = !WidgetSettings.preferences.getBoolean("update_only_on_wifi_available", false);
        return (anyNetwork || NetworkUtils.isWifiConnected(context)) && NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Cases map 5 to YR, 4 to WUN, 1 to OWM and anything else to FORECA. A missing key parses the
     * default "6", which matches no case and gives FORECA, as does a non-numeric value, which
     * leaves the index at 0.
     */
    public static WeatherProvider getServer() {
        if (WidgetSettings.preferences == null) {
            return WeatherProvider.FORECA;
        }
        int indexServer = 0;
        try {
            indexServer = Integer.parseInt(WidgetSettings.preferences.getString("weatherServer", getDefaultServerValue()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        switch (indexServer) {
            case 5: return WeatherProvider.YR;
            case 4: return WeatherProvider.WUN;
            case 1: return WeatherProvider.OWM;
            case 0:
            default: {
                return WeatherProvider.FORECA;
            }
        }
    }
}
