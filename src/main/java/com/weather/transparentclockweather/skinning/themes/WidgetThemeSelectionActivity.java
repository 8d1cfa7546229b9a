/*
 * Lists the themes defined in a skin package and applies the one tapped. onCreate takes the
 * package name from the package_name extra, defaulting to this app's own. It fills the static
 * theme list from that package's skin_ string arrays when the list is null, and shows the current
 * wallpaper behind the list. Tapping a row either opens CustomThemeActivity for skin 99 or saves
 * the theme as current, starting SkinSaveTask for skins above 100. onPause clears the static list
 * and adapter, refreshes all widgets and finishes, so each visit rebuilds the list.
 */
package com.weather.transparentclockweather.skinning.themes;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.skinning.customize.CustomThemeActivity;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DeviceUtils;
import com.weather.weatherinterface.AnalyticsHelper;

import java.io.File;
import java.util.ArrayList;

public class WidgetThemeSelectionActivity extends ListActivity{
	private Context context;
	static ThemeAdapter adapter = null;
	private static ArrayList<ThemeItem> themeList = null;
	/**
	 * Holds the last bitmap taken by saveSkinImage; it is recycled right after being written, so
	 * it must not be drawn afterwards.
	 */
	private static Bitmap skinBitmap = null;
	String skinBackgroundName = "";
	String skinPackageName = "";
	private AdBase adManager = null;
	AnalyticsHelper analytics = null;
	ProgressDialog progressDialog;

