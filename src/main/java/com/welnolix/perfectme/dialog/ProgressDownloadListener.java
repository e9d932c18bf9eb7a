/*
 * Adapts DownloadManager callbacks to one DownloadProgressDialog, in the same way as
 * ModelDownloadListener. The detailed progress callback goes with its owner to
 * DownloadProgressDialog.handleProgress, while the percent-only callback and isActive delegate to
 * DownloadCallbacks.
 */
package com.welnolix.perfectme.dialog;

import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class ProgressDownloadListener implements DownloadManager.DownloadListener {
    public final DownloadProgressDialog owner;

    public ProgressDownloadListener(DownloadProgressDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int percent) {
        DownloadCallbacks.onProgress(this, percent);
    }

    @Override
    public final void onProgress(String objectKey, long downloadedSize, long fileSize, DownloadState2 state) {
        // The object key, both sizes and the state are passed on unchanged.
        DownloadProgressDialog.handleProgress(owner, objectKey, downloadedSize, fileSize, state);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
