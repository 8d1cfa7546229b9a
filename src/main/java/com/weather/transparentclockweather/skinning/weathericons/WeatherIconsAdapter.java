/*
 * Fills the icon-theme list: each row shows four sample icons, a badge and the name of one
 * ThemeItem from the list passed in. getView inflates a row once and keeps its views in an
 * IconViewHolder tag. While the screen reports scrolling and fewer than five loads are pending,
 * binding goes through an IconLoadTask; otherwise bindRow runs at once. bindRow picks the icon
 * source from the theme id, and getCount reads the same list rather than ArrayAdapter's own
 * storage.
 */
package com.weather.transparentclockweather.skinning.weathericons;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DeviceUtils;

import java.util.ArrayList;

public final class WeatherIconsAdapter extends ArrayAdapter
{

	public WeatherIconsAdapter(Activity activity, ArrayList items)
	{
		super(activity, R.layout.weather_icons_rowlayout);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;

		IconViewHolder holder = null;

		// reuse views
		if (rowView == null)
		{
			final LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.weather_icons_rowlayout, null, true);
			holder = new IconViewHolder();
			holder.icon1 = (ImageView) rowView.findViewById(R.id.imgIcon1);
			holder.icon2 = (ImageView) rowView.findViewById(R.id.imgIcon2);
			holder.icon3 = (ImageView) rowView.findViewById(R.id.imgIcon3);
			holder.icon4 = (ImageView) rowView.findViewById(R.id.imgIcon4);
			holder.externalBadge = (ImageView) rowView.findViewById(R.id.imgExternalTheme);
			holder.description = (TextView) rowView.findViewById(R.id.txtDescription);

			// cache the view
			rowView.setTag(holder);
		}
		else
		{
			holder = (IconViewHolder) rowView.getTag();
		}


		// With 5 or more tasks pending the row is bound directly. When scrolling stops the
		// activity calls notifyDataSetChanged, which runs getView again with scrolling false.
		if (scrolling && this.pendingLoads < 5)
		{
			final IconLoadTask loadTask = new IconLoadTask(this, holder, position);
			loadTask.execute(new String[] { });
		}
		else
		{
			bindRow(holder, position);
		}
		
		return rowView;

	}

	/**
	 * For icon 32 and code "abc" the name is wi_, then formatTwoDigits(32), then _abc, looked up
	 * in the item's package.
	 */
	private Drawable getIconDrawable(int icon, ThemeItem item) {
	return DeviceUtils.getPackageDrawable(activity, "wi_" + DebugLog.formatTwoDigits(icon) + "_" + item.code, item.packageName);
	}
	
	void bindRow(IconViewHolder holder, int position)
	{
		// fill data - just sample icons for each theme
		try
		{
			// A position past the end leaves the views untouched, so a reused row keeps the
			// previous theme's icons.
			if (items.size() > position)
			{
				DebugLog.log("------Drawing position " + position);

				if (((ThemeItem) items.get(position)).id >= 0)
				{

					// Ids 0 to 19 use this app's drawables: each icon is a fixed base plus id
					// minus 1, so id 1 gives the base itself and id 5 the base plus 4.
					if (((ThemeItem) items.get(position)).id < 20)
					{
						// built-in themes: the sample drawables are laid out by theme id
						holder.icon1.setImageDrawable(activity.getResources().getDrawable(((ThemeItem) items.get(position)).id + 2130838431 - 1));
						holder.icon2.setImageDrawable(activity.getResources().getDrawable(((ThemeItem) items.get(position)).id + 2130838413 - 1));
						holder.icon3.setImageDrawable(activity.getResources().getDrawable(((ThemeItem) items.get(position)).id + 2130838296 - 1));
						holder.icon4.setImageDrawable(activity.getResources().getDrawable(((ThemeItem) items.get(position)).id + 2130838314 - 1));

						holder.externalBadge.setVisibility(View.GONE);
					}
					else
					{
						// Ids of 20 or more take icons 32, 30, 12 and 14 from the item's own
						// package.
						holder.icon1.setImageDrawable(getIconDrawable(32, (ThemeItem) items.get(position)));
						holder.icon2.setImageDrawable(getIconDrawable(30, (ThemeItem) items.get(position)));
						holder.icon3.setImageDrawable(getIconDrawable(12, (ThemeItem) items.get(position)));
						holder.icon4.setImageDrawable(getIconDrawable(14, (ThemeItem) items.get(position)));

						holder.externalBadge.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// placeholder rows for icon packs that are not installed
					final int themeOffset = -((ThemeItem) items.get(position)).id - 1;

					holder.icon1.setImageDrawable(activity.getResources().getDrawable(2130838519 + themeOffset));
					holder.icon2.setImageDrawable(activity.getResources().getDrawable(2130838517 + themeOffset));
					holder.icon3.setImageDrawable(activity.getResources().getDrawable(2130838513 + themeOffset));
					holder.icon4.setImageDrawable(activity.getResources().getDrawable(themeOffset + 2130838515));

					holder.externalBadge.setVisibility(View.VISIBLE);
				}

				holder.description.setText(((ThemeItem) items.get(position)).name);
			}

		}
		catch (final Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}


	public void clearItems()
	{
		try
		{
			for (final Object o : items)
			{
			}

			items.clear();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	

	Activity activity = null;
	private ArrayList items;
	/**
	 * Set by the activity's scroll listener; true while the list is not idle.
	 */
	public boolean scrolling = false;
	/**
	 * IconLoadTasks created but not yet post-executed; changed only on the UI thread.
	 */
	int pendingLoads = 0;
}
