/*
 * Shows a list of weather icon themes and returns the tapped theme's code. onCreate sets
 * backgrounds, starts an ad, reads the do_not_save_to_prefs extra and, if the static list is null,
 * fills it with nine built-in themes plus, for each of two icon packs, either the pack's own skins
 * or one placeholder row with id -1 or -2. The static list and adapter outlive the activity until
 * releaseResources nulls them. A placeholder click offers the pack's store page; any other click
 * stores the code in preferences unless told not to and finishes with RESULT_OK.
 */
package com.weather.transparentclockweather.skinning.weathericons;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.transparentclockweather.ActivityBase;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.transparentclockweather.support.DrawingHelper;
import com.weather.utilities.DeviceUtils;
import com.weather.weatherinterface.AnalyticsHelper;

import java.util.ArrayList;

public class WeatherIconsThemeSelectionActivity extends ActivityBase
{

	private AdBase adManager = null;

	/**
	 * These are static, so they outlive a single activity instance. They are rebuilt only while
	 * null, and releaseResources sets them back to null on destroy.
	 */
	static ArrayList themeItems = null;
	static WeatherIconsAdapter adapter = null;
	AnalyticsHelper analytics = null;
	/**
	 * True only when the launching intent carries do_not_save_to_prefs equal to "true"; a click
	 * then returns the code without writing preferences.
	 */
	boolean doNotSaveToPrefs = false;


