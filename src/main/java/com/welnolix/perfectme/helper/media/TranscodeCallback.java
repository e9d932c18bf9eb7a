/*
 * Receives encoder events for one video transcode and routes them to MediaImportHelper on the main
 * thread. Progress updates are throttled and shown as a percentage, and failure and cancel close
 * the progress dialog. Success opens the editor with the output file at the target size. The done
 * array is shared with the cancel listener in transcodeVideo and is set once the encoder is
 * prepared.
 */
package com.welnolix.perfectme.helper.media;

import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.video.manager.EventReporter;

import preview.EncodeListener;
import preview.EncodingDrawer;

class TranscodeCallback extends EncodeListener {
    /**
     * Time of the last progress update passed on. It starts at 0, so the first update always goes
     * through.
     */
    private long lastProgressTime;
    final MediaImportHelper outer;
    final EncodingDrawer encoder;
    final boolean[] done;
    final PhotoMedia media;
    final String outputPath;
    final int width;
    final int height;

    TranscodeCallback(MediaImportHelper outer,
                      EncodingDrawer encoder,
                      boolean[] done,
                      PhotoMedia media,
                      String outputPath,
                      int width,
                      int height) {
        this.outer = outer;
        this.encoder = encoder;
        this.done = done;
        this.media = media;
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onProgress(long processed, long total, long secondaryProcessed, long secondaryTotal) {
        // Updates closer than 200 ms to the previous one are dropped.
        boolean tooFrequent = (System.currentTimeMillis() - this.lastProgressTime) < 200; // ms, 进度回调频率
        if (tooFrequent) {
            return;
        }
        this.lastProgressTime = System.currentTimeMillis();
        // Percent comes from the primary counters; for example, 30 of 120 processed gives 25.
        this.outer.runIfAlive(() -> this.outer.showProgress((int) (processed * 100.0f / total)));
    }

    @Override
    public void onFailure() {
        EventReporter.reportVideoEventWithPrefix("album_import_fail", "1.4.0", "v_");
        this.outer.runIfAlive(() -> {
            this.outer.dismissProgress();
            this.outer.showImportFailed();
        });
    }

    @Override
    public void onPrepared() {
        // Rewinds playback and marks the encoder prepared, which lets the progress dialog's cancel
        // pause it.
        this.encoder.resetPlayback();
        this.done[0] = true;
    }

    @Override
    public void onSuccess() {
        this.outer.runIfAlive(() -> {
            this.outer.dismissProgress();
            // The transcoded file becomes the processed path, paired with the target width and
            // height.
            this.outer.openEditor(this.media, this.outputPath, this.width, this.height);
            EventReporter.reportVideoEventWithPrefix("album_import_pop", "1.4.0", "v_");
        });
    }

    @Override
    public void onCancelled(long transcodedDuration) {
        // Cancel only closes the progress dialog; the editor is not opened and importDone stays
        // false.
        this.outer.runIfAlive(() -> this.outer.dismissProgress());
    }
}
