/*
 * Shows the current conditions and a scrolling list of at most 24 hourly rows for one location.
 * onResume loads the title and calls onRefreshStart. onRefreshStart fills the header with the
 * title, summary, temperature and C/F unit, then calls populateHourly. populateHourly clears the
 * row container and rebuilds it from the first two day forecasts, starting at the current hour
 * index. The scrollAtTop field and the matching AppHolder flag are kept in step by a touch
 * listener on the scroll view and by onRefreshEnd, which re-reads the scroll offset before
 * redrawing. Errors are caught and printed at each level, so one failed row or a failed header
 * leaves the rest drawn.
 */
package com.weather.weather.forecast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weather.astronomy.DayNightCalculator;
import com.weather.utilities.CalendarUtils;
import com.weather.utilities.FontLoader;
import com.weather.weather.ArrayIds;
import com.weather.weather.Constants;
import com.weather.weather.LayoutIds;
import com.weather.weather.StringIds;
import com.weather.weather.ViewIds;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherProvider;
import com.weather.weather.WeatherUtils;
import com.weather.weather.icons.WeatherIcons;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.HourFormatter;
import com.weather.weather.support.UnitConverter;

import java.util.Calendar;

public final class HourlyForecastFragment extends ForecastFragment implements View.OnClickListener {

    /**
     * True while the scroll view sits at offset 0. The touch listener writes only changes to
     * AppHolder, so this field and the AppHolder flag have to start out matching.
     */
    boolean scrollAtTop = true;
    /**
     * Set in onCreateView and cleared in onDestroyView. It is null when the layout has no
     * scroll_view, and then no scroll tracking happens.
     */
    ScrollView scrollView = null;

    /**
     * Empty until onResume loads the hourly title string, so a refresh that runs before then shows
     * a blank header title.
     */
    private String title = "";

