package ubisoft.mobile.mobileSDK.Iab.GooglePlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.*;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.*;
import com.calranor.motoheroz.CustomNativeActivity;

import host.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import ubisoft.mobile.mobileSDK.Iab.Sku;

@RunWith(RobolectricTestRunner.class)
public class IabGooglePlayUtilsTest {
	static final String COINS = "com.calranor.motoheroz.coins_500";
	/**
	 * Shared with the anonymous service in serviceErrors: 0 throws RemoteException, 1 answers
	 * status 0 with unparsable JSON, 2 answers status 6.
	 */
	static int mode;
	CustomNativeActivity game;

	@Before
	public void start() {
		NativeCalls.clear();
		// mService is static and outlives a test, so a service left by an earlier test would
		// otherwise be reused.
		IabGooglePlayUtils.mService = null;
		StartGame.bindBillingStandIn();
		game = Robolectric.buildActivity(CustomNativeActivity.class).setup().get();
	}

	// the status codes of that callback, once n calls came
	static String codes(String method, int n) throws Exception {
		// Polls at most 100 times, 50 ms apart (about 5 s), and then reads whatever calls came, so
		// a missing call shows up as a short string rather than a hang.
		for (int i = 0; NativeCalls.named(method).size() < n && i < 100; i++) Thread.sleep(50);
		String s = "";
		// Three-argument callbacks carry a request id first and the code second, as in [0, -2,
		// null] giving "-2 "; the others carry the code first.
		for (NativeCalls.Call c : NativeCalls.named(method)) s += c.args[c.args.length == 3 ? 1 : 0] + " ";
		return s;
	}

