// Stand-in for the native game library's side of Utils (see NativeCalls).
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ubisoft.mobile.mobileSDK.Utils.class)
public class ShadowUtils {

    @Implementation
    protected static void CallCppFunction(long functionPointer, long paramPointer) {
        NativeCalls.record(ubisoft.mobile.mobileSDK.Utils.class, "CallCppFunction", functionPointer, paramPointer);
    }
}
