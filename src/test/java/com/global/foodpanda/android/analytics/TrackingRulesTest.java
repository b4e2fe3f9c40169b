package com.global.foodpanda.android.analytics;

import static com.global.foodpanda.android.analytics.AdjustTrackingManager.*;
import static org.junit.Assert.*;

import com.global.foodpanda.android.data.models.*;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The rules the jobs rest on. */
public class TrackingRulesTest extends TrackingFixture {

    @Test
    public void aSessionIsCountedOnlyAfterThirtyMinutes() {
        ConfigurationStore.setAmountOfSessions(4);
        ConfigurationStore.setSessionTimestamp(System.currentTimeMillis() - 29 * 60000);
        checkSession();
        assertEquals(4, ConfigurationStore.getAmountOfSessions());
        ConfigurationStore.setSessionTimestamp(System.currentTimeMillis() - 31 * 60000);
        checkSession();
        assertEquals(5, ConfigurationStore.getAmountOfSessions());
    }

    @Test
    public void unknownEventNamesAndNoCartSendNothing() throws Exception {
        sendEvent("Purchase");
        sendEvent(null);
        saleEvent(1.0, "T1", null, "SGD", false);
        sendEvent("Login");
        assertEquals(List.of("soxvnx"), tokens(events(1)));
    }

    @Test
    public void handBuiltIdListsForOneAndSeveralItems() throws Exception {
        trackViewListing(List.of(vendor(11)), 1);
        trackViewListing(List.of(vendor(11), vendor(12), vendor(13)), 3);
        cart.getShoppingCartProducts().remove(1);
        saleEvent(17.0, "T1", cart, "SGD", false);
        List<Map<String, String>> e = events(7);
        assertEquals("[\"11\"]", e.get(0).get("p.restaurant_ids"));
        assertEquals("[V11]", e.get(0).get("p.restaurant_names"));
        assertEquals("[\"11\",\"12\",\"13\"]", e.get(3).get("p.restaurant_ids"));
        assertEquals("[\"31\"]", e.get(6).get("p.dish_ids"));
    }

    @Test
    public void currencyIsConfiguredElseTheCountrysElseNull() {
        assertEquals("SGD", getCurrencyCode("SG"));
        assertEquals("SGD", Utils.getCurrencyCode("SG"));
        assertNull(getCurrencyCode("XX"));
        assertNull(Utils.getCurrencyCode("XX"));
        ConfigurationStore.setConfiguration(new CountryLocalData(new ApiConfiguration("EUR"), null, null, null));
        assertEquals("EUR", getCurrencyCode("SG"));
    }

    @Test
    public void locationAtZeroZeroIsUnset() throws Exception {
        ConfigurationStore.setConfiguration(location(0.0, 0.0));
        trackSearchQuery("pizza");
        Map<String, String> e = events(1).get(0);
        assertEquals("7", e.get("p.area_id"));
        assertFalse(e.containsKey("c.latitude") || e.containsKey("c.longitude"));
    }
}
