/*
 * Builds analytics events and sends them through the Adjust SDK, with Criteo events added through
 * AdjustCriteo. Each public tracker reads the country code from SharedPreferencesData and gets a
 * base parameter map from DeviceUtils.getTrackingInfo. It then adds its own keys, plus location,
 * vendor, cart or session keys from the private helpers, and hands the map to setEventParameters
 * before calling Adjust.trackEvent. Several trackers also send a second FB_ event built from a
 * copy of the same map that carries the session and transaction counters, and some finish with a
 * Criteo event built from the same cart or listing. State shared between calls lives in
 * ConfigurationStore, SharedPreferencesData and the ShoppingCart singleton, plus sDuration, which
 * launchEvent writes and trackHomeScreen reads.
 */
package com.global.foodpanda.android.analytics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustCriteo;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.CriteoProduct;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.data.models.vendors.Cuisine;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.DeviceUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so callers reach everything through the class
 * name and no instance is created.
 */
public abstract class AdjustTrackingManager {

    // Events
    private static final String EVENT_LOGIN = "Login";
    /**
     * sendEvent and cartEvent compare these names with equalsIgnoreCase, so "login" or "LOGIN"
     * match EVENT_LOGIN just as "Login" does.
     */
    private static final String EVENT_SIGNUP = "Signup";
    private static final String EVENT_CUSTOMER = "Customer";
    private static final String EVENT_LOGOUT = "Logout";
    private static final String EVENT_ADD_TO_CART = "AddToCart";

    /**
     * Counts a new session only when more than the threshold has passed since the stored session
     * start. The timestamp moves only when a new session is counted, so the gap is measured from
     * the start of the current session, not from the last call. A call 20 minutes in changes
     * nothing; a call 31 minutes in bumps the counter and restarts the clock.
     */
    public static void checkSession() {
        long sessionDiff = System.currentTimeMillis() - ConfigurationStore.getSessionTimestamp();

        // a new session starts after 30 minutes
        if (sessionDiff > 1800000L) {
            ConfigurationStore.setSessionTimestamp(System.currentTimeMillis());
            ConfigurationStore.setAmountOfSessions(ConfigurationStore.getAmountOfSessions() + 1);
        }
    }

