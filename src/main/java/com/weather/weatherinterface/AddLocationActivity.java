/*
 * Lets the user type a place name, search for matching locations and confirm one, which is then
 * either appended to the saved locations or written over the first saved location, depending on
 * the p_add_to_ml launch extra. A search runs FindLocationsTask with matchingLocationsCallback.
 * That callback either takes the first result at once or shows a chooser dialog, and both paths
 * store the pick in the static selectedLocation and reveal the OK button. Pressing OK saves the
 * locations, sets the activity result, requests a weather update through weatherUpdateCallback
 * when online, refreshes widgets and finishes. The static fields are shared by every instance and
 * by the nested listener classes.
 */
package com.weather.weatherinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.location.DefaultLocation;
import com.weather.location.LocationList;
import com.weather.location.ManualLocations;
import com.weather.location.MyLocation;
import com.weather.location.ProgressCallback;
import com.weather.transparentclockweather.ActivityBase;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.NetworkUtils;
import com.weather.utilities.SoundPlayer;
import com.weather.weather.FindLocationsTask;
import com.weather.weather.ResultCallback;
import com.weather.weather.WeatherProvider;
import com.weather.weather.WeatherUtils;

import java.util.ArrayList;

public class AddLocationActivity extends ActivityBase implements View.OnClickListener {
	/**
	 * Set by SelectFirstMatch or LocationChoiceListener and read by the OK handler; being static,
	 * it can still hold a pick from an earlier launch of this activity.
	 */
	static DefaultLocation selectedLocation = null;
	/**
	 * True when the launching intent carried p_add_to_ml equal to "1"; onClick uses it to choose
	 * between appending a location and overwriting location 0.
	 */
	private static boolean addToMyLocations = false;
	/**
	 * Assigned in onCreate to the newest instance; used for the network checks, the progress
	 * dialog after OK and the chooser dialog builder.
	 */
	static Context appContext;

	/**
	 * Shared by the search dialog and the post-OK update dialog; onPause and the callbacks dismiss
	 * whatever it holds at that moment.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Display names in the same order as the search result, so a chooser row index maps straight
	 * back to result.getLocation(index).
	 */
	static ArrayList locationNames = null;
	private AdBase adHelper = null;
	private AnalyticsHelper analytics = null;


