/*
 * Base class for the tracking tests. Before each test it sets country SG, customer c42, an area at
 * 1.3, 103.8, and a cart from vendor 11 with two pizzas (variation 31 at 8.5) and one salad
 * (variation 32 at 4.0). events turns the collected Adjust packages into flat maps that a test
 * indexes by send order.
 */
package com.global.foodpanda.android.analytics;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.*;
import com.global.foodpanda.android.TestMainApplication;
import com.global.foodpanda.android.data.models.*;
import com.global.foodpanda.android.data.models.checkout.*;
import com.global.foodpanda.android.data.models.vendors.*;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new, logged-in user with a cart of two products from one vendor; reads what the started app's Adjust sends. */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackingFixture {
    /**
     * The cart is the shared instance from getInstance. So start resets every field a test may
     * change, such as the voucher or card type, not only the products.
     */
    final ShoppingCart cart = ShoppingCart.getInstance();
    final ProductVariation v31 = new ProductVariation(31, 8.5), v32 = new ProductVariation(32, 4.0);
    final Product pizza = new Product(21, "Pizza", List.of(v31));
    final Product salad = new Product(22, "Salad", List.of(new ProductVariation(33, 4.5), v32));

    @Before
    public void start() {
        SharedPreferencesData.setCountryCode("SG");
        SharedPreferencesData.setCustomerId("c42");
        ConfigurationStore.setConfiguration(location(1.3, 103.8));
        cart.setCurrentVendor(vendor(11));
        cart.setSelectedPayment(new PaymentType("cash"));
        cart.setVoucher(null);
        cart.setCardTypeUsed(null);
        List<LocalShoppingCartProduct> items = cart.getShoppingCartProducts();
        items.clear();
        items.add(new LocalShoppingCartProduct(pizza, v31, 2));
        items.add(new LocalShoppingCartProduct(salad, v32, 1));
    }

    static CountryLocalData location(Double lat, Double lng) {
        // The configuration's currency is null, so the currency comes from the country code.
        return new CountryLocalData(new ApiConfiguration(null), new City(3, "Singapore"), new Area(7, "Bugis", "188021", lat, lng), new Language(1, "en"));
    }

    static Vendor vendor(int id) {
        // Four categories here; the tracking tests expect only the first three in what is sent.
        Menu menu = new Menu(List.of(new MenuCategory(1, "Pizza"), new MenuCategory(2, "Pasta"), new MenuCategory(3, "Drinks"), new MenuCategory(4, "Tea")));
        return new Vendor(id, "V" + id, List.of(new PaymentType("cash")), new Chain(2, "Co"), 4.5, 120, List.of(menu), List.of(new Cuisine(5, "Thai")));
    }

    /** Polls for n events: Adjust's parameters, "c.KEY" callback and "p.KEY" partner ones. */
    List<Map<String, String>> events(int n) throws Exception {
        List<Map<String, String>> events = new ArrayList<>();
        // Polls up to 100 times, 50 ms apart, for about five seconds. Each poll rebuilds the list
        // from everything collected since the app started and stops once n events are there.
        for (int i = 0; i < 100 && events.size() < n; i++) {
            Thread.sleep(50);
            events.clear();
            for (ActivityPackage p : TestMainApplication.SENT) {
                Map<String, String> e = new HashMap<>(p.getParameters());
                for (String k : List.of("callback_params", "partner_params")) {
                    // Both parameter groups arrive as JSON strings. Each key is copied out with
                    // the group's first letter as a prefix, so partner key price becomes p.price.
                    JSONObject o = new JSONObject(e.getOrDefault(k, "{}"));
                    o.keys().forEachRemaining(key -> e.put(k.charAt(0) + "." + key, o.optString(key)));
                }
                // Only /event packages count; session and other packages are skipped.
                if (p.getPath().equals("/event")) {
                    events.add(e);
                }
            }
        }
        // Fails if the final poll found fewer or more than n events.
        assertEquals(n, events.size());
        return events;
    }

    static List<String> tokens(List<Map<String, String>> events) {
        return events.stream().map(e -> e.get("event_token")).toList();
    }
}
