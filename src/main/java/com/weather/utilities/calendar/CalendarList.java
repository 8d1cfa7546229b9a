/*
 * Keeps calendar ids, names and checked flags in three parallel lists that add extends together,
 * so one index addresses the same calendar in all three.
 */
package com.weather.utilities.calendar;

import java.util.ArrayList;

public final class CalendarList {
	private ArrayList ids = null;
	private ArrayList names = null;
	private ArrayList checked = null;

	public CalendarList() {
		ids = new ArrayList();
		names = new ArrayList();
		checked = new ArrayList();
	}

	public final int getCount() {
		return ids == null ? 0 : (int) ids.size();
	}

	
	/**
	 * An index at or past the end returns null instead of throwing; a negative index still throws.
	 */
	public final String getId(int index) {
		return index >= ids.size() ? null : ids.get(index).toString();
	}
	
	/**
	 * Any failure, such as an index out of range, is swallowed, so the call then changes nothing.
	 */
	public final void setChecked(int index, boolean isChecked) {
		try {
			checked.set(index, isChecked);
		}
		catch (Exception ex) { }
	}

	
	public final void add(String id, String name, Boolean checked) {
		ids.add(id);
		names.add(name);
		this.checked.add(checked);
	}
	
	public final String getName(int index) {
		return index >= names.size() ? null : names.get(index).toString();
	}
	
	public final boolean isChecked(int index) {		
		return index >= checked.size() ? false : (Boolean) checked.get(index);
	}

}
