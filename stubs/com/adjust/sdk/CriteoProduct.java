// A stand-in for Adjust's Criteo plug-in, which no package registry serves. Written from the
// app's callers only.
package com.adjust.sdk;

/**
 * One product of a Criteo cart or transaction event.
 */
public class CriteoProduct {

    final float price;
    final int quantity;
    final String productId;

    public CriteoProduct(float price, int quantity, String productId) {
        this.price = price;
        this.quantity = quantity;
        this.productId = productId;
    }
}
