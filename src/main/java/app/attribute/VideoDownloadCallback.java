/*
 * Download listener that hands the simple progress and activity checks to DownloadCallbacks,
 * passing itself, and sends per-URL byte progress with its state to
 * AppInitializer.handleDownloadUpdate.
 */
package app.attribute;

import com.welnolix.perfectme.AppInitializer;
import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class VideoDownloadCallback implements DownloadManager.DownloadListener {
    @Override
    public void onProgress(int progress) {
        DownloadCallbacks.onProgress(this, progress);
    }

    @Override
    public final void onProgress(String url, long current, long total, DownloadState2 downloadState2) {
        AppInitializer.handleDownloadUpdate(url, current, total, downloadState2);
    }

    /**
     * Whether the listener is active is decided by DownloadCallbacks, not by this class.
     */
    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
