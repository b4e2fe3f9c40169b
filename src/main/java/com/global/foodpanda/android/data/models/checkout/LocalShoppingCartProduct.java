/*
 * One cart line: a product, the chosen variation of it and a quantity. Instances are immutable, so
 * changing a quantity means replacing the entry in ShoppingCart's list; nothing checks that the
 * variation belongs to the product.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;

public class LocalShoppingCartProduct {

    private Product product;
    private ProductVariation productVariation;
    private int quantity;

    public LocalShoppingCartProduct(Product product, ProductVariation productVariation, int quantity) {
        this.product = product;
        this.productVariation = productVariation;
        this.quantity = quantity;
    }

    public Product getProduct() {
        return product;
    }

    public ProductVariation getProductVariation() {
        return productVariation;
    }

    public int getQuantity() {
        return quantity;
    }
}
