/*
 * Immutable per-line result for a cart: the variation id it refers to, a total price and a
 * quantity. The price is a double, so sums of it carry binary rounding.
 */
package com.global.foodpanda.android.data.models.checkout;

public class VendorCartProductResult {

    private int productVariationId;
    private double totalPrice;
    private int quantity;

    public VendorCartProductResult(int productVariationId, double totalPrice, int quantity) {
        this.productVariationId = productVariationId;
        this.totalPrice = totalPrice;
        this.quantity = quantity;
    }

    public int getProductVariationId() {
        return productVariationId;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public int getQuantity() {
        return quantity;
    }
}
