/*
 * Keeps the widgets ticking and decides when weather data is fetched. startTicking sets a
 * once-a-minute broadcast alarm, and updateAllWidgets and sendUpdateBroadcast turn placed widget
 * ids into update requests for UpdateService. initStaticFields fills the shared WidgetSettings
 * state (preferences, theme, location, drawer) and starts the screen receiver. The screen state
 * from that receiver, together with the hour of day, gates updateWeather. shouldUpdateWeather
 * compares the age of the first location's data with the refreshPeriod preference, and
 * updateWeather then throttles requests to one pass per ten seconds under updateLock and fetches
 * only when the last update is over fifteen minutes old.
 */
package com.weather.transparentclockweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.weather.location.MyLocation;
import com.weather.transparentclockweather.receivers.HourSoundScheduler;
import com.weather.transparentclockweather.receivers.ScreenReceiver;
import com.weather.transparentclockweather.services.UpdateService;
import com.weather.transparentclockweather.skinning.themes.ThemeUtils;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.PreferenceStore;
import com.weather.weather.WeatherProvider;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;

import java.util.Calendar;

/**
 * Static-only helper: every field is static, so the throttle time, locks and screen receiver are
 * shared by all callers in the process.
 */
public final class WidgetTicker {
    /*
      TICKING
     */

    // ticking
    public static int secondsSince(final Calendar entryTime) {
        // Whole seconds from entryTime to now, truncated by the long division and then narrowed to
        // int; 10.9 s gives 10, and a future entryTime gives a negative value.
        final Calendar now = Calendar.getInstance();
        return (int) ((now.getTimeInMillis() - entryTime.getTimeInMillis()) / 1000L);
    }

    /**
     * Set when the class loads, so any updateWeather call in the first ten seconds after that is
     * rejected; it is read and replaced only under updateLock.
     */
    public static Calendar lastUpdateCheck = Calendar.getInstance();
    /**
     * Guards initStaticFields so that two threads cannot build the shared WidgetSettings objects
     * at once.
     */
    private static Object widgetLock = new Object();

    public static Calendar tickCalendar = Calendar.getInstance();

    public static void startTicking(final Context context) {
        DebugLog.log("[tic] start ticking");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        // The first tick lands on the next whole minute: at 10:15:42.300 the seconds and millis
        // are cleared to 10:15:00.000, and one minute is added to give 10:16:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, 1);

        Intent i = new Intent("com.weather.tcw.ACTION_TIME_TICK");
        // Request code 0 with the same action yields the same PendingIntent on each call, so
        // calling startTicking again replaces the earlier alarm rather than adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC does not wake the device; a tick that falls due while asleep is delivered when the
        // device next wakes. The interval is 60 000 ms.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000 * 60, pi); // every minute
    }

    /**
     * Starts UpdateService directly for one widget. The id array holds just that widget, the size
     * goes under two keys, and unlike sendWidgetUpdates no update_flag extra is set.
     */
    public static void sendUpdateBroadcast(Context context, final int widgetId, final int widgetSize) {
        DebugLog.log("[wdg] Broadcasting UPDATE intent");
        int[] appWidgetIds;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        appWidgetIds = new int[]{widgetId};

        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction("com.weather.tcw.ACTION_UPDATE");
        intent.putExtra("com.weather.transparentclockweather.EXTRA_WIDGET_IDS",
                appWidgetIds);
        intent.putExtra("com.weather.transparentclockweather.WIDGET_SIZE", widgetSize);
        intent.putExtra("widget_id", widgetId);
        intent.putExtra("widget_size", widgetSize);
        context.startService(intent);
    }

