package com.weather.transparentclockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.weather.transparentclockweather.preferences.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Settings2Scratch {
	static void dlg(String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		StartApp.layout(root);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File("target/screens", name + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
		java.util.List<String> t = new java.util.ArrayList<>(); StartApp.collectTexts(root, t); System.out.println("== " + name + ": " + t);
		d.dismiss();
	}
	@Test
	public void scratch() throws Exception {
		Robolectric.buildActivity(LauncherActivity.class).setup();
		SettingsTest st = new SettingsTest();
		st.app = org.robolectric.RuntimeEnvironment.getApplication();
		st.controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		st.settings = st.controller.get();
		st.tap(R.string.prefs_appearance);
		st.tap("useDefaultTextColors");
		st.tap("timeColor"); dlg("d-color");
		st.settings.onBackPressed(); st.settings.onKeyDown(4, new android.view.KeyEvent(0, 4)); shadowOf(Looper.getMainLooper()).idle();
		st.tap(R.string.prefs_timedate);
		StartApp.show("d-timedate", st.settings);
		st.tap("eventPeriod"); dlg("d-seekbar");
		st.settings.onKeyDown(4, new android.view.KeyEvent(0, 4)); shadowOf(Looper.getMainLooper()).idle();
		st.tap(R.string.prefs_notifications);
		st.tap("playHourSound");
		st.tap("hourSoundStartTime"); dlg("d-time");
		st.settings.onKeyDown(4, new android.view.KeyEvent(0, 4)); shadowOf(Looper.getMainLooper()).idle();
		st.tap(R.string.prefs_advanced);
		st.tap("backupSettings"); dlg("d-backup");
		st.tap("informationCategory");
	}
}
