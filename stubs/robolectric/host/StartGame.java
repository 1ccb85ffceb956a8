// The start: runs the game under Robolectric as the device's host would, in place of the native
// library that is not rebuilt. README: mvn test -Dtest=StartGame -Dgame.seconds=N
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.vending.billing.InAppBillingStandIn;
import com.calranor.motoheroz.CustomNativeActivity;
import com.calranor.motoheroz.SFXPlayer;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ubisoft.mobile.mobileSDK.Iab.GooglePlay.IabGooglePlayUtils;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

    /** Binds the Play billing stand-in where the game's bindService finds it, as a device with the store would. */
    public static void bindBillingStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", InAppBillingStandIn.class.getName()), new InAppBillingStandIn(app));
    }

    /** The overlay's DispatchButton when it stands among the window manager's views, else null. */
    public static View overlay() {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View view = WindowManagerGlobal.getInstance().getRootView(name);
            if (view.getClass().getSimpleName().equals("DispatchButton")) return view;
        }
        return null;
    }

    /** Whether the game holds TCP port 18899, told without connecting (a connection would count as a remote client). */
    public static boolean remotePortOpen() {
        try (ServerSocket socket = new ServerSocket(18899)) {
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = Boolean.getBoolean("game.log") ? System.out : null;
        long seconds = Long.getLong("game.seconds", 5);
        bindBillingStandIn();

        ActivityController<CustomNativeActivity> game = Robolectric.buildActivity(CustomNativeActivity.class);
        game.create();
        say("CustomNativeActivity created");
        game.start();
        say("CustomNativeActivity started");
        game.resume();
        say("CustomNativeActivity resumed");
        game.visible().windowFocusChanged(true);
        say("CustomNativeActivity focused, overlay button added: " + (overlay() != null));

        // what the native game does as it starts: sound and billing
        SFXPlayer.init(22050);
        IabGooglePlayUtils.Iab_Initialization();
        say("remote control listening on UDP and TCP port 18899: " + remotePortOpen());

        say("running for " + seconds + " s (-Dgame.seconds)");
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        SFXPlayer.uninit();
        game.pause().stop().destroy();
        say("CustomNativeActivity closed; the native stand-in received " + NativeCalls.all().size()
                + " calls (runNative " + NativeCalls.mixerCalls + " times):");
        for (NativeCalls.Call call : NativeCalls.all()) {
            System.out.println("  " + call);
        }
    }

    private static void say(String line) {
        System.out.println("game> " + line);
    }
}
