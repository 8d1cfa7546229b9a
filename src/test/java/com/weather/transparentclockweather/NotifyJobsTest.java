package com.weather.transparentclockweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.weather.transparentclockweather.receivers.HourAlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Jobs 12-14: forecast notification, weather alerts, hourly chime and update sounds. */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {
	private Application app;
	private final TimeZone zone = TimeZone.getDefault();
	private final List<ShadowMediaPlayer> played = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		WidgetSettings.widgetHost = null;
		WidgetSettings.preferences = null;
		WidgetSettings.weatherStore = null;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Sets the default zone so that the local hour now is the given one. */
	private static void atLocalHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = ((hour - utc) % 24 + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** Runs the main looper until the condition holds (background threads included), at most 10 s. */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void chimeAtFullHourOnlyInsideWindow() throws Exception {
		WidgetTicker.initStaticFields(app);
		WidgetSettings.preferences.putBoolean("playHourSound", true);
		WidgetSettings.preferences.putString("hourSoundStartTime", "9:0");
		WidgetSettings.preferences.putString("hourSoundEndTime", "17:0");
		WidgetSettings.widgetHost = null;
		WidgetTicker.initStaticFields(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.SECOND));
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		atLocalHour(12);
		alarms.fireAlarm(alarm);
		assertTrue(waitFor(() -> !played.isEmpty() && played.get(0).getState() == ShadowMediaPlayer.State.STARTED));
		assertEquals(R.raw.time_beep, played.get(0).getSourceResId());
		atLocalHour(20);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, played.size());
	}
}
