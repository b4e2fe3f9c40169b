/*
 * Holds a cart result's product lines in a public, mutable list field.
 */
package com.global.foodpanda.android.data.models.checkout;

import java.util.List;

public class VendorCartResult {

    public List<VendorCartProductResult> products;

    public VendorCartResult(List<VendorCartProductResult> products) {
        this.products = products;
    }
}
