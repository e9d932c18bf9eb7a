/*
 * Runs face detection on the photo being edited, drives the detection screens (identifying and
 * loading overlays, the manual detect button and double-tap hints), and hands the detected faces
 * to subclass editors through abstract hooks. On first window focus the backup bitmap is scaled to
 * the touch view and stored as the processed bitmap, and a timed detection starts on it. The four
 * detectListener callbacks each hop to the UI thread and lead to one of four flows: face list,
 * single face, manual selection or failure. The FaceDetectState singleton flags, the static
 * BaseTextureView.frameCount face index, values held in enum constants and preference counters are
 * shared with the views and with other screens. Shared undo/redo and landmark helpers push edits
 * to a texture view's render thread.
 */
package com.welnolix.perfectme.activity.gledit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import analytics.events.EventLogger;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.TutorialBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ReshapeType;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.dialog.LottieLoadingOverlay;
import com.welnolix.perfectme.dialog.TutorialDialog;
import com.welnolix.perfectme.edit.AutoBeautyType;
import com.welnolix.perfectme.edit.AutoEyesType;
import com.welnolix.perfectme.edit.TouchUpMask;
import app.beauty2.TutorialType;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.face.engine.DetectEngine;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.BackPressHelper;
import com.welnolix.perfectme.util.LocationHelper;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.FaceDetectView;
import com.welnolix.perfectme.view.gltouch.GLBaseFaceTouchView;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.AutoBeautyTextureView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.EyesTextureView;
import com.welnolix.perfectme.view.texture.FaceTextureView;
import com.welnolix.perfectme.view.texture.MakeupTextureView;
import com.welnolix.perfectme.view.texture.SideFaceTextureView;
import com.welnolix.perfectme.view.texture.TouchUpTextureView;

import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply the editor for one kind of face edit. This base owns the detection lifecycle
 * and the view wiring done in onCreate.
 */
public abstract class GLBasicsFaceActivity extends GLBasicsEditActivity implements ActivityTag {

    /**
     * Set by beginTimedDetect. onFaceListReady reads it to measure the detection time and then
     * sets it back to 0.
     */
    private long startTime;

    public LottieLoadingOverlay loadingDialog;
    public IdentifyingOverlay faceDialog;
    protected View contentView;
    protected View overlayView;

    /**
     * Makes automatic detection start at most once. It is set only when canStartDetect allows a
     * start, so until then each focus gain rescales the bitmap again.
     */
    private boolean detectStarted;
    public FaceDetectView faceDetectView;
    public GLBaseFaceTouchView faceTouchView;
    public TextView hintText;
    public ImageView faceIcon;
    private RelativeLayout faceLayout;
    public View panelView;

    private TextView detectButton;
    private TextView statusText;

    public int faceCount;
    /**
     * Value returned by applyFaceLandmark, taken from the last history entry. It is kept between
     * calls, so the previous value comes back when the history is empty or the body throws.
     */
    public int lastFaceIndex;
    /** Cleared by a screen once its done has been pressed and the result is being made. */
    public boolean doneClickable = true;

    @Nullable
    public FaceInfoBean currentFace;

    /**
     * Passed unchanged to every FaceDetector call in this class, so a change made before a
     * detection applies to it.
     */
    protected FaceDetector.DetectOptions detectOptions = new FaceDetector.DetectOptions();


    public abstract void onSingleFaceSelected(FaceInfoBean face);

    /**
     * Called by onFacesDetected after resetFaceEditor and dismissDialogs, and before the face list
     * is shown.
     */
    public abstract void setupFaceEditor();

    public abstract void resetFaceEditor();

    /**
     * Runs after super.onPause has finished.
     */
    public abstract void onPauseCleanup();

    /**
     * No-op by default. After some render passes it is called with BaseTextureView.frameCount, the
     * index of the face just applied.
     */
    public void onMenuSelected(int menuIndex) {
    }

    @Override
    public void clickDone() {
    }

    /**
     * Receives the full detected list from onFaceListReady, and a one-element list from
     * onFaceFound.
     */
    public abstract void showFaces(List<FaceInfoBean> faces);

    /**
     * When this returns true and more than one face is found, onFaceListReady shows the hint and
     * hides the panel so the user can pick a face.
     */
    protected boolean allowMultipleFaces() {
        return true;
    }