	// Removes the .nomedia marker inside the given folder
	static void deleteNoMediaFile(String path) {
		try {
			// A missing file is a no-op, and the result of delete is ignored.
			File file = new File(path + "/.nomedia");
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Creates the .nomedia marker inside the given folder
	static void createNoMediaFolder(String path) {
		try {
			File file = new File(path + "/.nomedia");
			// An existing .nomedia of any kind is left as it is; otherwise mkdirs creates that
			// path as a directory, along with any missing parent folders.
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Saves an image of a skin
	boolean saveSkinImage(String imageName, String packageName, String outFileName) {
		// With imageName bg and an empty outFileName, the file written is bg.png. A missing
		// drawable, a drawable that is not a BitmapDrawable, or any other exception gives false.
		boolean result = false;
		try {
			// Use the image name if there is no filename provided
			if (outFileName.equals("") == true) outFileName = imageName;

			// Get the image
			Drawable d = DeviceUtils.getPackageDrawable(this, imageName, packageName);
			if (d == null) {
				result = false;
			} else {
				// Save the image
				BitmapDrawable bmpDrawable = (BitmapDrawable) d;
				skinBitmap = bmpDrawable.getBitmap();				
				result = DebugLog.saveBitmap(skinBitmap,outFileName + ".png");
				try {
					// The bitmap is recycled once written, and a failure to recycle does not
					// change the result.
					skinBitmap.recycle();
				}catch (Exception e){

				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	private void loadThemesFromPackage(String packageName){
		try {
			Resources resources = getPackageManager().getResourcesForApplication(packageName);

			if (resources != null){
				// The skin numbers come from this app's own skinArray, while each row is read from
				// the target package: an entry 05 would look up skin_05 there and give skinNo 5.
				String [] skinArray = getResources().getStringArray(R.array.skinArray);
				String themeName = "";
				String[] skinRow = null;
				for (int i=0; i < skinArray.length; i++) {
					skinRow = DeviceUtils.getResourceStringArray(resources, "skin_" + skinArray[i], "array",packageName);	            

					// A bad or short row drops only that theme, and the loop goes on with the next
					// entry.
					try {
						themeName = skinRow[0].trim();						
						String variant = skinRow[1];
						int variantInt = ThemeUtils.getVariantCode(variant);
						int skinNo = Integer.parseInt(skinArray[i]);
						String previewImage = skinRow[2];
						String clockFont = skinRow[3];
						int fontSize = DebugLog.parseIntSkipPrefix(skinRow[4]);
						// Entry 7 feeds both timeColor and timeStrokeColor; entry 6 is never
						// read.
						int timeColor = DebugLog.parseColor(skinRow[7]);
						int timeStrokeColor = DebugLog.parseInvertedColor(skinRow[7]);
						int tempColor = DebugLog.parseColor(skinRow[8]);
						int extraWeatherColor = DebugLog.parseColor(skinRow[9]);
						int dateColor = DebugLog.parseColor(skinRow[10]);
						int systemInfoColor = DebugLog.parseColor(skinRow[11]);
						int eventColor = DebugLog.parseColor(skinRow[12]);
						int locationColor  = DebugLog.parseColor(skinRow[13]);
						// Entry 5 feeds the condition color, which is read after entries 7 to 13.
						int conditionColor = DebugLog.parseColor(skinRow[5]);
						int additionalSettings = DebugLog.parseColor(skinRow[14]);
						int fontStyle = DebugLog.parseColor(skinRow[15]);
						int iconSet = DebugLog.parseColor(skinRow[16]);
						String backgroundName = skinRow[17].trim();

						// Add to list
						themeList.add(new ThemeItem(skinNo, packageName, themeName, variantInt, variant, previewImage, clockFont, fontSize, timeColor, timeStrokeColor, tempColor, extraWeatherColor, dateColor, systemInfoColor, eventColor, locationColor, conditionColor, additionalSettings, fontStyle, iconSet, backgroundName));
					} catch (Exception e) {
						DebugLog.log("Error adding theme " + themeName);
						e.printStackTrace();
					}	  					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean deleteFolder(String path) {
		boolean result = true;
		try {			
			File file = new File(path);
			// Only plain files inside the folder are deleted; subfolders are kept, in which case
			// the final folder delete returns false.
			if (file.exists()) {	
				File contents[] = file.listFiles();	    	
				// If the listing fails, the method returns true without deleting the folder.
				if (contents == null) return result;	    	 
				for (int i = 0; i < contents.length; i++) {
					if (contents[i].isDirectory()) {   // Don't delete other folders    	      
					} else {
						contents[i].delete();		    	     
					}
				}
			}
			// Also reached when the path does not exist, and then delete returns false.
			result = file.delete();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		setContentView(R.layout.widget_themes);

		Intent intent = getIntent();
		String packageName = "com.weather.transparentclockweather";
		try {
			// A null extra keeps the default package name.
			if (intent.getStringExtra("package_name") != null) packageName = intent.getStringExtra("package_name");
		} catch (Exception e) {
			e.printStackTrace();
		}

		adManager = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
		if(!adManager.isReady()) finish();
		adManager.loadAd();		
		
		// Load themes...
		analytics = new AnalyticsHelper();
		// The static list is kept across instances until onPause clears it; an uninstalled package
		// leaves it empty rather than null.
		if (themeList == null) {
			themeList = new ArrayList<ThemeItem>();
			// Load themes from the package if it is installed
			if (DeviceUtils.isPackageInstalled(this,packageName)){        	
				loadThemesFromPackage(packageName);	
			}				
		}


		if (adapter == null)
			adapter = new ThemeAdapter(this, themeList);

		// ListActivity needs the layout to hold a ListView with id android.R.id.list, which the
		// scroll listener below also looks up.
		setListAdapter(adapter);

		((ListView)findViewById(android.R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override 
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(adapter!=null){
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) adapter.isScrolling = true;
					else { 
						adapter.isScrolling = false;
						// Rebinds the visible rows once scrolling ends, so rows skipped by the
						// task limit get drawn.
						adapter.notifyDataSetChanged();
					}
				}            
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});	

		try {
			// Any failure reading the wallpaper is caught and leaves the background image unset.
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			Drawable wallpaperDrawable = wallpaperManager.getDrawable();
			ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
			imgBackground.setImageDrawable(wallpaperDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onDestroy() {
		if(adManager!=null)adManager.onDestroy(this);
		super.onDestroy();
	}
	
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);        
		ThemeItem item = themeList.get(position) ;

		// Skin 99 hands off to CustomThemeActivity and closes this screen without saving anything.
		if (item.skinNo == 99) {
			Intent i = new Intent(this, CustomThemeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
			finish();
		} else {
			try {
				// The theme number preference, the current theme and its serialized copy under
				// theme_data_031 are all updated before the widget is marked initialized.
				WidgetSettings.preferences.putString("theme", item.skinNo + "");		
				Theme t = new Theme(item.skinNo,item.variantInt,item.packageName,item.previewImage,item.clockFont,item.fontSize,item.timeColor,item.timeStrokeColor,item.tempColor,item.extraWeatherColor,item.dateColor,item.systemInfoColor,item.eventColor,item.locationColor,item.conditionColor,item.additionalSettings,item.fontStyle,item.iconSet,item.backgroundName);
				WidgetSettings.currentTheme = t;
				ThemeUtils.saveTheme(t,"theme_data_031");
				
				WidgetSettings.preferences.putBoolean("widgetInitialized", true);

				// Skins above 100 keep this screen open behind a progress dialog while
				// SkinSaveTask runs, with the background and package names stored on the activity
				// the task receives; other skins finish at once.
				if (item.skinNo > 100) {	
					progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_loading_skin),
							getResources().getString(R.string.msg_please_wait));
					skinBackgroundName = item.backgroundName;
					skinPackageName = item.packageName;
					new SkinSaveTask(this).execute("");					
				} else {
					finish();					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public void onPause() {
		super.onPause();

		try {
			for (ThemeItem item : themeList) {
				item = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			themeList.clear();
			themeList = null;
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
			// Widgets are redrawn on every pause so that a theme just applied appears on them.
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
