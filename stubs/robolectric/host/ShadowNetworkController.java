// Stand-in for the native game library's side of NetworkController (see NativeCalls).
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both loadComplete overloads and loadError only record their arguments in NativeCalls; no native
 * code runs.
 */
@Implements(com.calranor.motoheroz.NetworkController.class)
public class ShadowNetworkController {

    @Implementation
    protected static void loadComplete(String text) {
        NativeCalls.record(com.calranor.motoheroz.NetworkController.class, "loadComplete", text);
    }

    @Implementation
    protected static void loadComplete(byte[] bytecontent, int size) {
        NativeCalls.record(com.calranor.motoheroz.NetworkController.class, "loadComplete", bytecontent, size);
    }

    @Implementation
    protected static void loadError() {
        NativeCalls.record(com.calranor.motoheroz.NetworkController.class, "loadError");
    }
}
