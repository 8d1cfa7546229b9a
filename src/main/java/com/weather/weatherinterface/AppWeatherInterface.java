/*
 * Implements AppInterface so the shared weather code can read this app's settings, units, icons,
 * backgrounds, directories and broadcast action names, and report task progress back to it.
 * Instances hold no state of their own: every method reads or writes the static fields of
 * WidgetSettings, mostly the preferences store with a fallback default, so
 * WidgetSettings.preferences and appContext must be set before most calls. Only getDateFormat,
 * areAlertsEnabled and isAlertEnabled check for a null preferences store. Two shared counters
 * track pending work: onTaskStarted/onTaskFinished for weather tasks and beginTask/endTask for
 * alert tasks. Both decrements stop at zero.
 */
package com.weather.weatherinterface;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.transparentclockweather.support.DrawingHelper;
import com.weather.utilities.SoundPlayer;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherProvider;
import com.weather.weather.support.AppInterface;
import com.weather.weather.support.UnitConverter;

import java.io.File;
import java.util.Locale;

public final class AppWeatherInterface
  implements AppInterface
{
  private static final String appPrefix = "tcw";
  private static final int requestCode = 101;
  /**
   * All broadcast actions share the "com.weather.tcw." prefix, so receivers must use these exact
   * strings.
   */
  private static final String locationUpdatedAction = "com.weather." + appPrefix + ".LOCATION_UPDATED";
  private static final String pageLoadedAction = "com.weather." + appPrefix + ".weather.page.loaded";
  private static final String timeChangedAction = "com.weather." + appPrefix + ".time.changed";
  private static final String weatherUpdatedAction;
  private static final String pullToRefreshAction = "com.weather." + appPrefix + ".weather.ptr.set";
  /**
   * Same text as the literal key used by getLastCondition and setCondition, so a change must be
   * made in all three places.
   */
  private static final String lastWeatherConditionKey = "last_wa_condition";

    static
  {
      // Built from the same prefix as the other actions, and returned by getBroadcastAction.
      weatherUpdatedAction = "com.weather." + appPrefix + ".WEATHER_UPDATED";
  }

  public AppWeatherInterface(String source)
  {
    Log.d("transwclock", "WeatherInterface created from " + source);
  }

  
  public String getBroadcastAction()
  {
	  return weatherUpdatedAction;
  }

  public Class getDetailActivity()
  {
    return WeatherFutureForecastActivity.class;
  }

  public String getDailyDateFormat()
  {
    return WidgetSettings.preferences.getString("dailyForecastDateFormat", "M/d");
  }

  public void onTaskStarted()
  {
	  // This is a shared static counter, so each start should be paired with one onTaskFinished.
	  WidgetSettings.pendingWeatherTasks++;
  }

  public void onTaskFinished() {
    if (WidgetSettings.pendingWeatherTasks > 0)
      WidgetSettings.pendingWeatherTasks--;
  }

  public void beginTask()
  {
	  // The logged value is computed before the increment, so it shows the count the counter is
	  // about to reach.
	  DebugLog.log("+++ Incrementing weatherAlertsAsyncTasks counter to " + (WidgetSettings.pendingAlertTasks+1));
	  WidgetSettings.pendingAlertTasks++;
  }

  public void endTask()
  {
	  DebugLog.log("--- Decrementing weatherAlertsAsyncTasks counter to " + (WidgetSettings.pendingAlertTasks-1));
	  // The guard keeps the alert counter at zero or above when endTask is called more often than
	  // beginTask.
	  if (WidgetSettings.pendingAlertTasks > 0)
		  WidgetSettings.pendingAlertTasks--;
  }

  public String getLocationUpdateAction()
  {
	  return (locationUpdatedAction);
  }

  public int getPendingTaskCount()
  {
	  // This is the alert counter kept by beginTask/endTask, not pendingWeatherTasks.
	  return WidgetSettings.pendingAlertTasks;
  }

  public File getDataDir() {
    // Only wraps the configured path, and does not create the directory.
    return new File(com.weather.transparentclockweather.support.AppConfig.getAppDirectory());
  }

  

  public String getDistanceUnitPref() {
    // Lowercased, so a stored "MI" is returned as "mi", and the same holds for getPressureUnit and
    // getWindUnit.
    return (WidgetSettings.preferences.getString("visibilityUnit", "mi").toLowerCase());
  }

  public String getPrecipitationUnit() {
    // There is no precipitation unit preference: Celsius users get millimetres, others inches.
    return (UnitConverter.isMetric() ? "mm" : "in");
  }

  public boolean useDrawableIcons() {
    // Icon themes 20 and above come from the add-on icon packs, which are loaded as drawables.
    return (DrawingHelper.getThemeIndex() >= 20);
  }

  public String getPressureUnit()
  {
    return (WidgetSettings.preferences.getString("pressureUnit", "atm").toLowerCase());
  }

  public void trackFetch()
  {
    try
    {
      // Any Exception thrown while building the helper is printed and swallowed, so tracking never
      // throws one to the fetching code.
      new AnalyticsHelper();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean useCompactLayout()
  {
    return WidgetSettings.preferences.getBoolean("newForecastLayout", true);
  }
  /**
   * Gives the same answer as isMetric, since both delegate to UnitConverter.isMetric.
   */
  public boolean isCelsius() { return UnitConverter.isMetric();
    }

  public CharSequence getDateFormat() {
    if (WidgetSettings.preferences != null) {
      return (WidgetSettings.preferences.getString("widget_date_format", "EEEE, MMMM dd"));
    }
    // The fallback is the same pattern as the preference default, so the format does not change
    // when preferences are not yet loaded.
    return "EEEE, MMMM dd";
  }

  public boolean areAlertsEnabled()
  {
    if (WidgetSettings.preferences != null) {
      return (WidgetSettings.preferences.getBoolean("weatherAlerts", true));
    }
    // Alerts default to on when preferences exist, but report off while the store is null.
    return false;
  }

  public WeatherCondition getLastCondition()
  {
    int conditionId = WidgetSettings.preferences.getInt("last_wa_condition", WeatherCondition.UNAVAILABLE.labelIndex);
    // The stored labelIndex is used as a position in values(), so an index outside the enum's
    // range throws ArrayIndexOutOfBoundsException. When nothing is stored, UNAVAILABLE's
    // labelIndex is read instead.
    return WeatherCondition.values()[conditionId];
  }

  public int getIconResId(WeatherCondition condition, boolean night)
  {
    // The theme index from DrawingHelper is shifted down by one before the WeatherIcons lookup.
    // getIconDrawable applies the same shift.
    int widgetTheme = DrawingHelper.getThemeIndex() - 1;
    return (WeatherIcons.getIconResId(widgetTheme, condition, night));
  }

  public Context getContext()
  {
    return (WidgetSettings.appContext);
  }

  public void setCondition(WeatherCondition condition) {
    // Stores labelIndex, which getLastCondition later uses as an index into values().
    WidgetSettings.preferences.putInt("last_wa_condition", condition.labelIndex);
  }

  public void log(String message) {
    DebugLog.log(message);
  }

  public void setScrollAtTop(boolean enabled)
  {
    // Receivers must listen for pullToRefreshAction and read the boolean "enable" extra.
    Intent intent = new Intent(pullToRefreshAction);
    intent.putExtra("enable", enabled);

    WidgetSettings.appContext.sendBroadcast(intent);
  }

  public void setLocationUpdating(boolean enabled) {
    // Only records the flag in WidgetSettings, and starts no location request here.
    WidgetSettings.locationNeedsUpdate = enabled;
  }

  public Drawable getIconDrawable(WeatherCondition condition, boolean night) {
    // Uses the same shifted theme index as getIconResId, so drawable and resource-id icons come
    // from the same theme.
    int widgetTheme = DrawingHelper.getThemeIndex() - 1;
    return (WeatherIcons.getIconDrawable(widgetTheme, condition, night));
  }

  public boolean useGpsLocation() {
    return (WidgetSettings.preferences.getBoolean("useGpsLocation", false));
  }

  public WeatherProvider getProvider()
  {
    return (AppConfig.getServer());
  }

  public File getDirectory(String name) {
    // getDir creates the directory if needed and returns a directory, not a plain file.
    return WidgetSettings.appContext.getDir(name, Context.MODE_PRIVATE);
  }

  public String getAddressLanguage() {
    // Fixed at English whatever getLanguage returns.
    return ("en");
  }

  public String getLanguage() {
    String language;
    // An empty or unset preference means follow the device. On a device set to German, for
    // example, this returns "de".
    if (WidgetSettings.preferences.getString("weatherLanguage", "").equals("")) {
      language = Locale.getDefault().getLanguage();
    }
    else
    {
      language = WidgetSettings.preferences.getString("weatherLanguage", "");
    }

    return (language);
  }

  public void playLocationChangedSound()
  {
    if (WidgetSettings.preferences.getBoolean("notifyOnLocationChanges", false)) {
      // Uses the same preference as notifyOnLocationChanges, so the sound plays only when that
      // setting is on.
      SoundPlayer.play(WidgetSettings.appContext, R.raw.location_changed);
    }
  }

  public boolean showMoonPhase() {
    return (WidgetSettings.preferences.getBoolean("displayMoonPhase", true));
  }

  public boolean showMoonPhaseIfDay() {
    return (WidgetSettings.preferences.getBoolean("displayMoonPhaseIfDay", false));
  }

  public String getTimeChangedAction()
  {
      return (timeChangedAction);
  }

  public String getTimeFormat()
  {
    boolean is24Hour = WidgetSettings.preferences.getBoolean("display24HourTime", false);
    // With the preference on, 14:05 prints as "14:05", otherwise as "2:05 PM". is24HourClock reads
    // the same key.
    return (is24Hour ? "HH:mm" : "h:mm a");
  }

  public boolean showLocationTimezone()
  {
    return (WidgetSettings.preferences.getBoolean("displayLocationTimezone", true));
  }

  public boolean isMetric() {
    return (UnitConverter.isMetric());
  }

  public boolean is24HourClock() {
    return WidgetSettings.preferences.getBoolean("display24HourTime", false);
  }

  public String getWindUnit() {
    return WidgetSettings.preferences.getString("windSpeedUnit", "mph").toLowerCase();
  }

  public String getCacheDirectory() {
    String cacheDirectory;
    // The path is public external storage with a fixed folder name, not an app-private directory.
    String storageDirectory = Environment.getExternalStorageDirectory().toString() + "/TransparentClockWeather";
    try
    {
      File myDir = new File(storageDirectory);
      if (!myDir.exists()) {
        // The result of mkdirs is not checked: the path is returned either way, and only a thrown
        // exception leads to the storage root being used instead.
        myDir.mkdirs();
      }

      cacheDirectory = storageDirectory;
    } catch (Exception e) {
      storageDirectory = Environment.getExternalStorageDirectory().toString();
      cacheDirectory = storageDirectory;
    }

    return cacheDirectory;
  }

  public String getTemperatureUnit() {
    // Returned as stored, without the lowercasing applied to the distance, pressure and wind
    // units.
    return WidgetSettings.preferences.getString("temperatureUnit", "f");
  }

  public boolean showExtraWeatherInfo()
  {
    return (WidgetSettings.preferences.getBoolean("displayExtraWeatherInfo", true));
  }

  public void setShowExtraWeatherInfo(boolean enabled)
  {
    WidgetSettings.preferences.putBoolean("displayExtraWeatherInfo", enabled);
  }

  public boolean isDebug() {
    return (WidgetSettings.loggingEnabled);
  }

  // Background drawable ids per condition; the night variant directly follows the day one.
  public int getBackgroundResId(WeatherCondition condition, boolean night) {
    // The theme preference is a one-based number stored as a string, and parseInt throws
    // NumberFormatException on anything non-numeric. For example, theme "1" gives offset 0, so a
    // clear night returns 2130838217 + 1 = 2130838218, while theme "3" on a clear day returns
    // 2130838217 + 2.
    int themeOffset = Integer.parseInt(WidgetSettings.preferences.getString("weatherBackgroundTheme", "1")) - 1;

    switch (condition)
    {
    // Each case adds the theme offset to a base id, plus one more for night.
    case CLOUDS_CLEAR:
    case CLOUDS_FAIR:
    case OTHER_BEAUTIFUL:
      if (night) ++themeOffset;
      return (2130838217 + themeOffset);
    case RAIN_CHANCE_OF_RAIN:
    case RAIN_SHOWERS_CLEAR:
      if (night) ++themeOffset;
      return (2130838211 + themeOffset);
    case CLOUDS_SUNNY:
      if (night) ++themeOffset; 
      return (2130838245 + themeOffset);
    case CLOUDS_MOSTLY_SUNNY:
      if (night) ++themeOffset; 
      return (2130838233 + themeOffset);
    case CLOUDS_PARTLY_CLOUDY:
      if (night) ++themeOffset;
      return (2130838233 + themeOffset);
    case CLOUDS_MOSTLY_CLOUDY:
    case CLOUDS_PARTLY_SUNNY:
      if (night) ++themeOffset;
      return (2130838231 + themeOffset);
    case EXTREME_TROPICAL_STORM:
    case STORM_CHANCE_OF_STORM: 
    case THUNDERSTORM_CHANCE_OF_THUNDERSTORM:
      if (night) ++themeOffset;
      return (2130838215 + themeOffset);
    case RAIN_RAIN:
    case RAIN_SCATTERED_SHOWERS:
    case RAIN_SHOWERS:
    case RAIN_HEAVY_SHOWERS:
      if (night) ++themeOffset;
      return (2130838235 + themeOffset);
    case RAIN_DRIZZLE: 
    case RAIN_LIGHT_RAIN:
      if (night) ++themeOffset;
      return (2130838227 + themeOffset);
    case SNOW_CHANCE_OF_SNOW:
      // Here night does not change the offset, so day and night get the same id.
      return (2130838214 + themeOffset);
    case CLOUDS_CLOUDY:
    case CLOUDS_OVERCAST: 
      if (night) ++themeOffset;
      return (2130838219 + themeOffset);
    case STORM_STORM:
    case THUNDERSTORM_THUNDERSTORM:
    case THUNDERSTORM_SCATTERED_THUNDERSTORMS:
      if (night) ++themeOffset;
      return (2130838247 + themeOffset);
    case ICE_SLEET: 
      if (night) ++themeOffset;
      return (2130838239 + themeOffset);
    case SNOW_SNOW:
    case SNOW_HEAVY_SNOW:  
    case SNOW_SNOW_SHOWERS:
    case SNOW_LIGHT_SNOW: 
      if (night) ++themeOffset;
      return (2130838243 + themeOffset);
    case ICE_ICY:
    case ICE_HAIL:
    case SNOW_RAIN_AND_SNOW:
    case SNOW_FREEZING_DRIZZLE:
      if (night) ++themeOffset;
      return (2130838225 + themeOffset);
    case OTHER_DUST: 
    case OTHER_SANDSTORM:
      if (night) ++themeOffset;
      return (2130838237 + themeOffset);
    case OTHER_FOG:  
    case OTHER_HAZE:
      if (night) ++themeOffset;
      return (2130838223 + themeOffset);
    case OTHER_MIST: 
      if (night) ++themeOffset;
      return (2130838229 + themeOffset);
    case OTHER_SMOKE:
      if (night) ++themeOffset;
      return (2130838241 + themeOffset);
    case OTHER_FLURRIES:
      if (night) ++themeOffset;
      return (2130838221 + themeOffset);
    case OTHER_WINDY: 
      if (night) ++themeOffset;
      return (2130838237 + themeOffset);
    }
    // Conditions not listed above, such as UNAVAILABLE, fall through to this base with the theme
    // offset but no night shift.
    return (2130838249 + themeOffset);
  }

  public boolean notifyOnLocationChanges()
  {
    return (WidgetSettings.preferences.getBoolean("notifyOnLocationChanges", false));
  }

  public boolean isAlertEnabled(String id) {
    if (WidgetSettings.preferences != null) {
      // Each alert id is its own boolean preference key, off by default and off while preferences
      // are null.
      return (WidgetSettings.preferences.getBoolean(id, false));
    }
    return false;
  }

  public boolean getUseMyLocation() {
    // A different key from useGpsLocation, and it defaults to true where that one defaults to
    // false.
    return (WidgetSettings.preferences.getBoolean("useMyLocation", true));
  }
}
