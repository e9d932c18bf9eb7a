/*
 * A unit of work a DownloadChain can run: it starts, reports through a listener and exposes its
 * state.
 */
package app.download.chain;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public interface DownloadStep {
    DownloadState2 getState();
    void start();
    void setListener(DownloadManager.DownloadListener listener);
}
