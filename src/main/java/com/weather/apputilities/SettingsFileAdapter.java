/*
 * Backs the list of saved settings files. Each row shows a FileEntry's name beside delete and edit
 * icons. A SettingsFileViewHolder kept in the row's tag caches the child views, so recycled rows
 * skip the view lookups. The list passed in is shared with ArrayAdapter and kept as files.
 * DeleteConfirmListener removes entries from it and then calls notifyDataSetChanged. All rows
 * share one DeleteButtonClickListener, which learns which file to delete from the name stored in
 * the delete icon's tag.
 */
package com.weather.apputilities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.transparentclockweather.R;
import com.weather.utilities.FileEntry;

import java.util.List;

public final class SettingsFileAdapter extends ArrayAdapter {
    /**
     * Package-visible so the delete listeners can use this activity as the dialog context.
     */
    Activity activity;
    /**
     * Same list object given to super; removing from it also changes what ArrayAdapter counts.
     */
    List files;
    private View.OnClickListener deleteListener;

    public SettingsFileAdapter(Activity activity, List list) {
        super(activity, R.layout.settings_file_view, list);
        // Built before the fields are set; it only keeps this adapter and reads activity and files
        // when clicked.
        deleteListener = new DeleteButtonClickListener(this);
        this.activity = activity;
        files = list;
    }

    public final FileEntry getFile(int i) {
        return (FileEntry) files.get(i);
    }

    @Override
    public final Object getItem(int i) {
        return getFile(i);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        View row;
        SettingsFileViewHolder settingsfileviewholder;
        // A null convertView means there is no row to recycle, so a row is inflated and its child
        // views are cached in a new holder.
        if (view == null) {
            LayoutInflater layoutinflater = activity.getLayoutInflater();
            row = layoutinflater.inflate(R.layout.settings_list_item, null, true);
            settingsfileviewholder = new SettingsFileViewHolder();
            settingsfileviewholder.fileNameView = (TextView) row.findViewById(R.id.txtSettingsFile);
            settingsfileviewholder.deleteButton = (ImageView) row.findViewById(R.id.btnDelete);
            settingsfileviewholder.editButton = (ImageView) row.findViewById(R.id.btnEdit);
            row.setTag(settingsfileviewholder);
        } else {
            row = view;
            // A recycled row already carries its holder, so its views are reused as they are.
            settingsfileviewholder = (SettingsFileViewHolder)view.getTag();
        }
        // A null entry leaves the recycled row's previous text, listener and tag in place.
        FileEntry fileentry = (FileEntry) files.get(i);
        if (fileentry != null) {
            settingsfileviewholder.fileNameView.setText(fileentry.getName());
            // The first entry gets no delete action; a recycled row drops the one it had.
            if (i != 0) {
                settingsfileviewholder.deleteButton.setOnClickListener(deleteListener);
                settingsfileviewholder.deleteButton.setTag(fileentry.getName());
            } else {
                settingsfileviewholder.deleteButton.setOnClickListener(null);
                settingsfileviewholder.deleteButton.setTag(null);
            }
        }
        return row;
    }
}
