package com.weather.transparentclockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.preferences.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = StartWidgets.HomeScreen.class)
public class SkinsScratch2 {
	Activity pick(Activity custom, String run, int viewId, int row) throws Exception {
		StartApp.clickText(custom, null, viewId);
		Intent started = shadowOf(custom).peekNextStartedActivityForResult().intent;
		Activity picker = StartApp.last(StartApp.follow(run, 0, null, StartApp.waitForStartedActivity(custom)));
		ListView list = (ListView) picker.findViewById(R.id.list);
		StartApp.layout(picker.getWindow().getDecorView());
		list.performItemClick(null, row, 0);
		System.out.println(">> " + run + " result " + shadowOf(picker).getResultCode() + " " + shadowOf(picker).getResultIntent().getExtras());
		shadowOf(custom).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		StartApp.leave(picker);
		StartApp.show(run + "-back", custom);
		return picker;
	}

	@Test
	public void scratch() throws Exception {
		StubServer.startAndRoute();
		StartApp.followFromLauncher("sk2");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(Widget_4x2.class, R.layout.trans_4x2);
		Activity prefs = StartApp.last(StartApp.follow("sk2p", 0, null, new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)));
		StartApp.clickText(prefs, "Appearance");
		StartApp.clickText(prefs, "Widget skin");
		Activity skins = StartApp.last(StartApp.follow("sk2-skins", 0, prefs, StartApp.waitForStartedActivity(prefs)));
		((ListView) skins.findViewById(android.R.id.list)).performItemClick(null, 4, 0);
		Activity custom = StartApp.last(StartApp.follow("sk2-custom", 0, skins, StartApp.waitForStartedActivity(skins)));
		StartApp.clickText(custom, null, R.id.btnBackgroundColor);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.hexButton).performClick();
		Dialog hex = ShadowDialog.getLatestDialog();
		((EditText) hex.findViewById(R.id.hexInput)).setText("336699");
		hex.findViewById(R.id.okButton).performClick();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((SeekBar) custom.findViewById(R.id.seekTransparency)).setProgress(100);
		StartApp.show("sk2-custom-colour", custom);
		pick(custom, "sk2-font", R.id.lblTimeFont, 2);
		pick(custom, "sk2-wi", R.id.lblWeatherIcons, 3);
		pick(custom, "sk2-ai", R.id.txtIcons, 2);
		pick(custom, "sk2-bi", R.id.txtBatteryIcons, 1);
		StartApp.clickText(custom, null, R.id.imgRadioRight);
		StartApp.show("sk2-custom-right", custom);
		StartApp.clickText(custom, null, R.id.btnOk);
		System.out.println(">> finishing " + custom.isFinishing() + " theme " + WidgetSettings.currentTheme.customData + " layout " + WidgetSettings.currentTheme.layout + " font " + WidgetSettings.currentTheme.fontName);
		StartApp.leave(custom);
		StartWidgets.runServices(RuntimeEnvironment.getApplication());
		StartWidgets.save("sk2-w-after", widgets.getViewFor(id), 320, 220);
	}
}
