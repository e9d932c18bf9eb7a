/*
 * Runs the video editor's automatic body-reshape panel: a horizontal menu of reshape modes, an
 * intensity seek bar, and time segments per selected body that are stored in RedactSegmentPool and
 * mirrored in the activity's step-info timeline. Picking a mode, dragging the bar, adding or
 * deleting a segment or switching body changes the current segment's AutoReshapeRedactInfo,
 * requests a render, and pushes a snapshot onto a local StepStacker. Undo, redo and back rebuild
 * the pool from those snapshots through revertToStep. onShow seeds the stacker with the activity's
 * committed step, and onDone hands the latest local snapshot back to the activity. currentSegment,
 * modeType and reshapeValue form the shared selection state, while valueMap keeps per-body,
 * per-mode slider positions until the panel is hidden.
 */
package com.welnolix.video.plate;

import body.shape.ReshapeItemProvider;

import app.util2.ProChecker;
import app.util2.ToastUtil;

import app.dialog.MessageDialog;

import app.ui2.SeekBarPolicy;

import app.discover.CacheManager;

import facedata.ShapeData;
import facedata.FaceFrame;

import analytics.events.EventLogger;

import app.media2.SkinStatTracker;

import app.util6.DebugViewHelper;
import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import app.util6.Vector2D;
import app.util7.DensityUtil;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.helper.FaceRectDetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.adapter.AutoReshapeAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.autoreshape.AutoReshapeBean;
import com.welnolix.perfectme.bean.autoreshape.BaseReshapeValue;
import com.welnolix.perfectme.bean.autoreshape.DisplayItem;
import com.welnolix.perfectme.bean.autoreshape.ReshapeValueFactory;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.AutoReshapeRedactInfo;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.step.AutoReshapeRedactStep;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * Plate for the auto-reshape tool; the seek bar, editor, activity and inflated root come from
 * SeekBarPlate.
 */
public class RedactAutoReshapePlate extends SeekBarPlate {
    /**
     * Starts at 5 and is decremented once per call by each helper that reads it.
     */
    private int guardCount = 5;

    @BindView(R.id.controlLayout)
    FrameLayout controlLayout;

    @BindView(R.id.menus_rv)
    SpeedRecyclerView menusRv;

    // multiple body
    @BindView(R.id.multi_body_iv)
    ImageView multiBodyIv;
    @BindView(R.id.segment_add_iv)
    ImageView segmentAddIv;
    @BindView(R.id.segment_delete_iv)
    ImageView segmentDeleteIv;

    /**
     * Root of the inflated stub, cast in initViews.
     */
    ConstraintLayout constraintLayout;

    /**
     * Menu adapter, created in initMenus; refreshProState checks it for null because pro state can
     * change before the views exist.
     */
    private AutoReshapeAdapter adapter;

    /**
     * True when a pro-only mode with nonzero intensity is in use and the user is not pro;
     * isProUsed reports it.
     */
    private boolean proEnabled;

    /**
     * While true, updateMultiBody returns at once; a human pick, a multi-body click and onHidden
     * all reset it to false.
     */
    private boolean pendingHuman;

    /**
     * Only the menu provider is built here, from the edit history's config; view fields are bound
     * later, so nothing here may touch them.
     */
    public RedactAutoReshapePlate(RedactActivity activity) {
        super(activity);
        menuProvider = ReshapeItemProvider.fromProfile(EditHistory.getInstance().getConfig());
    }
    /**
     * Created lazily on the first delete request and reused for every later one.
     */
    private MessageDialog confirmDialog;

    @Override
    protected int getStubId() {
        return R.id.cl_auto_reshape_container;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.redact_auto_reshape_plate_control;
    }

    @Override
    protected int getCancelButtonId() {
        return 0;
    }

    @Override
    protected int getSeekBarId() {
        return R.id.redact_auto_reshape_plate_tool_view;
    }

    @Override
    protected int getStepType() {
        return RedactType.AUTO_RESHAPE;
    }

    @Override
    protected void initViews() {
        // Throws ClassCastException if the stub's root is not a ConstraintLayout.
        constraintLayout = (ConstraintLayout) rootView;
        seekBar.setSeekBarListener(seekBarListener);
        // The seek bar listener is attached first, then the mode menu is built.
        initMenus();
    }

    /**
     * Shows the guide at most once per plate instance, tracked by tipShown, and only when the
     * activity has guides enabled. The delayed block reads the seek bar's screen position after
     * 400 ms, once layout has settled, and bails out if the activity has finished meanwhile.
     */
    private void checkShowGuide() {
        if (activity.guideEnabled && !tipShown) {
            tipShown = true;
            activity.setGuideShowing(true);
            seekBar.postDelayed(() -> {
                if (isActivityFinished()) {
                    return;
                }
                int[] seekBarLoc = new int[2];
                seekBar.getLocationOnScreen(seekBarLoc);
            }, 400L);
        }
    }

    private boolean tipShown;

