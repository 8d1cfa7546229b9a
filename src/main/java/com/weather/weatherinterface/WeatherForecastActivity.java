/*
 * Hosts a ViewPager of ForecastFragment pages, one per saved location, built by
 * ForecastPagerAdapter. All pages show the same forecast type. onCreate and onNewIntent read the
 * location index and type from the intent, and the footer tabs call setForecastType, which makes
 * the adapter rebuild pages. A receiver registered in onResume and removed in onPause does two
 * jobs. Weather and location broadcasts end the refresh spinner and redraw every page. The pages'
 * scroll-state broadcasts turn pull-to-refresh on or off. locationIndex is shared state read by
 * refreshPage, onRefresh and onPageSelected. It is kept within the location count.
 */
package com.weather.weatherinterface;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.apputilities.RateAppDialog;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.support.VersionUpgrader;
import com.weather.transparentclockweather.preferences.PreferencesActivity;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DialogUtils;
import com.weather.utilities.FixedSpeedScroller;
import com.weather.utilities.FontLoader;
import com.weather.utilities.NetworkUtils;
import com.weather.utilities.PreferenceStore;
import com.weather.weather.Constants;
import com.weather.weather.WeatherUtils;
import com.weather.weather.forecast.BaseFragmentActivity;
import com.weather.weather.forecast.ForecastFragment;
import com.weather.weather.forecast.ForecastPopup;
import com.weather.weather.forecast.LocationUpdateListener;
import com.weather.weather.forecast.PopupItem;
import com.weather.weather.forecast.ValueSelectListener;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.ForecastType;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * The main forecast screen: one page per saved location, all pages of one forecast type. The type
 * comes from the "forecast_type" extra (an int code from widget taps, a ForecastType from the alert
 * notification) or else from WidgetSettings.forecastMode, and the footer tabs switch it.
 */
