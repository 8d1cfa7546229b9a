/*
 * Gesture callback that tells a GestureDetector whether a fling counts as a horizontal swipe. The
 * stored SwipeActivity is not read here.
 */
package com.weather.apputilities;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
  final SwipeActivity activity;

  private SwipeGestureListener(SwipeActivity swipeactivity) {
    super();
    activity = swipeactivity;
  }

  /**
   * The byte argument is ignored; this only delegates to the private constructor.
   */
  SwipeGestureListener(SwipeActivity swipeactivity, byte marker) {
    this(swipeactivity);
  }

  // Reports a horizontal swipe in either direction; flings that drift too far vertically are ignored.
  @Override
  public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
    boolean isSwipe = false;
    try {
      // A fling 100 px left at 250 px/s with 50 px of vertical drift returns true. A fling 90 px
      // sideways with 350 px of drift returns false. Both directions give true, so the result does
      // not say which direction.
      if (!(Math.abs(start.getY() - end.getY()) > 300.0F)) {
        if ((start.getX() - end.getX()) > 80.0F && Math.abs(velocityX) > 200.0F) {
          isSwipe = true;
        } else if ((end.getX() - start.getX()) > 80.0F && Math.abs(velocityX) > 200.0F) {
          isSwipe = true;
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return isSwipe;
  }
}
