// Stand-in for the native game library's side of MsdkGamesCallback (see NativeCalls).
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ubisoft.mobile.mobileSDK.social.MsdkGamesCallback.class)
public class ShadowMsdkGamesCallback {

    @Implementation
    protected static void MsdkGameCircleEvent(byte reqId, int eventType) {
        NativeCalls.record(ubisoft.mobile.mobileSDK.social.MsdkGamesCallback.class, "MsdkGameCircleEvent", reqId, eventType);
    }
}
