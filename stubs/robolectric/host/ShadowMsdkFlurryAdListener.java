// Stand-in for the native game library's side of MsdkFlurryAdListener (see NativeCalls).
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both ad callbacks only record their arguments in NativeCalls, skipping the native code.
 */
@Implements(ubisoft.mobile.mobileSDK.MsdkFlurryAdListener.class)
public class ShadowMsdkFlurryAdListener {

    @Implementation
    protected void AndroidFlurryCallback(String p_adSpace, int p_requestStatus) {
        NativeCalls.record(ubisoft.mobile.mobileSDK.MsdkFlurryAdListener.class, "AndroidFlurryCallback", p_adSpace, p_requestStatus);
    }

    @Implementation
    protected void AndroidFlurryEventCallback(int eventType, String p_adSpace) {
        NativeCalls.record(ubisoft.mobile.mobileSDK.MsdkFlurryAdListener.class, "AndroidFlurryEventCallback", eventType, p_adSpace);
    }
}
