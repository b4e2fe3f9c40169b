package com.global.foodpanda.android.utils;

import java.util.Currency;
import java.util.Locale;

public class Utils {

    /**
     * The ISO currency of the country's locale, null when the country is unknown.
     */
    public static String getCurrencyCode(String country) {
        try {
            return Currency.getInstance(new Locale("", country)).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
