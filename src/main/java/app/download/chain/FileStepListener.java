/*
 * Sends each DownloadManager callback for one FileDownloadStep to FileDownloadStep.updateProgress.
 * That method records the step's fraction done and passes the call on to the step's own listener.
 */
package app.download.chain;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class FileStepListener implements DownloadManager.DownloadListener {
    public final FileDownloadStep step;

    public FileStepListener(FileDownloadStep step) {
        this.step = step;
    }

    @Override
    public final void onProgress(String url, long progress, long total, DownloadState2 state) {
        FileDownloadStep.updateProgress(step, url, progress, total, state);
    }
}
