/*
 * Shows the detail page for one forecast day of one location. onCreateView inflates either the
 * compact or the regular layout and reads the location index and day index from the fragment
 * arguments. onRefreshStart then fills the title, condition, sun times, day length, wind,
 * precipitation chance, high and low, the optional dew point and visibility rows, the moon phase
 * and the last-update text. onResume and onRefreshEnd both route into onRefreshStart, so the page
 * is redrawn from the shared weather data each time. Failures in lookup or formatting are caught
 * and printed rather than passed to the caller.
 */
package com.weather.weather.forecast;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.astronomy.MoonPhase;
import com.weather.utilities.CalendarUtils;
import com.weather.utilities.FontLoader;
import com.weather.weather.ArrayIds;
import com.weather.weather.Constants;
import com.weather.weather.LayoutIds;
import com.weather.weather.StringIds;
import com.weather.weather.ViewIds;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherFormatter;
import com.weather.weather.WeatherProvider;
import com.weather.weather.WeatherResourceIds;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.DailyForecast;
import com.weather.weather.icons.WeatherIcons;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.DateFormatter;
import com.weather.weather.support.ErrorLogger;
import com.weather.weather.support.UnitConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All data is read through the base-class accessors getWeatherData, getDayData and getLocation,
 * keyed by the location index that onCreateView sets.
 */
public final class DailyForecastFragment extends DayForecastFragment implements View.OnClickListener {

    /**
     * Position of the shown day in the forecast list. It stays 0, the first day, when no arguments
     * are supplied, and it also shifts the date used for the moon phase.
     */
    private int dayIndex = 0;
    private int textColor = Color.BLACK;

    /**
     * Builds the upper-cased weekday name followed by "MMM dd" in the default locale, e.g.
     * "MON, Mar 05". If day.date is not yyMMdd, only the weekday is returned.
     */
    private String formatDayTitle(DailyForecast day) {
        // The day name is looked up for the app's chosen language, but toUpperCase uses the
        // device's default locale.
        String dayTitle = WeatherUtils.getLocalizedDayName(AppHolder.getInstance().getLanguage(), day.dayOfWeek).toUpperCase();

        // The patterns are case-sensitive and yy is a two-digit year, so "240305" parses to 5
        // March 2024 and newFormat then gives "Mar 05" in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat newFormat = new SimpleDateFormat("MMM dd");

        try {
            Date date = format.parse(day.date);
            String newDate = newFormat.format(date);

            dayTitle = dayTitle + ", " + newDate;
        } catch (ParseException e) {
            // The exception is only printed, so callers never learn that the date string was
            // malformed.
            e.printStackTrace();
        }
        return dayTitle;
    }

    private boolean isCompactLayout() {
        return AppHolder.getInstance().useCompactLayout();
    }

    private String getTimeFormat() {
        // "HH:mm" gives 07:05 and 19:05, while "h:mm a" gives 7:05 AM and 7:05 PM, with the AM/PM
        // text taken from the default locale.
        return AppHolder.getInstance().is24HourClock() ? "HH:mm" : "h:mm a";
    }

