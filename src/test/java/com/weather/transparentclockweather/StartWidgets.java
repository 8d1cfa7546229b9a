package com.weather.transparentclockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.stubcalendar.CalendarStub;
import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.services.UpdateService;
import com.weather.utilities.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartWidgets.HomeScreen.class)
public class StartWidgets {

	/** The home screen gets each update as a copy, as through the system's widget service (the drawer recycles its bitmap after the push). */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		@Override
		protected void updateAppWidget(int appWidgetId, RemoteViews views) {
			super.updateAppWidget(appWidgetId, views.clone());
		}
	}

	@Test
	public void widgets() throws Exception {
		StubServer.startAndRoute();
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 291));
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 07:30");
		CalendarStub calendar = Robolectric.setupContentProvider(CalendarStub.class, "com.android.calendar");
		calendar.addCalendar(1, "Home", "me@example.com", 0xff3366cc);
		long now = System.currentTimeMillis();
		calendar.addEvent(1, "Dentist", "Main St", now + 3600000, now + 7200000, false);
		PreferenceStore prefs = new PreferenceStore(app, "com.weather.transparentclockweather");
		prefs.putBoolean("display_battery_info_panel", true);
		prefs.putBoolean("displayNextAlarm", true);
		prefs.putBoolean("displayNextEvent", true);
		prefs.putBoolean("logActivity", true);
		org.robolectric.shadows.ShadowLog.stream = System.out;

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int[] ids = new int[SIZES.length];
		for (int i = 0; i < SIZES.length; i++) ids[i] = widgets.createWidget((Class) SIZES[i][0], (Integer) SIZES[i][1]);
		runServices(app);
		DefaultLocation place = MyLocation.locations.getLocation(0);
		place.locationName = "Boston, MA";
		place.fullLocationName = "Boston, Massachusetts";
		place.locationSearchId = "boston";
		place.latitude = 42.3601;
		place.longitude = -71.0589;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) System.out.println("ALARM " + alarm.getTriggerAtMs() + " " + shadowOf(alarm.operation).getSavedIntent());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent() != null) alarm.operation.send();
		}
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		runServices(app);
		View v = widgets.getViewFor(ids[7]);
		v.findViewById(R.id.imgHourHotspot).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		System.out.println("CLICK -> " + shadowOf(app).getNextStartedActivity());
		for (int i = 0; i < SIZES.length; i++) save("widget-" + SIZES[i][2], widgets.getViewFor(ids[i]), (Integer) SIZES[i][3], (Integer) SIZES[i][4]);
	}

	/** Each widget: provider, the layout it is placed with, its size code, width and height in dp. */
	static final Object[][] SIZES = {
			{ Widget_4x1.class, R.layout.trans_4x1, 41, 320, 100 },
			{ Widget_4x2.class, R.layout.trans_4x2, 42, 320, 200 },
			{ Widget_5x2.class, R.layout.trans_4x2, 52, 400, 200 },
			{ Widget_4x2_b.class, R.layout.trans_4x2_b_1, 421, 320, 200 },
			{ Widget_4x2_c.class, R.layout.trans_4x2_c_1, 422, 320, 220 },
			{ Widget_4x2_d.class, R.layout.trans_4x2_d_1, 423, 320, 220 },
			{ Widget_4x3_c.class, R.layout.trans_4x3_c_1, 432, 320, 300 },
			{ Widget_4x3_d.class, R.layout.trans_4x3_d_1, 433, 320, 300 },
			{ Weather_4x1_1.class, R.layout.weather_4x1_1, 411, 320, 110 },
			{ Weather_4x1_2.class, R.layout.weather_4x1_2, 412, 320, 110 } };

	/** Runs each UpdateService start as the system would, on this thread, until none is left. */
	static void runServices(Application app) throws Exception {
		Method handle = UpdateService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Intent started = shadowOf(app).getNextStartedService();
			System.out.println("STARTED " + started);
			if (started == null) return;
			if (UpdateService.class.getName().equals(started.getComponent().getClassName())) {
				handle.invoke(Robolectric.buildService(UpdateService.class, started).create().get(), started);
			}
		}
	}

	static void save(String name, View view, int widthDp, int heightDp) throws Exception {
		float density = view.getResources().getDisplayMetrics().density;
		int w = (int) (widthDp * density), h = (int) (heightDp * density);
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff406080);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		StartApp.collectTexts(view, texts);
		System.out.println("== " + name + ": " + String.join(" | ", texts));
	}
}
