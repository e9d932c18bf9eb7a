/*
 * Download listener tied to a filter redact step rather than a filter bean; it forwards each
 * progress update, with that step, to RedactFilterPlate's static onStepFilterDownloadProgress.
 */
package app.redact.plate;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.plate.RedactFilterPlate;
import com.welnolix.video.redact.step.FilterRedactStep;

public final class FilterStepCallback implements DownloadManager.DownloadListener {
    public final RedactFilterPlate plate;
    /**
     * Sent back with every update, so the handler can finish applying the step once its filter has
     * arrived.
     */
    public final FilterRedactStep filterStep;

    public FilterStepCallback(RedactFilterPlate plate, FilterRedactStep filterStep) {
        this.plate = plate;
        this.filterStep = filterStep;
    }

    @Override
    public final void onProgress(String name, long completed, long total, DownloadState2 state) {
        RedactFilterPlate.onStepFilterDownloadProgress(plate, this.filterStep, name, completed, total, state);
    }
}
