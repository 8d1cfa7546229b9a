/*
 * Keeps three parallel lists of names, values and flags that add fills together, so one index
 * reads the same entry from each. Getters return null or false for an index past the end, and
 * setFlag ignores an index out of range.
 */
package com.weather.weather.alerts;

import java.util.ArrayList;

public final class ConditionList {
	private ArrayList names = null;
	private ArrayList values = null;
	private ArrayList flags = null;

	public ConditionList() {
		names = new ArrayList();
		values = new ArrayList();
		flags = new ArrayList();
	}

	public final int size() {
		return names == null ? 0 : names.size();
	}

	public final String getName(int index) {
		return index >= names.size() ? null : ((String) names.get(index))
				.toString();
	}

	public final void setFlag(int index, boolean value) {
		try {
			flags.set(index, value);
		} catch (Exception e) {
		}
	}

	public final void add(String key, String value, Boolean flag) {
		names.add(key);
		values.add(value);
		flags.add(flag);
	}

	public final String getValue(int index) {
		return index >= values.size() ? null : ((String) values.get(index))
				.toString();
	}

	public final boolean getFlag(int index) {
		return index >= flags.size() ? false : ((Boolean) flags.get(index))
				.booleanValue();
	}
}
