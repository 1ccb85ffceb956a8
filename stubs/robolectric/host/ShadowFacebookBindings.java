// Stand-in for the native game library's side of FacebookBindings (see NativeCalls).
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import ubisoft.mobile.mobileSDK.FacebookBindings;

/**
 * Each Facebook callback only records its name and arguments in NativeCalls and returns, running
 * none of the game library's native code.
 */
@Implements(FacebookBindings.class)
public class ShadowFacebookBindings {

    @Implementation
    protected static void InitEnv() {
        NativeCalls.record(FacebookBindings.class, "InitEnv");
    }

    @Implementation
    protected static void FacebookCallback(String p_status, byte p_requestID, String p_appId, String p_token, boolean p_autoconnect) {
        NativeCalls.record(FacebookBindings.class, "FacebookCallback", p_status, p_requestID, p_appId, p_token, p_autoconnect);
    }

    @Implementation
    protected static void FacebookRequestDialogCallback(byte p_requestID, int p_status) {
        NativeCalls.record(FacebookBindings.class, "FacebookRequestDialogCallback", p_requestID, p_status);
    }

    @Implementation
    protected static void FacebookInviteCallback(byte p_requestID, int p_status) {
        NativeCalls.record(FacebookBindings.class, "FacebookInviteCallback", p_requestID, p_status);
    }

    @Implementation
    protected static void GraphAPICallback(boolean p_requestStatus, String p_response, byte p_requestID) {
        NativeCalls.record(FacebookBindings.class, "GraphAPICallback", p_requestStatus, p_response, p_requestID);
    }
}
