package com.weather.transparentclockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.weather.stubserver.StubServer;
import com.weather.transparentclockweather.preferences.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = StartWidgets.HomeScreen.class)
public class SkinsScratch {
	@Test
	public void scratch() throws Exception {
		StubServer.startAndRoute();
		StartApp.followFromLauncher("sk");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(Widget_4x2.class, R.layout.trans_4x2);
		WidgetTicker.updateAllWidgets(RuntimeEnvironment.getApplication());
		StartWidgets.runServices(RuntimeEnvironment.getApplication());
		StartWidgets.save("sk-w-before", widgets.getViewFor(id), 320, 220);
		Activity prefs = StartApp.last(StartApp.follow("skp", 0, null, new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)));
		StartApp.clickText(prefs, "Appearance");
		StartApp.show("sk-appearance", prefs);
		StartApp.clickText(prefs, "Widget skin");
		Activity skins = StartApp.last(StartApp.follow("sk-skins", 0, prefs, StartApp.waitForStartedActivity(prefs)));
		StartApp.clickText(skins, "Blue accents");
		StartApp.show("sk-skins-after", skins);
		System.out.println("finishing " + skins.isFinishing());
		StartApp.back(skins, prefs);
		StartWidgets.runServices(RuntimeEnvironment.getApplication());
		StartWidgets.save("sk-w-after", widgets.getViewFor(id), 320, 220);
	}
}
