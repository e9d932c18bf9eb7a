/*
 * Drives face detection for an activity and the overlays around it: a crop view for picking a
 * region by hand, a mark view for choosing among several faces, and an identifying overlay while
 * detection runs. Callers configure it through the chained setters, then call detectImage. The
 * subclass's doDetect or doCrop reports back through onFacesDetected or onDetectFailed, which
 * store results inside ThreadUtil.runOnMain and choose the next view. A failure opens the crop
 * view, and its chosen region re-enters through detectRegion. The released, awaitingResult and
 * stopped flags decide whether views may appear and whether late results are kept.
 */
package com.welnolix.perfectme.discover.component;

import crop.CropView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.video.view.MultiHumanMarkView;

import java.util.List;

import app.util6.Assertions;
import app.util6.ThreadUtil;

public abstract class BaseDetectComponent {

    // 通过此接口的监听，以及setCropArea，setMarkArea的设置，可以配置各种特殊行为

    protected Activity activity;

    /**
     * Receives results, cancel and face selection. When it is null, the component dismisses the
     * identifying overlay itself after a result.
     */
    protected DetectListener listener;

    /**
     * When true, detectImage and detectRegion show the identifying overlay before detection
     * starts.
     */
    protected boolean autoDetect;
    protected boolean cropEnabled;
    /**
     * Marks appear after detection only when this is true and setMarkArea has supplied a container
     * and limit rect; setMarkArea alone does not set this flag.
     */
    protected boolean marksEnabled;

    // 分别对应crop,marks
    protected RectF cropRect;
    protected RectF limitRect;
    protected ViewGroup overlayContainer;
    protected ViewGroup markContainer;

    /**
     * Created lazily on the first showDetectDialog and reused afterwards; dismissDetectDialog only
     * hides it.
     */
    protected IdentifyingOverlay detectDialog;
    private CropView cropView;
    /**
     * Built only once more than one face has been detected; it stays null with zero or one face.
     */
    protected MultiHumanMarkView markView;

    // not null -> detected
    protected List faces;
    /**
     * Index into faces of the chosen face. It starts at 0, so with several faces the first one is
     * preselected until another mark is tapped.
     */
    protected int selectedIndex;

    /**
     * Set by release and cleared by resume. While it is true, the show methods for the crop view,
     * mark view and identifying overlay return without effect.
     */
    private boolean released;
    // 此字段用以判定是否需要在resume的时候显示detect dialog
    // 如果成功或者失败了，就不显示了；没成功也没失败，就显示
    private boolean awaitingResult;
    /**
     * Set by cancelDetect and reset when a new detection starts, so results of a cancelled run are dropped.
     */
    protected boolean stopped;

    // --- lifecycle ----

    public BaseDetectComponent(Activity activity) {
        this.activity = activity;
        // Only LifecycleOwner activities get the observer; other activities never reach onDestroy
        // through it.
        registerLifecycle();
    }

