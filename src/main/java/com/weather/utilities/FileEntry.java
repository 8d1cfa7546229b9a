/*
 * Immutable value for a file browser list, ordered through compareTo.
 */
package com.weather.utilities;

/**
 * One entry of a file list: display name, type ("" for a file, "folder", "parent directory") and
 * full path. Sorted by name, ignoring case.
 */
public final class FileEntry implements Comparable<FileEntry> {
	private final String name;
	private final String type;
	private final String path;

	public FileEntry(String name, String type, String path) {
		this.name = name;
		this.type = type;
		this.path = path;
	}

	public final String getName() {
		return name;
	}

	public final String getType() {
		return type;
	}

	public final String getPath() {
		return path;
	}

	@Override
	public final int compareTo(FileEntry other) {
		// Type and path are ignored, so folders and files mix by name; "b" sorts after "A", and a
		// null name throws NullPointerException.
		return name.compareToIgnoreCase(other.name);
	}
}
