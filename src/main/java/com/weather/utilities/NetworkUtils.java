/*
 * All three methods read the active network through NetworkHelper, where null means there is no
 * active network. Only a connected network counts, so one that is still connecting gives false.
 */
package com.weather.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weather.transparentclockweather.support.NetworkHelper;

/**
 * Connection state from the active network.
 */
public final class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = NetworkHelper.getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = NetworkHelper.getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 1 when the active network is a connected Wi-Fi, 0 for any other active network, -1 when
	 * there is no active network.
	 */
	public static int getWifiStatus(Context context) {
		NetworkInfo info = NetworkHelper.getActiveNetworkInfo(context);
		if (info == null)
			return -1;
		// Example: connected mobile data gives 0, connected Wi-Fi gives 1, and Wi-Fi that is still
		// connecting gives 0.
		return isWifiConnected(context) ? 1 : 0;
	}
}
