/*
 * Feeds battery icon themes to a list view, each row showing four icons and the theme's label.
 * Rows are read from the list handed in by the caller, not from ArrayAdapter's own storage. Each
 * row view is inflated once, then reused through a holder kept in its tag, so getView only rebinds
 * images and text.
 */
package com.weather.transparentclockweather.skinning.batteryicons;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.transparentclockweather.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class BatteryIconsAdapter extends ArrayAdapter 
{
	/**
	 * The same list object the activity passes in, not a copy.
	 */
	private ArrayList themes;
	private Activity activity =null;
	
	public BatteryIconsAdapter(Activity context, ArrayList themes) 
	{
		// ArrayAdapter gets no items here, so its internal list stays empty and getCount must
		// report the size of themes instead.
		super(context,R.layout.battery_icons_rowlayout);
       
		activity = context;
		this.themes=themes;
	}
	
	/**
	 * Empties the shared list; a failure is printed, not thrown.
	 */
	public final void clearThemes() {
		try {
			Iterator iter = themes.iterator();
			while (iter.hasNext())
				iter.next();
			
			themes.clear();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int getCount() {
		return themes.size();
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		View rowView = view;
		
		BatteryIconViewHolder holder;
		
		// With no view to recycle, a row is inflated and its children are looked up once.
		if (rowView == null)
        {
			LayoutInflater inflater = activity.getLayoutInflater();
	        rowView = inflater.inflate(R.layout.app_icons_rowlayout, null, true);
			
	        holder=new BatteryIconViewHolder();
	        holder.icon1=(ImageView)rowView.findViewById(R.id.imgIcon1);
	        holder.icon2=(ImageView)rowView.findViewById(R.id.imgIcon2);
	        holder.icon3=(ImageView)rowView.findViewById(R.id.imgIcon3);
	        holder.icon4=(ImageView)rowView.findViewById(R.id.imgIcon4);
	        holder.description=(TextView)rowView.findViewById(R.id.txtDescription);
	        rowView.setTag(holder);
        }
		else 
			holder =(BatteryIconViewHolder) rowView.getTag();
		
		// Id 1 picks the black set and any other id picks the white set; the id is added to each
		// base number, so id 1 reads the value one past each base.
		switch(((BatteryIconTheme)themes.get(position)).themeId) {
		case 1://black battery icons
			holder.icon1.setImageDrawable(activity.getResources().getDrawable(2130837642 + ((BatteryIconTheme)themes.get(position)).themeId));
			holder.icon2.setImageDrawable(activity.getResources().getDrawable(2130837648 + ((BatteryIconTheme)themes.get(position)).themeId));
			holder.icon3.setImageDrawable(activity.getResources().getDrawable(2130837662 + ((BatteryIconTheme)themes.get(position)).themeId));
			holder.icon4.setImageDrawable(activity.getResources().getDrawable(2130837668 + ((BatteryIconTheme)themes.get(position)).themeId));
			break;
		default://white battery icons
			holder.icon1.setImageDrawable(activity.getResources().getDrawable(2130837632 + ((BatteryIconTheme)themes.get(position)).themeId));
			holder.icon2.setImageDrawable(activity.getResources().getDrawable(2130837638 + ((BatteryIconTheme)themes.get(position)).themeId));
			holder.icon3.setImageDrawable(activity.getResources().getDrawable(2130837652 + ((BatteryIconTheme)themes.get(position)).themeId));
			holder.icon4.setImageDrawable(activity.getResources().getDrawable(2130837658 + ((BatteryIconTheme)themes.get(position)).themeId));
		}
		holder.description.setText(((BatteryIconTheme)themes.get(position)).label);

		return rowView;
	}

}
