/*
 * Receives CameraWindow events: preview start, preview stop and frame-ready are optional hooks
 * with empty bodies, and every other event must be implemented.
 */
package app.camera;

/**
 * The window keeps one instance of this listener and drops it in releaseAll, so no calls arrive
 * after release.
 */
public abstract class CameraListener {
    public void onPreviewStop() {
    }

    public void onPreviewStart() {
    }

    public void onFrameReady() {
    }

    public abstract void onCameraClosed();

    public abstract void onCameraOpened(boolean first);

    public abstract void onExposureChanged(boolean steady);

    public abstract void onFlashChanged(boolean hasFlashUnit);

    public abstract void onFocusChanged(boolean occurred);

    public abstract void onRecordingChanged(boolean steady);

    public abstract void onSurfaceDestroyed();

    public abstract void onSurfaceGone();

    public abstract void onSurfaceSized(int width, int height);

    public abstract void onZoomChanged(boolean steady);
}
