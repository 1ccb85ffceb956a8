/*
 * Registers this activity with several static helpers on creation: the game activity, the review
 * screen, the Facebook environment and a Flurry ad listener. It also registers a receiver for
 * connectivity-change broadcasts and unregisters it on destroy. Activity results are passed to the
 * Facebook helper and then to the Google Play billing helper.
 */
package com.calranor.motoheroz;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.flurry.android.FlurryAds;
import com.talsavia.ptsdk.activity.GrapeBaseNativeActivity;

import ubisoft.mobile.mobileSDK.FacebookBindings;
import ubisoft.mobile.mobileSDK.Iab.GooglePlay.IabGooglePlayUtils;
import ubisoft.mobile.mobileSDK.MsdkFlurryAdListener;
import ubisoft.mobile.mobileSDK.Utils;

// the game's activity: the native game runs in it, and it joins the Java helpers to the game
public class CustomNativeActivity extends GrapeBaseNativeActivity {
	/**
	 * onCreate sets this to the most recently created instance.
	 */
	public static CustomNativeActivity m_activityInstance;
	/**
	 * Non-null exactly while the receiver is registered, because onDestroy clears it after
	 * unregistering; getBroadcastAvailable reports this.
	 */
	private ConnectivityUpdateReceiver m_connectivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base activity's setup runs first, so its setup is done before this activity is
		// handed to the helpers.
		super.onCreate(savedInstanceState);
		m_activityInstance = this;
		Utils.SetGameActivity(this);
		AppReviewActivity.setActivity(this);
		FacebookBindings.InitEnv();
		FlurryAds.setAdListener(new MsdkFlurryAdListener());

		m_connectivityReceiver = new ConnectivityUpdateReceiver();
		// From here until onDestroy, CONNECTIVITY_ACTION broadcasts reach
		// ConnectivityUpdateReceiver.
		registerReceiver(m_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	// whether the connectivity receiver is registered
	public boolean getBroadcastAvailable() {
		return m_connectivityReceiver != null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookBindings.onActivityResult(requestCode, resultCode, data);
		// Both helpers get the same result, Facebook first, and nothing here filters by request
		// code.
		IabGooglePlayUtils.Iab_onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (m_connectivityReceiver != null) {
			// The null check and the clearing mean a second onDestroy does not unregister twice.
			unregisterReceiver(m_connectivityReceiver);
			m_connectivityReceiver = null;
		}
		super.onDestroy();
	}
}
