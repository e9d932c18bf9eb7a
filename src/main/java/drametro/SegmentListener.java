/*
 * Forwards each DownloadManager progress callback for one segment to
 * SegmentDownloader.applyDownloadUpdate, passing the manager and the segment name it was built
 * with.
 */
package drametro;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class SegmentListener implements DownloadManager.DownloadListener {
    public final SegmentDownloader manager;
    public final String segmentName;

    public SegmentListener(SegmentDownloader manager, String segmentName) {
        this.manager = manager;
        this.segmentName = segmentName;
    }

    @Override
    public final void onProgress(String url, long nowSize, long fullSize, DownloadState2 state) {
        SegmentDownloader.applyDownloadUpdate(this.manager, this.segmentName, url, nowSize, fullSize, state);
    }
}