    /**
     * Prefers the ISO symbol from the loaded API configuration and falls back to the JDK currency
     * for the country's locale, so "DE" gives "EUR" when no configuration is loaded.
     * Currency.getInstance throws IllegalArgumentException for a country it has no currency for;
     * that is swallowed and the method returns null, which callers then put into their maps as the
     * "currency" value.
     */
    public static String getCurrencyCode(String country) {
        String currencyCode = null;
        try {
            if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
                currencyCode = ConfigurationStore.getConfiguration().getApiConfiguration().getCurrencyIsoSymbol();
            }
            if (currencyCode == null) {
                currencyCode = Currency.getInstance(new Locale("", country)).getCurrencyCode();
            }
        } catch (IllegalArgumentException e) {
        }
        return currencyCode;
    }

    /**
     * Every entry becomes a callback parameter, while only the entries left after the removals
     * below become partner parameters. With a null event or a null map the method does nothing.
     */
    public static void setEventParameters(AdjustEvent adjustEvent, HashMap<String, String> paramsMap) {
        if (adjustEvent != null && paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
            }
            // The removals work on a copy, so every key below reaches the callback parameters but
            // never the partner parameters, and the caller's map keeps them for its next event.
            paramsMap = new HashMap<>(paramsMap);
            paramsMap.remove("amount_sessions");
            paramsMap.remove("user_id");
            paramsMap.remove("display_size");
            paramsMap.remove("device_manufacturer");
            paramsMap.remove("zip_code");
            paramsMap.remove("latitude");
            paramsMap.remove("longitude");
            paramsMap.remove("city_id");
            paramsMap.remove("area_name");
            paramsMap.remove("device");
            paramsMap.remove("chain_name");
            paramsMap.remove("restaurant_name");
            paramsMap.remove("cuisine_names");
            paramsMap.remove("menu_category_ids");
            paramsMap.remove("menu_category_names");
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Exceptions from any step, including tracking, are swallowed, so launching never fails
     * because of analytics. sDuration is written only after the event has been tracked, so if an
     * earlier step throws, trackHomeScreen keeps reporting the previous duration.
     */
    public static void launchEvent(long duration) {
        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
            paramsMap.put("duration", "" + duration);
            AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.LAUNCH_EVENT);
            setEventParameters(adjustEvent, paramsMap);
            Adjust.trackEvent(adjustEvent);
            // Kept for trackHomeScreen, which puts this value in its "duration" parameter.
            sDuration = duration;
        } catch (Exception e) {
        }
    }

    /**
     * Unknown or null event names leave adjustEvent null, so nothing is sent and no error is
     * raised.
     */
    public static void sendEvent(String event) {
        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
            AdjustEvent adjustEvent = null;
            if (EVENT_LOGIN.equalsIgnoreCase(event)) {
                adjustEvent = new AdjustEvent(AdjustKeys.LOGIN_EVENT);
            } else if (EVENT_SIGNUP.equalsIgnoreCase(event)) {
                adjustEvent = new AdjustEvent(AdjustKeys.SIGNUP_EVENT);
            } else if (EVENT_CUSTOMER.equalsIgnoreCase(event)) {
                adjustEvent = new AdjustEvent(AdjustKeys.CUSTOMER_EVENT);
            } else if (EVENT_LOGOUT.equalsIgnoreCase(event)) {
                adjustEvent = new AdjustEvent(AdjustKeys.LOGOUT_EVENT);
            }
            if (adjustEvent != null) {
                setEventParameters(adjustEvent, paramsMap);
                Adjust.trackEvent(adjustEvent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Last duration recorded by launchEvent; it stays at the long default of 0 until launchEvent
     * completes once.
     */
    public static long sDuration;

    /**
     * Only a case-insensitive match on "AddToCart" produces the add event; every other value,
     * including null, is tracked as a removal.
     */
    public static void cartEvent(String event, double price, int dishId, int vendorId) {
        try {
            HashMap<String, String> dishParams = new HashMap<>();
            String country = SharedPreferencesData.getCountryCode();
            String currency = getCurrencyCode(country);
            // dish_id and vendor_id are put into the map first and that map is handed to
            // getTrackingInfo as its starting point, while currency and price are added to the map
            // it returns.
            dishParams.put("dish_id", "" + dishId);
            dishParams.put("vendor_id", "" + vendorId);
            HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(dishParams, country);
            paramsMap.put("currency", currency);
            paramsMap.put("price", "" + price);
            AdjustEvent adjustEvent;
            if (EVENT_ADD_TO_CART.equalsIgnoreCase(event)) {
                adjustEvent = new AdjustEvent(AdjustKeys.ADD_TO_CART_EVENT);
            } else {
                adjustEvent = new AdjustEvent(AdjustKeys.REMOVED_FROM_CART_EVENT);
            }
            setEventParameters(adjustEvent, paramsMap);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is sent when shoppingCart is null, because building and tracking the event all
     * happen inside that check. Revenue is set on the event after the parameters, using the price
     * and currency the caller passes, not the currency derived from the country.
     */
    public static void saleEvent(double price, String transactionId, ShoppingCart shoppingCart, String currency, boolean isGuestSale) {
        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
            paramsMap.put("transaction_id", transactionId);
            addLocationParameters(paramsMap);
            if (shoppingCart != null) {
                if (shoppingCart.getCurrentVendor() != null) {
                    paramsMap.put("vendor_id", "" + shoppingCart.getCurrentVendor().id);
                }
                JSONArray dishIds = new JSONArray();
                String dishIdsString = "";
                if (shoppingCart.getShoppingCartProducts() != null) {
                    int i = 0;
                    for (LocalShoppingCartProduct product : shoppingCart.getShoppingCartProducts()) {
                        dishIds.put("" + product.getProductVariation().getId());
                        // The first id opens the bracket, later ids add a comma, and the last one
                        // closes it. Ids 5 and 7 give ["5","7"]. A single id 5 gives ["5" here and
                        // the check below closes it to ["5"]. An empty cart leaves the string
                        // empty.
                        if (i == 0) {
                            dishIdsString = dishIdsString + "[\"" + product.getProductVariation().getId() + "\"";
                        } else {
                            if (i == shoppingCart.getShoppingCartProducts().size() - 1) {
                                dishIdsString = dishIdsString + ",\"" + product.getProductVariation().getId() + "\"]";
                            } else {
                                dishIdsString = dishIdsString + ",\"" + product.getProductVariation().getId() + "\"";
                            }
                        }
                        if (i == 0 && i == shoppingCart.getShoppingCartProducts().size() - 1) {
                            dishIdsString = dishIdsString + "]";
                        }
                        i++;
                    }
                    paramsMap.put("dish_ids", "" + dishIds);
                }
                // Encoded as "1" or "0" rather than as the boolean's own text.
                paramsMap.put("guest_sale", isGuestSale ? "1" : "0");
                if (shoppingCart.getSelectedPayment() != null) {
                    paramsMap.put("payment", shoppingCart.getSelectedPayment().getTypeCode());
                }
                if (shoppingCart.getVoucher() != null) {
                    paramsMap.put("voucher", putVoucher(shoppingCart.getVoucher()).toString());
                }
                paramsMap.put("dish_ids", "" + dishIdsString);
                AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.SALE_EVENT);
                setEventParameters(adjustEvent, paramsMap);
                adjustEvent.setRevenue(price, currency);
                Adjust.trackEvent(adjustEvent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The voucher parameter carries only the code the user typed, as a JSON object such as
     * {"code":"ABC"}. vendor_id is added only when the cart singleton has a current vendor.
     */
    public static void voucherCheckout(String code) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
            if (shoppingCart != null && shoppingCart.getCurrentVendor() != null) {
                paramsMap.put("vendor_id", "" + shoppingCart.getCurrentVendor().id);
            }
            JSONObject voucher = new JSONObject();
            voucher.put("code", code);
            paramsMap.put("voucher", voucher.toString());
            AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.VOUCHER_CHECKOUT_EVENT);
            setEventParameters(adjustEvent, paramsMap);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
        }
    }

    /**
     * Sent even when there is no cart. In that case the event carries only the base tracking map,
     * without vendor_id or voucher.
     */
    public static void voucherAccepted() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
            if (shoppingCart != null) {
                if (shoppingCart.getCurrentVendor() != null) {
                    paramsMap.put("vendor_id", "" + shoppingCart.getCurrentVendor().id);
                }
                if (shoppingCart.getVoucher() != null) {
                    paramsMap.put("voucher", putVoucher(shoppingCart.getVoucher()).toString());
                }
            }
            AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.VOUCHER_ACCEPTED_EVENT);
            setEventParameters(adjustEvent, paramsMap);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
        }
    }

    /**
     * The rejection reason is wrapped as {"rejection":reason} and sent only when a cart exists;
     * with no cart the event goes out with just the base tracking map.
     */
    public static void voucherRejected(String reject) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        try {
            String country = SharedPreferencesData.getCountryCode();
            HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
            if (shoppingCart != null) {
                if (shoppingCart.getCurrentVendor() != null) {
                    paramsMap.put("vendor_id", "" + shoppingCart.getCurrentVendor().id);
                }
                JSONObject voucher = new JSONObject();
                voucher.put("rejection", reject);
                paramsMap.put("voucher", voucher.toString());
            }
            AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.VOUCHER_REJECTED_EVENT);
            setEventParameters(adjustEvent, paramsMap);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
        }
    }

    /**
     * Fields are put in order and any failure is swallowed, so a failure part way returns an
     * object holding only the fields added before it. The id is stored as text, while type and
     * value keep whatever types the getters return.
     */
    public static JSONObject putVoucher(Voucher voucher) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", "" + voucher.getId());
            jsonObject.put("code", voucher.getCode());
            jsonObject.put("type", voucher.getType());
            jsonObject.put("value", voucher.getValue());
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Unlike launchEvent, nothing here is wrapped in try/catch, so an exception from the
     * preferences, configuration or SDK reaches the caller. The plain HOMESCREEN event carries no
     * session counters; only the FB_ event gets them.
     */
    public static void trackHomeScreen() {
        String country = SharedPreferencesData.getCountryCode();
        HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
        paramsMap.put("duration", "" + sDuration);
        addLocationParameters(paramsMap);
        AdjustEvent adjustBrowseHome = new AdjustEvent(AdjustKeys.HOMESCREEN);
        setEventParameters(adjustBrowseHome, paramsMap);
        Adjust.trackEvent(adjustBrowseHome);
        AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.FB_HOMESCREEN);
        // setEventParameters left the map whole, so this copy keeps user_id, city_id and the
        // other kept-out keys for the callback parameters, and gains the session counters.
        setEventParameters(adjustEvent, addSessionParameters(paramsMap, true));
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * The raw query text is sent as given, next to the location keys.
     */
    public static void trackSearchQuery(String query) {
        String country = SharedPreferencesData.getCountryCode();
        HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
        paramsMap.put("search_query", query);
        addLocationParameters(paramsMap);
        AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.SEARCH_QUERY);
        setEventParameters(adjustEvent, paramsMap);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * A null vendor list fails at the loop. amount_restaurants comes from the caller and can
     * differ from vendors.size(), for instance when only a page of results is passed.
     */
    public static void trackViewListing(List<Vendor> vendors, int amountOfRestaurants) {
        String country = SharedPreferencesData.getCountryCode();
        HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
        int i = 0;
        String restaurantIds = "";
        // Builds a JSON-style id array with the same open, comma and close rule as in saleEvent.
        // Ids 12, 15 and 18 give ["12","15","18"], and an empty list leaves "".
        for (Vendor vendor : vendors) {
            if (i == 0) {
                restaurantIds = restaurantIds + "[\"" + vendor.id + "\"";
            } else {
                if (i == vendors.size() - 1) {
                    restaurantIds = restaurantIds + ",\"" + vendor.id + "\"]";
                } else {
                    restaurantIds = restaurantIds + ",\"" + vendor.id + "\"";
                }
            }
            if (i == 0 && i == vendors.size() - 1) {
                restaurantIds = restaurantIds + "]";
            }
            i++;
        }
        paramsMap.put("restaurant_ids", "" + restaurantIds);
        // Uses the List's text form, which is built from each Vendor's toString, so what this key
        // contains depends on Vendor.toString.
        paramsMap.put("restaurant_names", vendors.toString());
        paramsMap.put("amount_restaurants", "" + amountOfRestaurants);
        addLocationParameters(paramsMap);
        AdjustEvent adjustEventListing = new AdjustEvent(AdjustKeys.RESTAURANT_LISTING);
        setEventParameters(adjustEventListing, paramsMap);
        Adjust.trackEvent(adjustEventListing);
        AdjustEvent adjustFbEvent = new AdjustEvent(AdjustKeys.FB_RESTAURANT_LISTING);
        // The copy keeps the listing event's map unchanged; only the FB_ event carries the session
        // counters.
        setEventParameters(adjustFbEvent, addSessionParameters(paramsMap, true));
        Adjust.trackEvent(adjustFbEvent);
        // Sent after both Adjust events, from the same vendor list.
        criteoRestaurantListing(vendors);
    }

    /**
     * Each vendor becomes the id "restaurant_" plus its id, which is the same prefix the cart and
     * transaction events give the vendor entry. A null list sends nothing, while an empty list
     * still sends an event with an empty listing.
     */
    public static void criteoRestaurantListing(List<Vendor> vendors) {
        AdjustEvent criteoViewListing = new AdjustEvent(AdjustKeys.CRITEO_RESTAURANTS_LIST);
        List<String> listings = new ArrayList<>();
        if (vendors != null) {
            for (Vendor vendor : vendors) {
                listings.add("restaurant_" + vendor.id);
            }
            AdjustCriteo.injectViewListingIntoEvent(criteoViewListing, listings, DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoViewListing);
        }
    }

    /**
     * Vendor details come from the cart singleton's current vendor rather than from a parameter,
     * so the cart must point at the viewed restaurant before this is called.
     */
    public static void trackRestaurantView() {
        String country = SharedPreferencesData.getCountryCode();
        HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getCurrentVendor() != null) {
            addVendorParameters(paramsMap, shoppingCart.getCurrentVendor());
        }
        addLocationParameters(paramsMap);
        AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.RESTAURANT_VIEW);
        setEventParameters(adjustEvent, paramsMap);
        Adjust.trackEvent(adjustEvent);
        AdjustEvent adjustEventFb = new AdjustEvent(AdjustKeys.FB_RESTAURANT_VIEW);
        setEventParameters(adjustEventFb, addSessionParameters(paramsMap, true));
        Adjust.trackEvent(adjustEventFb);
    }

    /**
     * A null product still sends both events without dish keys, and criteoTrackProduct then skips
     * its own event.
     */
    public static void trackDishView(Product product) {
        String country = SharedPreferencesData.getCountryCode();
        HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
        if (product != null) {
            paramsMap.put("dish_id", "" + product.getId());
            paramsMap.put("dish_name", product.getTitle());
            ProductVariation lowestProductVariation = null;
            if (product.getProductVariations() != null) {
                // Keeps the cheapest variation. Because the comparison is strict, a tie keeps the
                // first one: prices 5.0, 3.5, 3.5 select the variation at index 1. With no
                // variations, no "price" key is set.
                for (ProductVariation productVariation : product.getProductVariations()) {
                    if (lowestProductVariation == null || productVariation.getPrice() < lowestProductVariation.getPrice()) {
                        lowestProductVariation = productVariation;
                    }
                }
            }
            if (lowestProductVariation != null) {
                paramsMap.put("price", "" + lowestProductVariation.getPrice());
            }
        }
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getCurrentVendor() != null) {
            addVendorParameters(paramsMap, shoppingCart.getCurrentVendor());
        }
        // getCurrencyCode can return null, in which case the map holds a null currency value.
        paramsMap.put("currency", getCurrencyCode(SharedPreferencesData.getCountryCode()));
        addLocationParameters(paramsMap);
        AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.DISH_VIEW);
        setEventParameters(adjustEvent, paramsMap);
        Adjust.trackEvent(adjustEvent);
        AdjustEvent adjustEventFb = new AdjustEvent(AdjustKeys.FB_DISH_VIEW);
        setEventParameters(adjustEventFb, addSessionParameters(paramsMap, true));
        Adjust.trackEvent(adjustEventFb);
        criteoTrackProduct(product);
    }

    /**
     * Each product becomes "dish_" plus its product id. A null list sends nothing; an empty list
     * sends an empty listing.
     */
    public static void criteoTrackProducts(List<Product> products) {
        AdjustEvent criteoViewListings = new AdjustEvent(AdjustKeys.CRITEO_PRODUCTLIST_VIEW);
        List<String> listings = new ArrayList<>();
        if (products != null) {
            for (Product product : products) {
                listings.add("dish_" + product.getId());
            }
            AdjustCriteo.injectViewListingIntoEvent(criteoViewListings, listings, DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoViewListings);
        }
    }

    /**
     * Uses the product id here, while the cart and transaction events identify dishes by variation
     * id.
     */
    public static void criteoTrackProduct(Product product) {
        if (product != null) {
            AdjustEvent criteoViewProduct = new AdjustEvent(AdjustKeys.CRITEO_PRODUCT_VIEW);
            AdjustCriteo.injectViewProductIntoEvent(criteoViewProduct, "dish_" + product.getId(), DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoViewProduct);
        }
    }

    /**
     * A null deal sends both events with only the base and location keys. Non-text getters are
     * turned into text by string concatenation, so a null object becomes "null".
     */
    public static void trackDealView(Deal deal) {
        String country = SharedPreferencesData.getCountryCode();
        HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
        if (deal != null) {
            paramsMap.put("deal_id", "" + deal.getId());
            paramsMap.put("deal_description", deal.getDescription());
            paramsMap.put("deal_destination", deal.getConditionType());
            paramsMap.put("destination_id", "" + deal.getConditionObject());
            paramsMap.put("discount_type", deal.getDiscountType());
            paramsMap.put("discount_amount", "" + deal.getDiscountAmount());
            paramsMap.put("min_order_value", "" + deal.getMinOrderValue());
            paramsMap.put("restaurant_id", "" + deal.getVendorId());
        }
        addLocationParameters(paramsMap);
        AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.DEAL_VIEW);
        setEventParameters(adjustEvent, paramsMap);
        Adjust.trackEvent(adjustEvent);
        AdjustEvent adjustEventFb = new AdjustEvent(AdjustKeys.FB_DEAL_VIEW);
        setEventParameters(adjustEventFb, addSessionParameters(paramsMap, true));
        Adjust.trackEvent(adjustEventFb);
    }

    /**
     * Sends only the plain CART event and the Criteo cart event; it has no FB_ variant and no
     * session counters.
     */
    public static void trackCart() {
        String country = SharedPreferencesData.getCountryCode();
        HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
        addCartParameters(paramsMap);
        addLocationParameters(paramsMap);
        AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.CART);
        setEventParameters(adjustEvent, paramsMap);
        Adjust.trackEvent(adjustEvent);
        criteoCartTracking();
    }

    /**
     * Nothing is sent unless the cart has a current vendor and a product list. The first entry
     * stands for the vendor itself, with price 0.01 and quantity 1, followed by one entry per cart
     * line.
     */
    public static void criteoCartTracking() {
        AdjustEvent criteoCart = new AdjustEvent(AdjustKeys.CRITEO_CART_TRACKING);
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getCurrentVendor() != null && shoppingCart.getShoppingCartProducts() != null) {
            List<CriteoProduct> productList = new ArrayList<>();
            productList.add(new CriteoProduct(0.01f, 1, "restaurant_" + shoppingCart.getCurrentVendor().id));
            for (LocalShoppingCartProduct localShoppingCartProduct : shoppingCart.getShoppingCartProducts()) {
                // The check is on getProduct while the values come from getProductVariation, so
                // each kept line must also have a variation.
                if (localShoppingCartProduct.getProduct() != null) {
                    productList.add(new CriteoProduct((float) localShoppingCartProduct.getProductVariation().getPrice(), localShoppingCartProduct.getQuantity(), "dish_" + localShoppingCartProduct.getProductVariation().getId()));
                }
            }
            AdjustCriteo.injectCartIntoEvent(criteoCart, productList, DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoCart);
        }
    }

    /**
     * Sends only the FB_CART event. Because addSessionParameters is called with false, the
     * counters go straight into the map already built here.
     */
    public static void trackAddToCart(double price, int dishId, String dishName, int quantity) {
        String country = SharedPreferencesData.getCountryCode();
        HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
        addLocationParameters(paramsMap);
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getCurrentVendor() != null) {
            addVendorParameters(paramsMap, shoppingCart.getCurrentVendor());
        }
        paramsMap.put("dish_id", "" + dishId);
        paramsMap.put("dish_name", dishName);
        paramsMap.put("price", "" + price);
        paramsMap.put("currency", getCurrencyCode(SharedPreferencesData.getCountryCode()));
        paramsMap.put("quantity", "" + quantity);
        paramsMap = addSessionParameters(paramsMap, false);
        AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.FB_CART);
        setEventParameters(adjustEvent, paramsMap);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * The card type used takes priority over the selected payment's type code. New-customer status
     * is sent as "true" or "false".
     */
    public static void trackSale(boolean isNewCustomer, double value, String transactionId) {
        String country = SharedPreferencesData.getCountryCode();
        HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
        addCartParameters(paramsMap);
        addLocationParameters(paramsMap);
        paramsMap.put("new_customer", "" + isNewCustomer);
        paramsMap.put("transaction_id", transactionId);
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null) {
            paramsMap.put("payment_method", shoppingCart.getCardTypeUsed() != null ? shoppingCart.getCardTypeUsed() : shoppingCart.getSelectedPayment().getTypeCode());
        }
        AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.SALE);
        setEventParameters(adjustEvent, paramsMap);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Sends one FB_SALE event per order line, each built from a fresh map, so keys from one line
     * never carry over to the next. criteoTransaction runs even when vendorCartResult is null and
     * does its own checks.
     */
    public static void trackSaleFb(VendorCartResult vendorCartResult, String orderCode, double total) {
        if (vendorCartResult != null) {
            String currencyCode = Utils.getCurrencyCode(SharedPreferencesData.getCountryCode());
            String country = SharedPreferencesData.getCountryCode();
            ShoppingCart shoppingCart = ShoppingCart.getInstance();
            if (vendorCartResult.products != null && shoppingCart != null && shoppingCart.getCurrentVendor() != null) {
                for (VendorCartProductResult vendorCartProductResult : vendorCartResult.products) {
                    HashMap<String, String> paramsMap = DeviceUtils.getTrackingInfo(new HashMap<>(), country);
                    addLocationParameters(paramsMap);
                    addVendorParameters(paramsMap, shoppingCart.getCurrentVendor());
                    paramsMap.put("dish_id", "" + vendorCartProductResult.getProductVariationId());
                    // The unit price is the line total divided by the quantity, so a line of 3
                    // items costing 12 in total reports 4.
                    paramsMap.put("price", "" + vendorCartProductResult.getTotalPrice() / vendorCartProductResult.getQuantity());
                    paramsMap.put("currency", currencyCode);
                    paramsMap.put("quantity", "" + vendorCartProductResult.getQuantity());
                    paramsMap.put("transaction_id", orderCode);
                    paramsMap.put("transaction_total", "" + total);
                    paramsMap.put("payment_method", shoppingCart.getCardTypeUsed() != null ? shoppingCart.getCardTypeUsed() : shoppingCart.getSelectedPayment().getTypeCode());
                    // With false the counters are added to this line's own map, which is fresh on
                    // every iteration, so no copy is needed.
                    paramsMap = addSessionParameters(paramsMap, false);
                    AdjustEvent adjustEvent = new AdjustEvent(AdjustKeys.FB_SALE);
                    setEventParameters(adjustEvent, paramsMap);
                    Adjust.trackEvent(adjustEvent);
                }
            }
        }
        criteoTransaction(vendorCartResult, orderCode);
    }

    /**
     * Uses the same vendor entry (0.01, quantity 1) as the cart event, followed by one entry per
     * order line with the per-unit price from line total over quantity. The order code ties the
     * event to the transaction.
     */
    public static void criteoTransaction(VendorCartResult vendorCartResult, String orderCode) {
        AdjustEvent criteoTransactionEvent = new AdjustEvent(AdjustKeys.CRITEO_TRANSACTION);
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (vendorCartResult != null && vendorCartResult.products != null && shoppingCart != null && shoppingCart.getCurrentVendor() != null) {
            List<CriteoProduct> productList = new ArrayList<>();
            productList.add(new CriteoProduct(0.01f, 1, "restaurant_" + shoppingCart.getCurrentVendor().id));
            for (VendorCartProductResult vendorCartProductResult : vendorCartResult.products) {
                productList.add(new CriteoProduct((float) (vendorCartProductResult.getTotalPrice() / vendorCartProductResult.getQuantity()), vendorCartProductResult.getQuantity(), "dish_" + vendorCartProductResult.getProductVariationId()));
            }
            AdjustCriteo.injectTransactionConfirmedIntoEvent(criteoTransactionEvent, productList, orderCode, DeviceUtils.getCustomerId());
            Adjust.trackEvent(criteoTransactionEvent);
        }
    }

    /**
     * Concatenating with "" turns null fields into the text "null" instead of leaving them out.
     * Several of these keys, including restaurant_name, chain_name and the category and cuisine
     * lists, are kept out of partner parameters by setEventParameters.
     */
    private static void addVendorParameters(Map<String, String> params, Vendor vendor) {
        int i;
        if (vendor != null) {
            params.put("restaurant_name", vendor.name + "");
            params.put("restaurant_id", vendor.id + "");
            params.put("payment_methods", vendor.paymentTypes + "");
            if (vendor.chain != null) {
                params.put("chain_name", vendor.chain.getName() + "");
                params.put("chain_id", vendor.chain.getId() + "");
            }
            params.put("avg_restaurant_rating", vendor.rating + "");
            params.put("restaurant_reviews", vendor.ratingCount + "");
            // Only the first menu is read, and only its first three categories are taken through
            // getSubList.
            if (vendor.menus != null && vendor.menus.size() > 0) {
                Menu menu = vendor.menus.get(0);
                if (menu != null && menu.getMenuCategories() != null) {
                    String ids = "";
                    List<MenuCategory> sublist = getSubList(menu.getMenuCategories(), 3);
                    params.put("menu_category_names", sublist.toString());
                    i = 0;
                    for (MenuCategory item : sublist) {
                        // Uses the same bracket and comma rule as the sale and listing ids.
                        // Categories 4 and 9 give ["4","9"], and an empty category list leaves "".
                        if (i == 0) {
                            ids = ids + "[\"" + item.getId() + "\"";
                        } else {
                            if (i == sublist.size() - 1) {
                                ids = ids + ",\"" + item.getId() + "\"]";
                            } else {
                                ids = ids + ",\"" + item.getId() + "\"";
                            }
                        }
                        if (i == 0 && i == sublist.size() - 1) {
                            ids = ids + "]";
                        }
                        i++;
                    }
                    params.put("menu_category_ids", ids);
                }
            }
            // At most three cuisines are used. cuisine_names comes from the sublist's toString,
            // while cuisine_ids is built from each cuisine's id.
            if (vendor.cuisines != null) {
                String ids = "";
                List<Cuisine> cuisinesSublist = getSubList(vendor.cuisines, 3);
                params.put("cuisine_names", "" + cuisinesSublist.toString());
                i = 0;
                for (Cuisine item : cuisinesSublist) {
                    if (i == 0) {
                        ids = ids + "[\"" + item.getId() + "\"";
                    } else {
                        if (i == cuisinesSublist.size() - 1) {
                            ids = ids + ",\"" + item.getId() + "\"]";
                        } else {
                            ids = ids + ",\"" + item.getId() + "\"";
                        }
                    }
                    if (i == 0 && i == cuisinesSublist.size() - 1) {
                        ids = ids + "]";
                    }
                    i++;
                }
                params.put("cuisine_ids", ids);
            }
        }
    }

    /**
     * Each cart line goes into its own key: the first is "dish_id", then "dish_id1", "dish_id2",
     * and so on. i counts only the lines that were added, so a line with a null product leaves no
     * gap in the numbering. The value is a JSON object text such as
     * {"dish_id":"7","price":"4.5","currency":"EUR","quantity":"2"}.
     */
    private static void addCartParameters(Map<String, String> paramsMap) {
        int i;
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getCurrentVendor() != null) {
            addVendorParameters(paramsMap, shoppingCart.getCurrentVendor());
            if (shoppingCart.getShoppingCartProducts() != null) {
                i = 0;
                for (LocalShoppingCartProduct product : shoppingCart.getShoppingCartProducts()) {
                    if (product.getProduct() != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Without a variation, the object still gets currency and quantity but
                            // no dish id or price.
                            if (product.getProductVariation() != null) {
                                jsonObject.put("dish_id", "" + product.getProductVariation().getId());
                                jsonObject.put("price", "" + product.getProductVariation().getPrice());
                            }
                            jsonObject.put("currency", getCurrencyCode(SharedPreferencesData.getCountryCode()));
                            jsonObject.put("quantity", "" + product.getQuantity());
                            String key = "dish_id";
                            if (i > 0) {
                                key = "dish_id" + i;
                            }
                            paramsMap.put(key, jsonObject.toString());
                            // A JSONException skips this increment, so the next line reuses the
                            // same key.
                            i++;
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the city, selected area and language from the stored configuration. Any missing part
     * just leaves its keys out, and with no configuration the map is unchanged.
     */
    private static void addLocationParameters(Map<String, String> paramsMap) {
        CountryLocalData countryLocalData = ConfigurationStore.getConfiguration();
        if (countryLocalData != null) {
            if (countryLocalData.getCity() != null) {
                paramsMap.put("city", countryLocalData.getCity().getName());
                paramsMap.put("city_id", "" + countryLocalData.getCity().getId());
            }
            if (countryLocalData.getSelectedArea() != null) {
                paramsMap.put("area_id", "" + countryLocalData.getSelectedArea().getId());
                paramsMap.put("area_name", countryLocalData.getSelectedArea().getName());
                if (countryLocalData.getSelectedArea().getPostCode() != null) {
                    paramsMap.put("zip_code", countryLocalData.getSelectedArea().getPostCode());
                }
                // Coordinates are added only when at least one of them is non-zero, so an area at
                // exactly 0,0 counts as having no location.
                if (countryLocalData.getSelectedArea().getLatitudeAsPrimitive() != 0 || countryLocalData.getSelectedArea().getLongitudeAsPrimitive() != 0) {
                    paramsMap.put("latitude", "" + countryLocalData.getSelectedArea().getLatitude());
                    paramsMap.put("longitude", "" + countryLocalData.getSelectedArea().getLongitude());
                }
            }
            if (countryLocalData.getLanguage() != null) {
                paramsMap.put("language", "" + countryLocalData.getLanguage().getLanCode());
                paramsMap.put("language_id", "" + countryLocalData.getLanguage().getId());
            }
        }
    }

    /**
     * With copyMap true the caller's map stays as it was and the counters go into a new map. With
     * false the given map is changed and returned, which the single-event trackers use.
     */
    private static HashMap<String, String> addSessionParameters(HashMap<String, String> paramsMap, boolean copyMap) {
        HashMap<String, String> map = copyMap ? new HashMap<>(paramsMap) : paramsMap;
        map.put("amount_transactions", ConfigurationStore.getAmountOfTransactions() + "");
        map.put("amount_sessions", ConfigurationStore.getAmountOfSessions() + "");
        return map;
    }

    /**
     * Returns at most amount elements from the front: a 5-element list with amount 3 gives the
     * first 3, and a 2-element list gives both. The result is a List.subList view backed by the
     * original list, not a separate list.
     */
    public static <T> List<T> getSubList(List<T> list, int amount) {
        // sub list greater than original doesn't make sense
        return list.subList(0, list.size() > amount ? amount : list.size());
    }
}
