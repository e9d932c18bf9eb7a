package com.welnolix.perfectme.plate;

import android.graphics.RectF;
import android.view.View;

import app.util2.FaceRectUtil;
import app.util6.ThreadUtil;

import com.welnolix.perfectme.activity.GLMeldeVexActivity;
import com.welnolix.perfectme.data.FaceDataCache;
import com.welnolix.perfectme.data.ResourceCache.DetectType;
import com.welnolix.perfectme.effect2.EffectItem;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.history.IdGenerator;
import com.welnolix.perfectme.reshape.BaseItem;
import com.welnolix.perfectme.reshape.ItemSlot;
import com.welnolix.video.redact.RedactStatus;

/**
 * Base for panels that edit faces or bodies found in the photo. It keeps the detect type, the slot
 * of the selected person (modelHolder) and the panel's own undo stack, and asks the activity's
 * body helper for detection when the landmarks of the current type are missing.
 */
public abstract class FaceBodyEditor<T extends BaseItem> extends BasePlate {
    protected ItemSlot<T> modelHolder;
    protected final HistoryStack<EffectItem<T>> slots = new HistoryStack<>();
    /**
     * Bumped by the multi-person buttons, so a detection result for an older request is only
     * applied while the mode is unchanged.
     */
    protected int pendingMode;
    /**
     * Set once detection was requested for faces or for bodies.
     */
    protected boolean faceDetected;
    protected boolean bodyDetected;
    private DetectType type;
    private final int detectId;

    public FaceBodyEditor(GLMeldeVexActivity activity, DetectType type) {
        super(activity);
        this.type = type;
        // Each panel takes its own id, so its landmarks and slots are kept apart from those of
        // other panels in the same session.
        this.detectId = IdGenerator.nextId();
    }

    protected abstract ItemSlot<T> getSlotHolder(boolean create);

    protected DetectType getType() {
        return type;
    }

    protected void setType(DetectType type) {
        this.type = type;
    }

    /**
     * The key of this image's landmarks in FaceDataCache and of its slots in HistoryManager.
     */
    protected int getDetectId() {
        return detectId;
    }

    protected boolean hasFaceData() {
        float[] data = FaceDataCache.faceLandmarksById.get(detectId);
        // Face data holds 216 floats per face.
        return data != null && data.length / 216 > 0;
    }

    protected boolean hasBodyData() {
        float[] data = FaceDataCache.bodyLandmarksById.get(detectId);
        // The first float is the body count.
        return data != null && data[0] > 0;
    }

    /**
     * Runs detection for the current type unless its landmarks are already cached; onDetectDone
     * follows on the main thread either way.
     */
    protected void prepareAssets() {
        // With cached landmarks, onDetectDone runs on the calling thread before this returns.
        if (type == DetectType.FACE ? hasFaceData() : hasBodyData()) {
            onDetectDone();
            return;
        }
        // These flags mark a request, not a finished detection or a found person.
        if (type == DetectType.FACE) {
            faceDetected = true;
        } else {
            bodyDetected = true;
        }
        final int mode = pendingMode;
        // The result comes back on the render thread and is moved to the UI thread. If the helper
        // has no drawer, neither step runs.
        activity.getBodyHelper().detect(type, detectId, () -> ThreadUtil.runOnUiThread(() -> {
            // By then the panel may be released, the activity closing or the multi-person mode
            // changed; any of these drops the result.
            if (isReleased() || activity.isDestroyedOrFinishing() || mode != pendingMode) {
                return;
            }
            onDetectDone();
        }));
    }

    protected void onDetectDone() {
    }

    /**
     * Draws the persons of the current type on the mark view and selects the current one.
     */
    protected void drawSelection(float[] landmarks, boolean animate) {
        // Face data is read in strides of 216; body data uses the other layout. Null rects leave
        // the mark view as it was.
        RectF[] rects = type == DetectType.FACE ? FaceRectUtil.stride216ToRects(landmarks)
                : FaceRectUtil.landmarksToRects(landmarks);
        if (rects == null) {
            return;
        }
        activity.syncTouchState();
        // The highlighted person comes from the shared selection index for the current type.
        activity.getMarkView().setSelectRect(type == DetectType.FACE ? RedactStatus.selectedFace : RedactStatus.selectedBody);
        activity.getMarkView().setRects(rects);
        setTabSelected(true);
        setTabVisible(true);
    }

    protected void setTabVisible(boolean visible) {
        activity.getMarkView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setTabSelected(boolean selected) {
        activity.getMarkView().setSelected(selected);
    }

    /**
     * Clears the person marks before the detect type changes.
     */
    protected void drawTriangleDebug() {
        activity.getMarkView().setRects(null);
        activity.showBottomTip(false, null);
    }

    /**
     * Reloads the selected person's slot after slots were removed; a missing slot starts again
     * from default values.
     */
    protected void syncFaces() {
        // With create true, a missing slot is made anew rather than left null.
        modelHolder = getSlotHolder(true);
    }

    /**
     * The drawer reads the slots from HistoryManager, so a redraw applies the changed values.
     */
    protected void notifyPresenter() {
        // Before setPresenter there is no drawer, so nothing is redrawn and the change shows on
        // the next render.
        if (presenter != null) {
            presenter.resumeRender();
        }
    }
}
