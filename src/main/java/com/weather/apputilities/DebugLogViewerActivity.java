/*
 * Displays the debug log file in a scrolling text view and lets the user refresh it, mail a
 * rotated copy, delete it after confirmation, or reload it every five seconds. loadLog reads up to
 * 500 lines and trims a fixed prefix from each. It then scrolls to the bottom after a short delay.
 * The auto-update task reschedules itself through a Handler until the check box is cleared or the
 * activity pauses, when stopAutoUpdate removes the pending callback.
 */
package com.weather.apputilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DebugLogViewerActivity extends Activity implements View.OnClickListener {
	private TextView logView = null;
	private Button refreshButton = null;
	private Button emailButton = null;
	private Button deleteButton = null;
	private CheckBox autoUpdateBox = null;
	/**
	 * Both handler and updateTask are replaced each time auto-update is switched on, and
	 * stopAutoUpdate removes only the current pair.
	 */
	Handler handler = null;
	Runnable updateTask = null;
	ScrollView scrollView;

	/**
	 * Removes pending runs of updateTask. Before auto-update is first enabled, handler is null and
	 * nothing happens.
	 */
	private void stopAutoUpdate() {
		if (this.handler != null) {
			this.handler.removeCallbacks(this.updateTask);
		}
	}

	/**
	 * Load the log file into the text view
	 */
	public final void loadLog() {
		File logFile = DebugLog.getLogFile();
		StringBuilder text = new StringBuilder();
		int count = 0;
		int max = 500;
		// Each line loses its first 11 characters. A shorter line makes substring throw, the
		// exception is printed, and the line is kept whole.
		int start = 11;

		try {
			BufferedReader br = new BufferedReader(new FileReader(logFile));
			String line;

			// Reading stops after 500 lines, so a longer file shows only its first 500 lines. A
			// missing file leaves the text empty.
			while ((line = br.readLine()) != null) {
				// Only show first x entries
				if (count < max) {
					try {
						line = line.substring(start, line.length());
					} catch (Exception e) {
						e.printStackTrace();
					}

					count = count + 1;
					text.append(line);
					text.append('\n');
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.logView.setText(text);

		// The Handler is created on the thread calling loadLog, and the background thread waits
		// 100 ms before posting the scroll back to it, giving the text view time to lay out the
		// new text first.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// NOP
				}
				handler.post(new Runnable() {
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		}).start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRefresh:
			this.loadLog();
			break;
		case R.id.btnEmail:
			// The log is rotated before the backup file is sent, and the view is reloaded
			// afterwards.
			DebugLog.rotateLogs();
			LogMailer.sendLog(this, DebugLog.getBackupLogFile());
			this.loadLog();
			break;
		case R.id.btnDelete:
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Only BUTTON_POSITIVE is handled; the No button shares this listener but
						// matches no case.
						DebugLog.getLogFile().delete();
						
						//yea, a debug log in a debug log...
						DebugLog.log("Log deleted...");
						
						loadLog();

						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();
			break;
		case R.id.checkAutoUpdate:
			boolean checked = ((CheckBox) v).isChecked();

			if (checked) {
				// Each check starts a new Handler and task that call loadLog at once and then
				// every 5000 ms, because each run posts itself again.
				handler = new Handler();
				updateTask = new Runnable() {
					public final void run() {
						loadLog();
						
						handler.postDelayed(updateTask, 5000);
					}
				};

				updateTask.run();
			} else {
				this.stopAutoUpdate();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_log);

		this.logView = (TextView) this.findViewById(R.id.log);

		this.refreshButton = (Button) this.findViewById(R.id.btnRefresh);
		if (this.refreshButton != null) {
			this.refreshButton.setOnClickListener(this);
		}

		this.emailButton = (Button) this.findViewById(R.id.btnEmail);
		if (this.emailButton != null) {
			this.emailButton.setOnClickListener(this);
		}
		
		this.deleteButton = (Button) this.findViewById(R.id.btnDelete);
		if (this.deleteButton != null) {
			this.deleteButton.setOnClickListener(this);
		}

		this.autoUpdateBox = (CheckBox) this.findViewById(R.id.checkAutoUpdate);
		if (this.autoUpdateBox != null) {
			this.autoUpdateBox.setOnClickListener(this);
		}

		scrollView = (ScrollView) findViewById(R.id.scrollView1); 
		
		this.loadLog();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops the reload. onResume only calls super, so the reload does not restart
		// while the box stays checked.
		this.stopAutoUpdate();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
