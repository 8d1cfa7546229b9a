/*
 * Builds the forecast-day list of one location. onRefreshStart first fills a header with the
 * current condition and temperature, then inflates one row per forecast day into a LinearLayout.
 * Each row is tagged with its day index and wired to onClick. onClick hands the location index and
 * that day index to the detail activity named by AppHolder. onCreateView inflates the page and
 * installs a touch listener, which works with onRefreshEnd through the shared scrollView and atTop
 * fields to keep AppHolder's scrolled-to-top flag current. onResume loads the title and redraws;
 * data and preferences are read again on every redraw.
 */
package com.weather.weather.forecast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weather.utilities.FontLoader;
import com.weather.weather.Constants;
import com.weather.weather.LayoutIds;
import com.weather.weather.StringIds;
import com.weather.weather.ViewIds;
import com.weather.weather.WeatherProvider;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.icons.WeatherIcons;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.UnitConverter;
import com.weather.weather.support.WindUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Lists the forecast days of one location as tappable rows and reports to AppHolder whether the
 * list is scrolled to its top. Tapping a row opens the detail activity for that day.
 */
public final class FutureForecastFragment extends ForecastFragment implements View.OnClickListener {
    /**
     * Empty until onResume loads the forecast title string, so a redraw before that shows an empty
     * title.
     */
    private String title = "";

    /**
     * scrollView is non-null only between onCreateView and onDestroyView. atTop mirrors the value
     * last sent to AppHolder, so the touch listener writes only when the state changes.
     */
    ScrollView scrollView = null;
    boolean atTop = true;

    /**
     * Updates the scrolled-to-top state from the current scroll position, then redraws.
     */
    @Override
    public void onRefreshEnd() {
        // A refresh can end after the view is gone, so the scroll state is read only while the
        // ScrollView exists.
        if (scrollView != null) {
            // Unlike the touch listener, this branch writes AppHolder on every call, even when the
            // flag already matches.
            if (scrollView.getScrollY() > 0) {
                atTop = false;
                AppHolder.getInstance().setScrollAtTop(false);
            } else {
                atTop = true;
                AppHolder.getInstance().setScrollAtTop(true);
            }
        }

        // The redraw runs after the flag update, so it uses the data the refresh just delivered.
        onRefreshStart();
    }

