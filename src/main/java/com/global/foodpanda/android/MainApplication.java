/*
 * Starts attribution tracking, with the environment picked by build type, then session recording,
 * and makes the Application reachable through a static getter.
 */
package com.global.foodpanda.android;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import unnamed.SessionController;

public class MainApplication extends Application {

    public static final String ADJUST_APP_TOKEN = "q8w2e5r7t1y3";
    public static final String RECORDING_API_KEY = "recording-api-key";

    /**
     * Assigned in onCreate, so getInstance returns null before then and the preference helpers
     * built on it fail.
     */
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Debug builds report to the sandbox environment.
        String environment = BuildConfig.DEBUG ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        Adjust.onCreate(new AdjustConfig(this, ADJUST_APP_TOKEN, environment));
        SessionController.getInstance().start(this, RECORDING_API_KEY);
    }
}
