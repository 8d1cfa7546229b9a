/*
 * Shows a list of app-icon colour themes over the device wallpaper and returns the one the user
 * taps. The chosen theme's themeId goes back to the caller in a result intent under "theme" with
 * RESULT_OK, and the activity then finishes. onCreate builds the ad manager, reads the launch
 * extra, sets the wallpaper background and seeds the static theme list and adapter. It then wires
 * the click and scroll listeners. The other lifecycle methods forward events to the ad manager,
 * and onDestroy releases the static list and adapter.
 */
package com.weather.transparentclockweather.skinning.appicons;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.transparentclockweather.ActivityBase;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.weatherinterface.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class AppIconsThemeSelectionActivity extends ActivityBase {
	/**
	 * Static, so both outlive a single instance. onDestroy clears and nulls both, and onCreate
	 * rebuilds them when null.
	 */
	static ArrayList themeList = null;
	static AppIconsAdapter adapter = null;

	private AdBase adManager = null;
	AnalyticsHelper analytics = null;
	private boolean doNotSaveToPrefs = false;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView parent, View view, int position, long id) {
			// position indexes themeList directly, since the adapter's rows follow the list order.
			AppIconTheme theme = (AppIconTheme) themeList.get(position);
			
			try {
				Intent resultData = new Intent();				
				resultData.putExtra("theme", theme.themeId);			
				setResult(Activity.RESULT_OK, resultData);
				finish();
			} catch (Exception e) { e.printStackTrace(); }
		}
	};
	
	
	/**
	 * 
	 * Activity Cycle Events (See documentation for more info)
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_icon_themes);
		setToolbarTitle(getResources().getString(R.string.weather_icons_theme_selection_name));
		
		adManager = AdFactory.create(this, AppConfig.getAdAppId(this), 
				AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
		if (!adManager.isReady()) {
			finish();
		}		
		adManager.loadAd();	
				
		Intent intent = this.getIntent();
		try {
			String stringPrefs = intent.getStringExtra("do_not_save_to_prefs");
			// Only the exact string "true" sets the flag. A missing extra gives null, whose equals
			// call throws; the exception is caught and the flag stays false.
			doNotSaveToPrefs = stringPrefs.equals("true");
		} catch (Exception e) { e.printStackTrace(); }		
		
		analytics = new AnalyticsHelper();		
		
		// Set wallpaper as background image
		try {
			// If the wallpaper cannot be read, the exception is caught and the layout's own
			// background stays.
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);				
			Drawable wallpaperDrawable = wallpaperManager.getDrawable();			
			ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);	
			imgBackground.setImageDrawable(wallpaperDrawable);
		} catch (Exception e) { e.printStackTrace(); }
		
		ListView listView;
		
		// The list is built only when it is null. The ids 0 to 6 must line up with the offsets the
		// adapter adds to its drawable bases.
		if (themeList == null) {
			themeList = new ArrayList();	
			themeList.add(new AppIconTheme("White", 0));
			themeList.add(new AppIconTheme("Black", 1));
			themeList.add(new AppIconTheme("Blue", 2));
			themeList.add(new AppIconTheme("Orange", 3));
			themeList.add(new AppIconTheme("Green", 4));
			themeList.add(new AppIconTheme("Yellow", 5));
			themeList.add(new AppIconTheme("Red", 6));
		}
		
		if (adapter == null) {
			adapter = new AppIconsAdapter(this, themeList);
		}	
		// Set list of themes to GUI
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
        
        // Disable rendering on scrolling
        ((ListView) findViewById(R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener() {
        	// While the list moves, isScrolling is set. When scrolling returns to idle,
        	// notifyDataSetChanged redraws the visible rows.
        	public final void onScrollStateChanged(AbsListView abslistview, int scrollState) {            	
            	if (adapter != null) {
                    if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    	adapter.isScrolling = true;
                    } else {
                    	adapter.isScrolling = false;
                    	adapter.notifyDataSetChanged();
                    }
            	}                
            }

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {				
			}
        });
	}
	
	
	/**
	 * Ensure we release ads and the theme lists on destroy
	 */
	@Override
	public void onDestroy() {
	    // Ads are released first, before the theme data.
	    if (adManager != null) {
	    	adManager.onDestroy(this);
	    }
		// Each release step has its own try, so one failure does not skip the later steps.
		try {	
			Iterator itr = themeList.iterator();
			while(itr.hasNext()){
				itr.next();
			}				
		} catch (Exception e) { e.printStackTrace(); }
		try {		
			themeList.clear();
			// Nulling the list makes the next onCreate build a fresh one.
			themeList = null;
		} catch (Exception e) { e.printStackTrace(); }
		try {		
			adapter.releaseThemes();			
			// clear empties ArrayAdapter's own storage. Nulling the field lets the next onCreate
			// build a new adapter bound to the new activity.
			adapter.clear();
			adapter = null;
		} catch (Exception e) { e.printStackTrace(); }
		
		// Request garbage collection
		System.gc();			
	    super.onDestroy();
	}
	
	
	/**
	 * Controls the paused state of activity
	 */
	@Override
	public void onPause() { 
		super.onPause();
        
		// A failed redraw is caught, so pausing still completes.
		try {
			// Widgets are redrawn each time the picker leaves the foreground.
			WidgetTicker.updateAllWidgets(this);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
	/**
	 * Controls the resuming state of activity
	 */
	@Override
	public void onResume() { 
	  super.onResume(); 
	  // The ad manager gets the resume event only if it was created.
	  if (adManager != null) {
		  adManager.onResume(this);
	  }
	}

	
	/**
	 * Controls the started state
	 */
	@Override
	public void onStart() { 
	  super.onStart(); 
	  if (adManager != null) {
		  adManager.onResume(this);
	  }
	}	
	
	
	/**
	 * Controls the stopped state
	 */
	@Override
	public void onStop() { 
	  super.onStop(); 
	  // The ad manager is paused when the activity stops.
	  if (adManager != null) {
		  if (adManager != null) {
			  adManager.onPause(this);
		  }
	  }
	}			

}
