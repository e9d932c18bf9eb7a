/*
 * Guides the first use of the camera through face alignment. On a qualifying first launch, init
 * marks the guide active and blocks input with setIntercept(true). Once a face is reported, a
 * CameraGuideDialog is shown, and closing it opens the face-shape highlight guide. Each focus
 * change tests face landmarks against the highlight rect. When more than 80% of one face's points
 * fall inside it, the guide closes and onFaceGuideDone plays an animation, lifts the interception,
 * turns blending off and may save the open panel. Slide guides are handled apart from this, each
 * type remembered by its own preference flag.
 */
package com.welnolix.perfectme.camera.module;

import android.graphics.RectF;

import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.collect.CollectGuideHelper;
import com.welnolix.perfectme.collect.CollectGuideView;
import com.welnolix.perfectme.dialog.AnimationOverlay;
import com.welnolix.perfectme.dialog.CameraGuideDialog;

import analytics.events.EventLogger;

import app.camera.CameraWindow;
import app.camera.LandmarkFilter;

import app.camera.guide.DiscoverGuideController;
import app.camera.guide.SlideGuideController;

import app.camera.state.CameraParamManager;

import app.channel.VersionHolder;

import app.util2.DeviceTier;

import app.util6.PreferenceStore;

import facedata.FaceFrame;
import facedata.FaceLandmarks;

/**
 * 人脸对齐引导模块：控制对齐提示、脸型引导弹窗和滑条引导。
 */
public class FaceGuideModule extends BaseCameraModule {

    /**
     * Set in showGuideBar and cleared in onFaceGuideDone; while it is set, input is intercepted
     * and setSettings turns on blending for new camera windows.
     */
    private boolean markedGuide;
    /**
     * True only when init qualified, and cleared as the dialog opens, so the dialog shows at most
     * once per instance.
     */
    private boolean firstUse;
    private boolean faceDetected;
    /**
     * Non-null while the face-shape guide is up; hideFaceGuide nulls it after dismissing it.
     */
    private DiscoverGuideController faceDialog;
    private SlideGuideController slideGuide;
    private CollectGuideView collectHandle;

    public FaceGuideModule(CameraActivity activity) {
        super(activity);
    }

    private void showGuideBar() {
        // Guard so setIntercept(true) is not sent again while the guide is active.
        if (markedGuide) {
            return;
        }
        markedGuide = true;
        activity.setIntercept(true);
    }

    private void markSlideGuideSeen(int index) {
        // Stores false under the type's key; shouldShowSlideGuide defaults to true, so a missing
        // key means the guide is still due.
        PreferenceStore.edit2().putBoolean(slideGuideKey(index), false).apply();
    }

    private boolean canShowFirstGuide() {
        return DeviceTier.hasAtLeast6GbRam() && VersionHolder.getInstance().isFeatureOn();
    }

    private void checkFaceInRect() {
        if (faceDialog == null) {
            return;
        }
        // Compared below against landmarks mapped into a 0..1 range, so the rect has to be in that
        // same normalized space.
        RectF highlightRect = faceDialog.computeHighlightRect();

        FaceFrame faceArr = LandmarkFilter.getFaceArr();
        // The first face that meets the threshold ends the guide; the other faces are not checked
        // after that.
        for (int i = 0; i < faceArr.faceCount; i++) {
            FaceLandmarks face = faceArr.getFaceAt(i);
            if (face == null) {
                continue;
            }
            float[] landmarks = face.getLandmarksRaw();
            int inCount = 0;
            for (int j = 0; j < landmarks.length / 2; j++) {
                // Landmarks are flat x,y pairs in -1..1; x becomes (v+1)/2 and y is negated before
                // the same mapping, so (-1, 1) goes to (0, 0) and (0, 0) goes to (0.5, 0.5).
                float x = (landmarks[j * 2] + 1) / 2f;
                float y = (-landmarks[j * 2 + 1] + 1) / 2f;
                if (highlightRect.contains(x, y)) {
                    // The count is cumulative and the check returns early; with 100 points (200
                    // floats), the 81st point inside the rect ends the guide.
                    inCount++;
                    // 人脸关键点信息在高亮区超80%
                    if (inCount > landmarks.length / 2f * 0.8f) {
                        hideFaceGuide();
                        return;
                    }
                }
            }
        }
    }

    private String slideGuideKey(int slideType) {
        return "camera_slide_guide_" + slideType;
    }

    /**
     * 是否满足弹窗显示条件
     */
    private boolean shouldShowDialog() {
        // Both conditions must hold, so when init runs before any face is seen, the dialog waits
        // for setFaceDetected(true).
        return faceDetected && firstUse;
    }

