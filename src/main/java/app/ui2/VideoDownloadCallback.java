/*
 * Download listener that passes each callback to static helpers. The progress value and the active
 * check go to DownloadCallbacks together with this instance. The detailed progress report, with
 * its string, size, cost and state, goes to NetImageView.onVideoDownloaded.
 */
package app.ui2;

import com.welnolix.perfectme.view.NetImageView;
import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

/**
 * 视频下载回调
 */
public final class VideoDownloadCallback implements DownloadManager.DownloadListener {

    @Override
    public void onProgress(int progress) {
        DownloadCallbacks.onProgress(this, progress);
    }

    @Override
    public final void onProgress(String s, long size, long cost, DownloadState2 downloadState2) {
        NetImageView.onVideoDownloaded(s, size, cost, downloadState2);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }

}
