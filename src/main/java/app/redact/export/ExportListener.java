/*
 * Turns the callbacks of one VideoExportDrawer run into UI and state changes on the owning
 * VideoExporter, reading and writing its package-private fields (player, encoder, elapsedUs,
 * exporting, portraitExport) directly. Progress hops straight to the main thread. Failure, success
 * and cancel are posted after a short delay: each resets the shared TimeRangeTracker, then stops
 * early if the activity is no longer valid. The end paths restore playback, close the progress
 * dialog and detach the encoder, and failure and setup failure also set portraitExport so the next
 * startEncoding picks the preview size.
 */
package app.redact.export;

import app.bugreport.BugReporter;

import com.welnolix.video.bean.SavedMedia;
import com.welnolix.video.manager.EventReporter;

import app.discover.TimeRangeTracker;

import app.util2.ViewVisibility;

import app.util6.ThreadUtil;

import preview.VideoExportDrawer;

class ExportListener extends VideoExportDrawer.ExportCallback {

    final VideoExporter outer;
    final SavedMedia media;

    ExportListener(VideoExporter exporter, SavedMedia savedMedia) {
        outer = exporter;
        media = savedMedia;
    }

    private void pausePlayer() {
        if (outer.player != null) {
            outer.player.pauseRenderer();
        }
    }

    /**
     * Clears the listener before dropping the reference so later callbacks from the old encoder no
     * longer reach this object; when the player is already gone it returns first and leaves
     * encoder set.
     */
    private void detachEncoder() {
        if (outer.player == null || outer.encoder == null) {
            return;
        }
        outer.encoder.setListener(null);
        outer.encoder = null;
    }

    @Override
    public void onProgress(long inputPtsUs, long playheadPtsUs, long outputPtsUs, long totalDurationUs) {
        // Whenever ViewVisibility.isEvenToggle() returns true the update is dropped, so only some
        // progress callbacks reach the dialog.
        if (ViewVisibility.isEvenToggle()) return;
        ThreadUtil.runOnMain(() -> {
            if (outer.isActivityInvalid()) {
                return;
            }
            // inputPtsUs becomes the numerator of the encode fraction in updateProgress; false
            // keeps this call from showing a hidden dialog.
            outer.elapsedUs = inputPtsUs;
            outer.exporting = true;
            outer.updateProgress(false);
        });
    }

    @Override
    public void onFailure() {
        BugReporter.onExportFailed();
        // Set before the delayed block so a retry started from the storage dialog already encodes
        // at the preview size.
        outer.portraitExport = true;
        ThreadUtil.postOnMainDelayed(() -> {
            // The tracker is reset even when the activity has become invalid and the rest is
            // skipped.
            TimeRangeTracker.getInstance().reset();
            if (outer.isActivityInvalid()) {
                return;
            }
            pausePlayer();
            outer.restorePlayback();
            outer.dismissProgressDialog();
            // false selects the "save failed" event names in showStorageDialog instead of the
            // storage ones.
            outer.showStorageDialog(false);
            detachEncoder();
            EventReporter.reportVideoEventWithPrefix("editpage_save_fail", "1.4.0", "v_");
        }, 400);
    }

    @Override
    public void onPrepared() {
        // Starts only when encoder and player exist and the GL surface is ready; otherwise nothing
        // starts from this callback.
        if (outer.encoder == null || outer.player == null) return;
        if (!outer.player.isGlSurfaceReady()) return;
        // The size is copied from the encoder before start3 so the SavedMedia later passed to
        // onSuccess carries the output dimensions.
        media.width = outer.encoder.getEncodeWidth();
        media.height = outer.encoder.getEncodeHeight();
        outer.encoder.start3(-1f, -1);

        BugReporter.ImageSize exportStats = BugReporter.getScreenSize();
        if (exportStats != null) {
            exportStats.exportWidth = media.getWidth();
            exportStats.exportHeight = media.getHeight();
        }
        BugReporter.logExportStart();
    }

    @Override
    public void onSuccess() {
        BugReporter.onExportSuccess();
        ThreadUtil.postOnMainDelayed(() -> {
            TimeRangeTracker.getInstance().reset();
            if (outer.isActivityInvalid()) {
                return;
            }
            outer.dismissProgressDialog();
            // A zero-size output opens the storage dialog inside verifyOutputFile; playback is
            // restored either way, but this branch returns before onSaveComplete and
            // detachEncoder.
            if (!outer.verifyOutputFile(media)) {
                outer.restorePlayback();
                return;
            }
            outer.restorePlayback();
            outer.onSaveComplete(media);
            detachEncoder();
            EventReporter.reportVideoEventWithPrefix("editpage_save_success", "1.4.0", "v_");
        }, 500);
    }

    @Override
    public void onCancelled(long lastPtsUs) {
        ThreadUtil.postOnMainDelayed(() -> {
            TimeRangeTracker.getInstance().reset();
            if (outer.isActivityInvalid()) {
                return;
            }
            pausePlayer();
            outer.restorePlayback();
            outer.dismissProgressDialog();
            detachEncoder();
        }, 400);
    }

    @Override
    public void onSetupFailed() {
        // Only sets the flag; no dialog or teardown runs here.
        outer.portraitExport = true;
    }
}
