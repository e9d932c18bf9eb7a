/*
 * Adapts the download manager's callbacks for EmojiTaskManager. The two plain callbacks go to the
 * DownloadCallbacks helpers. The four-argument progress callback forwards to
 * EmojiTaskManager.onDownloadProgress, together with the manager, consumer and save path captured
 * at construction, so the consumer learns where the result was saved.
 */
package app.enhance;

import androidx.core.util.Consumer;

import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class EmojiDownloadListener implements DownloadManager.DownloadListener {

    public final EmojiTaskManager manager;
    public final Consumer consumer;
    public final String savePath;

    public EmojiDownloadListener(EmojiTaskManager manager, Consumer consumer, String savePath) {
        this.manager = manager;
        this.consumer = consumer;
        this.savePath = savePath;
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }

    @Override
    public void onProgress(int n) {
        DownloadCallbacks.onProgress(this, n);
    }

    /**
     * Only the final download state matters there; the byte counts are passed along but not read.
     */
    @Override
    public final void onProgress(String remoteUrl, long contentLength, long totalBytes, DownloadState2 downloadState) {
        EmojiTaskManager.onDownloadProgress(this.manager, this.consumer, this.savePath, remoteUrl, contentLength, totalBytes, downloadState);
    }
}
