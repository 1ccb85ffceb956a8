/*
 * ActivityCallback for PTMainActivity that posts its UI work to activity.handler, so showDialog
 * and the failure Toast run on the handler's thread whichever thread invokes the callback. It
 * reports request code 2998.
 */
package com.talsavia.ptsdk.activity;

import android.widget.Toast;

import com.talsavia.ptsdk.core.callback.ActivityCallback;

public class UiCallback implements ActivityCallback {
    final PTMainActivity activity;

    public UiCallback(PTMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.showDialog();
            }
        });
    }

    @Override
    public int getRequestCode() {
        return 2998;
    }

    @Override
    public void onDownloadFailed() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
