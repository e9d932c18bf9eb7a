/*
 * Shows a CameraSaveController over the preview area after a capture and relays its callbacks:
 * showing pauses the camera, and dismissal refreshes camera params and bottom buttons, then drops
 * the controller. Access requests run at once while the activity is in front; otherwise they wait
 * for the next onResume.
 */
package com.welnolix.perfectme.camera.module;

import android.graphics.Rect;

import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.view.CameraSaveController;
import com.welnolix.video.bean.SavedMedia;

public class OverlayModule extends BaseCameraModule {


    public OverlayModule(CameraActivity activity) {
        super(activity);
    }
    /**
     * Holds one deferred action; a newer request replaces an older one.
     */
    private Runnable pendingAction;
    private CameraSaveController overlay;
    private final CameraSaveController.SaveListener overlayListener = new CameraSaveController.SaveListener() {
        @Override
        public void onShown() {
            onOverlayConfirmed();
        }

        @Override
        public void requestAccess(Runnable action) {
            if (activity.isActivityFront()) {
                action.run();
            } else {
                // 挂起
                pendingAction = action;
            }
        }

        @Override
        public void onDismiss() {
            onOverlayDismissed();
        }
    };

    private void onOverlayDismissed() {
        activity.updateCameraParams();
        activity.updateBottomButtons();
        // After this, dismissOverlay returns false, and any deferred action is dropped.
        overlay = null;
        pendingAction = null;
    }

    private void onOverlayConfirmed() {
        activity.pauseCamera();
    }

    /**
     * 预览就绪后执行挂起的操作
     */
    @Override
    public void onResume() {
        super.onResume();
        // If the activity is still not in front, the action stays queued for a later resume.
        if (pendingAction != null && activity.isActivityFront()) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public boolean dismissOverlay() {
        if (overlay == null) {
            return false;
        }
        overlay.dismiss();
        // True means an overlay existed and its dismiss was called; the state is cleared later
        // through onDismiss.
        return true;
    }

    public void showOverlay(SavedMedia media, int cacheOrientation) {
        if (media == null) {
            return;
        }
        int offsetY = binding.cameraRoot.getTop();
        // 中间矩形区域
        Rect area = new Rect(binding.previewSurface.getLeft(), binding.previewSurface.getTop(), binding.previewSurface.getRight(), binding.previewSurface.getBottom());
        // Moves the preview bounds up by cameraRoot's top; a preview top of 300 with a root top of
        // 100 becomes 200.
        area.offset(0, -offsetY);

        overlay = new CameraSaveController(activity, area, cacheOrientation, media);
        overlay.setListener(overlayListener);
        overlay.show();
    }
}
