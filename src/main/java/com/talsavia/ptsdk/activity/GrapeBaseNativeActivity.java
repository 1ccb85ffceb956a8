/*
 * NativeActivity base with the same PTSdkManager lifecycle reporting and device -2 and key-2014
 * handling as GrapeBaseActivity. It publishes itself in the static instance field. Whenever its
 * window gains focus with no overlay present, it adds a 1x1 system-alert DispatchButton at the
 * top-left corner that forwards its input back to this activity. onPause removes that overlay, so
 * it is added again on the next focus gain. onCreate must run before any input or lifecycle method
 * because they all use lifecycleManager.
 */
package com.talsavia.ptsdk.activity;

import android.app.NativeActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InputQueue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.talsavia.ptsdk.core.PTSdkManager;
import com.talsavia.ptsdk.core.state.SdkState;
import com.talsavia.ptsdk.ui.AnalyticsTracker;
import com.talsavia.ptsdk.utils.Logger;

public class GrapeBaseNativeActivity extends NativeActivity {
	static public GrapeBaseNativeActivity instance;
	private static WindowManager  windowManager;
	/**
	 * Per-instance flag, while windowManager and layoutParams are static and shared by every
	 * instance.
	 */
	private boolean                           overlayAdded = false;
	private static WindowManager.LayoutParams layoutParams;



	private Button overlayButton;


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(true);
		// The overlayAdded check keeps repeated focus changes from adding the same view twice.
		if (hasFocus && !overlayAdded) {
			addOverlay(GrapeBaseNativeActivity.this);
		}
	}

	public void removeOverlay(){
		// removeView runs only if the overlay was actually added, and clearing the flag lets the
		// next focus gain add it again.
		if (overlayAdded && windowManager != null && overlayButton != null) {
			windowManager.removeView(overlayButton);
			overlayAdded = false;
		}
	}



	// adds a 1x1 overlay button that forwards its input to the activity
	public void addOverlay(GrapeBaseNativeActivity activity){

		// The button is created once and reused across pause and resume cycles.
		if(overlayButton==null)
		{
			overlayButton= new DispatchButton(this,getApplicationContext(),activity);
		}
		if(windowManager==null){
			windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}
		if (layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams();
		}
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the 1x1 window pass to the windows behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = 1;
		layoutParams.height = 1;
		windowManager.addView(overlayButton, layoutParams);
		overlayAdded = true;
	}
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		Logger.log("GrapeBaseNativeActivity" , "----- event deviceid "+event.getDeviceId()+"----- event source:"+event.getSource());
		Logger.logEvent("GrapeBaseNativeActivity" , event , null);
		boolean handled ;
		if(event.getDeviceId()==-2){
			Logger.log("GrapeBaseNativeActivity" , ">>>>>>>>>><<<<<<<<<<<<<<");
			handled =  super.dispatchGenericMotionEvent(event);
		}else{
			if (lifecycleManager.handleMotionEvent(event)) {
			   handled =  true;
			}else {
				handled = super.dispatchGenericMotionEvent(event);
			}
		}
		return handled;
	}



	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		Logger.log("GrapeBaseNativeActivity" , event , null);
		boolean handled = true;
		// key code 2014 is handled by the SDK manager only
		if (event.getKeyCode() == 2014) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				lifecycleManager.sendCommand(1);
			}
		// events from device id -2 bypass the SDK manager
		}else if (event.getDeviceId() == -2) {
			handled =  super.dispatchKeyEvent(event);
		}  else {
			SdkState.deviceId = event.getDeviceId();
			// Unlike GrapeBaseActivity there is no display-label test: every key with repeat count
			// 0 from other devices goes to lifecycleManager first, and repeats are reported
			// consumed.
			if (event.getRepeatCount() == 0) {
				if (!lifecycleManager.handleKeyEvent(event)) {
					handled =  super.dispatchKeyEvent(event);
				}
			}
		}
		return handled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Logger.log("dispatchTouchEvent" + "---->"
				,"----- event deviceid "+ev.getDeviceId()+"----- event source:"+ev.getSource());
		Logger.logEvent("GrapeBaseNativeActivity" , ev , null);
		return super.dispatchTouchEvent(ev);
	}
	private InputQueue inputQueue;



	private PTSdkManager lifecycleManager;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// instance is set before the manager is attached and is not cleared anywhere in this
		// class.
		instance=this;
		SdkState.register(this);
		lifecycleManager =PTSdkManager.getInstance();
		lifecycleManager.attach(GrapeBaseNativeActivity.this);
		AnalyticsTracker.init(this);
	}

	@Override
	public void onInputQueueCreated(InputQueue queue){
		inputQueue=queue;
		super.onInputQueueCreated(queue);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onWindowFocusChanged, this keeps the overlay attached only between a focus
		// gain and the next pause.
		removeOverlay();
		lifecycleManager.notifyPause(GrapeBaseNativeActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleManager.notifyResume(GrapeBaseNativeActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleManager.notifyStart(this);
	}

	@Override
	protected void onStop() {
		lifecycleManager.notifyStop(this);
		super.onStop();
	}



}
