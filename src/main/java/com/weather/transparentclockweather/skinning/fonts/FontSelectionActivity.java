/*
 * Shows the font picker and returns the chosen font file name to the caller; unless told not to,
 * it also stores the name in preferences and in the saved theme. onCreate builds the static font
 * list and adapter only when they are null, so both outlive a single activity instance until
 * onPause clears them. A scroll listener toggles the adapter's isScrolling flag so that row
 * binding is deferred during scrolling. onPause tears everything down, refreshes all widgets and
 * finishes, so the screen never stays in the background.
 */
package com.weather.transparentclockweather.skinning.fonts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.transparentclockweather.ActivityBase;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.skinning.themes.ThemeUtils;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.weatherinterface.AnalyticsHelper;

import java.util.ArrayList;

public class FontSelectionActivity extends ActivityBase {
	/**
	 * Static and rebuilt only when null, so whether the custom1 entry is present depends on
	 * do_not_save_to_prefs as it was when the list was built.
	 */
	static ArrayList<FontItem> fontList = null;
	static FontAdapter adapter = null;

	private AdBase adManager = null;
	AnalyticsHelper analytics = null;
	boolean doNotSaveToPrefs = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_themes);

		Resources res = getResources();
		String title = res.getString(R.string.font_selection_name);
		setToolbarTitle(title);

		adManager = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
		if(!adManager.isReady()) finish();
		adManager.loadAd();
		
		Intent intent = getIntent();
		try {
			// getStringExtra gives null when the extra is absent, so equals throws; the exception
			// is caught and doNotSaveToPrefs stays false.
			String doNotSave = intent.getStringExtra("do_not_save_to_prefs");
			if (doNotSave.equals("true"))
				doNotSaveToPrefs = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Load fonts
		analytics = new AnalyticsHelper();

		if (fontList == null) {
			fontList = new ArrayList<FontItem>();
			// An empty file name makes FontAdapter use the platform default typeface.
			fontList.add(new FontItem("","System font"));

			fontList.add(new FontItem("font_01.ttf", "Font 1"));
			fontList.add(new FontItem("clockopia.ttf", "Font 2"));
			fontList.add(new FontItem("numans_regular.ttf", "Font 3"));
			fontList.add(new FontItem("shortstack_regular.ttf", "Font 4"));
			fontList.add(new FontItem("roboto-light.ttf", "Font 5"));
			fontList.add(new FontItem("roboto-bold.ttf", "Font 6"));
			fontList.add(new FontItem("roboto-thin.ttf", "Font 7"));

			// The custom font is only offered when the choice is not saved to preferences
			if (doNotSaveToPrefs) {
				fontList.add(new FontItem("custom1", "Font 8"));			
			}
		}

		if (adapter == null)
			adapter = new FontAdapter(this, fontList);

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);

		((ListView)findViewById(R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override 
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(adapter!=null){
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) adapter.isScrolling = true;
					else { 
						adapter.isScrolling = false;
						// Rebinds every visible row once scrolling stops, now that isScrolling is
						// false, so rows skipped by the task limit get drawn.
						adapter.notifyDataSetChanged();
					}
				}            
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});	
	}


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

			FontItem item = fontList.get(pos);
			try{
				// The fontname preference is written before the theme is serialized under its key,
				// and both steps are skipped when the caller asked for no saving; the result
				// intent carries the file name in either case.
				if (!doNotSaveToPrefs) {
					WidgetSettings.preferences.putString("fontname", item.fileName);
					WidgetSettings.currentTheme.fontName = item.fileName;
					ThemeUtils.saveTheme(WidgetSettings.currentTheme,"theme_data_031");
				}
				Intent intent = new Intent();
				intent.putExtra("font", item.fileName);
				setResult(Activity.RESULT_OK, intent);			
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	@Override
	public void onDestroy() {
		if(adManager!=null)adManager.onDestroy(this);
		super.onDestroy();
	}


	public void onPause() {
		super.onPause();

		try {
			for (FontItem item : fontList) {
				item = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fontList.clear();
			fontList = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			adapter.clearItems();
			adapter.clear();
			adapter = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();

		try {
			// Widgets are redrawn on every pause so that a font just chosen appears on them.
			WidgetTicker.updateAllWidgets(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();

	}

	@Override
	public void onResume(){
		super.onResume();
		if(adManager!=null) adManager.onResume(this);
	}

	@Override
	public void onStart(){
		super.onStart();
		// Both onStart and onResume forward to adManager.onResume, while onStop forwards to
		// adManager.onPause.
		if(adManager!=null) adManager.onResume(this);
	}

	@Override
	public void onStop(){
		super.onStop();
		if(adManager!=null) adManager.onPause(this);
	}
}
