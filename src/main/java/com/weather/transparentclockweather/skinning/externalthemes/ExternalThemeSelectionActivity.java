/*
 * Lists theme packs, the app's own skins first and one add-on pack second, with each marked as
 * installed or not. Tapping an installed pack opens WidgetThemeSelectionActivity for that package.
 * Tapping a missing pack asks whether to open its market page. The theme list and adapter are
 * static and are also read by the scroll listener. onPause drops both and finishes, so each visit
 * rebuilds the list and rechecks install state.
 */
package com.weather.transparentclockweather.skinning.externalthemes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.transparentclockweather.ActivityBase;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.skinning.themes.WidgetThemeSelectionActivity;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ExternalThemeSelectionActivity extends ActivityBase {
	/**
	 * Static, so they outlive the activity object; releaseResources nulls both, and onCreate
	 * rebuilds whichever one is null.
	 */
	static ArrayList themes = null;
	static ExternalThemesAdapter adapter = null;
	private AdBase adController = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_themes);
		setToolbarTitle(getResources().getString(R.string.external_theme_selection_name));

		// create the ad controller
		adController = AdFactory.create(this, AppConfig.getAdAppId(this),
				AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
		// finish() does not stop onCreate; the list and listeners are still set up.
		if (!adController.isReady()) {
			finish();
		}
		adController.loadAd();
		
		// create the theme list and its adapter
		if (themes == null) {
			themes = new ArrayList();
			// The app's own package comes first; the second entry is an add-on found by its
			// package name.
			addTheme(getPackageName(), getString(R.string.app_name), "The skins that come with the app", R.drawable.skin_preview_01);
			addTheme("com.weather.weather.skins.pack01", "Skin pack 1", "More skins for the clock widgets", R.drawable.skin_preview_03);
		}
		
		if(adapter==null) {
			adapter=new ExternalThemesAdapter(this, themes);
		}
				
		ListView lv=(ListView)findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
		// While the list moves, the adapter's scrolling flag stays set. When the list is idle
		// again, the flag clears and the rows are redrawn.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			       public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			       }

			       public void onScrollStateChanged(AbsListView view, int scrollState) {
			    		 if (adapter != null) {
			 				if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			 					adapter.scrolling=true;
			 				else {
			 					adapter.scrolling=false;
			 					adapter.notifyDataSetChanged();
	 
			 				}
						}
			       }
		});
	}
	
	// A theme package that is not installed is offered on the market.
	private void addTheme(String packageName, String title, String description, int previewResId) {
		ExternalTheme theme = new ExternalTheme();
		theme.packageName = packageName;
		theme.title = title;
		theme.description = description;
		theme.previewResId = previewResId;
		// Install state is read once here, so it only changes when the list is rebuilt.
		theme.installed = DeviceUtils.isPackageInstalled(this, packageName);
		// The address is a fixed market prefix plus the package name, so each pack gets its own
		// page.
		theme.downloadUrl = "http://market.android.com/details?id=" + packageName;
		themes.add(theme);
	}

	@Override
	public void onDestroy() {
		// Only the ads are torn down here; the list and adapter were already dropped in onPause.
		if (adController != null)
			adController.onDestroy(this);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// release resources
		releaseResources();
		
		try {
			WidgetTicker.updateAllWidgets(this);
		} catch (Exception err) {
			err.printStackTrace();
		}
		
		// Finishing on every pause keeps the activity from resuming with a null list; any return
		// starts a new instance through onCreate.
		finish();
	}


	@Override
	public void onResume() {
		super.onResume();

		if (adController != null)
			adController.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (adController != null)
			adController.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (adController != null)
			adController.onPause(this);
	}

	/**
	 * Drops the theme list and adapter. Each step has its own try, so when both are already null,
	 * as after the dialog's OK followed by onPause, the exceptions are printed and the remaining
	 * steps still run.
	 */
	final void releaseResources() {
		try {
			Iterator iter = themes.iterator();
			while (iter.hasNext())
				iter.next();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			themes.clear();
			themes = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			adapter.clearThemes();
			// clear() empties ArrayAdapter's own storage, which is separate from themes.
			adapter.clear();
			adapter = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			// theme is final so the dialog's OK handler can read its download address later.
			final ExternalTheme theme = ((ExternalTheme) themes.get(position));

			// Installed packs go straight to the widget theme picker with the package name under
			// "package_name", and this screen then finishes.
			if (theme.installed) {
				Intent intent = new Intent(getBaseContext(),
						WidgetThemeSelectionActivity.class);
				intent.putExtra("package_name", theme.packageName);
				startActivity(intent);

				finish();
			} else {
				// offer to download the theme
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(ExternalThemeSelectionActivity.this);
					builder.setTitle(getResources().getString(R.string.msg_download_theme_title));
					builder.setMessage(getResources().getString(R.string.msg_download_theme));
					// OK opens the market page with ACTION_VIEW, then drops the list and closes;
					// Cancel only dismisses the dialog.
					builder.setPositiveButton(getResources().getString(R.string.btnOk), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// send to url
							Intent viewIntent = new Intent(Intent.ACTION_VIEW);
							viewIntent.setData(Uri.parse(theme.downloadUrl));
							startActivity(viewIntent);
								
							// release resources
							releaseResources();

							// finish the activity
							finish();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					// The back key also dismisses the dialog, leaving everything as Cancel does.
					builder.setCancelable(true);
					builder.create().show();
				} 
				catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
	};
}
