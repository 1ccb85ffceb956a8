/*
 * Builds a KeyEvent stamped now, with device id -2 and gamepad source, and dispatches it on the UI
 * thread of SdkState.activity as if it were local input; clientId only appears in the log.
 */
package com.talsavia.ptsdk.core.input;

import android.app.Activity;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.talsavia.ptsdk.core.state.SdkState;
import com.talsavia.ptsdk.utils.Logger;

// turns SDK gamepad keys into key events of device -2 for the registered activity
public class GamepadKeyHandler {

    public void handleKey(int clientId, int keyCode, int action) {
        long now = SystemClock.uptimeMillis();
        // Arguments after keyCode: repeat 0, metaState 0, deviceId -2, scancode 0, flags 0.
        final KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, -2, 0, 0, InputDevice.SOURCE_GAMEPAD);
        Logger.log("GamepadKeyHandler", event, "client " + clientId);
        // SdkState.register must have run, or activity is null.
        final Activity activity = SdkState.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dispatchKeyEvent(event);
            }
        });
    }
}
