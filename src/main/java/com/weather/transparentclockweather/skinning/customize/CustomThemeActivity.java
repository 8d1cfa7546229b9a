/*
 * Lets the user build a custom widget theme, showing a live preview over the wallpaper. The
 * editable settings live in this activity's fields. onCreate restores them from the shared theme's
 * caret-separated customData, or from preferences when that string is absent or malformed.
 * buildPreviewLayout then inflates the preview and wires the listeners, and refreshPreview pushes
 * every field into the views. Clicks open color pickers or selection activities, and
 * onActivityResult or the dialog buttons store the new value and redraw only the affected part. OK
 * writes everything into WidgetSettings.currentTheme and the preferences, saves a PNG of the
 * panel, and finishes; Cancel finishes without writing anything.
 */
package com.weather.transparentclockweather.skinning.customize;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.colorpicker.ColorPickerDialog;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.skinning.appicons.AppIconsThemeSelectionActivity;
import com.weather.transparentclockweather.skinning.batteryicons.BatteryIconsThemeSelectionActivity;
import com.weather.transparentclockweather.skinning.fonts.FontSelectionActivity;
import com.weather.transparentclockweather.skinning.themes.Theme;
import com.weather.transparentclockweather.skinning.themes.ThemeUtils;
import com.weather.transparentclockweather.skinning.weathericons.WeatherIconsThemeSelectionActivity;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DrawingHelper;
import com.weather.weather.support.FileCache;
import com.weather.weather.WeatherCondition;
import com.weather.weatherinterface.AnalyticsHelper;
import com.weather.weatherinterface.WeatherIcons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Implements both listener interfaces, so one onClick and one onCheckedChanged handle every view
 * wired in buildPreviewLayout, dispatching on the view id.
 */