	@Test
	public void storeAnswersUnpaid() throws Exception {
		IabGooglePlayUtils.Iab_Initialization();
		ShadowLooper.idleMainLooper();
		assertEquals("0 ", codes("GooglePlayInitCallback", 1));
		IabGooglePlayUtils.Iab_AsynchGetSkus(new ArrayList<>(List.of(COINS, "nope")));
		assertEquals("[0, [Sku[" + COINS + ", Managed, 500 coins, $0.99 (0.99 $)]]]",
				Arrays.toString(NativeCalls.await("GooglePlayGetSkusCallback", 5000).args));
		// 0 means the buy intent was started; the checkout activity is then built from the intent
		// that sending it launched.
		assertEquals(0, IabGooglePlayUtils.Iab_PurchaseSku(5, COINS, "inapp"));
		ShadowActivity.IntentSenderRequest buy = shadowOf(game).getLastIntentSenderRequest();
		buy.send();
		Activity checkout = Robolectric.buildActivity(CheckoutActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) checkout.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("500 coins: $0.99", ((TextView) screen.getChildAt(0)).getText().toString());
		screen.getChildAt(1).performClick(); // Cancel, the only button
		// Hands the checkout result back to the game as the system would; cancelling gives code -2
		// with no SKU.
		shadowOf(game).callOnActivityResult(buy.requestCode, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
		assertEquals("[0, -2, null]", Arrays.toString(NativeCalls.named("GooglePlayBuyCallback").get(0).args));
		// An unknown SKU is refused at once with 4, before any intent is sent.
		assertEquals(4, IabGooglePlayUtils.Iab_PurchaseSku(1, "nope", "inapp"));

		String token = InAppBillingStandIn.recordPurchase(COINS);
		IabGooglePlayUtils.Iab_purchasedSkus();
		Sku owned = ((List<Sku>) NativeCalls.await("GooglePlayPurchasedSkusCallback", 5000).args[1]).get(0);
		assertEquals(COINS + token, owned.id + owned.purchaseToken);
		IabGooglePlayUtils.Iab_consumeSku(2, token);
		assertEquals("0 ", codes("GooglePlayConsumeCallback", 1));
		// The first consume removed the purchase, so consuming the same token again gives 8.
		IabGooglePlayUtils.Iab_consumeSku(3, token);
		assertEquals("0 8 ", codes("GooglePlayConsumeCallback", 2));
		IabGooglePlayUtils.IabOnQuit();
		assertNull(IabGooglePlayUtils.mService);
	}

	@Test
	public void purchaseResults() {
		Intent bought = new Intent().putExtra("INAPP_DATA_SIGNATURE", "s")
				.putExtra("INAPP_PURCHASE_DATA", "{productId:'a',purchaseToken:'t',orderId:'o'}");
		// Four results in order: RESULT_OK with data gives 0; an explicit RESPONSE_CODE 6 gives 6
		// and still parses the SKU; RESULT_CANCELED gives -2 with no SKU; unparsable purchase data
		// gives -1 with no SKU.
		IabGooglePlayUtils.Iab_onActivityResult(1001, -1, bought);
		IabGooglePlayUtils.Iab_onActivityResult(1001, -1, new Intent(bought).putExtra("RESPONSE_CODE", 6));
		IabGooglePlayUtils.Iab_onActivityResult(1001, 0, bought);
		IabGooglePlayUtils.Iab_onActivityResult(1001, -1, new Intent().putExtra("INAPP_PURCHASE_DATA", "{"));
		String s = "";
		for (NativeCalls.Call c : NativeCalls.named("GooglePlayBuyCallback")) {
			Sku sku = (Sku) c.args[2];
			s += c.args[1] + (sku == null ? " " : sku.id + sku.purchaseToken + sku.orderId + sku.signature + " ");
		}
		assertEquals("0atos 6atos -2 -1 ", s);
	}

	@Test
	public void serviceErrors() throws Exception {
		// Set directly, so no binding happens; each method answers according to the static mode.
		IabGooglePlayUtils.mService = new IInAppBillingService.Stub() {
			// mode 0: service gone; 1: bad JSON; 2: failed status
			Bundle answer(int code) throws RemoteException {
				if (mode == 0) throw new RemoteException();
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", code);
				for (String key : new String[] {"DETAILS_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_PURCHASE_ITEM_LIST"})
					b.putStringArrayList(key, new ArrayList<>(List.of("{")));
				return b;
			}
			public Bundle getSkuDetails(int v, String p, String t, Bundle s) throws RemoteException { return answer(mode == 1 ? 0 : 6); }
			public Bundle getBuyIntent(int v, String p, String s, String t, String d) throws RemoteException { return answer(6); }
			public Bundle getPurchases(int v, String p, String t, String c) throws RemoteException { return answer(mode == 1 ? 0 : 6); }
			public int consumePurchase(int v, String p, String t) throws RemoteException { return answer(6).getInt("RESPONSE_CODE"); }
		};
		String buy = "";
		// Each pass runs every call once. Purchase gives -1 in mode 0 and 6 otherwise. SKU details
		// give -2, then -1 and 0 in mode 1, then 6. Purchased SKUs give -1, -2, 6. Consume gives
		// -1, 6, 6.
		for (mode = 0; mode < 3; mode++) {
			buy += IabGooglePlayUtils.Iab_PurchaseSku(1, COINS, "inapp") + " ";
			IabGooglePlayUtils.Iab_AsynchGetSkus(new ArrayList<>());
			IabGooglePlayUtils.Iab_purchasedSkus();
			IabGooglePlayUtils.Iab_consumeSku(1, "t");
			// Mode 1 adds two SKU callbacks, so the totals to wait for are 1, 3 and 4.
			codes("GooglePlayGetSkusCallback", mode == 0 ? 1 : mode + 2);
			codes("GooglePlayPurchasedSkusCallback", mode + 1);
			codes("GooglePlayConsumeCallback", mode + 1);
		}
		assertEquals("-1 6 6 ", buy);
		assertEquals("-2 -1 0 6 ", codes("GooglePlayGetSkusCallback", 4));
		assertEquals("-1 -2 6 ", codes("GooglePlayPurchasedSkusCallback", 3));
		assertEquals("-1 6 6 ", codes("GooglePlayConsumeCallback", 3));
	}
}
