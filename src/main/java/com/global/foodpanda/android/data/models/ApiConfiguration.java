/*
 * Holds a country's currency ISO symbol as a read-only value set at construction.
 */
package com.global.foodpanda.android.data.models;

public class ApiConfiguration {

    private String currencyIsoSymbol;

    public ApiConfiguration(String currencyIsoSymbol) {
        this.currencyIsoSymbol = currencyIsoSymbol;
    }

    public String getCurrencyIsoSymbol() {
        return currencyIsoSymbol;
    }
}
