/*
 * Each method builds a MotionEvent (through obtain, or directly for sticks) with device id -2 and
 * posts it to SdkState.activity's UI thread. Touches and clicks go through dispatchTouchEvent,
 * hover and joystick through dispatchGenericMotionEvent. cursors keeps each client's absolute
 * mouse position, moved by relative offsets; clicks land as touches there.
 */
package com.talsavia.ptsdk.core.input;

import android.app.Activity;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.state.SdkState;

import java.util.HashMap;

// turns SDK touches, mouse and sticks into motion events of device -2 for the registered activity
public class TouchHandler {
    // the mouse cursor of each client
    private final HashMap<Integer, float[]> cursors = new HashMap<Integer, float[]>();

    public void handleTouchTap(int clientId, int x, int y, int action) {
        // One pointer with id 0 at x, y, with the action passed on as given.
        dispatch(obtain(action, new int[] {0}, new int[] {x}, new int[] {y}, InputDevice.SOURCE_TOUCHSCREEN), false);
    }

    /**
     * ids, x and y are read by the same index and must be equally long.
     */
    public void handleTouchMulti(int clientId, int action, int[] ids, int[] x, int[] y) {
        dispatch(obtain(action, ids, x, y, InputDevice.SOURCE_TOUCHSCREEN), false);
    }

    public void handleMouseMove(int clientId, int xOffset, int yOffset) {
        float[] cursor = cursor(clientId);
        // Offsets add up without bounds: from (0,0), moves (+30,-10) then (+5,+5) give (35,-5).
        cursor[0] += xOffset;
        cursor[1] += yOffset;
        // The cursor is truncated to int for the pointer.
        dispatch(obtain(MotionEvent.ACTION_HOVER_MOVE, new int[] {0}, new int[] {(int) cursor[0]}, new int[] {(int) cursor[1]},
                InputDevice.SOURCE_MOUSE), true);
    }

    // a click is a touch at the client's cursor
    public void handleMouseClick(int clientId, int key, int action) {
        float[] cursor = cursor(clientId);
        dispatch(obtain(action, new int[] {0}, new int[] {(int) cursor[0]}, new int[] {(int) cursor[1]},
                InputDevice.SOURCE_TOUCHSCREEN), false);
    }

    // stick 0 moves the X/Y axes, any other the Z/RZ axes
    public void handleStick(int clientId, int gpCode, float xOffset, float yOffset) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        // gpCode 0 sets AXIS_X/AXIS_Y; gpCode 1 sets AXIS_Z/AXIS_RZ.
        coords[0].setAxisValue(gpCode == 0 ? MotionEvent.AXIS_X : MotionEvent.AXIS_Z, xOffset);
        coords[0].setAxisValue(gpCode == 0 ? MotionEvent.AXIS_Y : MotionEvent.AXIS_RZ, yOffset);
        long now = SystemClock.uptimeMillis();
        // One pointer, metaState 0, buttonState 0, precision 1, deviceId -2, edgeFlags 0, joystick
        // source, flags 0.
        dispatch(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, -2, 0,
                InputDevice.SOURCE_JOYSTICK, 0), true);
    }

    private float[] cursor(int clientId) {
        float[] cursor = cursors.get(clientId);
        // A new client's cursor starts at (0,0).
        if (cursor == null) {
            cursor = new float[2];
            cursors.put(clientId, cursor);
        }
        return cursor;
    }

    private static MotionEvent obtain(int action, int[] ids, int[] x, int[] y, int source) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            // TOOL_TYPE_MOUSE only for the mouse source; otherwise finger.
            properties[i].toolType = source == InputDevice.SOURCE_MOUSE ? MotionEvent.TOOL_TYPE_MOUSE : MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x[i];
            coords[i].y = y[i];
            // Pressure and size of 1 make each pointer a full contact.
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the pointer count is ids.length.
        return MotionEvent.obtain(now, now, action, ids.length, properties, coords, 0, 0, 1f, 1f, -2, 0, source, 0);
    }

    private static void dispatch(final MotionEvent event, final boolean generic) {
        final Activity activity = SdkState.activity;
        // The activity's dispatch methods run on its UI thread, so the event is posted there
        // rather than dispatched on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (generic)
                    activity.dispatchGenericMotionEvent(event);
                else
                    activity.dispatchTouchEvent(event);
            }
        });
    }
}
