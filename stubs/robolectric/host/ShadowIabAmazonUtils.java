// Stand-in for the native game library's side of IabAmazonUtils (see NativeCalls).
package host;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import ubisoft.mobile.mobileSDK.Iab.Amazon.IabAmazonUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;

/**
 * Each Amazon billing callback only records its arguments in NativeCalls and returns, running none
 * of the game library's native code.
 */
@Implements(IabAmazonUtils.class)
public class ShadowIabAmazonUtils {

    @Implementation
    protected static void AmazonInitCallback(String amazonUserID) {
        NativeCalls.record(IabAmazonUtils.class, "AmazonInitCallback", amazonUserID);
    }

    @Implementation
    protected static void AmazonGetSkusCallback(int statusCode, ArrayList<Sku> skuList) {
        NativeCalls.record(IabAmazonUtils.class, "AmazonGetSkusCallback", statusCode, skuList);
    }

    @Implementation
    protected static void AmazonPurchasedSkusCallback(int statusCode, ArrayList<Sku> purchasedSkuList) {
        NativeCalls.record(IabAmazonUtils.class, "AmazonPurchasedSkusCallback", statusCode, purchasedSkuList);
    }

    @Implementation
    protected static void AmazonBuyCallback(int msdkRequestId, int statusCode, Sku sku) {
        NativeCalls.record(IabAmazonUtils.class, "AmazonBuyCallback", msdkRequestId, statusCode, sku);
    }
}
