/*
 * DownloadProgressDialog notifies this once the reported bytes reach the total.
 */
package com.talsavia.ptsdk.ui;

public interface DownloadFinishListener {
    void onDownloadSuccess();
}
