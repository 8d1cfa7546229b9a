/*
 * Builds and pushes the RemoteViews for the 4x1 weather widgets: size code 412 picks the second
 * layout, and any other code the first. updateWidget reads the preferences and current theme from
 * WidgetSettings and fills in the background, location name, date and week number. It then hands
 * the same views to ForecastWidgetUpdater and attaches click broadcasts aimed at
 * WidgetBroadcastReceiver. The views being built sit in a static field that setClickIntent also
 * uses, so setClickIntent works only while updateWidget has that field set.
 */
package com.weather.transparentclockweather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.location.MyLocation;
import com.weather.transparentclockweather.receivers.WidgetBroadcastReceiver;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.CalendarUtils;

import java.util.Calendar;

public final class WidgetUpdater {
    /**
     * Read from the draw_widget_text_shadow preference at the start of each update, and passed on
     * to the forecast updater.
     */
    private static boolean textShadow;

    /**
     * When useDefaultTextColors is on (the default), the theme's own colour is returned. Otherwise
     * the stored preference is used, falling back to defValue; with the flag off and no
     * locationColor stored, this gives Color.WHITE.
     */
    private static int getColorPref(final String preferenceName, final int pureColorValue, final int defValue) {
        if (!WidgetSettings.preferences.getBoolean("useDefaultTextColors", true)) {
            return WidgetSettings.preferences.getInt(preferenceName, defValue);
        }
        return pureColorValue;
    }

