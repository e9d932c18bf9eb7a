/*
 * Adapts a chain step's download callbacks back to its owning DownloadChain. Every onProgress call
 * goes to DownloadChain.onStepProgress, together with the chain and step this listener was built
 * for.
 */
package app.download.chain;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class ChainStepListener implements DownloadManager.DownloadListener {
    public final DownloadChain chain;
    public final DownloadStep step;

    public ChainStepListener(DownloadChain chain, DownloadStep step) {
        this.chain = chain;
        this.step = step;
    }

    @Override
    public final void onProgress(String url, long progress, long total, DownloadState2 state) {
        DownloadChain.onStepProgress(chain, step, url, progress, total, state);
    }
}
