/*
 * Serves as the download listener for model files: per-file progress is forwarded to
 * ModelManager.onDownloadUpdate, while the action-only progress and isActive are handed to the
 * DownloadCallbacks helpers.
 */
package com.welnolix.perfectme.manager;

import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class ModelDownloadCallback implements DownloadManager.DownloadListener {
    @Override
    public void onProgress(int action) {
        DownloadCallbacks.onProgress(this, action);
    }

    @Override
    public final void onProgress(String modId, long downloaded, long total, DownloadState2 state) {
        ModelManager.onDownloadUpdate(modId, downloaded, total, state);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
