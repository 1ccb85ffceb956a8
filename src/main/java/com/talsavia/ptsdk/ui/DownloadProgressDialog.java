/*
 * Shows a non-cancelable dialog with a horizontal bar from 0 to 100 and a percent label. The
 * caller passes byte counts to updateProgress, and when the count equals the total the finish
 * listener is told.
 */
package com.talsavia.ptsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

// the progress of the update download
public class DownloadProgressDialog extends Dialog {
    private final DownloadFinishListener listener;
    private final ProgressBar progressBar;
    private final TextView text;

    public DownloadProgressDialog(Activity activity, Handler handler, DownloadFinishListener listener) {
        super(activity);
        this.listener = listener;
        setTitle("正在下载");
        setCancelable(false);
        LinearLayout ll = new LinearLayout(activity);
        ll.setPadding(5, 0, 5, 0);
        ll.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setMinimumWidth(500);
        ll.addView(progressBar);
        text = new TextView(activity);
        ll.addView(text);
        setContentView(ll);
    }

    public void updateProgress(long done, long total) {
        // Multiplying before dividing keeps whole percents: 512 of 2048 bytes gives 51200 / 2048 =
        // 25. A total of 0 or less shows 0 instead of dividing by zero.
        int percent = total > 0 ? (int) (done * 100 / total) : 0;
        progressBar.setProgress(percent);
        text.setText(percent + "%");
        // Each call with done equal to total notifies again, including 0 of 0.
        if (done == total && listener != null) {
            listener.onDownloadSuccess();
        }
    }
}
