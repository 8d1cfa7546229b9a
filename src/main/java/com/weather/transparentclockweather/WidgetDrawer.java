/*
 * Builds the RemoteViews of a home-screen clock and weather widget for one widget id and pushes
 * them to the AppWidgetManager. The clock is drawn into a bitmap; everything else is set as texts,
 * icons and click intents. updateWidget is the only entry point: it sends lock-screen sizes to
 * WidgetUpdater, then, under a static lock, picks a layout and fills each section in turn before
 * calling updateAppWidget. Most private draw helpers write into that same RemoteViews and read
 * useTextShadow, which updateWidget must set first. Settings, theme and location data come from
 * static state in WidgetSettings and MyLocation, and every instance shares the static clock bitmap
 * and click Intent.
 */
package com.weather.transparentclockweather;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.astronomy.DayNightCalculator;
import com.weather.astronomy.MoonPhase;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.receivers.WidgetBroadcastReceiver;
import com.weather.transparentclockweather.skinning.themes.Theme;
import com.weather.transparentclockweather.skinning.themes.ThemeUtils;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.transparentclockweather.support.DrawingHelper;
import com.weather.transparentclockweather.support.NetworkHelper;
import com.weather.transparentclockweather.support.WindIconMapper;
import com.weather.utilities.CalendarUtils;
import com.weather.utilities.DialogUtils;
import com.weather.utilities.StorageUtils;
import com.weather.utilities.calendar.CalendarEvent;
import com.weather.utilities.calendar.EventFinder;
import com.weather.utilities.calendar.UpcomingEventFinder;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherProvider;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.CurrentConditions;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.NumberParser;
import com.weather.weather.support.StringUtils;
import com.weather.weather.support.UnitConverter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class WidgetDrawer {

    private final boolean unusedFlag;
    /**
     * Used by the helpers for resources, system services, battery reads and click intents.
     * updateWidget also receives its own context parameter, which it uses for the locale, the
     * RemoteViews package name and the forecast updaters.
     */
    Context context;

    private static int unusedCounter = 0;
    /**
     * Set at the start of each updateWidget from "draw_widget_text_shadow". Most texts exist as a
     * plain view and a "Shadow" twin, and only the twin that matches this flag is made visible and
     * filled.
     */
    private boolean useTextShadow;
    /**
     * Created on first use by getBatteryMonitor. Callers run readBatteryStatus before they read
     * batteryLevel or batteryTemperature, so each update shows a fresh reading.
     */
    private BatteryState batteryMonitor;

    /**
     * Static, so updates through any WidgetDrawer instance run one at a time. This matters because
     * an update writes static state: the clock bitmap, the click Intent and several WidgetSettings
     * fields.
     */
    protected static Object updateLock = new Object();
    /**
     * Zero means the display density has not been read yet; see getDensity.
     */
    private float cachedDensity = 0;

    /**
     * Drawing surface for the clock. It is recycled and set to null at the end of each successful
     * update, so the next update's eraseColor call throws and its catch creates a new bitmap at
     * the current size.
     */
    private static Bitmap canvasBitmap = null;
    /**
     * One Intent object, created lazily and then reused; each setClickIntent call overwrites its
     * action, data and extras before building a PendingIntent from it.
     */
    private static Intent clickIntent = null;

    public WidgetDrawer(Context context) {
        unusedFlag = false;
        batteryMonitor = null;
        cachedDensity = 0;
        this.context = context;
    }

    /**
     * Returns an opaque colour for the clock drawing, passed to DrawingHelper.drawText next to the
     * clock colour. It uses dark grey when the RGB channels sum to more than 250 and white
     * otherwise. For example, white sums to 765 and gets (50, 50, 50), while (0, 0, 200) sums to
     * 200 and gets white. The alpha of the input is ignored.
     */
    private int contrastColor(int color) {
        int threshold = 250;
        int sum = Color.red(color) + Color.green(color) + Color.blue(color);
        int alpha = 255;
        if (sum > threshold) {
            return Color.argb(alpha, 50, 50, 50);
        }
        return Color.argb(alpha, 255, 255, 255);
    }

    /**
     * A key that was never saved counts as true, so an unset display flag shows its view.
     */
    private int visibilityOf(String key) {
        return WidgetSettings.preferences.getBoolean(key, true) ? View.VISIBLE : View.GONE;
    }

    /**
     * When "useDefaultTextColors" is on (or was never saved), the fallback is returned and any
     * saved colour is ignored. When it is off, the saved int under key is read, or themeDefault if
     * none exists. Every caller here passes the same theme colour for both arguments, so the
     * result is either that theme colour or the user's saved colour.
     */
    private int prefColor(String key, int fallback, int themeDefault) {
        if (WidgetSettings.preferences.getBoolean("useDefaultTextColors", true)) {
            return fallback;
        }
        return WidgetSettings.preferences.getInt(key, themeDefault);
    }

    /**
     * Formats with SimpleDateFormat in the device's default zone, using the patterns from
     * WidgetSettings.
     */
    private String formatEventTime(CalendarEvent event) {
        String output;
        // Up to API 10 the event's start time is always formatted with both date and time,
        // whether or not the event is all-day.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(event.getStartMillis());
            output = new SimpleDateFormat(WidgetSettings.getDateTimeFormat()).format(cal.getTime());
            return output;
        }

        // For all-day events, the begin time is moved back by the default zone's offset at that
        // instant. A begin at midnight UTC then formats as midnight of the same date locally. For
        // example, at UTC+2, 00:00 UTC minus 2 h is 22:00 UTC, which is 00:00 local. Timed events
        // use an offset of 0 and are not moved.
        int zoneOffset = event.isAllDay() ? TimeZone.getDefault().getOffset(event.getBeginMillis()) : 0;
        long displayTime = event.getBeginMillis() - zoneOffset;
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(displayTime);
        // All-day events show only the date pattern; timed events show date and time.
        if (event.isAllDay()) {
            output = new SimpleDateFormat(WidgetSettings.getDateFormat()).format(cal2.getTime());
        } else {
            output = new SimpleDateFormat(WidgetSettings.getDateTimeFormat()).format(cal2.getTime());
        }
        return output;
    }

    /**
     * Frees the pixels of the static clock bitmap and sets the field to null, so the next update
     * builds a new bitmap (see canvasBitmap). System.gc only requests a collection.
     */
    private void recycleBitmap() {
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        System.gc();
    }

    /**
     * Wires one view to broadcast an action to WidgetBroadcastReceiver, carrying the widget id and
     * size as extras. PendingIntents with the same action, data and request code (0 here) resolve
     * to one shared instance, and FLAG_UPDATE_CURRENT replaces its extras. Putting the widget id
     * in the data URI gives each widget its own PendingIntent per action, so one widget's
     * widget_id extra does not overwrite another's.
     */
    private static void setClickIntent(Context context, int widgetId, int layoutId, RemoteViews views,
                                       int viewId, String action) {
        if (clickIntent == null) {
            clickIntent = new Intent(context, WidgetBroadcastReceiver.class);
        }
        clickIntent.setAction(action);
        Uri uri = Uri.withAppendedPath(Uri.parse("com.droid27://widget/id/"), String.valueOf(widgetId));
        clickIntent.setData(uri);
        clickIntent.putExtra("widget_id", widgetId);
        clickIntent.putExtra("widget_size", layoutId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Shows free space on the data partition in the system info panel. Both text views are hidden
     * first, and only the one matching useTextShadow is shown again.
     */
    private void drawInternalMemory(RemoteViews views) {
        DecimalFormat df = new DecimalFormat("0.0");
        views.setViewVisibility(R.id.txtInternalMemoryShadow, View.GONE);
        views.setViewVisibility(R.id.txtInternalMemory, View.GONE);
        try {
            // The icon is set inside the try, after StatFs has been created, so a StatFs failure
            // skips the icon as well as the text.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // internal memory icon of the theme's icon set
            views.setImageViewResource(R.id.imgInternalMemory, 2130837711 + WidgetSettings.currentTheme.iconSet);

            // From API 18 the long getters are used. Before that, the block count is cast to long
            // before multiplying, because an int product overflows: for example, 5,000,000 blocks
            // × 4096 bytes is about 20.5 billion.
            long availableBytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? statFs.getFreeBlocksLong() * statFs.getBlockSizeLong()
                    : (long) statFs.getFreeBlocks() * statFs.getBlockSize();
            long freeMb = availableBytes / (1024 * 1024);

            // Values above 500 MB are shown in GB with one decimal. For example, 2048 MB gives
            // "2.0GB" and 501 MB gives "0.5GB", while 500 MB stays "500MB".
            String formatted = freeMb > 500
                    ? df.format((float) freeMb / 1024) + "GB"
                    : freeMb + "MB";

            if (useTextShadow) {
                views.setViewVisibility(R.id.txtInternalMemoryShadow, View.VISIBLE);
                views.setTextColor(R.id.txtInternalMemoryShadow,
                        prefColor("systemInfoColor", WidgetSettings.currentTheme.systemInfoColor, WidgetSettings.currentTheme.systemInfoColor));
                views.setTextViewText(R.id.txtInternalMemoryShadow, formatted);
            } else {
                views.setViewVisibility(R.id.txtInternalMemory, View.VISIBLE);
                views.setTextColor(R.id.txtInternalMemory,
                        prefColor("systemInfoColor", WidgetSettings.currentTheme.systemInfoColor, WidgetSettings.currentTheme.systemInfoColor));
                views.setTextViewText(R.id.txtInternalMemory, formatted);
            }
        } catch (Exception error) {
            // Any failure from StatFs or the icon call is logged, and "n/a" is written into both
            // text views.
            views.setTextViewText(R.id.txtInternalMemoryShadow, "n/a");
            views.setTextViewText(R.id.txtInternalMemory, "n/a");
            DebugLog.logException(error);
        }
    }

    /**
     * Does nothing for sizes 41, 422 and 423. For other sizes it shows the panel, hides both
     * network icons, then shows at most one of them.
     */
    private void drawConnectivity(RemoteViews views, int layoutId) {
        boolean noSystemInfoPanel = layoutId == 41
                || layoutId == 422
                || layoutId == 423;
        if (noSystemInfoPanel) {
            return;
        }
        views.setViewVisibility(R.id.systemInfoPanel, View.VISIBLE);
        views.setViewVisibility(R.id.img3G, View.GONE);
        views.setViewVisibility(R.id.imgWifi, View.GONE);
        NetworkInfo activeNetwork = NetworkHelper.getActiveNetworkInfo(context.getApplicationContext());
        // With no active network, or one that is not connected, both icons stay hidden.
        boolean enabled = activeNetwork != null && activeNetwork.isConnected();
        if (!enabled) {
            return;
        }
        NetworkInfo currentNetwork = NetworkHelper.getActiveNetworkInfo(context.getApplicationContext());
        // A connected mobile network shows the 3G icon. Any other connected type, not only Wi-Fi,
        // shows the Wi-Fi icon.
        boolean isMobile = currentNetwork != null
                && currentNetwork.isConnected()
                && currentNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        if (isMobile) {
            views.setImageViewResource(R.id.img3G, R.drawable.ic_3g_on);
            views.setViewVisibility(R.id.img3G, View.VISIBLE);
        } else {
            views.setImageViewResource(R.id.imgWifi, R.drawable.ic_wifi_conn);
            views.setViewVisibility(R.id.imgWifi, View.VISIBLE);
        }
    }

    /**
     * Creates the BatteryState on first call and returns the same instance afterwards. It holds no
     * reading until readBatteryStatus runs.
     */
    private BatteryState getBatteryMonitor() {
        if (batteryMonitor == null) {
            context.getApplicationContext();
            batteryMonitor = new BatteryState(this);
        }
        return batteryMonitor;
    }

    /**
     * Returns the current time as a Calendar, used for the clock, the date, the day/night test and
     * the pressure trend hour. It starts from the device time and, where allowed, converts it to
     * the location's time zone through StringUtils.toTimeZoneId and
     * DayNightCalculator.toZoneCalendar. Indexes other than 0 always try the conversion. If the
     * location or its zone fails, the error is logged and the device time is returned.
     */
    private Calendar getLocationTime(int locationIndex) {
        Calendar calendar = Calendar.getInstance();
        boolean useLocationZone = true;
        // the first location only shows its own time when enabled and not following the device location
        if (locationIndex == 0
                && (WidgetSettings.myLocation.useMyLocation
                || !WidgetSettings.preferences.getBoolean("displayLocationTime", false))) {
            useLocationZone = false;
        }

        try {
            if (useLocationZone)
                calendar = DayNightCalculator.toZoneCalendar(calendar.getTime(),
                        StringUtils.toTimeZoneId(MyLocation.locations.getLocation(locationIndex).timezone));

        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return calendar;
    }

    /**
     * Shows the available RAM reported by ActivityManager.MemoryInfo.availMem, converted from
     * bytes. The icon is set before the try, so it appears even when the memory query fails.
     */
    private void drawRam(RemoteViews views) {
        DecimalFormat df = new DecimalFormat("0.0");

        views.setViewVisibility(R.id.txtRamShadow, View.GONE);
        views.setViewVisibility(R.id.txtRam, View.GONE);

        // RAM icon of the theme's icon set
        views.setImageViewResource(R.id.imgRam, 2130837779 + WidgetSettings.currentTheme.iconSet);

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // The same 500 MB threshold and formatting as the storage figures apply. If the memory
            // query throws, both text views stay hidden.
            long availableMb = memoryInfo.availMem / (1024 * 1024);
            if (useTextShadow) {
                views.setViewVisibility(R.id.txtRamShadow, View.VISIBLE);
                views.setTextColor(R.id.txtRamShadow,
                        prefColor("systemInfoColor", WidgetSettings.currentTheme.systemInfoColor, WidgetSettings.currentTheme.systemInfoColor));
                if (availableMb > 500) {
                    views.setTextViewText(R.id.txtRamShadow, df.format(availableMb / 1024f) + "GB");
                } else {
                    views.setTextViewText(R.id.txtRamShadow, availableMb + "MB");
                }
            } else {
                views.setViewVisibility(R.id.txtRam, View.VISIBLE);
                views.setTextColor(R.id.txtRam,
                        prefColor("systemInfoColor", WidgetSettings.currentTheme.systemInfoColor, WidgetSettings.currentTheme.systemInfoColor));
                if (availableMb > 500) {
                    views.setTextViewText(R.id.txtRam, df.format(availableMb / 1024f) + "GB");
                } else {
                    views.setTextViewText(R.id.txtRam, availableMb + "MB");
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Reads the display density once and caches it. A cached value below 1 counts as unread, so on
     * a display whose density is below 1 it is read again on every call.
     */
    private float getDensity() {
        if (cachedDensity < 1) {
            cachedDensity = context.getResources().getDisplayMetrics().density;
        }
        return cachedDensity;
    }

    /**
     * Shows free external storage. The icon and both texts are hidden first. The icon image is set
     * only when StorageUtils reports the storage as mounted, and it is made visible only after
     * StatFs succeeds.
     */
    private void drawSdCard(RemoteViews views) {
        DecimalFormat df = new DecimalFormat("0.0");
        views.setViewVisibility(R.id.txtSDCardShadow, View.GONE);
        views.setViewVisibility(R.id.txtSDCard, View.GONE);
        views.setViewVisibility(R.id.imgSDCard, View.GONE);
        if (StorageUtils.isExternalStorageMounted()) {
            // SD card icon of the theme's icon set
            views.setImageViewResource(R.id.imgSDCard, 2130837803 + WidgetSettings.currentTheme.iconSet);
            try {
                StatFs statFs = new StatFs(StorageUtils.getExternalStoragePath());
                // The block arithmetic and the 500 MB switch to GB are the same as in
                // drawInternalMemory.
                long availableBytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? statFs.getFreeBlocksLong() * statFs.getBlockSizeLong()
                        : (long) statFs.getFreeBlocks() * statFs.getBlockSize();
                long freeMb = availableBytes / (1024 * 1024);
                String formatted = freeMb > 500
                        ? df.format((float) freeMb / 1024) + "GB"
                        : freeMb + "MB";
                views.setViewVisibility(R.id.imgSDCard, View.VISIBLE);

                if (useTextShadow) {
                    views.setViewVisibility(R.id.txtSDCardShadow, View.VISIBLE);
                    views.setTextColor(R.id.txtSDCardShadow,
                            prefColor("systemInfoColor", WidgetSettings.currentTheme.systemInfoColor, WidgetSettings.currentTheme.systemInfoColor));
                    views.setTextViewText(R.id.txtSDCardShadow, formatted);
                } else {
                    views.setViewVisibility(R.id.txtSDCard, View.VISIBLE);
                    views.setTextColor(R.id.txtSDCard,
                            prefColor("systemInfoColor", WidgetSettings.currentTheme.systemInfoColor, WidgetSettings.currentTheme.systemInfoColor));
                    views.setTextViewText(R.id.txtSDCard, formatted);
                }
            } catch (Exception error) {
                views.setTextViewText(R.id.txtSDCardShadow, "n/a");
                views.setTextViewText(R.id.txtSDCard, "n/a");
                DebugLog.logException(error);
            }
        }
    }

    /**
     * Reads the battery again on each call and shows its temperature in Celsius or Fahrenheit,
     * following UnitConverter.isMetric.
     */
    private void drawBatteryTemp(RemoteViews views) {
        // battery temperature icon of the theme's icon set
        views.setImageViewResource(R.id.imgBatteryTemp, 2130837813 + WidgetSettings.currentTheme.iconSet);
        views.setViewVisibility(R.id.txtBatteryTempShadow, View.GONE);
        views.setViewVisibility(R.id.txtBatteryTemp, View.GONE);
        boolean metric = UnitConverter.isMetric();
        getBatteryMonitor().readBatteryStatus(context.getApplicationContext());
        if (useTextShadow) {
            views.setViewVisibility(R.id.txtBatteryTempShadow, View.VISIBLE);
            views.setTextColor(R.id.txtBatteryTempShadow,
                    prefColor("systemInfoColor", WidgetSettings.currentTheme.systemInfoColor, WidgetSettings.currentTheme.systemInfoColor));
            if (metric) {
                // The raw reading is divided by 10 before display; for example, a reading of 300
                // shows "30° C".
                views.setTextViewText(R.id.txtBatteryTempShadow, (getBatteryMonitor().batteryTemperature / 10) + "° C");
            } else {
                // Fahrenheit is 32 + (reading / 10) × 1.8, truncated to an int. For example, 300
                // gives 32 + 30 × 1.8 = 86, shown as "86° F".
                views.setTextViewText(R.id.txtBatteryTempShadow,
                        (int) (32 + ((getBatteryMonitor().batteryTemperature / 10) * 1.8)) + "° F");
            }
        } else {
            views.setViewVisibility(R.id.txtBatteryTemp, View.VISIBLE);
            views.setTextColor(R.id.txtBatteryTemp,
                    prefColor("systemInfoColor", WidgetSettings.currentTheme.systemInfoColor, WidgetSettings.currentTheme.systemInfoColor));
            if (metric) {
                views.setTextViewText(R.id.txtBatteryTemp, (getBatteryMonitor().batteryTemperature / 10) + "° C");
            } else {
                views.setTextViewText(R.id.txtBatteryTemp,
                        (int) (32 + ((getBatteryMonitor().batteryTemperature / 10) * 1.8)) + "° F");
            }
        }
    }

    /**
     * When "displayNextEvent" is on, shows the title and start time of the next calendar event and
     * stores its id and times in WidgetSettings. When the setting is off, the whole event layout
     * is hidden.
     */
    private void drawNextEvent(RemoteViews views) {
        try {
            // The layout and all five of its children are hidden first. If no event is found, the
            // layout stays visible but empty.
            views.setViewVisibility(R.id.eventLayout, View.GONE);
            if (WidgetSettings.preferences.getBoolean("displayNextEvent", false)) {
                views.setViewVisibility(R.id.eventLayout, View.VISIBLE);
                views.setViewVisibility(R.id.imgNextEvent, View.GONE);
                views.setViewVisibility(R.id.txtNextEvent, View.GONE);
                views.setViewVisibility(R.id.txtNextEventShadow, View.GONE);
                views.setViewVisibility(R.id.txtNextEventTime, View.GONE);
                views.setViewVisibility(R.id.txtNextEventTimeShadow, View.GONE);

                // The look-ahead period in milliseconds. The long literal matters because the
                // default of 30 days is 2,592,000,000 ms, which is above the int maximum of
                // 2,147,483,647.
                long period = WidgetSettings.preferences.getInt("eventPeriod", 30) * 86400000L;
                boolean excludeWholeDayEvents = WidgetSettings.preferences.getBoolean("excludeWholeDayEvents", false);
                CalendarEvent event;
                // Up to API 10, UpcomingEventFinder is given only the context, so the period and
                // the whole-day exclusion apply only to EventFinder.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    event = UpcomingEventFinder.findUpcomingEvent(context);
                } else {
                    event = EventFinder.findEvent(
                            WidgetSettings.preferences,
                            context,
                            period,
                            excludeWholeDayEvents);
                }

                // A null result leaves every event view hidden and leaves the stored next-event
                // fields unchanged.
                if (event != null) {
                    // An event with a blank title is still drawn, but only nextEventId is set,
                    // to -1. Otherwise the event's id, start and end are stored in the three
                    // fields.
                    if (!event.getTitle().trim().equals("")) {
                        WidgetSettings.nextEventId = event.getEventId();
                        WidgetSettings.nextEventBegin = event.getBeginMillis();
                        WidgetSettings.nextEventEnd = event.getEndMillis();
                    } else {
                        WidgetSettings.nextEventId = -1;
                    }
                    if (useTextShadow) {
                        views.setTextViewText(R.id.txtNextEventShadow, event.getTitle());
                        views.setTextColor(R.id.txtNextEventShadow,
                                prefColor("nextEventColor", WidgetSettings.currentTheme.nextEventColor, WidgetSettings.currentTheme.nextEventColor));
                        views.setViewVisibility(R.id.txtNextEventShadow, View.VISIBLE);
                        // The start time text and the title use the same "nextEventColor"
                        // preference.
                        views.setTextViewText(R.id.txtNextEventTimeShadow, formatEventTime(event));
                        views.setTextColor(R.id.txtNextEventTimeShadow,
                                prefColor("nextEventColor", WidgetSettings.currentTheme.nextEventColor, WidgetSettings.currentTheme.nextEventColor));
                        views.setViewVisibility(R.id.txtNextEventTimeShadow, View.VISIBLE);
                    } else {
                        views.setTextViewText(R.id.txtNextEvent, event.getTitle());
                        views.setTextColor(R.id.txtNextEvent,
                                prefColor("nextEventColor", WidgetSettings.currentTheme.nextEventColor, WidgetSettings.currentTheme.nextEventColor));
                        views.setViewVisibility(R.id.txtNextEvent, View.VISIBLE);
                        views.setTextViewText(R.id.txtNextEventTime, formatEventTime(event));
                        views.setTextColor(R.id.txtNextEventTime,
                                prefColor("nextEventColor", WidgetSettings.currentTheme.nextEventColor, WidgetSettings.currentTheme.nextEventColor));
                        views.setViewVisibility(R.id.txtNextEventTime, View.VISIBLE);
                    }
                }
            }
        } catch (Exception error) {
            // An exception here, such as a null title, stops the event drawing. Whatever
            // visibility was already set stays, and the rest of the widget is still drawn.
            error.printStackTrace();
        }
    }

    /**
     * Draws and pushes one widget. appWidgetId selects the location; layoutId is the size code
     * that chooses the layout and which sections exist; calledFrom is used only in the log line.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int layoutId, String calledFrom) {
        // Each widget id maps to an index into MyLocation.locations, which is used for every
        // location, weather and time lookup below.
        int locationIndex = WidgetSettings.getLocationIndex(appWidgetId);

        // lock screen sizes are drawn by WidgetUpdater
        if (layoutId == 411 || layoutId == 412) {
            // Sizes 411 and 412 return here, before the lock, the locale or the theme check are
            // reached.
            WidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId, layoutId);
            return;
        }

        synchronized (updateLock) {
            // The locale is set before any resource strings are read, so condition labels and
            // formatted texts follow the "weatherLanguage" preference.
            DialogUtils.setLocale(context, WidgetSettings.preferences.getString("weatherLanguage", ""));

            // Must be set before any draw helper runs, because they all read this field.
            useTextShadow = WidgetSettings.preferences.getBoolean("draw_widget_text_shadow", false);

            try {
                DebugLog.log("[wpd] Updating widget, size = " + layoutId + " called from " + calledFrom);
                if (WidgetSettings.currentTheme == null) {
                    // Without a theme nothing is pushed, so the home screen keeps the widget's
                    // previous content.
                    return;
                }

                // On tablets, the widget's grid size is recomputed and stored in WidgetSettings.
                // On phones, WidgetSettings.widgetRows keeps whatever it already held. The row
                // count decides whether a "_tab" layout is used.
                boolean isTablet = WidgetSettings.isTablet;

                if (isTablet) {
                    DebugLog.log("[dbg] isTablet...");
                    try {
                        // getAppWidgetOptions exists only from API 16, so older systems use fixed
                        // values of 4 and 2. From 16 on, the minimum width and height in dp are
                        // divided by 90 and 80; for example, 320 × 250 dp gives 3 and 3.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            WidgetSettings.widgetColumns = 4;
                            WidgetSettings.widgetRows = 2;
                        } else {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                            WidgetSettings.widgetColumns = maxWidth / 90;
                            WidgetSettings.widgetRows = maxHeight / 80;
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }

                // Picks the layout from the size code, the theme's layout number and, on tablets,
                // the row count. For example, size 421 with theme layout 1 on a tablet with 3 rows
                // gives trans_4x2_b_1_tab, and on a phone gives trans_4x2_b_1. The 4x2 sizes need
                // more than 2 rows for a tablet layout and the 4x3 sizes more than 3. Size 41
                // ignores tablet and rows, and any unlisted size falls back to trans_4x2 or
                // trans_4x2_2.
                Theme theme = WidgetSettings.currentTheme;
                int rows = WidgetSettings.widgetRows;
                DebugLog.log("[wdg] getLayout, widgetSize = " + layoutId);
                int layoutResource;
                switch (layoutId) {
                    case 41:
                        if (theme.layout == 2) {
                            layoutResource = R.layout.trans_4x1_2;
                        } else {
                            layoutResource = R.layout.trans_4x1;
                        }
                        break;
                    case 421:
                        if (theme.layout == 1) {
                            layoutResource = isTablet && rows > 2 ? R.layout.trans_4x2_b_1_tab : R.layout.trans_4x2_b_1;
                        } else {
                            layoutResource = isTablet && rows > 2 ? R.layout.trans_4x2_b_2_tab : R.layout.trans_4x2_b_2;
                        }
                        break;
                    case 422:
                        if (theme.layout == 1) {
                            layoutResource = isTablet && rows > 2 ? R.layout.trans_4x2_c_1_tab : R.layout.trans_4x2_c_1;
                        } else {
                            layoutResource = isTablet && rows > 2 ? R.layout.trans_4x2_c_2_tab : R.layout.trans_4x2_c_2;
                        }
                        break;
                    case 423:
                        if (theme.layout == 1) {
                            layoutResource = isTablet && rows > 2 ? R.layout.trans_4x2_d_1_tab : R.layout.trans_4x2_d_1;
                        } else {
                            layoutResource = isTablet && rows > 2 ? R.layout.trans_4x2_d_2_tab : R.layout.trans_4x2_d_2;
                        }
                        break;
                    case 432:
                        if (theme.layout == 1) {
                            layoutResource = isTablet && rows > 3 ? R.layout.trans_4x3_c_1_tab : R.layout.trans_4x3_c_1;
                        } else {
                            layoutResource = isTablet && rows > 3 ? R.layout.trans_4x3_c_2_tab : R.layout.trans_4x3_c_2;
                        }
                        break;
                    case 433:
                        if (theme.layout == 1) {
                            layoutResource = isTablet && rows > 3 ? R.layout.trans_4x3_d_1_tab : R.layout.trans_4x3_d_1;
                        } else {
                            layoutResource = isTablet && rows > 3 ? R.layout.trans_4x3_d_2_tab : R.layout.trans_4x3_d_2;
                        }
                        break;
                    default:
                        if (theme.layout == 1) {
                            layoutResource = isTablet && rows > 2 ? R.layout.trans_4x2_tab : R.layout.trans_4x2;
                        } else {
                            layoutResource = isTablet && rows > 2 ? R.layout.trans_4x2_2_tab : R.layout.trans_4x2_2;
                        }
                        break;
                }

                DebugLog.log("[wpd] Creating view");
                // A new RemoteViews is built on every update. updateAppWidget replaces the
                // widget's whole view with it, so any view not set below shows its layout default.
                RemoteViews views = new RemoteViews(context.getPackageName(), layoutResource);

                DebugLog.log("[wpd] Drawing widget");
                try {
                    // Theme 999 first clears the background with a transparent resource, then sets
                    // a bitmap loaded from "back.tim". Themes with an id below 100 use a packaged
                    // resource. Higher ids load a skin file named after backgroundName with
                    // "_back.png". A failure is logged and the layout's own background stays.
                    if (WidgetSettings.currentTheme.id == 999) {
                        views.setImageViewResource(R.id.imgPanelBackground, R.drawable.trans);
                        views.setImageViewBitmap(R.id.imgPanelBackground, DrawingHelper.loadBitmap("back.tim"));
                    } else if (WidgetSettings.currentTheme.id < 100) {
                        views.setImageViewResource(R.id.imgPanelBackground, WidgetSettings.currentTheme.getBackgroundResource(this.context));
                    } else {
                        views.setImageViewUri(R.id.imgPanelBackground, DebugLog.getSkinUri(WidgetSettings.currentTheme.backgroundName + "_back.png"));
                    }
                } catch (Exception error) {
                    DebugLog.logException(error);
                }

                DebugLog.log("[wpd] Drawing location");
                // When location info is turned off, both name views are hidden. When location info
                // is on but myLocation is null, they keep their layout defaults.
                if (!WidgetSettings.preferences.getBoolean("displayLocationInfo", true)) {
                    views.setViewVisibility(R.id.txtLocation, View.GONE);
                    views.setViewVisibility(R.id.txtLocationShadow, View.GONE);
                } else if (WidgetSettings.myLocation != null) {
                    String location;
                    // With the extended name and "abbreviateState" on, the short name is used and
                    // the full name is a fallback only when the short name is empty. With the
                    // extended name on and abbreviation off, the full name is used. Otherwise the
                    // short name is used.
                    if (WidgetSettings.preferences.getBoolean("displayExtendedLocationName", false)) {
                        DebugLog.log("[wpd] Display full location...");
                        if (WidgetSettings.preferences.getBoolean("abbreviateState", false)) {
                            location = MyLocation.locations.getLocation(locationIndex).locationName;
                            if (location.equals(""))
                                location = MyLocation.locations.getLocation(locationIndex).fullLocationName;
                        } else {
                            location = MyLocation.locations.getLocation(locationIndex).fullLocationName;
                        }
                    } else {
                        location = MyLocation.locations.getLocation(locationIndex).locationName;
                    }
                    // Both views are hidden, then only the one matching useTextShadow is shown and
                    // filled.
                    views.setViewVisibility(R.id.txtLocation, View.GONE);
                    views.setViewVisibility(R.id.txtLocationShadow, View.GONE);

                    if (WidgetSettings.preferences.getBoolean("displayLocationInfo", true)) {
                        if (useTextShadow) {
                            views.setViewVisibility(R.id.txtLocationShadow, View.VISIBLE);
                            views.setTextColor(R.id.txtLocationShadow,
                                    prefColor("locationColor", WidgetSettings.currentTheme.locationColor, WidgetSettings.currentTheme.locationColor));
                            views.setTextViewText(R.id.txtLocationShadow, location);
                        } else {
                            views.setViewVisibility(R.id.txtLocation, View.VISIBLE);
                            views.setTextColor(R.id.txtLocation,
                                    prefColor("locationColor", WidgetSettings.currentTheme.locationColor, WidgetSettings.currentTheme.locationColor));
                            views.setTextViewText(R.id.txtLocation, location);
                        }
                    }
                }

                DebugLog.log("[wpd] Drawing weather");
                // Every current-weather view starts hidden, so all of them stay hidden when
                // "hideWeather" is set or the location has no weather data.
                views.setViewVisibility(R.id.hiLoLayout, View.GONE);
                views.setViewVisibility(R.id.txtDegrees, View.GONE);
                views.setViewVisibility(R.id.txtHi, View.GONE);
                views.setViewVisibility(R.id.txtLo, View.GONE);
                views.setViewVisibility(R.id.txtWeatherCondition, View.GONE);

                views.setViewVisibility(R.id.txtDegreesShadow, View.GONE);
                views.setViewVisibility(R.id.txtHiShadow, View.GONE);
                views.setViewVisibility(R.id.txtLoShadow, View.GONE);
                views.setViewVisibility(R.id.txtWeatherConditionShadow, View.GONE);
                views.setViewVisibility(R.id.imgCurrentWeather, View.GONE);

                if (WidgetSettings.preferences.getBoolean("hideWeather", false)) {
                    DebugLog.log("[wpd] Hide weather is true...");
                } else {
                    if (MyLocation.locations.getLocation(locationIndex).weatherData != null) {
                        if (useTextShadow) {
                            // Temperature and condition follow their own display flags, and hi/lo
                            // texts are shown here. The whole hi/lo panel is then governed by
                            // "display_hilo_panel".
                            views.setViewVisibility(R.id.txtDegreesShadow, visibilityOf("displayTemperatureInfo"));
                            views.setViewVisibility(R.id.txtWeatherConditionShadow, visibilityOf("displayWeatherConditionInfo"));
                            views.setViewVisibility(R.id.txtHiShadow, View.VISIBLE);
                            views.setViewVisibility(R.id.txtLoShadow, View.VISIBLE);
                        } else {
                            views.setViewVisibility(R.id.txtDegrees, visibilityOf("displayTemperatureInfo"));
                            views.setViewVisibility(R.id.txtWeatherCondition, visibilityOf("displayWeatherConditionInfo"));
                            views.setViewVisibility(R.id.txtHi, View.VISIBLE);
                            views.setViewVisibility(R.id.txtLo, View.VISIBLE);
                        }

                        views.setViewVisibility(R.id.hiLoLayout, visibilityOf("display_hilo_panel"));
                        views.setViewVisibility(R.id.imgCurrentWeather, View.GONE);
                        if (!WidgetSettings.preferences.getBoolean("hideWeather", false)) {
                            views.setViewVisibility(R.id.imgCurrentWeather, View.VISIBLE);
                            WeatherData data = MyLocation.locations.getLocation(locationIndex).weatherData;
                            // Day or night is judged from the location's current time against that
                            // day's sunrise and sunset. The result chooses between the day and
                            // night variant of the condition icon.
                            boolean isNight = DayNightCalculator.isNightBetween(getLocationTime(locationIndex),
                                    data.getCurrent().sunrise, data.getCurrent().sunset);
                            DrawingHelper.setConditionIcon(views, data.getCurrent().condition, R.id.imgCurrentWeather, isNight);
                        }

                        WeatherData data = MyLocation.locations.getLocation(locationIndex).weatherData;
                        boolean isNight = DayNightCalculator.isNightBetween(getLocationTime(locationIndex),
                                data.getCurrent().sunrise, data.getCurrent().sunset);
                        try {
                            if (useTextShadow) {
                                views.setTextColor(R.id.txtDegreesShadow,
                                        prefColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor, WidgetSettings.currentTheme.temperatureColor));
                                views.setTextColor(R.id.txtWeatherConditionShadow,
                                        prefColor("weatherConditionColor", WidgetSettings.currentTheme.weatherConditionColor, WidgetSettings.currentTheme.weatherConditionColor));
                                views.setTextColor(R.id.txtHiShadow,
                                        prefColor("hiColor", WidgetSettings.currentTheme.hiLoColor, WidgetSettings.currentTheme.hiLoColor));
                                views.setTextColor(R.id.txtLoShadow,
                                        prefColor("loColor", WidgetSettings.currentTheme.hiLoColor, WidgetSettings.currentTheme.hiLoColor));
                            } else {
                                views.setTextColor(R.id.txtDegrees,
                                        prefColor("temperatureColor", WidgetSettings.currentTheme.temperatureColor, WidgetSettings.currentTheme.temperatureColor));
                                views.setTextColor(R.id.txtWeatherCondition,
                                        prefColor("weatherConditionColor", WidgetSettings.currentTheme.weatherConditionColor, WidgetSettings.currentTheme.weatherConditionColor));
                                views.setTextColor(R.id.txtHi,
                                        prefColor("hiColor", WidgetSettings.currentTheme.hiLoColor, WidgetSettings.currentTheme.hiLoColor));
                                views.setTextColor(R.id.txtLo,
                                        prefColor("loColor", WidgetSettings.currentTheme.hiLoColor, WidgetSettings.currentTheme.hiLoColor));
                            }

                            // The texts are cleared before they are filled. If a later step
                            // throws, the visible views show empty text instead of the layout's
                            // default.
                            if (useTextShadow) {
                                views.setTextViewText(R.id.txtDegreesShadow, "");
                                views.setTextViewText(R.id.txtWeatherConditionShadow, "");
                                views.setTextViewText(R.id.txtHiShadow, "");
                                views.setTextViewText(R.id.txtLoShadow, "");
                            } else {
                                views.setTextViewText(R.id.txtDegrees, "");
                                views.setTextViewText(R.id.txtWeatherCondition, "");
                                views.setTextViewText(R.id.txtHi, "");
                                views.setTextViewText(R.id.txtLo, "");
                            }

                            String conditionText;
                            // With the WUN provider, and when the localized label for CLOUDS_SUNNY
                            // reads exactly "Sunny", the provider's own description is shown. In
                            // every other case WeatherUtils builds the text from the data and the
                            // day/night flag.
                            if (AppHolder.getInstance().getProvider() == WeatherProvider.WUN
                                    && this.context.getResources().getStringArray(R.array.weather_conditions)[WeatherCondition.CLOUDS_SUNNY.labelIndex].equals("Sunny")) {
                                conditionText = data.getCurrent().description;
                            } else {
                                conditionText = WeatherUtils.getConditionText(data, isNight);
                            }

                            if (useTextShadow) {
                                views.setTextViewText(R.id.txtWeatherConditionShadow, conditionText);
                            } else {
                                views.setTextViewText(R.id.txtWeatherCondition, conditionText);
                            }

                            boolean metric = UnitConverter.isMetric();
                            // The forecast high and low are for the first forecast day. All three
                            // values are converted to the unit system chosen by
                            // UnitConverter.isMetric.
                            int maxTemp = WeatherUtils.convertTemperature(data.getFirstDailyForecast().high, metric);
                            int minTemp = WeatherUtils.convertTemperature(data.getFirstDailyForecast().low, metric);
                            int currentTemp = WeatherUtils.convertTemperature(data.getCurrent().temperature, metric);

                            // The shown high and low are widened to include the current
                            // temperature. For example, with a forecast of 20/12 and a current 23,
                            // the texts read 23°, 12° and 23°.
                            if (currentTemp > maxTemp) {
                                maxTemp = currentTemp;
                            }
                            if (currentTemp < minTemp) {
                                minTemp = currentTemp;
                            }

                            if (useTextShadow) {
                                views.setTextViewText(R.id.txtHiShadow, maxTemp + "°");
                                views.setTextViewText(R.id.txtLoShadow, minTemp + "°");
                                views.setTextViewText(R.id.txtDegreesShadow, currentTemp + "°");
                            } else {
                                views.setTextViewText(R.id.txtHi, maxTemp + "°");
                                views.setTextViewText(R.id.txtLo, minTemp + "°");
                                views.setTextViewText(R.id.txtDegrees, currentTemp + "°");
                            }
                        } catch (Exception error) {
                            DebugLog.logException(error);
                        }
                    }
                }

                // The extra panel applies only to sizes 421, 432 and 433 when the location has
                // weather data. A feels-like or dew point value that is empty or not a number
                // reads as the no-data marker and shows as an empty text.
                if ((layoutId == 421
                        || layoutId == 432
                        || layoutId == 433)
                        && MyLocation.locations.getLocation(locationIndex).weatherData != null) {
                    // With "hideWeather" the extra panel is hidden. Otherwise every item is
                    // hidden, then each is shown by its own "ew" preference: moon, feels-like,
                    // humidity, wind and pressure default to on; chance of rain and dew point
                    // default to off.
                    if (WidgetSettings.preferences.getBoolean("hideWeather", false)) {
                        views.setViewVisibility(R.id.extraWeatherPanel, View.GONE);
                    } else {
                        views.setViewVisibility(R.id.extraWeatherPanel, View.VISIBLE);
                        views.setViewVisibility(R.id.imgMoonPhase, View.GONE);
                        views.setViewVisibility(R.id.imgFeelsLike, View.GONE);
                        views.setViewVisibility(R.id.txtFeelsLike, View.GONE);
                        views.setViewVisibility(R.id.txtFeelsLikeShadow, View.GONE);
                        views.setViewVisibility(R.id.imgHumidity, View.GONE);
                        views.setViewVisibility(R.id.txtHumidity, View.GONE);
                        views.setViewVisibility(R.id.txtHumidityShadow, View.GONE);
                        views.setViewVisibility(R.id.imgWind, View.GONE);
                        views.setViewVisibility(R.id.txtWindSpeed, View.GONE);
                        views.setViewVisibility(R.id.txtWindSpeedShadow, View.GONE);
                        views.setViewVisibility(R.id.imgPressureTendency, View.GONE);
                        views.setViewVisibility(R.id.txtBaroPressure, View.GONE);
                        views.setViewVisibility(R.id.txtBaroPressureShadow, View.GONE);
                        views.setViewVisibility(R.id.imgChanceOfRain, View.GONE);
                        views.setViewVisibility(R.id.txtChanceOfRain, View.GONE);
                        views.setViewVisibility(R.id.txtChanceOfRainShadow, View.GONE);
                        views.setViewVisibility(R.id.imgDewPoint, View.GONE);
                        views.setViewVisibility(R.id.txtDewPoint, View.GONE);
                        views.setViewVisibility(R.id.txtDewPointShadow, View.GONE);

                        if (WidgetSettings.preferences.getBoolean("ewDisplayMoonPhase", true)) {
                            views.setViewVisibility(R.id.imgMoonPhase, View.VISIBLE);
                            // moon age in days from the Julian day of the location's date
                            Calendar calendar = CalendarUtils.getCalendar(MyLocation.locations.getLocation(locationIndex).timezone);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            double q = day;
                            double a = Math.floor((double) (12 - month) / 10);
                            double y = year - a;
                            int mm = month + 9;
                            if (mm >= 12) {
                                mm -= 12;
                            }
                            double k = Math.floor(365.25 * (4712 + y));
                            double k2 = Math.floor((mm * 30.6) + 0.5);
                            double k3 = Math.floor(Math.floor((y / 100) + 49) * 0.75) - 38;
                            double julianDay = k + k2 + q + 59;
                            // Above 2299160 the century correction k3 is subtracted, which moves
                            // the result from the Julian to the Gregorian calendar.
                            if (julianDay > 2299160) {
                                julianDay = julianDay - k3;
                            }
                            // The days since 2451550.1 are divided by the cycle length of
                            // 29.530588853 days, and the integer part is dropped, leaving the
                            // fraction ip in [0, 1). Multiplied back, this gives the moon's age in
                            // days. For example, ip 0.5 gives b ≈ 14.77 and phase 14. The modulo
                            // keeps phase in 0–29 before MoonPhase.addLunarOffset turns it and the
                            // latitude into a drawable id, counted from ic_moon_00.
                            double ip = (julianDay - 2451550.1) / 29.530588853;
                            ip = ip - Math.floor(ip);
                            if (ip < 0.0D)
                                ip += 1.0D;
                            double b = ip * 29.530588853;
                            int phase = (int) Math.floor(b);
                            phase %= 30;
                            phase = MoonPhase.addLunarOffset(R.drawable.ic_moon_00, phase, MyLocation.locations.getLocation(locationIndex).latitude);
                            views.setImageViewResource(R.id.imgMoonPhase, phase);
                        }

                        // All the items below read the location's current conditions. The text
                        // unit follows UnitConverter.isMetric, except wind, pressure and rain,
                        // which take their units from the cached source.
                        WeatherData data = MyLocation.locations.getLocation(locationIndex).weatherData;
                        CurrentConditions conditions = data.getCurrent();
                        boolean metric = UnitConverter.isMetric();

                        if (WidgetSettings.preferences.getBoolean("ewDisplayFeelsLike", true)) {
                            views.setViewVisibility(R.id.imgFeelsLike, View.VISIBLE);
                            // feels-like icon of the theme's icon set
                            views.setImageViewResource(R.id.imgFeelsLike, 2130837694 + WidgetSettings.currentTheme.iconSet);
                            if (useTextShadow) {
                                views.setViewVisibility(R.id.txtFeelsLikeShadow, View.VISIBLE);
                                views.setTextColor(R.id.txtFeelsLikeShadow,
                                        prefColor("feelsLikeColor", WidgetSettings.currentTheme.feelsLikeColor, WidgetSettings.currentTheme.feelsLikeColor));
                                views.setTextViewText(R.id.txtFeelsLikeShadow,
                                        WeatherUtils.formatTemperatureWithUnit(NumberParser.parseFloat(conditions.feelsLike), metric, true));
                            } else {
                                views.setViewVisibility(R.id.txtFeelsLike, View.VISIBLE);
                                views.setTextColor(R.id.txtFeelsLike,
                                        prefColor("feelsLikeColor", WidgetSettings.currentTheme.feelsLikeColor, WidgetSettings.currentTheme.feelsLikeColor));
                                views.setTextViewText(R.id.txtFeelsLike,
                                        WeatherUtils.formatTemperatureWithUnit(NumberParser.parseFloat(conditions.feelsLike), metric, true));
                            }
                        }

                        if (WidgetSettings.preferences.getBoolean("ewDisplayHumidity", true)) {
                            views.setViewVisibility(R.id.imgHumidity, View.VISIBLE);
                            // humidity icon of the theme's icon set
                            views.setImageViewResource(R.id.imgHumidity, 2130837702 + WidgetSettings.currentTheme.iconSet);
                            if (useTextShadow) {
                                views.setViewVisibility(R.id.txtHumidityShadow, View.VISIBLE);
                                views.setTextColor(R.id.txtHumidityShadow,
                                        prefColor("humidityColor", WidgetSettings.currentTheme.humidityColor, WidgetSettings.currentTheme.humidityColor));
                                // Humidity is appended to "%" as stored, with no parsing or
                                // rounding.
                                views.setTextViewText(R.id.txtHumidityShadow, conditions.humidity + "%");
                            } else {
                                views.setViewVisibility(R.id.txtHumidity, View.VISIBLE);
                                views.setTextColor(R.id.txtHumidity,
                                        prefColor("humidityColor", WidgetSettings.currentTheme.humidityColor, WidgetSettings.currentTheme.humidityColor));
                                views.setTextViewText(R.id.txtHumidity, conditions.humidity + "%");
                            }
                        }

                        if (WidgetSettings.preferences.getBoolean("ewDisplayWind", true)) {
                            views.setViewVisibility(R.id.imgWind, View.VISIBLE);
                            String windSpeed = "";
                            // If wind formatting throws, the wind text stays empty. The icon is
                            // still chosen below.
                            try {
                                windSpeed = WeatherUtils.formatWind(conditions.windText,
                                        UnitConverter.toWindUnit(WidgetSettings.getCachedSource("updater").getWindUnit()), false);
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            try {
                                // The wind speed string decides the icon. A value that truncates
                                // to 0, such as "0.4", shows the calm icon. A nonzero value such
                                // as "12" shows the icon for the wind direction in degrees. A
                                // value that is not a number, such as "", also gets the direction
                                // icon through the NumberFormatException branch.
                                if ((int) Double.parseDouble(conditions.windSpeed) != 0) {
                                    views.setImageViewResource(R.id.imgWind,
                                            WindIconMapper.getWindIconRes(conditions.windDegrees) + WidgetSettings.currentTheme.iconSet);
                                } else {
                                    // calm wind icon of the theme's icon set
                                    views.setImageViewResource(R.id.imgWind, 2130837936 + WidgetSettings.currentTheme.iconSet);
                                }
                            } catch (NumberFormatException exception) {
                                views.setImageViewResource(R.id.imgWind,
                                        WindIconMapper.getWindIconRes(conditions.windDegrees) + WidgetSettings.currentTheme.iconSet);
                            }
                            if (useTextShadow) {
                                views.setViewVisibility(R.id.txtWindSpeedShadow, View.VISIBLE);
                                views.setTextColor(R.id.txtWindSpeedShadow,
                                        prefColor("windSpeedColor", WidgetSettings.currentTheme.windSpeedColor, WidgetSettings.currentTheme.windSpeedColor));
                                views.setTextViewText(R.id.txtWindSpeedShadow, windSpeed);
                            } else {
                                views.setViewVisibility(R.id.txtWindSpeed, View.VISIBLE);
                                views.setTextColor(R.id.txtWindSpeed,
                                        prefColor("windSpeedColor", WidgetSettings.currentTheme.windSpeedColor, WidgetSettings.currentTheme.windSpeedColor));
                                views.setTextViewText(R.id.txtWindSpeed, windSpeed);
                            }
                        }

                        if (WidgetSettings.preferences.getBoolean("ewDisplayPressure", true)) {
                            views.setViewVisibility(R.id.imgPressureTendency, View.VISIBLE);
                            // The trend is computed from the location's forecast and the current
                            // hour at the location. Only -1 and 1 have their own icons; every
                            // other value falls to the third icon.
                            int hour = getLocationTime(locationIndex).get(Calendar.HOUR_OF_DAY);
                            int trend = WeatherUtils.getTemperatureTrend(WidgetSettings.getForecast(locationIndex), hour);
                            // falling, rising or steady pressure icon of the theme's icon set
                            int icon;
                            if (trend == -1) {
                                icon = 2130837762 + WidgetSettings.currentTheme.iconSet;
                            } else if (trend == 1) {
                                icon = 2130837767 + WidgetSettings.currentTheme.iconSet;
                            } else {
                                icon = 2130837773 + WidgetSettings.currentTheme.iconSet;
                            }
                            views.setImageViewResource(R.id.imgPressureTendency, icon);
                            if (useTextShadow) {
                                views.setViewVisibility(R.id.txtBaroPressureShadow, View.VISIBLE);
                                views.setTextColor(R.id.txtBaroPressureShadow,
                                        prefColor("baroPressureColor", WidgetSettings.currentTheme.baroPressureColor, WidgetSettings.currentTheme.baroPressureColor));
                                views.setTextViewText(R.id.txtBaroPressureShadow,
                                        WeatherUtils.formatPressure(conditions.pressure,
                                                UnitConverter.toPressureUnit(WidgetSettings.getCachedSource("updater").getPressureUnit())));
                            } else {
                                views.setViewVisibility(R.id.txtBaroPressure, View.VISIBLE);
                                views.setTextColor(R.id.txtBaroPressure,
                                        prefColor("baroPressureColor", WidgetSettings.currentTheme.baroPressureColor, WidgetSettings.currentTheme.baroPressureColor));
                                views.setTextViewText(R.id.txtBaroPressure,
                                        WeatherUtils.formatPressure(conditions.pressure,
                                                UnitConverter.toPressureUnit(WidgetSettings.getCachedSource("updater").getPressureUnit())));
                            }
                        }

                        if (WidgetSettings.preferences.getBoolean("ewDisplayChanceOfRain", false)) {
                            views.setViewVisibility(R.id.imgChanceOfRain, View.VISIBLE);
                            // chance of rain icon of the theme's icon set
                            views.setImageViewResource(R.id.imgChanceOfRain, 2130837748 + WidgetSettings.currentTheme.iconSet);
                            String rainValue;
                            // The rain text depends on the provider. WUN shows the current chance
                            // of rain as a percentage. FORECA shows the chance of rain from
                            // today's hourly forecast at the index found for this location. Any
                            // other provider shows the formatted precipitation amount in the
                            // source's unit.
                            if (WidgetSettings.getCachedSource("").getProvider() == WeatherProvider.WUN) {
                                rainValue = conditions.chanceOfRain + "%";
                            } else if (WidgetSettings.getCachedSource("").getProvider() == WeatherProvider.FORECA) {
                                int forecastIndex = WeatherUtils.findForecastIndex(data, locationIndex);
                                rainValue = data.getDayForecast(0).getHour(forecastIndex).chanceOfRain + "%";
                            } else {
                                rainValue = WeatherUtils.formatRain(conditions.precipitation,
                                        UnitConverter.toPrecipitationUnit(WidgetSettings.getCachedSource("").getPrecipitationUnit())).toString();
                            }
                            if (useTextShadow) {
                                views.setViewVisibility(R.id.txtChanceOfRainShadow, View.VISIBLE);
                                views.setTextColor(R.id.txtChanceOfRainShadow,
                                        prefColor("chanceOfRainColor", WidgetSettings.currentTheme.chanceOfRainColor, WidgetSettings.currentTheme.chanceOfRainColor));
                                views.setTextViewText(R.id.txtChanceOfRainShadow, rainValue);
                            } else {
                                views.setViewVisibility(R.id.txtChanceOfRain, View.VISIBLE);
                                views.setTextColor(R.id.txtChanceOfRain,
                                        prefColor("chanceOfRainColor", WidgetSettings.currentTheme.chanceOfRainColor, WidgetSettings.currentTheme.chanceOfRainColor));
                                views.setTextViewText(R.id.txtChanceOfRain, rainValue);
                            }
                        }

                        if (WidgetSettings.preferences.getBoolean("ewDisplayDewPoint", false)) {
                            views.setViewVisibility(R.id.imgDewPoint, View.VISIBLE);
                            // dew point icon of the theme's icon set
                            views.setImageViewResource(R.id.imgDewPoint, 2130837685 + WidgetSettings.currentTheme.iconSet);
                            if (useTextShadow) {
                                views.setViewVisibility(R.id.txtDewPointShadow, View.VISIBLE);
                                views.setTextColor(R.id.txtDewPointShadow,
                                        prefColor("dewPointColor", WidgetSettings.currentTheme.dewPointColor, WidgetSettings.currentTheme.dewPointColor));
                                views.setTextViewText(R.id.txtDewPointShadow,
                                        WeatherUtils.formatTemperatureWithUnit(NumberParser.parseFloat(conditions.dewPoint), metric, true));
                            } else {
                                views.setViewVisibility(R.id.txtDewPoint, View.VISIBLE);
                                views.setTextColor(R.id.txtDewPoint,
                                        prefColor("dewPointColor", WidgetSettings.currentTheme.dewPointColor, WidgetSettings.currentTheme.dewPointColor));
                                views.setTextViewText(R.id.txtDewPoint,
                                        WeatherUtils.formatTemperatureWithUnit(NumberParser.parseFloat(conditions.dewPoint), metric, true));
                            }
                        }
                    }
                }

                // Sizes 422 and 432 show the hourly forecast when the forecast style is not the
                // default, and the daily forecast otherwise. Exactly one of the two forecast
                // layouts is visible, and the matching updater fills the same RemoteViews.
                if (layoutId == 422 || layoutId == 432) {
                    if (WidgetSettings.forecastStyle != ForecastStyle.forecast_default) {
                        views.setViewVisibility(R.id.fcLayoutDailyForecast, View.GONE);
                        views.setViewVisibility(R.id.fcLayoutHourlyForecast, View.VISIBLE);
                        HourlyWidgetUpdater.updateHourlyWidget(context, locationIndex, views, layoutId, useTextShadow);
                    } else {
                        views.setViewVisibility(R.id.fcLayoutDailyForecast, View.VISIBLE);
                        views.setViewVisibility(R.id.fcLayoutHourlyForecast, View.GONE);
                        ForecastWidgetUpdater.updateForecastWidget(context, views, locationIndex, layoutId, useTextShadow);
                    }
                } else if (layoutId == 423 || layoutId == 433) {
                    // Sizes 423 and 433 use the opposite mapping: the default style shows the
                    // hourly forecast.
                    if (WidgetSettings.forecastStyle == ForecastStyle.forecast_default) {
                        views.setViewVisibility(R.id.fcLayoutDailyForecast, View.GONE);
                        views.setViewVisibility(R.id.fcLayoutHourlyForecast, View.VISIBLE);
                        HourlyWidgetUpdater.updateHourlyWidget(context, locationIndex, views, layoutId, useTextShadow);
                    } else {
                        views.setViewVisibility(R.id.fcLayoutDailyForecast, View.VISIBLE);
                        views.setViewVisibility(R.id.fcLayoutHourlyForecast, View.GONE);
                        ForecastWidgetUpdater.updateForecastWidget(context, views, locationIndex, layoutId, useTextShadow);
                    }
                }

                DebugLog.log("[wpd] Drawing battery");
                // The battery is read again for each update. The icon series depends on the
                // theme's icon set and on whether the level is at or below "battery_level_low",
                // which defaults to 30.
                if (WidgetSettings.preferences.getBoolean("display_battery_info_panel", false)) {
                    getBatteryMonitor().readBatteryStatus(this.context.getApplicationContext());
                    views.setViewVisibility(R.id.batteryPanel, View.VISIBLE);
                    int level = getBatteryMonitor().batteryLevel;
                    int lowThreshold = WidgetSettings.preferences.getInt("battery_level_low", 30);
                    int icon;
                    if (WidgetSettings.currentTheme.iconSet == 1) {
                        icon = (level <= lowThreshold) ? R.drawable.ic_battery_low_1_010 : R.drawable.ic_battery_1_010;
                    } else {
                        icon = (level <= lowThreshold) ? R.drawable.ic_battery_low_0_010 : R.drawable.ic_battery_0_010;
                    }
                    // one icon per ten percent of charge
                    icon += (level < 10) ? 0 : (level / 10) - 1;
                    if (icon < 0)
                        icon = 0;
                    views.setImageViewResource(R.id.imgBatteryLevel, icon);
                    views.setViewVisibility(R.id.txtBatteryLevel, View.GONE);
                    views.setViewVisibility(R.id.txtBatteryLevelShadow, View.GONE);
                    if (useTextShadow) {
                        views.setViewVisibility(R.id.txtBatteryLevelShadow, View.VISIBLE);
                        views.setTextColor(R.id.txtBatteryLevelShadow,
                                prefColor("batteryLevelColor", WidgetSettings.currentTheme.batteryLevelColor, WidgetSettings.currentTheme.batteryLevelColor));
                        views.setTextViewText(R.id.txtBatteryLevelShadow, getBatteryMonitor().batteryLevel + "%");
                    } else {
                        views.setViewVisibility(R.id.txtBatteryLevel, View.VISIBLE);
                        views.setTextColor(R.id.txtBatteryLevel,
                                prefColor("batteryLevelColor", WidgetSettings.currentTheme.batteryLevelColor, WidgetSettings.currentTheme.batteryLevelColor));
                        views.setTextViewText(R.id.txtBatteryLevel, getBatteryMonitor().batteryLevel + "%");
                    }
                } else {
                    views.setViewVisibility(R.id.batteryPanel, View.GONE);
                }

                DebugLog.log("[wpd] Registering receivers ");
                // Each tappable view is given a broadcast action through setClickIntent. Some
                // targets get a second registration with a different action further down.
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtNextEvent,
                        "com.weather.transparentclockweather.NEXT_EVENT_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtNextEventShadow,
                        "com.weather.transparentclockweather.NEXT_EVENT_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtNextEventTime,
                        "com.weather.transparentclockweather.NEXT_EVENT_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtNextEventTimeShadow,
                        "com.weather.transparentclockweather.NEXT_EVENT_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.imgHourHotspot,
                        "com.weather.transparentclockweather.HOURS_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.imgMinutesHotspot,
                        "com.weather.transparentclockweather.MINUTES_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtDate,
                        "com.weather.transparentclockweather.DATE_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtDateShadow,
                        "com.weather.transparentclockweather.DATE_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtLocation,
                        "com.weather.transparentclockweather.LOCATION_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtLocationShadow,
                        "com.weather.transparentclockweather.LOCATION_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.batteryHotspot,
                        "com.weather.transparentclockweather.BATTERY_INFO");
                // The Wi-Fi icon is made clickable only on sizes that have the system info panel,
                // the same sizes drawConnectivity skips.
                if (layoutId != 41 && layoutId != 422 && layoutId != 423) {
                    setClickIntent(this.context, appWidgetId, layoutId, views, R.id.imgWifi,
                            "com.weather.transparentclockweather.WIFI_INFO");
                }
                // The moon icon exists only on the sizes with the extra weather panel.
                if (layoutId == 421 || layoutId == 432 || layoutId == 433) {
                    setClickIntent(this.context, appWidgetId, layoutId, views, R.id.imgMoonPhase,
                            "com.weather.transparentclockweather.WIDGET_MOON_FORECAST_CLICKED");
                }
                // The two forecast-click registrations and the toggle hotspot below apply to the
                // four sizes with a forecast area.
                if (layoutId == 422 || layoutId == 423 || layoutId == 432 || layoutId == 433) {
                    setClickIntent(this.context, appWidgetId, layoutId, views, R.id.fcLayoutDailyForecast,
                            "com.weather.transparentclockweather.WIDGET_DAILY_FORECAST_CLICKED");
                    setClickIntent(this.context, appWidgetId, layoutId, views, R.id.fcLayoutHourlyForecast,
                            "com.weather.transparentclockweather.WIDGET_HOURLY_FORECAST_CLICKED");
                }
                if (layoutId == 422 || layoutId == 423 || layoutId == 432 || layoutId == 433) {
                    setClickIntent(this.context, appWidgetId, layoutId, views, R.id.dailyHourlyHotspot,
                            "com.weather.transparentclockweather.TOGGLE_WIDGET_FORECAST_CLICKED");
                }
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtLocation,
                        "com.weather.transparentclockweather.LOCATION_CHANGE_HOTSPOT_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtLocationShadow,
                        "com.weather.transparentclockweather.LOCATION_CHANGE_HOTSPOT_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtDegrees,
                        "com.weather.transparentclockweather.TEMPERATURE_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.txtDegreesShadow,
                        "com.weather.transparentclockweather.TEMPERATURE_CLICKED");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.imgCurrentWeather,
                        "com.weather.transparentclockweather.WEATHER_FORECAST");
                setClickIntent(this.context, appWidgetId, layoutId, views, R.id.imgCurrentWeatherHotspot,
                        "com.weather.transparentclockweather.WEATHER_FORECAST");

                DebugLog.log("[wpd] Drawing last update time");
                // Both update-time views are hidden, then the one matching useTextShadow is shown
                // per "displayWeatherUpdateTimeOnWidget".
                views.setViewVisibility(R.id.txtLastUpdate, View.GONE);
                views.setViewVisibility(R.id.txtLastUpdateShadow, View.GONE);
                if (useTextShadow) {
                    views.setViewVisibility(R.id.txtLastUpdateShadow,
                            visibilityOf("displayWeatherUpdateTimeOnWidget"));
                } else {
                    views.setViewVisibility(R.id.txtLastUpdate,
                            visibilityOf("displayWeatherUpdateTimeOnWidget"));
                }

                try {
                    if (useTextShadow) {
                        views.setTextColor(R.id.txtLastUpdateShadow,
                                prefColor("weatherConditionColor", WidgetSettings.currentTheme.weatherConditionColor, WidgetSettings.currentTheme.weatherConditionColor));
                    } else {
                        views.setTextColor(R.id.txtLastUpdate,
                                prefColor("weatherConditionColor", WidgetSettings.currentTheme.weatherConditionColor, WidgetSettings.currentTheme.weatherConditionColor));
                    }

                    // The text is cleared first. If the location has no weather data, the
                    // exception is caught below and the view stays empty.
                    if (useTextShadow) {
                        views.setTextViewText(R.id.txtLastUpdateShadow, "");
                    } else {
                        views.setTextViewText(R.id.txtLastUpdate, "");
                    }

                    if (WidgetSettings.preferences.getBoolean("displayWeatherUpdateTimeOnWidget", false)) {
                        WeatherData data = MyLocation.locations.getLocation(locationIndex).weatherData;
                        if (useTextShadow) {
                            views.setTextViewText(R.id.txtLastUpdateShadow,
                                    "(" + DebugLog.formatTimeSinceUpdate(this.context, data.getLastUpdate().getTimeInMillis()) + ")");
                        } else {
                            views.setTextViewText(R.id.txtLastUpdate,
                                    "(" + DebugLog.formatTimeSinceUpdate(this.context, data.getLastUpdate().getTimeInMillis()) + ")");
                        }
                    }
                } catch (Exception error) {
                    DebugLog.logException(error);
                }

                DebugLog.log("[wpd] Drawing time");
                try {
                    Calendar calendar = getLocationTime(locationIndex);
                    // Calendar.HOUR runs from 0 to 11. For 24-hour display, 12 is added in the
                    // afternoon: 3 PM gives 3 + 12 = 15, while midnight stays 0. For 12-hour
                    // display, 0 becomes 12, so both noon and midnight show 12.
                    int hour = calendar.get(Calendar.HOUR);
                    int minute = calendar.get(Calendar.MINUTE);
                    boolean use24Hour = WidgetSettings.preferences.getBoolean("display24HourTime", false);
                    if (use24Hour) {
                        int amPm = calendar.get(Calendar.AM_PM);
                        if (amPm == Calendar.PM) {
                            hour += 12;
                        }
                        if (hour == 24) {
                            hour = 12;
                        }
                    } else {
                        if (hour == 0)
                            hour = 12;
                    }
                    boolean zeroPadHours = WidgetSettings.preferences.getBoolean("zeroPadHour", true);
                    int color = prefColor("timeColor", WidgetSettings.currentTheme.timeColor, WidgetSettings.currentTheme.timeColor);
                    // Theme 999 always uses its own timeStrokeColor. It ignores both the saved
                    // timeStrokeColor preference and the default-colours setting.
                    int strokeColor = (WidgetSettings.currentTheme.id == 999)
                            ? WidgetSettings.currentTheme.timeStrokeColor
                            : prefColor("timeStrokeColor", WidgetSettings.currentTheme.timeStrokeColor, WidgetSettings.currentTheme.timeStrokeColor);
                    // The time text is H:MM, or HH:MM with zero-padded hours. For example, 9:05
                    // becomes "09:05" when "zeroPadHour" is on (its default) and "9:05" when it is
                    // off.
                    String timeText = (zeroPadHours ? DebugLog.formatTwoDigits(hour) : hour + "") + ":" + DebugLog.formatTwoDigits(minute);
                    // Pixel sizes are derived from dp values times the density. For example, with
                    // fontSize 40, density 2 and a bar height of 80: the text height is (40 + 4) ×
                    // 2 = 88 px, the canvas is 500 × 160 px, and the baseline is at 160 / 2 + 88 /
                    // 2 = 124. The "shortstack_regular.ttf" font is drawn 10 units smaller before
                    // the +4 is added.
                    int barHeight = ThemeUtils.getStyleValue(layoutId);
                    int fontSize = WidgetSettings.currentTheme.fontName.toLowerCase().equals("shortstack_regular.ttf")
                            ? WidgetSettings.currentTheme.fontSize - 10
                            : WidgetSettings.currentTheme.fontSize;
                    fontSize += 4;
                    int textHeight = (int) (fontSize * getDensity());
                    float amPmOffset = 25 * getDensity();
                    int textStartX = 0;
                    int canvasWidth = (int) (250 * getDensity());
                    int canvasHeight = (int) (barHeight * getDensity());
                    int textBaselineY = canvasHeight / 2 + textHeight / 2;

                    try {
                        // On the first update, and after each recycleBitmap, canvasBitmap is null,
                        // so eraseColor throws and the catch creates a new ARGB_8888 bitmap.
                        // Otherwise the existing bitmap is cleared to transparent and reused.
                        canvasBitmap.eraseColor(Color.TRANSPARENT);
                    } catch (Exception error) {
                        canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                    }

                    Paint.Align align = Paint.Align.LEFT;
                    boolean showAmPm = WidgetSettings.preferences.getBoolean("displayAmPm", false);
                    boolean useThin = WidgetSettings.currentTheme.useThinFont();
                    // Themes with layout 2 right-align the clock at the canvas's right edge. When
                    // AM/PM will be drawn, the clock ends earlier, which leaves room for the
                    // marker. For example, at density 2 the time ends at x = 500 − 50 − 15 = 435.
                    if (WidgetSettings.currentTheme.layout == 2 || layoutResource == R.layout.trans_lock_4x2_2) {
                        align = Paint.Align.RIGHT;
                        if (use24Hour || !showAmPm) {
                            textStartX = canvasWidth;
                        } else {
                            textStartX = canvasWidth - (int) amPmOffset - 15;
                        }
                    } else {
                        // For left-aligned clocks, canvasWidth is replaced by the measured width
                        // of the time text plus 10. This happens after the bitmap was created, so
                        // the new value serves only as the x position of the AM/PM marker.
                        String font = useThin
                                ? "roboto-thin.ttf"
                                : WidgetSettings.currentTheme.fontName;
                        // left aligned: the AM/PM marker goes right after the measured time text
                        canvasWidth = DrawingHelper.measureTextWidth(this.context, font, textHeight, timeText) + 10;
                    }

                    boolean drawStroke = WidgetSettings.preferences.getBoolean("draw_time_stroke", false);
                    boolean drawShadow = WidgetSettings.preferences.getBoolean("draw_time_shadow", false);

                    int timeView = R.id.imgTime;
                    views.setViewVisibility(R.id.imgTime, View.VISIBLE);
                    views.setViewVisibility(R.id.imgTimeLarge, View.GONE);
                    // For size 41, the large time view is used when the next event is hidden. For
                    // other sizes, the large view is used by themes 11 to 15, 18 and 27. Only the
                    // chosen view is visible.
                    if (layoutId == 41
                            ? !WidgetSettings.preferences.getBoolean("displayNextEvent", false)
                            : (WidgetSettings.currentTheme.id >= 11 && WidgetSettings.currentTheme.id <= 15)
                            || WidgetSettings.currentTheme.id == 18
                            || WidgetSettings.currentTheme.id == 27) {
                        timeView = R.id.imgTimeLarge;
                        views.setViewVisibility(R.id.imgTime, View.GONE);
                        views.setViewVisibility(R.id.imgTimeLarge, View.VISIBLE);
                    }

                    // With the thin font, the hour and ":mm" are drawn separately: the hour in
                    // roboto-regular and the minutes in roboto-thin. When left-aligned, the
                    // minutes start where the measured hour ends. When right-aligned, the minutes
                    // end at textStartX and the hour ends before the width of ":mm" measured in
                    // the regular font.
                    if (useThin) {
                        int thinColor = contrastColor(color);
                        String hourStr = (zeroPadHours ? DebugLog.formatTwoDigits(hour) : hour + "");
                        int hourOffset = (align == Paint.Align.LEFT) ? textStartX
                                : textStartX - DrawingHelper.measureTextWidth(this.context, "roboto-regular.ttf", textHeight, ":" + DebugLog.formatTwoDigits(minute));
                        DrawingHelper.drawText(views, timeView, this.context, canvasBitmap, hourStr, hourOffset, textBaselineY, "roboto-regular.ttf", textHeight, color, align, drawShadow, 4, 3, 3, thinColor, drawStroke, strokeColor);

                        String minStr = ":" + DebugLog.formatTwoDigits(minute);
                        int minOffset = (align == Paint.Align.LEFT)
                                ? textStartX + DrawingHelper.measureTextWidth(this.context, "roboto-regular.ttf", textHeight,
                                        (zeroPadHours ? DebugLog.formatTwoDigits(hour) : hour + ""))
                                : textStartX;
                        DrawingHelper.drawText(views, timeView, this.context, canvasBitmap, minStr, minOffset, textBaselineY, "roboto-thin.ttf", textHeight, color, align, drawShadow, 4, 3, 3, thinColor, drawStroke, strokeColor);
                    } else {
                        DrawingHelper.drawText(views, timeView, this.context, canvasBitmap, timeText, textStartX,
                                textBaselineY, WidgetSettings.currentTheme.fontName, textHeight, color, align, drawShadow, 4, 3, 3,
                                contrastColor(color), drawStroke, strokeColor);
                    }

                    // The AM/PM marker is drawn only in 12-hour mode with "displayAmPm" on. It is
                    // one fifth of the clock's text height, sits one pixel above the clock's
                    // baseline, and uses the same alignment, at x = canvasWidth.
                    if (!use24Hour && showAmPm) {
                        int amPmHeight = textHeight / 5;
                        int amPmIndex = calendar.get(Calendar.AM_PM);
                        int amPmColor = prefColor("amPmColor", WidgetSettings.currentTheme.amPmColor, WidgetSettings.currentTheme.amPmColor);
                        String font = useThin
                                ? "roboto-regular.ttf"
                                : WidgetSettings.currentTheme.fontName;
                        DrawingHelper.measureTextWidth(this.context, font, amPmHeight, timeText);
                        DrawingHelper.drawText(views, timeView, this.context, canvasBitmap,
                                amPmIndex == Calendar.AM ? "AM" : "PM", canvasWidth, textBaselineY - 1,
                                useThin ? "roboto-regular.ttf" : WidgetSettings.currentTheme.fontName,
                                amPmHeight, amPmColor, align, drawShadow, 2, 2, 2, contrastColor(color),
                                drawStroke, strokeColor);
                    }
                } catch (Exception error) {
                    DebugLog.logException(error);
                }

                DebugLog.log("[wpd] Drawing date");
                // The date uses the location's time and the "widget_date_format" pattern,
                // formatted with android.text.format.DateFormat.
                if (!WidgetSettings.preferences.getBoolean("displayDateInfo", true)) {
                    views.setViewVisibility(R.id.dateLayout, View.GONE);
                } else {
                    views.setViewVisibility(R.id.dateLayout, View.VISIBLE);
                    Calendar calendar = getLocationTime(locationIndex);
                    // With a minimum of one day, the week that contains 1 January is week 1, which
                    // sets the week number shown in brackets when "displayWeekNumber" is on.
                    calendar.setMinimalDaysInFirstWeek(1);
                    int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
                    int color = prefColor("dateColor", WidgetSettings.currentTheme.dateColor, WidgetSettings.currentTheme.dateColor);
                    views.setViewVisibility(R.id.txtDate, View.GONE);
                    views.setViewVisibility(R.id.txtDateShadow, View.GONE);
                    if (useTextShadow) {
                        views.setViewVisibility(R.id.txtDateShadow, View.VISIBLE);
                        views.setTextColor(R.id.txtDateShadow, color);
                        views.setTextViewText(R.id.txtDateShadow,
                                DateFormat.format(WidgetSettings.preferences.getString("widget_date_format", "EEEE, MMMM dd"), calendar).toString());
                    } else {
                        views.setViewVisibility(R.id.txtDate, View.VISIBLE);
                        views.setTextColor(R.id.txtDate, color);
                        views.setTextViewText(R.id.txtDate,
                                DateFormat.format(WidgetSettings.preferences.getString("widget_date_format", "EEEE, MMMM dd"), calendar).toString());
                    }
                    views.setViewVisibility(R.id.txtWeekNumber, View.GONE);
                    views.setViewVisibility(R.id.txtWeekNumberShadow, View.GONE);
                    if (WidgetSettings.preferences.getBoolean("displayWeekNumber", false)) {
                        if (useTextShadow) {
                            views.setTextColor(R.id.txtWeekNumberShadow,
                                    prefColor("weekNumberColor", WidgetSettings.currentTheme.weekNumberColor, WidgetSettings.currentTheme.weekNumberColor));
                            views.setTextViewText(R.id.txtWeekNumberShadow, "(" + weekNumber + ")");
                            views.setViewVisibility(R.id.txtWeekNumberShadow, View.VISIBLE);
                        } else {
                            views.setTextColor(R.id.txtWeekNumber,
                                    prefColor("weekNumberColor", WidgetSettings.currentTheme.weekNumberColor, WidgetSettings.currentTheme.weekNumberColor));
                            views.setTextViewText(R.id.txtWeekNumber, "(" + weekNumber + ")");
                            views.setViewVisibility(R.id.txtWeekNumber, View.VISIBLE);
                        }
                    }
                }

                DebugLog.log("[wpd] Drawing next alarm");
                try {
                    views.setViewVisibility(R.id.nextAlarmLayout, View.GONE);
                    if (WidgetSettings.preferences.getBoolean("displayNextAlarm", false)) {
                        // Reads the system's formatted next-alarm string. The alarm row stays
                        // hidden when that string is null, blank or the literal text "null".
                        String alarmTime = Settings.System.getString(this.context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
                        if (!(alarmTime == null || alarmTime.trim().equals("") || alarmTime.equals("null"))) {
                            views.setViewVisibility(R.id.nextAlarmLayout, View.VISIBLE);
                            // next alarm icon of the theme's icon set
                            views.setImageViewResource(R.id.imgNextAlarm, 2130837625 + WidgetSettings.currentTheme.iconSet);
                            views.setViewVisibility(R.id.txtNextAlarm, View.GONE);
                            views.setViewVisibility(R.id.txtNextAlarmShadow, View.GONE);
                            if (useTextShadow) {
                                views.setViewVisibility(R.id.txtNextAlarmShadow, View.VISIBLE);
                                views.setTextColor(R.id.txtNextAlarmShadow,
                                        prefColor("nextAlarmColor", WidgetSettings.currentTheme.nextAlarmColor, WidgetSettings.currentTheme.nextAlarmColor));
                                views.setTextViewText(R.id.txtNextAlarmShadow, alarmTime);
                            } else {
                                views.setViewVisibility(R.id.txtNextAlarm, View.VISIBLE);
                                views.setTextColor(R.id.txtNextAlarm,
                                        prefColor("nextAlarmColor", WidgetSettings.currentTheme.nextAlarmColor, WidgetSettings.currentTheme.nextAlarmColor));
                                views.setTextViewText(R.id.txtNextAlarm, alarmTime);
                            }
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }

                DebugLog.log("[wpd] Drawing next event");
                // Runs after useTextShadow is set, like every other helper. It also updates
                // WidgetSettings.nextEventId and the begin and end times.
                drawNextEvent(views);

                // The system info panel exists only on sizes other than 41, 422 and 423. Those
                // sizes skip this block, and the other sizes show the panel only when
                // "display_system_info_panel" is on.
                if (layoutId != 41 && layoutId != 422 && layoutId != 423) {
                    DebugLog.log("[wpd] Drawing system info");
                    if (!WidgetSettings.preferences.getBoolean("display_system_info_panel", false)) {
                        views.setViewVisibility(R.id.systemInfoPanel, View.GONE);
                    } else {
                        views.setViewVisibility(R.id.systemInfoPanel, View.VISIBLE);
                        drawConnectivity(views, layoutId);
                        if (layoutId != 41 && layoutId != 422 && layoutId != 423) {
                            drawInternalMemory(views);
                            drawSdCard(views);
                            drawRam(views);
                            drawBatteryTemp(views);
                        }
                    }
                }

                DebugLog.log("[wpd] Pushing update");
                DebugLog.log("[wpd] ---- calling updateAppWidget...");
                // The finished views are pushed first, and the clock bitmap is recycled only
                // afterwards.
                appWidgetManager.updateAppWidget(appWidgetId, views);
                recycleBitmap();
            } catch (Exception error) {
                // Any exception that reaches here skips updateAppWidget, so the widget keeps its
                // previous content.
                DebugLog.logException(error);
            }
        }
    }
}
