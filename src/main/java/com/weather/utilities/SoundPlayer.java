package com.weather.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.weather.transparentclockweather.support.DebugLog;

/**
 * Plays a sound from res/raw once, unless the ringer is silent or on vibrate.
 */
public final class SoundPlayer {

	public static void play(Context context, int rawId) {
		try {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Silent and vibrate modes both return before any player is created.
			if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
				return;
			// create returns null when the sound cannot be prepared, and then nothing plays.
			MediaPlayer mp = MediaPlayer.create(context, rawId);
			if (mp != null) {
				// No reference to the player is kept, and it is released only when playback
				// completes.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
		} catch (Exception e) {
			// Any failure is logged and no sound plays.
			DebugLog.logException(e);
		}
	}
}
