/*
 * Acts on the answer to the delete confirmation. On the positive button it deletes "<name>.set"
 * from the TransparentClockWeather folder on external storage. It then removes the first entry
 * with that name from the adapter's shared files list and refreshes the list; any other button
 * does nothing.
 */
package com.weather.apputilities;

import android.content.DialogInterface;
import android.os.Environment;

import com.weather.utilities.FileEntry;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final SettingsFileAdapter adapter;
    final String fileName;

    DeleteConfirmListener(SettingsFileAdapter adapter, String fileName) {
        super();
        this.adapter = adapter;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    // For the name "home" this targets <external
                    // storage>/TransparentClockWeather/home.set.
                    String folder = Environment.getExternalStorageDirectory().toString() + File.separator + "TransparentClockWeather";
                    (new File(folder, fileName + ".set")).delete();
                    // The list entry is removed whether or not delete() returned true.
                    for (int i = 0; i < adapter.files.size(); i++) {
                        if (((FileEntry) adapter.files.get(i)).getName().equals(fileName)) {
                            adapter.files.remove(i);
                            // Ends the loop after the first match.
                            i = adapter.files.size() + 1;
                        }
                    }
                    // This makes the ListView call getView again, so the removed row disappears
                    // and the rows after it move up.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // If an exception is thrown after the removal, the list has changed but the
                    // view is not refreshed.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
