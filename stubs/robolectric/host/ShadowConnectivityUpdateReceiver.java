// Stand-in for the native game library's side of ConnectivityUpdateReceiver (see NativeCalls).
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(com.calranor.motoheroz.ConnectivityUpdateReceiver.class)
public class ShadowConnectivityUpdateReceiver extends ShadowBroadcastReceiver {

    /**
     * This replaces the native method, so the call is only recorded.
     */
    @Implementation
    protected void postNetworkAvailable(boolean state) {
        NativeCalls.record(com.calranor.motoheroz.ConnectivityUpdateReceiver.class, "postNetworkAvailable", state);
    }
}
