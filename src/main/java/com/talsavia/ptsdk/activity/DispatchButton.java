/*
 * A Button that handles no input itself: it hands each key, touch and generic motion event to the
 * activity given at construction and returns that activity's result. GrapeBaseNativeActivity puts
 * one in a 1x1 overlay window, so input that reaches the overlay ends up in the activity's own
 * dispatch methods, including its PTSdkManager routing.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

// forwards all input it receives to the host activity
class DispatchButton extends Button {
    final GrapeBaseNativeActivity owner;
    private final Activity hostActivity;
    /**
     * Reassigned to hostActivity before every forward, so it always refers to the activity passed
     * to the constructor.
     */
    private Activity target;

    DispatchButton(GrapeBaseNativeActivity grapeBaseNativeActivity, Context context, Activity activity) {
        super(context);
        this.owner=grapeBaseNativeActivity;
        this.hostActivity = activity;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The result is whatever hostActivity.dispatchKeyEvent returns, so the activity's key
        // routing alone decides whether the overlay reports the key as consumed.
        boolean handle = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.e("into button","dispatchKeyEvent");
            target = hostActivity;
            handle = target.dispatchKeyEvent(event);
        } else {
            target = hostActivity;
            handle=target.dispatchKeyEvent(event);
        }
        return handle;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handle;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            target = hostActivity;
            handle = target.dispatchTouchEvent(event);
        } else {
            target = hostActivity;
            handle = target.dispatchTouchEvent(event);
        }
        return handle;

    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        boolean handle;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            target = hostActivity;
            handle = target.dispatchGenericMotionEvent(event);
        } else {
            target = hostActivity;
            handle=target.dispatchGenericMotionEvent(event);
        }
        return handle;

    }
}
