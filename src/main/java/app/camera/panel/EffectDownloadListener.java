/*
 * Relays download events for one effect to the camera effect panel. Byte-level progress goes to
 * CameraEffectPanel.onDownloaded along with the host panel and the effect, while percentage
 * progress and the activity check are handed to DownloadCallbacks helpers with this listener.
 */
package app.camera.panel;

import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.video.download.DownloadCallbacks;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

public final class EffectDownloadListener implements DownloadManager.DownloadListener {

    public final CameraEffectPanel effectHost;
    public final EffectBean effect;

    public EffectDownloadListener(CameraEffectPanel effectHost, EffectBean effect) {
        this.effectHost = effectHost;
        this.effect = effect;
    }

    @Override
    public void onProgress(int progress) {
        DownloadCallbacks.onProgress(this, progress);
    }


    @Override
    public final void onProgress(String path, long read, long total, DownloadState2 state) {
        CameraEffectPanel.onDownloaded(effectHost, effect, path, read, total, state);
    }

    @Override
    public boolean isActive() {
        return DownloadCallbacks.isActive(this);
    }
}
