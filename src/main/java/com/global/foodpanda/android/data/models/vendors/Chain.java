/*
 * Immutable id-and-name pair for the chain a vendor belongs to.
 */
package com.global.foodpanda.android.data.models.vendors;

public class Chain {

    private int id;
    private String name;

    public Chain(int id, String name) {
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
