/*
 * Reacts to a finished download shown in a DownloadProgressDialog: it notifies the activity's
 * optional downloadFinishListener, closes progressDialog and then shows the retry view.
 */
package com.talsavia.ptsdk.activity;

import com.talsavia.ptsdk.ui.DownloadFinishListener;

class DownloadCompleteListener implements DownloadFinishListener {
    final PTMainActivity activity;

    DownloadCompleteListener(PTMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadSuccess() {
        if (activity.downloadFinishListener != null) {
            activity.downloadFinishListener.onDownloadSuccess();
        }
        activity.dismissDialog(activity, activity.progressDialog);
        activity.showRetry();
    }
}
