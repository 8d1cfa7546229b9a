/*
 * Shows the current wind in a header and a list of up to 24 hourly wind rows spanning the first
 * two forecast days. onResume loads the title and calls onRefreshStart, which fills the header and
 * then rebuilds the list through populateWind. onRefreshEnd first records whether the list is
 * scrolled and then runs the same refresh. A touch listener and onRefreshEnd keep scrollAtTop and
 * the shared AppHolder flag in step. Failures are logged and leave whatever views were already
 * filled.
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

import com.weather.utilities.CalendarUtils;
import com.weather.utilities.FontLoader;
import com.weather.weather.Constants;
import com.weather.weather.LayoutIds;
import com.weather.weather.StringIds;
import com.weather.weather.ViewIds;
import com.weather.weather.WeatherProvider;
import com.weather.weather.WeatherUtils;
import com.weather.weather.icons.WeatherIcons;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.HourFormatter;
import com.weather.weather.support.UnitConverter;
import com.weather.weather.support.WindUnit;

import java.util.Calendar;

public final class WindForecastFragment extends ForecastFragment implements View.OnClickListener {

    /**
     * Filled in onResume before its refresh; until then the header title is empty.
     */
    private String title = "";
    /**
     * Local copy of the flag stored in AppHolder, so the touch listener writes AppHolder only when
     * the state changes, not on every move event.
     */
    boolean scrollAtTop = true;
    /**
     * Set in onCreateView and cleared in onDestroyView; onRefreshEnd skips the scroll check while
     * it is null.
     */
    ScrollView scrollView = null;

    // rebuilds the hourly wind list with the current language and wind unit
    private void populateWind() {
        try {
            final Activity activity = getActivity();
            final LinearLayout linearlayoutHourlyContainer = (LinearLayout) getView().findViewById(ViewIds.hourly_container);
            // Clearing first makes each refresh replace the rows instead of appending to them.
            linearlayoutHourlyContainer.removeAllViews();

            final boolean isCelsius = AppHolder.getInstance().isCelsius();
            int hourlyIndex;

            final int sunriseHour = getRoundedHourOfDay(getWeatherData().getCurrent().sunrise);
            final int sunsetHour = getRoundedHourOfDay(getWeatherData().getCurrent().sunset);
            final int startDayOfWeek = getWeatherData().getDayForecasts().get(0).dayOfWeek;
            final int dayOfWeekNow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // Day offset from today that labels each row. It starts as the gap between the first
            // forecast day's weekday and today's, for example 0 when both are Tuesday, and grows
            // by one each time the hour sequence wraps.
            int offset = startDayOfWeek - dayOfWeekNow;

            int adjust = 0;
            if(AppHolder.getInstance().getProvider()== WeatherProvider.FORECA) {
                adjust = 0;
            } else if(AppHolder.getInstance().getProvider()==WeatherProvider.WUN){
                adjust = 0;
            }

            // Converted once and reused for every row.
            final WindUnit windUnit = UnitConverter.toWindUnit(AppHolder.getInstance().getWindUnit());
            // Hour of the previous row; a drop in hour marks the start of a new day.
            int currentHour = 0;
            // Counts rows across both days so no more than 24 are built.
            int counter = 0;
            // At most two forecast days; the size check skips the second day when only one exists.
            for (int i = 0; i < 2; i++) {
                if(i<getWeatherData().getDayForecasts().size() && counter<24){
                    DayForecast dayForecast = getWeatherData().getDayForecast(i);
                    // Only the first day starts at the current hour; the next one starts at its first hour.
                    hourlyIndex = i == 0 ? WeatherUtils.findForecastIndex(getWeatherData(),getLocationIndex()) : 0;
                    for (int j = hourlyIndex + adjust; j < dayForecast.hours.size(); j++) {
                        // Example: rows for hours 22, 23 and 0 raise offset at hour 0, because 0 <
                        // 23, so that row and the ones after it carry the next day's name.
                        if(dayForecast.getHour(j).hour<currentHour)
                            offset++;
                        currentHour = dayForecast.getHour(j).hour;
                        final HourlyEntry hourlyEntry = dayForecast.getHour(j);
                        try {
                            // Each row has its own try, so a row that fails is logged and skipped
                            // while the rest are still built.
                            LayoutInflater inflaterHourlyItem = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            View viewLayoutHourlyItem = inflaterHourlyItem.inflate(LayoutIds.wind_item,linearlayoutHourlyContainer, false);
                            final TextView dayTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.day_text);
                            final TextView hourTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.hour_text);
                            final TextView conditionTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.condition_text);
                            final TextView windTextView = (TextView) viewLayoutHourlyItem.findViewById(ViewIds.wind_speed_text);
                            final ImageView directionImageView = (ImageView) viewLayoutHourlyItem.findViewById(ViewIds.hour_icon);
                            final ImageView conditionImageView = (ImageView) viewLayoutHourlyItem.findViewById(ViewIds.condition_icon);
                            final View currentHourMark = viewLayoutHourlyItem.findViewById(ViewIds.current_hour_mark);
                            final View blackBox = viewLayoutHourlyItem.findViewById(ViewIds.highlight_box);

                            dayTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf",activity));
                            hourTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", activity));
                            conditionTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf",activity));
                            windTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", activity));

                            final Calendar calendarDay = Calendar.getInstance();
                            // Today moved forward by offset days; its weekday names the row.
                            calendarDay.add(Calendar.DAY_OF_YEAR, offset);
                            final String currentDay = WeatherUtils.getLocalizedDayName(AppHolder.getInstance().getLanguage(), calendarDay.get(Calendar.DAY_OF_WEEK)).toUpperCase();
                            dayTextView.setText(currentDay);

                            // The speed is passed as text tagged kmph with the gust after it, and
                            // formatWind also receives the chosen unit.
                            final String wind = hourlyEntry.windSpeed + " kmph " + hourlyEntry.windGust;
                            final String currentWind = WeatherUtils.formatWind(wind, windUnit, true);

                            final String currentHourlyHour = HourFormatter.formatHour(hourlyEntry.hour,AppHolder.getInstance().is24HourClock());
                            hourTextView.setText(currentHourlyHour);

                            final int windSpeedCategory = WeatherUtils.getWindSpeedCategory(hourlyEntry.windSpeed);
                            // The category is added to the first wind-category string id and icon
                            // id, so each category's resources must have consecutive ids. For
                            // example, category 2 gives wind_category_first + 2.
                            conditionTextView.setText(getResources().getString(StringIds.wind_category_first+windSpeedCategory));
                            conditionImageView.setImageResource(windSpeedCategory+Constants.wind_category_icon_first);

                            // Hidden by default; only the row that matches the current hour shows
                            // them.
                            currentHourMark.setVisibility(View.GONE);
                            blackBox.setVisibility(View.GONE);

                            // Only rows whose computed weekday is today's weekday can be marked.
                            if(calendarDay.get(Calendar.DAY_OF_WEEK)==Calendar.getInstance().get(Calendar.DAY_OF_WEEK)){
                                final int currentTimeHour = getRoundedHourIndex(CalendarUtils.getCalendar(getLocation().timezone));
                                // Hour 0 counts as 24, so a midnight row matches when the rounded
                                // current hour is 24 or 25. A 14:00 row matches when it is 14 or
                                // 15.
                                int compareHour = hourlyEntry.hour == 0 ? 24 : hourlyEntry.hour;
                                if(currentTimeHour==compareHour||currentTimeHour==compareHour+1){
                                    currentHourMark.setVisibility(View.VISIBLE);
                                    blackBox.setVisibility(View.VISIBLE);
                                }
                            }

                            windTextView.setText(currentWind);
                            // The direction arrow comes from the bearing in degrees.
                            directionImageView.setImageResource(WeatherUtils.getWindBearingIconAlt(hourlyEntry.windDegrees));

                            linearlayoutHourlyContainer.addView(viewLayoutHourlyItem);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Incremented even when the row failed, so failed rows still count toward
                        // the 24-row limit.
                        counter++;
                        // This leaves the inner loop, and the counter<24 check in the outer loop
                        // then skips the second day.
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
        try {
            // There is nothing to draw before data arrives, so both the header and the list keep
            // their previous content.
            if(getWeatherData()==null)
                return;

            // The header has its own try, so a failure there still lets populateWind rebuild the
            // list.
            try {
                final TextView currentTitle = (TextView) getView().findViewById(ViewIds.current_title);
                final TextView currentDescription = (TextView) getView().findViewById(ViewIds.current_description);
                final ImageView currentIcon = (ImageView) getView().findViewById(ViewIds.current_icon);


                // HEADER
                currentTitle.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                currentTitle.setText(title);

                // DESCRIPTION
                currentDescription.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", getActivity()));
                final int windSpeedCategory = WeatherUtils.getWindSpeedCategory(getWeatherData().getCurrent().windSpeed);
                // Here the wind direction takes the slot after kmph, where the hourly rows pass
                // the gust.
                final String currentWind = WeatherUtils.formatWind(getWeatherData().getCurrent().windSpeed + " kmph " + getWeatherData().getCurrent().windDirection, UnitConverter.toWindUnit(AppHolder.getInstance().getWindUnit()), true);
                // The text reads as the category description, then a comma, then the formatted
                // wind.
                currentDescription.setText(getResources().getString(windSpeedCategory+StringIds.wind_category_first)+", "+currentWind);

                // ICON
                currentIcon.setImageResource(WeatherUtils.getWindBearingIconAlt(getWeatherData().getCurrent().windDegrees));



            } catch (Exception e) {
                e.printStackTrace();
            }
            populateWind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshEnd(){
        // The scroll state is recorded before the refresh, because the refresh clears the list and
        // adds its rows again.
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
    public int getAccentRes(){
        // Stays 0 when data is missing or the icon lookup throws.
        int res = 0 ;
        try {
            res = WeatherIcons.getIconThemeResId(getWeatherData().getCurrent().condition, isDaylight(getLocationIndex()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The click interface is implemented, but this handler does nothing.
     */
    @Override
    public void onClick(final View v) {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(LayoutIds.fragment_wind, container, false);
        scrollView = (ScrollView)v.findViewById(ViewIds.scroll_view);
        // Only the fragment for the selected location resets the shared flag to the top when its
        // view is created.
        if(getActivity()!=null && BaseFragmentActivity.getSelectedIndex()==getLocationIndex())
            AppHolder.getInstance().setScrollAtTop(true);
        if(scrollView!=null){
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_UP at offset 0 marks the list at the top, and ACTION_MOVE past offset
                    // 0 clears that mark. Each writes to AppHolder only when the local flag
                    // changes.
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
                    // Returning false leaves the event to the ScrollView, so scrolling still
                    // works.
                    return false;
                }
            });
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppHolder.getInstance().log("[wfa] fragment.onDestroyView "+getLocationIndex());
        // Dropping the reference makes onRefreshEnd skip the scroll check until a new view is
        // created.
        scrollView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded on every resume, before onRefreshStart puts it in the header.
        title = getResources().getString(StringIds.wind_title);
        onRefreshStart();
    }

}
