/*
 * Abstract callback reporting whether a request succeeded, with its caller context and request id.
 */
package com.weather.weather;

import android.content.Context;

public abstract class ResultCallback {
    public abstract void onResult(Context caller, boolean success, int requestId);
}