    private void registerLifecycle() {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(lifecycleObserver);
        }
    }

    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onDestroy(LifecycleOwner owner) {
            BaseDetectComponent.this.onDestroy();
        }
    };

    /**
     * Order matters. The observer is removed while activity is still set, because
     * unregisterLifecycle reads it. cancelDetect marks pending results as stale before the
     * activity reference is cleared.
     */
    protected void onDestroy() {
        unregisterLifecycle();
        cancelDetect();
        activity = null;
    }

    private void unregisterLifecycle() {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    // ---- settings ----

    public BaseDetectComponent setListener(DetectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Stores the rect the crop callback normalizes against and the container the crop view is
     * added to.
     */
    public BaseDetectComponent setCropArea(RectF cropRect, ViewGroup containerView) {
        this.cropRect = cropRect;
        this.overlayContainer = containerView;
        this.cropEnabled = true;
        return this;
    }

    /**
     * Marks also need setMarksEnabled(true) and more than one detected face before they appear.
     */
    public BaseDetectComponent setMarkArea(RectF limitRect, ViewGroup containerView) {
        this.limitRect = limitRect;
        this.markContainer = containerView;
        return this;
    }

    public BaseDetectComponent setAutoDetect(boolean autoDetect) {
        this.autoDetect = autoDetect;
        return this;
    }

    // setCropArea会自动setEnable
    public BaseDetectComponent setCropEnabled(boolean enabled) {
        this.cropEnabled = enabled;
        return this;
    }

    public BaseDetectComponent setMarksEnabled(boolean enabled) {
        this.marksEnabled = enabled;
        return this;
    }

    // ---- behaviors ----

    public void resume() {
        // An unfinished detection brings its overlay back even when autoDetect is false. With no
        // pending run and no faces yet, the crop view is offered instead. When faces were already
        // found, nothing is shown.
        released = false;
        if (awaitingResult) {
            showDetectDialog();
        } else if (faces == null) {
            startCropIfEnabled();
        }
    }

    public void release() {
        // Only hides views. faces, awaitingResult and the lazily built views are kept, so resume
        // can restore the screen.
        released = true;
        hideMarks();
        hideCropView();
        dismissDetectDialog();
    }

    public void detectImage(Bitmap source) {
        // stopped is cleared before doDetect starts, so this run's results are not treated as
        // belonging to a cancelled run.
        startDetectDialogIfEnabled();
        awaitingResult = true;
        stopped = false;
        doDetect(source);
    }

    public boolean isMarkVisible() {
        return markView != null && markView.getVisibility() == View.VISIBLE;
    }

    /**
     * True only for two or more faces; this is also the condition for building the mark view.
     */
    public boolean hasMultipleFaces() {
        return faces != null && faces.size() > 1;
    }

    /**
     * Returns null before detection, after a failed detection, or when selectedIndex falls outside
     * the list.
     */
    public Object getSelectedFace() {
        if (faces != null && selectedIndex >= 0 && selectedIndex < faces.size()) {
            return faces.get(selectedIndex);
        }
        return null;
    }

    public List getFaces() {
        return faces;
    }

    /**
     * Subclasses start detection on source and report through onFacesDetected or onDetectFailed.
     */
    protected abstract void doDetect(Bitmap source);

    /**
     * Takes a region in 0 to 1 fractions of the source image, as produced by the crop view
     * callback, and hands it to doCrop with the same overlay and flag handling as detectImage.
     */
    protected void detectRegion(RectF rect) {
        startDetectDialogIfEnabled();
        awaitingResult = true;
        stopped = false;
        doCrop(rect);
    }

    /**
     * Only marks results as stale; subclasses override it to stop their detector as well.
     */
    protected void cancelDetect() {
        stopped = true;
    }

    /**
     * rect holds fractions of the source's width and height, with left and top at least 0 and
     * right and bottom at most 1.
     */
    protected abstract void doCrop(RectF rect);

    public void showCropView() {
        if (released) {
            return;
        }
        ensureCropView();
        cropView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the crop view's layout space, while hideMarks uses GONE.
     */
    public void hideCropView() {
        if (cropView != null) {
            cropView.setVisibility(View.INVISIBLE);
        }
    }

    public void showMarkView() {
        if (released) {
            return;
        }
        ensureMarkView();
        // ensureMarkView can decline to build the view, for example with only one face, so this
        // null check is needed.
        if (markView != null) {
            markView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissDetectDialog() {
        if (detectDialog != null) {
            detectDialog.hide();
        }
    }

    /**
     * State is touched only inside the ThreadUtil.runOnMain runnable. awaitingResult is cleared
     * even for a cancelled run, so resume will not bring back the overlay.
     */
    protected void onFacesDetected(List faces) {
        ThreadUtil.runOnMain(() -> {
            awaitingResult = false;
            if (stopped) {
                return;
            }
            this.faces = faces;
            showMarksIfEnabled();
            // With a listener present, the overlay is left showing and closing it is up to the
            // listener.
            if (listener != null) {
                listener.onFacesDetected(faces);
            } else {
                dismissDetectDialog();
            }
        });
    }

    /**
     * Uses the same threading and stopped check as onFacesDetected. A failure reopens the crop
     * view, when crop is enabled, so a region can be chosen by hand.
     */
    protected void onDetectFailed() {
        ThreadUtil.runOnMain(() -> {
            awaitingResult = false;
            if (stopped) {
                return;
            }
            startCropIfEnabled();
            if (listener != null) {
                listener.onDetectFailed();
            } else {
                dismissDetectDialog();
            }
        });
    }

    // ---- private ----

    private void startDetectDialogIfEnabled() {
        // autoDetect governs only this path; resume calls showDetectDialog directly.
        if (autoDetect) {
            showDetectDialog();
        }
    }

    private void startCropIfEnabled() {
        if (!cropEnabled) {
            return;
        }
        showCropView();
    }

    private void showMarksIfEnabled() {
        if (!marksEnabled) {
            return;
        }
        showMarkView();
    }

    public void hideMarks() {
        if (markView != null) {
            markView.setVisibility(View.GONE);
        }
    }

    private void showDetectDialog() {
        if (released) {
            return;
        }
        if (detectDialog == null) {
            // The cancel callback hides the overlay, marks the run stopped so any later result is
            // dropped, and then tells the listener.
            detectDialog = new IdentifyingOverlay(activity, new IdentifyingOverlay.IdentifyingCancelListener() {
                @Override
                public void onCancel() {
                    dismissDetectDialog();
                    cancelDetect();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        detectDialog.show();
    }

    /**
     * Built once, hidden, and added full size to overlayContainer. It stays in the view tree and
     * is toggled by visibility.
     */
    private void ensureCropView() {
        if (cropView == null && overlayContainer != null && cropRect != null) {
            cropView = newCropView();
            cropView.setBanOutsideTouch(true);
            cropView.setCallback(rect -> {
                try {
                    // 转换rect至限定范围内，相对于原图，0~1之间
                    RectF rf = new RectF(rect);
                    // Example: a cropRect of (100,200,500,1000) gives oW 400 and oH 800. A
                    // selection of (150,100,450,1100) is shifted to (50,-100,350,900), then
                    // clamped and scaled to (0.125,0,0.875,1).
                    float oL = cropRect.left;
                    float oT = cropRect.top;
                    float oW = cropRect.width();
                    float oH = cropRect.height();
                    rf.offset(-oL, -oT);
                    rf.left = Math.max(rf.left, 0) / oW;
                    rf.top = Math.max(rf.top, 0) / oH;
                    rf.right = Math.min(rf.right, oW) / oW;
                    rf.bottom = Math.min(rf.bottom, oH) / oH;
                    detectRegion(rf);
                } catch (Exception e) {
                    // If the conversion throws, the whole image (0,0,1,1) is searched instead.
                    Assertions.reportThrowable(e);
                    detectRegion(new RectF(0, 0, 1, 1));
                }
                // The crop view hides after each selection, whether or not the conversion
                // succeeded.
                cropView.setVisibility(View.INVISIBLE);
            });
            cropView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayContainer.addView(cropView, params);
        }
    }

    private void ensureMarkView() {
        // All four conditions must hold; with one face or none, or before setMarkArea, no mark
        // view exists.
        if (markView == null && markContainer != null && limitRect != null && hasMultipleFaces()) {
            markView = new MultiHumanMarkView(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            markContainer.addView(markView, params);
            markView.setDiffColor(true);
            markView.setLimitRect(limitRect);
            markView.setHumanSelectListener(rectIndex -> {
                // Taps whose index falls outside the current faces list are ignored.
                if (faces == null || rectIndex < 0 || rectIndex >= faces.size()) {
                    return;
                }
                // Marks hide as soon as a face is picked, and selectedIndex is updated before the
                // listener is told.
                hideMarks();
                markView.setSelectRect(rectIndex);
                selectedIndex = rectIndex;
                if (listener != null) {
                    listener.onFaceSelected(faces.get(selectedIndex), selectedIndex);
                }
            });
            // Preselects the current selectedIndex and loads rects from the subclass; both are set
            // only when the view is first created.
            markView.setSelectRect(selectedIndex);
            markView.setRects(getMarkRects());
        }
    }

    protected abstract CropView newCropView();

    /**
     * Returns one fractional rect per face for the mark view, or null when there are no faces.
     */
    protected abstract RectF[] getMarkRects();


    /**
     * onFacesDetected and onDetectFailed are delivered from ThreadUtil.runOnMain runnables;
     * onCancel comes from the identifying overlay's cancel callback.
     */
    public interface DetectListener {

        void onCancel();

        void onFacesDetected(List faces);

        void onDetectFailed();

        void onFaceSelected(Object face, int index);
    }
}
