/*
 * Forwards TimeRangeTracker progress to VideoExporter on the main thread, and once the tracker
 * reaches its maximum, moves the export on to resetAndPrepare.
 */
package app.redact.export;

import app.discover.TimeRangeTracker;

import app.util6.ThreadUtil;

class ExportProgressCallback implements TimeRangeTracker.ProgressListener {

    final VideoExporter outer;

    ExportProgressCallback(VideoExporter exporter) {
        outer = exporter;
    }

    @Override
    public void onProgress(float progress) {
        ThreadUtil.runOnMain(() -> outer.updateProgress(false));
    }

    @Override
    public void onMaxProgress(float maxProgress) {
        ThreadUtil.runOnMain(() -> {
            // The float is ignored by onProgress, so the dialog is redrawn from the tracker's own
            // values before source preparation starts.
            onProgress(maxProgress);
            outer.resetAndPrepare();
        });
    }
}
