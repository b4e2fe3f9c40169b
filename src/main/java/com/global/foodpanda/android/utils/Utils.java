/*
 * Maps a country code to its currency code through the JDK Currency table.
 */
package com.global.foodpanda.android.utils;

import java.util.Currency;
import java.util.Locale;

public class Utils {

    /**
     * The ISO currency of the country's locale, null when the country is unknown.
     */
    public static String getCurrencyCode(String country) {
        try {
            // Example: "DE" gives "EUR"; an unknown or malformed region makes getInstance throw,
            // which is caught and returns null.
            Currency currency = Currency.getInstance(new Locale("", country));
            return currency != null ? currency.getCurrencyCode() : null;
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
