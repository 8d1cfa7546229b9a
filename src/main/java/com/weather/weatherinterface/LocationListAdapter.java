/*
 * Adapter for the My Locations list, showing a caller-owned list of DefaultLocation entries.
 * getView binds each row through a RowViewHolder and tags the edit and remove buttons with the
 * row's location name. One shared click listener reads that tag and opens a confirm or rename
 * dialog. On confirm it changes both this list and the global MyLocation.locations store, saves
 * the store through ManualLocations, and refreshes the list. A removal also reports the removed
 * position to the LocationRemovedListener. Both buttons set
 * MyWeatherLocationsActivity.locationsChanged as soon as their dialog is shown.
 */
package com.weather.weatherinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.location.DefaultLocation;
import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;

import java.util.ArrayList;

/**
 * This class fills list of locations
 * 
 * 
 */

public final class LocationListAdapter extends ArrayAdapter {

	Activity activity = null;
	ArrayList locations;
	LocationRemovedListener listener = null;

	public LocationListAdapter(Activity activity, ArrayList locations, LocationRemovedListener listener) {
		// The layout passed to super is never used for rows, because getView inflates
		// my_locations_rowlayout itself; the base adapter's own item list stays empty.
		super(activity,
				R.layout.widget_themes_rowlayout);

		this.activity = activity;
		this.locations = locations;
		this.listener = listener;
	}

	/**
	 * The count comes from the shared list rather than the base adapter, so a change to that list
	 * appears after notifyDataSetChanged.
	 */
	public final int getCount() {
		return locations.size();
	}

	/**
	 * This event handler processes clicks on "Edit" and "Remove" buttons
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public final void onClick(View source) {
			// The tag is the location name that getView set, so both dialogs find their row by
			// name rather than by position.
			final String sTag = (String) source.getTag();

			switch (source.getId()) {
			case R.id.btnRemoveLocation:
				try {

					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								try {
									// The row is looked up again by name when Yes is pressed. If
									// the name is not found, the index is -1, remove throws, and
									// the catch below swallows it, so nothing is saved and the
									// listener is not called.
									int index = indexOfLocation(locations, sTag);
									locations.remove(index);
									notifyDataSetChanged();
									// The row is removed by name from the global store as well,
									// and that store is then saved, so the removal survives a
									// restart; the listener gets the index this adapter's list
									// had.
									MyLocation.locations.removeByName(sTag);
									ManualLocations.save(
											MyLocation.locations, false);
									listener.onLocationRemoved(index);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								break;
							}
						}// onClick

					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					String yes = activity.getResources().getString(R.string.ls_yes);
					String no = activity.getResources().getString(R.string.ls_no);
					String msg = String.format(activity.getResources().getString(R.string.confirm_delete_location, sTag));
					builder.setMessage(msg).setPositiveButton(yes, dialogClickListener)
							.setNegativeButton(no, dialogClickListener).show();
					// The flag is set as soon as the dialog is shown, before the user answers.
					MyWeatherLocationsActivity.locationsChanged = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnEdit:
				try {
					final AlertDialog.Builder alert = new AlertDialog.Builder(
							activity);
					alert.setTitle(activity.getResources().getString(R.string.edit_location));
					alert.setMessage("");
					// Set an EditText view to get user input
					final EditText input = new EditText(activity);
					input.setText(sTag);
					// The index is fixed before the dialog opens. The OK handler uses it in both
					// lists, which relies on this list and MyLocation.locations holding the same
					// locations in the same order.
					final int index = indexOfLocation(locations, sTag);
					alert.setView(input);

					alert.setPositiveButton(activity.getResources().getString(R.string.btnOk),
							new DialogInterface.OnClickListener() {
								public final void onClick(
										DialogInterface dialog,
										int whichButton) {
									Editable value = input.getText();
									((DefaultLocation) locations.get(index)).locationName = value.toString();
									// The same position in the global store is renamed and then
									// saved, so the new name persists. The row text only updates
									// after the notifyDataSetChanged call that follows.
									MyLocation.locations.getLocation(index).locationName = value.toString();
									ManualLocations.save(
											MyLocation.locations, false);
									notifyDataSetChanged();
								}
							});

					alert.setNegativeButton(activity.getResources().getString(R.string.btnCancel),
							new DialogInterface.OnClickListener() {
								public final void onClick(
										DialogInterface dialog,
										int whichButton) {

								}
							});

					alert.show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				MyWeatherLocationsActivity.locationsChanged = true;
				break;
			}

		}

	};

	/**
	 * Linear scan that returns the first position whose locationName equals the name, or -1. For
	 * example, with ["Home", "Paris"], "Paris" gives 1 and "Rome" gives -1. With duplicate names
	 * the first one wins.
	 */
	final int indexOfLocation(ArrayList v, String name) {
		int idx = -1;
		for (int i = 0; i < v.size(); i++) {
			if (((DefaultLocation) v.get(i)).locationName.equals(name)) {
				return i;
			}
		}
		return idx;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		RowViewHolder holder = null;

		// A recycled row keeps its RowViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.my_locations_rowlayout, null, true);
			holder = new RowViewHolder();
			holder.nameView = ((TextView) view.findViewById(R.id.txtLocation));
			holder.removeButton = (ImageView) view
					.findViewById(R.id.btnRemoveLocation);
			holder.editButton = (ImageView) view.findViewById(R.id.btnEdit);

			view.setTag(holder);
		} else {
			holder = (RowViewHolder) convertView.getTag();
			view = convertView;
		}

		// Row 0 is the current location. Its remove button shows a location icon, and its edit
		// button is hidden while useMyLocation (default true) is on. A recycled row is set on
		// every bind, as rows move between position 0 and the others.
		if (position == 0) {
			holder.removeButton.setImageResource(R.drawable.ic_cur_location);

			boolean useMyLocation = WidgetSettings.preferences.getBoolean(
					"useMyLocation", true);

			if (useMyLocation == true) {
				holder.editButton.setVisibility(View.GONE);
			}
		} else {
			holder.removeButton.setImageResource(R.drawable.ic_delete);
			holder.editButton.setVisibility(View.VISIBLE);
		}

		holder.nameView.setText(((DefaultLocation) locations.get(position)).locationName);
		DefaultLocation loc = (DefaultLocation) locations.get(position);
		// Row 0 gets no remove listener and a null tag, so it cannot be removed. Its edit button
		// still gets the listener whenever it is visible.
		if (position != 0) {
			holder.removeButton.setOnClickListener(clickListener);
			holder.removeButton.setTag(loc.locationName);
		} else {
			holder.removeButton.setOnClickListener(null);
			holder.removeButton.setTag(null);
		}
		holder.editButton.setOnClickListener(clickListener);
		holder.editButton.setTag(loc.locationName);
		return view;
	}
}
