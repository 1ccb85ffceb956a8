/*
 * Handles each received broadcast by checking whether Wi-Fi or mobile data is connected or
 * connecting, then reports one boolean to native code through postNetworkAvailable. It first logs
 * the activity's broadcast availability, so CustomNativeActivity.m_activityInstance must be set
 * before any broadcast arrives.
 */
package com.calranor.motoheroz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 
 * ConnectivityReceiver
 * Implements Broadcast receiver for monitoring wifi and mobile connectivity.
 *
 */
public class ConnectivityUpdateReceiver extends BroadcastReceiver { 
	boolean isNativeAvailable = false;
	
    @Override
    public void onReceive(Context context, Intent intent) {

    	if(intent == null){
    		Log.i("GOOGLE",">>>>>>>>> intent null" );
    		return ;
    		}
    	
    	Log.i("GOOGLE",">>>>>>>>> change in receiver.." +  
		CustomNativeActivity.m_activityInstance.getBroadcastAvailable() );
    	
		ConnectivityManager connMgr = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null when the device lacks that network type, which counts as not
		// connected.
		boolean isConnectedWIFI =   networkInfo != null && networkInfo.isConnectedOrConnecting();
		
		
		networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isConnectedMobile =   networkInfo != null && networkInfo.isConnectedOrConnecting();
		
    		// Either link being up is enough for true; both down reports false.
    		if(isConnectedWIFI || isConnectedMobile){
    			Log.i("GOOGLE",">>>>>>>>>>>>connecte true" );
			      postNetworkAvailable(true); 
    		}else {
    			postNetworkAvailable(false);          
    		}
    }    
          
    native void postNetworkAvailable(boolean state);

}
