/*
 * Implemented by whoever owns the list's data; from and to are adapter positions.
 */
package com.weather.utilities;

/**
 * Told when a DragDropListView row is dropped on another position.
 */
public interface DragDropListener {
	void onItemMoved(int from, int to);
}
