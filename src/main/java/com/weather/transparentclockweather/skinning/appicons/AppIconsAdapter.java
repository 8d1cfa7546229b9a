/*
 * Feeds the app-icon theme rows to a ListView. It reads items from its own themes list, not from
 * ArrayAdapter's storage, so getCount and getView both follow that list. getView inflates a row
 * once, caches its views in an AppIconViewHolder stored as the view tag, and fills four icon
 * previews and the theme name for the row's position. The owning activity sets isScrolling from
 * its scroll listener.
 */
package com.weather.transparentclockweather.skinning.appicons;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.transparentclockweather.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class AppIconsAdapter extends ArrayAdapter {

	private Activity activity = null;
	/**
	 * This is the list the caller passes in, so emptying it elsewhere also empties this adapter.
	 */
	private ArrayList themes;
	protected boolean isScrolling = false;
	
	
	/**
	 * 
	 * Constructor for Class
	 * 
	 * @param a			Activity
	 * @param themes	Themes
	 */
	public AppIconsAdapter(Activity a, ArrayList themes) {
		// No items are given to ArrayAdapter, so its own storage stays empty and the row count
		// comes only from themes.
		super(a, R.layout.app_icons_rowlayout);
		this.activity = a;
		this.themes = themes;
	}	
	
	
	/**
	 * 
	 * Release the list of themes
	 * 
	 */
	public final void releaseThemes() {
		try {		
			Iterator themeItr = themes.iterator();
			while(themeItr.hasNext()){
				themeItr.next();
			}
			// After clearing, getCount returns 0 and the list shows no rows.
			themes.clear();
		} catch (Exception e) { e.printStackTrace(); }				
	}
	
	
	/**
	 * 
	 * Return the count of the themes
	 * 
	 */
	@Override
	public final int getCount() {
		return themes.size();
	}

	
	/**
	 * 
	 * Get the View
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AppIconViewHolder viewHolder;
		
		// Update the UI on a previously-created View
		if (convertView == null) {
			// Inflate a new View
			view = activity.getLayoutInflater().inflate(R.layout.app_icons_rowlayout, null, true);
			
			// Configure the view holder
			viewHolder = new AppIconViewHolder();
			viewHolder.icon1 = (ImageView) view.findViewById(R.id.imgIcon1);			
			viewHolder.icon2 = (ImageView) view.findViewById(R.id.imgIcon2);			
			viewHolder.icon3 = (ImageView) view.findViewById(R.id.imgIcon3);			
			viewHolder.icon4 = (ImageView) view.findViewById(R.id.imgIcon4);			
			
			viewHolder.description = (TextView) view.findViewById(R.id.txtDescription);
			// The holder is kept in the tag so a reused row skips the findViewById lookups.
			view.setTag(viewHolder);
		} else {
			// Reuse the previously-created view.
			viewHolder = (AppIconViewHolder) convertView.getTag();
			view = convertView;	
		}

		// Each icon's theme variants have consecutive resource ids
		Drawable icon;
		// The drawable id is the theme's themeId, 0 to 6, added to a fixed base. Example: "Blue"
		// has themeId 2, so it loads the resource two ids after the base; the other three icons
		// use their own bases.
		icon = activity.getResources().getDrawable(((AppIconTheme) themes.get(position)).themeId + 2130837711);			
		viewHolder.icon1.setImageDrawable(icon);
		
		icon = activity.getResources().getDrawable(((AppIconTheme) themes.get(position)).themeId + 2130837694);			
		viewHolder.icon2.setImageDrawable(icon);
		
		icon = activity.getResources().getDrawable(((AppIconTheme) themes.get(position)).themeId + 2130837625);			
		viewHolder.icon3.setImageDrawable(icon);
		
		icon = activity.getResources().getDrawable(((AppIconTheme) themes.get(position)).themeId + 2130837702);			
		viewHolder.icon4.setImageDrawable(icon);
		
		viewHolder.description.setText(((AppIconTheme) themes.get(position)).name);	

		return view;
	}
	
}