	// reads the skins declared in the resources of an installed icon pack
	private void loadExternalThemes(String packageName)
	{
		try
        {
            Resources res = null;
            try
            {
                // If the package's resources cannot be read, no rows are added, so that pack shows
                // neither skins nor a placeholder.
                res = getPackageManager().getResourcesForApplication(packageName);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return;
            }

            if (res == null)
                return;

            int numSkins = 0;
            int startId = 0;
            String[] skinRow = null;

            try
            {
                // If numSkins fails to parse, both stay 0 and no rows are added; if only startId
                // fails, counting starts at 0.
                numSkins = Integer.parseInt(DeviceUtils.getResourceString(res, "numSkins", "string", packageName).trim());
                startId = Integer.parseInt(DeviceUtils.getResourceString(res, "startId", "string", packageName).trim());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // With startId 20 and numSkins 3, i runs 20, 21, 22, each read from the array skin_
            // plus formatTwoDigits(i) and used as the item's id.
            for (int i = startId; i < (startId + numSkins); i++)
            {
                skinRow = DeviceUtils.getResourceStringArray(res, "skin_" + DebugLog.formatTwoDigits(i), "array", packageName);
                try
                {
                    String display = skinRow[0].trim();
                    String code = "";

                    try
                    {
                        // The code is the text after the first colon of the second entry, so
                        // "a:07" gives "07"; a missing entry or no colon leaves it empty.
                        code = skinRow[1].split(":")[1];

                    }
                    catch (Exception ex)
                    {

                    }

                    // Rows go into the static list, which onCreate creates before calling this;
                    // ids of 20 or more make the adapter load icons from this package.
                    themeItems.add(new ThemeItem(packageName, display, code, i));

                }
                catch (Exception ex)
                {
                    // An unreadable row, such as a missing array or empty first entry, skips only
                    // that skin.
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
	}

	private boolean isExternalThemeInstalled(String packageName)
	{
        return DeviceUtils.isPackageInstalled(this, packageName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weather_icon_themes);

        setToolbarTitle(getResources().getString(R.string.weather_icons_theme_selection_name));

		try
		{
			final LinearLayout list = (LinearLayout) findViewById(R.id.listLayout);

			// A theme id of 999 loads a stored bitmap, and only on API 16 or later. Other
			// values of 100 or more leave the background unchanged.
			if (WidgetSettings.currentTheme.id == 999)
			{

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					list.setBackground(new BitmapDrawable(getResources(), DrawingHelper.loadBitmap("back.tim")));
				}
			}
			else
			{
				if (WidgetSettings.currentTheme.id < 100)
					list.setBackgroundResource(WidgetSettings.currentTheme.getBackgroundResource(this));
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

        adManager = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this), AppConfig.getAdProvider());

        if(!adManager.isReady()){
            // finish only schedules the close; the rest of onCreate still runs.
            this.finish();
        }

        adManager.loadAd();

		final Intent intent = getIntent();

		try
		{
			// When the extra is absent getStringExtra returns null, equals throws, and the catch
			// leaves the flag false.
			doNotSaveToPrefs = intent.getStringExtra("do_not_save_to_prefs").equals("true") ? true : false;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		analytics = new AnalyticsHelper();

		try
		{
			final WallpaperManager wallpaperManger = WallpaperManager.getInstance(this);
			final Drawable wallpaper = wallpaperManger.getDrawable();
			final ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
			imgBackground.setImageDrawable(wallpaper);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		// create list
		if (themeItems == null)
		{
			// Built once per process until releaseResources; built-in items have codes 01 to 09
			// and ids 1 to 9, which the adapter maps to its own drawables.
			themeItems = new ArrayList();

			themeItems.add(new ThemeItem("", "Realistic", "01", 1));
			themeItems.add(new ThemeItem("", "Graphic", "02", 2));
			themeItems.add(new ThemeItem("", "Plain - light (by SketchOwl)", "03", 3));
			themeItems.add(new ThemeItem("", "Vero", "04", 4));
			themeItems.add(new ThemeItem("", "Playdough", "05", 5));
			themeItems.add(new ThemeItem("", "Minimal white", "06", 6));
			themeItems.add(new ThemeItem("", "Minimal black", "07", 7));
			themeItems.add(new ThemeItem("", "Minimal color", "08", 8));
			themeItems.add(new ThemeItem("", "Vivo", "09", 9));

			// Each pack gets either its skins or a single placeholder whose negative id drives
			// both the adapter's placeholder icons and the click handler's store dialog.
			if (!isExternalThemeInstalled("com.weather.weather.icons.pack01"))
			{
				themeItems.add(new ThemeItem("", getResources().getString(R.string.external_theme_selection_name), "", -1));
			}
			else
				loadExternalThemes("com.weather.weather.icons.pack01");

			if (!isExternalThemeInstalled("com.weather.weather.icons.pack02"))
			{
				themeItems.add(new ThemeItem("", getResources().getString(R.string.external_theme_selection_name), "", -2));
			}
			else
				loadExternalThemes("com.weather.weather.icons.pack02");

		}

		// An adapter from an earlier instance is reused, together with the activity it was created
		// with.
		if (adapter == null)
			adapter = new WeatherIconsAdapter(this, themeItems);

		final ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);

		((ListView) findViewById(R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (adapter != null)
				{
					// Any non-idle state makes the adapter defer binds; returning to idle clears
					// the flag and redraws, so visible rows are bound directly.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						adapter.scrolling = true;
					}
					else
					{
						adapter.scrolling = false;
						adapter.notifyDataSetChanged();
					}

				}
			}
		});

	}

	/**
	 * Each step has its own try, so a null list does not stop the adapter release. The store
	 * dialog calls this before finish, and onDestroy calls it again; the second call finds both
	 * statics null and only logs the caught exceptions.
	 */
	final void releaseResources()
	{
		// release memory
		try
		{
			for (final Object o : WeatherIconsThemeSelectionActivity.themeItems)
			{
			}

		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			WeatherIconsThemeSelectionActivity.themeItems.clear();
			WeatherIconsThemeSelectionActivity.themeItems = null;
		}
		catch (final Exception eb)
		{
			eb.printStackTrace();
		}

		try
		{
			// clearItems empties the adapter's list, the same object themeItems was when the
			// adapter was built; clear then empties ArrayAdapter's own storage.
			WeatherIconsThemeSelectionActivity.adapter.clearItems();
			WeatherIconsThemeSelectionActivity.adapter.clear();
			WeatherIconsThemeSelectionActivity.adapter = null;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		System.gc();
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView a, View v, int position, long id)
		{
			// Position indexes the static list directly, since the adapter shows that same list in
			// the same order.
			final ThemeItem item = (ThemeItem) WeatherIconsThemeSelectionActivity.themeItems.get(position);

			// Ids -1 and -2 are the two packs' placeholders; the branches differ only in the store
			// page opened.
			if (item.id == -1)
			{
				// package not installed
				try
				{
					// show dialog
					final AlertDialog.Builder alert = new AlertDialog.Builder(WeatherIconsThemeSelectionActivity.this);

					alert.setTitle(getResources().getString(R.string.msg_download_theme_title));
					alert.setMessage(getResources().getString(R.string.msg_download_theme));
					alert.setPositiveButton(getResources().getString(R.string.btnOk), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							final Intent viewConfig = new Intent(Intent.ACTION_VIEW);
							viewConfig.setData(Uri.parse("http://market.android.com/details?id=com.weather.weather.icons.pack01"));
							startActivity(viewConfig);

							// Releasing before finishing makes the next launch rebuild the list
							// and recheck which packs are installed.
							WeatherIconsThemeSelectionActivity.this.releaseResources();
							WeatherIconsThemeSelectionActivity.this.finish();
						}
					});

					alert.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					});

					alert.setCancelable(true);

					alert.create().show();
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (item.id == -2)
			{
				// package not installed
				try
				{
					// show dialog
					final AlertDialog.Builder alert = new AlertDialog.Builder(WeatherIconsThemeSelectionActivity.this);

					alert.setTitle(getResources().getString(R.string.msg_download_theme_title));
					alert.setMessage(getResources().getString(R.string.msg_download_theme));
					alert.setPositiveButton(getResources().getString(R.string.btnOk), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							final Intent viewConfig = new Intent(Intent.ACTION_VIEW);
							viewConfig.setData(Uri.parse("http://market.android.com/details?id=com.weather.weather.icons.pack02"));
							startActivity(viewConfig);

							WeatherIconsThemeSelectionActivity.this.releaseResources();
							WeatherIconsThemeSelectionActivity.this.finish();
						}
					});

					alert.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					});

					alert.setCancelable(true);

					alert.create().show();
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					// The code goes back in the theme extra either way; picking Playdough stores
					// and returns "05".
					if (!doNotSaveToPrefs)
						WidgetSettings.preferences.putString("weatherIconsTheme", "" + item.code);

					final Intent resultData = new Intent();

					resultData.putExtra("theme", item.code);
					setResult(RESULT_OK, resultData);
					WeatherIconsThemeSelectionActivity.this.finish();
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}

			}

		}
	};

	@Override
	public void onDestroy()
	{
        // Ad clean-up runs before releaseResources and before the base class's onDestroy.
        if(adManager != null){
            adManager.onDestroy(this);
        }

		releaseResources();

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Pausing refreshes the widgets; the lists stay until onDestroy, so returning to this
		// screen still shows them.
		try
		{
			WidgetTicker.updateAllWidgets(this);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(adManager != null){
			adManager.onResume(this);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Both onStart and onResume call the ad manager's onResume, so it runs twice when the
		// screen appears; onStop pairs with them through onPause.
		if(adManager != null){
			adManager.onResume(this);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

        if(adManager != null){
            adManager.onPause(this);
        }
	}

}
