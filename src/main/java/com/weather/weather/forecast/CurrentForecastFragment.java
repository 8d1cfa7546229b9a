/*
 * Draws one location's current conditions into an inflated layout and keeps AppHolder's
 * scrolled-to-top flag in step with the page's ScrollView. onCreateView inflates the layout and
 * installs a touch listener on the ScrollView. onResume and onRefreshEnd both lead to
 * onRefreshStart, which reads getWeatherData() and the unit, clock and icon preferences from the
 * AppHolder singleton to fill every view. The touch listener and onRefreshEnd share the scrollView
 * and atTop fields. getAccentRes derives a theme resource from the same current condition.
 */
package com.weather.weather.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weather.transparentclockweather.R;
import com.weather.utilities.FontLoader;
import com.weather.weather.WeatherUtils;
import com.weather.weather.icons.WeatherIcons;
import com.weather.weather.model.CurrentConditions;
import com.weather.weather.model.WeatherData;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.DateFormatter;
import com.weather.weather.support.UnitConverter;

/**
 * Shows the current conditions of one location: icon, temperature, condition, today's high and
 * low, and one row per reported value. Rows without a value are hidden.
 */
public final class CurrentForecastFragment extends ForecastFragment {

    /**
     * scrollView is non-null only between onCreateView and onDestroyView. atTop mirrors the value
     * last sent to AppHolder.
     */
    ScrollView scrollView = null;
    boolean atTop = true;

    /**
     * With the 24-hour preference set, 18:05 reads "18:05", otherwise "6:05 PM".
     */
    private String getTimeFormat() {
        // The preference is read from AppHolder on every call, so a changed setting takes effect
        // on the next redraw.
        return AppHolder.getInstance().is24HourClock() ? "HH:mm" : "h:mm a";
    }

