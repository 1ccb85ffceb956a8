/*
 * Bridges Amazon in-app purchasing to native code: the static Iab_ methods start Amazon requests,
 * and the registered observer receives the answers, turns them into Sku objects and hands them to
 * the matching native callback. Iab_Initialization must run first, since it registers the observer
 * that every later response goes through. Purchases are matched across the round trip by
 * BuyRequestTable, which maps Amazon's request id string to the caller's numeric request id.
 * Status codes passed to native code are 0 for success and -1 for an unhandled or unsuccessful
 * response, with 1 to 3 used for specific purchase failures.
 */
package ubisoft.mobile.mobileSDK.Iab.Amazon;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ubisoft.mobile.mobileSDK.Iab.IabUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

public class IabAmazonUtils 
{
	/************************************************************************/
	/*
	 * static variables
	 */
	static Hashtable<String,Integer>	BuyRequestTable = new Hashtable<>();
	
	/************************************************************************/
	/*
	 * Local static class
	 */
	private static class MsdkAmazonObserver extends BasePurchasingObserver 
	{
		public MsdkAmazonObserver()
		{
			// Uses the activity stored in Utils, so Utils.SetGameActivity has to be called before
			// Iab_Initialization creates this observer.
			super(Utils.GetGameActivity()); // declare the parent activity for this observer
		}
		
		@Override
		public void onSdkAvailable(boolean p_isSandboxMode) 
		{
			Log.v(Utils.TAG,"onSdkAvailable("+p_isSandboxMode+")");
		}
		
		@Override
		public void onGetUserIdResponse(GetUserIdResponse p_getUserIdResponse) 
		{
			// Finishes the initialization begun by Iab_Initialization by handing the Amazon user
			// id to native code.
			AmazonInitCallback(p_getUserIdResponse.getUserId());
		}

		@Override
		public void onItemDataResponse(ItemDataResponse p_itemDataListResponse) 
		{
			Log.v(Utils.TAG,"onItemDataResponse: "+p_itemDataListResponse.getItemData().size());
	        ArrayList<Sku> result = new ArrayList<>();
			// Each entry's key is the SKU id and its value holds the store's title, description,
			// type and localized price text.
			Iterator<Map.Entry<String, Item>> it = p_itemDataListResponse.getItemData().entrySet().iterator();
			while(it.hasNext())
			{
				Sku amazonSku = new Sku();
				Map.Entry<String, Item> pair = it.next();
				Item amazonSkuItem = pair.getValue();
				amazonSku.id = pair.getKey();
				amazonSku.description = amazonSkuItem.getDescription();
				amazonSku.title = amazonSkuItem.getTitle();
				Item.ItemType type = amazonSkuItem.getItemType();
				switch (type)
				{
					case CONSUMABLE :
						amazonSku.type = Sku.SkuType.Consumable;
						break;
					case ENTITLED :
						amazonSku.type = Sku.SkuType.Managed;
						break;
					case SUBSCRIPTION :
						amazonSku.type = Sku.SkuType.Subscription;
						break;
					default : 
						Log.e(Utils.TAG,"onItemDataResponse: case not handled for item type");
						AmazonGetSkusCallback(-1, null);
						break;
				}
				amazonSku.formattedPrice = amazonSkuItem.getPrice();
				// trying to find the price
				amazonSku.price = IabUtils.findPrice(amazonSkuItem.getPrice());
				// The currency is the price text with digits, commas, dots and spaces removed, so
				// "$1.99" gives "$". findPrice returns NaN when the text holds no digits.
				amazonSku.currency = IabUtils.findCurrency(amazonSkuItem.getPrice());
				amazonSku.completeReceipt = null;
				amazonSku.orderId = null;
				amazonSku.purchaseToken = null;
				result.add(amazonSku);
			}
			AmazonGetSkusCallback(0, result);
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse p_purchaseResponse) 
		{
			// Logs the status as its enum ordinal, not its name.
			Log.v(Utils.TAG,"onPurchaseResponse: status("+p_purchaseResponse.getPurchaseRequestStatus().ordinal()+")");
			Sku sku = new Sku();
			// A response without a receipt still reaches the callback, but with an empty Sku whose
			// id and token are unset.
			if(p_purchaseResponse.getReceipt() != null)
			{
				sku.id = p_purchaseResponse.getReceipt().getSku();
				sku.purchaseToken = p_purchaseResponse.getReceipt().getPurchaseToken();
			}
			Integer msdkReqId = BuyRequestTable.get(p_purchaseResponse.getRequestId());
			// A missing entry and a stored 0 are treated alike: both are logged and reported with
			// request id 0.
			if(msdkReqId == null || msdkReqId == 0)
			{
				Log.e(Utils.TAG,"amazon onPurchaseResponse BuyRequestTable doesn't contain the request id: "+p_purchaseResponse.getRequestId());
				msdkReqId = 0;
			}
			switch(p_purchaseResponse.getPurchaseRequestStatus())
			{
			// Maps Amazon's status to native codes: SUCCESSFUL 0, FAILED 1, INVALID_SKU 2,
			// ALREADY_ENTITLED 3.
			case SUCCESSFUL : AmazonBuyCallback(msdkReqId, 0, sku); break;
			case FAILED : AmazonBuyCallback(msdkReqId, 1, sku); break;
			case INVALID_SKU : AmazonBuyCallback(msdkReqId, 2, sku); break;
			case ALREADY_ENTITLED : AmazonBuyCallback(msdkReqId, 3, sku); break;
			default : 
				Log.e(Utils.TAG,"default case reached in Amazon IAP onPurchaseResponse"); 
				AmazonBuyCallback(msdkReqId, -1, null); break;
			}
			// Dropping the entry after the callback leaves only purchases still waiting for a
			// response in the table.
			BuyRequestTable.remove(p_purchaseResponse.getRequestId());
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse p_purchaseUpdatesResponse) 
		{
			Log.v(Utils.TAG,"onPurchaseUpdatesResponse: receipts("+p_purchaseUpdatesResponse.getReceipts().size()+")");
			if(p_purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)
			{
				ArrayList<Sku> result = new ArrayList<>();
				// Only the SKU id and purchase token are filled in; the other Sku fields keep
				// their defaults.
				for(Receipt rcp : p_purchaseUpdatesResponse.getReceipts())
				{
					Sku sku = new Sku();
					sku.id = rcp.getSku();
					sku.purchaseToken = rcp.getPurchaseToken();
					result.add(sku);
				}
				AmazonPurchasedSkusCallback(0, result);
			}
			else
			{
				// Any status other than SUCCESSFUL is reported as -1 with no list.
				AmazonPurchasedSkusCallback(-1, null);
			}
		}
	}
	
