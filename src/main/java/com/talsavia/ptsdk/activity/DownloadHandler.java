/*
 * Main-thread Handler that turns numeric message codes from the download and version-check workers
 * into UI actions on PTMainActivity. Code 2001 comes from VersionCheckThread and starts a
 * DownloadTask or shows retry. Codes 2005, 2006 and 2007 come from DownloadProgressListener and
 * update the size, report an error or trigger installation. The other codes drive progress
 * display, APK installation, the end of the update screen and error messages. All of it works
 * through state shared on the activity: progressDialog, downloadDialog, apkDownloader, downloadUrl
 * and the static path and file name.
 */
package com.talsavia.ptsdk.activity;

import android.os.Handler;
import android.os.Message;

import com.talsavia.ptsdk.ui.DownloadProgressDialog;
import com.talsavia.ptsdk.ui.DownloadTask;
import com.talsavia.ptsdk.utils.ApkUtils;
import com.talsavia.ptsdk.utils.Logger;

import java.io.File;

class DownloadHandler extends Handler {
    final PTMainActivity activity;

    DownloadHandler(PTMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.log("PTHandler", "handleMessage, msg=" + msg.what);
        switch (msg.what) {
            case 2003:
                Logger.log("PTHandler", "Download Start: " + msg.arg1);
                return;
            case 2002:
                Logger.log("PTHandler", "Progress: " + msg.arg1 + "/" + msg.arg2);
                if (activity.progressDialog != null) {
                    // A zero total never reaches the dialog: for example arg1=500 with arg2=0
                    // shows 1 of 100.
                    if (msg.arg2 == 0) {
                        ((DownloadProgressDialog) activity.progressDialog).updateProgress(1L, 100L);
                        return;
                    } else {
                        ((DownloadProgressDialog) activity.progressDialog).updateProgress(msg.arg1, msg.arg2);
                        return;
                    }
                }
                return;
            case 2005:
                if (msg.obj != null) {
                    // obj is the Float boxed by DownloadProgressListener.reportProgress; a null
                    // obj is ignored.
                    activity.downloadDialog.setDownloadedSize((Float) msg.obj);
                    return;
                }
                return;
            case 2004:
                Logger.log("PTHandler", "Install APK: " + msg.arg1);
                // the finished temporary file is renamed to the final APK name before installing
                File file = new File(PTMainActivity.downloadPath + PTMainActivity.fileName + "_tmp");
                if (file.exists()) {
                    file.renameTo(new File(PTMainActivity.downloadPath + PTMainActivity.fileName));
                }
                // Installation uses the final name, so it also runs when no temporary file existed
                // and only the final file is present.
                ApkUtils.installApk(PTMainActivity.downloadPath + PTMainActivity.fileName);
                activity.finish();
                return;

            case 2006:
                activity.dismissDialog(activity, activity.downloadDialog);
                // Clearing apkDownloader lets the next click on the download or retry button start
                // a new download.
                activity.apkDownloader = null;
                activity.showError(activity, (String) msg.obj);
                break;
            case 2007:
                activity.dismissDialog(activity, activity.downloadDialog);
                activity.apkDownloader = null;
                activity.installApk();
                break;
            case 1688:
                Logger.log("PTHandler", "Update finished!!");
                // the update screen stays at least 4 seconds
                long elapsed = System.currentTimeMillis() - activity.startTime;
                if (elapsed > 4000L) {
                    activity.finishUpdate();
                    return;
                } else {
                    activity.scheduleFinish(4000L - elapsed);
                    return;
                }
            case 2001:
                Logger.log("PTHandler", "DownloadUrl: " + activity.downloadUrl + ", Size: " + activity.fileSize);
                // downloadUrl is null when VersionCheckThread found no newer version or the check
                // failed.
                if (activity.downloadUrl == null) {
                    activity.showRetry();
                    return;
                } else {
                    activity.startTask(activity, new DownloadTask(activity, activity.handler, new DownloadTaskCallback(activity)));
                    return;
                }
            case 3001:
                Logger.log("PTHandler", "Download Err: " + msg.arg1);
                // arg1 values 1 and 3 get their own messages; every other value gets the message
                // in the final branch.
                if (msg.arg1 == 1) {
                    activity.showError(activity, "文件校验错误");
                    return;
                } else if (msg.arg1 == 1) {
                    activity.showError(activity, "网络错误");
                    return;
                } else if (msg.arg1 == 3) {
                    activity.showError(activity, "文件读写错误");
                    return;
                } else {
                    activity.showError(activity, "网络错误");
                    return;
                }
        }
    }
}
