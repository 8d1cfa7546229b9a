// Stand-in for the InMobi SDK's InMobi (4.x API): initialising records the app id and log level;
// nothing is contacted.
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi {
	private static String appId = null;
	private static LOG_LEVEL logLevel = null;

	private InMobi() {
	}

	public static void initialize(Activity activity, String appId) {
		InMobi.appId = appId;
	}

	public static void setLogLevel(LOG_LEVEL logLevel) {
		InMobi.logLevel = logLevel;
	}

	public enum LOG_LEVEL {
		DEBUG
	}
}