	/************************************************************************/
	/*
	 * JNI static methods
	 */
	static native void AmazonInitCallback(String amazonUserID);
	static native void AmazonGetSkusCallback(int statusCode, ArrayList<Sku> skuList);
	static native void AmazonPurchasedSkusCallback(int statusCode, ArrayList<Sku> purchasedSkuList);
	static native void AmazonBuyCallback(int msdkRequestId, int statusCode, Sku sku);

	/************************************************************************/
	/*
	 * static methods	
	 */
	public static void 	Iab_Initialization()
	{
		PurchasingManager.registerObserver(new MsdkAmazonObserver());
		PurchasingManager.initiateGetUserIdRequest();
	}
	public static int 	Iab_AsynchGetSkus(ArrayList<String> p_skuList)
	{
		// Copying into a set drops duplicate ids before the request is made.
		Set<String> myIds = new HashSet<>();
		Iterator<String> it = p_skuList.iterator();
		while(it.hasNext())
		{
			myIds.add(it.next());
		}
		Log.v(Utils.TAG,"Iab_AsynchGetSkus: initiateItemDataRequest");
		PurchasingManager.initiateItemDataRequest(myIds);
		// Returns 0 as soon as the request is started; the results arrive later in
		// onItemDataResponse.
		return 0;
	}
	public static int 	Iab_purchasedSkus()
	{
		// Asks for receipts from Offset.BEGINNING rather than a saved offset; the answer comes
		// back through onPurchaseUpdatesResponse.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		return 0;
	}
	public static int 	Iab_PurchaseSku(int p_requestId, String p_skuId)
	{
		String amazonBuyReqId = PurchasingManager.initiatePurchaseRequest(p_skuId);
		// The mapping is stored after Amazon returns its request id, so onPurchaseResponse can
		// look up the caller's id from it.
		BuyRequestTable.put(amazonBuyReqId, p_requestId);
		return 0;
	}
}
