// Stand-in for the native game library's side of AppReviewActivity (see NativeCalls).
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calranor.motoheroz.AppReviewActivity.class)
public class ShadowAppReviewActivity {

    @Implementation
    protected static void flurryEvent(int eventType) {
        NativeCalls.record(com.calranor.motoheroz.AppReviewActivity.class, "flurryEvent", eventType);
    }
}
