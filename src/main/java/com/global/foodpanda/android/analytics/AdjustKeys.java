/*
 * Gathers opaque six-character event tokens as public string constants, so analytics calls
 * elsewhere can pass them by name instead of repeating the literal. The class keeps no state and
 * has no methods. Its constants are compile-time values, so they are inlined into the classes that
 * read them, and a changed token takes effect only after those classes are rebuilt.
 */
package com.global.foodpanda.android.analytics;

public class AdjustKeys {

    public static final String DISH_VIEW = "576sz1";
    public static final String SALE      = "m5xzny";

    public static final String ADD_TO_CART_EVENT    = "hyyf1v";
    public static final String LOGIN_EVENT          = "soxvnx";
    public static final String LOGOUT_EVENT         = "kc6t9p";
    public static final String SIGNUP_EVENT         = "htd4bb";
    public static final String SALE_EVENT           = "rusdgx";
    public static final String LAUNCH_EVENT         = "k71uhl";
    public static final String REMOVED_FROM_CART_EVENT = "3vjf1m";

    /**
     * Each FB_ token differs from its unprefixed namesake (FB_SALE versus SALE, FB_DISH_VIEW
     * versus DISH_VIEW), so the two are not interchangeable.
     */
    public static final String FB_CART = "ug8bn1";
    public static final String FB_DISH_VIEW = "ao64bt";
    public static final String FB_SALE = "4rh4t7";

    public static final String HOMESCREEN = "qlu3um";
    public static final String RESTAURANT_LISTING = "gjoto0";
    public static final String RESTAURANT_VIEW = "h3ra6z";
    public static final String DEAL_VIEW = "psc6wh";
    public static final String CART = "odw8r3";
    public static final String CUSTOMER_EVENT = "oe7mgt";
    public static final String FB_HOMESCREEN = "r9lv9v";
    public static final String FB_RESTAURANT_LISTING = "ipn0js";
    public static final String FB_RESTAURANT_VIEW = "blwe9g";
    public static final String FB_DEAL_VIEW = "a3ldvo";
    public static final String SEARCH_QUERY = "6pg0cz";
    public static final String VOUCHER_REJECTED_EVENT = "1z6r6d";
    public static final String VOUCHER_ACCEPTED_EVENT = "lhqfzx";
    public static final String VOUCHER_CHECKOUT_EVENT = "jh91rc";

    //Criteo tracking
    public static final String CRITEO_TRANSACTION         = "ut3qtj";
    public static final String CRITEO_CART_TRACKING       = "w0w93y";
    public static final String CRITEO_RESTAURANTS_LIST    = "ri2lqd";
    public static final String CRITEO_PRODUCT_VIEW        = "wd301c";
    /**
     * Same token as CRITEO_RESTAURANTS_LIST, so a switch over these constants cannot list both as
     * case labels.
     */
    public static final String CRITEO_PRODUCTLIST_VIEW    = "ri2lqd";
}
