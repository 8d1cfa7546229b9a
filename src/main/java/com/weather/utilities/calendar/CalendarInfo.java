/*
 * Immutable description of one system calendar, built from its id, name and color; visible and
 * enabled are always true, and key is derived from the id, so id 7 gives "calendar_7".
 */
package com.weather.utilities.calendar;

public final class CalendarInfo {
	public final boolean visible;
	public final int id;
	public final int color;
	public final String displayName;
	public final String key;
	public final boolean enabled;
	
	public CalendarInfo(int id, String displayName, int color) {
		this.visible = true;
		this.id = id;
		this.color = color;
		this.displayName = displayName;
		this.key = String.format("calendar_%d", id);
		
		// Whether events belonging to this calendar are included.
		this.enabled = true;
	}
}