    /**
     * Gates the automatic detection in onWindowFocusChanged; returning false leaves detectStarted
     * unset.
     */
    protected boolean canStartDetect() {
        return true;
    }

    /**
     * Only when this is true does updateViewVisibility toggle the tutorial button.
     */
    public boolean isFaceViewReady() {
        return true;
    }

    @Override
    protected void onFirstFocus() {
    }

    /**
     * The overlay shown here is hidden again by dismissDialogs once a detection callback arrives.
     */
    protected void showProgressDialog() {
        faceDialog.show();
    }


    protected View getContentView() {
        return contentView;
    }

    protected String getDefaultHint() {
        return getResources().getString(R.string.select_detect_status);
    }

    /**
     * Looks up the overlay lazily. The first successful lookup dims it, makes it swallow every
     * touch (the listener returns true so views below get nothing) and starts it hidden. If the id
     * is missing, the lookup repeats on each call and callers get null.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected View getOverlayView() {
        if (overlayView == null) {
            overlayView = findViewById(R.id.overlay_view);
            if (overlayView != null) {
                overlayView.setBackgroundColor(Color.parseColor("#90000000"));
                overlayView.setOnTouchListener((v, event) -> true);
                overlayView.setVisibility(View.INVISIBLE);
            }
        }
        return overlayView;
    }

    /**
     * Reached from the listener's onNoFace. runOnUiThread ensures onDetectSuccess touches views on
     * the UI thread whichever thread delivered the callback.
     */
    protected void onFaceDetectReady() {
        runOnUiThread(this::onDetectSuccess);
    }

    /**
     * Works only when the texture view has face data: a face list with a current face, or the
     * subtype's own landmarks or faceInfo. The view undoes the entry and the undo/redo buttons are
     * refreshed. The entry's from-values are then written back into the intensity arrays and the
     * per-type enum constants, and a redraw is queued. Returns {perIndex, perMenuIndex} so the
     * caller can reselect the menu, or {0, 0} when nothing was undone.
     */
    public int[] undoFaceEdit(BaseTextureView textureView, FaceHistoryBean item) {
        if ((textureView.faceList != null && currentFace != null)
                || (textureView instanceof TouchUpTextureView && ((TouchUpTextureView) textureView).landmarks != null)
                || (textureView instanceof AutoBeautyTextureView && ((AutoBeautyTextureView) textureView).faceInfo != null)
                || (textureView instanceof EyesTextureView && ((EyesTextureView) textureView).faceInfo != null)) {
            FaceHistoryBean historyBean = textureView.undo(item);
            refreshUndoRedo(textureView);
            if (null != historyBean) {
                // The array writes are bounds-checked here. The enum writes below index values()
                // directly, so the entry index must be a valid ordinal of that enum.
                if (historyBean.getIndex() < textureView.intensities.length) {
                    textureView.intensities[historyBean.getIndex()] = historyBean.getFromValue();
                }
                if (textureView instanceof FaceTextureView) {
                    if (historyBean.getIndex() < textureView.intensities2.length) {
                        textureView.intensities2[historyBean.getIndex()] = historyBean.getFromValue2();
                    }
                    // The face shape mode is kept as the left value of the SHAPE_MODE constant;
                    // undo restores the shape from before the edit.
                    ReshapeType.RESHAPE_TYPE_SHAPE_MODE.setLeftValue(historyBean.getFromShape());
                    ReshapeType.values()[historyBean.getIndex()].setLeftValue(historyBean.getFromValue());
                    ReshapeType.values()[historyBean.getIndex()].setRightValue(historyBean.getFromValue2());
                    // Reshape changes go through postFaceUpdate. The other types queue
                    // onFrameUpdate on the render thread.
                    textureView.postFaceUpdate();
                } else if (textureView instanceof TouchUpTextureView) {
                    TouchUpMask.values()[historyBean.getIndex()].setValue(historyBean.getFromValue());
                    textureView.postToRenderThread(textureView::onFrameUpdate);

                } else if (textureView instanceof AutoBeautyTextureView) {
                    AutoBeautyType.values()[historyBean.getIndex()].setValue(historyBean.getFromValue());
                    // When the entry is the AUTO item, AutoBeautyType.reset() runs after its value
                    // has been written.
                    if (historyBean.getIndex() == AutoBeautyType.AUTO.ordinal()) {
                        AutoBeautyType.reset();
                    }
                    textureView.postToRenderThread(textureView::onFrameUpdate);
                } else if (textureView instanceof EyesTextureView) {
                    AutoEyesType.values()[historyBean.getIndex()].setValue(historyBean.getFromValue());
                    textureView.postToRenderThread(textureView::onFrameUpdate);
                }
                // Example: an entry with perIndex 3 and perMenuIndex 1 returns {3, 1}.
                return new int[]{historyBean.getPerIndex(), historyBean.getPerMenuIndex()};
            }
        }
        return new int[]{0, 0};
    }

