/*
 * Immutable voucher: id, code, a type string and a numeric value. How the value applies depends on
 * the type, which this class does not interpret.
 */
package com.global.foodpanda.android.data.models.checkout;

public class Voucher {

    private int id;
    private String code;
    private String type;
    private double value;

    public Voucher(int id, String code, String type, double value) {
        this.id = id;
        this.code = code;
        this.type = type;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public double getValue() {
        return value;
    }
}
