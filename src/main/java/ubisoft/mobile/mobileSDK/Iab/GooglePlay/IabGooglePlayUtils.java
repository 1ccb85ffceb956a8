/*
 * Connects the game's native code to the Play Store in-app billing service. Iab_Initialization
 * binds the service and stores its interface in the shared static mService, which every later call
 * uses, so the init callback must report 0 before skus are queried, bought, consumed or listed.
 * Sku queries, consumption and owned-item listing each run on a new thread and report through
 * native callbacks, while the method itself returns at once. A purchase launches the store's buy
 * screen with request code 1001, and its outcome comes back through Iab_onActivityResult, which
 * the activity has to forward. IabOnQuit unbinds the connection.
 */
package ubisoft.mobile.mobileSDK.Iab.GooglePlay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ubisoft.mobile.mobileSDK.Iab.IabUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

public class IabGooglePlayUtils
{
	/**
	 * Null until onServiceConnected runs, which happens asynchronously after bindService returns.
	 * It is reset to null on disconnect and in IabOnQuit, and Iab_Initialization only binds again
	 * while it is null.
	 */
	static IInAppBillingService mService = null;
	/**
	 * Kept so that IabOnQuit can unbind the same connection object that was bound. IabOnQuit does
	 * not clear it.
	 */
	static ServiceConnection mServiceConn = null;
	
	/**
	 * Implemented in the game's native library. In the callbacks below, 0 means success, and -1 or
	 * -2 are set locally for failures such as a RemoteException or unparsable JSON.
	 */
	static native void GooglePlayInitCallback(int responseCode);
	static native void GooglePlayGetSkusCallback(int responseCode, ArrayList<Sku> skus);
	static native void GooglePlayBuyCallback(int requestId, int responseCode, Sku purchasedSku);
	static native void GooglePlayConsumeCallback(int requestId, int responseCode, String token);
	static native void GooglePlayPurchasedSkusCallback(int responseCode, ArrayList<Sku> purchasedSkus);
	
	public static void Iab_Initialization() throws Exception
	{
		Log.d("MobileSDKAPI", "->Iab_Initialization()");
		
		if (mService == null)
		{
			mServiceConn = new ServiceConnection() {
			   @Override
			   	public void onServiceDisconnected(ComponentName name) {
			       // Clearing the interface here lets a later Iab_Initialization bind again. The
			       // native side learns of the loss as init code -1.
			       mService = null;
			       Log.v( "MobileSDKAPI", "onServiceConnected fail" );
			       GooglePlayInitCallback(-1);
			   }
	
			   @Override
			   	public void onServiceConnected(ComponentName name, IBinder service) {
			       // Wraps the raw binder in the AIDL proxy. Billing calls are only possible from
			       // this point on.
			       mService = IInAppBillingService.Stub.asInterface(service);
			       Log.v( "MobileSDKAPI", "onServiceConnected success" );
			       GooglePlayInitCallback(0);
			   }
			};
			
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// Restricting the intent to the Play Store package makes it explicit, which
			// bindService requires on newer Android releases.
			serviceIntent.setPackage("com.android.vending");
			Utils.GetGameActivity().bindService( 
				 serviceIntent, mServiceConn,
				 Context.BIND_AUTO_CREATE );
		}
		else
		{
			Log.d("MobileSDKAPI", "IabInitialization already called, no need to call it again");
		}
		
		Log.d("MobileSDKAPI", "<-Iab_Initialization()");
	}
	
