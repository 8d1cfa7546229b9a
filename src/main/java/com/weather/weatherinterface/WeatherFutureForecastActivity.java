/*
 * Full-screen activity that pages through the day forecasts of one saved location in a ViewPager
 * of DayForecastFragments. The chosen location and day are kept in the static fields locationIndex
 * and forecastDay. readArguments fills them from saved state or the launching intent,
 * onPageSelected updates forecastDay, and refreshPage redraws the title, background image and bars
 * for that page. initServices must run before anything that reads WidgetSettings or MyLocation, so
 * onCreate and onResume call it first. A header menu offers sharing a screenshot or opening
 * settings, and the ad manager follows the activity lifecycle callbacks.
 */
package com.weather.weatherinterface;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.preferences.PreferencesActivity;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DialogUtils;
import com.weather.utilities.FixedSpeedScroller;
import com.weather.utilities.FontLoader;
import com.weather.utilities.PreferenceStore;
import com.weather.utilities.ScreenshotUtils;
import com.weather.weather.Constants;
import com.weather.weather.forecast.DayForecastFragment;
import com.weather.weather.forecast.ForecastPopup;
import com.weather.weather.forecast.LocationUpdateListener;
import com.weather.weather.forecast.PopupItem;
import com.weather.weather.forecast.ValueSelectListener;
import com.weather.weather.support.AppHolder;

import java.io.File;
import java.lang.reflect.Field;

