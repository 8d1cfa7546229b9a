/*
 * Keeps the owning drawer's latest battery charge percentage and raw temperature, both zero until
 * readBatteryStatus runs.
 */
package com.weather.transparentclockweather;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.weather.utilities.PercentFormatter;

final class BatteryState {
	final WidgetDrawer owner;
        public int batteryLevel;
        public int batteryTemperature;
		
		public BatteryState(final WidgetDrawer drawer) {
			owner = drawer;
			
			batteryLevel = 0;
			batteryTemperature = 0;
		}
		
		public final void readBatteryStatus(final Context context) {
			// A null receiver just returns the sticky battery-changed intent without subscribing
			// to later broadcasts.
			Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Scaled with integer division: level 45 of scale 50 gives 90 before PercentFormatter
			// is applied.
			batteryLevel = PercentFormatter.formatPercent((level * 100) / scale);
			
			batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		}
}
