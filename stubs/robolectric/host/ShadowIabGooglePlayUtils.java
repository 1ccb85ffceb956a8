// Stand-in for the native game library's side of IabGooglePlayUtils (see NativeCalls).
package host;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import ubisoft.mobile.mobileSDK.Iab.GooglePlay.IabGooglePlayUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;

/**
 * Each of the five Google Play billing callbacks only records its response code and other
 * arguments in NativeCalls and returns, running none of the game library's native code.
 */
@Implements(IabGooglePlayUtils.class)
public class ShadowIabGooglePlayUtils {

    @Implementation
    protected static void GooglePlayInitCallback(int responseCode) {
        NativeCalls.record(IabGooglePlayUtils.class, "GooglePlayInitCallback", responseCode);
    }

    @Implementation
    protected static void GooglePlayGetSkusCallback(int responseCode, ArrayList<Sku> skus) {
        NativeCalls.record(IabGooglePlayUtils.class, "GooglePlayGetSkusCallback", responseCode, skus);
    }

    @Implementation
    protected static void GooglePlayBuyCallback(int requestId, int responseCode, Sku purchasedSku) {
        NativeCalls.record(IabGooglePlayUtils.class, "GooglePlayBuyCallback", requestId, responseCode, purchasedSku);
    }

    @Implementation
    protected static void GooglePlayConsumeCallback(int requestId, int responseCode, String token) {
        NativeCalls.record(IabGooglePlayUtils.class, "GooglePlayConsumeCallback", requestId, responseCode, token);
    }

    @Implementation
    protected static void GooglePlayPurchasedSkusCallback(int responseCode, ArrayList<Sku> purchasedSkus) {
        NativeCalls.record(IabGooglePlayUtils.class, "GooglePlayPurchasedSkusCallback", responseCode, purchasedSkus);
    }
}
