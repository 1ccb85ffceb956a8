/*
 * Sends tagged messages to the Android log at info, debug or error level. The key and motion
 * variants turn an event's action, codes, device and, for touches, position and pointer count into
 * one line, adding msg after a space only when it is not null.
 */
package com.talsavia.ptsdk.utils;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

// the SDK's log lines, over android.util.Log
public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, KeyEvent event, String msg) {
        Log.i(tag, "key action=" + event.getAction() + " code=" + event.getKeyCode() + " device=" + event.getDeviceId()
                + (msg == null ? "" : " " + msg));
    }

    public static void logEvent(String tag, MotionEvent event, String msg) {
        // getActionMasked drops the pointer index bits, so a second finger down logs as 5.
        Log.i(tag, "motion action=" + event.getActionMasked() + " source=" + event.getSource() + " device=" + event.getDeviceId()
                + " x=" + event.getX() + " y=" + event.getY() + " pointers=" + event.getPointerCount()
                + (msg == null ? "" : " " + msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String arrayToString(int[] array) {
        return Arrays.toString(array);
    }
}
