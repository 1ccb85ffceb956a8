/*
 * Runs the game activity under Robolectric and checks its Android helpers by what they leave
 * behind: dialogs, toasts, started intents, preferences, and the calls NativeCalls records in
 * place of native code. Each test starts from a cleared NativeCalls record and a freshly set-up
 * CustomNativeActivity. Steps that post work to the main thread are followed by idle so queued
 * tasks run before the asserts. The rate-prompt tests move the shadow system clock forward instead
 * of waiting.
 */
package com.calranor.motoheroz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import host.NativeCalls;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
    private CustomNativeActivity game;

    @Before
    public void startGame() {
        // Clearing first keeps calls from earlier tests out of the counts below.
        NativeCalls.clear();
        game = Robolectric.buildActivity(CustomNativeActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work the helpers post there has happened
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leagueNameIsKeptOnOkAndNothingHappensOnCancel() {
        AndroidUtil.softKeyBoard();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("League Name", input.getHint().toString());
        // The name field must carry a length filter of 12 characters as its first filter.
        assertEquals(12, ((InputFilter.LengthFilter) input.getFilters()[0]).getMax());
        // Cancel must not reach native code, so no oncreateLeagueOKClick call may be recorded.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(NativeCalls.named("oncreateLeagueOKClick").isEmpty());

        // The first dialog closed on Cancel, so a fresh one is opened for the OK path.
        AndroidUtil.softKeyBoard();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Speed Kings");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Speed Kings", AndroidUtil.getEnteredString());
        assertEquals(1, NativeCalls.named("oncreateLeagueOKClick").size());
    }

    @Test
    public void preferencesAndTheLoginProfileAreKept() {
        AndroidUtil.setSharedPreferences("scores", "best", "1200");
        assertEquals("1200", AndroidUtil.getSharedPreferences("scores", "best"));
        // A key never set reads back as an empty string, not null.
        assertEquals("", AndroidUtil.getSharedPreferences("scores", "unknown"));

        assertTrue(AndroidUtil.validatePreferences("rider@example.org"));
        // The case of the address does not matter to the check, while a different address fails.
        assertTrue(AndroidUtil.validatePreferences("RIDER@example.org"));
        assertFalse(AndroidUtil.validatePreferences("other@example.org"));
    }

    @Test
    public void toastShowsTheText() {
        AndroidUtil.showToast("Level unlocked");
        idle();
        assertEquals("Level unlocked", ShadowToast.getTextOfLatestToast());
    }

    private static void askForReview(boolean amazon) {
        // Each call stands for one launch asking for a review, with the same fixed prompt texts
        // and package.
        AppReviewActivity.customAskForReview(amazon, 2, 1, 1, "Rate", "Like it?", "", "", "", "com.calranor.motoheroz");
        idle();
    }

    @Test
    public void ratePromptWaitsForLaunchesAndHoursThenAsksAgainAfterLater() {
        askForReview(false); // first launch: not enough launches
        askForReview(false); // second launch, less than an hour after the first
        assertTrue(NativeCalls.named("flurryEvent").isEmpty());

        // 61 minutes passes the one-hour wait, so this launch prompts and logs event 1; Remind me
        // later then logs 4 and closes the dialog.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        askForReview(false);
        assertEquals(1, NativeCalls.named("flurryEvent").get(0).arg(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickButton(dialog, "Remind me later");
        assertEquals(4, NativeCalls.named("flurryEvent").get(1).arg(0));
        assertFalse(dialog.isShowing());

        askForReview(false); // asked less than an hour ago: no second prompt
        // The later click was at minute 61, so this check at minute 120 is only 59 minutes on and
        // too soon; the count stays at 2.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        askForReview(false);
        assertEquals(2, NativeCalls.named("flurryEvent").size());
        // Two more minutes make it 61 minutes after the later click, so the prompt returns and
        // logs 1 as the third event.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        askForReview(false); // an hour after "later": asked again
        assertEquals(1, NativeCalls.named("flurryEvent").get(2).arg(0));
    }

    @Test
    public void rateButtonsOpenTheStoreOrStopAsking() {
        // With amazon true, Yes logs event 2 and opens the Amazon store link for the package.
        askForReview(true);
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        askForReview(true);
        clickButton(ShadowDialog.getLatestDialog(), "Yes, rate it!");
        assertEquals(2, NativeCalls.named("flurryEvent").get(1).arg(0));
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("amzn://apps/android?p=com.calranor.motoheroz", store.getDataString());

        // Clearing the stored rate state lets the same two-launch, two-hour sequence prompt again.
        SharedPreferences prefs = game.getSharedPreferences("RateTheApplication", Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
        askForReview(false);
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        askForReview(false);
        clickButton(ShadowDialog.getLatestDialog(), "Don't ask again");
        // Index 3 because the first run logged two events and this prompt's event 1 is index 2;
        // Don't ask again logs 3 and sets the never-show flag.
        assertEquals(3, NativeCalls.named("flurryEvent").get(3).arg(0));
        assertTrue(prefs.getBoolean("RateTheApplicationDontShowAgain", false));
    }

    private static void clickButton(Dialog dialog, String text) {
        button(dialog.getWindow().getDecorView(), text).performClick();
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when no button in this branch has the text; clickButton would then fail with a
        // NullPointerException.
        return null;
    }

    @Test
    public void connectivityChangesReachTheGame() {
        ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no Wi-Fi or mobile info the first broadcast reports no network; with connected
        // Wi-Fi the second reports one, so the calls arrive as false then true.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(false, NativeCalls.named("postNetworkAvailable").get(0).arg(0));
        assertEquals(true, NativeCalls.named("postNetworkAvailable").get(1).arg(0));
    }

    @Test
    public void soundKeepsTheMixerRunningUntilPausedOrStopped() throws Exception {
        SFXPlayer.init(22050);
        // init starts the mixer; await blocks up to 2000 ms until a runNative call is recorded.
        assertNotNull(NativeCalls.await("runNative", 2000));
        SFXPlayer.setVolume(0.5f);
        SFXPlayer.resumePauseThread(true);
        // The 50 ms sleep lets a mixer call in progress finish before the paused count is taken;
        // 100 ms later the count must not have moved.
        Thread.sleep(50);
        int paused = NativeCalls.mixerCalls;
        Thread.sleep(100);
        assertEquals(paused, NativeCalls.mixerCalls);

        // After resuming, at least one more mixer call must show up within 100 ms.
        SFXPlayer.resumePauseThread(false);
        Thread.sleep(100);
        assertTrue(NativeCalls.mixerCalls > paused);
        Thread mixer = ReflectionHelpers.getStaticField(SFXPlayer.class, "m_noiseThread");
        SFXPlayer.resumePauseThread(false); // resumed again without a pause: the old mixer thread ends
        // isAlive is checked right after the call, so the old thread must have ended before
        // resumePauseThread returned.
        assertFalse(mixer.isAlive());
        SFXPlayer.uninit();
        Thread.sleep(50);
        int stopped = NativeCalls.mixerCalls;
        Thread.sleep(100);
        assertEquals(stopped, NativeCalls.mixerCalls);
    }
}
