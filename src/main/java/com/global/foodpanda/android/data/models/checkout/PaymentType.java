/*
 * Wraps a payment type code; toString returns the bare code, so list widgets and string
 * concatenation show it.
 */
package com.global.foodpanda.android.data.models.checkout;

public class PaymentType {

    private String typeCode;

    public PaymentType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }

    @Override
    public String toString() {
        return typeCode;
    }
}
