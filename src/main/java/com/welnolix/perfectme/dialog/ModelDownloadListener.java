/*
 * Adapts DownloadManager callbacks to one ModelDownloadDialog. The detailed progress callback is
 * forwarded with its owner to ModelDownloadDialog.handleProgress, while the percent-only callback
 * and isActive delegate to DownloadCallbacks.
 */
package com.welnolix.perfectme.dialog;

import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class ModelDownloadListener implements DownloadManager.DownloadListener {
    public final ModelDownloadDialog owner;

    public ModelDownloadListener(ModelDownloadDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int percent) {
        DownloadCallbacks.onProgress(this, percent);
    }

    @Override
    public final void onProgress(String objectKey, long downloadedSize, long fullSize, DownloadState2 state) {
        // handleProgress moves to the main thread and ignores the event once the owner is no
        // longer showing.
        ModelDownloadDialog.handleProgress(owner, objectKey, downloadedSize, fullSize, state);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
