/*
 * Sends download updates for one sticker resource to FilterAdapter's static handler, along with
 * the adapter, the resource and its list position fixed at construction.
 */
package com.welnolix.perfectme.adapter;

import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class StickerDownloadCallback implements DownloadManager.DownloadListener {

    public final FilterAdapter filterAdapter;
    public final StickerBean.ResourceBean resource;
    /**
     * The position is captured when the callback is created, so if the list shifts before the
     * download ends, the handler still gets the old index.
     */
    public final int position;

    public StickerDownloadCallback(FilterAdapter filterAdapter, StickerBean.ResourceBean resource, int position) {
        this.filterAdapter = filterAdapter;
        this.resource = resource;
        this.position = position;
    }

    @Override
    public void onProgress(int workInstances) {
        DownloadCallbacks.onProgress(this, workInstances);
    }

    @Override
    public final void onProgress(String url, long current, long total, DownloadState2 state) {
        FilterAdapter.handleFilterDownload(filterAdapter, resource, position, url, current, total, state);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
