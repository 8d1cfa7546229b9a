/*
 * Holds one calendar event instance as a mutable bean: a finder creates it, fills it through the
 * setters while reading a provider row, and callers read back the title, times, ids and flags.
 * Every field starts with a default (empty strings, zero times, event id -1), so an unfilled
 * instance can be returned to mean no event was found.
 */
package com.weather.utilities.calendar;

public final class CalendarEvent {
    private String title = "";
    private long startMillis = 0;
    /**
     * Stays -1 until setEventId is called, so -1 marks an instance that no row has filled.
     */
    private long eventId = -1;
    private String calendarTimezone = "";
    private String eventTimezone = "";
    private String eventEndTimezone = "";

    /**
     * Day numbers as the provider reports them, separate from the millisecond times below;
     * EventFinder compares endDay with a Julian day number.
     */
    private int startDay = 0;
    private int endDay = 0;
    private long beginMillis = 0;
    private long endMillis = 0;

    private boolean allDay = false;
    private boolean hasAlarm = false;
    private String location = "";
    private long color = 0;

    public CalendarEvent() {
    }

    public final void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public final void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setHasAlarm(boolean hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public final long getStartMillis() {
		return startMillis;
	}

	public final void setEndDay(int endDay) {
		this.endDay = endDay;
	}

	public final void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public final void setCalendarTimezone(String calendarTimezone) {
		this.calendarTimezone = calendarTimezone;
	}

	public final long getEventId() {
		return eventId;
	}

	public final void setBeginMillis(long beginMillis) {
		this.beginMillis = beginMillis;
	}

	public final void setEventTimezone(String eventTimezone) {
		this.eventTimezone = eventTimezone;
	}

	public final long getBeginMillis() {
		return beginMillis;
	}

	public final void setEndMillis(long endMillis) {
		this.endMillis = endMillis;
	}

	public final void setEventEndTimezone(String eventEndTimezone) {
		this.eventEndTimezone = eventEndTimezone;
	}

	public final long getEndMillis() {
		return endMillis;
	}

	public final void setColor(long color) {
		this.color = color;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

    public final boolean isAllDay() {
        return allDay;
    }

    /**
     * Takes no argument: the flag can be turned on but never cleared, so a reused instance keeps
     * it.
     */
    public final void setAllDay() {
        this.allDay = true;
    }

    public final int getEndDay() {
        return endDay;
    }

    public final String getLocation() { return location; }

    public final String getTitle() { return title; }

    @Override
    public final boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof CalendarEvent) {
            CalendarEvent other = (CalendarEvent) object;
            if (other.startDay == startDay &&
                    other.title.equals(title))
                equals = true;
        }
        return equals;
    }
}
