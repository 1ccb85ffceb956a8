/*
 * Click handler for PTMainActivity's download button. It hides the button and the error view and
 * shows the progress layout. It then either launches the game app if it is already installed, or
 * wires a DownloadDialog, a DownloadProgressListener and an ApkDownloader together and starts a
 * download. The downloader is stored on the activity, so a second click only repeats the view
 * changes while a download is active.
 */
package com.talsavia.ptsdk.activity;

import android.util.Log;
import android.view.View;

import com.talsavia.ptsdk.ui.DownloadDialog;
import com.talsavia.ptsdk.utils.ApkDownloader;
import com.talsavia.ptsdk.utils.ApkUtils;

class DownloadClickListener implements View.OnClickListener {
    final PTMainActivity activity;

    DownloadClickListener(PTMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.downloadButton.setVisibility(View.GONE);
        activity.progressLayout.setVisibility(View.VISIBLE);
        activity.errorLayout.setVisibility(View.GONE);
        // A non-null apkDownloader means a download is running; DownloadHandler sets it back to
        // null on message 2006 or 2007, which re-enables this branch.
        if (activity.apkDownloader == null) {
            if(ApkUtils.isAppInstalled(activity,"com.talsavia.ptgame")){
                Log.e("ddddddddd","start apk");
                activity.launchApp("com.talsavia.ptgame","com.talsavia.ptgame.MainActivity");
            }else {
                activity.downloadDialog = new DownloadDialog(activity, activity.handler, null);
                DownloadProgressListener dpl = new DownloadProgressListener(activity);
                activity.apkDownloader = new ApkDownloader(activity, dpl);
                // The APK is saved as pt.apk in the parent of the app's files directory, the same
                // path DownloadProgressListener.startInstall passes to downloadFile.
                activity.apkDownloader.setSavePath(activity.getFilesDir().getParent() + "/pt.apk");
                activity.apkDownloader.download("https://downloads.example/resource/sdk/?channel=store");
                activity.startTask(activity, activity.downloadDialog);
            }
        }

    }
}
