/*
 * Binds theme packs to list rows: a preview image, a title, a description, and an installed or
 * not-installed panel. Items come from the list the activity passes in, not from ArrayAdapter's
 * storage. Rows are inflated once and reused through a holder kept in the view tag.
 */
package com.weather.transparentclockweather.skinning.externalthemes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.transparentclockweather.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ExternalThemesAdapter extends ArrayAdapter {
	private ArrayList themes;
	private Activity activity = null;

	/**
	 * Set by the activity's scroll listener: true while the list moves, false once it is idle.
	 */
	protected boolean scrolling;

	public ExternalThemesAdapter(Activity context, ArrayList themes) {
		// No items go to ArrayAdapter, which is why getCount is overridden to return the size of
		// themes.
		super(context, R.layout.widget_themes_rowlayout);

		activity = context;
		this.themes = themes;
	}

	public final void clearThemes() {
		try {
			Iterator iter = themes.iterator();
			while (iter.hasNext())
				iter.next();

			themes.clear();
		} catch (Exception e) {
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

		ExternalThemeViewHolder holder;

		// Only a fresh row pays for inflation and view lookups; a recycled row reuses its tagged
		// holder.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.external_themes_rowlayout, null, true);

			holder = new ExternalThemeViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.txtTitle);
			holder.description = (TextView) rowView.findViewById(R.id.txtDescription);
			holder.preview = (ImageView) rowView.findViewById(R.id.imgPreview);

			holder.installedLayout = (LinearLayout) rowView.findViewById(R.id.layoutInstalled);
			holder.notInstalledLayout = (LinearLayout) rowView.findViewById(R.id.layoutNotInstalled);
			holder.tapToSelectLayout = (LinearLayout) rowView.findViewById(R.id.layoutTapToSelect);

			rowView.setTag(holder);
		} else {
			holder = (ExternalThemeViewHolder) rowView.getTag();
		}

		holder.preview.setImageResource(((ExternalTheme) themes.get(position)).previewResId);
		holder.title.setText(((ExternalTheme) themes.get(position)).title);
		holder.description.setText(((ExternalTheme) themes.get(position)).description);

		// Both branches set all three panels, since a recycled row may still show the previous
		// theme's state. When installed, the installed and tap-to-select panels show; otherwise
		// only the not-installed panel shows.
		if (((ExternalTheme) themes.get(position)).installed) {
			holder.installedLayout.setVisibility(View.VISIBLE);
			holder.tapToSelectLayout.setVisibility(View.VISIBLE);
			holder.notInstalledLayout.setVisibility(View.GONE);
		} else {
			holder.installedLayout.setVisibility(View.GONE);
			holder.tapToSelectLayout.setVisibility(View.GONE);
			holder.notInstalledLayout.setVisibility(View.VISIBLE);
		}

		return rowView;
	}
}
