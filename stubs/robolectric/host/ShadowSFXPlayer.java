// Stand-in for the native game library's side of SFXPlayer (see NativeCalls).
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.calranor.motoheroz.SFXPlayer.class)
public class ShadowSFXPlayer {

    /** The mixer: one short buffer of silence to the track, then a short sleep, as a mixing step would. */
    @Implementation
    protected static void runNative() {
        if (NativeCalls.mixerCalls++ == 0) {
            NativeCalls.record(com.calranor.motoheroz.SFXPlayer.class, "runNative");
        }
        com.calranor.motoheroz.SFXPlayer.writeOutput(new short[256]);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
