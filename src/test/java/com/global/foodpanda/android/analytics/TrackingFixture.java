package com.global.foodpanda.android.analytics;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.global.foodpanda.android.MainApplication;
import com.global.foodpanda.android.data.models.*;
import com.global.foodpanda.android.data.models.checkout.*;
import com.global.foodpanda.android.data.models.vendors.*;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new, logged-in user with a cart of two products from one vendor; reads what Adjust sends. */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackingFixture {
    final List<ActivityPackage> sent = new CopyOnWriteArrayList<>();
    final ShoppingCart cart = ShoppingCart.getInstance();
    final Product pizza = new Product(21, "Pizza", List.of(new ProductVariation(31, 8.5)));
    final Product salad = new Product(22, "Salad", List.of(new ProductVariation(33, 4.5), new ProductVariation(32, 4.0)));

    @Before
    public void start() {
        Adjust.getDefaultInstance().teardown(true);
        AdjustFactory.setPackageHandler((IPackageHandler) Proxy.newProxyInstance(IPackageHandler.class.getClassLoader(),
                new Class<?>[] {IPackageHandler.class}, (p, m, a) -> {
                    if (m.getName().equals("addPackage")) {
                        sent.add((ActivityPackage) a[0]);
                    }
                    return null;
                }));
        Adjust.onCreate(new AdjustConfig(MainApplication.getInstance(), MainApplication.ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION));
        SharedPreferencesData.setCountryCode("SG");
        SharedPreferencesData.setCustomerId("c42");
        ConfigurationStore.setConfiguration(location(1.3, 103.8));
        cart.setCurrentVendor(vendor(11));
        cart.setSelectedPayment(new PaymentType("cash"));
        cart.setVoucher(null);
        cart.setCardTypeUsed(null);
        cart.getShoppingCartProducts().clear();
        cart.getShoppingCartProducts().add(new LocalShoppingCartProduct(pizza, pizza.getProductVariations().get(0), 2));
        cart.getShoppingCartProducts().add(new LocalShoppingCartProduct(salad, salad.getProductVariations().get(1), 1));
    }

    @After
    public void stop() {
        Adjust.getDefaultInstance().teardown(true);
        AdjustFactory.setPackageHandler(null);
    }

    static CountryLocalData location(Double lat, Double lng) {
        return new CountryLocalData(new ApiConfiguration(null), new City(3, "Singapore"), new Area(7, "Bugis", "188021", lat, lng), new Language(1, "en"));
    }

    static Vendor vendor(int id) {
        List<MenuCategory> categories = List.of(new MenuCategory(1, "Pizza"), new MenuCategory(2, "Pasta"), new MenuCategory(3, "Drinks"), new MenuCategory(4, "Sweets"));
        return new Vendor(id, "V" + id, List.of(new PaymentType("cash")), new Chain(2, "Chain"), 4.5, 120,
                List.of(new Menu(categories)), List.of(new Cuisine(5, "Thai"), new Cuisine(6, "Salads")));
    }

    /** Waits for n events; each is Adjust's parameters plus "c.KEY" callback and "p.KEY" partner entries. */
    List<Map<String, String>> events(int n) throws Exception {
        List<Map<String, String>> events = new ArrayList<>();
        for (int i = 0; i < 100 && events.size() < n; i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            events.clear();
            for (ActivityPackage p : sent) {
                if (p.getPath().equals("/event")) {
                    Map<String, String> e = new HashMap<>(p.getParameters());
                    for (String k : new String[] {"callback_params", "partner_params"}) {
                        JSONObject o = new JSONObject(e.getOrDefault(k, "{}"));
                        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                            String key = it.next();
                            e.put(k.charAt(0) + "." + key, o.getString(key));
                        }
                    }
                    events.add(e);
                }
            }
        }
        assertEquals(n, events.size());
        return events;
    }

    static List<String> tokens(List<Map<String, String>> events) {
        List<String> tokens = new ArrayList<>();
        events.forEach(e -> tokens.add(e.get("event_token")));
        return tokens;
    }
}
