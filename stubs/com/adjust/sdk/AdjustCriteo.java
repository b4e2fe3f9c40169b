// A stand-in for Adjust's Criteo plug-in, which no package registry serves. Written from the
// app's callers only.
package com.adjust.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds Criteo's data to an event as partner parameters: the ids or products as a JSON array
 * text under "products", the customer id under "customer_id", and the transaction id under
 * "transaction_id".
 */
public class AdjustCriteo {

    public static void injectViewListingIntoEvent(AdjustEvent event, List<String> ids, String customerId) {
        event.addPartnerParameter("products", new JSONArray(ids).toString());
        event.addPartnerParameter("customer_id", customerId);
    }

    public static void injectViewProductIntoEvent(AdjustEvent event, String id, String customerId) {
        event.addPartnerParameter("product", id);
        event.addPartnerParameter("customer_id", customerId);
    }

    public static void injectCartIntoEvent(AdjustEvent event, List<CriteoProduct> products, String customerId) {
        event.addPartnerParameter("products", toJson(products));
        event.addPartnerParameter("customer_id", customerId);
    }

    public static void injectTransactionConfirmedIntoEvent(AdjustEvent event, List<CriteoProduct> products, String transactionId, String customerId) {
        event.addPartnerParameter("products", toJson(products));
        event.addPartnerParameter("transaction_id", transactionId);
        event.addPartnerParameter("customer_id", customerId);
    }

    private static String toJson(List<CriteoProduct> products) {
        JSONArray array = new JSONArray();
        for (CriteoProduct product : products) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", product.productId);
            item.put("price", product.price);
            item.put("quantity", product.quantity);
            array.put(new JSONObject(item));
        }
        return array.toString();
    }
}
