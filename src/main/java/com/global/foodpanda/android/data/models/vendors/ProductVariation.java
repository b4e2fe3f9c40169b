/*
 * One priced variant of a product, identified by its own id, holding its price as a double.
 */
package com.global.foodpanda.android.data.models.vendors;

public class ProductVariation {

    private int id;
    private double price;

    public ProductVariation(int id, double price) {
        this.id = id;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }
}
