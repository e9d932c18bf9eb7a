/*
 * Download listener that reports each progress event, with the page it was created for, to
 * BasePagePreloader.onDownloadComplete. That method acts only on success.
 */
package app.preload;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class PagePreloadCallback implements DownloadManager.DownloadListener {
    public final BasePagePreloader preloader;
    public final int pageNumber;

    public PagePreloadCallback(BasePagePreloader preloader, int page) {
        this.preloader = preloader;
        this.pageNumber = page;
    }

    @Override
    public final void onProgress(String file, long size, long totalSize, DownloadState2 state) {
        // Forwarded unchanged; the state filtering happens in onDownloadComplete.
        BasePagePreloader.onDownloadComplete(this.preloader, this.pageNumber, file, size, totalSize, state);
    }
}
