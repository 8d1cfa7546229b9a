/*
 * Holds a host activity, an ad unit id and an extra key, and places an ad view inside the
 * activity's adLayout container. Subclasses override loadAd and the lifecycle hooks, which are
 * empty here. They reuse the final helpers to insert the view, collapse the container, or check
 * that the container is visible. Each helper catches any exception, prints it and falls back to a
 * fixed result.
 */
package com.weather.ads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.weather.transparentclockweather.R;
import com.weather.utilities.DialogUtils;

public class AdBase {
    public final boolean canLoad = true;
    public final boolean canPause = true;
    public final boolean isInterstitial = false;
    public Activity activity = null;
    public String adUnitId = null;
    public String extraKey = null;
    /**
     * Read through isDisabled and isEnabled, and subclasses branch on it in loadAd.
     */
    private boolean disabled = false;
    public Object adView = null;

    public AdBase(Activity activity, String adUnitId, String extraKey) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.extraKey = extraKey;
        this.disabled = false;
    }

    public void loadAd() {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * Inserts at index 0, so the ad becomes the first child of adLayout. Returns false instead of
     * throwing when the container is missing or is not a RelativeLayout.
     */
    public final boolean addViewToLayout(View view) {
        boolean ret = false;
        try {
            RelativeLayout layout = (RelativeLayout) this.activity.findViewById(R.id.adLayout);
            layout.addView(view, 0);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void onPause(Activity activity) {
    }

    public boolean isReady() {
        return true;
    }

    public final void hideAd() {
        try {
            RelativeLayout layout = (RelativeLayout) this.activity.findViewById(R.id.adLayout);
            // Whether removal runs depends on a view with id adView being found, but the view
            // removed is the adView field; if that object is not a child of the layout, nothing is
            // removed.
            if (this.activity.findViewById(R.id.adView) != null) {
                layout.removeView((View) this.adView);
            }
            // The zero height collapses the container even when no view was removed, and
            // invalidate asks for a redraw.
            layout.getLayoutParams().height = 0;
            layout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
    }

    public final boolean checkLayoutVisible() {
        try {
            RelativeLayout layout = (RelativeLayout) this.activity.findViewById(R.id.adLayout);
            if (layout.getVisibility() != View.VISIBLE) {
                // This runs only when adLayout exists but is not VISIBLE, and the method then
                // returns false. A lookup failure prints the exception and still returns true.
                DialogUtils.showMessage(this.activity, "There seems to be a problem with your application. Please visit the Android Market and download it again or contact the developer.");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public final boolean isDisabled() {
        return this.disabled;
    }

    public final boolean isEnabled() {
        return !this.disabled;
    }
}
