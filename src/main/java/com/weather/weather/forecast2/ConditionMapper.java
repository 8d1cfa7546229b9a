package com.weather.weather.forecast2;

import com.weather.weather.WeatherCondition;

public final class ConditionMapper {
	
	/**
	 * Null or non-numeric input makes Integer.parseInt throw, giving UNAVAILABLE, as does any code
	 * outside 0 to 47.
	 */
	public static WeatherCondition parseCondition(String conditionCode) {
		int parsedConditionCode = 0;
		try {
			parsedConditionCode = Integer.parseInt(conditionCode);
		} catch (NumberFormatException e) {
			return WeatherCondition.UNAVAILABLE;
		}
		
		// Several codes share one target, for example 3, 4, 38 and 47 all give
		// THUNDERSTORM_THUNDERSTORM, so the mapping cannot be reversed.
		WeatherCondition val = WeatherCondition.UNAVAILABLE;
		switch (parsedConditionCode) {
			case 0: // tornado
				val = WeatherCondition.EXTREME_TORNADO;
				break;
			case 1: // tropical storm
				val = WeatherCondition.EXTREME_TROPICAL_STORM;
				break;
			case 2: // hurricane
				val = WeatherCondition.EXTREME_HURRICANE;
				break;
			case 3: // severe thunderstorms
				val = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
				break;
			case 4: // thunderstorms
				val = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
				break;
			case 5: // mixed rain and snow
				val = WeatherCondition.SNOW_RAIN_AND_SNOW;
				break;
			case 6: // mixed rain and sleet
				val = WeatherCondition.ICE_SLEET;
				break;
			case 7: // mixed snow and sleet
				val = WeatherCondition.SNOW_RAIN_AND_SNOW;
				break;
			case 8: // freezing drizzle
				val = WeatherCondition.SNOW_FREEZING_DRIZZLE;
				break;
			case 9: // drizzle
				val = WeatherCondition.RAIN_DRIZZLE;
				break;
			case 10: // freezing rain
				val = WeatherCondition.SNOW_FREEZING_DRIZZLE;
				break;
			case 11: // showers
				val = WeatherCondition.RAIN_SHOWERS;
				break;
			case 12: // showers
				val = WeatherCondition.RAIN_RAIN;
				break;
			case 13: // snow flurries
				val = WeatherCondition.SNOW_LIGHT_SNOW;
				break;
			case 14: // light snow showers
				val = WeatherCondition.SNOW_SNOW_SHOWERS;
				break;
			case 15: // blowing snow
				val = WeatherCondition.SNOW_HEAVY_SNOW;
				break;
			case 16: // snow
				val = WeatherCondition.SNOW_HEAVY_SNOW;
				break;
			case 17: // hail
				val = WeatherCondition.ICE_HAIL;
				break;
			case 18: // sleet
				val = WeatherCondition.ICE_SLEET;
				break;
			case 19: // dust
				val = WeatherCondition.OTHER_SANDSTORM;
				break;
			case 20: // foggy
				val = WeatherCondition.OTHER_FOG;
				break;
			case 21: // haze
				val = WeatherCondition.OTHER_HAZE;
				break;
			case 22: // smoky
				val = WeatherCondition.OTHER_SMOKE;
				break;
			case 23: // blustery
				// Codes 23 and 44 map explicitly to UNAVAILABLE, the same result as an unknown
				// code.
				val = WeatherCondition.UNAVAILABLE;
				break;
			case 24: // windy
				val = WeatherCondition.OTHER_WINDY;
				break;
			case 25: // cold
				val = WeatherCondition.ICE_ICY;
				break;
			case 26: // cloudy
				val = WeatherCondition.CLOUDS_CLOUDY;
				break;
			case 27: // mostly cloudy (night)
				// The day and night pairs 27/28 and 29/30 collapse to one value each, while 31/32
				// and 33/34 map to different values.
				val = WeatherCondition.CLOUDS_MOSTLY_CLOUDY;
				break;
			case 28: // mostly cloudy (day)
				val = WeatherCondition.CLOUDS_MOSTLY_CLOUDY;
				break;
			case 29: // partly cloudy (night)
				val = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
				break;
			case 30: // partly cloudy (day)
				val = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
				break;
			case 31: // clear (night)
				val = WeatherCondition.CLOUDS_CLEAR;
				break;
			case 32: // sunny
				val = WeatherCondition.CLOUDS_SUNNY;
				break;
			case 33: // fair (night)
				val = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
				break;
			case 34: // fair (day)
				val = WeatherCondition.CLOUDS_FAIR;
				break;
			case 35: // mixed rain and hail
				val = WeatherCondition.ICE_HAIL;
				break;
			case 36: // hot
				val = WeatherCondition.EXTREME_HOT;
				break;
			case 37: // isolated thunderstorms
				val = WeatherCondition.THUNDERSTORM_SCATTERED_THUNDERSTORMS;
				break;
			case 38: // scattered thunderstorms
				val = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
				break;
			case 39: // scattered showers (day)
				val = WeatherCondition.RAIN_SCATTERED_SHOWERS;
				break;
			case 40: // heavy rain
				val = WeatherCondition.RAIN_HEAVY_SHOWERS;
				break;
			case 41: // scattered snow showers (day)
				val = WeatherCondition.SNOW_SNOW_SHOWERS;
				break;
			case 42: // heavy snow
				val = WeatherCondition.SNOW_HEAVY_SNOW;
				break;
			case 43: // heavy snow
				val = WeatherCondition.SNOW_HEAVY_SNOW;
				break;
			case 44: // partly cloudy
				val = WeatherCondition.UNAVAILABLE;
				break;
			case 45: // scattered showers (night)
				val = WeatherCondition.RAIN_SCATTERED_SHOWERS;
				break;
			case 46: // scattered snow showers (night)
				val = WeatherCondition.SNOW_SNOW_SHOWERS;
				break;
			case 47: // isolated thundershowers
				val = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
				break;
			default:
				val = WeatherCondition.UNAVAILABLE;
		}
		return val;
	}
	
}
