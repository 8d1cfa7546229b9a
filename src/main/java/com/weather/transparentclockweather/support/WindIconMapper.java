/*
 * Turns a wind direction in degrees, given as text, into one of sixteen compass-point arrow
 * drawables.
 */
package com.weather.transparentclockweather.support;

import com.weather.transparentclockweather.R;

public final class WindIconMapper {

    /**
     * Parses the text as a double and truncates toward zero: "247,6" becomes 247.6 and then 247,
     * which lies in the 236 to 258 band and gives the WSW icon. Unparseable text is read as 0 and
     * gets the north icon.
     */
    public static int getWindIconRes(String windDirectionStr) {
        int windIconRes = R.drawable.ic_w_wind_n_0; // default value

        // In some languages a comma is used as decimal separator
        windDirectionStr = windDirectionStr.replace(",", ".");

        int wndDir = 0;
        try {
            wndDir = (int) Double.parseDouble(windDirectionStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // keep default value
        }

        // Each band is about 22.5 degrees wide and centred on its compass point, so east covers 79
        // to 100; north covers 0 to 10 and 350 and above through the default, and negative values
        // also fall to north.
        if (wndDir >= 11 && wndDir <= 349) {
            if (wndDir < 34) {
                windIconRes = R.drawable.ic_w_wind_nne_0;
            } else if (wndDir < 56) {
                windIconRes = R.drawable.ic_w_wind_ne_0;
            } else if (wndDir < 79) {
                windIconRes = R.drawable.ic_w_wind_ene_0;
            } else if (wndDir < 101) {
                windIconRes = R.drawable.ic_w_wind_e_0;
            } else if (wndDir < 124) {
                windIconRes = R.drawable.ic_w_wind_ese_0;
            } else if (wndDir < 146) {
                windIconRes = R.drawable.ic_w_wind_se_0;
            } else if (wndDir < 169) {
                windIconRes = R.drawable.ic_w_wind_sse_0;
            } else if (wndDir < 191) {
                windIconRes = R.drawable.ic_w_wind_s_0;
            } else if (wndDir < 214) {
                windIconRes = R.drawable.ic_w_wind_ssw_0;
            } else if (wndDir < 236) {
                windIconRes = R.drawable.ic_w_wind_sw_0;
            } else if (wndDir < 259) {
                windIconRes = R.drawable.ic_w_wind_wsw_0;
            } else if (wndDir < 281) {
                windIconRes = R.drawable.ic_w_wind_w_0;
            } else if (wndDir < 304) {
                windIconRes = R.drawable.ic_w_wind_wnw_0;
            } else if (wndDir < 326) {
                windIconRes = R.drawable.ic_w_wind_nw_0;
            } else if (wndDir <= 349) {
                windIconRes = R.drawable.ic_w_wind_nnw_0;
            }
        }
        return windIconRes;
    }


}
