/*
 * Lists the battery icon themes over the device wallpaper and returns the picked theme's id to the
 * caller as the activity result. onCreate builds the static theme list and adapter only if they
 * are missing, and onDestroy clears and nulls both. The ad controller is resumed on start and
 * resume, paused on stop and destroyed on destroy. Each pause calls WidgetTicker.updateAllWidgets.
 */
package com.weather.transparentclockweather.skinning.batteryicons;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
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

public class BatteryIconsThemeSelectionActivity extends ActivityBase 
{	
	/**
	 * Shared by all instances. It is built once in onCreate and set back to null in onDestroy, so
	 * the next onCreate rebuilds it.
	 */
	static ArrayList themes=null;
	
	/**
	 * Lives exactly as long as themes does. onDestroy drops both, so the adapter never holds a
	 * different list from the activity.
	 */
	private static BatteryIconsAdapter adapter = null;

	private AdBase adController = null;
	
	AnalyticsHelper analytics=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_icon_themes);
		setToolbarTitle(getResources().getString(R.string.weather_icons_theme_selection_name));

		// create the ad controller
		adController = AdFactory.create(this, AppConfig.getAdAppId(this) , AppConfig.getAdUnitId(this), AppConfig.getAdProvider() );
		
		// finish() does not return early, so the rest of onCreate still runs.
		if (! adController.isReady()) {
			finish();
		}
		adController.loadAd();

		analytics = new AnalyticsHelper();
		
		// Shows the current wallpaper behind the list; if reading it fails, the exception is
		// printed and the image view is left as it was.
		try{
	    	WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		    Drawable wallpaperDrawable = wallpaperManager.getDrawable();
		    ImageView bg = (ImageView) findViewById(R.id.imgBackground);
		    bg.setImageDrawable(wallpaperDrawable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// These ids match the adapter's switch: 0 gives the white icons and 1 the black ones.
		if(themes==null) {
			themes=new ArrayList();
			
			themes.add( new BatteryIconTheme("White", 0));
			themes.add( new BatteryIconTheme("Black", 1));
		}
		
		if(adapter==null) {
			adapter=new BatteryIconsAdapter(this, themes);
		}
		
		ListView lv=(ListView)findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Sends the tapped theme's id back under the extra "theme" with RESULT_OK and closes. The
	 * position indexes the static list, which lines up with the rows because the adapter reads
	 * that same list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@SuppressWarnings("rawtypes")
		public void onItemClick( AdapterView parent, View v, int position, long id )
		{
			BatteryIconTheme selTheme=((BatteryIconTheme)themes.get(position));
			
			// return the new icons theme index back to the caller
			try {
				Intent intent = new Intent();
				intent.putExtra("theme", selTheme.themeId );
				setResult(RESULT_OK, intent);
				finish();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
			
		}
	};
	
	@Override
	public void onDestroy() {
		if( adController != null )
			adController.onDestroy(this);
		
		// Walks and then clears the list; each step sits in its own try, so a failure in one, such
		// as a null list, does not skip the rest.
		try {
			Iterator iter = themes.iterator();
			while (iter.hasNext())
				iter.next();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			themes.clear();
			themes=null;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			adapter.clearThemes();
			adapter.clear();
			adapter=null;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// Requests a garbage collection after the references are dropped; the runtime may ignore
		// the request.
		System.gc();
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try{
			// Widgets are refreshed on every pause, not only after a theme is chosen.
			WidgetTicker.updateAllWidgets(this);
		}catch(Exception err){
			err.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if( adController != null )
			adController.onResume(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if( adController != null )
			adController.onResume(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if( adController != null )
			adController.onPause(this);
	}
	
}
