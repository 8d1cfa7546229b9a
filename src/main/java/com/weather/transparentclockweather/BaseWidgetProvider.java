/*
 * Provides the shared behaviour for every widget provider; each subclass supplies only a size code
 * and its own class. The enable and update callbacks start WidgetTicker ticking, the screen
 * monitor and the alarm, then pass rendering to UpdateService along with the widget ids and size
 * code. Every broadcast this provider receives is forwarded to UpdateService while at least one
 * instance of the provider is placed. Option changes are pushed through WidgetTicker with the same
 * size code.
 */
package com.weather.transparentclockweather;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.weather.transparentclockweather.receivers.AlarmReceiverHelper;
import com.weather.transparentclockweather.receivers.HourSoundScheduler;
import com.weather.transparentclockweather.services.UpdateService;
import com.weather.transparentclockweather.support.DebugLog;

public class BaseWidgetProvider extends AppWidgetProvider
{
    /**
     * The base value is 0. Subclasses return their own code, which goes into the WIDGET_SIZE extra
     * and into the options-change broadcast.
     */
    public int getWidgetSize() {
        return 0;
	}

    
    /**
     * Subclasses must override this, because onReceive calls getName() on the result and the base
     * null would throw there.
     */
    public Class getWidgetClass()
    {
        return null;
    }

    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        DebugLog.log("[wdg] Widget.onAppWidgetOptionsChanged");

        WidgetTicker.sendUpdateBroadcast(context, appWidgetId, getWidgetSize());
    }

    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        DebugLog.log("[wdg] Widget.onDeleted");
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);

        DebugLog.log("[wdg] Widget.onDisabled");

        // Only the screen monitor is stopped here, and only when noWidgetsPlaced returns true. The
        // ticking and the alarm started in onEnabled are left running.
        if (WidgetTicker.noWidgetsPlaced(context)) {
            WidgetTicker.stopScreenMonitor(context);
        }
    }



    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);

        DebugLog.log("[wdg] onEnabled - starting service");

        WidgetTicker.startTicking(context);
        WidgetTicker.startScreenMonitor(context);
        AlarmReceiverHelper.startAlarm(context, false);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // super runs first, so AppWidgetProvider dispatches to onUpdate, onEnabled and the other
        // callbacks before the intent is forwarded below.
        super.onReceive(context, intent);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        final ComponentName thisWidget = new ComponentName(context.getPackageName(), getWidgetClass().getName());
        final int[] appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
        // If this class has no placed instances there is nothing to refresh, so the broadcast is
        // not forwarded.
        if (appWidgetIds.length > 0)
        {
            // convert Intent to one that refers to the actual service
            Intent service = new Intent(context, UpdateService.class);
            service.setAction(intent.getAction());

            service.putExtra("com.weather.transparentclockweather.EXTRA_WIDGET_IDS", appWidgetIds);
            service.putExtra("com.weather.transparentclockweather.WIDGET_SIZE", getWidgetSize());
            // The incoming widget_id and widget_size extras are copied through, and default to 0
            // when absent.
            service.putExtra("widget_id", intent.getIntExtra("widget_id", 0));
            service.putExtra("widget_size", intent.getIntExtra("widget_size", 0));

            DebugLog.log("[wdg] Starting update service");

            context.startService(service);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        DebugLog.log("[wdg] Widget.onUpdate");

        // initStaticFields runs before WidgetSettings.preferences is read below.
        WidgetTicker.initStaticFields(context);
        WidgetTicker.startTicking(context);
        WidgetTicker.startScreenMonitor(context);
        AlarmReceiverHelper.startAlarm(context, false);


        // Every update starts or stops the hourly sound alarm to match the playHourSound
        // preference, which defaults to off.
        if(WidgetSettings.preferences.getBoolean("playHourSound", false))
        {
            HourSoundScheduler.startHourAlarm(context);
        }
        else
        {
            HourSoundScheduler.stopHourAlarm(context);
        }



        // Update the widgets via the service
        Intent serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.setAction("com.weather.tcw.ACTION_UPDATE");
        serviceIntent.putExtra("com.weather.transparentclockweather.EXTRA_WIDGET_IDS", appWidgetIds);
        serviceIntent.putExtra("com.weather.transparentclockweather.WIDGET_SIZE", getWidgetSize());
        context.startService(serviceIntent);
    }
}
