/*
 * Lets tests call CallerTracker from a class outside the library's package prefixes.
 */
package com.global.foodpanda.android;

import unnamed.CallerTracker;

/** App code calling into the recording library. */
public final class RecordingCaller {

    public static void track() throws Exception {
        CallerTracker.recordCaller(true, 0, false);
    }
}
