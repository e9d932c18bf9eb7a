/*
 * Relays camera controller events to the window: the preview-size event is posted to the window's
 * GL thread, and every other event is forwarded to a differently named method on the window's
 * current CameraListener, passing the front-camera flag or nothing. Each forwarding method does
 * nothing while no listener is set. The window's field is read at call time, so a listener set or
 * cleared later takes effect on the next event.
 */
package app.camera;

import android.util.Size;

import camera.control.CameraXController;

class CameraCallbacks implements CameraXController.CameraListener {
    final CameraWindow window;

    CameraCallbacks(CameraWindow w) {
        this.window = w;
    }

    @Override // camera.control.CameraXController.CameraListener
    public void onOpenFailed() {
        if (this.window.listener != null) {
            this.window.listener.onCameraClosed();
        }
    }

    @Override // camera.control.CameraXController.CameraListener
    public void onPreviewSize(Size size) {
        // Posted rather than applied directly so that the flag and viewport change on the same GL
        // thread that reads them in onDrawFrame. The next successfully processed frame then
        // reports true to onFocusChanged, and the flag is cleared.
        this.window.postToEncodeThread(() -> {
            this.window.skipNextFrame = true;
            this.window.setPreviewSize(size);
        });
    }

    @Override // camera.control.CameraXController.CameraListener
    public void onStarted(boolean front) {
        if (this.window.listener != null) {
            this.window.listener.onZoomChanged(front);
        }
    }

    @Override // camera.control.CameraXController.CameraListener
    public void onStopped(boolean front) {
        if (this.window.listener != null) {
            this.window.listener.onRecordingChanged(front);
        }
    }

    @Override // camera.control.CameraXController.CameraListener
    public void onAttached(boolean front) {
        if (this.window.listener != null) {
            this.window.listener.onFlashChanged(front);
        }
    }

    @Override // camera.control.CameraXController.CameraListener
    public void onDetached(boolean front) {
        if (this.window.listener != null) {
            this.window.listener.onExposureChanged(front);
        }
    }
}
