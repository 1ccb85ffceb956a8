/*
 * Forwards Flurry ad listener events to native code and offers a helper that shows an ad on the
 * game activity's main thread. Click, close and open events pass an EVENT_TYPE ordinal, while ad
 * fetch results pass 1 on receipt and 0 on failure. The remaining events only log, and
 * shouldDisplayAd allows display for every ad space and type.
 */
package ubisoft.mobile.mobileSDK;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

import java.util.HashMap;

public class MsdkFlurryAdListener implements FlurryAdListener {

	HashMap<String, Byte> m_requestDictionary;
	/**
	 * The ordinals 0, 1 and 2 are the values sent to native code, so reordering these constants
	 * changes what native code receives.
	 */
	private enum EVENT_TYPE {
		AD_CLICKED,
		AD_CLOSED,
		AD_OPENED,
	};

	public MsdkFlurryAdListener () {
		super();
		m_requestDictionary = new HashMap<String, Byte>();
	}

	/**
	 * Posts one message so that FlurryAds.displayAd runs on the main looper; the log line below
	 * runs right after posting, usually before the ad is displayed.
	 */
	public static void displayFlurryAd(final String p_adSpace, final ViewGroup p_adView) {
		// Use the static function FlurryAds.displayAd to show ads
		Handler myHandler = new Handler(Utils.GetGameActivity().getMainLooper())  
		{
			public void handleMessage(Message msg) 
			{       	
				FlurryAds.displayAd(Utils.GetGameActivity(), p_adSpace, p_adView);
			}
		};

		myHandler.sendMessage(myHandler.obtainMessage());
		Log.w("MobileSDKAPI", "Java displayFlurryAd");
	}

	// Native callback
	native void AndroidFlurryCallback(String p_adSpace, int p_requestStatus);
	/**
	 * eventType carries the ordinal of an EVENT_TYPE constant.
	 */
	native void AndroidFlurryEventCallback(int eventType, String p_adSpace);

	/*
	 * API Methods
	 */

	@Override
	public void onAdClicked(String p_adSpace) {
		AndroidFlurryEventCallback(EVENT_TYPE.AD_CLICKED.ordinal(), p_adSpace);
	}

	@Override
	public void onAdClosed(String p_adSpace) {
		AndroidFlurryEventCallback(EVENT_TYPE.AD_CLOSED.ordinal(), p_adSpace);
	}

	@Override
	public void onAdOpened(String p_adSpace) {
		AndroidFlurryEventCallback(EVENT_TYPE.AD_OPENED.ordinal(), p_adSpace);
	}

	@Override
	public void onApplicationExit(String p_adSpace) {
		Log.d("MobileSDKAPI", "TODO Implement: onApplicationExit");
	}

	@Override
	public void onRenderFailed(String p_adSpace) {
		Log.d("MobileSDKAPI", "TODO Implement: onRenderFailed");
	}

	@Override
	public boolean shouldDisplayAd(String p_adSpace, FlurryAdType adType) {
		Log.d("MobileSDKAPI", "TODO Implement: shouldDisplayAd");
		// Returning true lets every ad display, whatever its space or type.
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String p_adSpace) {
		Log.v("MobileSDKAPI", "spaceDidFailToReceiveAd(" + p_adSpace + ")");
		// A status of 0 tells native code that no ad was received for this space.
		AndroidFlurryCallback( p_adSpace,  0 );
	}

	@Override
	public void spaceDidReceiveAd(String p_adSpace) {
		Log.v("MobileSDKAPI", "spaceDidReceiveAd(" + p_adSpace + ")");
		// A status of 1 tells native code that an ad is ready for this space.
		AndroidFlurryCallback( p_adSpace,  1 );
	}

	@Override
	public void onVideoCompleted(String adSpace) {
		Log.d("MobileSDKAPI", "TODO Implement: onVideoCompleted");
	}
}
