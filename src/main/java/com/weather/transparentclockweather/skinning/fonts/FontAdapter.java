/*
 * Supplies the rows of the font picker list, each showing the current time in that font above the
 * font's label. getView inflates a row or reuses one through a FontViewHolder. While the list is
 * scrolling and fewer than five FontPreviewTask jobs are pending, getView hands binding to such a
 * task; otherwise it calls bindView at once. The font list is a static field shared by every
 * instance, and getCount reads it instead of ArrayAdapter's own storage.
 */
package com.weather.transparentclockweather.skinning.fonts;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weather.transparentclockweather.R;

import java.util.ArrayList;
import java.util.Calendar;

public final class FontAdapter extends ArrayAdapter<FontItem> {

	static Activity activity = null;
	/**
	 * Static, so each new adapter replaces the list that every instance sees; the caller's list
	 * object itself is kept.
	 */
	private static ArrayList<FontItem> fonts = null;
	int loadingCount = 0;
	public boolean isScrolling = false;


	public FontAdapter(Activity context, ArrayList<FontItem> fonts) {
		super(context, R.layout.font_rowlayout);	
		this.activity = context;		
		this.fonts =fonts;
	}

	@Override
	public int getCount() {
		return fonts.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		FontViewHolder holder;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.font_rowlayout, null, true);
			holder = new FontViewHolder();
			holder.preview = (TextView) rowView.findViewById(R.id.txtPreview);
			holder.previewMinutes = (TextView) rowView.findViewById(R.id.txtPreviewMinutes);
			holder.description = (TextView) rowView.findViewById(R.id.txtDescription);
			rowView.setTag(holder);
		} else {
			holder = (FontViewHolder) rowView.getTag();
		}

		// loadingCount counts tasks started but not yet finished, so at most five rows are
		// deferred at a time; the notifyDataSetChanged on scroll idle then rebinds each visible
		// row directly.
		if(isScrolling && loadingCount < 5){
			new FontPreviewTask(this, holder, position).execute();
		}else{
			bindView(holder, position);
		}

		return rowView;
	}

	final void bindView(FontViewHolder holder, int position){
		holder.preview.setTextSize(65);
        holder.previewMinutes.setTextSize(65);
		// Calendar.HOUR is the 12-hour field (0 to 11), and minutes are zero-padded: at 9:05 the
		// preview reads "9 05", and at 12:30 it reads "0 30".
		String hours = Calendar.getInstance().get(Calendar.HOUR) + "";
		String minutes = Calendar.getInstance().get(Calendar.MINUTE) + "";
		if (minutes.length() == 1) minutes = "0" + minutes;

		String previewText = hours + " " + minutes;
		if(fonts.size() >= position){
            if(!fonts.get(position).fileName.equals("")){
                // custom1 splits the time across two views, with hours in roboto-regular and
                // minutes in roboto-thin; other fonts use one view and hide the minutes view,
                // which a reused row may have left visible.
                if (!fonts.get(position).fileName.equals("custom1")) {
                    holder.preview.setText(previewText);
                    holder.preview.setTypeface(Typeface.createFromAsset(activity.getAssets(),fonts.get(position).fileName));
                    holder.previewMinutes.setVisibility(View.GONE);
                } else {
                    holder.preview.setText(hours + " ");
                    holder.previewMinutes.setText(minutes);
                    holder.previewMinutes.setVisibility(View.VISIBLE);
                    holder.preview.setTypeface(Typeface.createFromAsset(activity.getAssets(), "roboto-regular.ttf"));
                    holder.previewMinutes.setTypeface(Typeface.createFromAsset(activity.getAssets(), "roboto-thin.ttf"));
                }

            }else{
                // An empty file name means the platform default typeface.
                holder.preview.setText(previewText);
                holder.preview.setTypeface(Typeface.DEFAULT);
                holder.previewMinutes.setVisibility(View.GONE);
            }
            holder.description.setText(fonts.get(position).label);
        }
	}

	public final void clearItems(){
		try {
			for (FontItem item : fonts) {
				item = null;
			}
			fonts.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