public class CustomThemeActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Created in onCreate and forwarded the start, resume, stop and destroy callbacks; set to null
	 * in onDestroy, so each forwarding call checks for null first.
	 */
	private AdBase adController = null;
	/**
	 * Created in onCreate and cleared in onDestroy.
	 */
	AnalyticsHelper analytics = null;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * four values must stay distinct or results would be routed to the wrong setting.
	 */
	final int requestFont = 1;
	final int requestWeatherIcons = 2;
	final int requestAppIcons = 3;
	final int requestBatteryIcons = 4;
	/**
	 * The inflated widget preview. buildPreviewLayout replaces it on every alignment change, so
	 * code must look it up again rather than caching child views across rebuilds.
	 */
	View previewView = null;
	final boolean legacyLayout = false;

	/**
	 * View references filled in by buildPreviewLayout; the update methods dereference them, so
	 * they must not run before the first build.
	 */
	TextView transparencyLabel = null;
	TextView fontPreview = null;
	TextView fontPreviewMinutes = null;
	SeekBar transparencySeekBar = null;
	ImageView panelBackground = null;
	ImageButton backgroundColorButton = null;
	ImageView iconPreview = null;
	ImageView currentWeatherIcon = null;
	ImageView timeView = null;
	ImageButton timeColorButton = null;
	ImageButton textColorButton = null;
	ImageButton borderColorButton = null;

	CheckBox timeShadowCheck = null;
	CheckBox timeBorderCheck = null;
	CheckBox textShadowCheck = null;

	/**
	 * An empty name means no font has been chosen and leaves the preview typeface unchanged;
	 * "custom1" selects the pairing of a regular hour and thin minutes, and any other value is
	 * used as an asset path.
	 */
	String fontName = "";

	/**
	 * Raw seek bar value. It is inverted when painted, so 225 gives a panel alpha of 255 - 225 =
	 * 30 (mostly see-through), while the label shows 225 * 100 / 255 = 88%.
	 */
	int backgroundAlpha = 225;
	int backgroundColor = 0xff000000;
	int timeColor = 0xffffffff;
	int textColor = 0xffffffff;
	/**
	 * Base text size for the clock; drawTimeBitmap adds 4 and multiplies by the display density.
	 */
	int timeSize = 65;
	/**
	 * Stored as a 1-based number: WeatherIcons receives theme - 1, and values of 20 or more take
	 * the bitmap path instead of the resource path.
	 */
	int weatherIconsTheme = 1;
	int batteryIconsTheme = 0;
	int appIconsTheme = 0;
	/**
	 * Saved in customData and in the theme on OK; the preview stroke instead uses a local width of
	 * 4 or 0 taken from the border checkbox.
	 */
	int borderWidth = 0;
	int borderColor = 0;

	/**
	 * Chooses the preview layout (trans_4x2 or trans_4x2_2) and the time text alignment. It is
	 * saved as 0/1 in customData and as layout 1/2 in the theme.
	 */
	boolean leftAligned = true;

	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	Bitmap timeBitmap = null;
	Canvas timeCanvas = null;

	/**
	 * Assumes each theme's ten battery drawables are consecutive ids. It picks the low or normal
	 * base icon for the theme, where any theme other than 1 takes case 0 through default, and then
	 * adds a per-tens offset. Example: level 70 with threshold 20 gives the normal base + 6; level
	 * 20 with threshold 30 gives the low base + 1.
	 */
	private int batteryIconResource(int level, int threshold, int theme) {
		int batteryIcon;
		switch (theme){
			default:
			case 0:
				batteryIcon = level <= threshold ? R.drawable.ic_battery_low_0_010 : R.drawable.ic_battery_0_010;
				break;
			case 1:
				batteryIcon = level <= threshold ? R.drawable.ic_battery_low_1_010 : R.drawable.ic_battery_1_010;
				break;
		}
		// Levels 0-9 and 10-19 both map to index 0, and 100 maps to 9; the offset is never
		// negative for non-negative levels.
		int iconIndex = level < 10 ? 0 : (level/ 10 - 1);
		batteryIcon += iconIndex;
		return batteryIcon < 0 ? 0 : batteryIcon;
	}

	@SuppressWarnings("deprecation")
	private void refreshPreview() {
		updateFontPreview();
		transparencySeekBar.setProgress(backgroundAlpha);
		updateTransparencyText(transparencySeekBar.getProgress());
		updateWeatherIcons();
		updateBatteryIcons();
		updateInfoIcons();
		updatePanelBackground();
		drawTimeBitmap();
		updateTextShadows();
	}

	@SuppressWarnings("deprecation")
	final void updateTransparencyText(int value) {
		int percent = value * 100 / 255;
		transparencyLabel.setText(percent + "%");
	}

	/**
	 * Picks a shadow color that stands out from the time color by summing the three channels.
	 * White (765) and even pure red (255) exceed 250 and get dark gray 50,50,50; navy 0,0,128 sums
	 * to 128 and gets white.
	 */
	private int contrastTextColor(int color) {
		if (Color.red(color) + Color.green(color) + Color.blue(color) > 250)
			return Color.argb(0xff, 50, 50, 50);
		else
			return Color.argb(0xff, 255, 255, 255);
	}

	@SuppressWarnings("deprecation")
	private void updateFontPreview() {
		try {
			fontPreviewMinutes.setVisibility(View.GONE);
			// With an empty name both typefaces stay as they were; the minutes view was already
			// hidden just above.
			if (!fontName.equals("")) {
				if (fontName.toLowerCase().equals("custom1")) {
					fontPreview
							.setTypeface(Typeface.createFromAsset(
									getAssets(), "roboto-regular.ttf"));
					fontPreviewMinutes.setVisibility(View.VISIBLE);
					fontPreviewMinutes.setTypeface(Typeface.createFromAsset(
									getAssets(), "roboto-thin.ttf"));
					fontPreview.setText("12");
					fontPreviewMinutes.setText(":00");
				} else {
					fontPreview
							.setTypeface(Typeface.createFromAsset(
									getAssets(), fontName));
					fontPreviewMinutes.setVisibility(View.GONE);
					fontPreview.setText("12:00");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the clear-sky icon of the selected set into both the settings thumbnail and the widget
	 * preview. Sets numbered below 20 come as drawable ids and the rest as bitmaps, with the index
	 * shifted to 0-based.
	 */
	private void updateWeatherIcons() {
		boolean isCustomBitmap = weatherIconsTheme >= 20;
		if (!isCustomBitmap) {
			int iconId = WeatherIcons.getIconResId(weatherIconsTheme - 1,
					WeatherCondition.CLOUDS_CLEAR, false);
			currentWeatherIcon.setImageResource(iconId);
			iconPreview.setImageResource(iconId);
		} else {
			currentWeatherIcon
					.setImageBitmap(WeatherIcons.getIconBitmap(
							weatherIconsTheme - 1,
							WeatherCondition.CLOUDS_CLEAR, false));
			iconPreview.setImageBitmap(
					WeatherIcons.getIconBitmap(weatherIconsTheme - 1,
							WeatherCondition.CLOUDS_CLEAR, false));
		}
	}

	/**
	 * Shows a 70% icon (above threshold 20, normal variant) in the widget preview and settings
	 * row, and a 20% icon with threshold 30 so the low variant is also visible.
	 */
	private void updateBatteryIcons() {
		((ImageView) previewView.findViewById(R.id.imgBatteryLevel))
			.setImageResource(batteryIconResource(70, 20, batteryIconsTheme));
		((ImageView) findViewById(R.id.pimgBattery1))
				.setImageResource(batteryIconResource(70, 20, batteryIconsTheme));
		((ImageView) findViewById(R.id.pimgBattery2))
				.setImageResource(batteryIconResource(20, 30, batteryIconsTheme));
		// The backing view behind the battery sample is shown only for set 0.
		if (batteryIconsTheme != 0) {
			findViewById(R.id.batteryIconBackground).setVisibility(View.GONE);
		} else {
			findViewById(R.id.batteryIconBackground).setVisibility(View.VISIBLE);
		}
	}

	// Each number is the drawable id of the first icon of a set; the theme index selects the variant.
	private void updateInfoIcons() {
		((ImageView) previewView.findViewById(R.id.imgNextAlarm))
				.setImageResource(appIconsTheme + 2130837625);
		((ImageView) previewView.findViewById(R.id.imgInternalMemory))
				.setImageResource(appIconsTheme + 2130837711);
		((ImageView) previewView.findViewById(R.id.imgSDCard))
				.setImageResource(2130837803 + appIconsTheme);
		((ImageView) previewView.findViewById(R.id.imgRam))
				.setImageResource(2130837779 + appIconsTheme);
		((ImageView) previewView.findViewById(R.id.imgBatteryTemp))
				.setImageResource(2130837813 + appIconsTheme);
		((ImageView) findViewById(R.id.pimgIntMem))
				.setImageResource(appIconsTheme + 2130837711);
		((ImageView) findViewById(R.id.pimgFeelsLike))
				.setImageResource(2130837694 + appIconsTheme);
		((ImageView) findViewById(R.id.pimgNextAlarm))
				.setImageResource(appIconsTheme + 2130837625);
		((ImageView) findViewById(R.id.pimgHumidity))
				.setImageResource(2130837702 + appIconsTheme);
		// The backing view behind the app icon samples is shown only for set 0, matching the
		// battery row.
		if (appIconsTheme != 0) {
			findViewById(R.id.appIconBackground).setVisibility(View.GONE);
		} else {
			findViewById(R.id.appIconBackground).setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	final void updatePanelBackground() {
		int color = Color.argb(255 - backgroundAlpha,
				Color.red(backgroundColor), Color.green(backgroundColor),
				Color.blue(backgroundColor));
		panelBackground.setBackgroundColor(color);
		backgroundColorButton.setBackgroundColor(backgroundColor);
	}

	/**
	 * Each preview layout holds every label twice, once plain and once with a shadow. The
	 * text-shadow checkbox decides which copy is filled and shown and which is hidden. The hidden
	 * set is found through the activity, which reaches the preview because buildPreviewLayout
	 * attached it to the window.
	 */
	final void updateTextShadows() {
		// Runs safely before any preview exists, such as when a checkbox changes before the first
		// build.
		if (previewView != null) {
			TextView txtLocation, txtWeatherCondition, txtDegrees, txtHi, txtLo,
					txtBatteryLevel, txtNextEventTime, txtNextEvent,
					txtNextAlarm, txtDate, txtWeekNumber, txtInternalMemory,
					txtSDCard, txtRam, txtBatteryTemp;
			if (textShadowCheck.isChecked()) {
				txtLocation = (TextView) previewView
						.findViewById(R.id.txtLocationShadow);
				txtWeatherCondition = (TextView) previewView
						.findViewById(R.id.txtWeatherConditionShadow);
				txtDegrees = (TextView) previewView
						.findViewById(R.id.txtDegreesShadow);
				txtHi = (TextView) previewView.findViewById(R.id.txtHiShadow);
				txtLo = (TextView) previewView.findViewById(R.id.txtLoShadow);
				txtBatteryLevel = (TextView) previewView
						.findViewById(R.id.txtBatteryLevelShadow);
				txtNextEventTime = (TextView) previewView
						.findViewById(R.id.txtNextEventTimeShadow);
				txtNextEvent = (TextView) previewView
						.findViewById(R.id.txtNextEventShadow);
				txtNextAlarm = (TextView) previewView
						.findViewById(R.id.txtNextAlarmShadow);
				txtDate = (TextView) previewView.findViewById(R.id.txtDateShadow);
				txtWeekNumber = (TextView) previewView
						.findViewById(R.id.txtWeekNumberShadow);
				txtInternalMemory = (TextView) previewView
						.findViewById(R.id.txtInternalMemoryShadow);
				txtSDCard = (TextView) previewView
						.findViewById(R.id.txtSDCardShadow);
				txtRam = (TextView) previewView
						.findViewById(R.id.txtRamShadow);
				txtBatteryTemp = (TextView) previewView
						.findViewById(R.id.txtBatteryTempShadow);
				// The shadow copies are in use, so the plain copies are hidden.
				findViewById(R.id.txtLocation).setVisibility(View.GONE);
				findViewById(R.id.txtWeatherCondition).setVisibility(View.GONE);
				findViewById(R.id.txtDegrees).setVisibility(View.GONE);
				findViewById(R.id.txtHi).setVisibility(View.GONE);
				findViewById(R.id.txtLo).setVisibility(View.GONE);
				findViewById(R.id.txtBatteryLevel).setVisibility(View.GONE);
				findViewById(R.id.txtNextEventTime).setVisibility(View.GONE);
				findViewById(R.id.txtNextEvent).setVisibility(View.GONE);
				findViewById(R.id.txtNextAlarm).setVisibility(View.GONE);
				findViewById(R.id.txtDate).setVisibility(View.GONE);
				findViewById(R.id.txtWeekNumber).setVisibility(View.GONE);
				findViewById(R.id.txtInternalMemory).setVisibility(View.GONE);
				findViewById(R.id.txtSDCard).setVisibility(View.GONE);
				findViewById(R.id.txtRam).setVisibility(View.GONE);
				findViewById(R.id.txtBatteryTemp).setVisibility(View.GONE);

			} else {

				txtLocation = (TextView) previewView
						.findViewById(R.id.txtLocation);
				txtWeatherCondition = (TextView) previewView
						.findViewById(R.id.txtWeatherCondition);
				txtDegrees = (TextView) previewView.findViewById(R.id.txtDegrees);
				txtHi = (TextView) previewView.findViewById(R.id.txtHi);
				txtLo = (TextView) previewView.findViewById(R.id.txtLo);
				txtBatteryLevel = (TextView) previewView
						.findViewById(R.id.txtBatteryLevel);
				txtNextEventTime = (TextView) previewView
						.findViewById(R.id.txtNextEventTime);
				txtNextEvent = (TextView) previewView
						.findViewById(R.id.txtNextEvent);
				txtNextAlarm = (TextView) previewView
						.findViewById(R.id.txtNextAlarm);
				txtDate = (TextView) previewView.findViewById(R.id.txtDate);
				txtWeekNumber = (TextView) previewView
						.findViewById(R.id.txtWeekNumber);
				txtInternalMemory = (TextView) previewView
						.findViewById(R.id.txtInternalMemory);
				txtSDCard = (TextView) previewView
						.findViewById(R.id.txtSDCard);
				txtRam = (TextView) previewView
						.findViewById(R.id.txtRam);
				txtBatteryTemp = (TextView) previewView
						.findViewById(R.id.txtBatteryTemp);
				// The plain copies are in use, so the shadow copies are hidden.
				findViewById(R.id.txtLocationShadow).setVisibility(View.GONE);
				findViewById(R.id.txtWeatherConditionShadow).setVisibility(View.GONE);
				findViewById(R.id.txtDegreesShadow).setVisibility(View.GONE);
				findViewById(R.id.txtHiShadow).setVisibility(View.GONE);
				findViewById(R.id.txtLoShadow).setVisibility(View.GONE);
				findViewById(R.id.txtBatteryLevelShadow).setVisibility(View.GONE);
				findViewById(R.id.txtNextEventTimeShadow).setVisibility(View.GONE);
				findViewById(R.id.txtNextEventShadow).setVisibility(View.GONE);
				findViewById(R.id.txtNextAlarmShadow).setVisibility(View.GONE);
				findViewById(R.id.txtDateShadow).setVisibility(View.GONE);
				findViewById(R.id.txtWeekNumberShadow).setVisibility(View.GONE);
				findViewById(R.id.txtInternalMemoryShadow).setVisibility(View.GONE);
				findViewById(R.id.txtSDCardShadow).setVisibility(View.GONE);
				findViewById(R.id.txtRamShadow).setVisibility(View.GONE);
				findViewById(R.id.txtBatteryTempShadow).setVisibility(View.GONE);
			}
			// The chosen copies are made visible again because an earlier toggle may have hidden
			// them.
			txtLocation.setVisibility(View.VISIBLE);
			txtWeatherCondition.setVisibility(View.VISIBLE);
			txtDegrees.setVisibility(View.VISIBLE);
			txtHi.setVisibility(View.VISIBLE);
			txtLo.setVisibility(View.VISIBLE);
			txtBatteryLevel.setVisibility(View.VISIBLE);
			txtNextEventTime.setVisibility(View.VISIBLE);
			txtNextEvent.setVisibility(View.VISIBLE);
			txtNextAlarm.setVisibility(View.VISIBLE);
			txtDate.setVisibility(View.VISIBLE);
			txtInternalMemory.setVisibility(View.VISIBLE);
			txtSDCard.setVisibility(View.VISIBLE);
			txtRam.setVisibility(View.VISIBLE);
			txtBatteryTemp.setVisibility(View.VISIBLE);

			// Sample values for the preview only; none of them are saved with the theme.
			txtLocation.setText("Paris, France");
			txtWeatherCondition.setText("Sunny");
			txtDegrees.setText("20");
			txtHi.setText("25");
			txtLo.setText("15");
			txtBatteryLevel.setText("99%");
			txtNextEventTime.setText("14.20");
			txtNextEvent.setText("Sample event");
			txtNextAlarm.setText("Mon 07.40");
			// Uses the saved date pattern, or "EEEE, MMMM dd" by default, applied to the current
			// moment.
			txtDate.setText(
					DateFormat.format(
							WidgetSettings.preferences.getString("widget_date_format",
									"EEEE, MMMM dd"),
							Calendar.getInstance()));
			// The week number is kept out of the preview in both modes.
			txtWeekNumber.setVisibility(View.GONE);
			txtInternalMemory.setText("1GB");
			txtSDCard.setText("1GB");
			txtRam.setText("1GB");
			txtBatteryTemp.setText("30");

			// The text color reaches only the visible copy; the hidden one is refreshed the next
			// time this method runs with the other checkbox state.
			txtLocation.setTextColor(textColor);
			txtWeatherCondition.setTextColor(textColor);
			txtDegrees.setTextColor(textColor);
			txtHi.setTextColor(textColor);
			txtLo.setTextColor(textColor);
			txtBatteryLevel.setTextColor(textColor);
			txtNextEventTime.setTextColor(textColor);
			txtNextEvent.setTextColor(textColor);
			txtNextAlarm.setTextColor(textColor);
			txtDate.setTextColor(textColor);
			txtInternalMemory.setTextColor(textColor);
			txtSDCard.setTextColor(textColor);
			txtRam.setTextColor(textColor);
			txtBatteryTemp.setTextColor(textColor);
		}
	}

	@SuppressWarnings("deprecation")
	final void drawTimeBitmap() {
		ImageView imgTime = (ImageView) previewView.findViewById(R.id.imgTime);
		int heightDp = ThemeUtils.getStyleValue(42);
		float scale = getResources().getDisplayMetrics().density;
		Bitmap bitmap = null;
		int tsize = (int) ((timeSize + 4) * scale);
		int backWidth = (int) (250*scale);
		int backHeight = (int) (heightDp * scale);
		// Baseline at half the height plus half the text size, which roughly centers the digits
		// vertically.
		int y = backHeight / 2 + (tsize / 2);
		// bitmap is still null here, so it is always created in the catch block
		try {
			bitmap.eraseColor(0x00000000);
		} catch (Exception e) {
			bitmap = Bitmap.createBitmap(backWidth, backHeight,
					Bitmap.Config.ARGB_8888);
		}
		// Checkbox states are read at draw time, so toggling a box only needs a redraw.
		boolean shadow = timeShadowCheck.isChecked();
		int color = timeColor;
		int shadowColor = contrastTextColor(timeColor);
		boolean borderEnabled = timeBorderCheck.isChecked();
		// This local hides the field: the preview stroke is 4 px when the border is on and 0 when
		// off, whatever value the field holds.
		int borderWidth = borderEnabled ? 4 : 0;
		int borderColor = this.borderColor;

		Paint.Align timeAlignment = leftAligned ? Paint.Align.LEFT
				: Paint.Align.RIGHT;
		// right-aligned text is anchored at the right edge of the bitmap
		int offset = leftAligned ? 0 : backWidth;
		// The hour is the 24-hour value without padding and the minutes are zero-padded, so 9:05
		// is drawn as "9:05".
		String time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
		String minutes = Calendar.getInstance().get(Calendar.MINUTE) + "";
		if (minutes.length() == 1) {
			minutes = "0" + minutes;
		}
		// For "custom1", "H:" is drawn in regular weight and the minutes in thin weight onto the
		// same bitmap, at separately computed x positions.
		if (fontName.toLowerCase().equals("custom1")) {
			// When right-aligned, the hour text ends where the minutes begin, at the right edge
			// minus the minutes' width measured in the regular font.
			int hoursOffset = leftAligned ?
					offset : offset - DrawingHelper.measureTextWidth(
							this,
							"roboto-regular.ttf", tsize, minutes);
			// When left-aligned, the minutes start after the width of the fixed string "12:", so
			// their position does not shift with the actual hour.
			int minutesOffset = leftAligned ?
					offset + DrawingHelper.measureTextWidth(
							this,
							"roboto-regular.ttf",
							tsize,
							"12:")
					: offset;
			DrawingHelper.drawTimeText(imgTime, this, bitmap, time
					+ ":", hoursOffset, y, "roboto-regular.ttf",
					tsize, color, timeAlignment, shadow, shadowColor, borderEnabled,
					borderWidth, borderColor);
			DrawingHelper.drawTimeText(imgTime, this, bitmap,
					minutes, minutesOffset, y, "roboto-thin.ttf",
					tsize, color, timeAlignment, shadow, shadowColor, borderEnabled,
					borderWidth, borderColor);
		} else {
			// Any other font draws "H:mm" in one pass, passing fontName as the asset to use.
			DrawingHelper.drawTimeText(imgTime, this, bitmap, time
					+ ":" + minutes, offset, y, fontName, tsize, color,
					timeAlignment, shadow, shadowColor, borderEnabled, borderWidth, borderColor);
		}
	}

	/**
	 * Inflates the left or right preview layout in place of the previous one, fetches the view
	 * references again and registers every listener. It runs from onCreate and on each alignment
	 * change, and refreshPreview must follow because the new preview is blank.
	 */
	private void buildPreviewLayout() {
		LinearLayout previewLayout = (LinearLayout) findViewById(R.id.previewLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching so the layout params set below apply; it is added to the
		// container explicitly afterwards.
		previewView = inflater
				.inflate(leftAligned ? R.layout.trans_4x2 : R.layout.trans_4x2_2,
						previewLayout, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		previewView.setLayoutParams(params);
		// Removing the old preview keeps only one copy of each preview id in the window, so the
		// activity-wide lookups find the current one.
		previewLayout.removeAllViews();
		previewLayout.addView(previewView);

		transparencyLabel = (TextView) findViewById(R.id.txtTransparency);
		transparencySeekBar = (SeekBar) findViewById(R.id.seekTransparency);
		// Shows the bar's present value; refreshPreview later sets the bar from backgroundAlpha
		// and updates the label again.
		updateTransparencyText(transparencySeekBar.getProgress());
		fontPreview = (TextView) findViewById(R.id.txtFontPreview);
		fontPreviewMinutes = (TextView) findViewById(R.id.txtFontPreviewMinutes);
		backgroundColorButton = (ImageButton) findViewById(R.id.btnBackgroundColor);
		iconPreview = (ImageView) findViewById(R.id.imgIconPreview);
		timeView = (ImageView) findViewById(R.id.imgTime);
		currentWeatherIcon = (ImageView) findViewById(R.id.imgCurrentWeather);

		timeColorButton = (ImageButton) findViewById(R.id.btnTimeColor);
		textColorButton = (ImageButton) findViewById(R.id.btnTextColor);
		borderColorButton = (ImageButton)findViewById(R.id.btnBorderColor);
		panelBackground = (ImageView) previewView
				.findViewById(R.id.imgPanelBackground);
		// A transparent drawable goes on the panel so that only the background color set by
		// updatePanelBackground is seen.
		if (panelBackground != null) {
			panelBackground.setImageResource(R.drawable.trans);
		}

		// The color buttons act as swatches for the current values.
		timeColorButton.setBackgroundColor(timeColor);
		textColorButton.setBackgroundColor(textColor);
		borderColorButton.setBackgroundColor(borderColor);

		// On the first build the radio listeners are not yet attached, so restoring right
		// alignment here does not trigger a rebuild.
		if (!leftAligned) {
			((RadioButton)findViewById(R.id.radioRight)).setChecked(true);
		}
		// Tapping either preview element opens the matching chooser, in addition to the labeled
		// rows below.
		timeView.setOnClickListener(this);
		currentWeatherIcon.setOnClickListener(this);
		transparencySeekBar.setOnSeekBarChangeListener(seekBarListener);
		fontPreview.setOnClickListener(this);
		fontPreviewMinutes.setOnClickListener(this);
		backgroundColorButton.setOnClickListener(this);
		iconPreview.setOnClickListener(this);
		timeColorButton.setOnClickListener(this);
		textColorButton.setOnClickListener(this);
		borderColorButton.setOnClickListener(this);

		findViewById(R.id.lblBackgroundColor).setOnClickListener(this);
		findViewById(R.id.backColorLayout).setOnClickListener(this);
		findViewById(R.id.lblTimeColor).setOnClickListener(this);
		findViewById(R.id.timeColorLayout).setOnClickListener(this);
		findViewById(R.id.lblTextColor).setOnClickListener(this);
		findViewById(R.id.textColorLayout).setOnClickListener(this);
		findViewById(R.id.lblBorderColor).setOnClickListener(this);
		findViewById(R.id.borderColorLayout).setOnClickListener(this);
		findViewById(R.id.lblTimeFont).setOnClickListener(this);
		findViewById(R.id.timeFontLayout).setOnClickListener(this);
		findViewById(R.id.lblWeatherIcons).setOnClickListener(this);
		findViewById(R.id.weatherIconsLayout).setOnClickListener(this);
		((RadioButton)findViewById(R.id.radioLeft)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radioRight)).setOnCheckedChangeListener(this);
		(findViewById(R.id.imgRadioLeft)).setOnClickListener(this);
		(findViewById(R.id.imgRadioRight)).setOnClickListener(this);

		findViewById(R.id.txtIcons).setOnClickListener(this);
		findViewById(R.id.iconClickLayout).setOnClickListener(this);
		findViewById(R.id.appIconsLayout).setOnClickListener(this);

		findViewById(R.id.txtBatteryIcons).setOnClickListener(this);
		findViewById(R.id.batteryIconClickLayout).setOnClickListener(this);
		findViewById(R.id.batteryIconsLayout).setOnClickListener(this);

		findViewById(R.id.txtTimeShadow).setOnClickListener(this);
		// The checkbox listeners are attached only here, after onCreate has already restored their
		// states; a listener firing earlier would redraw with no preview in place.
		timeShadowCheck = (CheckBox)findViewById(R.id.checkTimeShadow);
		timeShadowCheck.setOnCheckedChangeListener(this);
		findViewById(R.id.timeShadowLayout).setOnClickListener(this);

		findViewById(R.id.txtTimeBorder).setOnClickListener(this);
		timeBorderCheck = (CheckBox)findViewById(R.id.checkTimeBorder);
		timeBorderCheck.setOnCheckedChangeListener(this);
		findViewById(R.id.timeBorderLayout).setOnClickListener(this);

		findViewById(R.id.txtTextShadow).setOnClickListener(this);
		textShadowCheck = (CheckBox)findViewById(R.id.checkTextShadow);
		textShadowCheck.setOnCheckedChangeListener(this);
		findViewById(R.id.textShadowLayout).setOnClickListener(this);

		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestFont) {
			if (resultCode == Activity.RESULT_OK) {
				// A new font redraws both the clock bitmap and the font sample.
				this.fontName = data.getStringExtra("font");
				drawTimeBitmap();
				updateFontPreview();
			}
		} else if (requestCode == requestWeatherIcons) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The weather set arrives as a string. A non-numeric value keeps the old
					// number, and the icons are still refreshed.
					this.weatherIconsTheme = Integer.parseInt(data.getStringExtra("theme"));
				} catch (NumberFormatException ignore) {
					ignore.printStackTrace();
				}
				updateWeatherIcons();
			}
		} else if (requestCode == requestBatteryIcons) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Battery and app icon sets arrive as int extras and default to 0 when absent.
					this.batteryIconsTheme = data.getIntExtra("theme", 0);
				} catch (NumberFormatException ignore) {
					ignore.printStackTrace();
				}
				updateBatteryIcons();
			}
		} else if (requestCode == requestAppIcons) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					this.appIconsTheme = data.getIntExtra("theme", 0);
				} catch (NumberFormatException ignore) {
					ignore.printStackTrace();
				}
				updateInfoIcons();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.radioLeft) {
			if (isChecked) {
				if (!leftAligned) {
					leftAligned = true;
					buildPreviewLayout();
					refreshPreview();
				}
			}
		} else if (buttonView.getId() == R.id.radioRight) {
			if (isChecked) {
				if (leftAligned) {
					leftAligned = false;
					buildPreviewLayout();
					refreshPreview();
				}
			}
		} else if (buttonView.getId() == R.id.checkTimeShadow) {
			drawTimeBitmap();
		} else if (buttonView.getId() == R.id.checkTimeBorder) {
			drawTimeBitmap();
		} else if (buttonView.getId() == R.id.checkTextShadow) {
			updateTextShadows();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backColorLayout:
		case R.id.lblBackgroundColor:
		case R.id.btnBackgroundColor: {
			// The dialog is seeded with the stored color so that cancelling leaves it unchanged.
			final int currentColor = backgroundColor;
			try {
				final ColorPickerDialog dialog = new ColorPickerDialog(this,
						colorPickerStyle);
				dialog.updateViews();
				dialog.setCurrentColor(currentColor);
				dialog.setColor(currentColor);
				dialog.setButton(ColorPickerDialog.BUTTON_POSITIVE,
						"Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int which) {
								backgroundColor = dialog.getColor();
								updatePanelBackground();
								// The labels are refreshed as well so the preview is repainted as
								// a whole after the background changes.
								updateTextShadows();
							}
						});
				dialog.setButton(ColorPickerDialog.BUTTON_NEGATIVE,
						"Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int which) {
							}
						});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
			break;
		case R.id.timeColorLayout:
		case R.id.lblTimeColor:
		case R.id.btnTimeColor: {
			final int currentColor = timeColor;
			try {
				final ColorPickerDialog dialog = new ColorPickerDialog(this,
						colorPickerStyle);
				dialog.updateViews();
				dialog.setCurrentColor(currentColor);
				dialog.setColor(currentColor);
				dialog.setButton(ColorPickerDialog.BUTTON_POSITIVE,
						"Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int which) {
								timeColor = dialog.getColor();
								timeColorButton.setBackgroundColor(timeColor);
								// Only the clock bitmap uses the time color, so only it is
								// redrawn.
								drawTimeBitmap();
							}
						});
				dialog.setButton(ColorPickerDialog.BUTTON_NEGATIVE,
						"Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int which) {
							}
						});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
			break;
		case R.id.textColorLayout:
		case R.id.lblTextColor:
		case R.id.btnTextColor: {
			final int currentColor = textColor;
			try {
				final ColorPickerDialog dialog = new ColorPickerDialog(this,
						colorPickerStyle);
				dialog.updateViews();
				dialog.setCurrentColor(currentColor);
				dialog.setColor(currentColor);
				dialog.setButton(ColorPickerDialog.BUTTON_POSITIVE,
						"Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int which) {
								textColor = dialog.getColor();
								textColorButton.setBackgroundColor(textColor);
								// The clock, panel and labels are all redrawn after a text color
								// change.
								drawTimeBitmap();
								updatePanelBackground();
								updateTextShadows();
							}
						});
				dialog.setButton(ColorPickerDialog.BUTTON_NEGATIVE,
						"Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int which) {
							}
						});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.timeFontLayout:
		case R.id.lblTimeFont:
		case R.id.txtFontPreview:
		case R.id.imgTime:
			try {
				// The chooser receives the "do_not_save_to_prefs" extra, and its selection comes
				// back through onActivityResult under requestFont.
				Intent i = new Intent(getBaseContext(), FontSelectionActivity.class);
				i.putExtra("do_not_save_to_prefs", "true");
				startActivityForResult(i, requestFont);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.timeShadowLayout:
		case R.id.txtTimeShadow:{
			// Flipping the box fires onCheckedChanged, which performs the redraw; the same applies
			// to the other two toggles.
			timeShadowCheck.setChecked(!timeShadowCheck.isChecked());
			break;
		}
		case R.id.timeBorderLayout:
		case R.id.txtTimeBorder:{
			timeBorderCheck.setChecked(!timeBorderCheck.isChecked());
			break;
		}
		case R.id.borderColorLayout:
		case R.id.lblBorderColor:
		case R.id.btnBorderColor: {
			// This local hides the field of the same name, which is why the OK handler qualifies
			// the field with the outer class.
			final int borderColor = this.borderColor;
			try {
				final ColorPickerDialog dialog = new ColorPickerDialog(this,
						colorPickerStyle);
				dialog.updateViews();
				dialog.setCurrentColor(borderColor);
				dialog.setColor(borderColor);
				dialog.setButton(ColorPickerDialog.BUTTON_POSITIVE,
						"Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
												int which) {
								final int newColor = dialog.getColor();
								// The qualified name is needed to write the activity field rather
								// than the captured local.
								CustomThemeActivity.this.borderColor = newColor;
								borderColorButton.setBackgroundColor(newColor);
								updatePanelBackground();
								drawTimeBitmap();
							}
						});
				dialog.setButton(ColorPickerDialog.BUTTON_NEGATIVE,
						"Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
												int which) {
							}
						});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

			break;
		case R.id.textShadowLayout:
		case R.id.txtTextShadow:{
			textShadowCheck.setChecked(!textShadowCheck.isChecked());
			break;
		}
		case R.id.weatherIconsLayout:
		case R.id.lblWeatherIcons:
		case R.id.imgIconPreview:
		case R.id.imgCurrentWeather:
			try {
				// The weather set chooser reports back under requestWeatherIcons, with the set as
				// a string extra.
				Intent i = new Intent(getBaseContext(), WeatherIconsThemeSelectionActivity.class);
				i.putExtra("do_not_save_to_prefs", "true");
				startActivityForResult(i, requestWeatherIcons);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.txtBatteryIcons:
		case R.id.batteryIconBackground:
		case R.id.batteryIconClickLayout:
			try {
				// The battery chooser reports back under requestBatteryIcons, with an int extra.
				Intent i = new Intent(getBaseContext(), BatteryIconsThemeSelectionActivity.class);
				i.putExtra("do_not_save_to_prefs", "true");
				startActivityForResult(i, requestBatteryIcons);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.appIconsLayout:
		case R.id.txtIcons:
		case R.id.iconClickLayout:
			try {
				// The app icon chooser reports back under requestAppIcons, with an int extra.
				Intent i = new Intent(getBaseContext(), AppIconsThemeSelectionActivity.class);
				i.putExtra("do_not_save_to_prefs", "true");
				startActivityForResult(i, requestAppIcons);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The images beside the radios check them, which fires onCheckedChanged and may rebuild
		// the preview.
		case R.id.imgRadioLeft:
			((RadioButton) findViewById(R.id.radioLeft)).setChecked(true);
			break;
		case R.id.imgRadioRight:
			((RadioButton) findViewById(R.id.radioRight)).setChecked(true);
			break;
		case R.id.btnCancel:
			// Leaves without touching currentTheme or the preferences.
			finish();
			break;
		case R.id.btnOk:

			// Assigned here and overwritten below, where "custom1" is mapped to "font99".
			WidgetSettings.currentTheme.fontName = this.fontName;

			// Writes 14 fields in the fixed order that onCreate reads back by index. For example:
			// "-16777216^225^-1^-1^custom1^1^0^0^0^1^0^0^0^1". Field 7 is the alignment (0 left, 1
			// right) and is not in the same position as layout. The last field is always "0"
			// or "1", so split never drops a trailing empty field.
			String customData = backgroundColor + "";
			customData += "^" + backgroundAlpha;
			customData += "^" + timeColor;
			customData += "^" + textColor;
			customData += "^" + fontName + "";
			customData += "^" + weatherIconsTheme;
			customData += "^" + appIconsTheme;
			customData += "^" + (leftAligned ? 0 : 1);
			customData += "^" + batteryIconsTheme;
			customData += "^" + (timeShadowCheck.isChecked() ? "1" : "0");
			customData += "^" + (timeBorderCheck.isChecked() ? "1" : "0");
			customData += "^" + borderWidth;
			customData += "^" + borderColor;
			customData += "^" + (textShadowCheck.isChecked() ? "1" : "0");

			WidgetSettings.currentTheme.customData = customData;

			try {
				// The theme stores "custom1" as "font99", while customData keeps "custom1" so
				// reopening this screen restores the two-weight preview.
				WidgetSettings.currentTheme.fontName = fontName.equals("custom1") ? "font99"
						: fontName;
			} catch (Exception e) {
				WidgetSettings.currentTheme.fontName = "font99";
			}

			WidgetSettings.currentTheme.timeColor = timeColor;
			WidgetSettings.currentTheme.timeColor = timeColor;

			// One text color is copied into every text color slot of the theme.
			WidgetSettings.currentTheme.dateColor = textColor;
			WidgetSettings.currentTheme.weekNumberColor = textColor;
			WidgetSettings.currentTheme.locationColor = textColor;
			WidgetSettings.currentTheme.temperatureColor = textColor;
			WidgetSettings.currentTheme.weatherConditionColor = textColor;
			WidgetSettings.currentTheme.hiLoColor = textColor;
			WidgetSettings.currentTheme.feelsLikeColor = textColor;
			WidgetSettings.currentTheme.humidityColor = textColor;
			WidgetSettings.currentTheme.windSpeedColor = textColor;
			WidgetSettings.currentTheme.baroPressureColor = textColor;
			WidgetSettings.currentTheme.chanceOfRainColor = textColor;
			WidgetSettings.currentTheme.dewPointColor = textColor;
			WidgetSettings.currentTheme.batteryLevelColor = textColor;
			WidgetSettings.currentTheme.systemInfoColor = textColor;
			WidgetSettings.currentTheme.nextEventColor = textColor;
			WidgetSettings.currentTheme.nextAlarmColor = textColor;
			WidgetSettings.currentTheme.amPmColor = textColor;

			// 1 for left and 2 for right; the same choice is stored in customData as 0/1.
			WidgetSettings.currentTheme.layout = leftAligned ? 1 : 2;

			WidgetSettings.currentTheme.id = 999;
			WidgetSettings.currentTheme.iconSet = appIconsTheme;
			// Stored as a string so that onCreate's fallback can parse it back with
			// Integer.parseInt.
			WidgetSettings.preferences.putString("weatherIconsTheme", weatherIconsTheme + "");
			WidgetSettings.preferences.putBoolean("useDefaultTextColors", true);
			WidgetSettings.preferences.putBoolean("draw_time_shadow", timeShadowCheck.isChecked());
			WidgetSettings.preferences.putBoolean("draw_time_stroke", timeBorderCheck.isChecked());
			WidgetSettings.preferences.putBoolean("draw_widget_text_shadow", textShadowCheck.isChecked());

			WidgetSettings.currentTheme.timeStrokeColor = borderColor;
			WidgetSettings.currentTheme.timeStrokeWidth = borderWidth;
			WidgetSettings.preferences.putInt("timeStrokeColor", borderColor);

			// Snapshots the panel view's drawing cache as a PNG file, back.tim, in the app
			// directory. FileCache.clearFiles is first called on the cached source's data
			// directory with "tim". A failure is only printed and the theme is still saved.
			panelBackground.buildDrawingCache();
			Bitmap panelBitmap = panelBackground.getDrawingCache();
			File backFile = null;
			try {
				backFile = new File(AppConfig.getAppDirectory(), "back.tim");
				FileCache.clearFiles(new File(WidgetSettings.getCachedSource("").getDataDir().getPath()), "tim");
				backFile.createNewFile();
				OutputStream fOut = new FileOutputStream(backFile);
				panelBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Persists the updated shared theme under the "theme_data_031" key before closing.
			ThemeUtils.saveTheme(WidgetSettings.currentTheme, "theme_data_031");
			finish();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_widget);

		this.adController = AdFactory.create(this, AppConfig.getAdAppId(this),
				AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
		if (!this.adController.isReady()) {
			finish();
		}

		(findViewById(R.id.adLayout)).setVisibility(View.GONE);

		analytics = new AnalyticsHelper();

		try {
			// The wallpaper goes behind the preview so the transparency can be judged; any failure
			// leaves the backdrop empty.
			Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
			final ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
			imgBackground.setImageDrawable(wallpaper);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Guarantees a theme object so the reads below and the writes on OK have a target.
		if (WidgetSettings.currentTheme == null) {
			WidgetSettings.currentTheme = new Theme();
		}
		if (WidgetSettings.currentTheme != null) {
			String[] customFields = null;
			if (WidgetSettings.currentTheme.customData != null) {
				try {
					// The caret is escaped because split takes a regular expression.
					customFields = (WidgetSettings.currentTheme.customData).split("\\^");
				} catch (Exception e) {
					customFields = new String[1];
				}
			}
			// Only exactly 14 fields are accepted; anything else takes the fallback branch. A
			// number that fails to parse part way through keeps the fields already read and leaves
			// the rest at their defaults.
			if (customFields != null && customFields.length == 14) {
				try {
					this.backgroundColor = Integer.parseInt(customFields[0]);
					this.backgroundAlpha = Integer.parseInt(customFields[1]);
					this.timeColor = Integer.parseInt(customFields[2]);
					this.textColor = Integer.parseInt(customFields[3]);
					this.fontName = customFields[4];
					this.weatherIconsTheme = Integer.parseInt(customFields[5]);
					this.appIconsTheme = Integer.parseInt(customFields[6]);
					this.batteryIconsTheme = Integer.parseInt(customFields[8]);
					((CheckBox)findViewById(R.id.checkTimeShadow)).setChecked(Integer.parseInt(customFields[9]) == 1);
					((CheckBox)findViewById(R.id.checkTimeBorder)).setChecked(Integer.parseInt(customFields[10]) == 1);
					borderWidth = Integer.parseInt(customFields[11]);
					borderColor = Integer.parseInt(customFields[12]);
					((CheckBox)findViewById(R.id.checkTextShadow)).setChecked(Integer.parseInt(customFields[13]) == 1);
					// Alignment is read last, so a parse failure earlier on leaves the
					// left-aligned default.
					leftAligned = Integer.parseInt(customFields[7]) == 0;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// Fallback when customData is absent or malformed: values come from the theme and
				// preferences, with the border forced to 4 px white.
				fontName = WidgetSettings.currentTheme.fontName;
				timeSize = 65;
				weatherIconsTheme = Integer.parseInt(WidgetSettings.preferences.getString("weatherIconsTheme", "1"));
				// The fallback path picks battery set 0 when timeColor is -1 (0xffffffff, white),
				// otherwise set 1.
				batteryIconsTheme = WidgetSettings.currentTheme.timeColor == -1 ? 0 : 1;
				// The app icon set is the theme's iconSet, the same field OK writes.
				appIconsTheme = WidgetSettings.currentTheme.iconSet;
				((CheckBox)findViewById(R.id.checkTimeShadow)).setChecked(WidgetSettings.preferences.getBoolean("draw_time_shadow", false));
				((CheckBox)findViewById(R.id.checkTimeBorder)).setChecked(WidgetSettings.preferences.getBoolean("draw_time_stroke", false));
				borderWidth = 4;
				borderColor = 0xffffffff;
				((CheckBox)findViewById(R.id.checkTextShadow)).setChecked(WidgetSettings.preferences.getBoolean("draw_widget_text_shadow", false));

			}
		}
		// The views must exist before refreshPreview fills them.
		buildPreviewLayout();
		refreshPreview();

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// Forwards destruction to the ad controller and drops every view reference; the tick
		// receiver was already removed in onPause.
		super.onDestroy();
		if (adController != null) {
			adController.onDestroy(this);
		}
		this.adController = null;

		analytics = null;
		previewView = null;

		transparencyLabel = null;
		fontPreview = null;
		fontPreviewMinutes = null;
		transparencySeekBar = null;
		panelBackground = null;
		backgroundColorButton = null;
		iconPreview = null;
		currentWeatherIcon = null;
		timeView = null;
		timeColorButton = null;
		textColorButton = null;
		borderColorButton = null;
		timeShadowCheck = null;
		timeBorderCheck = null;
		textShadowCheck = null;
		fontName = "";
	}

	/**
	 * Any progress change, including the one made by refreshPreview, becomes the new
	 * backgroundAlpha and repaints the panel and the label.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			// Compares ids so that only the transparency bar drives backgroundAlpha.
			if (seekbar.getId() == transparencySeekBar.getId()) {
				backgroundAlpha = progress;
				updateTransparencyText(seekbar.getProgress());
				updatePanelBackground();
			}
		}
	};
	
	/**
	 * Style value passed to every ColorPickerDialog this screen opens.
	 */
	int colorPickerStyle = 0;

	/**
	 * Registered for ACTION_TIME_TICK while the activity is resumed, so the preview clock follows
	 * the real time.
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// This gets called once a minute
    		drawTimeBitmap();
		}
	};

	@Override
	public void onPause() {
		// Unregisters the tick receiver, catching the error if it was never registered, and then
		// asks WidgetTicker to update all widgets so the placed widgets pick up any saved theme.
		super.onPause();
		try {
			unregisterReceiver(timeTickReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		try {
			WidgetTicker.updateAllWidgets(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// Registering here and unregistering in onPause keeps exactly one registration per visible
		// period.
		super.onResume();
		if (adController != null) {
			adController.onResume(this);
	    }
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(timeTickReceiver, filter);
	}

	@Override
	public void onStart() {
		// Forwards to the ad controller's onResume, as onResume does.
		super.onStart();
		if (adController != null) {
			adController.onResume(this);
	    }
	}

	@Override
	public void onStop() {
		// Forwards to the ad controller's onPause when the activity is no longer visible.
		super.onStop();
		if (adController != null) {
			adController.onPause(this);
	    }
	}

}
