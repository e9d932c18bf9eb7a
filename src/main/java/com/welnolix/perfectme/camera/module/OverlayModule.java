package com.welnolix.perfectme.camera.module;

import android.graphics.Rect;

import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.view.CameraOverlayView;
import com.welnolix.video.bean.SavedMedia;

public class OverlayModule extends CameraModule {


    public OverlayModule(CameraActivity activity) {
        super(activity);
    }
    /**
     * Holds an action waiting for the preview; onResume runs it and dismissal drops it.
     */
    private Runnable pendingAction;
    private CameraOverlayView overlay;
    private final CameraOverlayView.OverlayListener overlayListener = new CameraOverlayView.OverlayListener() {
        @Override
        public void onConfirm() {
            onOverlayConfirmed();
        }

        @Override
        public void whenReady(Runnable action) {
            // Runs the action now if the preview is resumed; otherwise keeps only the latest
            // action, replacing any earlier one.
            if (activity.getCameraModule().isPreviewResumed()) {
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
        activity.restoreCameraUi();
        activity.refreshControls();
        // Clearing both fields stops a later resume from running an action for a closed overlay.
        overlay = null;
        pendingAction = null;
    }

    private void onOverlayConfirmed() {
        activity.confirmResult();
    }

    /**
     * 预览就绪后执行挂起的操作
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingAction != null && activity.getCameraModule().isPreviewReady()) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Returns false when no overlay is showing, so callers can use it to handle the back press.
     */
    public boolean dismissOverlay() {
        if (overlay == null) {
            return false;
        }
        overlay.dismiss();
        return true;
    }

    public void showOverlay(SavedMedia media, int cacheOrientation) {
        if (media == null) {
            return;
        }
        int offsetY = binding.contentLayout.getTop();
        // 中间矩形区域
        Rect area = new Rect(binding.previewArea.getLeft(), binding.previewArea.getTop(), binding.previewArea.getRight(), binding.previewArea.getBottom());
        // Moves the preview rect into the content layout's coordinates; e.g. a top of 300 with
        // content at 100 becomes 200.
        area.offset(0, -offsetY);

        overlay = new CameraOverlayView(activity, area, cacheOrientation, media);
        overlay.setOverlayListener(overlayListener);
        overlay.show();
    }
}
