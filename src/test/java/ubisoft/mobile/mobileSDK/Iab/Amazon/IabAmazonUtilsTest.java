/*
 * Runs IabAmazonUtils against the PurchasingManager in a running game. Each store answer is read
 * from NativeCalls after the main looper is idled. Unknown SKUs are left out of the SKU list, and
 * each buy is answered by its request id.
 */
package ubisoft.mobile.mobileSDK.Iab.Amazon;

import static org.junit.Assert.*;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.calranor.motoheroz.CustomNativeActivity;

import host.NativeCalls;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import ubisoft.mobile.mobileSDK.Iab.Sku;

@RunWith(RobolectricTestRunner.class)
public class IabAmazonUtilsTest {
	static final String COINS = "com.calranor.motoheroz.coins_500", TRACKS = "com.calranor.motoheroz.all_tracks";

	static List<NativeCalls.Call> after(String method) {
		// Store answers are posted to the main looper, so it is idled before the calls are read.
		ShadowLooper.idleMainLooper();
		return NativeCalls.named(method);
	}

	@Test
	public void storeAnswersUnpaid() {
		NativeCalls.clear();
		Robolectric.buildActivity(CustomNativeActivity.class).setup();
		IabAmazonUtils.Iab_Initialization();
		assertTrue(((String) after("AmazonInitCallback").get(0).args[0]).startsWith("amzn1.account."));

		IabAmazonUtils.Iab_AsynchGetSkus(new ArrayList<>(List.of(COINS, "nope")));
		Object[] skus = after("AmazonGetSkusCallback").get(0).args;
		// Only the known SKU comes back, with status 0; "nope" is dropped.
		assertEquals("[0, [Sku[" + COINS + ", Consumable, 500 coins, $0.99 (0.99 $)]]]", Arrays.toString(skus));
		assertEquals("A bag of 500 coins to spend in the garage", ((List<Sku>) skus[1]).get(0).description);

		IabAmazonUtils.Iab_purchasedSkus();
		assertEquals("[0, []]", Arrays.toString(after("AmazonPurchasedSkusCallback").get(0).args));
		IabAmazonUtils.Iab_PurchaseSku(5, COINS);
		IabAmazonUtils.Iab_PurchaseSku(6, "nope");

		// a purchase that a test recorded: owned, and not bought again
		PurchasingManager.recordPurchase(TRACKS);
		IabAmazonUtils.Iab_purchasedSkus();
		IabAmazonUtils.Iab_PurchaseSku(7, TRACKS);
		String buys = "";
		for (NativeCalls.Call c : after("AmazonBuyCallback")) buys += c.args[0] + "" + c.args[1] + " ";
		// Each pair is a request id followed by its result: 5 gives 1 for the known SKU, 6 gives 2
		// for the unknown one, and 7 gives 3 for the SKU already owned.
		assertEquals("51 62 73 ", buys);
		assertEquals(TRACKS, ((List<Sku>) NativeCalls.named("AmazonPurchasedSkusCallback").get(1).args[1]).get(0).id);
		// Each buy request is removed from the table once answered.
		assertTrue(IabAmazonUtils.BuyRequestTable.isEmpty());
	}
}