    /**
     * Makes sure an edit has a target segment. It first tries to select the selected body's
     * segment under the playhead; failing that, it taps the add button, which goes through
     * addClickListener, so currentSegment can still end up null if the decoder is not prepared or
     * the free gap is too short.
     */
    private void ensureSegment() {
        if (currentSegment == null) {
            if (editor != null && selectSegmentAt(getCurrentTime())) {
                updateSegmentViews();
                return;
            }
            segmentAddIv.callOnClick();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The bar stays hidden until a mode is chosen; updateSeekBar shows it again.
        seekBar.setVisibility(View.INVISIBLE);
        checkShowGuide();
        showHumanView();

        // The body's segments are shown before selection so that the highlight applied by
        // selectSegmentAt lands on visible entries.
        showBodySegments(RedactStatus.selectedBody, true, -1);
        selectSegmentAt(getCurrentTime());
        updateSegmentViews();
        updateMenuSelection();
        refreshToolView();
        // The add and delete listeners are attached only while shown; onHidden removes them.
        segmentAddIv.setOnClickListener(addClickListener);
        segmentDeleteIv.setOnClickListener(deleteClickListener);
        // Seeds the local history before refreshUndoRedo, so the buttons start from the committed
        // state.
        pushInitialStep();
        refreshUndoRedo();
        refreshProState(true);
        // While the panel is visible the filter is always on, whatever the segments hold.
        updateEffectEnabled(true);

        SkinStatTracker.getInstance().reportClick("bodyreshape");
        EventLogger.logResourceKeyValue("v_body_magic_enter","videoeditor");
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        if (editor != null) {
            // The editor's duration is passed as the lookup time for the cached body data.
            updateMultiBody(editor.getDuration());
        }
    }

    @Override
    public void onTimeChanged(long currentTime) {
        if (!isVisible() || isActivityFinished()) {
            return;
        }
        // Deselection runs before selection, so leaving one segment and entering another in a
        // single tick updates both, and the views refresh only when either call changed something.
        boolean hide = deselectOutOfTime(currentTime);
        boolean show = selectSegmentAt(currentTime);
        if (!show && !hide) {
            return;
        }
        updateSegmentViews();
    }

    @Override
    public void onUndo(BasicsRedactStep last, BasicsRedactStep current) {
        if (!isVisible()) {
            // While hidden, this plate reacts only when the step being undone is an auto-reshape
            // step and the new top is null or also an auto-reshape step; it then restores the
            // activity's step directly, because the local stacker is empty outside the panel.
            if (!(last instanceof AutoReshapeRedactStep & (current == null || current instanceof AutoReshapeRedactStep))) {
                return;
            }
            revertToStep((AutoReshapeRedactStep) current);
            refreshPro();
            return;
        }
        // While visible, undo walks the local stacker and then re-derives the selection at the
        // playhead, because the restored segments may no longer cover it.
        revertToStep((AutoReshapeRedactStep) stepStacker.prev());
        long curTime = getCurrentTime();
        deselectOutOfTime(curTime);
        selectSegmentAt(curTime);
        refreshUndoRedo();
        refreshPro();
        updateAllViews();
    }

    @Override
    public void onRedo(BasicsRedactStep step) {
        if (!isVisible()) {
            // While hidden, only a null or auto-reshape step is restored; any other step type
            // belongs to another plate.
            if (step == null || step instanceof AutoReshapeRedactStep) {
                revertToStep((AutoReshapeRedactStep) step);
                refreshPro();
            }
            return;
        }
        // Same sequence as visible undo, but stepping forward in the local stacker.
        revertToStep((AutoReshapeRedactStep) stepStacker.next());
        long curTime = getCurrentTime();
        deselectOutOfTime(curTime);
        selectSegmentAt(curTime);
        refreshUndoRedo();
        refreshPro();
        updateAllViews();
    }

    @Override
    public boolean onBack() {
        boolean touched = super.onBack();

        // Discards the panel's uncommitted edits by rebuilding the pool from the activity's
        // committed step before the local history is dropped.
        AutoReshapeRedactStep current = (AutoReshapeRedactStep) activity.peekStep(getStepType());
        revertToStep(current);

        stepStacker.clear();
        refreshPro();
        return touched;
    }

    /**
     * Local undo history while the panel is open; its first entry is the activity's committed
     * step, which may be null, and it is cleared on back and on done.
     */
    private StepStacker stepStacker = new StepStacker();

    /**
     * Makes the pool match a snapshot. A null step or a null segment list deletes every
     * auto-reshape segment. Otherwise each snapshot segment whose id is already pooled is updated
     * in place, and the others are added; then pooled ids missing from the snapshot are deleted.
     * Example: pool ids {1,2}, snapshot ids {2,3} gives 2 updated, 3 added and 1 deleted.
     */
    private void revertToStep(AutoReshapeRedactStep step) {
        // The body is switched first, because restoreAddSegment and the timeline calls depend on
        // RedactStatus.selectedBody.
        switchBodyForStep(step);
        // Ids are captured before any additions, so segments restored below are never considered
        // for deletion.
        List<Integer> segmentsId = RedactSegmentPool.getInstance().findAutoReshapeRedactSegmentsId();
        if (step == null || step.segments == null) {
            for (Integer id : segmentsId) {
                deleteSegment(id);
            }
            // When hidden, this leaves the filter on only if some segment is non-default.
            updateEffectEnabled(isVisible());
            updateAllViews();
            editor.requestRender();
            return;
        }
        List<RedactSegment<AutoReshapeRedactInfo>> segments = step.segments;
        for (RedactSegment autoReshapeRedactSegment : segments) {
            boolean find = false;
            for (int segment : segmentsId) {
                if (autoReshapeRedactSegment.id == segment) {
                    restoreUpdateSegment(autoReshapeRedactSegment);
                    find = true;
                    break;
                }
            }
            if (!find) {
                restoreAddSegment(autoReshapeRedactSegment);
            }
        }
        for (Integer id : segmentsId) {
            if (!step.hasId(id)) {
                deleteSegment(id);
            }
        }
        updateEffectEnabled(isVisible());
        editor.requestRender();
    }

    private void restoreAddSegment(RedactSegment segment) {
        RedactSegment autoReshapeRedactSegment = segment.copy(true);
        RedactSegmentPool.getInstance().addAutoReshapeRedactSegment(autoReshapeRedactSegment);
        // The timeline entry is marked as belonging to the current body only when it targets the
        // selected body and the panel is visible.
        int curBody = ((AutoReshapeRedactInfo) segment.editInfo).targetIndex;
        boolean addedForCurrent = curBody == RedactStatus.selectedBody && isVisible();
        activity.getStepInfoView().addSegmentDetailed(segment.id,
                segment.startTime,
                segment.endTime,
                editor.getPosition(),
                addedForCurrent,
                false);
        // The delete button only exists in the visible UI, so it is refreshed only then.
        if (isVisible()) {
            updateDeleteButton();
        }
    }

    /**
     * Updates the pooled segment in place rather than replacing it, so currentSegment and timeline
     * references stay valid. The id is assumed to be pooled, which revertToStep ensures by passing
     * only ids it found in the pool.
     */
    private void restoreUpdateSegment(RedactSegment segment) {
        RedactSegment curSegment = RedactSegmentPool.getInstance().findAutoReshapeRedactSegment(segment.id);
        AutoReshapeRedactInfo curInfo = (AutoReshapeRedactInfo) curSegment.editInfo;
        curInfo.updateRedactInfo((AutoReshapeRedactInfo) segment.editInfo);
        curSegment.startTime = segment.startTime;
        curSegment.endTime = segment.endTime;
        // When the updated segment is the selected one, the bar and the remembered slider position
        // are resynced to the restored intensity.
        if (this.currentSegment != null && segment.id == this.currentSegment.id) {
            updateSeekBar();
            saveInfoProgress((AutoReshapeRedactInfo) segment.editInfo);
        }
        activity.getStepInfoView().modifySegment(segment.id, segment.startTime, segment.endTime);
    }

    private void updateDeleteButton() {
        // Deleting needs a selected segment.
        segmentDeleteIv.setEnabled(this.currentSegment != null);
    }

    private void updateSegmentViews() {
        updateSeekBar();
        updateDeleteButton();
    }

    private void refreshUndoRedo() {
        // Mirrors the local stacker, not the activity's global history.
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * With no selected segment, the menu shows NONE, the bar is zeroed and reshapeValue is
     * cleared. Otherwise reshapeValue and the menu highlight follow the segment's own mode, while
     * the modeType field is left as it is.
     */
    private void updateMenuSelection() {
        if (this.currentSegment == null) {
            adapter.selectType(ReshapeValueFactory.AutoReshapeType.NONE);
            seekBar.setProgress(0);
            reshapeValue = null;
            return;
        }
        reshapeValue = ReshapeValueFactory.getReshapeValueAdapter(((AutoReshapeRedactInfo) this.currentSegment.editInfo).modeType);
        adapter.selectType(((AutoReshapeRedactInfo) this.currentSegment.editInfo).modeType);
    }
    private View.OnClickListener addClickListener = view -> {
        // Taps are ignored until the decoder is prepared, since the new segment's end time comes
        // from the editor's position.
        if (editor == null || !editor.isDecoderPrepared()) {
            return;
        }
        ThreadUtil.postOnMainDelayed(() -> {
            if (isActivityFinished()) {
                return;
            }
            isVisible();
        }, 500L);
        // Views refresh only when a segment was actually created; addNewSegment returns false
        // after showing the too-short toast.
        if (addNewSegment()) {
            updateSegmentViews();
        }
    };
    private View.OnClickListener deleteClickListener = view -> {
        // Nothing is selected, so there is nothing to delete.
        if (this.currentSegment == null) {
            return;
        }
        // Pauses first so the playhead, and with it the selection, cannot move while the dialog is
        // open.
        activity.pauseVideo();
        showDeleteDialog();
    };

    private void showDeleteDialog() {
        if (confirmDialog == null) {
            (confirmDialog = new MessageDialog(activity)).setLayout(R.layout.dialog_confirm_layout).setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onPositiveClick() {
                    // The selection may have changed or been cleared while the dialog was open, so
                    // it is checked again at confirm time.
                    if (currentSegment == null) {
                        return;
                    }
                    deleteSegment(currentSegment.id);
                    // The deletion is recorded so that undo can bring the segment back.
                    pushCurrentStep();
                    editor.requestRender();
                    refreshPro();
                }

                @Override
                public void onNegativeClick() {}
            });
        }
        confirmDialog.show();
    }

