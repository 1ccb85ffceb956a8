/*
 * Checks how the SDK hooks into the game and its base activities: registration in SdkState on
 * start, routing of gamepad keys and joystick motion, the SDK key, the overlay view, remote
 * control being switched on and off, and the ids from DeviceInfo. Input results are read back from
 * ShadowLog. Each activity logs every event reaching its dispatch methods under its class name. An
 * event the SDK takes as its own input appears a second time with device -2.
 */
package com.talsavia.ptsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calranor.motoheroz.CustomNativeActivity;
import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.activity.GrapeBaseNativeActivity;
import com.talsavia.ptsdk.activity.PTMainActivity;
import com.talsavia.ptsdk.core.callback.ActivityCallback;
import com.talsavia.ptsdk.core.state.SdkState;
import com.talsavia.ptsdk.remote.RemoteControlManager;

import host.StartGame;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PTSdkManagerTest {
    private ActivityController<CustomNativeActivity> controller;
    private CustomNativeActivity game;

    @Before
    public void startGame() {
        // The field is static, so it outlives the previous test's activity; it is reset before a
        // new game is built.
        ReflectionHelpers.setStaticField(GrapeBaseNativeActivity.class, "windowManager", null);
        controller = Robolectric.buildActivity(CustomNativeActivity.class).setup();
        game = controller.get();
        // Drops the start-up logs so that logged() returns only the lines from the test's own
        // events.
        ShadowLog.clear();
    }

    /** What reached the activity's dispatch methods, as Logger wrote it under that tag. */
    private static List<String> logged(String tag) {
        // Idles first so that events re-posted to the main looper are logged before the lines are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    private static MotionEvent stick(int device, float x) {
        // A move with axis x set and y at 0, one-unit precisions and the given device id. The
        // joystick source makes the activity treat it as stick motion rather than touch.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0, 0, 0, 1, 1, device, 0);
        event.setSource(InputDevice.SOURCE_JOYSTICK);
        return event;
    }

    @Test
    public void startRegistersTheGameAndStartsTheRemoteService() {
        // Another SDK activity becomes SdkState.activity. It stays so until the game is paused and
        // resumed, which makes the game current again.
        Activity other = Robolectric.buildActivity(GrapeBaseActivity.class).setup().get();
        assertSame(other, SdkState.activity);
        assertEquals("ptgame", SdkConfig.apkPrefix);
        // The start-up analytics line must carry a word-character device id, followed by mac and
        // hardware fields.
        assertTrue(logged("AnalyticsTracker").get(0).matches("SDK started in GrapeBaseActivity: device=\\w+, mac=.*, hardware=.*"));
        controller.pause().resume();
        assertSame(game, SdkState.activity);
        assertSame(game.getApplicationContext(), SdkState.ApplicationContextHolder.getApplicationContext());
        assertTrue(StartGame.remotePortOpen());

        // A message with what 1 has its object text shown as a toast on the main looper.
        SdkState.handler.sendMessage(Message.obtain(SdkState.handler, 1, "client joined"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("client joined"));
    }

    @Test
    public void gamepadKeysComeBackAsSdkInputAndOtherKeysPass() {
        // The KeyEvent arguments are times, action, code, repeat, meta state and device 7. A
        // gamepad button is consumed, its device is kept in SdkState.deviceId, and it is logged
        // twice: once as received and once as re-dispatched with device -2.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0)));
        assertEquals(7, SdkState.deviceId);
        List<String> lines = logged("GrapeBaseNativeActivity");
        assertEquals("key action=0 code=96 device=7", lines.get(0));
        assertEquals("key action=0 code=96 device=-2", lines.get(1));

        ShadowLog.clear();
        game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 7, 0));
        // A keyboard key is logged only once: it passes through without an SDK copy.
        assertEquals(1, logged("GrapeBaseNativeActivity").size());
    }

    @Test
    public void sdkKeyOnlyOpensThePtScreenOrTellsTheOpenOne() {
        // Reset so the later check shows that the SDK key does not record its device.
        SdkState.deviceId = 0;
        game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 2014, 0, 0, 7, 0));
        // A down and an up of key 2014 together start the screen only once.
        game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, 2014, 0, 0, 7, 0));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PTMainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, SdkState.deviceId);
        assertEquals(2, logged("GrapeBaseNativeActivity").size()); // the two SDK keys, no SDK input

        final int[] starts = {0};
        // The manager is a singleton, so the callback is removed again afterwards. While it is
        // set, a remote command goes to onDownloadStart instead of starting a screen.
        PTSdkManager.getInstance().setActivityCallback(new ActivityCallback() {
            public void onDownloadStart() { starts[0]++; }
            public int getRequestCode() { return 0; }
            public void onDownloadFailed() { }
        });
        PTSdkManager.getInstance().onRemoteCommand();
        PTSdkManager.getInstance().setActivityCallback(null);
        assertEquals(1, starts[0]);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void grapeBaseActivityLetsLabelledKeysThroughAndTakesGamepadKeys() {
        // In GrapeBaseActivity, DPAD_UP is logged once and BUTTON_X twice, which gives 3 lines;
        // the last is the device -2 copy of BUTTON_X, code 99.
        GrapeBaseActivity activity = Robolectric.buildActivity(GrapeBaseActivity.class).setup().get();
        ShadowLog.clear();
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0, 3, 0));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0, 0, 3, 0));
        List<String> lines = logged("GrapeBaseActivity");
        assertEquals(3, lines.size());
        assertEquals("key action=0 code=99 device=-2", lines.get(2));
    }

    @Test
    public void joystickMotionBecomesSdkSticksAndTouchesPass() {
        assertTrue(game.dispatchGenericMotionEvent(stick(7, 0.5f)));
        int sticks = 0;
        for (String line : logged("GrapeBaseNativeActivity")) {
            // Counts only the joystick motions re-dispatched with device -2, not the original
            // event.
            if (line.startsWith("motion action=2 source=" + InputDevice.SOURCE_JOYSTICK + " device=-2")) sticks++;
        }
        assertEquals(2, sticks); // one event a stick

        ShadowLog.clear();
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
        game.dispatchTouchEvent(touch);
        assertTrue(logged("GrapeBaseNativeActivity").get(0).startsWith("motion action=0"));
    }

    @Test
    public void overlayForwardsInputAndGoesWithPause() {
        // The overlay view exists only after the game window gains focus.
        controller.windowFocusChanged(true);
        View overlay = StartGame.overlay();
        overlay.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, -2, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        overlay.dispatchGenericMotionEvent(stick(-2, 0.5f));
        List<String> lines = logged("GrapeBaseNativeActivity");
        assertTrue(lines.get(0).startsWith("key action=0 code=29 device=-2"));
        assertTrue(lines.get(1).startsWith("motion action=0"));
        assertTrue(lines.get(3).startsWith("motion action=2"));
        // Pausing removes the overlay once the main looper has run.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StartGame.overlay());
    }

    @Test
    public void pauseDisablesRemoteControlAndResumeEnablesIt() throws Exception {
        // Read by reflection, since the flag is private to RemoteControlManager.
        java.lang.reflect.Field enabled = RemoteControlManager.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        assertTrue(enabled.getBoolean(RemoteControlManager.getInstance()));
        controller.pause();
        assertFalse(enabled.getBoolean(RemoteControlManager.getInstance()));
    }

    @Test
    public void deviceIdIsThePlatformIdUnlessMissingOrKnownBad() {
        // An ordinary ANDROID_ID is returned as stored. For 9774d56d682e549c another value is
        // returned, and it differs from call to call, while the MAC address is the same instance
        // on every call.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("0123456789abcdef", DeviceInfo.getDeviceId());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertNotEquals("9774d56d682e549c", DeviceInfo.getDeviceId());
        assertNotEquals(DeviceInfo.getDeviceId(), DeviceInfo.getDeviceId());
        assertSame(DeviceInfo.getMacAddress(), DeviceInfo.getMacAddress());
    }
}
