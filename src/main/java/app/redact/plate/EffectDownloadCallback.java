/*
 * Download listener that remembers which plate and effect started a download and forwards each
 * progress update, together with that effect, to RedactEffectPlate's static onDownloadResult.
 */
package app.redact.plate;

import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.plate.RedactEffectPlate;

public final class EffectDownloadCallback implements DownloadManager.DownloadListener {
    public final RedactEffectPlate plate;
    /**
     * Sent back with every update, so one shared handler can tell which effect the progress
     * belongs to.
     */
    public final EffectBean effectBean;

    public EffectDownloadCallback(RedactEffectPlate plate, EffectBean effectBean) {
        this.plate = plate;
        this.effectBean = effectBean;
    }

    @Override
    public final void onProgress(String name, long completed, long total, DownloadState2 state) {
        RedactEffectPlate.onDownloadResult(plate, this.effectBean, name, completed, total, state);
    }
}
