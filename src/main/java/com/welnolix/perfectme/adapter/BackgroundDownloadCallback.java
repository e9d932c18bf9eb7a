/*
 * Passes download progress for one background texture cell to the adapter's static handler,
 * together with the adapter and view holder captured at construction. The count-only progress
 * overload and the activity check go to shared DownloadCallbacks helpers.
 */
package com.welnolix.perfectme.adapter;

import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class BackgroundDownloadCallback implements DownloadManager.DownloadListener {

    public final BackgroundTextureAdapter adapter;
    public final BackgroundViewHolder holder;

    public BackgroundDownloadCallback(BackgroundTextureAdapter adapter, BackgroundViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onProgress(int workInstances) {
        DownloadCallbacks.onProgress(this, workInstances);
    }

    @Override
    public final void onProgress(String url, long current, long total, DownloadState2 state) {
        BackgroundTextureAdapter.handleTextureDownload(adapter, holder, url, current, total, state);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
