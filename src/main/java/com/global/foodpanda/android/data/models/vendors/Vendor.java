/*
 * Vendor data with public mutable fields: identity, accepted payment types, chain, average rating
 * and rating count, menus and cuisines. toString returns the name, so a Vendor shows directly in
 * list widgets.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.global.foodpanda.android.data.models.checkout.PaymentType;

import java.util.List;

public class Vendor {

    public int id;
    public String name;
    public List<PaymentType> paymentTypes;
    public Chain chain;
    public double rating;
    /**
     * Number of ratings behind the rating value above.
     */
    public int ratingCount;
    public List<Menu> menus;
    public List<Cuisine> cuisines;

    public Vendor(int id, String name, List<PaymentType> paymentTypes, Chain chain, double rating, int ratingCount, List<Menu> menus, List<Cuisine> cuisines) {
        this.id = id;
        this.name = name;
        this.paymentTypes = paymentTypes;
        this.chain = chain;
        this.rating = rating;
        this.ratingCount = ratingCount;
        this.menus = menus;
        this.cuisines = cuisines;
    }

    @Override
    public String toString() {
        return name;
    }
}