public class WeatherForecastActivity extends BaseFragmentActivity implements OnPageChangeListener,
		View.OnClickListener, LocationUpdateListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Progress Dialog, shared with LaunchActivityTask
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Replaced in readArguments before the pager is built.
	 */
	ForecastType forecastType = ForecastType.CurrentForecast;
	/**
	 * Live page fragments by position, kept by ForecastPagerAdapter.
	 */
	SparseArray forecastFragments = new SparseArray();
	ImageSwitcher backgroundSwitcher = null;
	/**
	 * Also the pager position, since page i shows location i. onCreate, onNewIntent and onResume
	 * reset it to 0 when it is out of range.
	 */
	private int locationIndex = 0;
	private final int fadeDuration = 120;
	private final int fadeStartOffset = 50;
	private ForecastPagerAdapter pagerAdapter;
	private ViewPager pager;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Last state sent by the pages: pull-to-refresh only while the page is scrolled to its top.
	 */
	private boolean pullEnabled = true;
	/**
	 * Request code for the one-time overlay hint started in onCreate.
	 */
	protected final int overlayRequestCode = 10;
	/**
	 * Created in onCreate; the lifecycle methods below forward to it.
	 */
	private AdBase adManager = null;
	AnalyticsHelper analytics = null;

	/**
	 * Weather results (WEATHER_UPDATED), a renamed location 0 (LOCATION_UPDATED) and the
	 * pages' scrolled-to-top state (ptr.set, which turns pull-to-refresh on or off).
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A scroll-state message only stores the flag and returns. It is applied at once
			// unless a refresh is running, so a spinner already showing is not disabled partway.
			if ("com.weather.tcw.weather.ptr.set".equals(intent.getAction())) {
				pullEnabled = intent.getBooleanExtra("enable", true);
				if (refreshLayout != null && !refreshLayout.isRefreshing())
					refreshLayout.setEnabled(pullEnabled);
				return;
			}
			// Any other action is a weather or location result. It ends the spinner and updates
			// the page count to match the location list. It then redraws every live page.
			if (refreshLayout != null)
				refreshLayout.setRefreshing(false);
			if (pagerAdapter != null)
				pagerAdapter.notifyDataSetChanged();
			refreshPages();
		}
	};

	public WeatherForecastActivity() {
	}

	/**
	 * Builds the arguments bundle of the page for the given location
	 */
	Bundle createPageArgs(int location) {
		// Sized for its single entry.
		Bundle args = new Bundle(1);
		args.putInt("location_index", location);
		return args;
	}

	/**
	 * Reads location index and forecast type from the intent. Without a "forecast_type" extra
	 * the type last set in WidgetSettings.forecastMode is used.
	 */
	private void readArguments(Intent callingIntent) {
		if (callingIntent == null)
			return;
		// Missing extra means the first location.
		locationIndex = callingIntent.getIntExtra("location_index", 0);
		// The remembered type is the default, so an intent without a type reopens the last one
		// chosen.
		forecastType = WidgetSettings.forecastMode;
		Serializable type = callingIntent.getSerializableExtra("forecast_type");
		// Widget taps send an int code, so the loop keeps the type whose code matches. An unknown
		// code leaves the remembered type in place.
		if (type instanceof ForecastType) {
			forecastType = (ForecastType) type;
		} else if (type instanceof Integer) {
			for (ForecastType t : ForecastType.values()) {
				if (t.code == ((Integer) type).intValue())
					forecastType = t;
			}
		}
		// Covers an unset remembered type as well as ForecastNone, so a page type is always
		// chosen.
		if (forecastType == null || forecastType == ForecastType.ForecastNone)
			forecastType = ForecastType.CurrentForecast;
	}

	/**
	 * Only the shared settings that are still null are filled, so repeated calls from onResume
	 * reuse them. The AppHolder source, the language, the analytics helper and the version upgrade
	 * are applied on every call.
	 */
	private void initServices() {
		if (WidgetSettings.appContext == null)
			WidgetSettings.appContext = getApplicationContext();
		if (WidgetSettings.preferences == null)
			WidgetSettings.preferences = new PreferenceStore(
					WeatherForecastActivity.this, "com.weather.transparentclockweather");
		AppHolder.setInstance(WidgetSettings
				.getCachedSource("WeatherForecastActivity"));
		DialogUtils.setLocale(WeatherForecastActivity.this,
				WidgetSettings.preferences.getString("weatherLanguage", ""));
		analytics = new AnalyticsHelper();
		if (WidgetSettings.myLocation == null)
			WidgetSettings.myLocation = new MyLocation(this,
					WidgetSettings.preferences.getBoolean("useGpsLocation", false));
		VersionUpgrader.upgradeSettings(this);
	}

	private void bindClickListener(int viewId) {
		// A layout without this view is skipped rather than failing.
		View v = findViewById(viewId);
		if (v != null)
			v.setOnClickListener(this);
	}

	/**
	 * Switches every page to the given forecast type; getItemPosition makes the pager rebuild
	 * the pages whose class no longer fits.
	 */
	private void setForecastType(ForecastType type) {
		forecastType = type;
		// Storing it makes readArguments fall back to this type on the next start.
		WidgetSettings.forecastMode = type;
		if (pagerAdapter != null)
			pagerAdapter.notifyDataSetChanged();
		markSelectedTab();
		refreshPage();
	}

	/**
	 * Shows the tab of the current forecast type in bold
	 */
	private void markSelectedTab() {
		// The two arrays are parallel: tab i stands for type i. They must keep the same length and
		// order.
		int[] tabs = { R.id.tabCurrent, R.id.tabDaily, R.id.tabHourly, R.id.tabWind, R.id.tabMoon };
		ForecastType[] types = { ForecastType.CurrentForecast, ForecastType.FutureForecast, ForecastType.HourlyForecast,
				ForecastType.WindHourlyForecast, ForecastType.MoonForecast };
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = (TextView) findViewById(tabs[i]);
			if (tab != null)
				tab.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", this), types[i] == forecastType ? Typeface.BOLD
						: Typeface.NORMAL);
		}
	}

	/**
	 * Redraws every live page with the stored data, then the scene of the current page
	 */
	private void refreshPages() {
		// Each page's failure is caught, so one broken page does not stop the rest from redrawing.
		for (int i = 0; i < forecastFragments.size(); i++) {
			try {
				((ForecastFragment) forecastFragments.valueAt(i)).onRefreshEnd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		refreshPage();
	}

	/**
	 *
	 * This method re-draws the scene of the current page: title, background and bars
	 *
	 */
	private void refreshPage() {
		// Nothing is drawn before the adapter exists or when the index has run past a shortened
		// location list.
		if (pagerAdapter == null || locationIndex >= MyLocation.locations.count())
			return;
		ForecastFragment f = (ForecastFragment) pagerAdapter.getFragment(locationIndex);

		// A failure here only skips the title; the background and bars below still update.
		try {
			((TextView) findViewById(R.id.wfTitle)).setText(MyLocation.locations.getLocation(locationIndex).locationName);
			((TextView) findViewById(R.id.wfTitle))
					.setTypeface((FontLoader.getTypeface("roboto-medium.ttf",
							WeatherForecastActivity.this)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The background crossfades to the picture of the page's weather
		runOnUiThread(new ImageResourceUpdater(WeatherForecastActivity.this, f.getAccentRes()));

		// One try covers all three, so a missing action bar also skips the footer and overlay.
		try {
			findViewById(R.id.actionBar).setBackgroundResource(Constants.actionBarBackground);
			findViewById(R.id.footerBar).setBackgroundResource(Constants.footerBarBackground);
			findViewById(R.id.imgBackgroundOverlay).setBackgroundColor(getResources().getColor(
					R.color.fragmentOverlayBackground));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showMenu(View anchor) {
		ForecastPopup p = new ForecastPopup(WeatherForecastActivity.this);
		// The numbers given here pair with the case labels in onValueSelected below.
		p.addItem(new PopupItem(0, getResources().getString(R.string.my_weather_locations_name)));
		// Items are listed in the order added, so Map (4) is shown above Share (3).
		p.addItem(new PopupItem(1, getResources().getString(R.string.menu_add_location)));
		p.addItem(new PopupItem(2, getResources().getString(R.string.menu_mylocation)));
		p.addItem(new PopupItem(4, getResources().getString(R.string.menu_map)));
		p.addItem(new PopupItem(3, getResources().getString(R.string.menu_share_weather)));
		p.addItem(new PopupItem(10, getResources().getString(R.string.menu_settings)));
		p.setListener(new ValueSelectListener() {

			@Override
			public void onValueSelected(int idx) {
				switch (idx) {
				case 0:
					Intent myLocations = new Intent(getBaseContext(), MyWeatherLocationsActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
					// instead of stacking a new one.
					myLocations.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myLocations.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(myLocations, 1);
					break;
				case 1:
					Intent addLocation = new Intent(getBaseContext(), AddLocationActivity.class);
					addLocation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					addLocation.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					addLocation.putExtra("p_add_to_ml", "1");
					startActivityForResult(addLocation, 0);
					break;
				case 2:
					new LaunchActivityTask(WeatherForecastActivity.this, WeatherForecastActivity.this,
							MyLocationActivity.class).execute();
					break;
				case 4:
					new LaunchActivityTask(WeatherForecastActivity.this, WeatherForecastActivity.this,
							MapActivity.class).execute();
					break;
				case 3:
					// A fixed file name, so each share overwrites the previous screenshot.
					String filePath = Environment.getExternalStorageDirectory().toString() + File.separator
							+ "TransparentClockWeather" + File.separator + "forecast.png";
					// A String[] keeps the task's cast of its parameters valid.
					new ShareScreenshotTask(WeatherForecastActivity.this, WeatherForecastActivity.this)
							.execute(new String[] { filePath });
					break;
				case 10:
					new LaunchActivityTask(WeatherForecastActivity.this, WeatherForecastActivity.this,
							PreferencesActivity.class).execute();
					break;
				}
			}

		});
		p.show(anchor);
	}

	@Override
	public final void onLocationUpdate(int locationIndex) {
		// Other locations' updates are ignored, since only the shown page's title and scene are
		// drawn here.
		if (locationIndex == this.locationIndex)
			refreshPage();
	}

	/**
	 * This is page click handler
	 *
	 * @param source
	 *            View that contains onto which click was made
	 */
	@Override
	public void onClick(View source) {
		// Views without a case here are ignored.
		switch (source.getId()) {
		case R.id.btn_menu:
			showMenu(source);
			break;
		case R.id.tabCurrent:
			setForecastType(ForecastType.CurrentForecast);
			break;
		case R.id.tabDaily:
			setForecastType(ForecastType.FutureForecast);
			break;
		case R.id.tabHourly:
			setForecastType(ForecastType.HourlyForecast);
			break;
		case R.id.tabWind:
			setForecastType(ForecastType.WindHourlyForecast);
			break;
		case R.id.tabMoon:
			setForecastType(ForecastType.MoonForecast);
			break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Hides the status bar for this window before the layout is set.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.forecast_main);

		// Must run before the preference reads below and before any page uses AppHolder.
		initServices();

		// This must run before setCurrentItem below so the pager opens on the requested location.
		readArguments(getIntent());
		if (locationIndex >= MyLocation.locations.count())
			locationIndex = 0;
		// Set before the adapter creates pages, since a page's onCreateView compares this with its
		// own index to decide whether to report its scroll state.
		BaseFragmentActivity.selectedIndex = locationIndex;

		pagerAdapter = new ForecastPagerAdapter(WeatherForecastActivity.this, getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(WeatherForecastActivity.this);
		// Keeps one neighbour on each side alive; these are the pages that refreshPages redraws.
		pager.setOffscreenPageLimit(1);

		try {
			// Swaps ViewPager's private scroller for one with a fixed duration of 300.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					pager.getContext(), new DecelerateInterpolator(), 300);
			mScroller.set(pager, scroller);
		} catch (Exception ignore) {
		}

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(WeatherForecastActivity.this);

		backgroundSwitcher = (ImageSwitcher) findViewById(R.id.imgSwitcher);
		// The switcher builds its two views from this factory. Each is black-backed and cropped to
		// fill the screen, so fades never show through.
		backgroundSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				ImageView view = new ImageView(
						WeatherForecastActivity.this.getApplicationContext());
				view.setBackgroundColor(0xff000000);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				return view;
			}

		});
		// Both fades start 50 ms after a switch and last 120 ms.
		Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeIn.setDuration(fadeDuration);
		fadeIn.setStartOffset(fadeStartOffset);
		Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeOut.setDuration(fadeDuration);
		fadeOut.setStartOffset(fadeStartOffset);
		backgroundSwitcher.setInAnimation(fadeIn);
		backgroundSwitcher.setOutAnimation(fadeOut);

		bindClickListener(R.id.btn_menu);
		bindClickListener(R.id.tabCurrent);
		bindClickListener(R.id.tabDaily);
		bindClickListener(R.id.tabHourly);
		bindClickListener(R.id.tabWind);
		bindClickListener(R.id.tabMoon);
		markSelectedTab();

		// False jumps straight to the requested location without a slide.
		pager.setCurrentItem(locationIndex, false);

		adManager = AdFactory.create(this, AppConfig.getAdAppId(this),
				AppConfig.getAdUnitId(this), AppConfig.getAdProvider());

		if (!adManager.isReady()) {
			finish();
		}

		adManager.loadAd();

		// The flag is stored before the overlay starts, so the overlay appears at most once.
		if (!WidgetSettings.preferences.getBoolean("ovinfo_forecast_ptr", false)) {
			WidgetSettings.preferences.putBoolean("ovinfo_forecast_ptr", true);
			Intent infoIntent = new Intent(this, OverlayInfoActivity.class);
			infoIntent.putExtra("layoutId", R.layout.overlay_ptr);
			startActivityForResult(infoIntent, overlayRequestCode);
		} else {
			// Each start counts towards the rate prompt
			RateAppDialog.showRateDialog(this, WidgetSettings.preferences, getPackageName(),
					getString(R.string.rate_app), getString(R.string.rate_app_message),
					getString(R.string.rate_app_later), getString(R.string.rate_app_no_thanks));
		}
	}

	@Override
	public void onDestroy() {
		// Null if onCreate stopped before creating the ad.
		if (adManager != null) {
			adManager.onDestroy(this);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// The menu key opens the same popup as the menu button.
		if (keyCode == KeyEvent.KEYCODE_MENU && findViewById(R.id.btn_menu) != null) {
			showMenu(findViewById(R.id.btn_menu));
			return true;
		}
		return super.onKeyDown(keyCode, evt);
	}

	@Override
	protected void onNewIntent(Intent callingIntent) {
		super.onNewIntent(callingIntent);
		// Later getIntent calls return this intent instead of the first one.
		setIntent(callingIntent);

		readArguments(callingIntent);
		if (locationIndex >= MyLocation.locations.count())
			locationIndex = 0;
		// Applies the type and the tab marks and rebuilds pages, even when the type has not
		// changed.
		setForecastType(forecastType);
		// No slide animation.
		if (pager != null)
			pager.setCurrentItem(locationIndex, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Pull-to-refresh would catch the vertical part of a sideways swipe.
		if (refreshLayout != null && !refreshLayout.isRefreshing())
			refreshLayout.setEnabled(pullEnabled && state == ViewPager.SCROLL_STATE_IDLE);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Set before refreshPage, which reads the index to find the fragment.
		locationIndex = position;
		// Shared with the pages, which check it in onCreateView.
		BaseFragmentActivity.selectedIndex = position;
		try {
			// Redraws the page and reports its scroll state, which sets pull-to-refresh.
			((ForecastFragment) pagerAdapter.getFragment(position)).onRefreshEnd();
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshPage();
	}

	/**
	 * Pull-to-refresh: requests fresh weather for the shown location. The result arrives as the
	 * WEATHER_UPDATED broadcast.
	 */
	@Override
	public void onRefresh() {
		// Without a network the spinner stops at once and nothing is requested.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			refreshLayout.setRefreshing(false);
			DebugLog.showToast(this, getResources().getString(R.string.msg_unable_to_update_weather));
			return;
		}
		// The spinner stays until the receiver gets the result or onPause clears it.
		WeatherUtils.requestWeatherData(null, locationIndex, "WeatherForecastActivity", true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is caught here.
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The dialog shared with LaunchActivityTask is closed so it does not outlive the
			// visible activity.
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The receiver is gone, so a result arriving now could not end the spinner.
		if (refreshLayout != null)
			refreshLayout.setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adManager != null)
			adManager.onResume(this);

		initServices();

		IntentFilter filter = new IntentFilter();
		// Weather results, location renames and page scroll state, all handled by updateReceiver.
		filter.addAction(AppHolder.getInstance().getBroadcastAction());
		filter.addAction(AppHolder.getInstance().getLocationUpdateAction());
		filter.addAction("com.weather.tcw.weather.ptr.set");
		registerReceiver(updateReceiver, filter);

		// The page count follows the location list, which other screens may have changed. When
		// the index is out of range the first location is selected.
		if (pagerAdapter != null) {
			// Other screens may have added or removed locations while this one was hidden.
			pagerAdapter.notifyDataSetChanged();
			if (locationIndex >= MyLocation.locations.count()) {
				locationIndex = 0;
				pager.setCurrentItem(0, false);
			}
		}

		refreshPage();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (adManager != null) {
			// The ad is resumed both here and in onResume, and paused in onStop.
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

}
