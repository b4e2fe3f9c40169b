/*
 * A menu product with id, title and its variations; each ProductVariation carries its own id and
 * price, so a price is known only per variation. The list is kept by reference.
 */
package com.global.foodpanda.android.data.models.vendors;

import java.util.List;

public class Product {

    private int id;
    private String title;
    private List<ProductVariation> productVariations;

    public Product(int id, String title, List<ProductVariation> productVariations) {
        this.id = id;
        this.title = title;
        this.productVariations = productVariations;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ProductVariation> getProductVariations() {
        return productVariations;
    }
}
