/*
 * Caches one settings row's child views; SettingsFileAdapter.getView stores it as the row's tag.
 */
package com.weather.apputilities;

import android.widget.ImageView;
import android.widget.TextView;

final class SettingsFileViewHolder {
  public ImageView deleteButton;
  public ImageView editButton;
  public TextView fileNameView;

  SettingsFileViewHolder() {
    super();
  }
}
