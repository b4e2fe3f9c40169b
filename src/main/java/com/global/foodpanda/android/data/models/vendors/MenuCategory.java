/*
 * Immutable id-and-name menu category whose toString returns the name for direct display in lists.
 */
package com.global.foodpanda.android.data.models.vendors;

public class MenuCategory {

    private int id;
    private String name;

    public MenuCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
