// Stand-in for the native game library's side of AndroidUtil (see NativeCalls).
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calranor.motoheroz.AndroidUtil.class)
public class ShadowAndroidUtil {

    @Implementation
    protected static void oncreateLeagueOKClick() {
        NativeCalls.record(com.calranor.motoheroz.AndroidUtil.class, "oncreateLeagueOKClick");
    }
}
