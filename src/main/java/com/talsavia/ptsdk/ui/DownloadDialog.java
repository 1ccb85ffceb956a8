/*
 * Builds a non-cancelable dialog with a spinning progress bar and a text line showing the
 * megabytes downloaded so far, plus the total once the activity holds a download result. The
 * activity must be a PTMainActivity, since the constructor casts it.
 */
package com.talsavia.ptsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsavia.ptsdk.activity.PTMainActivity;

// shown while the PT game downloads: the MB downloaded of the APK's size
public class DownloadDialog extends Dialog {
    private final PTMainActivity activity;
    private final TextView text;

    public DownloadDialog(Activity activity, Handler handler, DownloadFinishListener listener) {
        super(activity);
        this.activity = (PTMainActivity) activity;
        setTitle("正在下载PT游戏");
        setCancelable(false);
        LinearLayout ll = new LinearLayout(activity);
        ll.setPadding(5, 0, 5, 0);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(new ProgressBar(activity));
        text = new TextView(activity);
        text.setWidth(500);
        ll.addView(text);
        setContentView(ll);
    }

    public void setDownloadedSize(float downloadedSize) {
        // Size is in bytes: 5242880 bytes shows as " / 5.00 MB"; with no result yet, only the
        // downloaded part shows.
        String size = activity.downloadResult != null
                ? String.format(" / %.2f MB", activity.downloadResult.size / 1048576f) : "";
        text.setText(String.format("%.2f MB", downloadedSize) + size);
    }
}