    // rebuilds the hourly list with the current language, temperature, rain and pressure units
    private void populateHourly() {
            try {
                if(getView() == null) {
                    return;
                }
                final Activity activity = getActivity();
                final LinearLayout linearlayoutHourlyContainer = (LinearLayout) getView().findViewById(ViewIds.hourly_container);
                // Clearing first makes each call a full rebuild, so repeated refreshes never add
                // duplicate rows.
                linearlayoutHourlyContainer.removeAllViews();

                final boolean isCelsius = AppHolder.getInstance().isCelsius();

                // Sunrise and sunset hours are taken from the current conditions and reused for
                // every row, including rows on the next day, to decide the night icons and texts.
                final int sunriseHour = getRoundedHourOfDay(getWeatherData().getCurrent().sunrise);

                final int sunsetHour = getRoundedHourOfDay(getWeatherData().getCurrent().sunset);

                int hourlyIndex;

                final int startDayOfWeek = getWeatherData().getDayForecasts().get(0).dayOfWeek;
                final int dayOfWeekNow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                // offset is the number of days from the device's today to the first forecast day,
                // with dayOfWeek compared on the Calendar scale. For example, a Tuesday (3)
                // forecast read on a device Monday (2) gives 1. It grows by one each time the
                // hours wrap, and each row's weekday is labelled as today plus offset.
                int offset = startDayOfWeek - dayOfWeekNow;

                int adjust = 0;
                if(AppHolder.getInstance().getProvider()== WeatherProvider.FORECA) {
                    adjust = 0;
                } else if(AppHolder.getInstance().getProvider()==WeatherProvider.WUN) {
                    adjust = 0;
                }

                // currentHour holds the previous row's hour, so a drop such as 23 followed by 0
                // counts as a new day. counter caps the rows at 24 across both days.
                int currentHour = 0;
                int counter = 0;
                // Only the first two day forecasts are read, and the size check skips the second
                // one when the list has only one.
                for (int i = 0; i < 2; i++) {
                    if(i<getWeatherData().getDayForecasts().size() && counter<24){
                        DayForecast dayForecast = getWeatherData().getDayForecast(i);
                        // Only the first day starts at the current hour; the next one starts at its first hour.
                        hourlyIndex = i == 0 ? WeatherUtils.findForecastIndex(getWeatherData(),getLocationIndex()) : 0;
                        for (int j = hourlyIndex + adjust; j < dayForecast.hours.size(); j++) {
                            if(dayForecast.getHour(j).hour<currentHour)
                                offset++;
                            currentHour = dayForecast.getHour(j).hour;
                            final HourlyEntry hourlyEntry = dayForecast.getHour(j);
                            try {
                                LayoutInflater inflaterHourlyItem = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // The container is given as parent only for layout parameters. The
                                // row is added at the end of the try, so a row that throws while
                                // being filled is never added.
                                View viewLayoutHourlyItem = inflaterHourlyItem.inflate(LayoutIds.hourly_item,linearlayoutHourlyContainer, false);
                                final TextView dayTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.day_text);
                                final TextView hourTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.hour_text);
                                final TextView conditionTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.condition_text);
                                final TextView precipTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.precip_text);
                                final TextView rainTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.rain_text);
                                final TextView windTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.wind_text);
                                final TextView pressureTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.pressure_text);
                                final TextView tempTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.temp_text);
                                final ImageView imageviewHour = (ImageView) viewLayoutHourlyItem.findViewById(ViewIds.hour_icon);
                                final View currentHourMark = viewLayoutHourlyItem.findViewById(ViewIds.current_hour_mark);
                                final LinearLayout blackBox = (LinearLayout) viewLayoutHourlyItem.findViewById(ViewIds.black_box);

                                dayTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf",activity));
                                hourTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf",activity));
                                conditionTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf",activity));
                                precipTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", activity));
                                rainTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", activity));
                                windTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", activity));
                                pressureTextView.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", activity));
                                tempTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", activity));

                                // The row's weekday is today plus offset, so a row after a wrap
                                // shows the next weekday even though its data sits in the same day
                                // forecast.
                                final Calendar calendarDay = Calendar.getInstance();
                                calendarDay.add(Calendar.DAY_OF_YEAR, offset);
                                final String currentDay = WeatherUtils.getLocalizedDayName(AppHolder.getInstance().getLanguage(), calendarDay.get(Calendar.DAY_OF_WEEK)).toUpperCase();
                                dayTextView.setText(currentDay);
                                // The night flag depends only on the entry's hour and the two
                                // rounded hours, and it chooses both the condition text and the
                                // icon.
                                final boolean isNightTime = DayNightCalculator.isNightHour(hourlyEntry.hour, sunriseHour, sunsetHour);

                                conditionTextView.setText(WeatherUtils.getHourConditionText(hourlyEntry, isNightTime));

                                final String currentHourlyHour = HourFormatter.formatHour(hourlyEntry.hour,AppHolder.getInstance().is24HourClock());
                                hourTextView.setText(currentHourlyHour);
                                try {
                                    // A temperature that is not a number shows "/" instead of
                                    // dropping the row.
                                    tempTextView.setText(WeatherUtils.formatTemperatureWithUnit(Float.parseFloat(hourlyEntry.temperature), isCelsius, false));
                                } catch (Exception e) {
                                    tempTextView.setText("/");
                                }

                                rainTextView.setText(getResources().getString(StringIds.rain_label)+": "+hourlyEntry.chanceOfRain+"%");
                                // formatRain converts the hourly precipitation to the user's
                                // precipitation unit. In the other branch, humidity.trim() throws
                                // on a null humidity, and the catch below then drops the row.
                                if(AppHolder.getInstance().getProvider()!=WeatherProvider.WUN&&AppHolder.getInstance().getProvider()!=WeatherProvider.FORECA)
                                    precipTextView.setText(getResources().getString(StringIds.precipitation_label)+": "+WeatherUtils.formatRain(hourlyEntry.precipitation, UnitConverter.toPrecipitationUnit(AppHolder.getInstance().getPrecipitationUnit())));
                                else
                                    precipTextView.setText(getResources().getString(StringIds.precipitation_label)+": "+hourlyEntry.humidity.trim()+"%");

                                windTextView.setText(getResources().getString(StringIds.pressure_label)+": "+WeatherUtils.formatPressure(hourlyEntry.pressure, UnitConverter.toPressureUnit(AppHolder.getInstance().getPressureUnit())));

                                // unused
                                pressureTextView.setVisibility(View.GONE);

                                // useDrawableIcons decides between a resource id and a Drawable
                                // built by WeatherIcons for the same condition and night flag.
                                if(!AppHolder.getInstance().useDrawableIcons()){
                                    imageviewHour.setImageResource(WeatherIcons.getIconResId(hourlyEntry.condition,isNightTime));
                                } else {
                                    imageviewHour.setImageDrawable(WeatherIcons.getIcon(hourlyEntry.condition, isNightTime));
                                }

                                // Only rows that fall on today's weekday are compared with the
                                // location's rounded current hour. Hour 0 is compared as 24, so an
                                // entry for hour 14 is marked when the current hour is 14 or 15,
                                // and a midnight entry is marked when it is 24.
                                if(calendarDay.get(Calendar.DAY_OF_WEEK)==Calendar.getInstance().get(Calendar.DAY_OF_WEEK)){
                                    final int currentTimeHour = getRoundedHourIndex(CalendarUtils.getCalendar(getLocation().timezone));
                                    int compareHour = hourlyEntry.hour == 0 ? 24 : hourlyEntry.hour;
                                    if(currentTimeHour==compareHour||currentTimeHour==compareHour+1){
                                        // Marked rows show both the current-hour mark and the
                                        // black box, while other rows keep the layout's own
                                        // visibility for these.
                                        currentHourMark.setVisibility(View.VISIBLE);
                                        blackBox.setVisibility(View.VISIBLE);
                                        linearlayoutHourlyContainer.addView(viewLayoutHourlyItem);
                                    } else {
                                        linearlayoutHourlyContainer.addView(viewLayoutHourlyItem);
                                    }
                                }else{
                                    linearlayoutHourlyContainer.addView(viewLayoutHourlyItem);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // counter also counts rows that failed to build, so the limit is 24
                            // attempts. The break leaves only the inner loop, and the outer check
                            // on counter then skips the second day.
                            counter++;
                            if(counter>=24)
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onRefreshStart(){
        // This null check sits outside the try, so an exception thrown by getWeatherData here
        // reaches the caller.
        if(getWeatherData()==null)
            return;

        try {

            // isAdded guards only the header. populateHourly is still called afterwards and checks
            // getView itself.
            if(isAdded()) {
                final TextView currentTitle = (TextView) getView().findViewById(ViewIds.current_title);
                final TextView currentSummary = (TextView) getView().findViewById(ViewIds.current_summary);
                final TextView currentTemperature = (TextView) getView().findViewById(ViewIds.current_temperature);
                final TextView currentUnit = (TextView) getView().findViewById(ViewIds.current_unit);
                currentTitle.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                currentSummary.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", getActivity()));
                currentTemperature.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", getActivity()));
                currentUnit.setTypeface(FontLoader.getTypeface("roboto-thin.ttf", getActivity()));
                currentTitle.setText(title);
                currentTemperature.setText("");

                // The raw current description is used only for the WUN provider and when the
                // condition_labels entry for CLOUDS_SUNNY reads "Sunny".
                if (AppHolder.getInstance().getProvider() == WeatherProvider.WUN && (getResources().getStringArray(ArrayIds.condition_labels)[WeatherCondition.CLOUDS_SUNNY.labelIndex]).equals("Sunny")) {
                    currentSummary.setText(getWeatherData().getCurrent().description);
                } else {
                    // isDaylight for this location decides between the day and night wording of
                    // the current condition.
                    currentSummary.setText(WeatherUtils.getConditionText(getWeatherData(),isDaylight(getLocationIndex())));
                }

                final boolean isCelsius = AppHolder.getInstance().isCelsius();
                // The unit letter goes into its own view next to the formatted number.
                final String unitTemperature = isCelsius ? "C" : "F";

                currentTemperature.setText("" + WeatherUtils.formatTemperatureWithUnit(getWeatherData().getCurrent().temperature, isCelsius, false));
                currentUnit.setText(unitTemperature);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This call has its own try, so a failure in the header still lets the hourly list be
        // rebuilt.
        try {
            populateHourly();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefreshEnd(){


        // The scroll offset is sampled before redrawing. This keeps both flags matched to the real
        // position even if the view moved after the last touch event that the listener handled.
        if(scrollView!=null) {
            if(scrollView.getScrollY()>0){
                scrollAtTop = false;
                AppHolder.getInstance().setScrollAtTop(false);
            } else {
                scrollAtTop = true;
                AppHolder.getInstance().setScrollAtTop(true);
            }
        }
        onRefreshStart();
    }

    @Override
    public int getBackgroundRes(){
        return Constants.default_background;
    }

    @Override
    public int getTextRes(){
        return Constants.default_text;
    }

    @Override
    public int getAccentRes(){
        int res = 0 ;
        try {
            // The accent follows both the current condition and whether the location is in
            // daylight, and it falls back to 0 when the lookup throws.
            res = WeatherIcons.getIconThemeResId(getWeatherData().getCurrent().condition, isDaylight(getLocationIndex()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(LayoutIds.fragment_hourly, container, false);
        scrollView = (ScrollView)v.findViewById(ViewIds.scroll_view);
        // The shared AppHolder flag is reset to the top only for the location currently selected
        // in BaseFragmentActivity, so pages built off screen do not overwrite it.
        if(getActivity()!=null && BaseFragmentActivity.getSelectedIndex()==getLocationIndex())
            AppHolder.getInstance().setScrollAtTop(true);
        if(scrollView!=null){
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_UP at offset 0 records the top, and ACTION_MOVE past 0 records that
                    // the view has scrolled. AppHolder is written only when the state changes.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (scrollView.getScrollY() == 0) {
                                if(!scrollAtTop) {
                                    scrollAtTop = true;
                                    AppHolder.getInstance().setScrollAtTop(true);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (scrollView.getScrollY()>0) {
                                if(scrollAtTop) {
                                    scrollAtTop = false;
                                    AppHolder.getInstance().setScrollAtTop(false);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                    // normally.
                    return false;
                }
            });
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppHolder.getInstance().log("[wfa] fragment.onDestroyView " + getLocationIndex());
        // Releasing the reference lets the destroyed view hierarchy go, and onRefreshEnd then
        // skips its scroll check until a new view is created.
        scrollView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getResources needs the fragment to be attached, and the title is loaded here so that the
        // onRefreshStart call below can show it.
        title = getResources().getString(StringIds.hourly_title);
        onRefreshStart();
    }

}
