/*
 * Gathers device and user details into a string map for event tracking: country, customer id,
 * screen size in pixels, manufacturer, model and session count.
 */
package com.global.foodpanda.android.utils;

import android.os.Build;
import android.util.DisplayMetrics;

import com.global.foodpanda.android.MainApplication;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;

import java.util.HashMap;

public class DeviceUtils {

    /**
     * Puts the device and user keys into the given map and returns it. These are the keys that
     * AdjustTrackingManager.setEventParameters keeps out of the partner parameters (country aside).
     */
    public static HashMap<String, String> getTrackingInfo(HashMap<String, String> map, String country) {
        DisplayMetrics metrics = MainApplication.getInstance().getResources().getDisplayMetrics();
        map.put("country", country);
        // Null when nobody is logged in, so the map can hold a null user_id value.
        map.put("user_id", getCustomerId());
        // Example: a display 1080 pixels wide and 1920 high gives "1080x1920".
        map.put("display_size", metrics.widthPixels + "x" + metrics.heightPixels);
        map.put("device_manufacturer", Build.MANUFACTURER);
        map.put("device", Build.MODEL);
        // Concatenating with "" turns the int count into text, e.g. 3 becomes "3".
        map.put("amount_sessions", "" + ConfigurationStore.getAmountOfSessions());
        return map;
    }

    public static String getCustomerId() {
        return SharedPreferencesData.getCustomerId();
    }
}
