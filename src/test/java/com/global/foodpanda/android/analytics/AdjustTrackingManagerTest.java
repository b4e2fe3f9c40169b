/*
 * Drives the app's tracking calls and reads back the events that reach the collecting Adjust
 * handler. Each test compares event tokens in send order and the c.* and p.* parameters, starting
 * from the cart and location that TrackingFixture sets. The token strings are opaque: a test fixes
 * only which tokens go out and in what order.
 */
package com.global.foodpanda.android.analytics;

import static com.global.foodpanda.android.analytics.AdjustTrackingManager.*;
import static org.junit.Assert.*;

import com.global.foodpanda.android.data.models.*;
import com.global.foodpanda.android.data.models.checkout.*;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Jobs 1-7 as the app's screens call them, then the rules they rest on. */
public class AdjustTrackingManagerTest extends TrackingFixture {

    @Test
    public void sessionsCountAfterThirtyMinutes() throws Exception {
        // Two checks in a row count as one session. Moving the stored timestamp 31 minutes
        // (1,860,000 ms) back makes the third check count again, so the launch sees 2. The checks
        // send no event of their own: only the launch is collected.
        checkSession();
        checkSession();
        ConfigurationStore.setSessionTimestamp(System.currentTimeMillis() - 31 * 60000);
        checkSession();
        launchEvent(1200);
        Map<String, String> e = events(1).get(0);
        assertEquals("2", e.get("c.amount_sessions"));
        assertEquals("1200", e.get("p.duration"));
    }

    @Test
    public void launchAndAccountEvents() throws Exception {
        sendEvent("Purchase");
        sendEvent(null);
        launchEvent(5);
        sendEvent("login");
        sendEvent("SIGNUP");
        sendEvent("Customer");
        sendEvent("logOut");
        // Seven calls give five events, so two of these calls are expected to send nothing.
        assertEquals(List.of("k71uhl", "soxvnx", "htd4bb", "oe7mgt", "kc6t9p"), tokens(events(5)));
    }

    @Test
    public void cartEvents() throws Exception {
        cartEvent("addtocart", 8.5, 31, 11);
        cartEvent("remove", 8.5, 31, 11);
        trackAddToCart(8.5, 31, "Pizza", 2);
        trackCart();
        List<Map<String, String>> e = events(5);
        assertEquals(List.of("hyyf1v", "3vjf1m", "ug8bn1", "odw8r3", "w0w93y"), tokens(e));
        // The second cart line, dish 32 at 4.0 with quantity 1, arrives as a JSON string with
        // every value quoted, under the key with suffix 1.
        assertEquals("{\"dish_id\":\"32\",\"price\":\"4.0\",\"currency\":\"SGD\",\"quantity\":\"1\"}", e.get(3).get("p.dish_id1"));
        // The products list starts with the vendor, followed by the cart's dishes in cart order.
        assertTrue(e.get(4).get("p.products").matches(".*restaurant_11.*dish_31.*dish_32.*"));
    }

    @Test
    public void saleEvents() throws Exception {
        cart.setCardTypeUsed("visa");
        saleEvent(1.0, "T0", null, "SGD", false);
        // The T0 sale, which has no cart, adds no event. The first collected event already carries
        // T1's revenue, 21 = 2 × 8.5 + 1 × 4.0, written with five decimals.
        saleEvent(21.0, "T1", cart, "SGD", true);
        trackSale(true, 21.0, "T1");
        trackSaleFb(new VendorCartResult(List.of(new VendorCartProductResult(31, 17.0, 2), new VendorCartProductResult(32, 4.0, 1))), "T1", 21.0);
        List<Map<String, String>> e = events(5);
        assertEquals(List.of("rusdgx", "m5xzny", "4rh4t7", "4rh4t7", "ut3qtj"), tokens(e));
        assertEquals("SGD", e.get(0).get("currency"));
        assertEquals("21.00000", e.get(0).get("revenue"));
        assertEquals("[\"31\",\"32\"]", e.get(0).get("p.dish_ids"));
        assertEquals("1", e.get(0).get("p.guest_sale"));
        assertEquals("visa", e.get(1).get("p.payment_method"));
        assertEquals("8.5", e.get(2).get("p.price"));
        assertEquals("T1", e.get(4).get("p.transaction_id"));
    }