    private static Bitmap loadBackgroundBitmap(final String filename) {
        Bitmap bm = null;
        String path;
        path = AppConfig.getAppDirectory();
        try {
            // decodeFile gives null for a missing or undecodable file, and an exception also
            // leaves null. Either way the null is what the caller receives.
            bm = BitmapFactory.decodeFile(path + "/" + filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * One Intent object is reused for every click target; each setClickIntent call overwrites its
     * action, data and both extras.
     */
    private static Intent clickIntent = null;
    private static RemoteViews views = null;

    private static void setClickIntent(final Context context, final int widgetId,
                                       final int widgetSize, final int viewId, final String action) {
        if (clickIntent == null) {
            clickIntent = new Intent(context, WidgetBroadcastReceiver.class);
        }
        clickIntent.setAction(action);
        // Putting the widget id in the data URI (widget 17 gives .../widget/id/17) keeps the
        // PendingIntents of different widgets apart. Otherwise request code 0 with the same action
        // would match one shared PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its
        // extras.
        Uri data = Uri.withAppendedPath(Uri.parse("com.example.widgets://widget/id/"), String.valueOf(widgetId));
        clickIntent.setData(data);
        clickIntent.putExtra("widget_id", widgetId);
        clickIntent.putExtra("widget_size", widgetSize);
        // Writes into the static views, so this must run after updateWidget creates them and
        // before it resets them to null.
        views.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager,
                                    final int widgetId, final int widgetSize) {
        try {
            System.gc();
            int mainLayout = R.layout.weather_4x1_1;

            final int locationIndex = WidgetSettings.getLocationIndex(widgetId);

            // Any size code other than 412, including 411, uses the first layout.
            if (widgetSize == 412) {
                mainLayout = R.layout.weather_4x1_2;
            }

            // Without a theme nothing is pushed, and the widget keeps whatever it last showed.
            if (WidgetSettings.currentTheme == null) {
                DebugLog.log("theme = null, not updating");
            } else {
                textShadow = WidgetSettings.preferences.getBoolean("draw_widget_text_shadow", false);

                // A fresh RemoteViews is built on every call so that actions from earlier updates
                // do not pile up.
                views = new RemoteViews(context.getPackageName(), mainLayout);

                // set panel background or not
                views.setViewVisibility(R.id.imgPanelBackground, !WidgetSettings.preferences.getBoolean("display_background_panel", true) ? View.GONE : View.VISIBLE);

                try {

                    // load background
                    if (WidgetSettings.currentTheme.id == 999) // custom background image
                    {
                        // The resource is set to the transparent drawable first, then the bitmap
                        // decoded from the app directory is set over it.
                        views.setImageViewResource(R.id.imgPanelBackground, R.drawable.trans);
                        views.setImageViewBitmap(R.id.imgPanelBackground, loadBackgroundBitmap("back.tim"));
                    } else {
                        // Types below 100 are packaged resources. Other types (except 999) load
                        // the skin file backgroundName + "_back.png".
                        if (WidgetSettings.currentTheme.id < 100) {
                            views.setImageViewResource(R.id.imgPanelBackground, WidgetSettings.currentTheme.getBackgroundResource(context));
                        } else {
                            views.setImageViewUri(R.id.imgPanelBackground, DebugLog.getSkinUri(WidgetSettings.currentTheme.backgroundName + "_back.png"));
                        }

                    }
                } catch (Exception e) {
                    // A background failure is only logged; the rest of the widget is still built
                    // and pushed.
                    DebugLog.logException(e);
                }

                /*
                  SET LOCATION INFO ON WIDGET
                */
                if (WidgetSettings.myLocation != null) {
                    String location;

                    // Name choice: with extended names off, the short locationName is used. With
                    // extended names on and abbreviateState on, the short name is used unless it
                    // is empty, in which case the full name is used. With extended names on and
                    // abbreviateState off, the full name is used.
                    if (WidgetSettings.preferences.getBoolean("displayExtendedLocationName", false)) {
                        if (WidgetSettings.preferences.getBoolean("abbreviateState", false)) {
                            location = MyLocation.locations.getLocation(locationIndex).locationName;
                            if (location.equals(""))
                                location = MyLocation.locations.getLocation(locationIndex).fullLocationName;
                        } else
                            location = MyLocation.locations.getLocation(locationIndex).fullLocationName;
                    } else
                        location = MyLocation.locations.getLocation(locationIndex).locationName;

                    // Both variants are hidden first and then exactly one is shown, so switching
                    // textShadow never leaves both visible.
                    views.setViewVisibility(R.id.fcLocation, View.GONE);
                    views.setViewVisibility(R.id.fcLocationShadow, View.GONE);

                    if ((textShadow)) {
                        views.setViewVisibility(R.id.fcLocationShadow, View.VISIBLE);
                        views.setTextColor(R.id.fcLocationShadow, getColorPref("locationColor",
                                WidgetSettings.currentTheme.locationColor, Color.WHITE));
                        views.setTextViewText(R.id.fcLocationShadow, location);
                    } else {
                        views.setViewVisibility(R.id.fcLocation, View.VISIBLE);
                        views.setTextColor(R.id.fcLocation, getColorPref("locationColor",
                                WidgetSettings.currentTheme.locationColor, Color.WHITE));
                        views.setTextViewText(R.id.fcLocation, location);
                    }
                }

                /*
                  SET DATE INFO ON WIDGET
                */
                if (!WidgetSettings.preferences.getBoolean("displayDateInfo", true)) {
                    views.setViewVisibility(R.id.dateLayout, View.GONE);
                } else {
                    views.setViewVisibility(R.id.dateLayout, View.VISIBLE);
                    Calendar entry = Calendar.getInstance();
                    // Device time is the default. The location's time zone is used only when
                    // useMyLocation is off and displayLocationTime is on, and if that lookup
                    // throws, entry keeps the device calendar.
                    if (!WidgetSettings.preferences.getBoolean("useMyLocation", false)) {
                        if (WidgetSettings.preferences.getBoolean("displayLocationTime", false)) {
                            try {
                                entry = CalendarUtils.getCalendar(MyLocation.locations.getLocation(locationIndex).timezone);
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        }
                    }

                    // With a minimum of one day, the week that contains January 1 is week 1. If
                    // January 1 is a Saturday and weeks start on Sunday, that single day still
                    // counts as week 1.
                    entry.setMinimalDaysInFirstWeek(1);
                    int week = entry.get(Calendar.WEEK_OF_YEAR);

                    // Unlike the other colours, the fallback here is the theme's date colour, not
                    // white.
                    int datecolor = getColorPref("dateColor",
                            WidgetSettings.currentTheme.dateColor, WidgetSettings.currentTheme.dateColor);

                    views.setViewVisibility(R.id.txtDate, View.GONE);
                    views.setViewVisibility(R.id.txtDateShadow, View.GONE);

                    if ((textShadow)) {
                        views.setViewVisibility(R.id.txtDateShadow, View.VISIBLE);
                        views.setTextColor(R.id.txtDateShadow, datecolor);
                        // The default pattern gives text like "Monday, March 04".
                        views.setTextViewText(R.id.txtDateShadow,
                                DateFormat.format(WidgetSettings.preferences.getString("widget_date_format", "EEEE, MMMM dd"), entry).toString());
                    } else {
                        views.setViewVisibility(R.id.txtDate, View.VISIBLE);
                        views.setTextColor(R.id.txtDate, datecolor);
                        views.setTextViewText(R.id.txtDate,
                                DateFormat.format(WidgetSettings.preferences.getString("widget_date_format", "EEEE, MMMM dd"), entry).toString());
                    }

                    views.setViewVisibility(R.id.txtWeekNumber, View.GONE);
                    views.setViewVisibility(R.id.txtWeekNumberShadow, View.GONE);

                    // The week number is shown in brackets, for example "(10)", in whichever text
                    // variant matches textShadow.
                    if (WidgetSettings.preferences.getBoolean("displayWeekNumber", false)) {
                        if (textShadow) {
                            views.setTextColor(R.id.txtWeekNumberShadow, getColorPref("weekNumberColor",
                                    WidgetSettings.currentTheme.weekNumberColor, Color.WHITE));
                            views.setTextViewText(R.id.txtWeekNumberShadow, "(" + week + ")");
                            views.setViewVisibility(R.id.txtWeekNumberShadow, View.VISIBLE);
                        } else {
                            views.setTextColor(R.id.txtWeekNumber, getColorPref("weekNumberColor",
                                    WidgetSettings.currentTheme.weekNumberColor, Color.WHITE));
                            views.setTextViewText(R.id.txtWeekNumber, "(" + week + ")");
                            views.setViewVisibility(R.id.txtWeekNumber, View.VISIBLE);
                        }
                    }
                }

                // The forecast section is filled into the same views before the click intents are
                // attached.
                ForecastWidgetUpdater.updateForecastWidget(context, views, locationIndex, widgetSize, textShadow);

                // widget click intents

                setClickIntent(context, widgetId, widgetSize, R.id.fcLocation, "com.weather.transparentclockweather.LOCATION_CHANGE_HOTSPOT_CLICKED");
                // Tapping the forecast layout, icon or any of the five day cells sends the
                // forecast action for this widget.
                setClickIntent(context, widgetId, widgetSize, R.id.fcLayout, "com.weather.transparentclockweather.WEATHER_FORECAST");
                setClickIntent(context, widgetId, widgetSize, R.id.fcIcon, "com.weather.transparentclockweather.WEATHER_FORECAST");
                // Both date variants get the date action, so a tap works whichever one is visible.
                setClickIntent(context, widgetId, widgetSize, R.id.txtDate, "com.weather.transparentclockweather.DATE_CLICKED");
                setClickIntent(context, widgetId, widgetSize, R.id.txtDateShadow, "com.weather.transparentclockweather.DATE_CLICKED");
                setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout0, "com.weather.transparentclockweather.WEATHER_FORECAST");
                setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout1, "com.weather.transparentclockweather.WEATHER_FORECAST");
                setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout2, "com.weather.transparentclockweather.WEATHER_FORECAST");
                setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout3, "com.weather.transparentclockweather.WEATHER_FORECAST");
                setClickIntent(context, widgetId, widgetSize, R.id.fcdLayout4, "com.weather.transparentclockweather.WEATHER_FORECAST");
                // This hotspot shares the location-change action with the plain location text; the
                // shadow location text gets no click handler.
                setClickIntent(context, widgetId, widgetSize, R.id.locationChangeHotspot, "com.weather.transparentclockweather.LOCATION_CHANGE_HOTSPOT_CLICKED");

                // update widget
                appWidgetManager.updateAppWidget(widgetId, views);
                // Cleared after the push, so setClickIntent can no longer be used until the next
                // updateWidget call creates new views.
                views = null;
            }
        } catch (Exception e) {
            // Any failure while building is logged, and the widget is not updated on that pass.
            DebugLog.logException(e);
        }
    }

}
