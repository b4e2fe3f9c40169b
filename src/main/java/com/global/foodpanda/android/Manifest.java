/*
 * Holds the custom permission names as compile-time string constants, each built on the same
 * prefix as the application id.
 */
package com.global.foodpanda.android;

public final class Manifest {
    public static final class permission {
        public static final String A4S_SEND = "in.justeat.permission.A4S_SEND";

        public static final String C2D_MESSAGE = "in.justeat.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "in.justeat.permission.MAPS_RECEIVE";
    }
}
