/*
 * Download listener that reports each progress event, with its page, to
 * PagedVideoPlayer.onDownloadFinished. That method acts only on success.
 */
package app.preload;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class VideoPreloadCallback implements DownloadManager.DownloadListener {

    public final PagedVideoPlayer player;
    public final int pageNumber;

    public VideoPreloadCallback(PagedVideoPlayer player, int page) {
        this.player = player;
        pageNumber = page;
    } // End of constructor

    @Override
    public final void onProgress(String file, long size, long totalSize, DownloadState2 state) {
        // Forwarded unchanged; the success check happens in onDownloadFinished.
        PagedVideoPlayer.onDownloadFinished(player, pageNumber, file, size, totalSize, state);
    } // End of method onComplete

} // End of class VideoPreloadCallback
