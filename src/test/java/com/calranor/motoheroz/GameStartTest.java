/*
 * Drives the game activity through create, start, resume, visible and window focus. It then checks
 * that start-up published the activity, enabled broadcasts, showed the overlay, opened the remote
 * port and called InitEnv once. It also checks that pause removes the overlay and destroy turns
 * broadcasting off.
 */
package com.calranor.motoheroz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talsavia.ptsdk.activity.GrapeBaseNativeActivity;

import host.NativeCalls;
import host.StartGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ubisoft.mobile.mobileSDK.Utils;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void theGameStartsAsTheHostStartsItAndCloses() {
        NativeCalls.clear();
        StartGame.bindBillingStandIn();
        // Static fields outlive a single test in the same JVM, so the cached windowManager is
        // reset before this activity is built.
        ReflectionHelpers.setStaticField(GrapeBaseNativeActivity.class, "windowManager", null);
        ActivityController<CustomNativeActivity> controller = Robolectric.buildActivity(CustomNativeActivity.class);
        CustomNativeActivity game = controller.create().start().resume().visible().windowFocusChanged(true).get();

        assertSame(game, CustomNativeActivity.m_activityInstance);
        assertSame(game, Utils.GetGameActivity());
        assertTrue(game.getBroadcastAvailable());
        assertNotNull(StartGame.overlay());
        assertTrue(StartGame.remotePortOpen());
        assertEquals(1, NativeCalls.named("InitEnv").size());

        controller.pause();
        // Idling after pause runs the main-thread work that must leave no overlay.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StartGame.overlay());
        controller.stop().destroy();
        assertFalse(game.getBroadcastAvailable());
    }
}
