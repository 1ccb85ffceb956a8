// Stand-in for Google Play's in-app billing service interface (version 3), which the Play Store app
// serves to apps that bind "com.android.vending.billing.InAppBillingService.BIND". Each call is
// answered synchronously on the caller's thread. InAppBillingStandIn is the service behind it.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The service side: what the bound service hands the app as its IBinder. */
    abstract class Stub extends Binder implements IInAppBillingService {

        /** The service behind a binder that the binding handed over; null for any other binder. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }
    }
}
