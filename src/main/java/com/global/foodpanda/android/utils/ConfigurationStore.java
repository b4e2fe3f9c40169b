/*
 * Keeps app-wide counters and the current country configuration: the session timestamp and the
 * session and transaction counts go to the shared app_data preferences, while the CountryLocalData
 * lives only in a static field. Each setter overwrites the stored value, so a caller raises a
 * count by reading it, adding to it and setting the result.
 */
package com.global.foodpanda.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.global.foodpanda.android.MainApplication;
import com.global.foodpanda.android.data.models.CountryLocalData;

/**
 * The session and transaction counters count across launches, in the same SharedPreferences as
 * SharedPreferencesData. The configuration is held in memory only.
 */
public class ConfigurationStore {

    /**
     * Lost when the process dies, so getConfiguration returns null after a restart until
     * setConfiguration runs again.
     */
    private static CountryLocalData configuration;

    private static SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    public static long getSessionTimestamp() {
        // Returns 0 when the key has never been written; the counters below default to 0 the same
        // way.
        return prefs().getLong("session_timestamp", 0);
    }

    public static void setSessionTimestamp(long sessionTimestamp) {
        prefs().edit().putLong("session_timestamp", sessionTimestamp).apply();
    }

    public static int getAmountOfSessions() {
        return prefs().getInt("amount_sessions", 0);
    }

    public static void setAmountOfSessions(int amountOfSessions) {
        prefs().edit().putInt("amount_sessions", amountOfSessions).apply();
    }

    public static int getAmountOfTransactions() {
        return prefs().getInt("amount_transactions", 0);
    }

    public static void setAmountOfTransactions(int amountOfTransactions) {
        prefs().edit().putInt("amount_transactions", amountOfTransactions).apply();
    }

    public static CountryLocalData getConfiguration() {
        return configuration;
    }

    public static void setConfiguration(CountryLocalData countryLocalData) {
        configuration = countryLocalData;
    }
}
