// Stand-in for the Google Play Store's in-app billing service (version 3), the service an app binds
// with "com.android.vending.billing.InAppBillingService.BIND". It answers as a store where nothing
// is paid: its catalogue is the app's asset store_catalogue.json, the buy intent opens a purchase
// screen (CheckoutActivity) that can only be cancelled, and nothing is owned unless a test recorded a
// purchase (recordPurchase). Response codes are the service's:
// 0 OK, 3 billing unavailable, 4 item unavailable, 7 item already owned, 8 item not owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    /** Purchases recorded by tests: purchase token to SKU. */
    private static final Map<String, String> recorded = new LinkedHashMap<>();

    private final Context context;

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    /** The asked SKUs of that type ("inapp" or "subs") that the catalogue holds. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (JSONObject product : catalogue(context).values()) {
            if (asked != null && asked.contains(product.optString("id")) && type.equals(playType(product))) {
                details.add(json("productId", product.optString("id"), "type", type, "price", product.optString("price"),
                        "title", product.optString("title"), "description", product.optString("description")));
            }
        }
        Bundle answer = code(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** For a product of the catalogue that is not owned, a buy intent for the purchase screen. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        synchronized (recorded) {
            if (recorded.containsValue(sku)) return code(7);
        }
        if (!catalogue(context).containsKey(sku)) return code(4);
        Intent checkout = new Intent(context, CheckoutActivity.class).putExtra(CheckoutActivity.EXTRA_SKU, sku);
        Bundle answer = code(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, checkout,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The recorded purchases of that type, in the lists the service answers with. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Map<String, JSONObject> catalogue = catalogue(context);
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        synchronized (recorded) {
            for (Map.Entry<String, String> purchase : recorded.entrySet()) {
                JSONObject product = catalogue.get(purchase.getValue());
                if (product == null || !type.equals(playType(product))) continue;
                items.add(purchase.getValue());
                data.add(json("productId", purchase.getValue(), "packageName", packageName,
                        "orderId", "GPA." + purchase.getKey().substring(0, 8), "purchaseToken", purchase.getKey()));
                signatures.add(""); // no store key here to sign with
            }
        }
        Bundle answer = code(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** Consuming a recorded purchase removes it; any other token is not owned. */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (recorded) {
            return recorded.remove(purchaseToken) != null ? 0 : 8;
        }
    }

    /** Only tests call this: it records that this app bought the SKU, and returns the purchase token. */
    public static String recordPurchase(String sku) {
        String token = UUID.randomUUID().toString();
        synchronized (recorded) {
            recorded.put(token, sku);
        }
        return token;
    }

    private static Bundle code(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }

    private static String playType(JSONObject product) {
        return "subscription".equals(product.optString("type")) ? "subs" : "inapp";
    }

    private static String json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) object.put(keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    /** The products of the app's asset store_catalogue.json, by SKU (the Amazon stand-in reads it too). */
    public static Map<String, JSONObject> catalogue(Context context) {
        Map<String, JSONObject> products = new LinkedHashMap<>();
        try (InputStream in = context.getAssets().open("store_catalogue.json")) {
            JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                products.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("store catalogue unreadable", e);
        }
        return products;
    }
}
