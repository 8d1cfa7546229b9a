/*
 * Lists weather providers, each with a fixed numeric code one greater than its ordinal, from MSN
 * at 1 to FORECA at 7.
 */
package com.weather.weather;

public enum WeatherProvider {
	MSN(1),
	OWM(2),
	WWO_NOT_USED(3),
	CustomWeather(4),
    WUN(5),
    YR(6),
    FORECA(7);

    public final int providerCode;

    WeatherProvider(int providerCode) {
        this.providerCode = providerCode;
    }
}
