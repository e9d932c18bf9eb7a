/*
 * Download listener that remembers the plate and the filter that started a download and forwards
 * each progress update, together with that filter, to RedactFilterPlate's static
 * onFilterDownloadProgress.
 */
package app.redact.plate;

import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.plate.RedactFilterPlate;

public final class FilterDownloadCallback implements DownloadManager.DownloadListener {
    public final RedactFilterPlate plate;
    /**
     * Sent back with every update, so the shared handler knows which filter the progress is for.
     */
    public final FilterBean filterBean;

    public FilterDownloadCallback(RedactFilterPlate plate, FilterBean filterBean) {
        this.plate = plate;
        this.filterBean = filterBean;
    }

    @Override
    public final void onProgress(String name, long completed, long total, DownloadState2 state) {
        RedactFilterPlate.onFilterDownloadProgress(plate, this.filterBean, name, completed, total, state);
    }
}
