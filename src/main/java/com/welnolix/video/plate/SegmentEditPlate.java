/*
 * Base for plates that edit a list of redact segments with undo and redo inside the plate. A
 * subclass supplies the segment wrapper and the info, step and overlay hooks; the constructor
 * builds the wrapper and pairs it with a GlTexture stepper through historyCallback. While the
 * plate is visible, snapshotSegments pushes copies of all segments as ProxySteps onto a local
 * HistoryStack, undo and redo walk that stack, and finishStep on done pushes its top step to the
 * activity. While hidden, undo and redo apply the activity's steps of this plate's type directly.
 * The overlay is hidden while a finger is down and shown again on release.
 */
package com.welnolix.video.plate;

import android.view.MotionEvent;

import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.ProxyStep;

import java.util.ArrayList;
import java.util.List;

import app.util6.Assertions;

import segment.GlTexture;

public abstract class SegmentEditPlate extends BaseRedactPlate {
    protected final RedactSegmentWrapper segmentWrapper;
    protected final GlTexture segmentStepper;
    private final HistoryStack stepHistory = new HistoryStack();
    /**
     * Connects the stepper to this plate and the activity; isReady stays false until the editor
     * exists and its decoder is prepared.
     */
    private final GlTexture.TextureCallback historyCallback = new GlTexture.TextureCallback() {
        @Override
        public int getIndex() {
            return getEditIndex();
        }

        @Override
        public void clearHistory() {
            activity.resetUndoRedo();
        }

        @Override
        public boolean isReady() {
            return editor != null && editor.isDecoderPrepared();
        }

        @Override
        public BasicsRedactInfo createInstance() {
            return createEditInfo();
        }

        @Override
        public void applyStep(ProxyStep step) {
            SegmentEditPlate.this.applyStep(toProxyStep(step));
        }

        @Override
        public long getCurrentTime() {
            return activity.getStepInfoView().getCurrentTime();
        }

        @Override
        public long getDuration() {
            return editor.getPosition();
        }
    };

    public SegmentEditPlate(RedactActivity activity) {
        super(activity);
        // createSegmentWrapper runs inside this constructor, before subclass fields are
        // initialised, so overrides must not rely on their own instance fields.
        segmentWrapper = createSegmentWrapper();
        segmentStepper = new GlTexture(segmentWrapper, historyCallback);
    }

    protected abstract RedactSegmentWrapper createSegmentWrapper();

    protected abstract BasicsRedactInfo createEditInfo();

    protected abstract void applyStep(ProxyStep step);

    protected abstract int getEditIndex();

    protected abstract void setOverlayVisible(boolean show);

    protected abstract boolean shouldShowOverlay();

    /**
     * Returns the step as a ProxyStep, or null for a null step or any other step class.
     */
    private ProxyStep toProxyStep(BasicsRedactStep step) {
        try {
            if (step instanceof ProxyStep || step == null) {
                return (ProxyStep) step;
            }
        } catch (Exception e) {
            Assertions.reportThrowable(e);
        }
        return null;
    }

    private ProxyStep getCurrentProxyStep() {
        return toProxyStep(activity.peekStep(getStepType()));
    }

    private void applyProxyStep(ProxyStep proxyStep) {
        segmentStepper.restoreStep(proxyStep);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        setOverlayVisible(shouldShowOverlay());
    }

    /**
     * Seeds the local history with the activity's latest step of this type, which may be null, so
     * undo inside the plate cannot go past the state at show time.
     */
    private void loadCurrentStep() {
        stepHistory.clear();

        ProxyStep step = getCurrentProxyStep();
        stepHistory.push(toProxyStep(step));
    }

    protected final void clearStepHistory() {
        stepHistory.clear();
    }

    @Override
    public void onRedo(BasicsRedactStep step) {
        // A step of another type is ignored; a null step passes this check.
        if (step != null && step.editType != getStepType()) {
            return;
        }
        // While hidden, the activity's own step is applied directly and the local history is not
        // touched.
        if (!isVisible()) {
            applyProxyStep(toProxyStep(step));
            return;
        }

        ProxyStep ps = (ProxyStep) stepHistory.next();
        applyProxyStep(ps);
    }

    @Override
    protected void onShow() {
        super.onShow();

        // The stepper is reset before the history is reseeded from the activity.
        segmentStepper.reset();

        loadCurrentStep();
        setOverlayVisible(true);
    }

    @Override
    public void onUndo(BasicsRedactStep oldStep, BasicsRedactStep newStep) {
        if (!isVisible()) {
            // Applies newStep only when the undone step was of this type and the step now on top
            // is of this type or absent.
            boolean needApplyStep = oldStep != null && oldStep.editType == getStepType()
                    && (newStep == null || newStep.editType == getStepType());
            if (needApplyStep) {
                applyProxyStep(toProxyStep(newStep));
            }
            return;
        }

        ProxyStep ps = (ProxyStep) stepHistory.previous();
        applyProxyStep(ps);
    }

    /**
     * Runs only while a segment is being edited. The local top is pushed unless it is already the
     * object on top of the activity's stack, so finishing without edits adds no duplicate step.
     * The local history is cleared in either case.
     */
    protected void finishStep() {
        if (segmentStepper.getEditingSegment() != null) {
            ProxyStep currStep = (ProxyStep) stepHistory.peek();
            stepHistory.clear();
            if (currStep != null && currStep != activity.peekStep(getStepType())) {
                activity.pushStep(currStep);
            }
        }
    }

    /**
     * Each segment is copied with copy(true), so later edits do not alter the stored step; for
     * example, three segments give three copies in one ProxyStep.
     */
    protected final void snapshotSegments() {
        List<RedactSegment> segments = segmentWrapper.getSegments();
        List<RedactSegment> snapshot = new ArrayList<>(segments.size());
        for (RedactSegment seg : segments) {
            snapshot.add(seg.copy(true));
        }

        ProxyStep step = createProxyStep(snapshot);
        stepHistory.push(step);
        updateStepButtons();
    }

    protected abstract ProxyStep createProxyStep(List<RedactSegment> snapshot);

    protected void updateStepButtons() {
        if (isInactive()) {
            return;
        }
        activity.updateUndoRedoButtons(stepHistory.hasPrevious(), stepHistory.hasNext());
    }

    /**
     * Goes back to the activity's last committed step of this type and drops any uncommitted local
     * steps.
     */
    @Override
    public boolean onBack() {
        boolean handled = super.onBack();

        ProxyStep step = toProxyStep(activity.peekStep(getStepType()));
        applyProxyStep(step);
        stepHistory.clear();

        return handled;
    }

    @Override
    public void onDone() {
        finishStep();
        super.onDone();
    }

    /**
     * Hides the overlay on ACTION_DOWN and shows it again on ACTION_UP, so it does not cover the
     * image during a gesture.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setOverlayVisible(false);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setOverlayVisible(true);
        }
    }

    /**
     * After hiding, overlay visibility falls back to shouldShowOverlay, the same rule used in
     * onActivate.
     */
    @Override
    protected void onHidden() {
        super.onHidden();
        setOverlayVisible(shouldShowOverlay());
    }
}
