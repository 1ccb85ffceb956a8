/*
 * Activity base that routes input through the PTSdkManager singleton and reports its lifecycle to
 * it. onCreate must run first: it registers with SdkState, loads SdkConfig from "config", attaches
 * the manager and initialises AnalyticsTracker, and every other method relies on lifecycleManager.
 * Key code 2014 becomes a manager command, while device -2 and labelled or navigation keys take
 * the normal Activity dispatch. Generic motion events go to the manager unless they come from
 * device -2; touch events are only logged.
 */
package com.talsavia.ptsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.talsavia.ptsdk.core.PTSdkManager;
import com.talsavia.ptsdk.core.SdkConfig;
import com.talsavia.ptsdk.core.state.SdkState;
import com.talsavia.ptsdk.ui.AnalyticsTracker;
import com.talsavia.ptsdk.utils.Logger;

public class GrapeBaseActivity extends Activity {

    private PTSdkManager lifecycleManager;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        Logger.log("GrapeBaseActivity" , event , null);
        // Starting at true means key 2014 and repeated unlabelled keys are reported consumed
        // without reaching super.
        boolean handled = true;
        // key code 2014 is handled by the SDK manager only
        if (event.getKeyCode() == 2014) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only the ACTION_DOWN half sends the command, so one press and release sends it
                // once.
                lifecycleManager.sendCommand(1);
            }
        // events from device id -2 bypass the SDK manager
        } else if (event.getDeviceId() == -2) {
            handled =  super.dispatchKeyEvent(event);
        } else {
            // Every event routed past this point records its device in the shared SdkState before
            // any handler sees it.
            SdkState.deviceId = event.getDeviceId();
            // keys without a display label, except editing, back and D-pad keys, go to the SDK manager first
            if ( event.getDisplayLabel() != 0 || event.getKeyCode() == KeyEvent.KEYCODE_DEL ||
                    event.getKeyCode() == KeyEvent.KEYCODE_CLEAR || event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                    event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE ||
                    (event.getKeyCode()>=KeyEvent.KEYCODE_DPAD_UP && event.getKeyCode() <= KeyEvent.KEYCODE_DPAD_CENTER) ) {
                handled = super.dispatchKeyEvent(event);
            } else if (event.getRepeatCount() == 0) {
                if (!lifecycleManager.handleKeyEvent(event)) {
                    handled = super.dispatchKeyEvent(event);
                }
            }
        }
        return handled;
    }

    /**
     * Calling onPause directly also runs lifecycleManager.notifyPause, as a system pause would;
     * resumeActivity mirrors this for onResume.
     */
    public void pauseActivity(){
        onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
    	Logger.log("GrapeBaseActivity" , "----- event deviceid "+event.getDeviceId()+"----- event source:"+event.getSource());
        Logger.logEvent("GrapeBaseActivity" , event , null);
    	if(event.getDeviceId()==-2){
    		return super.dispatchGenericMotionEvent(event);
    	}else{
            // A true result from the manager consumes the event; otherwise the default dispatch at
            // the end runs.
            if (lifecycleManager.handleMotionEvent(event)) {
                return true;
            }
    	}
        return super.dispatchGenericMotionEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.log("dispatchTouchEvent" + "---->"
                ,"----- event deviceid "+ev.getDeviceId()+"----- event source:"+ev.getSource());
        Logger.logEvent("GrapeBaseActivity" , ev , null);
        return super.dispatchTouchEvent(ev);
    }

    public void resumeActivity(){
        onResume();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SdkState.register(this);

        SdkConfig.init(this,"config");
        lifecycleManager =PTSdkManager.getInstance();
        lifecycleManager.attach(GrapeBaseActivity.this);
        AnalyticsTracker.init(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleManager.notifyPause(GrapeBaseActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleManager.notifyResume(GrapeBaseActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleManager.notifyStart(this);
    }

    @Override
    protected void onStop() {
        // The manager is notified before super.onStop, the reverse of onStart, where it is
        // notified after super.
        lifecycleManager.notifyStop(this);
        super.onStop();
    }

}