	public static int Iab_AsynchGetSkus(final ArrayList<String> p_skuList)
	{
		// getSkuDetails is a blocking IPC call, so it runs off the caller's thread. The caller
		// only gets 0 for "started", and the real result arrives through
		// GooglePlayGetSkusCallback.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", p_skuList);
					
					// Uses billing API version 3 with the "inapp" type, so only managed products
					// are looked up for the ids in p_skuList.
					Bundle skuDetails = mService.getSkuDetails(3, Utils.GetGameActivity().getPackageName(), "inapp", querySkus);
					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0)
					{
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
						ArrayList<Sku> skus = new ArrayList<Sku>();
					
						for (String thisResponse : responseList)
						{
							try
							{
								JSONObject object = new JSONObject(thisResponse);
								Sku sku = new Sku();
								
								sku.description = object.getString("description");
								sku.formattedPrice = object.getString("price");
								sku.title = object.getString("title");
								sku.id = object.getString("productId");
								// Maps the store's type string to the Sku enum: "inapp" becomes
								// Managed and "subs" becomes Subscription.
								if (object.getString("type").equals("inapp"))
								{
									sku.type = Sku.SkuType.Managed;
								}
								else if (object.getString("type").equals("subs"))
								{
									sku.type = Sku.SkuType.Subscription;
								}
								else
								{
									Log.e("MobileSDKAPI", "Iab_AsynchGetSkus: Unkown type of IAP item: " + object.getString("type"));
									System.exit(-1);
								}
								// Numeric price and currency are both derived by IabUtils from the
								// same localized price text the store returned.
								sku.price = IabUtils.findPrice(sku.formattedPrice);
								sku.currency = IabUtils.findCurrency(sku.formattedPrice);
								
								skus.add(sku);
								Log.i("MobileSDKAPI", "Sku received: " + sku);
							} 
							catch (JSONException e)
							{
								Log.e("MobileSDKAPI", "Can't parse json response in Iab_AsynchGetSkus");
								
								GooglePlayGetSkusCallback(-1, null);
							}
						}
						
						Log.v("MobileSDKAPI", "Number of product received = " + skus.size());
						// Sends the full list with code 0. A list can be shorter than p_skuList
						// when the store has no details for some ids.
						GooglePlayGetSkusCallback(response, skus);
					}
					else
					{
						Log.e("MobileSDKAPI", "Iab_AsynchGetSkus error during request, response value: " + response);
					
						GooglePlayGetSkusCallback(response, null);
					}
				} 
				catch (RemoteException e)
				{
					Log.e("MobileSDKAPI", "Remote Exception in IabGetSkus: " + e.getMessage());
					GooglePlayGetSkusCallback(-2, null);
				}
			}
		}).start();
		
		return 0;
	}
	
	/**
	 * Returns synchronously: 0 once the buy screen has been launched, a nonzero store code if no
	 * buy intent was issued, -1 on RemoteException and -2 if the intent could not be sent. The
	 * request id is passed as the developer payload string.
	 */
	public static int Iab_PurchaseSku(int p_requestId, String p_skuId, String p_skuType)
	{
		int responseCode = -1;
		
	    try
		{
	    	Bundle buyIntentBundle = mService.getBuyIntent(3, Utils.GetGameActivity().getPackageName(), p_skuId, p_skuType, Integer.toString(p_requestId));
	    	responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
	    	
	    	if ( responseCode == 0 )
	    	{
	    		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	    
	    		try
	    		{
	    			// Request code 1001 must match the check in Iab_onActivityResult. The zeros
	    			// leave the fill-in intent's flags and extra flags unchanged.
	    			Utils.GetGameActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
	    			responseCode = 0;
	    		}
	    		catch (IntentSender.SendIntentException e)
	    		{
	    			Log.e("MobileSDKAPI", "Iab_PurchaseSku: SendIntentException: " + e.getMessage());
	    			responseCode = -2;
	    		}
	    	}
	    	else
	    	{
	    		Log.e("MobileSDKAPI", "Iab_PurchaseSku response is not 0: " + responseCode);
	    	}
		}
	    catch (RemoteException e)
		{
			Log.e("MobileSDKAPI", "Iab_PurchaseSku: RemoteException: " + e.getMessage());
			responseCode = -1;
		}	
	    
	    return responseCode;
	}
	
	/**
	 * Must be called from the activity's onActivityResult, and it ignores any request code other
	 * than 1001. A missing RESPONSE_CODE extra defaults to 0, so a RESULT_OK reply without it is
	 * treated as a success.
	 */
	public static void Iab_onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1001)
		{
        	if ( data != null )
        	{
		       int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		       String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		       String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		       
		       // With RESULT_OK, both branches parse the receipt. A nonzero response code is still
		       // passed to the callback together with the parsed Sku, and only a JSON failure
		       // replaces it with -1 and a null Sku.
		       if (resultCode == Activity.RESULT_OK)
		       {
		           if (responseCode == 0)
		           {
		               try
					   {
						   JSONObject jo = new JSONObject(purchaseData);
						   String sku = jo.getString("productId");
						   Sku purchasedSku = new Sku();
						   purchasedSku.id = sku;
						   purchasedSku.purchaseToken = jo.getString("purchaseToken");
						   purchasedSku.orderId = jo.getString("orderId");
						   purchasedSku.signature = dataSignature;
						   purchasedSku.completeReceipt = purchaseData;
						   Log.v("MobileSDKAPI", "Purchased: " + purchasedSku.id);
						   Log.v("MobileSDKAPI", "    Token: " + purchasedSku.purchaseToken);
						   Log.v("MobileSDKAPI", "    OrderId: " + purchasedSku.orderId);
						   Log.v("MobileSDKAPI", "    Signature: " + purchasedSku.signature);
						   Log.v("MobileSDKAPI", "    Complete receipt: " + purchasedSku.completeReceipt);
						   
						   // Reports request id 0 here because the launching request id is not
						   // read back from the result.
						   GooglePlayBuyCallback(0, responseCode, purchasedSku);

					    }
					    catch (JSONException e)
					    {
						    Log.d("MobileSDKAPI", "Failed to parse purchase data." + e.getMessage());
						    GooglePlayBuyCallback(0, -1, null);
					    }
		           }
		           else
		           {
		        	   try
					   {
						   JSONObject jo = new JSONObject(purchaseData);
						   String sku = jo.getString("productId");
						   Sku purchasedSku = new Sku();
						   purchasedSku.id = sku;
						   purchasedSku.purchaseToken = jo.getString("purchaseToken");
						   purchasedSku.orderId = jo.getString("orderId");
						   purchasedSku.signature = dataSignature;
						   purchasedSku.completeReceipt = purchaseData;
						   Log.v("MobileSDKAPI", "Purchased: " + purchasedSku.id);
						   Log.v("MobileSDKAPI", "    Token: " + purchasedSku.purchaseToken);
						   Log.v("MobileSDKAPI", "    OrderId: " + purchasedSku.orderId);
						   Log.v("MobileSDKAPI", "    Signature: " + purchasedSku.signature);
						   Log.v("MobileSDKAPI", "    Complete receipt: " + purchasedSku.completeReceipt);
						   
						   Log.d("MobileSDKAPI", "Purchase fail: response code: " + responseCode);
						   GooglePlayBuyCallback(0, responseCode, purchasedSku);
					    }
					    catch (JSONException e)
					    {
						    Log.d("MobileSDKAPI", "ResponseCode[" + responseCode + "] Failed to parse purchase data." + e.getMessage());
						    GooglePlayBuyCallback(0,  -1, null);
					    }
		           }
		       } 
		       else
		       {
		    	   // Any result other than RESULT_OK, such as a cancelled buy screen, is reported
		    	   // as -2 with no Sku.
		    	   Log.d("MobileSDKAPI", "Purchase fail: resultCode: " + resultCode);
		    	   GooglePlayBuyCallback(0, -2, null);
		       }
        	}
        	else
        	{
        		Log.d("MobileSDKAPI", "Purchase fail data == null " );
		    	GooglePlayBuyCallback(0, -2, null);
        	}
		}
	}
	
	/**
	 * Consumes the purchase identified by its token on a background thread. The callback echoes
	 * both the request id and the token, so the native side can match the reply to its request.
	 */
	public static void Iab_consumeSku(final int p_requestId, final String p_skuToken)
	{
		Log.d("MobileSDKAPI", "Enter Iab_consumeSku(" + p_requestId + ", " + p_skuToken + ")");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Returns the store's response code directly, where 0 means consumed. A
					// RemoteException is reported as -1 instead.
					int response = mService.consumePurchase(3, Utils.GetGameActivity().getPackageName(), p_skuToken);
					GooglePlayConsumeCallback(p_requestId, response, p_skuToken);
				} 
				catch (RemoteException e)
				{
					Log.e("MobileSDKAPI", "Iab_consumeSku: RemoteException: " + e.getMessage());
					GooglePlayConsumeCallback(p_requestId, -1, p_skuToken);
				}
			}
		}).start();
	}
	
	public static int Iab_purchasedSkus()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Passing a null continuation token asks for the first page of owned "inapp"
					// items only.
					Bundle ownedItems = mService.getPurchases(3, Utils.GetGameActivity().getPackageName(), "inapp", null);
					int response = ownedItems.getInt("RESPONSE_CODE"); 
					if (response == 0)
					{
						ArrayList<Sku> purchasedSkus = new ArrayList<Sku>();
						ArrayList<String>  purchaseDataList =  ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST" );
						ArrayList<String>  signatureList =  ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST" );
						ArrayList<String>  skuList =  ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST" );
						ownedItems.getString("INAPP_CONTINUATION_TOKEN" );
						Log.d( "MobileSDKAPI", "Already owned product number = " + purchaseDataList.size());
						// The three lists are parallel by index: entry i of the data, signature
						// and item lists describe the same purchase. The signature list may be
						// absent, in which case each Sku keeps a null signature.
						for (int i = 0; i < purchaseDataList.size(); ++i)
						{
						    String purchaseData = purchaseDataList.get(i);
						    String signature = null;
						    if (signatureList != null){signature = signatureList.get(i);} 
						    String sku = skuList.get(i);
							
							JSONObject jo = new JSONObject(purchaseData);
							
							Sku ownedSku = new Sku();
						    ownedSku.id = jo.getString("productId");
						    String skuPackageName = jo.getString("packageName");
						    ownedSku.orderId = jo.getString("orderId");
						    ownedSku.purchaseToken = jo.getString("purchaseToken");
						    // The raw purchase JSON is kept as the receipt next to its signature,
						    // so the native side gets both together.
						    ownedSku.completeReceipt = purchaseData;
						    ownedSku.signature = signature;
						    
						    Log.v("MobileSDKAPI", "Owned product: " + sku);
						    Log.v("MobileSDKAPI", "    json sku:" + ownedSku.id);
						    Log.v("MobileSDKAPI", "    signature: " + ownedSku.signature);
						    Log.v("MobileSDKAPI", "    skuPackageName: " +     skuPackageName);
						    Log.v("MobileSDKAPI", "    skuOrderId: " +     ownedSku.orderId);
						    Log.v("MobileSDKAPI", "    skuPurchaseToken: " +     ownedSku.purchaseToken);
						    Log.v("MobileSDKAPI", "data: " + purchaseData);
						    
						    purchasedSkus.add(ownedSku);
						}
						
						GooglePlayPurchasedSkusCallback(0, purchasedSkus);
					}
					else
					{
						GooglePlayPurchasedSkusCallback(response, null);
					}
				} 
				catch (RemoteException e)
				{
					Log.e("MobileSDKAPI", "Iab_purchasedSkus: RemoteException: " + e.getMessage());
					GooglePlayPurchasedSkusCallback(-1, null);
				} 
				catch (JSONException e)
				{
					Log.e("MobileSDKAPI", "Iab_purchasedSkus: JSONException: " + e.getMessage());
					GooglePlayPurchasedSkusCallback(-2, null);
				}
			}
		}).start();
		
		return 0;
	}
	
	/**
	 * Only unbinds if Iab_Initialization created a connection. Clearing mService lets a later
	 * initialization bind again.
	 */
	public static void IabOnQuit()
	{
		if (mServiceConn != null)
		{
			Utils.GetGameActivity().unbindService(mServiceConn);
			mService = null;
		}
	}
}
