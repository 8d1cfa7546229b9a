/*
 * Fills application_rowlayout rows with the label and icon of each ResolveInfo in the list.
 * getView inflates a row only when no recycled view is passed in. It caches the row's two child
 * views in an AppViewHolder stored as the view tag, and on later calls reads them back from the
 * tag before binding the entry at the given position.
 */
package com.weather.transparentclockweather;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

	public final class AppListAdapter extends ArrayAdapter {
		
		private Activity activity = null;
				
		PackageManager packageManager;
		/**
		 * Must hold only ResolveInfo objects, because getView casts each element. It is the same
		 * list passed to ArrayAdapter, so getCount tracks its current size.
		 */
		List items;

		protected boolean enabled;
		
		public AppListAdapter(Activity activity, PackageManager packageManager, List items) {
			super(activity, R.layout.applications_rowlayout, items);
								
			this.activity = activity;			
			this.items = items;			
			this.packageManager = packageManager;
		}
		
		@Override
		public final int getCount() {
			return items.size();
		}
		
		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			AppViewHolder entry = null;
			if (view == null) {
				// Get a new instance of the row layout view
			
				view = activity.getLayoutInflater().inflate(R.layout.applications_rowlayout, null, true);
			// Hold the view objects in an object, 
			// so they don't need to be re-fetched 
			entry = new AppViewHolder();
			entry.label = (TextView) view.findViewById(R.id.txtApplication);							
			entry.icon = (ImageView) view.findViewById(R.id.imgAppIcon);
						
			// Cache the view objects in the tag, 
			// so they can be re-accessed later 
			view.setTag(entry);
			} else {					
				// A recycled row always carries the holder attached when it was inflated above, so
				// this cast holds while this adapter is the only source of rows.
				entry = (AppViewHolder) view.getTag();			
			}
			// Set the application's name in the TextView 
			entry.label.setText(((ResolveInfo)items.get(position)).activityInfo.loadLabel(packageManager));
			 // If the package cannot be found, the ImageView is left unchanged, so a recycled row
			 // keeps the icon from its previous position.
			 try {
				// Set the application's icon in the ImageView 
				entry.icon.setImageDrawable(packageManager.getApplicationIcon(((ResolveInfo)items.get(position)).activityInfo.packageName));
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}
			
			return view;
		}		
	}
