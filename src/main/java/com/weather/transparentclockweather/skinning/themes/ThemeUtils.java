/*
 * Helpers for theme records. They map style and variant codes, build a Theme from a skin package's
 * string-array resource, and store or restore the current theme as a serialized string in
 * WidgetSettings.preferences. saveTheme and loadSavedTheme must be given the same key for a theme
 * to round-trip.
 */
package com.weather.transparentclockweather.skinning.themes;

import android.content.Context;

import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DeviceUtils;
import com.weather.utilities.Serializer;

public final class ThemeUtils {
	public static int getStyleValue(int style){
		// Styles 1 and 2 map to 80; any other value, including 0 or a negative one, maps to 100.
		int styleValue = 100;
		switch(style) {
		case 1:
		case 2:
			styleValue =80;
			break;
		default:
			break;
		}
		return styleValue;
	}

	public static int getVariantCode(String variant) {
		// Matching ignores case, and only trans 02 gives 2: Trans 02 yields 2, while trans 03 or
		// an empty string yields 1.
		variant = variant.toLowerCase();
		int variantInt = 1;
		if (variant.equals("trans 01")) {
			variantInt = 1;
		} else if (variant.equals("trans 02")) {
			variantInt = 2;
		} else {
			variantInt = 1;
		}
		return variantInt;
	}

	public static Theme loadThemeFromPackage(Context context, String packageName){		
		Theme t=null;
		try {
			// Reads one row, named skin_ plus DebugLog.formatTwoDigits(1), from the other
			// package's resources; a missing package, or a row with fewer than eighteen entries,
			// makes the result null.
			String[] skinRow = DeviceUtils.getResourceStringArray(context.getPackageManager().getResourcesForApplication(packageName), "skin_" + DebugLog.formatTwoDigits(1), "array",packageName);	            
			try {
				int variantInt = ThemeUtils.getVariantCode(skinRow[1]);
				String previewImage = skinRow[2];
				String clockFont = skinRow[3];
				int fontSize = DebugLog.parseIntSkipPrefix(skinRow[4]);
				int timeColor = DebugLog.parseColor(skinRow[7]);
				int timeStrokeColor = DebugLog.parseInvertedColor(skinRow[7]);
				int tempColor = DebugLog.parseColor(skinRow[8]);
				int extraWeatherColor = DebugLog.parseColor(skinRow[9]);
				int dateColor = DebugLog.parseColor(skinRow[10]);
				int systemInfoColor = DebugLog.parseColor(skinRow[11]);
				int eventColor = DebugLog.parseColor(skinRow[12]);
				int locationColor  = DebugLog.parseColor(skinRow[13]);
				int conditionColor = DebugLog.parseColor(skinRow[5]);
				int additionalSettings = DebugLog.parseColor(skinRow[14]);
				int fontStyle = DebugLog.parseColor(skinRow[15]);
				int iconSet = DebugLog.parseColor(skinRow[16]);
				String backgroundName = skinRow[17].trim();

				// The skin number is fixed at 1 here, and entries 0 and 6 of the row are not read.
				t=new Theme(1,variantInt, packageName, previewImage, clockFont, fontSize,timeColor, timeStrokeColor, tempColor, extraWeatherColor,dateColor,systemInfoColor,eventColor,locationColor,conditionColor,additionalSettings,fontStyle,iconSet,backgroundName);
			} catch (Exception e) {
				e.printStackTrace();
				t = null;
			}	  					
		} catch (Exception e) {
			e.printStackTrace();
			t = null;
		}
		return t;
	}
	
	/**
	 * A null theme is ignored, and a serialize failure leaves the stored value unchanged.
	 */
	public static void saveTheme(Theme t,String prefKey){
		if(t==null) return;
		try {
			// Serializing turns the whole theme into a single string, so it fits in a string
			// preference.
			String s =Serializer.serialize(t);
			WidgetSettings.preferences.putString(prefKey,s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Theme loadSavedTheme(String prefKey) {
		Theme t = null;
		try {
			String s = WidgetSettings.preferences.getString(prefKey, "");
			if (s.equals("") == false){
				try{
					t = (Theme) Serializer.deserialize(s);
					if (t != null) {
						return t;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A missing, empty or undeserializable value yields a default Theme; null is returned
			// only when reading the preference itself throws.
			t = new Theme();
		} catch (Exception e) {
			t = null;
		}
		return t;
	}
}
