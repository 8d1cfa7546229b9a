/*
 * Builds a focusable popup menu of text rows, places it just below an anchor view with the right
 * edges lined up, and reports the tapped row's id to a listener. The constructor creates the
 * window and inflates the menu container once. addItem appends a row to that container and wires
 * its click handler, and show sizes and positions the window. A tap notifies the listener, plays a
 * brief fade on the row, then dismisses the popup.
 */
package com.weather.weather.forecast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weather.weather.LayoutIds;
import com.weather.weather.ViewIds;

public final class ForecastPopup {

    /**
     * Each row's click handler calls this without a null check, so setListener must run before any
     * row can be tapped.
     */
    ValueSelectListener listener;
    private LayoutInflater inflater;
    private LinearLayout contentView;
    PopupWindow popupWindow;

    public ForecastPopup(Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        popupWindow.setOutsideTouchable(true);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent, so rows added through addItem pile up in the same
        // container for the lifetime of this popup.
        contentView = (LinearLayout) inflater.inflate(LayoutIds.popup_menu, null);
    }

    public void show(View anchor) {
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Measuring here gives the content width that the x position below needs before the window
        // is on screen.
        contentView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Example: an anchor at x=600 that is 100 wide, with a popup 300 wide, gives x=400, so the
        // popup's right edge meets the anchor's right edge at 700; y is the anchor's bottom.
        int x = location[0] + anchor.getWidth() - contentView.getMeasuredWidth();
        int y = location[1] + anchor.getHeight();

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Sets the listener notified when an item is selected.
     */
    public void setListener(ValueSelectListener listener) {
        this.listener = listener;
    }

    public void addItem(final PopupItem item) {
        LinearLayout layout = (LinearLayout) inflater.inflate(LayoutIds.popup_menu_item, null);
        TextView text = (TextView) layout.findViewById(ViewIds.popup_item_text);
        text.setText(item.getLabel());
        LinearLayout linearlayoutItemContainer = (LinearLayout) contentView.findViewById(ViewIds.popup_item_container);
        linearlayoutItemContainer.addView(layout);

        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener fires before the fade and the dismiss, so it sees the selection
                // even if the dismiss fails.
                listener.onValueSelected(item.getId());

                // short fade as click feedback before the popup is dismissed
                Animation animation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
                animation.setDuration(10);
                v.startAnimation(animation);

                // A failure while dismissing is only logged, so it never escapes the click
                // handler.
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