    /**
     * Shows the value in its row, or hides the row when the value is empty.
     */
    private void setRow(View v, int rowId, int valueId, CharSequence value) {
        View row = v.findViewById(rowId);
        // Null is checked before toString(), so a null value also hides the row. Whitespace-only
        // text counts as empty, so "  " hides the row as well.
        if (value == null || value.toString().trim().length() == 0) {
            row.setVisibility(View.GONE);
        } else {
            TextView valueTextView = (TextView) v.findViewById(valueId);
            valueTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
            valueTextView.setText(value);
            // VISIBLE is set explicitly because an earlier redraw may have hidden this row with
            // GONE.
            row.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the scrolled-to-top state from the current scroll position, then redraws.
     */
    @Override
    public void onRefreshEnd() {
        // A refresh can end after onDestroyView has cleared scrollView, so the position is read
        // only while it exists. Unlike the touch listener, this writes AppHolder even when the
        // flag is unchanged.
        if (scrollView != null) {
            atTop = scrollView.getScrollY() == 0;
            AppHolder.getInstance().setScrollAtTop(atTop);
        }

        // The redraw runs after the flag update, so it sees the data the refresh just delivered.
        onRefreshStart();
    }

    /**
     * Redraws every view of the layout. It returns without changes when there is no data or no
     * view. An exception thrown partway is printed, and the views already set keep their new
     * values while the rest keep their old ones.
     */
    @Override
    public void onRefreshStart() {
        try {
            // A throwing getWeatherData() is treated the same as missing data.
            if (getWeatherData() == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // getView() is null before onCreateView and after onDestroyView, so a refresh in either
        // window draws nothing.
        View v = getView();
        if (v == null) return;

        try {
            WeatherData data = getWeatherData();
            CurrentConditions current = data.getCurrent();
            // night is the inverse of isDaylight for this fragment's location. It selects the
            // night variant of both the icon and the condition text.
            boolean night = !isDaylight(getLocationIndex());
            boolean isCelsius = AppHolder.getInstance().isCelsius();

            TextView titleTextView = (TextView) v.findViewById(R.id.currentTitle);
            TextView temperatureTextView = (TextView) v.findViewById(R.id.currentTemperature);
            TextView unitTextView = (TextView) v.findViewById(R.id.currentUnit);
            TextView conditionTextView = (TextView) v.findViewById(R.id.currentCondition);
            TextView hiLoTextView = (TextView) v.findViewById(R.id.currentHiLo);
            TextView lastUpdateTextView = (TextView) v.findViewById(R.id.currentLastUpdate);
            ImageView icon = (ImageView) v.findViewById(R.id.currentIcon);

            titleTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
            temperatureTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", getActivity()));
            unitTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", getActivity()));
            conditionTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", getActivity()));
            hiLoTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", getActivity()));
            lastUpdateTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));

            // The preference chooses between setting a resource id and setting a drawable from
            // WeatherIcons. Both use the same condition and night flag.
            if (!AppHolder.getInstance().useDrawableIcons()) {
                icon.setImageResource(WeatherIcons.getIconResId(current.condition, night));
            } else {
                icon.setImageDrawable(WeatherIcons.getIcon(current.condition, night));
            }

            // The unit letter goes into its own view on the next line, for example "C" when
            // isCelsius is true.
            temperatureTextView.setText(WeatherUtils.formatTemperatureWithUnit(current.temperature, isCelsius, false));
            unitTextView.setText(isCelsius ? "C" : "F");
            conditionTextView.setText(WeatherUtils.getConditionText(data, night));

            // Today's high and low come from the first forecast day, when there is one.
            hiLoTextView.setText("");
            if (data.getDailyForecasts().size() > 0) {
                hiLoTextView.setText(WeatherUtils.formatTemperatureWithUnit(data.getDailyForecast(0).high, isCelsius, false) + " / "
                        + WeatherUtils.formatTemperatureWithUnit(data.getDailyForecast(0).low, isCelsius, false));
            }

            // The speed is assumed to be in km/h and is converted to the preferred wind unit.
            String wind = "";
            // Only a non-blank speed is formatted. The string passed is the speed, "kmph" and the
            // direction joined by spaces, for example "15 kmph NE".
            if (current.windSpeed != null && current.windSpeed.trim().length() > 0) {
                wind = WeatherUtils.formatWind(current.windSpeed + " kmph " + current.windDirection,
                        UnitConverter.toWindUnit(AppHolder.getInstance().getWindUnit()), true);
            }
            String humidity = "";
            if (current.humidity != null && current.humidity.trim().length() > 0) {
                // The value is shown as given with a percent sign appended, so "65" becomes "65%".
                humidity = current.humidity + "%";
            }
            String pressure = "";
            if (current.pressure != null && current.pressure.trim().length() > 0) {
                // The stored pressure string is formatted by WeatherUtils in the pressure unit
                // chosen in the preferences.
                pressure = WeatherUtils.formatPressure(current.pressure,
                        UnitConverter.toPressureUnit(AppHolder.getInstance().getPressureUnit()));
            }
            CharSequence visibility = "";
            if (current.visibility != null && current.visibility.trim().length() > 0) {
                visibility = WeatherUtils.formatDistance(current.visibility,
                        UnitConverter.getDistanceUnit(AppHolder.getInstance().getDistanceUnitPref()));
            }

            // Feels-like and dew point both go through formatFeelsLikeText with the same Celsius
            // flag. A null value becomes "", so setRow hides that row.
            setRow(v, R.id.rowFeelsLike, R.id.currentFeelsLike,
                    current.feelsLike == null ? "" : WeatherUtils.formatFeelsLikeText(current.feelsLike, isCelsius));
            setRow(v, R.id.rowWind, R.id.currentWind, wind);
            setRow(v, R.id.rowHumidity, R.id.currentHumidity, humidity);
            setRow(v, R.id.rowPressure, R.id.currentPressure, pressure);
            setRow(v, R.id.rowDewPoint, R.id.currentDewPoint,
                    current.dewPoint == null ? "" : WeatherUtils.formatFeelsLikeText(current.dewPoint, isCelsius));
            setRow(v, R.id.rowVisibility, R.id.currentVisibility, visibility);
            // uvIndex is passed unformatted, so a null or blank value hides the UV row.
            setRow(v, R.id.rowUvIndex, R.id.currentUvIndex, current.uvIndex);
            // Sunrise and sunset use getTimeFormat(), so a 6:05 sunrise reads "06:05" with the
            // 24-hour preference and "6:05 AM" without it.
            setRow(v, R.id.rowSunrise, R.id.currentSunrise,
                    current.sunrise == null ? "" : DateFormatter.formatCalendar(current.sunrise, getTimeFormat()));
            setRow(v, R.id.rowSunset, R.id.currentSunset,
                    current.sunset == null ? "" : DateFormatter.formatCalendar(current.sunset, getTimeFormat()));

            // Shows how long ago the current data was taken, measured from its calendar time.
            lastUpdateTextView.setText(TimeAgoFormatter.formatTimeAgo(getActivity(), data.getLastUpdate().getTimeInMillis()));
        } catch (Exception e) {
            // Any failure while drawing only prints the exception. The fragment stays up with
            // whatever was drawn before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Returns the theme resource for the current condition at this location, using the night
     * variant when it isn't daylight. If the data or its current conditions can't be read, the
     * exception is printed and 0 is returned.
     */
    @Override
    public int getAccentRes() {
        int topColor = 0;

        try {
            topColor = WeatherIcons.getIconThemeResId(getWeatherData().getCurrent().condition, !isDaylight(getLocationIndex()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call runs before inflating, but its returned view is not used. This fragment's
        // own layout replaces it.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.forecast_current, container, false);

        // Kept in a field so onRefreshEnd and the touch listener can read the scroll position
        // later.
        scrollView = (ScrollView) v.findViewById(R.id.currentScrollView);

        // Only the selected page resets the scrolled-to-top state
        if (this.getActivity() != null && BaseFragmentActivity.getSelectedIndex() == this.getLocationIndex()) {
            AppHolder.getInstance().setScrollAtTop(true);
        }

        // Only ACTION_MOVE and ACTION_UP are handled. Other actions, such as ACTION_DOWN or
        // ACTION_CANCEL, leave atTop unchanged.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The state is written only when it actually changes.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // For example, dragging away from the top gives a scroll offset of 40
                        // while atTop is still true, so atTop turns false and AppHolder is told
                        // once. Later moves skip the write.
                        if (scrollView.getScrollY() > 0 && atTop) {
                            atTop = false;
                            AppHolder.getInstance().setScrollAtTop(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (scrollView.getScrollY() == 0 && !atTop) {
                            atTop = true;
                            AppHolder.getInstance().setScrollAtTop(true);
                        }
                        break;
                }

                // The touch is left unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so onRefreshEnd stops reading the scroll position of a destroyed view.
        scrollView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume so preference changes show up on return.
        onRefreshStart();
    }
}
