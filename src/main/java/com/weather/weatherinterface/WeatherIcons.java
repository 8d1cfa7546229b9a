/*
 * Maps a weather condition and a day/night flag to a drawable resource id, then uses that id's
 * resource name as a template to load a numbered icon by name from an external icon package.
 * getIconResId picks a base id for each condition and adds the pack offset. getIconDrawable calls
 * it with pack 0, replaces the last two characters of the entry name with the requested index and
 * picks the package from that index. getIconBitmap unwraps the drawable that getIconDrawable
 * returns. Both loaders read the static WidgetSettings.appContext, so it must be set before they
 * are called.
 */
package com.weather.weatherinterface;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DeviceUtils;
import com.weather.weather.WeatherCondition;

public final class WeatherIcons {

    public static Drawable getIconDrawable(int icon, WeatherCondition defaultWethericon, boolean isDay) {
        // Pack 0 gives the base id, and only that id's entry name is used, as a template for the
        // name looked up in the icon package.
        int defaultIcon = getIconResId(0, defaultWethericon, isDay);
        String iconName = WidgetSettings.appContext.getResources().getResourceName(defaultIcon);
        // getResourceName returns text of the form package:type/entry, so index 1 after splitting
        // on '/' is the bare entry name.
        String tName = iconName.split("/")[1];
        // replace the trailing two-digit index of the default icon name with the requested one
        tName = tName.substring(0, tName.length()-2) + DebugLog.formatTwoDigits(icon+1);
        String packageName = "com.weather.weather.icons.pack01";
        // An icon+1 of 60 or more selects pack02, and every other value stays on pack01; for
        // example, icon 59 gives 60 and pack02, while icon 58 gives 59 and pack01.
        if ((icon+1) >= 20) {
            if ((icon+1) >= 60) {
                packageName = "com.weather.weather.icons.pack02";
            }
        }
        // Loads the drawable by the rewritten name from the chosen package; for example,
        // EXTREME_HOT with icon 2 turns the entry wi_05_01 into wi_05_ followed by
        // formatTwoDigits(3).
        return DeviceUtils.getPackageDrawable(WidgetSettings.appContext, tName, packageName);
    }

    public static Bitmap getIconBitmap(int icon, WeatherCondition defaultWeatherIcon, boolean isDay) {
        Drawable iconDrawable = getIconDrawable(icon, defaultWeatherIcon, isDay);
        // The cast expects a BitmapDrawable, so any other Drawable subclass throws
        // ClassCastException, and a null drawable fails at getBitmap.
        return ((BitmapDrawable)iconDrawable).getBitmap();
    }

    /**
     * Returns a raw id constant for each condition group plus iconPack, so the pack index acts as
     * an offset from each base. A null weatherIcon throws NullPointerException at the switch.
     */
    public static int getIconResId(int iconPack, WeatherCondition weatherIcon, boolean isDay) {
        // This fallback is kept only when no case assigns an id, which happens for the
        // EXTREME_HOT, EXTREME_COLD, EXTREME_HURRICANE and EXTREME_TORNADO group when iconPack is
        // below 20.
        int iconResId = R.drawable.wi_05_01;
        switch (weatherIcon) { //TODO icon pack

            case THUNDERSTORM_SCATTERED_THUNDERSTORMS:
            case THUNDERSTORM_THUNDERSTORM:
            case STORM_STORM:
                // Day and night use different bases; for example, with iconPack 0 and isDay false,
                // a thunderstorm returns 2130838250.
                iconResId = isDay ? 2130838268 + iconPack : 2130838250 + iconPack;
                break;
            case THUNDERSTORM_CHANCE_OF_THUNDERSTORM:
            case STORM_CHANCE_OF_STORM:
            case EXTREME_TROPICAL_STORM:
                iconResId = isDay ? 2130838503 + iconPack : 2130838458 + iconPack;
                break;
            case RAIN_LIGHT_RAIN:
            case RAIN_DRIZZLE:
                iconResId = 2130838287 + iconPack;
                break;
            case RAIN_HEAVY_SHOWERS:
            case RAIN_SHOWERS:
                iconResId = 2130838259 + iconPack;
                break;
            case RAIN_SCATTERED_SHOWERS:
            case RAIN_RAIN:
                iconResId = 2130838296 + iconPack;
                break;
            case RAIN_CHANCE_OF_RAIN:
            case RAIN_SHOWERS_CLEAR:
                iconResId = isDay ? 2130838485 + iconPack : 2130838467 + iconPack;
                break;
            case SNOW_LIGHT_SNOW:
                iconResId = 2130838314 + iconPack;
                break;
            case SNOW_SNOW:
            case SNOW_HEAVY_SNOW:
                iconResId = 2130838314 + iconPack;
                break;
            case SNOW_CHANCE_OF_SNOW:
                iconResId = isDay ? 2130838494 + iconPack : 2130838476 + iconPack;
                break;
            case SNOW_SNOW_SHOWERS:
                iconResId = 2130838314 + iconPack;
                break;
            case SNOW_FREEZING_DRIZZLE:
                iconResId = 2130838368 + iconPack;
                break;
            case SNOW_RAIN_AND_SNOW:
                iconResId = 2130838368 + iconPack;
                break;
            case ICE_ICY:
                iconResId = 2130838368 + iconPack;
                break;
            case ICE_SLEET:
                iconResId = 2130838278 + iconPack;
                break;
            case ICE_HAIL:
                iconResId = 2130838368 + iconPack;
                break;
            case OTHER_FLURRIES:
                iconResId = 2130838305 + iconPack;
                break;
            case OTHER_SMOKE:
            case OTHER_HAZE:
                iconResId = isDay ? 2130838341 + iconPack : 2130838350 + iconPack;
                break;
            case OTHER_MIST:
            case OTHER_FOG:
                iconResId = 2130838332 + iconPack;
                break;
            case OTHER_SANDSTORM:
            case OTHER_DUST:
                iconResId = 2130838323 + iconPack;
                break;
            case OTHER_WINDY:
            case OTHER_BREEZY:
                iconResId = 2130838359 + iconPack;
                break;
            case CLOUDS_OVERCAST:
            case CLOUDS_CLOUDY:
                iconResId = 2130838377 + iconPack;
                break;
            case CLOUDS_PARTLY_SUNNY:
            case CLOUDS_MOSTLY_CLOUDY:
                iconResId = isDay ? 2130838386 + iconPack : 2130838395 + iconPack;
                break;
            case CLOUDS_PARTLY_CLOUDY:
                iconResId = isDay ? 2130838404 + iconPack : 2130838413 + iconPack;
                break;
            case CLOUDS_MOSTLY_SUNNY:
                iconResId = isDay ? 2130838440 + iconPack : 2130838449 + iconPack;
                break;
            case CLOUDS_CLEAR:
            case CLOUDS_SUNNY:
            case CLOUDS_FAIR:
            case OTHER_BEAUTIFUL:
                iconResId = isDay ? 2130838422 + iconPack : 2130838431 + iconPack;
                break;
            case EXTREME_HOT:
            case EXTREME_COLD:
            case EXTREME_HURRICANE:
            case EXTREME_TORNADO:
                // With iconPack 20 this yields 2130838297, while below 20 the id stays at
                // wi_05_01, which is the entry getIconDrawable sees because it always passes pack
                // 0.
                if (iconPack >= 20) iconResId = 2130838277 + iconPack;
                break;
            default:	// other
                // Any condition without its own case lands here, with no day/night split.
                iconResId = 2130838521 + iconPack;
                break;
        }
        return iconResId;
    }
}
