/*
 * Drives the widget's appearance settings under Robolectric and checks what the home-screen 4x2
 * widget then draws. Before each test the app statics are reset, the launcher runs once, a widget
 * is placed and the settings activity is opened. The helpers then open settings rows, answer the
 * colour and picker dialogs, and redraw the widget so its text colours and the centre pixel of its
 * images can be read. Screens are chained through StartApp's follow, leave and back, so every
 * activity opened must be handed back with back or leave to keep that lifecycle bookkeeping right.
 * tour is also run from StartApp's start session.
 */
package com.weather.transparentclockweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weather.transparentclockweather.preferences.PreferencesActivity;
import com.weather.transparentclockweather.skinning.appicons.AppIconsThemeSelectionActivity;
import com.weather.transparentclockweather.skinning.batteryicons.BatteryIconsThemeSelectionActivity;
import com.weather.transparentclockweather.skinning.themes.ThemeUtils;
import com.weather.transparentclockweather.skinning.themes.WidgetThemeSelectionActivity;
import com.weather.transparentclockweather.skinning.weathericons.WeatherIconsThemeSelectionActivity;
import com.weather.transparentclockweather.support.DebugLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Job 16: the skin, font and icon pickers and the custom skin editor, from settings, as the widget shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartWidgets.HomeScreen.class)
public class SkinsTest {
	/**
	 * Set fresh in start before each test; widget holds the id the shadow widget manager gave the
	 * placed widget, which widgetView reads back.
	 */
	Application app;
	Activity settings;
	int widget;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Static app state left by earlier tests in the same JVM is cleared before the launcher
		// runs.
		StartApp.newProcess();
		Robolectric.buildActivity(LauncherActivity.class).setup();
		// The launcher's started activities are dropped here so that later waits only see what the
		// settings steps start.
		shadowOf(app).clearNextStartedActivities();
		widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_4x2.class, R.layout.trans_4x2);
		// With a null FROM there is nothing to pause, and since the intent is given, no wait for a
		// started activity happens.
		settings = next(null, new Intent(app, PreferencesActivity.class));
	}

	/** Starts the activity of the intent (or the one FROM has just started) over FROM. */
	static Activity next(Activity from, Intent... intent) throws Exception {
		// follow chains every activity started in turn, so any activity the first one starts is
		// already set up; only the first is returned. With no intent and nothing started, follow
		// gets null and returns an empty list, and get(0) then throws.
		return StartApp.follow("skins", 0, from, intent.length > 0 ? intent[0] : StartApp.waitForStartedActivity(from)).get(0);
	}

	/** The screen the settings row with this title opens. */
	static Activity open(Activity prefs, String row) throws Exception {
		// clickText throws an AssertionError when no visible view carries this title.
		StartApp.clickText(prefs, row);
		return next(prefs);
	}

	/** The widget as the home screen shows it after a redraw (the minute tick's). */
	View widgetView() throws Exception {
		// The redraw is asked for first and the services it started are run after, so getViewFor
		// returns the view as updated in this round.
		WidgetTicker.updateAllWidgets(app);
		StartWidgets.runServices(app);
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
	}

	/**
	 * The drawable is drawn into a 16x16 bitmap and the pixel at (8, 8) is read, so two drawables
	 * compare equal when their middle ARGB value, alpha included, is the same.
	 */
	static int pixel(Drawable d) {
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 16, 16);
		d.draw(new Canvas(b));
		return b.getPixel(8, 8);
	}

	static int pixel(View root, int id) {
		// Throws ClassCastException if the view with this id is not an ImageView.
		return pixel(((ImageView) root.findViewById(id)).getDrawable());
	}

	/** In the colour dialog the view opens, the user types the colour in hex and presses OK. */
	static void hex(Activity editor, int viewId, String rgb) throws Exception {
		StartApp.clickText(editor, null, viewId);
		// getLatestDialog returns the newest dialog, so the picker must be captured before the hex
		// button opens a second dialog over it.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.hexButton).performClick();
		Dialog hex = ShadowDialog.getLatestDialog();
		((EditText) hex.findViewById(R.id.hexInput)).setText(rgb);
		hex.findViewById(R.id.okButton).performClick();
		// The hex dialog's OK only fills the picker; the picker's positive button is what hands
		// the colour back to the editor.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The editor opens a picker from the view; the row with this text is picked and the choice comes back. */
	static void pick(Activity editor, int viewId, String row) throws Exception {
		StartApp.clickText(editor, null, viewId);
		// The request is peeked, not taken, so waitForStartedActivity inside next can still take
		// it to build the picker, while this copy routes the result back.
		Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
		Activity picker = next(editor);
		StartApp.clickText(picker, row);
		// Delivers the result code and intent the picker set when the row was clicked to the
		// editor's onActivityResult.
		shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		StartApp.back(picker, editor);
	}

	@Test
	public void packagedSkinsChangeTheWidget() throws Exception {
		// Appearance is clicked on the settings activity itself, and the skin rows are then looked
		// for there.
		StartApp.clickText(settings, "Appearance");
		Activity skins = open(settings, "Widget skin");
		StartApp.clickText(skins, "Blue accents");
		StartApp.back(skins, settings);
		View w = widgetView();
		// The date text colour must be the one the chosen packaged skin gives it.
		assertEquals(0xff81d4fa, ((TextView) w.findViewById(R.id.txtDate)).getCurrentTextColor());
		// The panel background is compared by centre pixel with the default_back drawable.
		assertEquals(pixel(app.getDrawable(R.drawable.default_back)), pixel(w, R.id.imgPanelBackground));
		// a skin numbered above 100, from the app's row among the skin packages: its images are saved
		// to the skins folder, where the widget reads them
		Activity packages = open(settings, "More skins");
		StartApp.clickText(packages, app.getString(R.string.app_name));
		skins = next(packages);
		((ListView) skins.findViewById(android.R.id.list)).performItemClick(null, 4, 0);
		// The screen finishes only once its work is done, which may not run on the main looper, so
		// looper time and wall time both advance; 50 rounds cap the wait at about 5 seconds.
		for (int i = 0; i < 50 && !skins.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// skins is finishing by now, so leave destroys it rather than only stopping it.
		StartApp.leave(skins);
		StartApp.back(packages, settings);
		// The file in the skins folder shows the skin's images were written where the widget reads
		// them.
		assertTrue(new File(DebugLog.getSkinsDirectory(), "slate_time_back_land.png").exists());
		w = widgetView();
		assertEquals(0xffb0bec5, ((TextView) w.findViewById(R.id.txtDate)).getCurrentTextColor());
		assertEquals(pixel(app.getDrawable(R.drawable.slate_back)), pixel(w, R.id.imgPanelBackground));
	}

	/**
	 * The appearance settings' skin screens as a user goes through them (also run from the start): a
	 * packaged skin, then the custom skin editor with each of its pickers, then OK.
	 */
	static void tour(Activity prefs) throws Exception {
		// The Blue accents pick here is the same step packagedSkinsChangeTheWidget checks, run
		// again so the whole tour works as one session.
		StartApp.clickText(prefs, "Appearance");
		Activity skins = open(prefs, "Widget skin");
		StartApp.clickText(skins, "Blue accents");
		StartApp.back(skins, prefs);
		skins = open(prefs, "Widget skin");
		((ListView) skins.findViewById(android.R.id.list)).performItemClick(null, 5, 0);
		Activity editor = next(skins);
		hex(editor, R.id.btnBackgroundColor, "336699");
		((SeekBar) editor.findViewById(R.id.seekTransparency)).setProgress(100);
		hex(editor, R.id.btnTextColor, "FFCC00");
		pick(editor, R.id.lblTimeFont, "Font 2");
		pick(editor, R.id.lblWeatherIcons, "Vero");
		pick(editor, R.id.txtIcons, "Black");
		pick(editor, R.id.txtBatteryIcons, "Black");
		StartApp.clickText(editor, "Right");
		StartApp.show("skins-editor", editor);
		// The expected drawable is found by adding 6 to the id of ic_battery_1_010, so the check
		// depends on the order of the generated drawable ids.
		assertEquals(pixel(editor.getDrawable(R.drawable.ic_battery_1_010 + 6)), pixel(editor.getWindow().getDecorView(), R.id.pimgBattery1));
		StartApp.clickText(editor, "OK");
		StartApp.back(editor, prefs);
		// The back key takes prefs out of the Appearance screen to its top list, where
		// StartApp.settings expects to begin.
		prefs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void customSkinEditorShowsOnTheWidget() throws Exception {
		// Weather data is needed so imgCurrentWeather has an icon to compare before and after the
		// tour.
		SettingsTest.osloWeather(app);
		// Turned on so the widget carries the system info views checked below, such as
		// imgInternalMemory.
		WidgetSettings.preferences.putBoolean("display_system_info_panel", true);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)); // as a device always has
		// Read before the tour so the Vero icon pick can be shown to change the weather icon.
		int icon = pixel(widgetView(), R.id.imgCurrentWeather);
		tour(settings);
		View w = widgetView();
		// The editor's choices, including Right, leave the widget on the trans_4x2_2 layout.
		assertEquals(R.layout.trans_4x2_2, w.getSourceLayoutResId());
		// The colour picked as 336699 with the alpha that goes with the transparency bar at 100.
		assertEquals(Color.argb(155, 0x33, 0x66, 0x99), pixel(w, R.id.imgPanelBackground));
		assertEquals(0xffffcc00, ((TextView) w.findViewById(R.id.txtDate)).getCurrentTextColor());
		assertEquals(pixel(app.getDrawable(R.drawable.ic_internal_memory_1)), pixel(w, R.id.imgInternalMemory));
		assertNotEquals(icon, pixel(w, R.id.imgCurrentWeather));
		// The Font 2 row of the time font picker is saved as clockopia.ttf in theme_data_031.
		assertEquals("clockopia.ttf", ThemeUtils.loadSavedTheme("theme_data_031").fontName);
	}

	/** Pressing OK on the download offer opens the pack's page on the market. */
	static String download(Activity screen) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's handler may post work, so the looper is idled before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity takes the intent off the queue; the returned data string is the
		// market page the pack is offered on.
		return shadowOf(screen).getNextStartedActivity().getDataString();
	}

	@Test
	public void fontAndIconPickersFromSettings() throws Exception {
		SettingsTest.osloWeather(app);
		int icon = pixel(widgetView(), R.id.imgCurrentWeather);
		StartApp.clickText(settings, "Appearance");
		Activity fonts = open(settings, "Time font");
		StartApp.clickText(fonts, "Font 3");
		StartApp.back(fonts, settings);
		// The Font 3 row is saved at once as the theme's font name, with no OK step.
		assertEquals("numans_regular.ttf", ThemeUtils.loadSavedTheme("theme_data_031").fontName);
		Activity icons = open(settings, "Weather icons");
		StartApp.clickText(icons, "Minimal white");
		StartApp.back(icons, settings);
		assertNotEquals(icon, pixel(widgetView(), R.id.imgCurrentWeather));
		// packs that are not installed: an icon pack, a skin pack
		icons = open(settings, "Weather icons");
		// This row stands for an icon pack that is not installed, so choosing it offers a download
		// instead of a theme.
		StartApp.clickText(icons, app.getString(R.string.external_theme_selection_name));
		assertEquals("http://market.android.com/details?id=com.weather.weather.icons.pack01", download(icons));
		StartApp.back(icons, settings);
		Activity packages = open(settings, "More skins");
		StartApp.clickText(packages, "Skin pack 1");
		assertEquals("http://market.android.com/details?id=com.weather.weather.skins.pack01", download(packages));
	}

	/**
	 * Each icon picker still lists its themes and returns the one tapped after the screen went off
	 * and on (paused and stopped, not recreated); the skin picker started without a package lists
	 * the app's own skins.
	 */
	@Test
	public void pickersListTheirThemesAfterTheScreenWentOff() throws Exception {
		// The three arrays line up by index: picker class, row tapped, theme value expected in the
		// result.
		Class<?>[] pickers = { AppIconsThemeSelectionActivity.class, WeatherIconsThemeSelectionActivity.class, BatteryIconsThemeSelectionActivity.class };
		String[] rows = { "Black", "Vero", "Black" };
		String[] themes = { "1", "04", "1" };
		for (int i = 0; i < pickers.length; i++) {
			// asSubclass is needed because the array is typed Class<?>, while buildActivity wants
			// an Activity class.
			ActivityController<? extends Activity> picker = Robolectric.buildActivity(pickers[i].asSubclass(Activity.class)).setup();
			// The screen going off and on: the activity is paused and stopped, then restarted and
			// resumed in the same instance.
			picker.pause().stop().restart().resume();
			StartApp.clickText(picker.get(), rows[i]);
			// String.valueOf compares the theme extra whatever type it was put in as.
			assertEquals(themes[i], String.valueOf(shadowOf(picker.get()).getResultIntent().getExtras().get("theme")));
			// Each picker is destroyed so the next one starts without it still in the background.
			picker.pause().stop().destroy();
		}
		// Built with no intent, so no package extra reaches the skin picker.
		Activity skins = Robolectric.buildActivity(WidgetThemeSelectionActivity.class).setup().get();
		StartApp.clickText(skins, "Blue accents");
		// A finishing picker shows the tap was taken as a choice.
		assertTrue(skins.isFinishing());
	}
}
