/*
 * Body-smoothing panel in which a seek bar sets the intensity of the body-smooth segment at the
 * current time, and a local StepStacker keeps snapshots for undo and redo inside the panel. On
 * show it clears that stack, selects or creates a segment, seeds the stack with the activity's
 * current step, and syncs the seek bar and filter. Releasing the seek bar pushes a snapshot of all
 * segments. restoreSteps reconciles the shared segment pool with a snapshot. Done commits the
 * current snapshot to the activity, and back restores the activity's step.
 */
package com.welnolix.video.plate;

import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.info.BodySmoothRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.SmoothCalvaLinStep;

import app.ui2.SeekBarPolicy;
import app.util2.ToastUtil;
import analytics.events.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class BodySmoothPlate extends SeekBarPlate {
    private RedactSegment selectedSegment;
    /**
     * Shared pool of body-smooth segments from RedactSegmentPool; edits made here change what
     * every other reader of the pool sees.
     */
    private final RedactSegmentWrapper bodySmoothSegments = RedactSegmentPool.getInstance().getBodySmoothSegments();
    /**
     * Undo history local to the panel, cleared on show, hide, back and done; the activity's own
     * step stack changes only in commitStep.
     */
    private final StepStacker stepStacker = new StepStacker();

    public BodySmoothPlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected int getSeekBarId() {
        return R.id.seekBar_body_smooth;
    }

    @Override
    public void onStepApplied(BasicsRedactStep step) {
        // While the panel is hidden this is a global redo that restores only a SmoothCalvaLinStep
        // or null. While it is visible it is a panel redo that ignores the argument and moves the
        // local stack forward.
        if (!isVisible()) {
            // 没有显示状态下还原，或者恢复重做
            if (step != null && !(step instanceof SmoothCalvaLinStep)) {
                return;
            }
            SmoothCalvaLinStep stepData = (SmoothCalvaLinStep) step;
            restoreSteps(stepData);
            return;
        }
        SmoothCalvaLinStep stepData = (SmoothCalvaLinStep) stepStacker.next();
        restoreSteps(stepData);
        updateUndoRedo();
    }

    @Override
    protected void onShow() {
        super.onShow();
        EventLogger.logResourceStatus("v_smoothbody_enter");
        // The local history restarts here, and pushCurrentStep below seeds it with the activity's
        // current step.
        stepStacker.clear();
        if (seekBar != null) {
            seekBar.setVisibility(View.VISIBLE);
        }
        // 同步一下
        syncSegmentFromEditor();
        pushCurrentStep();

        updateUndoRedo();
        updateSeekBarProgress();
        // Passing true keeps the filter on while the panel is open, even when the intensity is 0.
        updateFilter(true);
        refreshStep();
    }

    @Override
    public void onStepChanged(BasicsRedactStep prevStep, BasicsRedactStep currentStep) {
        if (!isVisible()) {
            // While hidden, only undo between body-smooth steps is restored; a null currentStep
            // makes restoreSteps remove every segment.
            if (prevStep instanceof SmoothCalvaLinStep & (currentStep == null || currentStep instanceof SmoothCalvaLinStep)) {
                restoreSteps((SmoothCalvaLinStep) currentStep);
            }
            return;
        }
        // While visible, the local stack steps back and the arguments are ignored.
        SmoothCalvaLinStep stepData = (SmoothCalvaLinStep) stepStacker.prev();
        restoreSteps(stepData);
        updateUndoRedo();
    }

    @Override
    public boolean onBack() {
        // Cancelling reverts the pool to the activity's last committed step, which discards every
        // snapshot made in the panel.
        SmoothCalvaLinStep stepData = (SmoothCalvaLinStep) activity.peekStep(getStepType());
        restoreSteps(stepData);
        stepStacker.clear();
        return super.onBack();
    }

    @Override
    public void onDone() {
        EventLogger.logResourceStatus("v_smoothbody_done");
        if (selectedSegment != null) {
            BasicsRedactInfo info = selectedSegment.editInfo;
            if (info != null) {
                BodySmoothRedactInfo bodyInfo = (BodySmoothRedactInfo) info;
                // The smoothing done event is logged only when the selected segment has a non-zero
                // intensity.
                if (bodyInfo.intensity != 0.0f) {
                    EventLogger.logResourceKeyValue("v_smoothbody_done_smooth", "videoeditor");
                }
            }
        }
        // commitStep must run before super.onDone, which hides the panel (onHidden clears the
        // local stack) and then saves the project.
        commitStep();
        super.onDone();
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        // Pressing the preview turns smoothing off so the original shows; lifting the finger turns
        // it back on.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            editor.getBodySmoothFilter().setBodySmoothEnabled(false);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            editor.getBodySmoothFilter().setBodySmoothEnabled(true);
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        stepStacker.clear();
        // With lastActive false, the filter stays on only if the selected segment has a non-zero
        // intensity.
        updateFilter(false);
    }

    @Override
    public int getBaseMode() {
        return 32;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.iv_cancel_body_smooth;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.iv_confirm_body_smooth;
    }

    @Override
    protected int getStepType() {
        return 56;
    }

    @Override
    protected int getStubId() {
        return R.id.stub_body_smooth;
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        if (editor != null) {
            refreshForTime(editor.getDuration());
        }
    }

    @Override
    protected void buildCircleTexture() {
        // The listener is attached here because this runs after setupViews, which is where
        // SeekBarPlate looks up seekBar.
        super.buildCircleTexture();

        setupSeekBar();
    }

    private void syncSegmentFromEditor() {
        // Picks the segment at the step view's current time, and creates a first segment only when
        // no segment is selected afterwards.
        selectSegmentAt(activity.getStepInfoView().getCurrentTime());

        if (selectedSegment == null) {
            createSegmentIfNeeded();
        }
    }

    private boolean hasSelectedSegment() {
        return selectedSegment != null && selectedSegment.editInfo != null;
    }

    private void updateSeekBarProgress() {
        if (!hasSelectedSegment()) {
            seekBar.setProgress(0);
            return;
        }

        BodySmoothRedactInfo info = (BodySmoothRedactInfo) selectedSegment.editInfo;
        // Intensity is kept in the range 0..1 and shown as 0..100; for example, 0.35 sets a
        // progress of 35.
        seekBar.setProgress((int) (info.intensity * 100f));
    }

    private void updateFilter(boolean lastActive) {
        boolean active = false;
        if (hasSelectedSegment()) {
            BodySmoothRedactInfo info = (BodySmoothRedactInfo) selectedSegment.editInfo;
            active = info.intensity != 0;
        }
        // An OR: lastActive true always enables the filter, while false leaves the choice to the
        // intensity.
        active |= lastActive;
        editor.getBodySmoothFilter().setBodySmoothEnabled(active);
        commitEdit();
    }

    private void setupSeekBar() {
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public boolean allowSeek() {
                return SeekBarPolicy.allowSeek(this);
            }

            @Override
            public boolean blockSeek() {
                return SeekBarPolicy.blockSeek(this);
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                // Only touch end stores a snapshot. Drags update the intensity live without
                // history, so one undo reverts a whole drag; a progress of 50 gives 0.5.
                setIntensity(seekBar.getProgress() / 100.f, true);
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                setIntensity(progress / 100.f, false);
            }
        });
    }

    private void setIntensity(float intensity, boolean store) {
        if (!hasSelectedSegment()) {
            return;
        }

        BodySmoothRedactInfo info = (BodySmoothRedactInfo) selectedSegment.editInfo;
        info.intensity = intensity;
        if (store) {
            pushStep();
        }
        commitEdit();
    }

    private void removeSegment(int segmentId) {
        bodySmoothSegments.deleteSegment(segmentId);
        if (selectedSegment != null && selectedSegment.id == segmentId) {
            selectedSegment = null;
        }
        activity.getStepInfoView().removeSegment(segmentId);
    }

    private void selectSegmentAt(long time) {
        // The lookup targets RedactStatus.selectedBody; a miss keeps the previous selection rather
        // than clearing it.
        RedactSegment segment = bodySmoothSegments.findContainTimeSegment(time, RedactStatus.selectedBody);
        if (segment != null && segment != selectedSegment) {
            selectedSegment = segment;
            activity.getStepInfoView().showSegment(segment.id, true);
        }
    }

    private void addFirstSegment() {
        // The new segment spans from 0 to the next segment's start, or to the current position
        // when there is no next segment; for example, position 3,000,000 with no next segment
        // gives 0..3,000,000.
        long equalTime = editor.getPosition();

        // 认为开始时间为 0
        long equalStart = 0;


        long nextStart = equalTime;
        RedactSegment next = bodySmoothSegments.findNextSegment(equalStart, 0);
        if (next != null) {
            nextStart = next.startTime;
        }

        // Spans shorter than 100,000 are refused with a toast formatted with 0.1; for example, a
        // next segment starting at 50,000 blocks creation.
        if (nextStart - equalStart < 100_000) {
            String tip = String.format(getStringRes(R.string.no_more_than_s_can_be_used), 0.1);
            ToastUtil.showToast(tip);
            return;
        }

        // When a segment already covers time 0, its settings are carried over through copy(false)
        // into the new span; otherwise a fresh info with targetIndex 0 is created.
        RedactSegment middle = bodySmoothSegments.findContainTimeSegment(equalStart, 0);
        if (middle != null) {
            RedactSegment segment = middle.copy(false);
            segment.startTime = 0;
            segment.endTime = nextStart;
            bodySmoothSegments.addSegment(segment);
            // 同步新增
            activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, equalTime, true);

            // 选中
            selectedSegment = segment;
        } else {
            RedactSegment segment = new RedactSegment<BodySmoothRedactInfo>();
            segment.startTime = equalStart;
            segment.endTime = nextStart;
            BodySmoothRedactInfo info = new BodySmoothRedactInfo();
            info.targetIndex = 0;
            segment.editInfo = info;
            bodySmoothSegments.addSegment(segment);

            // 同步新增
            activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, equalTime, true);

            // 选中
            selectedSegment = segment;
        }
    }

    private void createSegmentIfNeeded() {
        // Segments are created only once the decoder is prepared; before that, selectedSegment can
        // stay null and the seek bar shows 0.
        if (editor != null && editor.isDecoderPrepared()) {
            activity.setSegmentEditing(true);
            addFirstSegment();
        }
    }

    private void updateUndoRedo() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    private void pushCurrentStep() {
        SmoothCalvaLinStep step = (SmoothCalvaLinStep) activity.peekStep(getStepType());
        stepStacker.push(step);
    }

    private void commitStep() {
        // With no selected segment nothing is committed. Otherwise the current snapshot goes to
        // the activity only if it is not the very object already on top, so opening and confirming
        // with no change adds no step.
        if (!hasSelectedSegment()) {
            return;
        }

        SmoothCalvaLinStep step = (SmoothCalvaLinStep) stepStacker.peekCurrent();
        stepStacker.clear();
        if (step != null) {
            if (step != activity.peekStep(getStepType())) {
                activity.pushStep(step);
            }
        }
    }

    private void pushStep() {
        if (!hasSelectedSegment()) {
            return;
        }

        List segments = bodySmoothSegments.getSegments();

        // Every segment in the pool, not just the selected one, goes into the snapshot through
        // copy(true).
        List<RedactSegment<BodySmoothRedactInfo>> tempSegments = new ArrayList<>(segments.size());
        for (RedactSegment segment : (List<RedactSegment>) segments) {
            tempSegments.add(segment.copy(true));
        }

        SmoothCalvaLinStep tempStep = new SmoothCalvaLinStep(getStepType(), tempSegments, 0);
        stepStacker.push(tempStep);

        updateUndoRedo();
    }

    private void restoreSteps(SmoothCalvaLinStep stepData) {
        // Ids are read before any change. Snapshot segments whose id exists are updated in place,
        // the others are added, and pool ids missing from the snapshot are removed. For example,
        // pool {1,2} with snapshot {2,3} updates 2, adds 3 and removes 1.
        List<Integer> ids = bodySmoothSegments.findSegmentsId();
        if (stepData != null && stepData.segments != null) {
            nextSegment:
            for (RedactSegment segment : stepData.segments) {
                for (int id : ids) {
                    if (segment.id == id) {
                        updateSegment(segment);
                        continue nextSegment;
                    }
                }
                addSegmentCopy(segment);
            }
            for (int id : ids) {
                if (!stepData.hasId(id)) {
                    removeSegment(id);
                }
            }
            updateFilter(isVisible());
            updateSeekBarProgress();
            commitEdit();
        } else {
            // A null step or a null segment list empties the pool.
            for (int id : ids) {
                removeSegment(id);
            }
            updateFilter(isVisible());
            updateSeekBarProgress();
            commitEdit();
        }
    }

    // 完全拷贝
    private void addSegmentCopy(RedactSegment segment) {
        bodySmoothSegments.addSegment(segment.copy(true));
        BodySmoothRedactInfo info = (BodySmoothRedactInfo) segment.editInfo;
        // 得是排头才可见
        boolean visible = false;
        if (info.targetIndex == 0) {
            visible = isVisible();
        }
        activity.getStepInfoView().addSegmentDetailed(segment.id, segment.startTime, segment.endTime, editor.getPosition(), visible, false);
        // Selection is rerun at the current time so that a restored segment under the playhead
        // becomes selected.
        selectSegmentAt(activity.getStepInfoView().getCurrentTime());
    }

    private void updateSegment(RedactSegment bodySmoothSegment) {
        // Assumes the id exists in the pool, which restoreSteps checks first. Only the intensity
        // and the start and end times are copied; other info fields such as targetIndex are left
        // as they are.
        RedactSegment segment = bodySmoothSegments.findSegment(bodySmoothSegment.id);
        BodySmoothRedactInfo currentInfo = (BodySmoothRedactInfo) segment.editInfo;
        BodySmoothRedactInfo tempInfo = (BodySmoothRedactInfo) bodySmoothSegment.editInfo;
        currentInfo.intensity = tempInfo.intensity;

        segment.startTime = bodySmoothSegment.startTime;
        segment.endTime = bodySmoothSegment.endTime;

        activity.getStepInfoView().modifySegment(bodySmoothSegment.id, bodySmoothSegment.startTime, bodySmoothSegment.endTime);
    }
}