    private void saveProgress() {
        // Stores the bar's raw position under the selected body and the active mode, which
        // getSavedProgress reads back; nothing is stored when no mode is active.
        if (reshapeValue != null) {
            int progress = seekBar.getProgress();
            // The per-body map is created on first use.
            Map<String, Integer> mapType = (Map<String, Integer>) valueMap.get(RedactStatus.selectedBody);
            if (mapType == null) {
                mapType = new HashMap<>();
                valueMap.put(RedactStatus.selectedBody, mapType);
            }
            mapType.put(reshapeValue.getModeType(), progress);
        }
    }

    /**
     * Converts an intensity to a bar position on a half-range scale and remembers it for the
     * selected body and the info's mode. Example: max 100 and intensity 0.6 give 0.6 * 50 = 30.
     * The halving is integer division, so a max of 101 also uses 50.
     */
    private void saveInfoProgress(AutoReshapeRedactInfo info) {
        if (info == null) {
            return;
        }
        int max = seekBar.getSeekBarMax();
        int progress = (int) (info.intensity * (max / 2));
        Map<String, Integer> mapType = (Map<String, Integer>) valueMap.get(RedactStatus.selectedBody);
        if (mapType == null) {
            mapType = new HashMap<>();
            valueMap.put(RedactStatus.selectedBody, mapType);
        }
        mapType.put(info.modeType, progress);
    }

    /**
     * Keeps the playhead inside the selected segment: when the timeline's time lies outside it,
     * the timeline scrolls to a time clamped to the segment's range.
     */
    private void seekIntoCurrentSegment() {
        if (this.currentSegment == null || editor == null) {
            return;
        }
        long position = activity.getStepInfoView().getCurrentTime();
        if (!this.currentSegment.isTimeInSegment(position)) {
            activity.getStepInfoView().scrollSeekBarClamped(
                    position,
                    this.currentSegment.startTime,
                    this.currentSegment.endTime
            );
        }
    }

    @Override
    public void onSegmentTimeChanged(int id, long startTime, long endTime) {
        // Only edits to the selected segment's bounds are taken up here.
        if (currentSegment == null || currentSegment.id != id) {
            return;
        }
        currentSegment.startTime = startTime;
        currentSegment.endTime = endTime;
        // Pulls the playhead back inside the resized segment, then records the new bounds for
        // undo.
        seekIntoCurrentSegment();
        pushCurrentStep();
    }

    /**
     * Shows or hides in the timeline every auto-reshape segment of one body; the last argument is
     * passed straight through to showSegments.
     */
    private void showBodySegments(int targetIndex, boolean show, int segmentId) {
        List<Integer> segments = RedactSegmentPool.getInstance().findAutoReshapeRedactSegmentsId(targetIndex);
        activity.getStepInfoView().showSegments(segments, show, segmentId);
    }

    private boolean autoSelectEnabled = true;

