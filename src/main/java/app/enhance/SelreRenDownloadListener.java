/*
 * Adapts the download manager's callbacks for SelreRenManager. The two plain callbacks go to the
 * DownloadCallbacks helpers. The four-argument progress callback forwards to
 * SelreRenManager.onDownloadProgress, together with the manager, consumer, task and downloaded
 * file captured at construction, so a finished file can be copied to the task's result path.
 */
package app.enhance;

import androidx.core.util.Consumer;

import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.io.File;

public final class SelreRenDownloadListener implements DownloadManager.DownloadListener {

    public final SelreRenManager manager;
    public final Consumer consumer;
    public final SelreRenTask task;
    public final File file;

    public SelreRenDownloadListener(SelreRenManager manager, Consumer consumer, SelreRenTask task, File destFile) {
        this.manager = manager;
        this.consumer = consumer;
        this.task = task;
        this.file = destFile;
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
     * Only the final download state is used there; the URL and byte counts are passed along
     * unread.
     */
    @Override
    public final void onProgress(String remoteUrl, long contentLength, long totalBytes, DownloadState2 downloadState) {
        SelreRenManager.onDownloadProgress(this.manager, this.consumer, this.task, this.file, remoteUrl, contentLength, totalBytes, downloadState);
    }
}
