/*
 * Holds a numeric id, which ValueSelectListener receives when this item is tapped, and the label
 * shown for it.
 */
package com.weather.weather.forecast;

final public class PopupItem {

    private int id;
    private String label;
    private Class itemClass = null;

    public PopupItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

}
