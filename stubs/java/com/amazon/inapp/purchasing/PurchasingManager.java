// Stand-in for the Amazon In-App Purchasing API's PurchasingManager, the app's door to the Amazon
// Appstore on the device. It answers as a store where nothing is paid: its catalogue is the app's
// asset store_catalogue.json, a purchase is never completed and nothing is owned, unless a test
// recorded a purchase (recordPurchase). Each answer goes to the registered observer on the main
// looper, as the real store's do.
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public final class PurchasingManager {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static BasePurchasingObserver observer;
    /** Purchases recorded by tests, by SKU. */
    private static final Map<String, Receipt> recorded = new LinkedHashMap<>();

    private PurchasingManager() {}

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        final BasePurchasingObserver o = purchasingObserver;
        mainHandler.post(() -> o.onSdkAvailable(true));
    }

    /** The user id is made for this install on the first request and kept in its preferences. */
    public static void initiateGetUserIdRequest() {
        final BasePurchasingObserver o = observer;
        mainHandler.post(() -> {
            SharedPreferences prefs = o.context.getSharedPreferences("amazon_inapp_purchasing", Context.MODE_PRIVATE);
            String userId = prefs.getString("userId", null);
            if (userId == null) {
                userId = "amzn1.account." + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
                prefs.edit().putString("userId", userId).apply();
            }
            o.onGetUserIdResponse(new GetUserIdResponse(userId));
        });
    }

    public static void initiateItemDataRequest(final Set<String> skus) {
        final BasePurchasingObserver o = observer;
        mainHandler.post(() -> {
            Map<String, Item> items = new HashMap<>();
            for (JSONObject product : InAppBillingStandIn.catalogue(o.context).values()) {
                String sku = product.optString("id");
                if (skus.contains(sku)) {
                    items.put(sku, new Item(product.optString("title"), product.optString("description"),
                            product.optString("price"),
                            Item.ItemType.valueOf(product.optString("type").toUpperCase(Locale.ROOT))));
                }
            }
            o.onItemDataResponse(new ItemDataResponse(items));
        });
    }

    /** The only offset there is, BEGINNING, asks for every receipt. */
    public static void initiatePurchaseUpdatesRequest(Offset offset) {
        final BasePurchasingObserver o = observer;
        final Set<Receipt> receipts;
        synchronized (recorded) {
            receipts = new LinkedHashSet<>(recorded.values());
        }
        mainHandler.post(() -> o.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts)));
    }

    /** Nothing is paid here: a SKU of the catalogue FAILED, another one is INVALID_SKU. */
    public static String initiatePurchaseRequest(final String sku) {
        final BasePurchasingObserver o = observer;
        final String requestId = UUID.randomUUID().toString();
        mainHandler.post(() -> {
            PurchaseResponse.PurchaseRequestStatus status;
            synchronized (recorded) {
                status = recorded.containsKey(sku) ? PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED
                        : InAppBillingStandIn.catalogue(o.context).containsKey(sku) ? PurchaseResponse.PurchaseRequestStatus.FAILED
                        : PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
            }
            o.onPurchaseResponse(new PurchaseResponse(requestId, status, null));
        });
        return requestId;
    }

    /** Only tests call this: it records that this install bought the SKU. */
    public static void recordPurchase(String sku) {
        synchronized (recorded) {
            recorded.put(sku, new Receipt(sku, UUID.randomUUID().toString()));
        }
    }
}
