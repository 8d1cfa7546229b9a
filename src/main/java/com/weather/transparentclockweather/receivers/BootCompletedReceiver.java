/*
 * Restarts the widget clock ticking and the weather-update alarm after a boot, or after a package
 * is replaced or restarted. All three actions make the same two calls. startAlarm gets restart
 * false, so an alarm that is still registered is kept.
 */
package com.weather.transparentclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.DebugLog;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("---- onBootCompleted, action = " + intent.getAction());
		
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			DebugLog.log("[bcr] start ticking and weather updates");
			WidgetTicker.startTicking(context);
			AlarmReceiverHelper.startAlarm(context, false);
		}
		else 
			if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))
			{
				// The package in the intent data is only logged next to this app's name. It is not
				// compared, so any package's broadcast leads to the restart.
				DebugLog.log("[bcr] replaced - " + intent.getData().getSchemeSpecificPart() + " - " + context.getPackageName());
				WidgetTicker.startTicking(context);	
				AlarmReceiverHelper.startAlarm(context, false);
			}
			else 
				if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction()))
				{
					DebugLog.log("[bcr] restarted - " + intent.getData().getSchemeSpecificPart() + " - " + context.getPackageName());
					WidgetTicker.startTicking(context);	
					AlarmReceiverHelper.startAlarm(context, false);
				}
	}
}