    /**
     * Rebuilds the header and the day list from the current data and returns early when there is
     * none. The header and the list are in separate try blocks, so a failing header still leaves
     * the list built.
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

        // The header is filled only when the view exists. A null view skips the header silently.
        try {
            if (getView() != null) {
                TextView titleTextView = (TextView) getView().findViewById(ViewIds.forecastTitle);
                TextView conditionTextView = (TextView) getView().findViewById(ViewIds.condition);
                TextView temperatureTextView = (TextView) getView().findViewById(ViewIds.currentTemperature);
                TextView temperatureUnitTextView = (TextView) getView().findViewById(ViewIds.temperatureUnit);

                titleTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                conditionTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", getActivity()));
                temperatureTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", getActivity()));
                temperatureUnitTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", getActivity()));

                titleTextView.setText(title);
                // Cleared first, so if the condition or temperature lines below throw, the field
                // stays blank rather than showing an older temperature.
                temperatureTextView.setText("");
                conditionTextView.setText(WeatherUtils.getConditionText(getWeatherData(), isDaylight(getLocationIndex())));
                boolean isCelsius = AppHolder.getInstance().isCelsius();
                String temperatureUnit = isCelsius ? "C" : "F";
                // The unit letter is shown in a separate view, for example "F" when isCelsius is
                // false.
                String temperature = WeatherUtils.formatTemperatureWithUnit(getWeatherData().getCurrent().temperature, isCelsius, false);
                temperatureTextView.setText(temperature);
                temperatureUnitTextView.setText(temperatureUnit);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // This block runs even after a header failure. If getView() is null here, the resulting
        // exception is caught below and no rows are built.
        try {

            // The list is rebuilt from scratch, so repeated refreshes never stack duplicate rows.
            LinearLayout layout = (LinearLayout) getView().findViewById(ViewIds.forecastList);
            layout.removeAllViews();

            // The Celsius preference is read once and applied to every row of this pass.
            boolean isCelcius = AppHolder.getInstance().isCelsius();

            // For every provider other than OWM, start stays 0 and every day is listed.
            int start = 0;

            if (AppHolder.getInstance().getProvider() == WeatherProvider.OWM) {
                ArrayList<DailyForecast> days = getWeatherData().getDailyForecasts();
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The skip below relies on
                // weekday using the same scale.
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                // Skip the days before today, but always show at least five
                while (start < days.size() && days.get(start).dayOfWeek < day) {
                    // For example, on a Wednesday day is 4. With dayOfWeek values 3, 4, 5 and so
                    // on, the loop stops at index 1. If every day is earlier than today, start
                    // reaches days.size() and the clamp below then takes over.
                    start += 1;
                }

                // With 7 days and start 4, remaining is 3, so start becomes 2 and days 2 to 6 are
                // shown. With fewer than 5 days, start clamps to 0 and all of them are shown.
                int remaining = days.size() - start;
                if (remaining < 5) {
                    start = days.size() - 5;
                    if (start < 0) {
                        start = 0;
                    }
                }
            }

            // i indexes the full day list, not the row position, so rows before start still keep
            // their true index.
            for (int i = start; i < getWeatherData().getDailyForecasts().size(); i++) {

                // The list size is read again on each pass, and the day is fetched with the same
                // index that later goes into the row's tag.
                DailyForecast day = getWeatherData().getDailyForecast(i);
                // getActivity() is null once the fragment is detached. getSystemService then
                // throws and the catch below skips the row.
                Context activity = getActivity();

                // A row that fails is skipped; the following rows are still added
                try {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // The row is inflated with the list as its parent for layout params but is not
                    // attached. addView attaches it only after every field is set, so a row that
                    // throws partway is never added.
                    View v = inflater.inflate(LayoutIds.forecastRow, layout, false);

                    // The tag is the index into getDailyForecasts(). onClick reads it back and sends it as
                    // forecast_day.
                    v.setTag(i);

                    TextView dayTextView = (TextView) v.findViewById(ViewIds.rowWeekday);
                    TextView conditionTextView = (TextView) v.findViewById(ViewIds.rowCondition);
                    TextView dateTextView = (TextView) v.findViewById(ViewIds.rowDate);
                    TextView highTextView = (TextView) v.findViewById(ViewIds.rowHigh);
                    TextView lowTextView = (TextView) v.findViewById(ViewIds.rowLow);
                    ImageView iconImageView = (ImageView) v.findViewById(ViewIds.rowIcon);

                    TextView precipitationIntensityTextView = (TextView) v.findViewById(ViewIds.rowPrecipitationIntensity);
                    TextView precipitationTextView = (TextView) v.findViewById(ViewIds.rowPrecipitationChance);
                    TextView windTextView = (TextView) v.findViewById(ViewIds.rowWindLabel);
                    TextView windStatTextView = (TextView) v.findViewById(ViewIds.rowWind);

                    ImageView windBearingView = (ImageView) v.findViewById(ViewIds.rowWindBearing);

                    View todayMarker = v.findViewById(ViewIds.rowTodayMarker);
                    View todayDivider = v.findViewById(ViewIds.rowTodayDivider);

                    dayTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", activity));
                    dateTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", activity));
                    conditionTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", activity));
                    highTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", activity));
                    lowTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", activity));
                    precipitationIntensityTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", activity));
                    precipitationTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", activity));
                    windTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", activity));
                    windStatTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", activity));

                    // High and low use the same Celsius flag as the header.
                    highTextView.setText(WeatherUtils.formatTemperatureWithUnit(day.high, isCelcius, false));
                    lowTextView.setText(WeatherUtils.formatTemperatureWithUnit(day.low, isCelcius, false));

                    conditionTextView.setText(WeatherUtils.getDayConditionText(day, isDaylight(getLocationIndex())));


                    // The weekday name follows the language preference and is uppercased, so
                    // "Monday" becomes "MONDAY".
                    dayTextView.setText(WeatherUtils.getLocalizedDayName(AppHolder.getInstance().getLanguage(), day.dayOfWeek).toUpperCase());

                    // day.date is read as yyMMdd, so characters 4 and 5 hold the day of the month.
                    // Only that part is compared with today, not the month or the year. A
                    // non-numeric or short date throws and the row is skipped.
                    int date = Integer.parseInt(day.date.substring(4, 6));

                    // For example, a date whose last two characters are "07" parses to 7, and the
                    // row is marked on the 7th of any month.
                    if (date == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                        todayMarker.setVisibility(View.VISIBLE);
                        todayDivider.setVisibility(View.VISIBLE);
                    } else {
                        todayMarker.setVisibility(View.GONE);
                        todayDivider.setVisibility(View.GONE);
                    }

                    try {
                        // If parsing fails, the raw month and day digits are shown as MM/dd
                        // instead.
                        Date textDate = new SimpleDateFormat("yyMMdd").parse(day.date);
                        // The parsed date is reformatted with the daily date pattern from the
                        // preferences. An unparseable date or an invalid pattern falls through to
                        // the catch.
                        dateTextView.setText(new SimpleDateFormat(AppHolder.getInstance().getDailyDateFormat()).format(textDate));
                    } catch (Exception e) {
                        // This is reached only after the day-of-month parse above succeeded, so
                        // the date has at least six characters and both substrings exist.
                        dateTextView.setText(day.date.substring(2, 4) + "/" + day.date.substring(4, 6));
                    }

                    if (!AppHolder.getInstance().useDrawableIcons()) {
                        // Row icons always pass false, unlike the condition text, which passes
                        // isDaylight for this location.
                        iconImageView.setImageResource(WeatherIcons.getIconResId(day.condition, false));
                    } else {
                        iconImageView.setImageResource(Constants.iconPlaceholder);
                        iconImageView.setImageDrawable(WeatherIcons.getIcon(day.condition, false));
                    }

                    // chanceOfRain is shown as stored, with the label and a percent sign, so "40"
                    // becomes the label followed by ": 40%".
                    precipitationTextView.setText(getResources().getString(StringIds.precipitationChance) + ": " + day.chanceOfRain + "%");

                    // Only these two providers show chanceOfRain as the intensity. Others show
                    // "/".
                    if (AppHolder.getInstance().getProvider() == WeatherProvider.WUN || AppHolder.getInstance().getProvider() == WeatherProvider.FORECA) {
                        // Trimmed before display, so " 40 " shows as 40%.
                        String precipitation = day.chanceOfRain.trim();
                        String displayText = getResources().getString(StringIds.precipitationIntensity) + ": " + precipitation + "%";
                        precipitationIntensityTextView.setText(displayText);
                    } else {
                        precipitationIntensityTextView.setText(getResources().getString(StringIds.precipitationIntensity) + ": /");
                    }

                    // The wind unit preference is read again for each row.
                    WindUnit unit = UnitConverter.toWindUnit(AppHolder.getInstance().getWindUnit());
                    // The speed is assumed to be in km/h, and formatWind converts it to the unit
                    // chosen in the preferences.
                    String speed = WeatherUtils.formatWind(day.windSpeed + " kmph " + day.windDirection, unit, true);

                    windStatTextView.setText(getResources().getString(StringIds.wind) + ": " + speed);

                    try {
                        windBearingView.setImageResource(WeatherUtils.getWindBearingIcon(day.windDegrees));
                    } catch (NumberFormatException e) {
                        windBearingView.setImageResource(WeatherUtils.getWindBearingIcon(day.windDegrees));
                    }

                    // The fragment itself is the click listener for every row. Rows are told apart
                    // only by their tags.
                    v.setOnClickListener(this);

                    layout.addView(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns the theme resource for the current condition, passing isDaylight for this location
     * as the second argument. If the data or its current conditions can't be read, the exception
     * is printed and 0 is returned.
     */
    @Override
    public int getAccentRes() {
        int topColor = 0;

        try {
            topColor = WeatherIcons.getIconThemeResId(getWeatherData().getCurrent().condition, isDaylight(getLocationIndex()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topColor;
    }

    /**
     * Opens the detail screen for the tapped row. The intent carries this fragment's location
     * index and the row's day index.
     */
    @Override
    public void onClick(View v) {

        // A non-numeric tag falls back to 0, the first day.
        int tag = 0;

        try {
            // For example, a row tagged 3 gives 3, the fourth entry of getDailyForecasts(), even
            // when the OWM skip made the list start later.
            tag = Integer.parseInt(v.getTag().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        AppHolder.getInstance().log("[wfa] Setting location/index "+getLocationIndex()+"/"+ tag);

        Bundle bundle = new Bundle();

        // These keys are the ones DailyForecastFragment reads from its arguments.
        bundle.putInt("location_index", this.getLocationIndex());
        bundle.putInt("forecast_day", tag);

        // The activity class comes from AppHolder, so the same row tap opens whichever detail
        // screen AppHolder names.
        Intent intent = new Intent(getActivity(), AppHolder.getInstance().getDetailActivity());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Inflates the list page and keeps its ScrollView. Rows are added later by onRefreshStart,
     * which onResume calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(LayoutIds.forecastList, container, false);

        scrollView = (ScrollView) v.findViewById(ViewIds.scrollView);

        // Only the selected page resets the scrolled-to-top state
        if (this.getActivity() != null) {
            if (BaseFragmentActivity.getSelectedIndex() == this.getLocationIndex()) {
                AppHolder.getInstance().setScrollAtTop(true);
            }
        }

        // When the layout has no ScrollView with this id, no touch listener is set, and
        // onRefreshEnd skips the scroll state because the field stays null.
        if (scrollView != null) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a move can clear the at-top state and only a lift can set it. The state
                    // is written only when it actually changes.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // For example, a drag that moves the offset to 40 while atTop is true
                            // clears the flag once. A lift at offset 0 sets it back.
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

                    // Returning false leaves the touch unconsumed, so the ScrollView still
                    // scrolls.
                    return false;
                }
            });
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Logs the location index so teardown of each location's page can be traced.
        AppHolder.getInstance().log("[wfa] fragment.onDestroyView " + this.getLocationIndex());

        // Dropping the reference keeps onRefreshEnd from reading a destroyed view.
        scrollView = null;
    }

    @Override
    public void onResume() {
        // The super call runs first so the fragment is fully resumed before resources are read and
        // the list is redrawn.
        super.onResume();

        // The title is loaded on resume, when getResources() is available, and applied by the
        // redraw that follows.
        title = getResources().getString(StringIds.forecastTitle);

        this.onRefreshStart();
    }
}
