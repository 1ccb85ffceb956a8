package com.talsavia.ptsdk.core.state;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

// the SDK's shared state: the activity that injected input and status toasts go to
public class SdkState {
    // the input device of the last local key event
    public static int deviceId;
    public static Activity activity;

    // message 1 shows its text as a toast on the registered activity
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && activity != null) {
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static void register(Activity registered) {
        activity = registered;
        ApplicationContextHolder.context = registered.getApplicationContext();
    }

    public static class ApplicationContextHolder {
        private static Context context;

        public static Context getApplicationContext() {
            return context;
        }
    }
}