    @Override
    public void onPlayStart() {
        super.onPlayStart();
        // While visible, starting playback turns automatic selection off.
        if (!isVisible()) {
            return;
        }
        autoSelectEnabled = false;
    }

    @Override
    public boolean isFrameReady(long time) {
        // While visible, a frame counts as ready only once CacheManager holds body data for that
        // time, which updateMultiBody needs. When hidden, every frame is ready.
        if (isVisible() && CacheManager.getInstance().getColorAt(time) == null) {
            return false;
        }
        return true;
    }

    @Override
    public void onSeekProgress(long time, long rangeStart, long rangeEnd, long duration) {
        super.onSeekProgress(time, rangeStart, rangeEnd, duration);
        // Skipped while the editor reports an active seek. Visibility and activity state are
        // checked again inside the posted block, because they can change before it runs on the
        // main thread.
        if (!editor.isSeeking() && isVisible() && !isActivityFinished()) {
            ThreadUtil.runOnMain(() -> {
                if (!isActivityFinished() && isVisible() && deselectOutOfTime(time)) {
                    updateSegmentViews();
                }
            });
        }
    }

    @Override
    public void onPlayEnd() {
        if (!isActivityFinished()) {
            isVisible();
        }
    }

    @Override
    public void onSeek(long position) {
        if (isActivityFinished()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        // Body markers use the seek position, while selection uses the timeline's current time.
        ThreadUtil.runOnMain(() -> {
            updateMultiBody(position);
            if (this.selectSegmentAt(getCurrentTime())) {
                updateSegmentViews();
            }
        });
    }

    @Override
    public void onSave() {
        // If body picking is active, a simulated tap runs onMultiBodyClick and turns it off.
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    /**
     * Shows the sub menu only in a colour mode.
     */
    protected void refreshToolView() {
        // Missing sub menus are tolerated; the view is looked up on each call.
        View subMenu = findView(getSubMenuId());
        if (subMenu != null) {
            subMenu.setVisibility(isColorMode() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Pro state on activation comes from the activity's committed step rather than from the
        // pool.
        refreshProFromStep();
    }

    public void onEditCheck() {
        isInflated();
    }

    @Override
    public void onProStateChanged() {
        // Pro state is refreshed only once the plate's views exist.
        if (isInflated()) {
            // Before inflation the adapter and views do not exist.
            refreshPro();
        }
    }

    @Override
    public void onDone() {
        // The local snapshot is committed before super.onDone, so the activity's history holds it
        // when the base class finishes.
        pushLastStep();
        super.onDone();
        refreshPro();
        logDone();
    }

    public int getToolSize() {
        // Fixed value; unlike getSubToolSize it does not depend on the mode.
        return 35;
    }

    public int getCurrentSubToolSize() {
        return getSubToolSize();
    }

    private void pushLastStep() {
        // Captured before the clear below, which would otherwise lose it.
        BasicsRedactStep last = stepStacker.peekCurrent();

        stepStacker.clear();
        // Commits only when the latest snapshot is a different object from the activity's top
        // step; if no edit happened, the top entry is the committed step pushed in onShow, and
        // pushing it again would duplicate it.
        if (last != null && last != activity.peekStep(getStepType())) {
            activity.pushStep(last);
        }
    }

    public int getSubToolSize() {
        // 34 for the colour modes Whiten and Tanned, 2 for every other mode.
        if (isColorMode()) {
            return 34;
        }
        return 2;
    }

    @Override
    public void onContrastTouch(MotionEvent e) {
        if (editor != null) {
            // Press-and-hold comparison: the filter is off while the finger is down and back on at
            // release; other actions are ignored.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                editor.getAutoReshapeFilter().setEnabled(false);
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                editor.getAutoReshapeFilter().setEnabled(true);
            }
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Hiding the marker view also clears its rectangles.
        setHumanViewVisible(false);
        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        showBodySegments(RedactStatus.selectedBody, false, -1);
        // Selection, pending-human flag and remembered slider positions are reset, so the next
        // onShow starts from the pool alone.
        currentSegment = null;
        pendingHuman = false;
        valueMap.clear();
        // After hiding, the filter stays on only if some segment holds a non-default edit.
        updateEffectEnabled(false);
    }

    @Override
    public boolean isProUsed() {
        return proEnabled;
    }

    @Override
    public String[] collectProLogs(List currentSegmentList, List duplicateSegmentList, boolean touched) {
        // Returns a fixed one-element array whatever the arguments.
        return new String[]{"视频_一键塑形"};
    }

    @Override
    protected void clearClickListeners() {
        super.clearClickListeners();
        // The base class clears the listeners first; the multi-body click handler is then
        // installed again.
        multiBodyIv.setOnClickListener(view -> onMultiBodyClick());
    }

    @Override
    protected void clearSelectListener() {
        super.clearSelectListener();
        // Handles a tap on a detected body. Body picking is always scheduled to close after 500
        // ms. A non-negative index that differs from the selected body swaps which body's segments
        // the timeline shows, reselects the segment under the playhead for the new body, stores
        // that segment's intensity as the remembered slider position, and records a step so undo
        // returns to the previous body.
        activity.getMultiHumanMarkView().setHumanSelectListener(selectedBody -> {
            pendingHuman = false;
            delayToggleMultiBody();
            if (selectedBody >= 0 && RedactStatus.selectedBody != selectedBody) {
                activity.pauseVideo();
                showBodySegments(RedactStatus.selectedBody, false, -1);
                showBodySegments(selectedBody, true, -1);
                RedactStatus.selectedBody = selectedBody;
                // The old selection belongs to the previous body, so it is cleared before
                // selecting again.
                currentSegment = null;
                activity.getMultiHumanMarkView().setSelectRect(selectedBody);
                selectSegmentAt(getCurrentTime());
                updateSegmentViews();
                RedactSegment segment = currentSegment;
                if (segment != null) {
                    saveInfoProgress((AutoReshapeRedactInfo) segment.editInfo);
                }
                updateMenuSelection();
                pushCurrentStep();
            }
        });
    }

    private void showHumanView() {
        setHumanViewVisible(true);
        activity.getMultiHumanMarkView().setCanSwitchHuman(true);
    }

    private void setHumanViewVisible(boolean show) {
        activity.getMultiHumanMarkView().setVisibility(show ? View.VISIBLE : View.GONE);
        // Puts the marker view into body mode rather than face mode.
        activity.getMultiHumanMarkView().setFace(false);
        if (!show) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    private void pushInitialStep() {
        AutoReshapeRedactStep curStep = (AutoReshapeRedactStep) activity.peekStep(getStepType());
        // May push null when nothing was committed yet; revertToStep treats null as no segments on
        // body 0.
        stepStacker.push(curStep);
    }

    /**
     * 更新多人 人体选择
     */
    private void switchBodyForStep(AutoReshapeRedactStep step) {
        // Runs only while guardCount is above 5; the counter is then clamped
        if (guardCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].greaterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0F - ratio));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        // A null step maps to body 0.
        int targetIndex;
        if (step == null) {
            targetIndex = 0;
        } else {
            targetIndex = step.person;
        }
        // The body is already selected, so nothing changes.
        if (targetIndex == RedactStatus.selectedBody) {
            return;
        }
        // When hidden, only the global selection changes; there is no UI to update.
        if (!isVisible()) {
            RedactStatus.selectedBody = targetIndex;
            return;
        }
        // When visible, the switch is made noticeable: playback pauses, zoom resets, the timeline
        // swaps to the target body's segments, body markers are shown with switching blocked, and
        // a toast names the body.
        activity.pauseVideo();
        activity.resetZoom();
        showBodySegments(RedactStatus.selectedBody, false, -1);
        showBodySegments(targetIndex, true, -1);
        RedactStatus.selectedBody = targetIndex;
        multiBodyIv.setSelected(true);
        updateMultiBody(editor.getDuration());
        activity.getMultiHumanMarkView().setCanSwitchHuman(false);
        // The body index is shown 1-based, so index 0 reads as body 1.
        String info = String.format(getStringRes(R.string.redact_multi_body_tips), targetIndex + 1);
        activity.showTimedToast(true, info);
        // The old selection belonged to the previous body.
        currentSegment = null;
        // Unblocks switching and hides the markers and toast after 500 ms.
        delayHideMultiBodyTip();
    }

    private void updateAllViews() {
        // Refreshes the bar value, the menu selection and the bar's visibility, in that order.
        updateSeekBar();
        updateMenuSelection();
        updateSeekBarVisibility();
    }

    private void pushCurrentStep() {
        // Snapshots every auto-reshape segment of every body as copies, together with the selected
        // body, so undo restores both the edits and which body was being edited.
        List<RedactSegment<AutoReshapeRedactInfo>> origin = RedactSegmentPool.getInstance().getAutoReshapeRedactSegmentList();
        List<RedactSegment<AutoReshapeRedactInfo>> segments = new ArrayList<>(origin.size());
        for (RedactSegment<AutoReshapeRedactInfo> segment : origin) {
            segments.add(segment.copy(true));
        }
        AutoReshapeRedactStep step = new AutoReshapeRedactStep(getStepType(), segments, RedactStatus.selectedBody);
        stepStacker.push(step);
        refreshUndoRedo();
    }

    private void onMultiBodyClick() {
        // Incrementing the counter cancels any toggle that delayToggleMultiBody has already
        // scheduled.
        requestCounter++;
        pendingHuman = false;
        // Turning picking on pauses playback, resets zoom and draws body rectangles; turning it
        // off clears them first.
        if (!multiBodyIv.isSelected()) {
            multiBodyIv.setSelected(true);
            activity.pauseVideo();
            activity.resetZoom();
            updateMultiBody(editor.getDuration());
        } else {
            multiBodyIv.setSelected(false);
            activity.getMultiHumanMarkView().setRects(null);
            updateMultiBody(editor.getDuration());
        }
    }

    /**
     * Token that identifies the latest delayed toggle; it is shared with onMultiBodyClick.
     */
    private int requestCounter;

    private void delayToggleMultiBody() {
        // Runs only while guardCount is above 5; the counter is then clamped
        if (guardCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].greaterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0F - ratio));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        // Only the latest scheduled toggle fires. Example: a toggle is scheduled with id 3, then a
        // manual tap raises the counter to 4, so the runnable sees 4 ≠ 3 and does nothing.
        int requestId = ++requestCounter;
        ThreadUtil.postOnMainDelayed(() -> {
            if (!isVisible() || isActivityFinished()) {
                return;
            }
            if (this.requestCounter != requestId) {
                return;
            }
            multiBodyIv.callOnClick();
        }, 500L);
    }

    /**
     * Token for the latest delayed tip hide.
     */
    private int tipCounter;

    private void delayHideMultiBodyTip() {
        // Runs only while guardCount is above 5; the counter is then clamped
        if (guardCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    input.close();
                    output.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        // A newer body switch replaces any earlier hide request, so only the last one clears the
        // tip, markers and selection state.
        int requestId = ++tipCounter;
        ThreadUtil.postOnMainDelayed(() -> {
            if (isVisible() && !isActivityFinished() && requestId == tipCounter) {
                multiBodyIv.setSelected(false);
                activity.showTimedToast(false, null);
                activity.getMultiHumanMarkView().setRects(null);
                activity.getMultiHumanMarkView().setCanSwitchHuman(true);
            }
        }, 500L);
    }

    private void deleteSegment(int id) {
        // Runs only while guardCount is above 5; the counter is then clamped
        if (this.guardCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].greaterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float ratio = dist * 1.0F / 5;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0F - ratio));
                        int alphaBits = blended.alpha << 24;
                        pixels[808] = blended.red << 16 | alphaBits | blended.green << 8 | blended.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2D.distance(x, y, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float averageRed = average.red;
                        float inverse = 1.0F - ratio;
                        int red = average.red = (int) (averageRed * inverse);
                        int green = average.green = (int) (average.green * inverse);
                        int blue = average.blue = (int) (average.blue * inverse);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        if (--this.guardCount > 5) {
            this.guardCount = 5;
        }
        // Removes the segment from the pool, clears the selection when the deleted segment was
        // selected, then drops its timeline entry; the buttons refresh only while visible.
        RedactSegmentPool.getInstance().deleteAutoReshapeRedactSegment(id);
        if (this.currentSegment != null && this.currentSegment.id == id) {
            this.currentSegment = null;
        }
        activity.getStepInfoView().removeSegment(id);
        if (isVisible()) {
            updateSegmentViews();
        }
    }

    private void logDone() {
        // The done event is always logged; the per-mode event is added only when a mode other than
        // NONE was active.
        EventLogger.logResourceKeyValue("v_body_magic_done","videoeditor");
        if (reshapeValue != null && !reshapeValue.getModeType().equals("NONE")) {
            EventLogger.logResourceKeyValue(
                    String.format("v_body_magic_%s_apply", reshapeValue.getModeType()),
                    "resources");
        }
    }

    /**
     * Built in the constructor and read once in initMenus.
     */
    private ReshapeItemProvider menuProvider;
    /**
     * Maps a body index to a map from mode type to raw bar position; it is emptied in onHidden.
     */
    private Map<Integer, Map<String, Integer>> valueMap = new HashMap<>();

    /**
     * Returns the remembered bar position for the selected body and active mode. It falls back to
     * 50 when either map entry is missing, and to 0 when no mode is active.
     */
    private int getSavedProgress() {
        if (reshapeValue != null) {
            Map<String, Integer> integerMap = valueMap.get(RedactStatus.selectedBody);
            if (integerMap == null) {
                return 50;
            }
            Integer value = integerMap.get(reshapeValue.getModeType());
            if (value == null) {
                return 50;
            }
            return value;
        }
        return 0;
    }

    public long getCurrentTime() {
        // The timeline's time, not the editor's decoder position.
        return activity.getStepInfoView().getCurrentTime();
    }

    private void initMenus() {
        List<DisplayItem> displayItems = menuProvider.getDisplayItems();
        adapter = new AutoReshapeAdapter(activity);
        adapter.setItems(displayItems);
        adapter.setListener(adapterListener);
        menusRv.setLayoutManager(new CenterLinearLayoutManager(activity, CenterLinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(adapter);
        // Item spacing depends on the item count, so the decoration is added after the items are
        // known.
        addMenuDecoration(displayItems.size());
    }

    private void addMenuDecoration(int size) {
        int spaBd = DensityUtil.dp(74.0f);
        int screenWidth = DebugViewHelper.getScreenWidth();
        int spaFD = DensityUtil.dp(10.0f);
        // Spreads the items across the screen. Example: if dp(74) is 222 px, dp(10) is 30 px and
        // the screen is 1080 px wide, 4 items give (1080 - 888 - 60) / 4 = 33 px between items and
        // 63 px at each edge. When the items are too many to fit, the gap drops to the minimum of
        // 6.
        int spaM = (screenWidth - size * spaBd - spaFD * 2) / size;
        spaM = Math.max(6, spaM);
        menusRv.addItemDecoration(new HorizontalDecoration(spaM, spaFD + spaM, spaFD + spaM));
    }

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        // Only every second progress callback is applied
        private int skipSeek = 0;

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
            // The final position is applied in full, as a fraction of the bar's max.
            applyIntensity(seekBar.getProgress() * 1f / seekBar.getMax());
            activity.setTopBarEnabled(false);
            // The position is remembered before the segment check, so it persists even when no
            // segment exists.
            saveProgress();
            if (currentSegment == null) {
                // With no segment to edit, the bar snaps back, which updateSeekBar turns into 0.
                updateSeekBar();
                return;
            }
            // One undo step per drag, recorded at release rather than on each progress change.
            pushCurrentStep();
            refreshPro();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // skipSeek alternates 1, 0, 1, 0, so the first, third and later odd callbacks are
            // applied; the final value is still applied in onTouchEnd.
            skipSeek = (skipSeek + 1) % 2;
            if (skipSeek == 0) {
                return;
            }
            applyIntensity(progress * 1f / seekBar.getMax());
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            activity.setTopBarEnabled(true);
            // Gives the drag a target segment before any progress arrives.
            ensureSegment();
        }
    };

    /**
     * Writes a 0..1 fraction into the selected segment's intensity and its bean, then re-renders.
     * It does nothing without a chosen mode or a selected segment.
     */
    private void applyIntensity(float progress) {
        if (TextUtils.isEmpty(modeType)) {
            return;
        }
        if (currentSegment == null || editor == null) {
            return;
        }
        ((AutoReshapeRedactInfo) currentSegment.editInfo).intensity = progress;
        ((AutoReshapeRedactInfo) currentSegment.editInfo).autoReshapeBean.updateValue(reshapeValue, progress);
        editor.requestRender();
    }

    private boolean deselectOutOfTime(long position) {
        // Returns true only when a selection existed and the position left it; its timeline
        // highlight is removed too.
        if (currentSegment != null && !currentSegment.isTimeInSegment(position)) {
            activity.getStepInfoView().showSegment(currentSegment.id, false);
            currentSegment = null;
            return true;
        }
        return false;
    }

    private boolean selectSegmentAt(long position) {
        RedactSegment<AutoReshapeRedactInfo> curSegment =
                RedactSegmentPool.getInstance().findContainTimeAutoReshapeRedactSegment(position,
                        RedactStatus.selectedBody);
        // Returns true only when a different segment of the selected body covers the position.
        // When none covers it, the existing selection is kept, which is why callers run
        // deselectOutOfTime first.
        if (curSegment != null && curSegment != currentSegment) {
            if (currentSegment != null) {
                activity.getStepInfoView().showSegment(currentSegment.id, false);
            }
            currentSegment = curSegment;
            activity.getStepInfoView().showSegment(currentSegment.id, true);
            return true;
        }
        return false;
    }

    /**
     * While showing, the filter is forced on and false is returned. Otherwise the filter is
     * enabled only if some segment with info is non-default, so an empty pool turns it off, and
     * true is returned.
     */
    private boolean updateEffectEnabled(boolean showing) {
        boolean edited = false;
        if (showing) {
            editor.getAutoReshapeFilter().setEnabled(true);
            return false;
        }
        for (RedactSegment segment : RedactSegmentPool.getInstance().getAutoReshapeRedactSegmentList()) {
            BasicsRedactInfo editInfo = segment.editInfo;
            if (editInfo == null) {
                continue;
            }
            if (!((AutoReshapeRedactInfo) editInfo).isDefault()) {
                edited = true;
            }
            if (edited) {
                break;
            }
        }
        editor.getAutoReshapeFilter().setEnabled(edited);
        return true;
    }

    protected int getSubMenuId() {
        return R.id.ll_sub_menu;
    }

    private void updateMultiBody(long position) {
        // Body markers are left alone while a human pick is pending.
        if (pendingHuman) {
            return;
        }
        ShapeData shapeData = CacheManager.getInstance().getColorAt(position);
        FaceFrame faceFrame = CacheManager.getInstance().getFrameAt(position);
        // checked needs cached body data with at least one body.
        boolean checked = shapeData != null && shapeData.count >= 1;
        if (multiBodyIv.isSelected()) {
            activity.showUseTip(false, null);
        } else {
            // The no-body tip appears only when data exists and reports zero bodies; missing data
            // hides the tip.
            activity.showUseTip(shapeData != null && shapeData.count == 0, getStringRes(R.string.noBodyDetected));
        }
        if (!checked) {
            activity.getMultiHumanMarkView().setRects(null);
            multiBodyIv.setVisibility(View.INVISIBLE);
            // With no bodies, active picking is turned off and the method returns.
            if (multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(false);
                return;
            }
        } else {
            // The multi-body button appears only with two or more bodies; one body still counts as
            // checked, but the button stays hidden.
            multiBodyIv.setVisibility(shapeData.count > 1 ? View.VISIBLE : View.INVISIBLE);
            if (multiBodyIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
                // Rectangles are drawn from the face frame, when present, and the body points,
                // scaled to the editor's size.
                activity.getMultiHumanMarkView().setRects(FaceRectDetector.detectFaceRects(faceFrame != null ? faceFrame.toFloatArray() : null, shapeData.getPoints(), editor.getWidth(), editor.getHeight()));
            }
        }
    }

    private boolean addNewSegment() {
        // Runs only while guardCount is above 5; the counter is then clamped
        if (guardCount > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            points.add(new Point(0.0, 0.0));
            double size;
            points.add(new Point(size = 100, 0.0));
            points.add(new Point(size, size));
            points.add(new Point(0.0, size));
            points.add(new Point(200.0, 200.0));
            points.add(new Point(100.0, 400.0));
            points.add(new Point(200.0, 400.0));
            points.add(new Point(300.0, 300.0));
            for (Point point : points) {
                point.x = Math.min(size, Math.max(0.0, point.x));
                point.y = Math.min(size, Math.max(0.0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(triangles);
            List<Float> values = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(EditHistory.getInstance().getCurrentBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int base = i * 6;
                canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 2),
                        values.get(base + 3), paint);
                canvas.drawLine(values.get(base + 2), values.get(base + 3), values.get(base + 4),
                        values.get(base + 5), paint);
                canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 4),
                        values.get(base + 5), paint);
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        // A body's first segment starts at 0; later ones start at the timeline's current time.
        long startTime = RedactSegmentPool.getInstance().findAutoReshapeRedactSegmentsId(RedactStatus.selectedBody).isEmpty() ? 0L : activity.getStepInfoView().getCurrentTime();
        long curTime = editor.getPosition();
        RedactSegment<AutoReshapeRedactInfo> nextSegment = RedactSegmentPool.getInstance().findNextAutoReshapeRedactSegment(startTime, RedactStatus.selectedBody);
        // The segment runs to the start of the next segment of this body, or to the editor's
        // position when there is none.
        long endTime = nextSegment == null ? curTime : nextSegment.startTime;
        // Segments shorter than 100000 time units are rejected, with a toast formatted with 0.1.
        // Example: start 2000000 and next segment at 2050000 leave 50000, so the toast shows and
        // false is returned.
        if (endTime - startTime < 100000.0F) {
            ToastUtil.showToast(String.format(getStringRes(R.string.operate_less_than), 0.1F));
            return false;
        }
        RedactSegment contain = RedactSegmentPool.getInstance().findContainTimeAutoReshapeRedactSegment(startTime, RedactStatus.selectedBody);
        RedactSegment<AutoReshapeRedactInfo> segment;
        // Starting inside an existing segment inherits that segment's settings through
        // copy(false), with the new bounds; otherwise a blank NONE info aimed at the selected body
        // is created.
        if (contain != null) {
            segment = contain.copy(false);
            segment.startTime = startTime;
            segment.endTime = (endTime);
        } else {
            segment = new RedactSegment<>();
            segment.startTime = (startTime);
            segment.endTime = endTime;
            AutoReshapeRedactInfo sliderInfo = new AutoReshapeRedactInfo(new AutoReshapeBean(), "NONE", 0f);
            sliderInfo.targetIndex = RedactStatus.selectedBody;
            segment.editInfo = sliderInfo;
        }
        RedactSegmentPool.getInstance().addAutoReshapeRedactSegment(segment);
        activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, curTime, true);
        this.currentSegment = segment;
        // The new segment is selected, then the menu's current mode is applied to it.
        applyModeToSegment();
        return true;
    }

    /**
     * With a non-empty mode that the factory resolves, the segment takes the adapter's mode type
     * and an intensity taken from the remembered bar position over half the bar max. Example: the
     * default 50 with max 100 gives 50 / 50 = 1.0. Otherwise the mode is cleared and the segment's
     * info is replaced by a blank NONE info for the selected body.
     */
    private void applyModeToSegment() {
        BaseReshapeValue adapter = ReshapeValueFactory.getReshapeValueAdapter(modeType);

        if (currentSegment != null && !TextUtils.isEmpty(modeType) && adapter != null) {
            ((AutoReshapeRedactInfo) currentSegment.editInfo).modeType = adapter.getModeType();
            if (reshapeValue != null && !reshapeValue.getModeType().equals("NONE")) {
                EventLogger.logResourceKeyValue(
                        String.format("v_body_magic_%s_click", reshapeValue.getModeType()),
                        "resources");
            }
            reshapeValue = ReshapeValueFactory.getReshapeValueAdapter(((AutoReshapeRedactInfo) currentSegment.editInfo).modeType);
            ((AutoReshapeRedactInfo) currentSegment.editInfo).intensity = getSavedProgress() * 1f / (seekBar.getSeekBarMax() / 2f);
            ((AutoReshapeRedactInfo) currentSegment.editInfo).autoReshapeBean.updateValue(reshapeValue, ((AutoReshapeRedactInfo) currentSegment.editInfo).intensity);
        } else {
            reshapeValue = null;
            modeType = null;
            if (currentSegment != null) {
                currentSegment.editInfo = new AutoReshapeRedactInfo(new AutoReshapeBean(), "NONE", 0f);
                ((AutoReshapeRedactInfo) currentSegment.editInfo).targetIndex = RedactStatus.selectedBody;
            }
        }
    }

    /**
     * Mode chosen in the menu; onItemApplied sets it and applyModeToSegment clears it when it does
     * not resolve.
     */
    private String modeType;

    /**
     * Selected pool segment of the selected body at the playhead, or null.
     */
    private RedactSegment currentSegment;

    /**
     * Value adapter for the active mode, or null with no mode; saving and applying intensity need
     * it.
     */
    private BaseReshapeValue reshapeValue;

    private void refreshPro() {
        // Passes false for cancel; only onShow passes true.
        refreshProState(false);
    }

    private void refreshProState(boolean cancel) {
        // Computed from the pool's current segments.
        proEnabled = hasProEdit() && !ProChecker.isPro();
        activity.updateProState(getStepType(), proEnabled, isVisible(), cancel);
        // Menu items are redrawn only when visible and built.
        if (adapter != null && isVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshProFromStep() {
        proEnabled = stepHasProEdit() && !ProChecker.isPro();
        activity.updateProState(getStepType(), proEnabled, isVisible(), false);
    }

    /**
     * Reports whether the pool holds any non-NONE pro mode with nonzero intensity. modeList skips
     * modes already found; a null pool list counts as no pro edit.
     */
    private boolean hasProEdit() {
        List<RedactSegment<AutoReshapeRedactInfo>> origin = RedactSegmentPool.getInstance().getAutoReshapeRedactSegmentList();
        List<String> modeList = new ArrayList<>();
        if (origin != null) {
            for (RedactSegment<AutoReshapeRedactInfo> segment : origin) {
                AutoReshapeRedactInfo info = segment.editInfo;
                if (info != null) {
                    if (modeList.contains(info.modeType)) {
                        continue;
                    }
                    if ("NONE".equals(info.modeType)) {
                        continue;
                    }
                    if (ReshapeValueFactory.proItem(info.modeType) && info.intensity != 0) {
                        modeList.add(info.modeType);
                    }
                }
            }
        }
        return !modeList.isEmpty();
    }

    /**
     * Same test as hasProEdit, applied to the activity's committed step; once a match is found it
     * stays true for the remaining segments.
     */
    private boolean stepHasProEdit() {
        AutoReshapeRedactStep current = (AutoReshapeRedactStep) activity.peekStep(getStepType());
        boolean enabled = false;
        if (current != null && current.segments != null) {
            for (RedactSegment<AutoReshapeRedactInfo> segment : current.segments) {
                AutoReshapeRedactInfo info = segment.editInfo;
                if (enabled || (info != null && !"NONE".equals(info.modeType)
                        && ReshapeValueFactory.proItem(info.modeType)
                        && info.intensity != 0)) {
                    enabled = true;
                }
            }
        }
        return enabled;
    }

    private void checkLayoutChange(String prev) {
        // The layout is refreshed only when the colour-mode state flips. Example: Whiten to Tanned
        // keeps it, while Whiten to any other mode refreshes it.
        if (isColorMode() != isColorType(prev)) {
            // 菜单项发生变化时重新请求view 变更界面布局
            refreshToolView();
        }
    }

    private boolean isColorMode() {
        return isColorType(modeType);
    }

    private boolean isColorType(String modeType) {
        return "Whiten".equals(modeType)
                || "Tanned".equals(modeType);
    }

    private void updateSeekBarVisibility() {
        // An empty mode or NONE hides the bar.
        if (TextUtils.isEmpty(modeType) || TextUtils.equals(modeType, "NONE")) {
            seekBar.setVisibility(View.INVISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bar for a real mode and sets it to intensity times half the bar max, or to 0
     * without a selection. Example: max 100 and intensity 0.8 give 40.
     */
    private void updateSeekBar() {
        if (TextUtils.isEmpty(modeType) || TextUtils.equals(modeType, "NONE")) {
            seekBar.setVisibility(View.INVISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            if (this.currentSegment == null) {
                seekBar.setProgress(0);
            } else {
                float progressFloat = ((AutoReshapeRedactInfo) this.currentSegment.editInfo).intensity;
                int progress = (int) (progressFloat * (seekBar.getSeekBarMax() / 2f));
                seekBar.setProgress(progress);
            }
        }
    }

    private AutoReshapeAdapter.OnReshapeListener adapterListener = new AutoReshapeAdapter.OnReshapeListener() {
        // Pro status is checked on every call, not cached.
        public boolean isProUser() {
            return ProChecker.isPro();
        }

        public boolean isSelectable() {
            return true;
        }

        @Override
        public void onItemApplied(DisplayItem item, boolean isPlaying) {
            // Kept so that checkLayoutChange can compare the old and new colour state.
            String last = modeType;
            modeType = item.type;
            adapter.selectType(modeType);
            // ensureSegment may create a segment through addNewSegment, which already applies the
            // new mode; applyModeToSegment then runs again for an existing selection.
            ensureSegment();
            applyModeToSegment();
            updateSeekBarVisibility();
            updateSeekBar();

            // A step is recorded here only when the isPlaying flag is set.
            if (isPlaying) {
                pushCurrentStep();
            }
            refreshPro();
            editor.requestRender();

            checkLayoutChange(last);
        }

        @Override
        public void onSelect(int selectPos) {
            // Keeps the tapped menu item scrolled into view.
            menusRv.smoothScrollToPosition(selectPos);
        }
    };

    @Override
    public int getBaseMode() {
        // Fixed mode value reported to the base plate.
        return 2;
    }
}
