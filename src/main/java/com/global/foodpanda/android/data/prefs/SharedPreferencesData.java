/*
 * Static accessors for the persisted country code and customer id, kept under fixed keys in the
 * private app_data preferences file that ConfigurationStore also uses.
 */
package com.global.foodpanda.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.global.foodpanda.android.MainApplication;

/**
 * Values kept across launches in the app's SharedPreferences.
 */
public class SharedPreferencesData {

    /**
     * Looked up on every call through MainApplication.getInstance(), so any call before
     * Application.onCreate fails with a NullPointerException.
     */
    private static SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    public static String getCountryCode() {
        return prefs().getString("country_code", null);
    }

    public static void setCountryCode(String countryCode) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after sees the new value.
        prefs().edit().putString("country_code", countryCode).apply();
    }

    /** The logged-in customer's id, null when nobody is logged in. */
    public static String getCustomerId() {
        return prefs().getString("customer_id", null);
    }

    public static void setCustomerId(String customerId) {
        prefs().edit().putString("customer_id", customerId).apply();
    }
}
