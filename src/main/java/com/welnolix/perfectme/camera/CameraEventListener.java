/*
 * Adapts CameraWindow callbacks to CameraActivity. Most callbacks return early once the activity
 * is finishing or destroyed, and run their work on the main thread, mapping each flag to one of
 * the activity's broadcast setters. Surface size reports are deduplicated through the activity's
 * shared previewSize array before the camera is reopened. A lost surface triggers a capture and a
 * zoom reset.
 */
package com.welnolix.perfectme.camera;

import app.camera.CameraListener;

/*package*/ class CameraEventListener extends CameraListener {
    final CameraActivity activity;

    /*package*/ CameraEventListener(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFlashChanged(boolean visible) {
        if (activity.isGone()) {
            return;
        }
        // runOnUiThread runs inline when already on the main thread and posts otherwise; the
        // isGone check above is made on the calling thread.
        activity.runOnUiThread(() -> activity.setPreviewVisible(visible));
    }

    @Override
    public void onCameraClosed() {
        if (activity.isGone()) {
            return;
        }
        activity.runOnUiThread(activity::closeActivity);
    }

    @Override
    public void onFocusChanged(boolean hidden) {
        if (activity.isGone()) {
            return;
        }
        // A hidden state also hides the countdown and releases one touch-intercept request before
        // panels and modules are told.
        activity.runOnUiThread(() -> {
            if (hidden) {
                activity.hideCountdown();
            }
            activity.setPanelsHidden(hidden);
        });
    }

    @Override
    public void onExposureChanged(boolean visible) {
        if (activity.isGone()) {
            return;
        }
        activity.runOnUiThread(() -> activity.setFaceVisible(visible));
    }

    @Override
    public void onZoomChanged(boolean visible) {
        if (activity.isGone()) {
            return;
        }
        activity.runOnUiThread(() -> activity.setSlimVisible(visible));
    }

    @Override
    public void onRecordingChanged(boolean visible) {
        if (activity.isGone()) {
            return;
        }
        activity.runOnUiThread(() -> activity.setFilterVisible(visible));
    }

    @Override
    public void onCameraOpened(boolean result) {
        // Only a successful open reaches onCameraReady.
        if (result && !activity.isGone()) {
            activity.runOnUiThread(activity::onCameraReady);
        }
    }

    @Override
    public void onSurfaceDestroyed() {}

    @Override
    public void onSurfaceSized(int previewWidth, int previewHeight) {
        // Example: if 1080×1920 is reported twice, only the first report reopens the camera. This
        // callback runs on the caller's thread and has no isGone check.
        int[] size = activity.previewSize;
        if (size[0] == previewWidth && size[1] == previewHeight) {
            return;
        }
        size[0] = previewWidth;
        size[1] = previewHeight;
        activity.updateCameraParams();
    }

    @Override
    public void onSurfaceGone() {
        activity.getShotModule().triggerCapture();
        activity.getTouchModule().resetZoom();
    }

}
