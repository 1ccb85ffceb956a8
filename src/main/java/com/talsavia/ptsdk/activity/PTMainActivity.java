/*
 * Builds its layout in code with three states: a checking-progress view, an error view with retry,
 * and a PT game button. It then starts VersionCheckThread with a DownloadHandler against
 * SdkConfig.versionUrl. While it lives, a UiCallback is the manager's activity callback, so
 * PTSdkManager.sendCommand reaches this screen instead of opening another one. startDownload runs
 * on its own thread and reports through handler messages: 2003 start, 2002 progress (bytes done,
 * total), 2004 verified, 3001 failure with a code. send and scheduleFinish use handler, which
 * onCreate does not assign, so it must be set before they run.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsavia.ptsdk.core.PTSdkManager;
import com.talsavia.ptsdk.core.SdkConfig;
import com.talsavia.ptsdk.core.callback.ActivityCallback;
import com.talsavia.ptsdk.ui.DownloadDialog;
import com.talsavia.ptsdk.ui.DownloadFinishListener;
import com.talsavia.ptsdk.utils.ApkDownloader;
import com.talsavia.ptsdk.utils.DownloadResult;
import com.talsavia.ptsdk.utils.FileChecker;
import com.talsavia.ptsdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// the update and PT game screen: checks for an SDK update, offers and downloads it; else offers the PT game
public class PTMainActivity extends GrapeBaseActivity {
    static final String TAG = "PTMainActivity";
    /**
     * Set in onCreate and always ends with "/".
     */
    static String downloadPath;
    static String fileName;

    Handler handler;
    Button downloadButton;
    Button retryButton;
    LinearLayout progressLayout;
    LinearLayout errorLayout;
    private TextView errorText;
    ApkDownloader apkDownloader;
    DownloadDialog downloadDialog;
    Dialog progressDialog;
    DownloadFinishListener downloadFinishListener;
    public DownloadResult downloadResult;
    long startTime;
    String downloadUrl;
    public long fileSize;
    public String version;
    String sdkVersion;
    String sign;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);

        progressLayout = new LinearLayout(this);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.addView(new ProgressBar(this));
        TextView checking = new TextView(this);
        checking.setText("正在检查更新...");
        progressLayout.addView(checking);
        ll.addView(progressLayout);

        errorLayout = new LinearLayout(this);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorText = new TextView(this);
        errorLayout.addView(errorText);
        retryButton = new Button(this);
        retryButton.setText("重试");
        retryButton.setOnClickListener(new RetryClickListener(this));
        errorLayout.addView(retryButton);
        errorLayout.setVisibility(View.GONE);
        ll.addView(errorLayout);

        downloadButton = new Button(this);
        downloadButton.setText("PT游戏");
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        downloadButton.setVisibility(View.GONE);
        ll.addView(downloadButton);
        setContentView(ll);

        // getExternalFilesDir returns null when external storage is unavailable, so the cache
        // directory is the fallback.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getCacheDir();
        }
        // The trailing slash lets startDownload append the name directly, as in ".../files/" +
        // fileName + "_tmp".
        downloadPath = dir.getPath() + "/";
        // While this callback is set, sendCommand(1) calls onDownloadStart instead of opening
        // another PTMainActivity.
        PTSdkManager.getInstance().setActivityCallback(new UiCallback(this));
        startTime = System.currentTimeMillis();
        // The check runs off the main thread and reports to DownloadHandler.
        new VersionCheckThread(this, new DownloadHandler(this), SdkConfig.versionUrl).start();
    }

    @Override
    protected void onDestroy() {
        // Cleared so that later commands open a fresh screen instead of reaching this destroyed
        // one.
        PTSdkManager.getInstance().setActivityCallback(null);
        super.onDestroy();
    }

    void launchApp(String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK starts the other app in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // shows the dialog, which becomes the progress dialog
    void startTask(Activity activity, Dialog dialog) {
        progressDialog = dialog;
        // progressDialog is recorded even when the dialog is not shown, so showError can still
        // dismiss it. Showing on a finishing activity is skipped.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    void dismissDialog(Activity activity, Dialog dialog) {
        // Null and already-closed dialogs are ignored.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // no update: the screen offers the PT game
    void showRetry() {
        // Both progress and error views are hidden, leaving only the button.
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    // a failed update download: its error and the retry button
    void showError(Activity activity, String error) {
        Logger.error(TAG, error);
        dismissDialog(activity, progressDialog);
        progressLayout.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        errorText.setText(error);
        errorLayout.setVisibility(View.VISIBLE);
        // Null once onDestroy has cleared the callback, in which case nobody is told.
        ActivityCallback callback = PTSdkManager.getInstance().getActivityCallback();
        if (callback != null) {
            callback.onDownloadFailed();
        }
    }

    private void send(int what, int arg1, int arg2) {
        // obtainMessage packs what, arg1 and arg2 into a reusable Message.
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
    }

    // downloads the update to downloadPath + fileName + "_tmp" and checks its sign
    void startDownload() {
        new Thread("PTDownload") {
            @Override
            public void run() {
                // The download is written under the "_tmp" name, and the signature is checked on
                // that file.
                File file = new File(downloadPath + fileName + "_tmp");
                // 2003 announces the start before the connection opens.
                send(2003, 0, 0);
                // Tracks the phase for 3001's arg1: 2 for network (connect or read), 3 for file
                // writing; 1 is used for a bad signature.
                int error = 2;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
                    connection.setConnectTimeout(4000);
                    connection.setReadTimeout(7000);
                    InputStream in = connection.getInputStream();
                    // -1 when the server sends no length, so the total in 2002 messages can be -1.
                    int total = connection.getContentLength();
                    // Set before the file is opened, so a failure to create it reports 3.
                    error = 3;
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int done = 0;
                    while (true) {
                        // Reset before each read so that a read failure reports 2 and a write
                        // failure 3. For example, an exception in out.write sends 3001 with arg1
                        // 3.
                        error = 2;
                        int n = in.read(buffer);
                        if (n == -1) {
                            break;
                        }
                        error = 3;
                        out.write(buffer, 0, n);
                        done += n;
                        // One message per buffer read of at most 8192 bytes, so a 1 MB file gives
                        // at least 128 progress messages.
                        send(2002, done, total);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                } catch (IOException e) {
                    Logger.error(TAG, "Download failed: " + e);
                    send(3001, error, 0);
                    // Returning here skips the signature check on a partial file.
                    return;
                }
                // Compares the downloaded file against sign.
                if (FileChecker.verifySign(sign, file.getPath())) {
                    send(2004, 0, 0);
                } else {
                    send(3001, 1, 0);
                }
            }
        }.start();
    }

    // installs the downloaded PT game
    void installApk() {
        // Installs pt.apk from the parent of the files directory, which is not downloadPath.
        File file = new File(getFilesDir().getParent() + "/pt.apk");
        if (!file.exists()) {
            Logger.error(TAG, "No PT game to install: " + file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The request code comes from the manager's callback, which onCreate set to this screen's
        // UiCallback.
        startActivityForResult(intent, PTSdkManager.getInstance().getActivityCallback().getRequestCode());
    }

    void finishUpdate() {
        Logger.log(TAG, "Update screen closed");
        finish();
    }

    void scheduleFinish(long delay) {
        // finishUpdate runs on the handler's thread after delay milliseconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishUpdate();
            }
        }, delay);
    }

    // what the download button does
    void showDialog() {
        // Runs the button's DownloadClickListener as if it were tapped, even while the button is
        // hidden.
        downloadButton.performClick();
    }
}
