/*
 * Supplies the rows of the theme list, each a title and a preview image read from the theme's own
 * package. getView and bindView follow the font list's reuse and deferral scheme. While the list
 * is scrolling and fewer than five ThemePreviewTask jobs are pending, binding goes through a task;
 * otherwise it happens at once. Unlike in FontAdapter, the theme list and the activity are
 * per-instance fields.
 */
package com.weather.transparentclockweather.skinning.themes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.transparentclockweather.R;
import com.weather.utilities.DeviceUtils;

import java.util.ArrayList;

public final class ThemeAdapter extends ArrayAdapter<ThemeItem> {

	Activity activity = null;
	private ArrayList<ThemeItem> themes;
	int loadingCount = 0;
	public boolean isScrolling = false;


	public ThemeAdapter(Activity context, ArrayList<ThemeItem> themes) {
		super(context, R.layout.widget_themes_rowlayout );	
		this.activity = context;		
		this.themes =themes;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ThemeViewHolder holder;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.widget_themes_rowlayout, null, true);
			holder = new ThemeViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.txtDescription);
			holder.preview = (ImageView) rowView.findViewById(R.id.imgPreview);
	
			rowView.setTag(holder);
		} else {
			holder = (ThemeViewHolder) rowView.getTag();
		}

		if(isScrolling && loadingCount < 5){
			new ThemePreviewTask(this, holder, position).execute();
		}else{
			bindView(holder, position);
		}

		return rowView;
	}

	final void bindView(ThemeViewHolder holder, int position){
		if(themes.size() >= position){
			// Skin number 99 shows the app's cw_title string instead of its own name; it is the
			// same entry that WidgetThemeSelectionActivity routes to CustomThemeActivity.
			if (themes.get(position).skinNo == 99){
			    holder.title.setText(activity.getResources().getString(R.string.cw_title));  
			}else{
			    holder.title.setText(themes.get(position).themeName);
			}
			
            String packageName = themes.get(position).packageName;
            // The preview is looked up by resource name inside the theme's package, not in this
            // app's resources.
            holder.preview.setImageDrawable(DeviceUtils.getPackageDrawable(activity, themes.get(position).previewImage, packageName));				
		}
	}

	public final void clearItems(){
		try {
			for (ThemeItem item : themes) {
				item = null;
			}
			themes.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