	/**
	 * Passing true sets the OK button to GONE and false sets it to VISIBLE; the selection paths
	 * pass false to reveal it and the duplicate check passes true.
	 */
	void setOkButtonVisible(boolean isVisible) {
		Button btnOk = (Button) findViewById(R.id.btnOk);
		if (isVisible) {
			if (btnOk != null)
				btnOk.setVisibility(View.GONE);
		} else {
			if (btnOk != null)
				btnOk.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Receives the search results; MatchingLocationsCallback dismisses the progress dialog and then
     * offers or picks a location.
     */
    ProgressCallback matchingLocationsCallback = new MatchingLocationsCallback(this);

	/**
	 * Searches for matching locations and puts a dialog to the user to choose
	 * one of them.
	 */
	final void findMatchingLocations() {
		// Without a network the search is not started and no dialog is shown; only a toast
		// appears.
		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			DebugLog.showToast(this, getResources().getString(R.string.msg_no_internet_connecton_for_location));
			return;
		}

		// show loading progress
		//
		try {
			// If show() throws, progressDialog may be null or keep an older dialog; the task and
			// MatchingLocationsCallback accept a null dialog.
			progressDialog = ProgressDialog.show(this, "Searching for matching locations", "Please wait...");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// find matching locations
		//
		EditText editLocation = (EditText) findViewById(R.id.editLocation);
		// The text is passed on as typed, untrimmed, and an empty field is still sent to the
		// search task.
		String location = editLocation.getText().toString();

		DebugLog.log("findMatchingLocations, Calling FindMatchingLocationsTask");
        try {
        	// The task receives the dialog so MatchingLocationsCallback can dismiss it later; the
        	// last argument names this method.
        	FindLocationsTask findTask = new FindLocationsTask(progressDialog, location, matchingLocationsCallback, "AddLocationActivity.findMatchingLocations");
            findTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSearch: findMatchingLocations(); break;
			case R.id.btnOk: {
				try {
					Intent intent = getIntent();
					// Add mode appends the pick as a new saved location; otherwise the pick
					// overwrites saved location 0.
					if (addToMyLocations) {
						DebugLog.log("Adding to my locations...");

						// If our selection is already in the collection, show an error
						if (MyLocation.locations.hasLocation(selectedLocation.locationName)) {
							DebugLog.showToast(this, getResources().getString(R.string.msg_location_already_exists));
							setOkButtonVisible(true);
							// The activity still reaches finish() below, so a duplicate closes it
							// with RESULT_CANCELED after the toast.
							ForecastState.resultCode = Activity.RESULT_CANCELED;
							setResult(Activity.RESULT_CANCELED, intent);
						} else {
							// Add selected location to the collection
							MyLocation.locations.add(new DefaultLocation(selectedLocation));
							ManualLocations.save(MyLocation.locations, false);
							intent.putExtra("selectedLocation", selectedLocation.locationName);
							// ForecastState.resultCode is kept equal to the code handed to
							// setResult on every path.
							ForecastState.resultCode = Activity.RESULT_OK;
							setResult(Activity.RESULT_OK, intent);

							// And update its weather if we're online...
							//
							if (NetworkUtils.isNetworkAvailable(appContext)) {
								// Get the newly added element index..
								//
								int loc = MyLocation.locations.count() - 1;

								// Update its weather...
								//
								DebugLog.log("Requesting weather update for location " + loc);
								// This dialog is built on appContext and finish() follows right
								// after, so onPause may dismiss and clear it before
								// WeatherUpdateCallback runs; that callback checks for null.
								progressDialog = new ProgressDialog(appContext, ProgressDialog.THEME_HOLO_LIGHT);
								progressDialog.setMessage(getResources().getString(R.string.msg_please_wait));
								progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.show();
								// The index is count minus one, so with three saved locations
								// after the add the update targets index 2, relying on add placing
								// the new entry last.
								WeatherUtils.requestWeatherData(weatherUpdateCallback, loc, "SelectLocation", false);
							}
						}
					} else {
						// Update first location with the selection...
						//
						MyLocation weatherStore = WidgetSettings.myLocation;
						// Clearing lastLocationId before overwriting location 0 leaves no id from
						// the previous first location on the widget's store.
						weatherStore.lastLocationId = "";

						ForecastState.resultCode = Activity.RESULT_OK;
						setResult(Activity.RESULT_OK, intent);

						DebugLog.log("Updating myManualLocation(0) and saving");
						DebugLog.log("=======> Adding manualLocation, timezone = " + selectedLocation.timezone + "/" + selectedLocation.timezone + "/" + selectedLocation.timezone);
						// The pick replaces the data of the existing first entry rather than
						// adding an entry.
						MyLocation.locations.getLocation(0).copyFrom(selectedLocation);
						ManualLocations.save(MyLocation.locations, false);

                        if (NetworkUtils.isNetworkAvailable(appContext)) {
                            // Only index 0 is refreshed here, and with no progress dialog, unlike
                            // add mode.
                            WeatherUtils.requestWeatherData(weatherUpdateCallback, 0, "SelectLocation", false);
                        }
					}

					// Trigger widget refresh...
					if (WidgetSettings.widgetDrawer != null)
						WidgetTicker.updateAllWidgets(appContext);

					// Every path through the OK handler ends here, including the duplicate case;
					// an exception anywhere above, such as from a null selectedLocation, skips
					// finish and leaves the activity open.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static, so the latest created instance is used by the dialogs, the online checks and
		// ShowLocationChooser's builder.
		appContext = this;
		Intent intent = getIntent();

		// Nastavme defaultne navratovu hodnotu zo dialogu.
		//
		ForecastState.resultCode = Activity.RESULT_CANCELED;
		setResult(Activity.RESULT_CANCELED, intent);

		// Skusime zistit, ci sa maju pridat polohy k "mojim polohm" po vybere (ak pride true z aktivity) alebo do aktivity (ak pride false).
		//
		try {
			// A missing extra makes getStringExtra return null and the equals call throw; the
			// exception is caught and addToMyLocations keeps its previous static value.
			addToMyLocations = intent.getStringExtra("p_add_to_ml").equals("1");
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.set_location);

		setToolbarTitle(getResources().getString(R.string.selectLocation_name));
		setToolbarIcon(R.drawable.ic_up);

        adHelper = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
        if (!adHelper.isReady()) {
        	// finish() does not end onCreate, so loadAd and the rest of the setup still run when
        	// the ad helper is not ready.
        	finish();
        }
       	adHelper.loadAd();
		analytics = new AnalyticsHelper();

		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		if (btnSearch != null) {
			btnSearch.setOnClickListener(this);
		}

		Button btnOk = (Button) findViewById(R.id.btnOk);
		if (btnOk != null) {
			btnOk.setOnClickListener(this);
			// The OK button starts hidden and only appears after a location has been picked.
			btnOk.setVisibility(View.GONE);
		}

		TextView lbl = (TextView) findViewById(R.id.textSelectedLocation);
		lbl.setText("");

		EditText editLocation = (EditText) findViewById(R.id.editLocation);
		// Search can be started from the keyboard's search action as well as from btnSearch;
		// requestFocus then lets ShowKeyboardOnFocus open the keyboard.
		editLocation.setOnEditorActionListener(new SearchActionListener(this));
		editLocation.setOnFocusChangeListener(new ShowKeyboardOnFocus(this));
		editLocation.requestFocus();
	}

	@Override
	public void onDestroy() {
		if (adHelper != null) {
			adHelper.onDestroy(this);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			if (progressDialog != null) {
				// Dismissing here keeps a dialog from outliving the window it was shown on;
				// clearing the field tells the callbacks there is nothing left to dismiss.
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adHelper != null) {
			adHelper.onResume(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart and onResume both call adHelper.onResume, while only onStop calls onPause.
		if (adHelper != null) {
			adHelper.onResume(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adHelper != null) {
			adHelper.onPause(this);
		}
	}
	
	ResultCallback weatherUpdateCallback = new WeatherUpdateCallback(this);

	/**
	 * Starts the same search as btnSearch when the IME search action is sent; other actions return
	 * false so the editor keeps its default handling.
	 */
	static final class SearchActionListener implements TextView.OnEditorActionListener {
	    final AddLocationActivity activity;

	    SearchActionListener(AddLocationActivity addLocationActivity) {
			activity = addLocationActivity;
		}

		@Override
		public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        boolean handled = false;
	        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	           activity.findMatchingLocations();
	           handled = true;
	        }
	        return handled;
	    }
	}

	static final class ShowKeyboardOnFocus implements View.OnFocusChangeListener {
	    final AddLocationActivity activity;

	    ShowKeyboardOnFocus(AddLocationActivity addLocationActivity) {
	    	activity = addLocationActivity;
		}

	    @Override
	    public final void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Asks for the soft keyboard to stay visible whenever the field gains focus;
				// losing focus changes nothing.
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
	    }
	}

	/**
	 * Dismisses the search dialog, then picks how to present the results: the OWM server
	 * auto-selects the first match, any other server shows a chooser. Both branches post through
	 * runOnUiThread, so views are touched on the UI thread whichever thread delivers the result.
	 */
	static final class MatchingLocationsCallback extends ProgressCallback {
	    final AddLocationActivity activity;

	    MatchingLocationsCallback(AddLocationActivity addLocationActivity) {
	    	activity = addLocationActivity;
		}

	    @Override
	    public final void onDialogReady(ProgressDialog dlg, final LocationList locationList) {
	        if (dlg != null) {
	            try {
	                dlg.dismiss();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }

	        if (AppConfig.getServer() == WeatherProvider.OWM) {
	            activity.runOnUiThread(new SelectFirstMatch(this, locationList));
	        } else {
				activity.runOnUiThread(new ShowLocationChooser(activity, locationList));
	        }
	    }
	}

	/**
	 * Used for the OWM server: takes the first result without asking, shows it in the label,
	 * reveals OK and hides the keyboard.
	 */
	static final class SelectFirstMatch implements Runnable {
	    final MatchingLocationsCallback owner;
	    final LocationList result;

	    SelectFirstMatch(MatchingLocationsCallback callback, LocationList locationlist) {
			owner = callback;
			result = locationlist;
		}

		@Override
		public final void run() {
	        try {
	            // Check whether any location was found
	            //
	            boolean noMatches = true;
	            // No match means a null list, an empty list, or a first entry whose search id is blank after
	            // trimming.
	            if (result != null && result.count() > 0 && !result.getLocation(0).locationSearchId.trim().equals("")) {
	                noMatches = false;
	            }
	            if (noMatches) {
	                DebugLog.showToast(owner.activity.getApplicationContext(), owner.activity.getResources().getString(R.string.msg_no_matching_locations_found));
	                return;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        // We use a single, unique selection...
	        //

	        AddLocationActivity.selectedLocation = result.getLocation(0);

	        TextView lbl = (TextView) owner.activity.findViewById(R.id.textSelectedLocation);
	        // The label text is the selected_location format string filled with the display name
	        // from WeatherUtils.getLocationName.
	        String locationMessage = String.format(owner.activity.getResources().getString(R.string.selected_location), WeatherUtils.getLocationName(result.getLocation(0)));
	        lbl.setText(locationMessage);
	        owner.activity.setOkButtonVisible(false);

	        EditText editLocation = (EditText) owner.activity.findViewById(R.id.editLocation);
	        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(editLocation.getWindowToken(), 0);
	    }
	}

	/**
	 * Used for non-OWM servers: fills locationNames from the result and shows a list dialog; each
	 * tap goes to LocationChoiceListener with the tapped row index.
	 */
	static final class ShowLocationChooser implements Runnable {
	    final AddLocationActivity activity;
	    final LocationList result;

	    ShowLocationChooser(AddLocationActivity addLocationActivity, LocationList locationlist) {
	    	activity = addLocationActivity;
			result = locationlist;
		}
        	
	    @Override
	    public final void run() {
	        // The list is replaced on each run, so names from an earlier search never mix with the
	        // current result.
	        AddLocationActivity.locationNames = new ArrayList();
	        try {
	            // Check whether any location was found
	            //
	            if (result == null || result.count() <= 0) {
	                // A null or empty result only shows a toast; no dialog appears and the OK
	                // button stays as it was.
	                DebugLog.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.msg_no_matching_locations_found));
	                return;
	            }
	        } catch (final Exception e) {
	            e.printStackTrace();
	        }

	        for (int i = 0; i < result.count(); i++) {
	            AddLocationActivity.locationNames.add(WeatherUtils.getLocationName(result.getLocation(i)));
	        }

	        // Show the user a dialog with location names and ask to select as a matter of fact...
	        //
	        try {
	            // toArray into a presized CharSequence array keeps result order, e.g. three
	            // matches give items 0 to 2 for result indices 0 to 2.
	            final CharSequence[] items = (CharSequence[])AddLocationActivity.locationNames.toArray(new CharSequence[AddLocationActivity.locationNames.size()]);
	            // The builder uses the static appContext, the latest created instance, not
	            // necessarily the activity field of this runnable.
	            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddLocationActivity.appContext);
	            builder.setTitle("Select location");
	            builder.setItems(items, new LocationChoiceListener(this));
	            final AlertDialog alert = builder.create();
	            alert.show();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * Turns a chooser tap into the selection: item is the tapped row index, which equals the index
	 * in owner.result because locationNames was filled in that order.
	 */
	static final class LocationChoiceListener implements android.content.DialogInterface.OnClickListener {
	    final ShowLocationChooser owner;

	    LocationChoiceListener(ShowLocationChooser task) {
			owner = task;
		}

		@Override
		public final void onClick(DialogInterface dialog, int item) {
	        // Remember the selected location.
	        //
	        AddLocationActivity.selectedLocation = owner.result.getLocation(item);
	        DebugLog.log("AddLocationActivity, manualLocation.weatherData/timezone = " + AddLocationActivity.selectedLocation.weatherData + "/" + AddLocationActivity.selectedLocation.timezone);

	        // Show message to the user for which location was selected...
	        //
	        final TextView lbl = (TextView) owner.activity.findViewById(R.id.textSelectedLocation);
	        // The same format as the single-match path in SelectFirstMatch, so both paths show
	        // the same label.
	        final String locationMessage = String.format(owner.activity.getResources().getString(R.string.selected_location), new Object[] { WeatherUtils.getLocationName(owner.result.getLocation(item)) });
	        lbl.setText(locationMessage);
	        owner.activity.setOkButtonVisible(false);

	        final EditText editLocation = (EditText) owner.activity.findViewById(R.id.editLocation);
	        final InputMethodManager imm = (InputMethodManager)owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // The keyboard is hidden once a choice is made, because ShowKeyboardOnFocus forced it
	        // visible.
	        imm.hideSoftInputFromWindow(editLocation.getWindowToken(), 0);
	    }
	}

	/**
	 * Shared by both OK paths: closes any update progress dialog still held by the activity and,
	 * on errorCode 0 with notifyOnWeatherUpdates enabled, plays the update sound.
	 */
	static final class WeatherUpdateCallback extends ResultCallback {
	    final AddLocationActivity activity;

	    WeatherUpdateCallback(AddLocationActivity addLocationActivity) {
	    	activity = addLocationActivity;
		}

	    @Override
	    public final void onResult(Context context, boolean useData, int errorCode) {
			// progressDialog may already be null here when onPause cleared it after finish().
			if (activity.progressDialog != null) {
				try {
					activity.progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Play the sound
			if (errorCode == 0 &&
					WidgetSettings.preferences.getBoolean("notifyOnWeatherUpdates", false))
				SoundPlayer.play(context, R.raw.weather_updated);
		}
	}
}
