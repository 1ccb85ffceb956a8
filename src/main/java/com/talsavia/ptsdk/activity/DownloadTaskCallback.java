/*
 * Callback for DownloadTask. When the download is ready, it replaces progressDialog's screen with
 * a DownloadProgressDialog. It then either installs an already downloaded APK whose signature
 * matches activity.sign, or removes stale APKs and calls startDownload. A null downloadPath stops
 * the flow with an error message. On error, it closes the dialog and shows the retry view.
 */
package com.talsavia.ptsdk.activity;

import com.talsavia.ptsdk.core.SdkConfig;
import com.talsavia.ptsdk.ui.DownloadCallback;
import com.talsavia.ptsdk.ui.DownloadProgressDialog;
import com.talsavia.ptsdk.utils.ApkUtils;
import com.talsavia.ptsdk.utils.FileChecker;
import com.talsavia.ptsdk.utils.Logger;

import java.io.File;

class DownloadTaskCallback implements DownloadCallback {
    final PTMainActivity activity;

    DownloadTaskCallback(PTMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadReady() {
        activity.dismissDialog(activity, activity.progressDialog);
        activity.startTask(activity, new DownloadProgressDialog(activity, activity.handler, new DownloadCompleteListener(activity)));
        if (PTMainActivity.downloadPath == null) {
            activity.showError(activity, "存储空间不足");
        } else {
            Logger.log(PTMainActivity.TAG, "FileSize:" + activity.fileSize + ", Download Path:" + PTMainActivity.downloadPath);
            // an already downloaded APK with a valid signature is installed directly
            if (new File(PTMainActivity.downloadPath + PTMainActivity.fileName).exists()) {
                // fileName embeds sign (set by VersionCheckThread), so a file with this name that
                // fails verification is deleted, along with other files carrying apkPrefix, before
                // a fresh download.
                if (FileChecker.verifySign(activity.sign, PTMainActivity.downloadPath + PTMainActivity.fileName)) {
                    ApkUtils.installApk(PTMainActivity.downloadPath + PTMainActivity.fileName);
                    activity.finish();
                    return;
                }
                ApkUtils.deleteFile(PTMainActivity.downloadPath, SdkConfig.apkPrefix);
            }
            activity.startDownload();
        }
    }

    @Override
    public void onDownloadError() {
        activity.dismissDialog(activity, activity.progressDialog);
        activity.showRetry();
    }
}