    @Test
    public void voucherEvents() throws Exception {
        voucherCheckout("SAVE5");
        cart.setVoucher(new Voucher(5, "SAVE5", "amount", 5.0));
        // On acceptance the cart's voucher is sent, with its id quoted and its value written as
        // the number 5.
        voucherAccepted();
        voucherRejected("expired");
        List<Map<String, String>> e = events(3);
        assertEquals(List.of("jh91rc", "lhqfzx", "1z6r6d"), tokens(e));
        assertEquals("{\"code\":\"SAVE5\"}", e.get(0).get("p.voucher"));
        assertEquals("{\"id\":\"5\",\"code\":\"SAVE5\",\"type\":\"amount\",\"value\":5}", e.get(1).get("p.voucher"));
        assertEquals("{\"rejection\":\"expired\"}", e.get(2).get("p.voucher"));
    }

    @Test
    public void screenEvents() throws Exception {
        // The 900 given to the launch comes back as p.duration on the third collected event.
        launchEvent(900);
        trackHomeScreen();
        trackSearchQuery("pizza");
        trackViewListing(List.of(vendor(11), vendor(12)), 2);
        trackRestaurantView();
        trackDishView(salad);
        criteoTrackProducts(List.of(pizza, salad));
        trackDealView(new Deal(8, "Half off", "vendor", "11", "percentage", 50, 10, 11));
        List<Map<String, String>> e = events(15);
        assertEquals(List.of("k71uhl", "qlu3um", "r9lv9v", "6pg0cz", "gjoto0", "ipn0js", "ri2lqd", "h3ra6z", "blwe9g",
                "576sz1", "ao64bt", "wd301c", "ri2lqd", "psc6wh", "a3ldvo"), tokens(e));
        assertEquals("900", e.get(2).get("p.duration"));
        assertEquals("[\"restaurant_11\",\"restaurant_12\"]", e.get(6).get("p.products"));
        assertEquals("4.0", e.get(9).get("p.price"));
        // Viewed products are listed by product id, 21 and 22, not by variation.
        assertEquals("[\"dish_21\",\"dish_22\"]", e.get(12).get("p.products"));
    }

    @Test
    public void partnerParametersKeepOutFixedKeys() throws Exception {
        trackRestaurantView();
        List<Map<String, String>> e = events(2);
        // Both events of the restaurant view carry the user, location and menu as callback
        // parameters, and none of the fixed keys appears again as a partner parameter.
        for (Map<String, String> ev : e) {
            assertEquals("c42", ev.get("c.user_id"));
            // The vendor's menu has four categories, but only the first three are expected.
            assertEquals("[Pizza, Pasta, Drinks]", ev.get("c.menu_category_names"));
            assertEquals("[\"1\",\"2\",\"3\"]", ev.get("c.menu_category_ids"));
            assertEquals("1.3", ev.get("c.latitude"));
            assertEquals("[\"5\"]", ev.get("p.cuisine_ids"));
            for (String k : List.of("user_id", "restaurant_name", "latitude", "city_id", "amount_sessions", "device")) {
                assertNull(k, ev.get("p." + k));
            }
        }
        assertEquals("0", e.get(1).get("p.amount_transactions"));
    }

    @Test
    public void idListsOfOneAndSeveralItems() throws Exception {
        // A single id still goes out as a one-element JSON array, the same way several ids do.
        trackViewListing(List.of(vendor(11)), 1);
        trackViewListing(List.of(vendor(11), vendor(12), vendor(13)), 3);
        // Removing index 1 drops the salad line and leaves dish 31 alone in the sale.
        cart.getShoppingCartProducts().remove(1);
        saleEvent(17.0, "T1", cart, "SGD", false);
        List<Map<String, String>> e = events(7);
        assertEquals("[\"11\"]", e.get(0).get("p.restaurant_ids"));
        assertEquals("[\"11\",\"12\",\"13\"]", e.get(3).get("p.restaurant_ids"));
        assertEquals("[\"31\"]", e.get(6).get("p.dish_ids"));
    }

    @Test
    public void currencyConfiguredElseCountrysElseNull() {
        // The fixture's configuration has no currency, so the country code decides: SG maps to SGD
        // and an unknown XX maps to null.
        assertEquals("SGD", getCurrencyCode("SG"));
        assertNull(getCurrencyCode("XX"));
        assertNull(Utils.getCurrencyCode("XX"));
        // A configured currency wins over the country, so SG now gives EUR.
        ConfigurationStore.setConfiguration(new CountryLocalData(new ApiConfiguration("EUR"), null, null, null));
        assertEquals("EUR", getCurrencyCode("SG"));
    }

    @Test
    public void locationAtZeroZeroIsUnset() throws Exception {
        // An area at 0.0, 0.0 counts as no location, so neither coordinate is sent.
        ConfigurationStore.setConfiguration(location(0.0, 0.0));
        trackSearchQuery("pizza");
        Map<String, String> e = events(1).get(0);
        assertFalse(e.containsKey("c.latitude") || e.containsKey("c.longitude"));
    }
}