public class WeatherFutureForecastActivity extends FragmentActivity implements OnPageChangeListener,
		View.OnClickListener, LocationUpdateListener {
	/**
	 * Progress Dialog
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * Read only by onSaveInstanceState, which stores it as 1 for TOMORROW, 2 for FUTURE and 0
	 * otherwise.
	 */
	static FutureForecastType forecastType = FutureForecastType.TOMORROW;
	/**
	 * Static, so the selected location outlives this instance. onResume resets it to 0 when it is
	 * no longer a valid index into MyLocation.locations.
	 */
	public static int locationIndex = 0;
	/**
	 * Static pager position, also used as the key for looking up the current DayForecastFragment
	 * in refreshPage.
	 */
	public static int forecastDay = 0;
	/**
	 * The image switcher fades in and out over 120 ms, starting 50 ms after the switch.
	 */
	private final int fadeDuration = 120;
	private final int fadeStartOffset = 50;
	static SparseArray pageCache = new SparseArray();
	private FutureForecastPagerAdapter pagerAdapter;
	private ViewPager pager;
	private final int delay = 150;
	/**
	 * Request code for the one-time swipe overlay. onActivityResult only passes results to super.
	 */
	protected final int overlayRequestCode = 10;
	private AdBase adManager = null;
	ImageSwitcher imageSwitcher = null;
	AnalyticsHelper analytics = null;

	public WeatherFutureForecastActivity() {
	}

	/**
	 * Builds the arguments bundle for the given location and forecast day
	 */
	static Bundle createArguments(int location, int day) {
		Bundle args = new Bundle(2);
		args.putInt("location_index", location);
		args.putInt("forecast_day", day);
		return args;
	}

	/**
	 * This method reads location index and forecast day from the saved state
	 * or from the intent
	 **/
	private void readArguments(Bundle bundle, Intent callingIntent) {
		// A saved bundle takes precedence over the intent. With neither, both values reset to 0,
		// and missing keys or extras also give 0.
		if (bundle == null && callingIntent == null) {
			locationIndex = 0;
			forecastDay = 0;
		} else if (bundle != null) {
			try {
				locationIndex = bundle.getInt("location_index");
				forecastDay = bundle.getInt("forecast_day");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (callingIntent != null) {
			try {
				locationIndex = callingIntent.getIntExtra("location_index", 0);
				forecastDay = callingIntent.getIntExtra("forecast_day", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each global (appContext, preferences, myLocation) is created only when null, so repeated
	 * calls reuse it. The AppHolder instance, the locale and the analytics helper are set again on
	 * every call.
	 */
	private void initServices() {
		if (WidgetSettings.appContext == null)
			WidgetSettings.appContext = getApplicationContext();
		if (WidgetSettings.preferences == null)
			WidgetSettings.preferences = new PreferenceStore(
					WeatherFutureForecastActivity.this, "com.weather.transparentclockweather");
		AppHolder.setInstance(WidgetSettings
				.getCachedSource("WeatherForecastActivity"));
		DialogUtils.setLocale(WeatherFutureForecastActivity.this,
				WidgetSettings.preferences.getString("weatherLanguage", ""));
		analytics = new AnalyticsHelper();
		if (WidgetSettings.myLocation == null)
			WidgetSettings.myLocation = new MyLocation(this,
					WidgetSettings.preferences.getBoolean("useGpsLocation", false));
	}

	private void bindClickListener(int btnId) {
		ImageView btn = (ImageView) findViewById(btnId);
		if (btn != null)
			btn.setOnClickListener(this);
	}

	/**
	 *
	 * This method re-draw scene at current page with page-specific parameters
	 *
	 */
	private void refreshPage() {
		// Returns early when the pager was never built, for example after onCreate found no first
		// location, or when the fragment for the current day does not exist yet.
		if (pagerAdapter == null
				|| pagerAdapter
						.getFragment(WeatherFutureForecastActivity.forecastDay) == null)
			return;
		DayForecastFragment f = (DayForecastFragment) pagerAdapter
				.getFragment(WeatherFutureForecastActivity.forecastDay);
		// The title reads the global location store at locationIndex. onResume keeps that index in
		// range before it calls this method.
		String place = MyLocation.locations
				.getLocation(WeatherFutureForecastActivity.locationIndex).locationName;

		try {
			((TextView) findViewById(R.id.wfTitle)).setText(place);
			((TextView) findViewById(R.id.wfTitle))
					.setTypeface((FontLoader.getTypeface("roboto-medium.ttf",
							WeatherFutureForecastActivity.this)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starts an ImageUpdateTask with the current fragment's accent resource to change the
		// background image.
		new ImageUpdateTask(WeatherFutureForecastActivity.this, f.getAccentRes())
				.execute(new String[0]);

		// Each view update has its own try block, so a missing view skips only that step and the
		// rest of the page is still drawn.
		try {
			LinearLayout actionBarLayout = (LinearLayout) findViewById(R.id.actionBar);
			actionBarLayout.setBackgroundResource(Constants.actionBarBackground);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			LinearLayout footerView = (LinearLayout) findViewById(R.id.footerBar);
			footerView.setBackgroundResource(Constants.footerBarBackground);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int allBackgroundColor = WeatherFutureForecastActivity.this
				.getResources().getColor(R.color.fragmentOverlayBackground);

		try {
			((ImageView) findViewById(R.id.imgBackgroundOverlay))
					.setBackgroundColor(allBackgroundColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onLocationUpdate(int locationIndex) {
		if (locationIndex == WeatherFutureForecastActivity.forecastDay)
			refreshPage();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This is page click handler
	 *
	 * @param source
	 *            View that contains onto which click was made
	 */
	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.btn_home:
			finish();
			break;
		case R.id.btn_menu:
			// The popup gets items with codes 3 (share) and 10 (settings); the switch in the
			// listener below has cases for these codes.
			ForecastPopup p = new ForecastPopup(
					WeatherFutureForecastActivity.this);
			p.addItem(new PopupItem(3, getResources().getString(
					R.string.menu_share_weather)));
			p.addItem(new PopupItem(10, getResources().getString(
					R.string.menu_settings)));
			p.setListener(new ValueSelectListener() {

				@Override
				public void onValueSelected(int idx) {
					switch (idx) {
					case 0:
						Intent myLocations = new Intent(getBaseContext(),
								MyWeatherLocationsActivity.class);
						myLocations.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						myLocations
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						myLocations
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(myLocations, 1);
						break;
					case 1:
						Intent addLocation = new Intent(getBaseContext(),
								AddLocationActivity.class);
						addLocation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						addLocation
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						addLocation
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						addLocation.putExtra("p_add_to_ml", "1");
						startActivityForResult(addLocation, 0);
						break;
					case 3:
						// The screenshot is always written to TransparentClockWeather/forecast.png
						// under external storage, so each share overwrites the last one.
						String filePath = Environment
								.getExternalStorageDirectory().toString()
								+ File.separator
								+ "TransparentClockWeather"
								+ File.separator + "forecast.png";
						// The ad is hidden while the screenshot is taken, and its height is passed
						// to the screenshot helper, with 0 when there is no ad layout.
						RelativeLayout rlAdView = (RelativeLayout) findViewById(R.id.adLayout);

						if (rlAdView != null) {
							rlAdView.setVisibility(View.INVISIBLE);
						}

						try {
							boolean createSucceed = ScreenshotUtils
									.takeScreenshot(filePath, findViewById(R.id.mainLayout),
											rlAdView == null ? 0 : rlAdView.getHeight());

							// The image is shared only when the screenshot file was created;
							// otherwise a message is shown.
							if (createSucceed) {
								Uri uriToImage = Uri.fromFile(new File(
										filePath));
								Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
								shareIntent.setType("image/png");
								shareIntent
										.putExtra(Intent.EXTRA_SUBJECT,
												getString(R.string.app_name));
								shareIntent.putExtra(Intent.EXTRA_STREAM,
										uriToImage);
								startActivity(Intent.createChooser(shareIntent,
										"Share weather"));
							} else {
								DialogUtils
										.showMessage(WeatherFutureForecastActivity.this,
												"Error obtaining screenshot...");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The ad is shown again even if the screenshot threw, because the
						// exception is caught above.
						if (rlAdView != null) {
							rlAdView.setVisibility(View.VISIBLE);
						}

						break;
					case 10:
						// Settings opens with the same NEW_TASK, CLEAR_TOP and SINGLE_TOP flags as
						// the other menu targets.
						Intent preferencesActivity = new Intent(
								getBaseContext(), PreferencesActivity.class);
						preferencesActivity
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						preferencesActivity
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						preferencesActivity
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(preferencesActivity);
						break;
					}
				}

			});
			p.show(source);
			break;
		}

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		try {
			// The result is set to OK with the launching intent at once, so the caller receives
			// RESULT_OK however this activity ends.
			setResult(RESULT_OK, getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.forecast_main_future);

		// Runs before the location check below, because the check and the rest of setup read the
		// shared settings and location objects.
		initServices();

		// With no first location, or one with a blank name, setup stops here and the pager and ad
		// manager stay null. The later callbacks check these fields for null before using them.
		if (MyLocation.locations.getLocation(0) == null
				|| MyLocation.locations.getLocation(0).locationName.trim().equals("")) {
			return;
		}
		// Must run before setCurrentItem, which opens the page at forecastDay.
		readArguments(bundle, getIntent());
		pagerAdapter = new FutureForecastPagerAdapter(
				getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(WeatherFutureForecastActivity.this);
		// Keeps one page on each side of the current page alive.
		pager.setOffscreenPageLimit(1);
		pager.setAnimationCacheEnabled(false);

		try {
			Field mScroller = null;
			// Replaces ViewPager's private scroller by reflection with a FixedSpeedScroller built
			// with a DecelerateInterpolator and 300. Any failure is ignored and the default
			// scroller stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					pager.getContext(), new DecelerateInterpolator(), 300);
			mScroller.set(pager, scroller);
		} catch (Exception ignore) {
		}

		imageSwitcher = (ImageSwitcher) findViewById(R.id.imgSwitcher);
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				// Each switcher child is a black, center-cropped ImageView that fills its parent.
				ImageView view = new ImageView(
						WeatherFutureForecastActivity.this
								.getApplicationContext());
				view.setBackgroundColor(0xff000000);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				return view;
			}

		});
		Animation fadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		fadeIn.setDuration(fadeDuration);
		fadeIn.setStartOffset(fadeStartOffset);
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		fadeOut.setDuration(fadeDuration);
		fadeOut.setStartOffset(fadeStartOffset);
		imageSwitcher.setInAnimation(fadeIn);
		imageSwitcher.setOutAnimation(fadeOut);
		bindClickListener(R.id.btn_home);
		bindClickListener(R.id.btn_menu);

		// Jumps straight to the requested day without a scroll animation.
		pager.setCurrentItem(forecastDay, false);
		adManager = AdFactory.create(this, AppConfig.getAdAppId(this),
				AppConfig.getAdUnitId(this), AppConfig.getAdProvider());

		// finish only asks for the activity to close. The code below, including loadAd and the
		// overlay check, still runs.
		if (!adManager.isReady()) {
			finish();
		}

		adManager.loadAd();

		boolean overlayFutureForecastDetailsShown = WidgetSettings.preferences
				.getBoolean("ovinfo_future_forecast_details", false);

		// The flag is saved before the overlay starts, so the swipe hint appears only on the first
		// launch.
		if (!overlayFutureForecastDetailsShown) {
			WidgetSettings.preferences.putBoolean(
					"ovinfo_future_forecast_details", true);
			Intent infoIntent = new Intent(this, OverlayInfoActivity.class);
			infoIntent.putExtra("layoutId", R.layout.overlay_swipe);
			startActivityForResult(infoIntent, overlayRequestCode);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {
		// Null when onCreate stopped early because there was no first location.
		if (adManager != null) {
			adManager.onDestroy(this);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// The menu key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity directly and consumes the key.
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else {
			return super.onKeyDown(keyCode, evt);
		}
	}

	@Override
	protected void onNewIntent(Intent callingIntent) {
		super.onNewIntent(callingIntent);

		try {
			// Passing null for the bundle makes readArguments take the intent's values. They take
			// effect when onResume calls refreshPage, but the pager is not moved here.
			readArguments(null, callingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		return true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the static forecastDay equal to the visible page, so refreshPage looks up the
		// right fragment.
		forecastDay = position;
		refreshPage();

	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Called with a non-null bundle, so the saved values take precedence over the intent.
		readArguments(bundle, null);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adManager != null)
			adManager.onResume(this);

		initServices();

		// When the index is out of range, the pages are rebuilt and the first location is selected.
		if (pagerAdapter != null
				&& (locationIndex >= MyLocation.locations.count())) {
			pagerAdapter.notifyDataSetChanged();
			locationIndex = 0;
		}

		refreshPage();

	}

	/**
	 * Standard Android callback triggered when need to save page state
	 *
	 * @param bundle
	 *            Bundle with page state will be stored in
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		DebugLog.log("@ onSaveInstanceState");
		// Encodes forecastType as 0, 1 or 2 under the key "forecastType".
		int nType = 0;

		if (forecastType == FutureForecastType.TOMORROW) {
			nType = 1;
		} else if (forecastType == FutureForecastType.FUTURE) {
			nType = 2;
		}

		bundle.putInt("forecastType", nType);
		// Read back by readArguments when the activity is recreated, e.g. on rotation.
		bundle.putAll(createArguments(locationIndex, forecastDay));
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStart and onStop resume and pause the ad manager; it is null when onCreate stopped
		// early.
		if (adManager != null) {
			adManager.onResume(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (adManager != null) {
			adManager.onPause(this);
		}
	}

	/**
	 * Triggered when the user is about to leave the activity
	 */
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

}
