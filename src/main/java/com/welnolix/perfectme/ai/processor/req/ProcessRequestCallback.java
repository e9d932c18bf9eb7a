/*
 * Download listener bound to one AiBodyTask and key. The detailed progress callback forwards url,
 * current, total and state to AiBodyTask.startModelDownload, while isActive and the single-value
 * progress callback defer to DownloadCallbacks.
 */
package com.welnolix.perfectme.ai.processor.req;

import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class ProcessRequestCallback implements DownloadManager.DownloadListener {
    public final String key;

    public ProcessRequestCallback(AiBodyTask aiBodyTask, String key) {
        this.owner = aiBodyTask;
        this.key = key;
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }

    @Override
    public void onProgress(int progress) {
        DownloadCallbacks.onProgress(this, progress);
    }

    @Override
    public final void onProgress(String url, long current, long total, DownloadState2 state) {
        // Owner and key travel with each update because the handler is static.
        AiBodyTask.startModelDownload(this.owner, this.key, url, current, total, state);
    }

    public final AiBodyTask owner;
}