    /**
     * Brings back the manual detect prompt after a failed detection: default hint text, button
     * visible, paused flag cleared and the touch view redrawn. The button ends up visible after
     * the call whatever showStart is.
     */
    protected void setDetectHint(boolean showStart) {
        if (!showStart) {
            detectButton.setVisibility(View.INVISIBLE);
        }
        statusText.setText(getDefaultHint());
        detectButton.setVisibility(View.VISIBLE);
        FaceDetectState.getInstance().setPaused(false);
        faceTouchView.invalidate();
    }

    /**
     * Either overlay may already be hidden, so this can be called from every callback. The loading
     * overlay is hidden only while the activity is neither finishing nor destroyed.
     */
    public void dismissDialogs() {
        if (!isFinishing() && !isDestroyed() && loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
        if (faceDialog.isVisible()) {
            faceDialog.hide();
        }
    }

    /**
     * Installed as the touch view's callback. true shows the dimming overlay and hides the done
     * and tutorial buttons; false does the reverse. Example: true gives overlay VISIBLE and done
     * INVISIBLE.
     */
    protected void updateViewVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;

        if (getOverlayView() != null) {
            getOverlayView().setVisibility(visibility);
        }

        if (mIvDone != null) {
            mIvDone.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        }

        if (tutorialButton != null && isFaceViewReady()) {
            tutorialButton.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void restartDetection() {
        // A call within 300 ms of the previous one, as judged by checkInterval, is dropped, so
        // double taps do not start two detections.
        if (BackPressHelper.checkInterval(300)) return;
        showProgressDialog();
        FaceDetectState.getInstance().setDetected(false);
        hintText.setText(getString(R.string.detecting));
        // Detects on the touch view's crop around its chosen centre rather than on the whole
        // image; results come back through detectListener.
        FaceDetector.detectAt(faceTouchView.getDetectBitmap(), faceTouchView.getDetectOnlineCenter(), detectListener, detectOptions);
    }

    /**
     * Runs when the listener reports onNoFace. It marks the detector ready and running, opens the
     * manual face layout, binds the detect view to glView, hides the edit controls and may show
     * the tutorial.
     */
    protected void onDetectSuccess() {
        FaceDetectState.getInstance().setReady(true);
        FaceDetectState.getInstance().setRunning(true);
        faceLayout.setVisibility(View.VISIBLE);
        faceDetectView.setTextureView(glView);
        setFaceViewVisible(true);
        hideControls();
        faceTouchView.invalidate();
        dismissDialogs();
        showFaceDetectTutorial();
    }

    /** Hides the edit content; bumping the token cancels a pending showContentDelayed. */
    public void hideControls() {
        visibilityToken++;
        if (contentLayout != null) {
            contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pulses the face icon from 1.0 to 1.25 and back over 800 ms. It plays at most twice for the
     * install: with a stored count of 0 it plays and stores 1, and with a count of 2 it returns at
     * once.
     */
    public void playScaleAnimation() {
        int count = PerfectMePrefs.preferences.getInt("face_detect_animation", 0);
        if (count >= 2) {
            return;
        }

        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator objectX = ObjectAnimator.ofFloat(faceIcon, "ScaleX", new float[]{1.0f, 1.25f, 1.0f});
        ObjectAnimator objectY = ObjectAnimator.ofFloat(faceIcon, "ScaleY", new float[]{1.0f, 1.25f, 1.0f});
        animSet.playTogether(objectX);
        animSet.playTogether(objectY);
        animSet.setDuration(800);
        animSet.start();
        PerfectMePrefs.editor.putInt("face_detect_animation", count + 1).apply();
    }

    /**
     * The processed bitmap must already be set; onWindowFocusChanged sets it just before calling
     * this.
     */
    public void beginTimedDetect() {
        startTime = System.currentTimeMillis();
        FaceDetector.detect(PageCache.getInstance().getProcessedBitmap(), detectListener, detectOptions);
    }

    /**
     * Leaves the face choice state: all three flags cleared, face icon shown, hint text hidden but
     * reset to the double-tap prompt for next time.
     */
    public void resetHintState() {
        FaceDetectState.getInstance().setPaused(false);
        FaceDetectState.getInstance().setRunning(false);
        FaceDetectState.getInstance().setFlagged(false);
        hintText.setVisibility(View.INVISIBLE);
        faceIcon.setVisibility(View.VISIBLE);
        hintText.setText(getString(R.string.double_tap_to_edit));
        faceTouchView.invalidate();
    }

    /**
     * Sets the flagged state and the double-tap prompt, then redraws the touch view.
     */
    public void showFaceEditHint() {
        FaceDetectState.getInstance().setPaused(false);
        FaceDetectState.getInstance().setFlagged(true);
        faceTouchView.invalidate();
        hintText.setText(getString(R.string.double_tap_to_edit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared detection flags are cleared before the views that read them are bound.
        resetFaceState();
        initViews9();
    }

    /**
     * FaceDetectState is a singleton and ReshapeType values live in enum constants, so both
     * outlast this activity. Flags and values left by an earlier screen are cleared here.
     */
    private void resetFaceState() {
        FaceDetectState.getInstance().setFlagged(false);
        FaceDetectState.getInstance().setCaching(false);
        FaceDetectState.getInstance().setRunning(false);
        ReshapeType.reset();
    }

    private void initViews9() {
        loadingDialog = new LottieLoadingOverlay(this, true);
        loadingDialog.setCloseIconVisible(true);
        // Cancelling the identifying overlay hides it and closes the whole screen.
        faceDialog = new IdentifyingOverlay(this, new IdentifyingOverlay.IdentifyingCancelListener() {
            @Override
            public void onCancel() {
                faceDialog.hide();
                finish();
            }
        });

        faceTouchView = findViewById(R.id.gl_moveView);
        hintText = findViewById(R.id.tv_double_tap_hint);
        faceIcon = findViewById(R.id.view_face);
        faceLayout = findViewById(R.id.face_layout);
        detectButton = findViewById(R.id.btn_detect);
        statusText = findViewById(R.id.tv_select_status);
        faceDetectView = findViewById(R.id.gl_face_detect);
        panelView = findViewById(R.id.panel_layout);

        faceTouchView.setActivity(this);
        faceTouchView.setFaceDetectView(faceDetectView);
        // The touch view reports overlay changes through updateViewVisibility.
        faceTouchView.setCallback(this::updateViewVisibility);

        detectButton.setOnClickListener(v -> startFaceDetect());
    }

    /**
     * Manual detection: the paused flag marks that it is under way (onKeyDown uses it to cancel),
     * the touch view crops the chosen region, and detection runs around its centre. The button
     * stays hidden until a result or a cancel.
     */
    private void startFaceDetect() {
        FaceDetectState.getInstance().setPaused(true);
        faceTouchView.cropDetectFromSource();
        faceDetectView.getRotateAngle();

        statusText.setText(this.getResources().getString(R.string.please_wait));
        detectButton.setVisibility(View.INVISIBLE);

        FaceDetector.detectAt(faceTouchView.getDetectBitmap(), faceTouchView.getDetectOnlineCenter(), detectListener, detectOptions);
    }

    /**
     * Shown at most twice. The counter is stored and the event logged before the dialog opens, and
     * closing the dialog calls the superclass's onTutorialClosed.
     */
    private void showFaceDetectTutorial() {
        int count = PerfectMePrefs.preferences.getInt("face_detect_fail_tutorial_dialog", 0);
        if (!isFinishing() && !isDestroyed() && count < 2) {
            PerfectMePrefs.editor.putInt("face_detect_fail_tutorial_dialog", count + 1).apply();
            EventLogger.logResourceUse("tutorial_facedetect_pop");
            new TutorialDialog(this,
                    new TutorialBean(R.string.reshape, "tutorial/tutorial_face_detect.mp4", TutorialType.FACE_DETECT),
                    () -> super.onTutorialClosed()).show();
        }
    }

    /**
     * Clears the shared flags and frees the detect view and DetectEngine before the superclass
     * tears down.
     */
    @Override
    protected void onDestroy() {
        FaceDetectState.getInstance().setReady(false);
        FaceDetectState.getInstance().setRunning(false);
        FaceDetectState.getInstance().setPaused(false);
        if (faceDetectView != null) {
            faceDetectView.release();
        }
        DetectEngine.release();
        super.onDestroy();
    }

    /**
     * While manual detection is paused, any key cancels it and restores the prompt. It returns
     * false without calling super; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (FaceDetectState.getInstance().isPaused()) {
            faceTouchView.invalidate();
            FaceDetectState.getInstance().setPaused(false);
            statusText.setText(this.getResources().getString(R.string.select_detect_status));
            detectButton.setVisibility(View.VISIBLE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseCleanup();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The touch view size is only known once the window is laid out, so scaling and automatic
        // detection wait for focus.
        if (hasFocus && !detectStarted) {
            // The processed bitmap is the backup bitmap scaled to fit the touch view. Detection
            // and later landmark scaling both use it.
            PageCache.getInstance().setProcessedBitmap(
                    BitmapUtils.scaleToFitSafe(PageCache.getInstance().getBackupBitmap(),
                            faceTouchView.getWidth(), faceTouchView.getHeight()));
            if (glView != null) {
                glView.initSizes();
            }
            if (canStartDetect()) {
                detectStarted = true;
                showProgressDialog();
                beginTimedDetect();
            }
        }
    }

    protected void setFaceViewVisible(boolean isVisible) {
        if (getContentView() != null) {
            getContentView().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void refreshUnlockState() {
        // Checks the unlock state for the given feature id.
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
    }

    /**
     * Shared end of the face list flow. With several faces (and multiple faces allowed) the hint
     * is shown and the panel hidden. Example: startTime 1000 and now 4200 give 3200 ms, which
     * falls in the 3 s–5 s bucket.
     */
    protected void onFaceListReady(List<FaceInfoBean> faces) {
        dismissDialogs();
        showFaces(faces);
        if (faces.size() > 1 && allowMultipleFaces()) {
            hintText.setVisibility(View.VISIBLE);
            setPanelVisible(false);
        }
        long elapsed = System.currentTimeMillis() - startTime;
        reportDetectTime(elapsed);
        startTime = 0L;
    }

    /**
     * Logs the detection time in a bucket. Anything over 60000 ms is dropped, and the region
     * suffix is added for users LocationHelper counts as in China. Examples: 2500 logs
     * Face_Dectect_3s, and 7000 logs Face_Dectect_5s_10s.
     */
    private void reportDetectTime(long duration) {
        if (duration > 60000L) {
            return;
        }
        String region = LocationHelper.getInstance().isChinaUser() ? "_china" : "";
        if (duration < 3000L) {
            EventLogger.logConcatenated("安卓资源使用", "Face_Dectect_3s" + region);
        } else if (duration < 5000L) {
            EventLogger.logConcatenated("安卓资源使用", "Face_Dectect_3s_5s" + region);
        } else if (duration < 10000L) {
            EventLogger.logConcatenated("安卓资源使用", "Face_Dectect_5s_10s" + region);
        } else if (duration > 10000L) {
            EventLogger.logConcatenated("安卓资源使用", "Face_Dectect_10s" + region);
        }
    }

    /**
     * Enters face choice for multi-face images: hint shown, panel hidden, view transform reset,
     * the face at frameCount marked as selected and its history saved. Undo and redo are turned
     * off while choosing.
     */
    public void onFaceSelected(BaseTextureView textureView, GLFaceTouchView touchView) {
        FaceDetectState.getInstance().setFlagged(true);
        hintText.setVisibility(View.VISIBLE);
        setPanelVisible(false);
        textureView.resetTransform();
        touchView.setSelectIndex(BaseTextureView.frameCount);
        touchView.invalidate();
        textureView.saveHistoryTo(BaseTextureView.frameCount);
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    protected void setPanelVisible(boolean isVisible) {
        if (panelView != null) {
            panelView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Leaves face choice by applying the chosen face. It restores that face's history, sets the
     * landmarks on the touch view, makes it the current face, scales its landmarks once and queues
     * a render for the texture view's type. Any exception is swallowed and the previous
     * lastFaceIndex is returned.
     */
    public int applyFaceLandmark(FaceInfoBean face, BaseTextureView textureView, GLFaceTouchView touchView) {
        try {
            setPanelVisible(true);
            textureView.setHistoryList(BaseTextureView.frameCount);
            touchView.setLandmark(face.getLandmarkInt());
            FaceDetectState.getInstance().setFlagged(false);
            faceTouchView.invalidate();
            currentFace = face;

            // Keeps the static index inside the face list. Example: with 2 faces and frameCount 2,
            // the index becomes 0.
            if (BaseTextureView.frameCount >= textureView.faceList.size()) {
                BaseTextureView.frameCount = 0;
            }

            // Landmarks are stored once per face, converted from the processed bitmap to the
            // backup bitmap scale. For example, a 2000 px backup shown at 1000 px gives scale 2,
            // so a coordinate of 300 becomes 600.
            if (((FaceInfoBean) textureView.faceList.get(BaseTextureView.frameCount)).getLandmark() == null) {
                // rescale the landmarks by the ratio between the original and the scaled bitmap width
                float scale = (float) PageCache.getInstance().getBackupBitmap().getWidth() /
                        PageCache.getInstance().getProcessedBitmap().getWidth();
                // The face's own array is rescaled in place and then stored on the list entry. Its
                // landmark is then non-null, so later calls for this face skip the rescale.
                for (int i = 0; i < face.getLandmark().length; i++) {
                    face.getLandmark()[i] = (int) (face.getLandmark()[i] * scale);
                }
                ((FaceInfoBean) textureView.faceList.get(BaseTextureView.frameCount)).setLandmark(face.getLandmark());
            }

            if (textureView instanceof FaceTextureView) {
                // touchView.post waits for the UI queue, postToRenderThread runs the GL work on
                // the render thread, and the completion callback returns to the UI thread to close
                // the overlays.
                touchView.post(() -> textureView.postToRenderThread(() ->
                        ((FaceTextureView) textureView).redrawAllFaces(() -> runOnUiThread(this::dismissDialogs), false)));
            } else if (textureView instanceof TouchUpTextureView) {
                touchView.post(() -> textureView.postToRenderThread(() ->
                        ((TouchUpTextureView) textureView).recomputeAll(() -> runOnUiThread(this::dismissDialogs), false)));
            } else if (textureView instanceof AutoBeautyTextureView) {
                // Auto-beauty and eyes renders start 500 ms later. On completion they also refresh
                // the unlock state; auto-beauty then selects the menu for the current face.
                touchView.postDelayed(() -> textureView.postToRenderThread(() ->
                        ((AutoBeautyTextureView) textureView).applyAllFaces(() -> runOnUiThread(() -> {
                            refreshUnlockState();
                            dismissDialogs();
                            onMenuSelected(BaseTextureView.frameCount);
                        }), false)), 500L);
            } else if (textureView instanceof EyesTextureView) {
                touchView.postDelayed(() -> textureView.postToRenderThread(() ->
                        ((EyesTextureView) textureView).redrawAllFaces(() -> runOnUiThread(() -> {
                            refreshUnlockState();
                            dismissDialogs();
                        }), false)), 500L);
            } else if (textureView instanceof MakeupTextureView) {
                // Makeup and side-face renders start after 400 ms and only select the menu on
                // completion; they do not close the overlays.
                touchView.postDelayed(() -> textureView.postToRenderThread(() ->
                        ((MakeupTextureView) textureView).renderFaces(() -> runOnUiThread(() -> onMenuSelected(BaseTextureView.frameCount)), false)), 400L);
            } else if (textureView instanceof SideFaceTextureView) {
                touchView.postDelayed(() -> textureView.postToRenderThread(() ->
                        ((SideFaceTextureView) textureView).applyAllFaces(() -> runOnUiThread(() -> onMenuSelected(BaseTextureView.frameCount)), false)), 400L);
            }

            refreshUndoRedo(textureView);

            // lastFaceIndex follows the current index of the newest history entry.
            if (textureView.historyList.size() > 0) {
                lastFaceIndex = ((FaceHistoryBean) textureView.historyList.get(textureView.historyList.size() - 1)).getCurrentIndex();
            }
        } catch (Exception e) { }
        return lastFaceIndex;
    }

    /**
     * Passes the detected list to both the texture and touch views. Only with exactly one face
     * does it become currentFace and start a render right away. With several, currentFace is left
     * unchanged until applyFaceLandmark handles the user's choice.
     */
    public void onFacesReceived(List<FaceInfoBean> faces, BaseTextureView textureView, GLFaceTouchView touchView) {
        textureView.setFaces(faces);
        touchView.setFaces(faces);
        if (faces.size() == 1) {
            currentFace = faces.get(0);
            if (textureView instanceof FaceTextureView) {
                touchView.post(() -> textureView.postToRenderThread(() ->
                        ((FaceTextureView) textureView).redrawAllFaces(() -> runOnUiThread(this::dismissDialogs), false)));
            } else if (textureView instanceof TouchUpTextureView) {
                touchView.post(() -> textureView.postToRenderThread(() ->
                        ((TouchUpTextureView) textureView).recomputeAll(() -> runOnUiThread(this::dismissDialogs), false)));
            } else if (textureView instanceof AutoBeautyTextureView) {
                // Renders other than reshape and touch-up start 400 ms later, through the same UI,
                // render thread and UI hops as in applyFaceLandmark.
                touchView.postDelayed(() -> textureView.postToRenderThread(() ->
                        ((AutoBeautyTextureView) textureView).applyAllFaces(() -> runOnUiThread(() -> {
                            dismissDialogs();
                            onMenuSelected(BaseTextureView.frameCount);
                        }), false)), 400L);
            } else if (textureView instanceof EyesTextureView) {
                touchView.postDelayed(() -> textureView.postToRenderThread(() ->
                        ((EyesTextureView) textureView).redrawAllFaces(() -> runOnUiThread(this::dismissDialogs), false)), 400L);
            } else if (textureView instanceof MakeupTextureView) {
                touchView.postDelayed(() -> textureView.postToRenderThread(() ->
                        ((MakeupTextureView) textureView).renderFaces(() -> runOnUiThread(() -> onMenuSelected(BaseTextureView.frameCount)), false)), 400L);
            } else if (textureView instanceof SideFaceTextureView) {
                touchView.postDelayed(() -> textureView.postToRenderThread(() ->
                        ((SideFaceTextureView) textureView).applyAllFaces(() -> runOnUiThread(() -> onMenuSelected(BaseTextureView.frameCount)), false)), 400L);
            }
        }
    }

    /**
     * Mirrors undoFaceEdit. The view redoes the entry, the shape mode takes the entry's to-shape,
     * and the intensities and enum constants take the entry's from-values. Returns the same
     * {perIndex, perMenuIndex} pair, or {0, 0} when nothing was redone.
     */
    public int[] redoFaceEdit(BaseTextureView textureView, FaceHistoryBean item) {
        if ((textureView.faceList != null && currentFace != null)
                || (textureView instanceof TouchUpTextureView && ((TouchUpTextureView) textureView).landmarks != null)
                || (textureView instanceof AutoBeautyTextureView && ((AutoBeautyTextureView) textureView).faceInfo != null)
                || (textureView instanceof EyesTextureView && ((EyesTextureView) textureView).faceInfo != null)) {
            FaceHistoryBean historyBean = textureView.redo(item);
            refreshUndoRedo(textureView);
            if (null != historyBean) {
                if (historyBean.getIndex() < textureView.intensities.length) {
                    textureView.intensities[historyBean.getIndex()] = historyBean.getFromValue();
                }
                if (textureView instanceof FaceTextureView) {
                    if (historyBean.getIndex() < textureView.intensities2.length) {
                        textureView.intensities2[historyBean.getIndex()] = historyBean.getFromValue2();
                    }
                    ReshapeType.RESHAPE_TYPE_SHAPE_MODE.setLeftValue(historyBean.getToShape());
                    ReshapeType.values()[historyBean.getIndex()].setLeftValue(historyBean.getFromValue());
                    ReshapeType.values()[historyBean.getIndex()].setRightValue(historyBean.getFromValue2());
                    textureView.postFaceUpdate();
                } else if (textureView instanceof TouchUpTextureView) {
                    TouchUpMask.values()[historyBean.getIndex()].setValue(historyBean.getFromValue());
                    textureView.postToRenderThread(textureView::onFrameUpdate);
                } else if (textureView instanceof AutoBeautyTextureView) {
                    AutoBeautyType.values()[historyBean.getIndex()].setValue(historyBean.getFromValue());
                    if (historyBean.getIndex() == AutoBeautyType.AUTO.ordinal()) {
                        AutoBeautyType.reset();
                    }
                    textureView.postToRenderThread(textureView::onFrameUpdate);
                } else if (textureView instanceof EyesTextureView) {
                    AutoEyesType.values()[historyBean.getIndex()].setValue(historyBean.getFromValue());
                    textureView.postToRenderThread(textureView::onFrameUpdate);
                }
                return new int[]{historyBean.getPerIndex(), historyBean.getPerMenuIndex()};
            }
        }
        return new int[]{0, 0};
    }

    /**
     * Maps the detector's four callbacks onto this activity. Each handler wraps its work in
     * runOnUiThread itself.
     */
    private FaceDetector.FaceDetectListener detectListener = new FaceDetector.FaceDetectListener() {
        @Override
        public void onFaces(List<FaceInfoBean> faces) {
            GLBasicsFaceActivity.this.onFacesDetected(faces);
        }

        @Override
        public void onComplete() {
            // onComplete is handled as a failure: a toast, then the manual detect prompt.
            GLBasicsFaceActivity.this.onDetectFailed();
        }

        @Override
        public void onSingleFace(FaceInfoBean faceInfoBean) {
            GLBasicsFaceActivity.this.onFaceFound(faceInfoBean);
        }

        @Override
        public void onNoFace() {
            // onNoFace opens the manual selection UI through onFaceDetectReady.
            GLBasicsFaceActivity.this.onFaceDetectReady();
        }
    };

    /**
     * Single-face result: the manual layout and content view are hidden and showContentDelayed is
     * scheduled. showFaces then gets a one-element list, and the paused and running flags are
     * cleared.
     */
    private void onFaceFound(FaceInfoBean face) {
        runOnUiThread(() -> {
            dismissDialogs();
            faceLayout.setVisibility(View.INVISIBLE);
            setFaceViewVisible(false);
            showContentDelayed();
            faceTouchView.invalidate();
            List<FaceInfoBean> singleList = Collections.singletonList(face);
            showFaces(singleList);
            FaceDetectState.getInstance().setPaused(false);
            FaceDetectState.getInstance().setRunning(false);
        });
    }

    /**
     * Face list result: the editor is reset and rebuilt and the double-tap hint set. For exactly
     * one face, the index is set to 0, all flags are cleared, the icon hidden and the panel shown.
     * Every list then goes through onFaceListReady.
     */
    private void onFacesDetected(List<FaceInfoBean> faces) {
        runOnUiThread(() -> {
            ToastUtil.showToast(getString(R.string.detect_multi_face));
            resetFaceEditor();
            dismissDialogs();
            showFaceEditHint();
            setupFaceEditor();
            if (faces.size() == 1) {
                BaseTextureView.frameCount = 0;
                FaceDetectState.getInstance().setPaused(false);
                FaceDetectState.getInstance().setRunning(false);
                FaceDetectState.getInstance().setFlagged(false);
                FaceDetectState.getInstance().setCaching(false);
                faceIcon.setVisibility(View.GONE);
                hintText.setVisibility(View.INVISIBLE);
                setPanelVisible(true);
                faceTouchView.invalidate();
            }
            onFaceListReady(faces);
        });
    }

    /**
     * Closes the overlays, shows the failure toast and brings back the manual detect button so the
     * user can pick a region.
     */
    private void onDetectFailed() {
        runOnUiThread(() -> {
            dismissDialogs();
            ToastUtil.showToast(getString(R.string.face_detect_fail));
            setDetectHint(true);
        });
    }
}