    @Override
    public void onRefreshStart() {
        try {
            // A throwing getWeatherData() counts as no data, and nothing is drawn.
            if (this.getWeatherData() == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Everything below sits inside one try, so the first failing lookup or cast stops the rest
        // of the page from being filled. Fields set before that point keep their new values.
        try {
            // getView is null before onCreateView has returned and after onDestroyView, and in
            // that case the refresh does nothing.
            if (getView() != null) {
                TextView title = (TextView) getView().findViewById(ViewIds.dayTitle);
                TextView conditionTextView = (TextView) getView().findViewById(ViewIds.condition);

                TextView sunriseTextView = (TextView) getView().findViewById(ViewIds.sunrise);
                TextView sunsetTextView = (TextView) getView().findViewById(ViewIds.sunset);
                TextView dayLengthTextView = (TextView) getView().findViewById(ViewIds.dayLength);
                TextView windTextView = (TextView) getView().findViewById(ViewIds.wind);
                TextView rainTextView = (TextView) getView().findViewById(ViewIds.precipitationChance);
                TextView highTextView = (TextView) getView().findViewById(ViewIds.high);
                TextView lowTextView = (TextView) getView().findViewById(ViewIds.low);
                TextView lastUpdateTextView = (TextView) getView().findViewById(ViewIds.lastUpdate);
                TextView pressureTextView = (TextView) getView().findViewById(ViewIds.pressure);
                TextView uvIndexTextView = (TextView) getView().findViewById(ViewIds.uvIndex);
                TextView dewTempTextView = (TextView) getView().findViewById(ViewIds.dewPoint);
                TextView visTextView = (TextView) getView().findViewById(ViewIds.visibility);

                // The provider-details block is hidden for every provider except the two tested
                // here. It is never made visible in this class, so for those two providers it
                // keeps whatever visibility the inflated layout gives it.
                if (AppHolder.getInstance().getProvider() != WeatherProvider.FORECA &&
                        AppHolder.getInstance().getProvider() != WeatherProvider.WUN) {
                    LinearLayout layout = (LinearLayout) getView().findViewById(ViewIds.providerDetails);
                    if (layout != null) layout.setVisibility(View.GONE);
                }

                title.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", getActivity()));
                conditionTextView.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", getActivity()));

                ((TextView) getView().findViewById(ViewIds.detailCaption)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                ((TextView) getView().findViewById(ViewIds.detailSubcaption)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                highTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                lowTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                lastUpdateTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));

                // The label views are styled and given colon-suffixed captions only when the
                // compact preference is on; the same check chose the compact layout in
                // onCreateView.
                if (isCompactLayout()) {
                    ((TextView) getView().findViewById(ViewIds.sunriseLabel)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                    ((TextView) getView().findViewById(ViewIds.sunsetLabel)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                    ((TextView) getView().findViewById(ViewIds.windLabel)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                    ((TextView) getView().findViewById(ViewIds.precipitationChanceLabel)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                    ((TextView) getView().findViewById(ViewIds.precipitationIntensityLabel)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                    ((TextView) getView().findViewById(ViewIds.temperatureLabel)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                    ((TextView) getView().findViewById(ViewIds.dayLengthLabel)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                    ((TextView) getView().findViewById(ViewIds.pressureLabel)).setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));

                    ((TextView) getView().findViewById(ViewIds.sunriseLabel)).setText(getResources().getString(StringIds.sunrise) + ":");
                    ((TextView) getView().findViewById(ViewIds.sunsetLabel)).setText(getResources().getString(StringIds.sunset) + ":");
                    ((TextView) getView().findViewById(ViewIds.windLabel)).setText(getResources().getString(StringIds.wind) + ":");
                    ((TextView) getView().findViewById(ViewIds.precipitationChanceLabel)).setText(getResources().getString(StringIds.precipitationChance) + ":");
                    ((TextView) getView().findViewById(ViewIds.precipitationIntensityLabel)).setText(getResources().getString(StringIds.precipitationIntensity) + ":");
                    ((TextView) getView().findViewById(ViewIds.temperatureLabel)).setText(getResources().getString(StringIds.temperature) + ":");
                    ((TextView) getView().findViewById(ViewIds.dayLengthLabel)).setText(getResources().getString(StringIds.dayLength) + ":");
                    ((TextView) getView().findViewById(ViewIds.pressureLabel)).setText(getResources().getString(StringIds.pressure) + ":");
                }

                sunriseTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                sunsetTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                dayLengthTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                windTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                rainTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));

                pressureTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                uvIndexTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));

                dewTempTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));
                visTextView.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity()));

                ImageView moonImage = (ImageView) getView().findViewById(ViewIds.moonPhase);

                // The image is hidden first, so turning off the moon-phase preference takes effect
                // on the next refresh.
                moonImage.setVisibility(View.GONE);

                if (AppHolder.getInstance().showMoonPhase()) {
                    // The moon age is computed for the date that lies dayIndex days from now in
                    // the location's time zone. It is then mapped to a drawable from the
                    // Constants.moonPhase set, with the location's latitude passed to
                    // addLunarOffset.
                    int phase = MoonPhase.getMoonAge(CalendarUtils.offsetDays(dayIndex, this.getLocation().timezone));
                    int resId = MoonPhase.addLunarOffset(Constants.moonPhase, phase, this.getLocation().latitude);
                    moonImage.setImageResource(resId);
                    moonImage.setVisibility(View.VISIBLE);
                }

                title.setText(formatDayTitle(this.getDayData(dayIndex)));
                conditionTextView.setText(StringIds.conditionPlaceholder);

                // Every value field is blanked before it is filled. A field whose formatting
                // throws below then stays empty instead of keeping the text from the previous
                // refresh.
                sunriseTextView.setText("");
                sunsetTextView.setText("");
                dayLengthTextView.setText("");
                windTextView.setText("");
                rainTextView.setText("");
                highTextView.setText("");
                lowTextView.setText("");
                lastUpdateTextView.setText("");
                pressureTextView.setText("");
                uvIndexTextView.setText("");
                dewTempTextView.setText("");
                visTextView.setText("");

                // The raw description from the provider is used only for the WUN provider, and
                // only when the loaded condition-name array holds "Sunny" for the CLOUDS_SUNNY
                // label. Otherwise the condition name is built from the condition code.
                if (AppHolder.getInstance().getProvider() == WeatherProvider.WUN && getResources().getStringArray(ArrayIds.conditionNames)[WeatherCondition.CLOUDS_SUNNY.labelIndex].equals("Sunny")) {
                    conditionTextView.setText(this.getDayData(dayIndex).description);
                } else {
                    conditionTextView.setText(WeatherFormatter.getConditionName(AppHolder.getInstance().getContext(), this.getDayData(dayIndex).condition, true));
                }

                // Sunrise and sunset come from getWeatherData().getDailyForecast(dayIndex) rather
                // than getDayData, and the day length is the span between these same two values.
                sunriseTextView.setText(DateFormatter.formatCalendar(this.getWeatherData().getDailyForecast(dayIndex).sunrise, getTimeFormat()));
                sunsetTextView.setText(DateFormatter.formatCalendar(this.getWeatherData().getDailyForecast(dayIndex).sunset, getTimeFormat()));
                dayLengthTextView.setText(DateFormatter.formatDuration(getActivity(), this.getWeatherData().getDailyForecast(dayIndex).sunrise, this.getWeatherData().getDailyForecast(dayIndex).sunset));

                try {
                    // chanceOfRain must be an integer string. "40" shows "40%", while "40.5", an
                    // empty string or null is logged and leaves the field blank.
                    int precip = Integer.parseInt(this.getDayData(dayIndex).chanceOfRain);
                    rainTextView.setText(precip + "%");
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                // The speed is given a " kmph" suffix before being passed to formatWind, together
                // with the user's chosen wind unit.
                windTextView.setText(WeatherUtils.formatWind(this.getDayData(dayIndex).windSpeed + " kmph", UnitConverter.toWindUnit(AppHolder.getInstance().getWindUnit()), true));

                // The scale is read once and shared by the high, low and dew-point values, so all
                // three use the same unit.
                boolean isCelsius = AppHolder.getInstance().isCelsius();

                highTextView.setText(WeatherUtils.formatTemperatureWithUnit(this.getDayData(dayIndex).high, isCelsius, false));
                lowTextView.setText(WeatherUtils.formatTemperatureWithUnit(this.getDayData(dayIndex).low, isCelsius, false));

                if (AppHolder.getInstance().getProvider() == WeatherProvider.WUN || AppHolder.getInstance().getProvider() == WeatherProvider.FORECA) {
                    pressureTextView.setText(this.getDayData(dayIndex).chanceOfRain + "%");
                } else {
                    pressureTextView.setText(WeatherUtils.formatPressure(this.getDayData(dayIndex).pressure, UnitConverter.toPressureUnit(AppHolder.getInstance().getPressureUnit())));
                }

                // The UV-index row is always hidden when the layout has one, so uvIndexTextView
                // stays blank.
                LinearLayout uvlayout = (LinearLayout) getView().findViewById(ViewIds.uvIndexRow);

                if (uvlayout != null) {
                    uvlayout.setVisibility(View.GONE);
                }

                // The dew-point row is shown only when ErrorLogger.isEmpty rejects the value. A
                // value that is present but not a number, such as "n/a", shows "/" and keeps the
                // row visible.
                if (!ErrorLogger.isEmpty(this.getDayData(dayIndex).dewPoint)) {
                    try {
                        float dewPoint = Float.parseFloat(this.getDayData(dayIndex).dewPoint);
                        dewTempTextView.setText(WeatherUtils.formatTemperatureWithUnit(dewPoint, isCelsius, true));
                    } catch (Exception e) {
                        dewTempTextView.setText("/");
                    }

                    LinearLayout dewlayout = (LinearLayout) getView().findViewById(ViewIds.dewPointRow);
                    dewlayout.setVisibility(View.VISIBLE);

                } else {
                    LinearLayout dewlayout = (LinearLayout) getView().findViewById(ViewIds.dewPointRow);
                    dewlayout.setVisibility(View.GONE);
                }

                if (!ErrorLogger.isEmpty(this.getDayData(dayIndex).visibility)) {
                    // The visibility string is passed to formatDistance without being parsed,
                    // together with the user's distance unit.
                    visTextView.setText(WeatherUtils.formatDistance(this.getDayData(dayIndex).visibility, UnitConverter.getDistanceUnit(AppHolder.getInstance().getDistanceUnitPref())));

                    LinearLayout visLayout = (LinearLayout) getView().findViewById(ViewIds.visibilityRow);
                    visLayout.setVisibility(View.VISIBLE);

                } else {
                    LinearLayout visLayout = (LinearLayout) getView().findViewById(ViewIds.visibilityRow);
                    visLayout.setVisibility(View.GONE);
                }

                // This is the age of the whole data set, taken from its last-update time in
                // milliseconds, not the age of this day's entry.
                lastUpdateTextView.setText(TimeAgoFormatter.formatTimeAgo(getActivity(), getWeatherData().getLastUpdate().getTimeInMillis()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshEnd() {
        // A finished refresh redraws the page in the same way as a refresh that has just started.
        onRefreshStart();
    }

    @Override
    public int getAccentRes() {
        // The method returns 0 when the lookup throws, for example when dayIndex lies past the end
        // of the forecast.
        int topColor = 0;

        try {
            topColor = WeatherIcons.getIconThemeResId(this.getDayData(dayIndex).condition, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topColor;
    }

    @Override
    public void onClick(View v) {
        // No click action on the day details.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The returned view is this fragment's own layout, chosen by the compact preference; the
        // view built by the superclass call above is not used.
        View v = inflater.inflate(isCompactLayout() ? LayoutIds.dayDetailCompact : LayoutIds.dayDetail, container, false);

        try {
            // Both keys must be put into the arguments by whoever creates the fragment. getInt
            // returns 0 for a missing key, which means the first location and the first day.
            Bundle args = this.getArguments();

            if (args != null) {
                this.setLocationIndex(args.getInt("location_index"));
                dayIndex = args.getInt("forecast_day");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The entry is tagged with the location index, which tells apart the pages of different
        // locations in the log.
        AppHolder.getInstance().log("[wfa] fragment.onDestroyView " + this.getLocationIndex());
    }

    @Override
    public void onResume() {
        super.onResume();

        textColor = getResources().getColor(WeatherResourceIds.FIRST_RES_ID);

        // The page is redrawn on every resume, so unit, clock and moon-phase preferences changed
        // while it was paused appear at once.
        onRefreshStart();
    }
}
