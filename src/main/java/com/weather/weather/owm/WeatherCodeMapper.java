/*
 * Translates numeric weather condition ids into the app's WeatherCondition values in one switch,
 * and any id not listed gives UNAVAILABLE. The ids are grouped by hundreds: 2xx thunderstorms, 3xx
 * and 5xx rain grades, 6xx snow and ice, 7xx mist, smoke, haze, dust and fog types, the 800s clear
 * to overcast, and the 900s extreme and wind categories.
 */
package com.weather.weather.owm;

import com.weather.weather.WeatherCondition;

public final class WeatherCodeMapper {
	public static WeatherCondition toCondition(int weatherId) {
		// Default for unlisted ids, so 299 and 805 both return UNAVAILABLE.
		WeatherCondition currentCondition = WeatherCondition.UNAVAILABLE;
		switch (weatherId) {
		case 200:
		case 201:
		case 202:
		case 211:
		case 212:
		case 221:
		case 230:
		case 231:
		case 232:
			currentCondition = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
			break;
		// 210 alone is a chance of thunderstorm; every other listed 2xx id is a full thunderstorm.
		case 210:
			currentCondition = WeatherCondition.THUNDERSTORM_CHANCE_OF_THUNDERSTORM;
			break;
		// The listed 3xx ids split two ways: 300, 301, 310 and 311 are light rain, and the rest
		// are rain.
		case 300:
		case 301:
		case 310:
		case 311:
			currentCondition = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 302:
		case 312:
		case 313:
		case 314:
		case 321:
			currentCondition = WeatherCondition.RAIN_RAIN;
			break;
		// 500, 501 and 520 are light rain; 502, 521 and 531 are showers; 503, 504 and 522 are
		// heavy showers; 511 maps to freezing drizzle under snow.
		case 500:
		case 501:
			currentCondition = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 502:
			currentCondition = WeatherCondition.RAIN_SHOWERS;
			break;
		case 503:
		case 504:
			currentCondition = WeatherCondition.RAIN_HEAVY_SHOWERS;
			break;
		case 511:
			currentCondition = WeatherCondition.SNOW_FREEZING_DRIZZLE;
			break;
		case 520:
			currentCondition = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 521:
		case 531:
			currentCondition = WeatherCondition.RAIN_SHOWERS;
			break;
		case 522:
			currentCondition = WeatherCondition.RAIN_HEAVY_SHOWERS;
			break;
		// 600 is light snow, 601 snow, and 602 and 622 heavy snow; 611 is sleet, 616 rain and
		// snow, and the other listed 6xx ids snow showers.
		case 600:
			currentCondition = WeatherCondition.SNOW_LIGHT_SNOW;
			break;
		case 601:
			currentCondition = WeatherCondition.SNOW_SNOW;
			break;
		case 602:
			currentCondition = WeatherCondition.SNOW_HEAVY_SNOW;
			break;
		case 611:
			currentCondition = WeatherCondition.ICE_SLEET;
			break;
		case 612:
		case 615:
		case 620:
		case 621:
			currentCondition = WeatherCondition.SNOW_SNOW_SHOWERS;
			break;
		case 616:
			currentCondition = WeatherCondition.SNOW_RAIN_AND_SNOW;
			break;
		case 622:
			currentCondition = WeatherCondition.SNOW_HEAVY_SNOW;
			break;
		// 731, 761 and 762 all map to dust.
		case 701:
			currentCondition = WeatherCondition.OTHER_MIST;
			break;
		case 711:
			currentCondition = WeatherCondition.OTHER_SMOKE;
			break;
		case 721:
			currentCondition = WeatherCondition.OTHER_HAZE;
			break;
		case 731:
			currentCondition = WeatherCondition.OTHER_DUST;
			break;
		case 741:
			currentCondition = WeatherCondition.OTHER_FOG;
			break;
		case 751:
			currentCondition = WeatherCondition.OTHER_SANDSTORM;
			break;
		case 761:
			currentCondition = WeatherCondition.OTHER_DUST;
			break;
		case 762:
			currentCondition = WeatherCondition.OTHER_DUST;
			break;
		case 771:
			currentCondition = WeatherCondition.OTHER_WINDY;
			break;
		case 781:
			currentCondition = WeatherCondition.EXTREME_TORNADO;
			break;
		// 801, 802 and 803 all give partly cloudy, so the differences among them are lost.
		case 800:
			currentCondition = WeatherCondition.CLOUDS_CLEAR;
			break;
		case 801:
			currentCondition = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
			break;
		case 802:
			currentCondition = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
			break;
		case 803:
			currentCondition = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
			break;
		case 804:
			currentCondition = WeatherCondition.CLOUDS_OVERCAST;
			break;
		// 900 shares the tornado value with 781.
		case 900:
			currentCondition = WeatherCondition.EXTREME_TORNADO;
			break;
		case 901:
			currentCondition = WeatherCondition.EXTREME_TROPICAL_STORM;
			break;
		case 902:
			currentCondition = WeatherCondition.EXTREME_HURRICANE;
			break;
		case 903:
			currentCondition = WeatherCondition.EXTREME_COLD;
			break;
		case 904:
			currentCondition = WeatherCondition.EXTREME_HOT;
			break;
		case 905:
			currentCondition = WeatherCondition.OTHER_WINDY;
			break;
		case 906:
			currentCondition = WeatherCondition.ICE_HAIL;
			break;
		// From 951 to 962: 951 is beautiful, 952–955 breezy, 956 windy, 960 storm, and the rest
		// tropical storm or hurricane.
		case 951:
			currentCondition = WeatherCondition.OTHER_BEAUTIFUL;
			break;
		case 952:
			currentCondition = WeatherCondition.OTHER_BREEZY;
			break;
		case 953:
			currentCondition = WeatherCondition.OTHER_BREEZY;
			break;
		case 954:
			currentCondition = WeatherCondition.OTHER_BREEZY;
			break;
		case 955:
			currentCondition = WeatherCondition.OTHER_BREEZY;
			break;
		case 956:
			currentCondition = WeatherCondition.OTHER_WINDY;
			break;
		case 957:
			currentCondition = WeatherCondition.EXTREME_TROPICAL_STORM;
			break;
		case 958:
			currentCondition = WeatherCondition.EXTREME_TROPICAL_STORM;
			break;
		case 959:
			currentCondition = WeatherCondition.EXTREME_HURRICANE;
			break;
		case 960:
			currentCondition = WeatherCondition.STORM_STORM;
			break;
		case 961:
			currentCondition = WeatherCondition.EXTREME_TROPICAL_STORM;
			break;
		case 962:
			currentCondition = WeatherCondition.EXTREME_HURRICANE;
			break;
		}
		// Callers pass Integer.parseInt of an attribute, so a non-numeric id fails before it
		// reaches this method.
		return currentCondition;
	}
}
