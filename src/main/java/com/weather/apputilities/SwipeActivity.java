package com.weather.apputilities;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeActivity extends Activity {
	private GestureDetector gestureDetector;

	/**
	 * Offers every touch to the gesture detector before the views. A detected swipe is consumed,
	 * and listener exceptions fall through to normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (gestureDetector != null) {
				if (gestureDetector.onTouchEvent(ev)) {
					// If the gestureDetector handles the event, a swipe has been
					// executed and no more needs to be done.
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gestureDetector = new GestureDetector(new SwipeGestureListener(this, (byte) 0));
	}

	/**
	 * Receives only events that no child view consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureDetector.onTouchEvent(me);
	}
}