    private void onFaceGuideDone() {
        AnimationOverlay animationOverlay = new AnimationOverlay(activity);
        // The overlay is placed at the vertical centre of the preview; with top 120 and height
        // 1600 the offset is 920.
        animationOverlay.setTopOffset(binding.previewSurface.getTop() + binding.previewSurface.getHeight() / 2);
        animationOverlay.playAnimation();
        markedGuide = false;
        activity.setIntercept(false);
        activity.updateBottomButtons();
        // The camera may be null; blending was turned on by setSettings while the guide was
        // active.
        if (camera != null) {
            camera.setBlendEnabled(false);
        }
        if (activity.getSelectedPanel() != null && activity.getSelectedPanel().isShown()) {
            int type = activity.getSelectedPanel().getModeId();
            // Only panels whose mode id is 2, 4 or 1 get onSaveClick, and only when a selected
            // panel exists and is shown.
            if (type == 2
                    || type == 4
                    || type == 1) {
                activity.getSelectedPanel().onSaveClick();

            }
        }
    }

    public void setFaceDetected(boolean faceDetected) {
        // Each call re-checks the dialog conditions; once firstUse is cleared, further calls have
        // no effect.
        this.faceDetected = faceDetected;
        // 显示弹窗
        showFaceDialog();
    }

    public void initCollect() {
        collectHandle = CollectGuideHelper.showGuide(activity);
    }

    public void showFaceDialog() {
        if (shouldShowDialog()) {
            // Cleared before showing, so a repeat call during display cannot open a second dialog.
            firstUse = false;
            CameraGuideDialog dialog = new CameraGuideDialog(activity);
            dialog.show();
            dialog.setOnDismissListener(dialog1 -> {
                // 显示脸型引导
                showFaceGuide();
            });
        }
    }

    public void showFaceGuide() {
        // The onDismissed callback runs onFaceGuideDone, so input is released however the guide is
        // closed.
        faceDialog = new DiscoverGuideController(new DiscoverGuideController.DiscoverGuideCallback() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismissed() {
                onFaceGuideDone();
            }
        });
        faceDialog.show(binding.getRoot(), binding.previewSurface);
        EventLogger.logBeautyCamera("脸型弹窗弹出");
    }

    public boolean showSlideGuide(int slideType) {
        // Only one slide guide exists at a time; true means a new one was shown by this call.
        if (shouldShowSlideGuide(slideType) && slideGuide == null) {
            slideGuide = new SlideGuideController();
            slideGuide.show(binding.getRoot(), binding.slideGuideAnchor);
            return true;
        }
        return false;
    }

    public void hideFaceGuide() {
        if (faceDialog != null) {
            // 关闭引导
            faceDialog.dismiss();
            faceDialog = null;
        } else {
            // With no controller to dismiss, the completion steps run directly, so the
            // interception is still lifted.
            onFaceGuideDone();
        }
    }

    @Override
    public void init() {
        super.init();
        // First use needs CameraParamManager not yet initialized and the preference flag still at
        // its default of true.
        if (!CameraParamManager.getInstance().isInitialized()
                && PreferenceStore.getPrefs().getBoolean("first_use_pm_camera", true)) {
            if (canShowFirstGuide()) {
                firstUse = true;
                showGuideBar();
                // 显示弹窗
                showFaceDialog();
            }
        }
        // Cleared on every init, even when the device check failed, so later launches never show
        // the first-use guide.
        PreferenceStore.edit2().putBoolean("first_use_pm_camera", false).apply();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        checkFaceInRect();
    }

    @Override
    public void setSettings(CameraWindow chain) {
        super.setSettings(chain);
        // Cameras attached while the guide is active get blending until onFaceGuideDone turns it
        // off.
        if (markedGuide && chain != null) {
            chain.setBlendEnabled(true);
        }
    }

    public boolean shouldShowSlideGuide(int slideType) {
        return PreferenceStore.getPrefs().getBoolean(slideGuideKey(slideType), true);
    }

    public void releaseCollect() {
        if (collectHandle != null) {
            collectHandle.dismiss();
            collectHandle = null;
        }
    }

    public void onSlideGuideDismissed(int slideType) {
        // A dismissal with no guide showing does not mark the type as seen.
        if (slideGuide == null) {
            return;
        }
        markSlideGuideSeen(slideType);
        hideSlideGuide();
    }

    public void hideSlideGuide() {
        if (slideGuide != null) {
            slideGuide.hide();
            slideGuide = null;
        }
    }

    public boolean isGuideActive() {
        return markedGuide;
    }
}
