/*
 * Receives download events for one filter. The detailed progress call is forwarded to
 * EffectPanelHost together with the filter and the autoApply flag given when the listener was
 * built. The plain progress call and isActive are handled by DownloadCallbacks.
 */
package app.camera.panel;

import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class FilterDownloadCallback implements DownloadManager.DownloadListener {
    public final EffectPanelHost owner;
    public final FilterBean filter;
    /**
     * Passed through unchanged with every progress event.
     */
    public final boolean autoApply;

    public FilterDownloadCallback(EffectPanelHost owner, FilterBean filter, boolean autoApply) {
        this.owner = owner;
        this.filter = filter;
        this.autoApply = autoApply;
    }

    @Override
    public void onProgress(int progress) {
        DownloadCallbacks.onProgress(this, progress);
    }

    @Override
    public final void onProgress(final String url, final long done,
                                 final long total, final DownloadState2 state) {
        EffectPanelHost.onFilterDownloadCallback(owner, filter, autoApply, url, done, total, state);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
