/*
 * Singleton that joins host activities to the SDK. attach records the activity and package name
 * and starts remote control. notifyResume makes the resumed activity the target of injected input
 * and enables remote control, and notifyPause disables it. sendCommand acts only on command 1.
 * Local gamepad keys and joystick motion are consumed and passed to the input handlers.
 */
package com.talsavia.ptsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.activity.PTMainActivity;
import com.talsavia.ptsdk.core.callback.ActivityCallback;
import com.talsavia.ptsdk.core.input.GamepadKeyHandler;
import com.talsavia.ptsdk.core.input.TouchHandler;
import com.talsavia.ptsdk.core.state.SdkState;
import com.talsavia.ptsdk.remote.RemoteControlManager;
import com.talsavia.ptsdk.utils.Logger;

// joins the host activities to the SDK: lifecycle, local gamepad input and the SDK command
public class PTSdkManager {
    private static final String TAG = "PTSdkManager";
    private static PTSdkManager instance;

    private Activity activity;
    private ActivityCallback activityCallback;
    private final GamepadKeyHandler keyHandler = new GamepadKeyHandler();
    private final TouchHandler touchHandler = new TouchHandler();

    /**
     * Created on the first call.
     */
    public static PTSdkManager getInstance() {
        if (instance == null)
            instance = new PTSdkManager();
        return instance;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        // Overwrites the package name that SdkConfig.init set.
        SdkConfig.packageName = activity.getPackageName();
        RemoteControlManager.getInstance().start();
    }

    public void setActivityCallback(ActivityCallback callback) {
        activityCallback = callback;
    }

    public ActivityCallback getActivityCallback() {
        return activityCallback;
    }

    public void notifyStart(Activity activity) {
        Logger.log(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void notifyResume(Activity activity) {
        Logger.log(TAG, "resume " + activity.getClass().getSimpleName());
        this.activity = activity;
        // Injected input then goes to whichever activity resumed last.
        SdkState.register(activity);
        // The sender thread broadcasts to clients only while enabled, so only while an activity is
        // in the foreground.
        RemoteControlManager.getInstance().setEnabled(true);
    }

    public void notifyPause(Activity activity) {
        Logger.log(TAG, "pause " + activity.getClass().getSimpleName());
        RemoteControlManager.getInstance().setEnabled(false);
    }

    public void notifyStop(Activity activity) {
        Logger.log(TAG, "stop " + activity.getClass().getSimpleName());
    }

    // command 1 opens the PT game screen, or tells the open one to start its download
    public void sendCommand(int command) {
        Logger.log(TAG, "sendCommand " + command);
        // Any other command is logged and ignored.
        if (command != 1)
            return;
        if (activityCallback != null) {
            activityCallback.onDownloadStart();
        } else {
            // Uses the activity from attach or the latest resume, so one of them must have run
            // first.
            activity.startActivity(new Intent(activity, PTMainActivity.class));
        }
    }

    // the SDK command of a remote client
    public void onRemoteCommand() {
        sendCommand(1);
    }

    // gamepad buttons are taken and passed on as SDK input
    public boolean handleKeyEvent(KeyEvent event) {
        if (!KeyEvent.isGamepadButton(event.getKeyCode()))
            return false;
        // Passes SdkState.deviceId rather than the event's own device; returning true stops the
        // host from handling the original key.
        keyHandler.handleKey(SdkState.deviceId, event.getKeyCode(), event.getAction());
        return true;
    }

    // joystick motion is taken and passed on as SDK stick input, one event a stick
    public boolean handleMotionEvent(MotionEvent event) {
        // Requires both the joystick source bits and a move action; anything else returns false
        // and stays with the host.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK
                || event.getActionMasked() != MotionEvent.ACTION_MOVE)
            return false;
        // Left stick X/Y goes as stick 0 and right stick Z/RZ as stick 1, each becoming its own
        // injected event.
        touchHandler.handleStick(event.getDeviceId(), 0, event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
        touchHandler.handleStick(event.getDeviceId(), 1, event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
        return true;
    }
}
