// Stand-in for the Amazon In-App Purchasing API's BasePurchasingObserver: the app's listener for
// the store's answers, which PurchasingManager (the stand-in store) calls on the main looper.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

    /** The app's context: the store reads the app's catalogue and keeps its user id through it. */
    final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {}

    public void onGetUserIdResponse(GetUserIdResponse response) {}

    public void onItemDataResponse(ItemDataResponse response) {}

    public void onPurchaseResponse(PurchaseResponse response) {}

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {}
}
