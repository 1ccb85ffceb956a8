/*
 * Drives FacebookBindings' static entry points from a running game and checks the native callbacks
 * that NativeCalls logs. Login goes through a LoginActivity started for result: authorize() builds
 * that activity from the started intent, presses a button and hands its result back to the game.
 * Graph requests finish off the main thread, so graph() alternates idling the looper with short
 * waits for the callback. Dialogs are driven by clicking children of the latest dialog's content
 * layout.
 */
package ubisoft.mobile.mobileSDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import com.calranor.motoheroz.CustomNativeActivity;
import com.facebook.LoginActivity;

import host.NativeCalls;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FacebookBindingsTest {
	CustomNativeActivity game;

	@Before
	public void start() {
		game = Robolectric.buildActivity(CustomNativeActivity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// in a login screen or dialog: 0 text, 1 Log in / Send, 2 Cancel
	static View child(Window w, int i) {
		// Index i counts children of the first view inside the window's content frame.
		return ((ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
	}

	static Object[] last(String method) {
		// The first call recorded since the last clear, which is why callers clear NativeCalls
		// before acting.
		return NativeCalls.named(method).get(0).args;
	}

	/**
	 * button 1 logs in and button 2 cancels; the result reaches FacebookCallback once the looper
	 * idles.
	 */
	Object[] authorize(String appId, int button) {
		NativeCalls.clear();
		FacebookBindings.FacebookAuthorize(appId, (byte) 1);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		Activity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		child(login.getWindow(), button).performClick();
		shadowOf(game).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		idle();
		return last("FacebookCallback");
	}

	Object[] graph(String path, Bundle params, String method) throws InterruptedException {
		NativeCalls.clear();
		FacebookBindings.GraphAPIRequest(path, params, method, (byte) 3);
		NativeCalls.Call c = null;
		// Up to 50 rounds of a looper idle and a 100 ms wait, since the answer may need both
		// main-thread work and a background request.
		for (int i = 0; i < 50 && c == null; i++) {
			idle();
			c = NativeCalls.await("GraphAPICallback", 100);
		}
		assertNotNull(path, c);
		return c.args;
	}

	@Test
	public void loginAutoConnectLogout() {
		// Cancelling reports "fail" with the request byte, the app id, a null token and false.
		assertArrayEquals(new Object[] {"fail", (byte) 1, "7", null, false}, authorize("7", 2));
		Object token = authorize("7", 1)[3];
		NativeCalls.clear();
		FacebookBindings.FacebookAutoConnect("7", (byte) 2);
		idle();
		// Auto-connect reuses the token from the earlier login without opening a screen and
		// reports true as the last argument.
		assertArrayEquals(new Object[] {"success", (byte) 2, "7", token, true}, last("FacebookCallback"));
		FacebookBindings.FacebookLogout();
		NativeCalls.clear();
		FacebookBindings.FacebookAutoConnect("7", (byte) 2);
		// After logout, auto-connect fails at once with a null token; no looper idle is needed.
		assertArrayEquals(new Object[] {"fail", (byte) 2, "7", null, true}, last("FacebookCallback"));
	}

	@Test
	public void graphRequests() throws Exception {
		authorize("8", 1);
		Bundle params = new Bundle();
		params.putString("message", "hi");
		Object[] got = graph("me", params, "GET");
		assertEquals(true, got[0]);
		assertTrue(((String) got[1]).contains("\"path\":\"me\""));
		// publishing asks for publish_actions, then runs again
		got = graph("me/feed", params, "POST");
		assertEquals(true, got[0]);
		assertTrue(((String) got[1]).contains("\"message\":\"hi\""));
		FacebookBindings.FacebookLogout();
		idle();
		assertEquals(1, NativeCalls.named("GraphAPICallback").size()); // not reported again on logout
		assertEquals(false, graph("me", null, "GET")[0]);
	}

	@Test
	public void dialogs() {
		authorize("9", 1);
		NativeCalls.clear();
		FacebookBindings.OpenFeedDialog(new Bundle(), (byte) 5);
		idle();
		child(ShadowDialog.getLatestDialog().getWindow(), 1).performClick();
		// Pressing Send reports the request byte 5 and 0.
		assertArrayEquals(new Object[] {(byte) 5, 0}, last("FacebookRequestDialogCallback"));
		FacebookBindings.OpenFacebookRequestDialog((byte) 6, "m", "t", new String[] {"a", "1", "b", "2"});
		idle();
		Window w = ShadowDialog.getLatestDialog().getWindow();
		// The flat array is read as key and value pairs, so {"a", "1", "b", "2"} is shown as a
		// JSON object.
		assertTrue(((TextView) child(w, 0)).getText().toString().contains("data: {\"a\":\"1\", \"b\":\"2\"}"));
		child(w, 2).performClick();
		FacebookBindings.FacebookLogout();
		FacebookBindings.OpenFacebookRequestDialog((byte) 7, "m", "t", null);
		idle();
		// Cancelling request 6 reports 1, and request 7 made with no session reports 2.
		assertEquals("[FacebookBindings.FacebookInviteCallback(6, 1), FacebookBindings.FacebookInviteCallback(7, 2)]",
				NativeCalls.named("FacebookInviteCallback").toString());
	}
}
