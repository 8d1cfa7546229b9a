/*
 * Fills the moon page of one location from stored data, not from a network call. onResume and
 * onRefreshEnd both end in onRefreshStart. That method finds the page's views and sets their
 * fonts. It then fills the image, phase name, age, illumination and next full and new moon dates.
 * onCreateView only inflates the layout and may report the scroll state. All text is written on
 * every redraw, so calling it repeatedly is harmless.
 */
package com.weather.weather.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.astronomy.MoonPhase;
import com.weather.lunar.MoonPhaseCalculator;
import com.weather.transparentclockweather.R;
import com.weather.utilities.CalendarUtils;
import com.weather.utilities.FontLoader;
import com.weather.weather.Constants;
import com.weather.weather.support.AppHolder;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Shows today's moon for one location: phase image and name, age in days, illuminated part, and
 * the dates of the next full and new moon. Days are counted in the location's time zone.
 */
public final class MoonForecastFragment extends ForecastFragment {

    /**
     * The page does not scroll, so it always reports being at its top, then redraws.
     */
    @Override
    public void onRefreshEnd() {
        AppHolder.getInstance().setScrollAtTop(true);

        // The moon page has no fetched data of its own, so the end of a weather refresh redraws it
        // from today's date in the same way as a start.
        onRefreshStart();
    }

    @Override
    public void onRefreshStart() {
        View v = getView();
        // There is no view before onCreateView or after the view is destroyed; onResume calls this
        // method again once the view exists.
        if (v == null) return;

        try {
            Calendar today = CalendarUtils.offsetDays(0, getLocation().timezone);
            // The whole-day age picks the name and the image; the calculator gives the exact age
            // and the illuminated part.
            int age = MoonPhase.getMoonAge(today);
            MoonPhaseCalculator calculator = new MoonPhaseCalculator(getActivity(), today);
            // Uses the device locale's medium style for both next-moon dates.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

            TextView titleTextView = (TextView) v.findViewById(R.id.moonTitle);
            TextView phaseTextView = (TextView) v.findViewById(R.id.moonPhaseName);
            TextView ageTextView = (TextView) v.findViewById(R.id.moonAge);
            TextView illuminationTextView = (TextView) v.findViewById(R.id.moonIllumination);
            TextView nextFullTextView = (TextView) v.findViewById(R.id.moonNextFull);
            TextView nextNewTextView = (TextView) v.findViewById(R.id.moonNextNew);

            // Fonts are set again on every redraw, since this method is the only place that styles
            // these views.
            titleTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
            phaseTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", getActivity()));
            ageTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
            illuminationTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
            nextFullTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
            nextNewTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));

            // The image run is mirrored for southern latitudes.
            ((ImageView) v.findViewById(R.id.moonImage)).setImageResource(
                    MoonPhase.addLunarOffset(Constants.moonPhase, age, getLocation().latitude));
            phaseTextView.setText(MoonPhase.getMoonPhaseLabel(age));
            ageTextView.setText(String.format(getResources().getString(R.string.moon_age_value), calculator.getMoonAge()));
            illuminationTextView.setText(String.format(getResources().getString(R.string.moon_illumination_value),
                    Math.round(calculator.getIllumination())));
            nextFullTextView.setText(dateFormat.format(MoonPhase.nextFullMoon(getLocation().timezone)));
            nextNewTextView.setText(dateFormat.format(MoonPhase.nextNewMoon(getLocation().timezone)));
        } catch (Exception e) {
            // Any failure, such as a missing view, is only printed; views filled before it keep
            // their new values and the rest keep the old ones.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is not used.
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is not attached here, because the pager's container adds it.
        View v = inflater.inflate(R.layout.forecast_moon, container, false);

        // Only the selected page resets the scrolled-to-top state
        if (this.getActivity() != null && BaseFragmentActivity.getSelectedIndex() == this.getLocationIndex()) {
            AppHolder.getInstance().setScrollAtTop(true);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The date may have changed while the page was hidden, so it is redrawn on every resume.
        onRefreshStart();
    }
}
