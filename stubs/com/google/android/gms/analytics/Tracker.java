// Stand-in for Google Play services' analytics Tracker: only the type is used (a field that stays
// null); it records and sends nothing.
package com.google.android.gms.analytics;

/**
 * An empty class, unlike the real Tracker, which has methods such as send and set for recording
 * hits.
 */
public class Tracker {
}