    private static void sendWidgetUpdates(final Context context,
                                          final AppWidgetManager widgetManager, final Class widgetClass, final int widgetSize) {
        DebugLog.log("[wdg] Getting ids for " + widgetClass.getSimpleName());
        // An empty result means no widget of this provider class is placed, and nothing is posted.
        final int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));
        if (appWidgetIds.length != 0) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                // The anonymous Runnable can only capture final locals, so the loop counter is
                // copied for each iteration.
                final int index = i;
                final int updateFlag = 255;

                // Each request is posted to the main looper with the same 200 ms delay, so
                // requests for all ids run together rather than one after another.
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, UpdateService.class);
                        intent.setAction("com.weather.tcw.ACTION_UPDATE");
                        // Each intent carries the whole id array of its provider class, while
                        // widget_id names the single widget this request is for.
                        intent.putExtra("com.weather.transparentclockweather.EXTRA_WIDGET_IDS", appWidgetIds);
                        intent.putExtra("com.weather.transparentclockweather.WIDGET_SIZE", widgetSize);
                        intent.putExtra("widget_id", appWidgetIds[index]);
                        intent.putExtra("widget_size", widgetSize);
                        intent.putExtra("update_flag", updateFlag);
                        context.startService(intent);
                    }
                }, 200);
            }
        }
    }

    // updates
    public static void updateWeather(final String source) {
        boolean canUpdate = false;

        // The check and the new timestamp are set in one locked step so that concurrent callers
        // cannot both pass. If the last check was 12 s ago, it records now and proceeds; if it was
        // 5 s ago, it logs and does nothing.
        synchronized(updateLock) {
            if (secondsSince(lastUpdateCheck) > 10) {
                lastUpdateCheck = Calendar.getInstance();
                canUpdate = true;
            } else {
                DebugLog.log("[upd] Weather check time since last tick = " + secondsSince(lastUpdateCheck) + ", exiting...");
                canUpdate = false;
            }
        }

        if (canUpdate) {
            DebugLog.log("[upd] updateWeather, nightTime = " + isNightTime());
            // Weather is skipped only when both conditions hold: it is inside the night window and
            // the screen is off.
            if (!isNightTime() || !WidgetSettings.screenOff) {
                DebugLog.log("[upd] Checking to update weather...");
                // Fifteen minutes is 900 000 ms. A last update 10 minutes ago is not refetched,
                // but one 20 minutes ago is.
                if (Calendar.getInstance().getTimeInMillis() - WidgetSettings.lastUpdateTime > (1000 * 60 * 15)) {
                    DebugLog.log("[upd] Requesting weather.");
                    WeatherUtils.requestWeatherData(null, -1, source, false);
                } else {
                    DebugLog.log("[upd] Not requesting weather.");
                }
            } else {
                DebugLog.log("[upd] canUpdate is false, not updating...");
            }
        }
    }

    /**
     * True only for the WUN provider between 04:00 and 05:59: hour 3 is false, hour 5 is true, and
     * hour 6 is false. For any other provider it is always false.
     */
    private static boolean isNightTime() {
        boolean nightTime = false;

        if (AppConfig.getServer() == WeatherProvider.WUN) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            nightTime = hour > 3 && hour < 6;
        }
        return nightTime;
    }

    /**
     * The body runs only while widgetDrawer is null, under widgetLock. widgetDrawer is assigned near
     * the end, so if an earlier step throws, it stays null and the next call retries. Exceptions
     * are printed and swallowed.
     */
    public static void initStaticFields(Context c) {

        synchronized(widgetLock) {
            try {
                if (WidgetSettings.widgetDrawer == null) {
                    // large-screen tablet check
                    WidgetSettings.isTablet = c.getResources().getBoolean(R.bool.isTablet) && ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
                    // Created only if absent, so the same store is kept when an earlier init
                    // failed and this one retries.
                    if (WidgetSettings.preferences == null) {
                        WidgetSettings.preferences = new PreferenceStore(c, "com.weather.transparentclockweather");
                    }

                    DebugLog.log("[wdg] Creating widget static fields");

                    // Stores the context exactly as passed in; it is not converted to the
                    // application context.
                    WidgetSettings.appContext = c;

                    // Syncs the hour-sound alarm with the preference on every init.
                    if (WidgetSettings.preferences.getBoolean("playHourSound", false)) {
                        HourSoundScheduler.startHourAlarm(c);
                    } else {
                        HourSoundScheduler.stopHourAlarm(c);
                    }

                    // Before API 20 only isScreenOn exists; later versions use isInteractive. This
                    // seeds screenOff before the screen receiver starts reporting changes.
                    PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                        WidgetSettings.screenOff = !pm.isScreenOn();
                    } else {
                        WidgetSettings.screenOff = !pm.isInteractive();
                    }

                    WidgetSettings.loggingEnabled = WidgetSettings.preferences.getBoolean("logActivity", false);

                    // set log source
                    AppHolder.setInstance(WidgetSettings.getCachedSource("WidgetUtils"));

                    // Theme lookup order: the saved theme, then the theme loaded from the package,
                    // which is saved only if it loads. If both return null, currentTheme stays
                    // null and updateWidget draws nothing.
                    if (WidgetSettings.currentTheme == null) {
                        if ((WidgetSettings.currentTheme = ThemeUtils.loadSavedTheme("theme_data_031")) == null) {
                            if ((WidgetSettings.currentTheme = ThemeUtils.loadThemeFromPackage(c, "com.weather.transparentclockweather")) != null) {
                                ThemeUtils.saveTheme(WidgetSettings.currentTheme, "theme_data_031");
                            }
                        }
                    }

                    // The GPS preference is read only when MyLocation is first created. An
                    // existing instance is kept as is and only has its callback cleared.
                    if (WidgetSettings.myLocation == null) {
                        DebugLog.log("[wdg] createWidgetStaticFields, creating MyLocation");
                        WidgetSettings.myLocation = new MyLocation(c, WidgetSettings.preferences.getBoolean("useGpsLocation", false));
                    } else {
                        WidgetSettings.myLocation.clearCallback();
                    }

                    if (WidgetSettings.widgetDrawer == null) {
                        WidgetSettings.widgetDrawer = new WidgetDrawer(c);
                    }

                    // Called last; it returns at once if a receiver is already registered.
                    startScreenMonitor(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
      SCREEN MONITOR
     */
    static BroadcastReceiver screenReceiver = null;

    /**
     * Registers on the application context, so the receiver is not tied to the lifetime of the
     * context passed in. While screenReceiver is non-null, later calls do nothing.
     */
    public static void startScreenMonitor(Context context) {
        DebugLog.log("[scn] starting screen monitor service");

        if (screenReceiver != null) {
            DebugLog.log("[scn] screenMontor is not null, not creating...");
            return;
        }

        // Listens for screen on, screen off and user unlock (user present).
        final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_USER_PRESENT);

        screenReceiver = new ScreenReceiver();
        context.getApplicationContext().registerReceiver(screenReceiver, theFilter);
    }

    public static void stopScreenMonitor(Context context) {
        DebugLog.log("[scn] stopping screen monitor service");
        try {
            // The field is cleared only after unregister succeeds, so on failure it stays set and
            // startScreenMonitor will not register again.
            if (screenReceiver != null) {
                context.getApplicationContext().unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guards only lastUpdateCheck inside updateWeather.
     */
    static Object updateLock = new Object();

    /**
     * Sends update requests for ten provider classes, each paired with a numeric size code that is
     * passed unchanged to UpdateService. noWidgetsPlaced checks the same ten classes, so the two
     * lists must stay in step.
     */
    public static void updateAllWidgets(final Context context) {
        DebugLog.log("[wdg] Broadcasting UPDATE intent");
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        sendWidgetUpdates(context, widgetManager, Weather_4x1_1.class, 411);
        sendWidgetUpdates(context, widgetManager, Weather_4x1_2.class, 412);
        sendWidgetUpdates(context, widgetManager, Widget_4x1.class, 41);
        sendWidgetUpdates(context, widgetManager, Widget_4x2.class, 42);
        sendWidgetUpdates(context, widgetManager, Widget_4x2_b.class, 421);
        sendWidgetUpdates(context, widgetManager, Widget_4x2_c.class, 422);
        sendWidgetUpdates(context, widgetManager, Widget_4x2_d.class, 423);
        sendWidgetUpdates(context, widgetManager, Widget_4x3_c.class, 432);
        sendWidgetUpdates(context, widgetManager, Widget_4x3_d.class, 433);
        sendWidgetUpdates(context, widgetManager, Widget_5x2.class, 52);
    }

    /**
     * Returns true when updateWeather was called. That call can still decline through its
     * ten-second throttle, night check or fifteen-minute floor, so true means a request was tried,
     * not sent. An exception is logged, and result keeps the value it had at that point.
     */
    public static boolean shouldUpdateWeather(Context context) {
        DebugLog.log("[upd] Checking for weather update");
        boolean result = false;

        if (!AppConfig.isUpdateAllowed(context)) {
            DebugLog.log("[upd] No internet access...");
        } else {
            try {
                // Only location 0 decides; if it has no data yet, an update is tried at once.
                if (MyLocation.locations.getLocation(0).weatherData == null) {
                    DebugLog.log("[upd] weatherData is null, updating weather");
                    updateWeather("checkForWeatherUpdate");
                    result = true;
                } else {
                    // A non-numeric refreshPeriod throws NumberFormatException here, which the
                    // catch below logs, leaving the result false.
                    final int refreshValue = Integer.parseInt(WidgetSettings.preferences.
                            getString("refreshPeriod", "180"));

                    // refreshPeriod is in minutes. A value of 0 or below disables periodic
                    // refresh; forceWeatherUpdate forces an update regardless. With 180, an update 200
                    // minutes old triggers a refresh.
                    if ((refreshValue > 0) || (WidgetSettings.forceWeatherUpdate)) {
                        MyLocation.locations.getLocation(0);
                        int minsSinceUpdate = WeatherData.minutesSince(MyLocation.locations.
                                getLocation(0).weatherData.getLastUpdate().getTimeInMillis());
                        AppHolder.getInstance().log("[upd] minsSinceLastUpdate (refreshperiod) = " + minsSinceUpdate +
                                "(" + refreshValue + ")");

                        // With refreshPeriod 180, data that is 179 minutes old is kept and data
                        // that is 180 minutes old is refreshed. forceWeatherUpdate triggers an
                        // update even when the period is 0, and it is not reset here.
                        if (((refreshValue > 0) && (minsSinceUpdate >= refreshValue)) || (WidgetSettings.forceWeatherUpdate)) {
                            DebugLog.log("[upd] calling updateWeather");
                            updateWeather("[upd] checkForWeatherUpdate");
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        return result;
    }

    /**
     * True only when every one of the ten provider classes has no placed ids. The && chain stops
     * at the first class that has a widget.
     */
    public static boolean noWidgetsPlaced(Context c) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(c);
        boolean theResult =
                widgetManager.getAppWidgetIds(new ComponentName(c, Weather_4x1_1.class)).length <= 0 &&
                widgetManager.getAppWidgetIds(new ComponentName(c, Weather_4x1_2.class)).length <= 0 &&
                widgetManager.getAppWidgetIds(new ComponentName(c, Widget_4x1.class)).length <= 0 &&
                widgetManager.getAppWidgetIds(new ComponentName(c, Widget_4x2.class)).length <= 0 &&
                widgetManager.getAppWidgetIds(new ComponentName(c, Widget_4x2_b.class)).length <= 0 &&
                widgetManager.getAppWidgetIds(new ComponentName(c, Widget_4x2_c.class)).length <= 0 &&
                widgetManager.getAppWidgetIds(new ComponentName(c, Widget_4x2_d.class)).length <= 0 &&
                widgetManager.getAppWidgetIds(new ComponentName(c, Widget_4x3_c.class)).length <= 0 &&
                widgetManager.getAppWidgetIds(new ComponentName(c, Widget_4x3_d.class)).length <= 0 &&
                widgetManager.getAppWidgetIds(new ComponentName(c, Widget_5x2.class)).length <= 0;

        return theResult;
    }
}
