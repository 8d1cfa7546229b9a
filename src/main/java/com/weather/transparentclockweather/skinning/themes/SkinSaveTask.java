/*
 * Runs off the UI thread to replace the stored skin images with those of the skin named by the
 * activity's skinBackgroundName in skinPackageName, then closes the activity. doInBackground
 * deletes the no-media file at the storage root and the skins folder, recreates the no-media
 * folder, and copies eight images (flaps, back, shadow and time back, each in portrait and
 * landscape) through the activity's saveSkinImage. It then sets three preferences and sends a
 * broadcast. onPostExecute then dismisses the activity's progress dialog and finishes it.
 */
package com.weather.transparentclockweather.skinning.themes;

import android.content.Intent;
import android.os.AsyncTask;

import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.support.DebugLog;

final class SkinSaveTask extends AsyncTask
{

	SkinSaveTask(WidgetThemeSelectionActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		// These three clean-up steps sit outside the try, so an exception here is not caught by
		// this method and none of the copies, preferences or broadcast below happen.
		WidgetThemeSelectionActivity.deleteNoMediaFile(DebugLog.getExternalStorageRoot());
		activity.deleteFolder(DebugLog.getSkinsDirectory());
		WidgetThemeSelectionActivity.createNoMediaFolder(DebugLog.getAppDirectoryPath());
		// flaps
		try
		{
			// Each image is first tried under the skin's own name with an empty third argument.
			// Only when that returns false is the matching default_ image copied, with the
			// skin-specific name as the third argument: with skinBackgroundName "wood", a missing
			// wood_flaps leads to copying default_flaps with "wood_flaps". A toast appears only
			// when both attempts fail, and the remaining images are still tried.
			if (!activity.saveSkinImage(activity.skinBackgroundName+ "_flaps", activity.skinPackageName, ""))
			{
				// fall back to the default
				if (!activity.saveSkinImage("default_flaps", activity.skinPackageName, activity.skinBackgroundName+ "_flaps"))
					DebugLog.showToast(activity.getBaseContext(), "Error saving skin...");
			}

			// land flaps
			if (!activity.saveSkinImage(activity.skinBackgroundName+ "_flaps_land", activity.skinPackageName, ""))
			{
				// fall back to the default
				if (!activity.saveSkinImage("default_flaps_land", activity.skinPackageName, activity.skinBackgroundName+ "_flaps_land"))
					DebugLog.showToast(activity.getBaseContext(), "Error saving skin...");
			}

			// back
			if (!activity.saveSkinImage(activity.skinBackgroundName+ "_back", activity.skinPackageName, ""))
			{
				// fall back to the default
				if (!activity.saveSkinImage("default_back", activity.skinPackageName, activity.skinBackgroundName+ "_back"))
					DebugLog.showToast(activity.getBaseContext(), "Error saving skin...");
			}

			// land back
			if (!activity.saveSkinImage(activity.skinBackgroundName+ "_back_land", activity.skinPackageName, ""))
			{
				// fall back to the default
				if (!activity.saveSkinImage("default_back_land", activity.skinPackageName, activity.skinBackgroundName+ "_back_land"))
					DebugLog.showToast(activity.getBaseContext(), "Error saving skin...");
			}

			// shadow
			if (!activity.saveSkinImage(activity.skinBackgroundName+ "_shadow", activity.skinPackageName, ""))
			{
				// fall back to the default
				if (!activity.saveSkinImage("default_shadow", activity.skinPackageName, activity.skinBackgroundName+ "_shadow"))
					DebugLog.showToast(activity.getBaseContext(), "Error saving skin...");
			}

			// land shadow
			if (!activity.saveSkinImage(activity.skinBackgroundName+ "_shadow_land", activity.skinPackageName, ""))
			{
				// fall back to the default
				if (!activity.saveSkinImage("default_shadow_land", activity.skinPackageName, activity.skinBackgroundName+ "_shadow_land"))
					DebugLog.showToast(activity.getBaseContext(), "Error saving skin...");
			}

			// time back
			if (!activity.saveSkinImage(activity.skinBackgroundName+ "_time_back", activity.skinPackageName, ""))
			{
				// fall back to the default
				if (!activity.saveSkinImage("default_time_back", activity.skinPackageName, activity.skinBackgroundName+ "_time_back"))
					DebugLog.showToast(activity.getBaseContext(), "Error saving skin...");
			}

			// land time back
			if (!activity.saveSkinImage(activity.skinBackgroundName+ "_time_back_land", activity.skinPackageName, ""))
			{
				// fall back to the default
				if (!activity.saveSkinImage("default_time_back_land", activity.skinPackageName, activity.skinBackgroundName+ "_time_back_land"))
					DebugLog.showToast(activity.getBaseContext(), "Error saving skin...");
			}

			// These settings and the broadcast run only when no copy threw; a copy that merely
			// returns false does not stop them.
			WidgetSettings.preferences.putBoolean("useDefaultTextColors", true);
			WidgetSettings.preferences.putBoolean("draw_time_shadow", false);
			WidgetSettings.preferences.putBoolean("display_background_panel", true);

			// send colorize broadcast
			final Intent colorizeR = new Intent();
			colorizeR.setAction("com.weather.transparentclockweather.DISABLE_CUSTOM_COLORS");
			activity.sendBroadcast(colorizeR);

		}
		catch (final Exception e)
		{
			// An exception skips the remaining images, preferences and broadcast, but
			// onPostExecute still closes the activity.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		try
		{
			// Dismiss and finish share one try, so an exception from dismiss also skips finish.
			activity.progressDialog.dismiss();

			activity.finish();

		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Source of the skin fields and the copy helper, and the screen closed when the task ends.
	 */
	final WidgetThemeSelectionActivity activity;

}
