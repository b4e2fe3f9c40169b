/*
 * Immutable description of a vendor deal: a condition given by type and object, a discount given
 * by type and amount, a minimum order value and the owning vendor's id. The class only stores
 * values; none of the type strings are checked here.
 */
package com.global.foodpanda.android.data.models.vendors;

public class Deal {

    private int id;
    private String description;
    private String conditionType;
    private String conditionObject;
    private String discountType;
    /**
     * Paired with discountType; the unit of the amount is whatever that type means to the code
     * reading it.
     */
    private double discountAmount;
    private double minOrderValue;
    /**
     * Links to Vendor.id by number only; nothing here checks that such a vendor exists.
     */
    private int vendorId;

    public Deal(int id, String description, String conditionType, String conditionObject, String discountType, double discountAmount, double minOrderValue, int vendorId) {
        this.id = id;
        this.description = description;
        this.conditionType = conditionType;
        this.conditionObject = conditionObject;
        this.discountType = discountType;
        this.discountAmount = discountAmount;
        this.minOrderValue = minOrderValue;
        this.vendorId = vendorId;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getConditionType() {
        return conditionType;
    }

    public String getConditionObject() {
        return conditionObject;
    }

    public String getDiscountType() {
        return discountType;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getMinOrderValue() {
        return minOrderValue;
    }

    public int getVendorId() {
        return vendorId;
    }
}
