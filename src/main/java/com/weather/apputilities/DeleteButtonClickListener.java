/*
 * Handles a tap on a settings-file row's delete icon. It reads the file name that
 * SettingsFileAdapter stored as the view's tag. Only when the view id is btnDelete does it show a
 * yes/no confirmation dialog. Both buttons report to one DeleteConfirmListener bound to the same
 * adapter and file name.
 */
package com.weather.apputilities;

import android.app.AlertDialog;
import android.view.View;

import com.weather.transparentclockweather.R;

final class DeleteButtonClickListener implements View.OnClickListener {
    final SettingsFileAdapter adapter;

    DeleteButtonClickListener(SettingsFileAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // The tag is read before the id is checked, so a tap on any view with a non-String tag
        // would throw here, outside the try.
        String fileName = (String) view.getTag();

        switch (view.getId()) {
            default:
                break;
            case R.id.btnDelete:
                try {
                    DeleteConfirmListener confirmListener = new DeleteConfirmListener(adapter, fileName);
                    // The adapter's activity supplies the dialog context and strings; the confirm
                    // message receives the file name as its format argument.
                    AlertDialog.Builder builder = (new AlertDialog.Builder(adapter.activity)).setMessage(String.format(adapter.activity.getResources().getString(R.string.msg_confirm_delete_file, fileName))).setPositiveButton(adapter.activity.getResources().getString(R.string.ls_yes), confirmListener).setNegativeButton(adapter.activity.getResources().getString(R.string.ls_no), confirmListener);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
