/*
 * Offers a found update in a non-cancelable dialog showing the activity's version and file size.
 * Download hands control to the callback; Later closes the dialog and posts message 1688 to the
 * handler. show is overridden so that a file size of -2 skips the dialog and reports through the
 * callback's error method instead. The activity must be a PTMainActivity, since the constructor
 * casts it.
 */
package com.talsavia.ptsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsavia.ptsdk.activity.PTMainActivity;

// offers the update that the version check found: Download or Later
public class DownloadTask extends Dialog {
    private final PTMainActivity activity;
    private final DownloadCallback callback;

    public DownloadTask(Activity activity, final Handler handler, final DownloadCallback callback) {
        super(activity);
        this.activity = (PTMainActivity) activity;
        this.callback = callback;
        setTitle("发现新版本");
        setCancelable(false);
        LinearLayout ll = new LinearLayout(activity);
        ll.setPadding(5, 0, 5, 0);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(activity);
        tv.setText("版本: " + this.activity.version + "\n大小: "
                + String.format("%.2f MB", this.activity.fileSize / 1048576f));
        tv.setWidth(500);
        ll.addView(tv);

        Button download = new Button(activity);
        download.setText("下载");
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike Later, this click does not dismiss the dialog itself.
                callback.onDownloadReady();
            }
        });
        ll.addView(download);

        Button later = new Button(activity);
        later.setText("稍后");
        later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                handler.sendEmptyMessage(1688);
            }
        });
        ll.addView(later);
        setContentView(ll);
    }

    // the size check of the download failed: no offer, the error path instead
    @Override
    public void show() {
        if (activity.fileSize == -2) {
            callback.onDownloadError();
            return;
        }
        super.show();
    }
}
