/*
 * Lets the user pick a settings file: it lists the .set files in a TransparentClockWeather folder
 * on external storage, sorts them, and returns the chosen name without its extension as the
 * "filename" extra with RESULT_OK. Until a choice is made, the result is RESULT_CANCELED. An ad
 * controller from AdFactory is created at start-up and receives the activity's lifecycle events.
 */
package com.weather.apputilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.transparentclockweather.ActivityBase;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.utilities.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SettingsSelectionActivity extends ActivityBase {
	/**
	 * Computed from the external storage directory when the activity object is built, and listing
	 * starts from here.
	 */
	private final String rootPath = Environment.getExternalStorageDirectory().toString() + File.separator + "TransparentClockWeather";
	File currentDir;
	SettingsFileAdapter adapter;
	private AdBase adController = null;

	ListView listView = null;

	private ListView getListView() {
		if (this.listView == null) {
			this.listView = (ListView) findViewById(R.id.list);
		}

		return this.listView;
	}

	/**
	 * listFiles returns null when parentDir is not a readable directory. The loop's exception is
	 * then caught and the list is empty.
	 */
	private void loadFiles(File parentDir) {
		File[] files = parentDir.listFiles();

		String dirName = parentDir.getName();
		setTitle(R.string.settings_select_file);

		List<FileEntry> fileEntryList = new ArrayList<FileEntry>();

		try {
			for (File file : files) {
				if (!file.isDirectory()) {
					if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".set")) {
						// Strips the last four characters, the ".set" suffix, so "home.set" shows
						// as "home". The type is empty, so clicking the entry takes the result
						// branch.
						fileEntryList.add(new FileEntry(file.getName().substring(0, file.getName().length() - 4), "", file.getAbsolutePath()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sorted by FileEntry's own Comparable order.
		Collections.sort(fileEntryList);

		dirName.equalsIgnoreCase("sdcard");

		adapter = new SettingsFileAdapter(this, fileEntryList);
		this.getListView().setAdapter(adapter);
		this.getListView().setOnItemClickListener(this.itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView parent, View view, int position, long id) {
			FileEntry entry = adapter.getFile(position);

			// Folder and parent-directory entries reload the list from their path instead of
			// returning a result.
			if (entry.getType().equalsIgnoreCase("folder") || entry.getType().equalsIgnoreCase("parent directory")) {
				currentDir = new File(entry.getPath());
				loadFiles(currentDir);
			} else {
				Intent result = new Intent();
				result.putExtra("filename", entry.getName());
				setResult(Activity.RESULT_OK, result);
				finish(); // Activity will finish and pass back the name of the file.
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_file_main);

		this.setToolbarTitle(getResources().getString(R.string.settings_select_file));

		// The default result means leaving with Back reports cancellation along with the original
		// intent.
		setResult(android.app.Activity.RESULT_CANCELED, this.getIntent());

		this.adController = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this), AppConfig.getAdProvider());

		// Exit if ad is not ready
		if (!this.adController.isReady()) {
			// finish only schedules the close, so onCreate still continues to load the ad and list
			// the files.
			this.finish();
		}

		this.adController.loadAd();

		currentDir = new File(rootPath);
		loadFiles(currentDir);
	}

	@Override
	public void onDestroy() {
		// The ad controller is told before super.onDestroy runs.
		if (adController != null) {
			adController.onDestroy(this);
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adController != null) {
			adController.onResume(this);
		}
	}

	@Override
	public void onStart() {
		// Both onStart and onResume forward onResume to the controller, so a normal start sends it
		// two resume calls.
		super.onStart();

		if (adController != null) {
			adController.onResume(this);
		}
	}

	@Override
	public void onStop() {
		// The ad is paused in onStop, not in onPause.
		super.onStop();

		if (adController != null) {
			if (adController != null) {
				adController.onPause(this);
			}
		}
	}
}
