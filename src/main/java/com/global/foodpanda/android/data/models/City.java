/*
 * Immutable id-and-name pair for a city; neither value is checked when stored.
 */
package com.global.foodpanda.android.data.models;

public class City {

    private int id;
    private String name;

    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
