/*
 * Process-wide cart state shared through getInstance: the vendor being ordered from, the product
 * lines, the chosen payment, an optional voucher and the card type. Fields are plain and
 * unsynchronized, and nothing here ties the product lines to currentVendor or clears them when the
 * vendor changes.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.data.models.vendors.Vendor;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one cart. The app adds its products to the list that getShoppingCartProducts returns.
 */
public class ShoppingCart {

    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final ShoppingCart instance = new ShoppingCart();

    private Vendor currentVendor;
    /**
     * Final and never replaced, so the list returned by getShoppingCartProducts stays the live
     * cart for the whole process.
     */
    private final List<LocalShoppingCartProduct> shoppingCartProducts = new ArrayList<>();
    private PaymentType selectedPayment;
    private Voucher voucher;
    private String cardTypeUsed;

    private ShoppingCart() {
    }

    public static ShoppingCart getInstance() {
        return instance;
    }

    public Vendor getCurrentVendor() {
        return currentVendor;
    }

    public void setCurrentVendor(Vendor currentVendor) {
        this.currentVendor = currentVendor;
    }

    public List<LocalShoppingCartProduct> getShoppingCartProducts() {
        return shoppingCartProducts;
    }

    public PaymentType getSelectedPayment() {
        return selectedPayment;
    }

    public void setSelectedPayment(PaymentType selectedPayment) {
        this.selectedPayment = selectedPayment;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public String getCardTypeUsed() {
        return cardTypeUsed;
    }

    public void setCardTypeUsed(String cardTypeUsed) {
        this.cardTypeUsed = cardTypeUsed;
    }
}
