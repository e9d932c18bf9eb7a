/*
 * Drives the belly-slimming panel of the video editor. The user picks time segments on the
 * timeline and, for each one, sets an automatic intensity (tab 140) or places and sizes a manual
 * circle (tab 141); the values go into the shared RedactSegmentPool before a render is requested.
 * The slider, drag-view and body-selection listeners change currentSegment, and pushStep then
 * snapshots every belly segment into a local StepStacker. Undo, redo and back replay those
 * snapshots through applyStep, which reconciles the pool with the snapshot. onShow seeds that
 * history with the activity's last committed belly step, and onDone hands the top of the history
 * back to the activity.
 */
package com.welnolix.video.plate;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.device.StatsReporter;
import app.device2.ViewUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util2.FaceRectUtil;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;

import app.dialog.MessageDialog;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.Vector2;
import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedLinearLayoutManager;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.plate.adapter.TitleTabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.BellyRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.BellyRedactStep;
import com.welnolix.video.view.operate.specific.BoobOperateView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * 视频瘦肚子
 */
public class RedactBellyPlate extends BaseRedactPlate {
    private int guardCounter = 5;

    @BindView(R.id.vg_control)
    FrameLayout controlLayout;
    @BindView(R.id.sb_progress)
    BidirectionalSeekBar adjustSb;
    @BindView(R.id.iv_split_add)
    ImageView segmentAddIv;
    @BindView(R.id.iv_split_delete)
    ImageView segmentDeleteIv;
    @BindView(R.id.multi_body_iv)
    ImageView multiBodyIv;
    @BindView(R.id.btv_menus)
    SpeedRecyclerView menusRv;

    /**
     * Undo/redo history local to one visit of this panel. onShow seeds it, pushStep appends to it,
     * onBack clears it, and onDone clears it after committing its top entry to the activity.
     */
    private StepStacker stepStacker = new StepStacker();
    /**
     * Drag view for the manual circle. It is created once by ensureOperateView and shown only
     * while the plate is visible with tab 141 selected.
     */
    private BoobOperateView operateView;

    private List<TabBean> tabs;
    private TabAdapter tabAdapter;
    private TabBean currentTab;
    /**
     * Segment that the slider and drag view edit. It is null whenever the timeline cursor is
     * outside every segment of the selected body; slider edits are then ignored, or a touch on the
     * slider creates a segment first.
     */
    private RedactSegment<BellyRedactInfo> currentSegment;

    /**
     * Created on the first delete request and reused for later ones.
     */
    private MessageDialog dialog;
    /**
     * Limits the trial guide step in prepareBrushMask to one run per plate instance.
     */
    private boolean guideShown;
    /**
     * Token for the delayed click scheduled by copyAssetsAndTap. Each increment makes any earlier
     * pending runnable do nothing, and a real tap on the multi-body button increments it too, so
     * such a tap within 500 ms cancels the scheduled click.
     */
    private int touchCount;
    /**
     * Token for the delayed mask reset scheduled by drawTriangulationDebug. Only the runnable
     * whose captured value still equals this field acts.
     */
    private int maskCount;
    /**
     * Result of the last pro check, reported by isProUsed and sent to the activity's pro-state
     * update.
     */
    private boolean proEnabled;

    /**
     * Tab click handler. Returning true lets the adapter accept the selection.
     */
    private BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener = (position, bean, isCover) -> {
        currentTab = bean;
        syncSeekBar();
        // Manual tab: zoom is reset so the drag view lines up with the frame. While paused, the
        // stored circle of the selected segment is restored into the drag view at once.
        if (currentTab.id == 141) {
            activity.resetZoom();
            if (activity.isPlaying()) {
                activity.pauseVideo();
            } else {
                applyOperatePos();
            }
        } else {
            // The automatic tab hides the drag view, because updateOperateVisibility shows it only
            // for tab 141.
            updateOperateVisibility();
        }
        // Re-runs the tip check and the one-time switch to the manual tab against the detection
        // data stored at editor.getDuration().
        if (!this.suppressBodyInfo) {
            updateTabState(DiscoverData.bodyInfo.get(editor.getDuration()));
        }
        StatsReporter.logEvent("belly_" + bean.innerName, "1.4.0", "v_");
        // A second, model-specific event is logged only for preset videos.
        if (activity.presetVideo) {
            StatsReporter.logEvent(String.format("model_belly_%s", bean.innerName), "1.4.0", "v_");
        }
        return true;
    };

    private BidirectionalSeekBar.SeekBarListener seekListener = new BidirectionalSeekBar.SeekBarListener() {

        // The field alternates between 1 and 0, so every second progress callback is dropped. On
        // the first call 0 becomes 1 and the value is applied; on the second call 1 becomes 2 % 2
        // = 0 and the method returns. onTouchEnd still applies the final position.
        private int skipToggle = 0;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if ((skipToggle = ++skipToggle % 2) == 0) {
                return;
            }
            // Progress is normalised by the bar's maximum. With max 100 and progress 40 the
            // intensity becomes 0.4.
            setIntensity((float) progress / seekBar.getMax());
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            // Enables the top bar while the slider is held. The guidelines hide because
            // updateGuidelines checks isTouching.
            activity.setTopBarEnabled(true);
            updateGuidelines();
            // With no segment under the cursor, the touch first tries to select one and otherwise
            // creates one through the add button. This gives the drag a segment to write into.
            if (currentSegment != null) {
                return;
            }
            if (editor != null && selectSegmentAt(getCurrentTime())) {
                refreshControls();
            } else {
                segmentAddIv.callOnClick();
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // Applies the final position even when the toggle in onProgressChanged skipped the
            // last change.
            setIntensity((float) seekBar.getProgress() / seekBar.getMax());
            activity.setTopBarEnabled(false);
            updateGuidelines();
            // Without a segment the value had nowhere to go, so the slider snaps back to 0 and no
            // history entry is made.
            if (currentSegment == null) {
                syncSeekBar();
                return;
            }
            // One snapshot per finished drag makes undo step by gesture rather than by progress
            // tick.
            pushStep();
            refreshProState();
        }
    };

    private BoobOperateView.OnOperateListener operateListener = new BoobOperateView.OnOperateListener() {
        @Override
        public void onOperateInit() {
        }

        @Override
        public void onOperateStart() {
            // Once the latest manual circle has a nonzero intensity, a new drag starts a fresh
            // ManualBellyInfo entry instead of moving the applied one. syncOperatePos and
            // syncSeekBar then work on that new last entry.
            if (currentSegment != null && currentSegment.editInfo.getManualBellyInfoLast().intensity != 0f) {
                BellyRedactInfo.ManualBellyInfo manualBellyInfo = new BellyRedactInfo.ManualBellyInfo();
                currentSegment.editInfo.manualBellyInfos.add(manualBellyInfo);
                syncOperatePos();
                syncSeekBar();
            }
            activity.setTopBarEnabled(true);
        }

        @Override
        public void onOperateUpdate() {
            if (ViewUtil.copyAdsAndToggle()) {
                return;
            }
            // Writes the live circle into the last manual entry on every move, so the rendered
            // preview follows the finger.
            syncOperatePos();
            editor.requestRender();
        }

        @Override
        public void onOperateFinish() {
            activity.setTopBarEnabled(false);
            // The final position is stored only when a segment is selected.
            if (currentSegment == null) {
                return;
            }
            syncOperatePos();
        }
    };

    private boolean firstTabPending = true;
    private boolean suppressBodyInfo;

    /**
     * Add button handler. It needs a ready editor because addSegmentAtCurrent reads the editor's
     * position.
     */
    private View.OnClickListener addClickListener = v -> {
        if (editor == null || !editor.isReady()) {
            return;
        }
        if (addSegmentAtCurrent()) {
            refreshControls();
        }
    };

    /**
     * Delete button handler. It does nothing without a selected segment; otherwise it pauses
     * playback so the selection cannot move while the confirmation is open.
     */
    private View.OnClickListener deleteClickListener = v -> {
        if (currentSegment == null) {
            return;
        }
        activity.pauseVideo();
        showDeleteDialog();
    };

    public RedactBellyPlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected void initViews() {
        // The seek listener and tabs are wired once, when the views are inflated, and the drag
        // view is added to controlLayout here.
        adjustSb.setSeekBarListener(seekListener);
        setupTabs();
        ensureOperateView();
    }

    @Override
    protected void onShow() {
        // Order matters here. Segment highlights for the selected body are set before
        // selectSegmentAt picks the segment under the cursor, and pushCurrentStep seeds the local
        // history before updateUndoState reads it.
        super.onShow();
        updateOperateVisibility();
        adjustSb.setVisibility(View.VISIBLE);
        prepareBrushMask();
        setupMultiBodyClick();
        setupHumanSelect();
        updateGuidelines();
        toggleMultiBody();
        setSegmentsSelected(RedactStatus.selectedBody, true, -1);
        selectSegmentAt(getCurrentTime());
        refreshControls();
        // Button listeners exist only while the plate is shown; onHidden removes them.
        segmentAddIv.setOnClickListener(addClickListener);
        segmentDeleteIv.setOnClickListener(deleteClickListener);
        pushCurrentStep();
        updateUndoState();
        // Entry passes true as the reset flag of the activity's pro-state update.
        applyProState(true);
        // In reset mode the belly filter is enabled unconditionally while the panel is open.
        refreshSaveState(true);
        // The first entry selects the automatic tab; later entries keep the previously chosen tab.
        if (currentTab == null) {
            tabAdapter.selectPosition(0);
        }
        StatsReporter.logEvent("belly_enter", "1.4.0", "v_");
    }

    @Override
    protected void onHidden() {
        // Drops the selection and listeners so that callbacks arriving while hidden cannot edit
        // segments. refreshSaveState(false) then keeps the filter enabled only if some segment has
        // a nonzero intensity.
        super.onHidden();
        adjustSb.setVisibility(View.INVISIBLE);
        setMaskVisible(false);
        updateOperateVisibility();
        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showUseTip(false, null);
        setSegmentsSelected(RedactStatus.selectedBody, false, -1);
        currentSegment = null;
        suppressBodyInfo = false;
        refreshSaveState(false);
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.panel_straight_belly;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.tv_title_straight_belly;
    }

    @Override
    protected int getStubId() {
        return R.id.group_redact_belly;
    }

    protected int getViewPagerId() {
        return R.id.vp_redact_belly;
    }

    @Override
    public void onProgressChanged(long time, int type) {
        // Only type 1 changes refresh detection, and only while paused; during playback the
        // progress callbacks do this.
        if (type == 1) {
            if (isVisible() && editor != null && !activity.isPlaying()) {
                loadBodyInfo(editor.getDuration());
            }
        }
    }

    @Override
    public void onTimeChanged(long time) {
        if (!isVisible() || isActivityFinished()) {
            return;
        }
        // Leaving one segment and entering another can happen in the same tick, so the controls
        // refresh once if either happened.
        boolean anyChange = detachSegmentOutside(time);
        boolean locked = selectSegmentAt(time);
        if (anyChange || locked) {
            refreshControls();
        }
    }

    @Override
    public void onPlayStop(long time) {
        // The UI work is posted to the main thread. Detection uses the stop time, while segment
        // selection uses the timeline cursor.
        if (isActivityFinished() || !isVisible()) return;
        ThreadUtil.runOnUiThread(() -> {
            loadBodyInfo(time);
            updateOperateVisibility();
            updateGuidelines();
            boolean selected = selectSegmentAt(getCurrentTime());
            if (selected) {
                refreshControls();
            }
        });
        StatsReporter.logBasicEvent("belly_stop", "1.4.0");
    }

    @Override
    public void onPlayStart() {
        if (isActivityFinished() || !isVisible()) return;
        ThreadUtil.runOnUiThread(() -> {
            updateGuidelines();
        });
        StatsReporter.logBasicEvent("belly_play", "1.4.0");
    }

    @Override
    public void onSegmentTimeChanged(int segmentId, long start, long end) {
        // Only a resize of the selected segment is handled. Its times are updated, the cursor is
        // pulled into the new range, and the change is recorded as a step.
        if (currentSegment != null && currentSegment.id == segmentId) {
            currentSegment.startTime = start;
            currentSegment.endTime = end;
            seekToSegment();
            pushStep();
        }
    }

    @Override
    public void onPlayProgress(long startTime, long endTime, long seekTimeUs, long currentTimeUs, long seekDurationUs, boolean isSeek) {
        if (ViewUtil.pollToggle() || !isVisible() || isActivityFinished()) {
            return;
        }
        // Detection state follows the end of each reported progress range.
        ThreadUtil.runOnUiThread(() -> loadBodyInfo(endTime));
    }

    @Override
    public void onSeekProgress(long stepStart, long stepEnd, long rangeStart, long rangeEnd) {
        if (ViewUtil.pollToggle() || !isVisible() || isActivityFinished()) {
            return;
        }
        ThreadUtil.runOnUiThread(() -> {
            // Visibility is checked again inside the posted task, because the plate may be hidden
            // before the task runs.
            if (isActivityFinished() || !isVisible()) return;
            loadBodyInfo(stepStart);
            // Scrubbing only detaches a segment that no longer covers the time. Selecting a new
            // segment is left to onTimeChanged.
            if (detachSegmentOutside(stepStart)) {
                refreshControls();
            }
        });
    }

    @Override
    public void onUndo(BasicsRedactStep prev, BasicsRedactStep current) {
        // When hidden, the activity's current step is applied only if both steps are belly steps;
        // current may be null, which means back to no edits. When visible, the arguments are
        // ignored and the local history's previous snapshot is replayed, after which the selection
        // and controls are rebuilt for the cursor time.
        boolean ok = prev != null && prev.editType == RedactType.BELLY;
        boolean ok2 = current == null || current.editType == RedactType.BELLY;
        ok &= ok2;
        if (!isVisible()) {
            if (ok) {
                applyStep((BellyRedactStep) current);
                refreshProState();
            }
            return;
        }
        applyStep((BellyRedactStep) stepStacker.prev());
        long now = getCurrentTime();
        detachSegmentOutside(now);
        selectSegmentAt(now);
        updateUndoState();
        refreshProState();
        refreshControls();
    }

    @Override
    public void onRedo(BasicsRedactStep current) {
        // Non-belly steps are ignored. A hidden plate applies the activity's step, and a visible
        // plate replays the next local snapshot.
        if (current != null && current.editType != RedactType.BELLY) {
            return;
        }
        if (!isVisible()) {
            applyStep((BellyRedactStep) current);
            refreshProState();
            return;
        }
        applyStep((BellyRedactStep) stepStacker.next());
        long now = getCurrentTime();
        detachSegmentOutside(now);
        selectSegmentAt(now);
        updateUndoState();
        refreshProState();
        refreshControls();
    }

    @Override
    public boolean onBack() {
        boolean result = super.onBack();
        // Rolls back the edits made during this visit by reapplying the activity's last committed
        // belly step, then empties the local history.
        applyStep((BellyRedactStep) activity.peekStep(RedactType.BELLY));
        stepStacker.clear();
        refreshProState();
        StatsReporter.logEvent("belly_back", "1.4.0", "v_");
        return result;
    }

    @Override
    public void onSave() {
        // Turns the multi-body selection off before saving by simulating a click on its button.
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    @Override
    public boolean isProUsed() {
        return proEnabled;
    }

    @Override
    public boolean isFrameReady(long time) {
        // While visible, a frame counts as ready only once detection data exists for its time; a
        // hidden plate never holds frames back.
        if (isVisible()) {
            return DiscoverData.bodyInfo.get(time) != null;
        }
        return true;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        refreshStepProState();
    }

    @Override
    public String[] collectProLogs(List<String> newSubValues, List<String> lockedSubValues, boolean isPay) {
        // One pass over the belly segments, stopping early once both automatic and manual use are
        // found. With isPay true and only automatic use, newSubValues gains "paypage_belly_auto"
        // and lockedSubValues gains "paypage_belly_auto_unlock"; with isPay false the
        // "paypage_pop_" forms are used instead.
        String unlockFormat = isPay ? "paypage_%s" : "paypage_pop_%s";
        String itemFormat = isPay ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";
        boolean auto = false, manual = false;
        for (RedactSegment<BellyRedactInfo> segment : RedactSegmentPool.getInstance().getBellyRedactSegmentList()) {
            if (segment.editInfo == null) continue;
            auto = auto || segment.editInfo.autoBellyIntensity != 0f;
            manual = manual || segment.editInfo.manualUsed();
            if (auto && manual) break;
        }
        if (auto) {
            newSubValues.add(String.format(unlockFormat, "belly_auto"));
            lockedSubValues.add(String.format(itemFormat, "belly_auto"));
        }
        if (manual) {
            newSubValues.add(String.format(unlockFormat, "belly_manual"));
            lockedSubValues.add(String.format(itemFormat, "belly_manual"));
        }
        return new String[]{"视频_瘦肚子"};
    }

    @Override
    public void onDone() {
        // The pending snapshot is committed before the superclass handles completion, so the
        // activity's history holds the final belly state.
        discardPendingStep();
        super.onDone();
        refreshProState();
        reportDoneStats();
    }

    @Override
    public void reportSave() {
        // Logs one save event per kind of use found, plus a combined event when either kind was
        // used.
        if (!isInflated()) {
            return;
        }
        boolean usedAuto = false, usedManual = false;
        for (RedactSegment<BellyRedactInfo> segment : RedactSegmentPool.getInstance().getBellyRedactSegmentList()) {
            if (segment.editInfo == null) continue;
            usedAuto = usedAuto || segment.editInfo.autoBellyIntensity != 0f;
            usedManual = usedManual || segment.editInfo.manualUsed();
            if (usedAuto && usedManual) break;
        }
        if (usedAuto) {
            StatsReporter.logEvent("savewith_belly_auto", "1.4.0", "v_");
        }
        if (usedManual) {
            StatsReporter.logEvent("savewith_belly_manual", "1.4.0", "v_");
        }
        if (usedAuto || usedManual) {
            StatsReporter.logEvent("savewith_belly", "1.4.0", "v_");
        }
    }

    @Override
    public void onProStateChanged() {
        if (isInflated()) {
            refreshProState();
        }
    }

    private void discardPendingStep() {
        if (guardCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Takes the top of the local history, clears the history, and hands the snapshot to the
        // activity. It does nothing when the snapshot is null or is already the activity's latest
        // belly step, so opening and closing the panel without edits adds no step.
        BasicsRedactStep pending = stepStacker.peekCurrent();
        stepStacker.clear();
        if (pending == null || pending == activity.peekStep(RedactType.BELLY)) {
            return;
        }
        activity.pushStep(pending);
    }

    /**
     * Returns true when the activity's committed belly step has a segment with a nonzero automatic
     * intensity or manual use. A null step, a null segment list and null entries count as unused.
     */
    private boolean stepHasEdits() {
        BellyRedactStep step = (BellyRedactStep) activity.peekStep(RedactType.BELLY);
        if (step == null || step.segments == null) {
            return false;
        }
        for (RedactSegment<BellyRedactInfo> segment : step.segments) {
            if (segment == null || segment.editInfo == null) continue;
            if (segment.editInfo.autoBellyIntensity != 0f || segment.editInfo.manualUsed()) {
                return true;
            }
        }
        return false;
    }

    private void refreshStepProState() {
        // Unlike applyProState, this reads the activity's committed step rather than the live
        // segment pool.
        proEnabled = stepHasEdits() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(48, proEnabled, isVisible(), false);
    }

    /**
     * Clears the selection and hides its highlight once the time leaves the selected segment, and
     * reports whether that happened.
     */
    private boolean detachSegmentOutside(long time) {
        if (currentSegment != null && !currentSegment.isTimeInSegment(time)) {
            activity.getStepInfoView().showSegment(currentSegment.id, false);
            currentSegment = null;
            return true;
        }
        return false;
    }

    private boolean selectSegmentAt(long time) {
        // Returns true only when a different segment of the selected body covers the time, and
        // swaps the highlights. When no segment covers the time it returns false and leaves any
        // current selection in place.
        RedactSegment<BellyRedactInfo> segment = RedactSegmentPool.getInstance().findContainTimeBellyRedactSegment(time, RedactStatus.selectedBody);
        if (segment != null && segment != currentSegment) {
            if (currentSegment != null) {
                activity.getStepInfoView().showSegment(currentSegment.id, false);
            }
            currentSegment = segment;
            activity.getStepInfoView().showSegment(segment.id, true);
            return true;
        }
        return false;
    }

    private void seekToSegment() {
        if (currentSegment == null) return;
        if (editor == null) return;
        long current = activity.getStepInfoView().getCurrentTime();
        // The cursor moves only when it lies outside the selected segment, and it is clamped to
        // the segment's start and end.
        if (currentSegment.isTimeInSegment(current)) return;
        activity.getStepInfoView().scrollSeekBarClamped(current, currentSegment.startTime, currentSegment.endTime);
    }

    private boolean addSegmentAtCurrent() {
        // The new segment ends at the start of the selected body's next segment, or else at
        // editor.getPosition(), which is also passed to the timeline as the total length.
        long start = shouldAutoAdd(RedactSegmentPool.getInstance().findBellyRedactSegmentsId(RedactStatus.selectedBody)) ? 0 : activity.getStepInfoView().getCurrentTime();
        long duration = editor.getPosition();
        long end = duration;
        RedactSegment<BellyRedactInfo> next = RedactSegmentPool.getInstance().findNextBellyRedactSegment(start, RedactStatus.selectedBody);
        if (next != null) {
            end = next.startTime;
        }
        // Gaps below 100000 are refused, with a toast formatted with 0.1. For example, a cursor at
        // 2000000 and a next segment at 2050000 give a gap of 50000, so no segment is created.
        if (end - start < 100000.0F) {
            ToastHelper.showToast(String.format(getStringRes(R.string.string_0068), 0.1F));
            return false;
        }
        RedactSegment<BellyRedactInfo> containing = RedactSegmentPool.getInstance().findContainTimeBellyRedactSegment(start, RedactStatus.selectedBody);
        RedactSegment<BellyRedactInfo> newSegment;
        // If the start falls inside an existing segment, its settings are carried over by
        // copy(false), so the split keeps the same effect; otherwise a blank info targets the
        // selected body.
        if (containing != null) {
            newSegment = containing.copy(false);
            newSegment.startTime = start;
            newSegment.endTime = end;
        } else {
            newSegment = new RedactSegment<>();
            newSegment.startTime = start;
            newSegment.endTime = end;
            BellyRedactInfo bellyRedactInfo = new BellyRedactInfo();
            bellyRedactInfo.targetIndex = RedactStatus.selectedBody;
            newSegment.editInfo = bellyRedactInfo;
        }
        RedactSegmentPool.getInstance().addBellyRedactSegment(newSegment);
        activity.getStepInfoView().addSegment(newSegment.id, newSegment.startTime, newSegment.endTime, duration, true);
        currentSegment = newSegment;
        syncOperatePos();
        return true;
    }

    private void syncOperatePos() {
        if (currentSegment == null) return;
        // Positions are stored normalised: the centre is divided by the view's width and height,
        // and the radius by its width. On a 1080 by 1920 view, a circle at (540, 960) with radius
        // 216 becomes 0.5, 0.5 and 0.2. Only the last manual entry is written.
        BellyRedactInfo.ManualBellyInfo manualBellyInfo = currentSegment.editInfo.getManualBellyInfoLast();
        BoobOperateView.BreastPos pos = operateView.getCurrentPos();
        manualBellyInfo.breastPos = pos;
        manualBellyInfo.centerX = pos.getCenterX() / operateView.getViewWidth();
        manualBellyInfo.centerY = pos.getCenterY() / operateView.getViewHeight();
        manualBellyInfo.radius = pos.getRadius() / operateView.getViewWidth();
    }

    private void setIntensity(float intensity) {
        if (currentTab == null) return;
        if (currentSegment == null) return;
        if (editor == null) return;
        // Tab 140 sets the segment-wide automatic intensity, and tab 141 sets the latest manual
        // circle. Without a tab, a segment or an editor, the value is dropped.
        if (currentTab.id == 140) {
            currentSegment.editInfo.autoBellyIntensity = intensity;
        } else if (currentTab.id == 141) {
            currentSegment.editInfo.getManualBellyInfoLast().intensity = intensity;
        }
        editor.requestRender();
    }

    private void ensureOperateView() {
        // Runs only on the first call. The view fills controlLayout, starts hidden, and is sized
        // to the layout's dimensions at that moment.
        if (operateView == null) {
            operateView = new BoobOperateView(activity);
            FrameLayout.LayoutParams milkListLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            operateView.setVisibility(View.GONE);
            controlLayout.addView(operateView, milkListLp);
            operateView.setSize(controlLayout.getWidth(), controlLayout.getHeight());
            operateView.setOperateListener(operateListener);
        }
    }

    private void toggleMultiBody() {
        setMaskVisible(true);
        // The body selection starts switched on when the drag view is absent or not visible, as on
        // the automatic tab. In that case drawTriangulationDebug schedules the selection to switch
        // off again after 500 ms.
        boolean active = operateView == null || operateView.getVisibility() != View.VISIBLE;
        multiBodyIv.setSelected(active);
        loadBodyInfo(editor.getDuration());
        if (active) {
            drawTriangulationDebug();
        }
    }

    private void prepareBrushMask() {
        if (guardCounter > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float ratio = dist * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        int alphaBits = color.alpha << 24;
                        pixels[808] = color.red << 16 | alphaBits | color.green << 8 | color.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2.distance(i, j, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor sample1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((sample1.red + sample2.red + sample3.red + sample4.red) / 4,
                                (sample1.green + sample2.green + sample3.green + sample4.green) / 4,
                                (sample1.blue + sample2.blue + sample3.blue + sample4.blue) / 4,
                                (sample1.alpha + sample2.alpha + sample3.alpha + sample4.alpha) / 4);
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
        if (--guardCounter > 5) {
            guardCounter = 5;
        }

        // The trial guide runs only once per plate, and only in trial mode.
        if (activity.trialing && !guideShown) {
            guideShown = true;
            activity.onStateChanged(true);
            adjustSb.postDelayed(() -> {
                if (isActivityFinished()) return;
                int[] location = new int[2];
                adjustSb.getLocationOnScreen(location);
                RectF bottomBarRect = new RectF(0, location[1], ScreenUtil.getScreenWidth(), location[1] + adjustSb.getHeight());
                bottomBarRect.centerX();
                ScreenUtil.dpToPx(5.0F);
                ScreenUtil.dpToPx(25.0F);
                bottomBarRect.height();
                ScreenUtil.dpToPx(4.0F);
            }, 400);
        }
    }

    private void setupMultiBodyClick() {
        if (guardCounter > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float ratio = dist * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        int alphaBits = color.alpha << 24;
                        pixels[808] = color.red << 16 | alphaBits | color.green << 8 | color.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2.distance(i, j, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor sample1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((sample1.red + sample2.red + sample3.red + sample4.red) / 4,
                                (sample1.green + sample2.green + sample3.green + sample4.green) / 4,
                                (sample1.blue + sample2.blue + sample3.blue + sample4.blue) / 4,
                                (sample1.alpha + sample2.alpha + sample3.alpha + sample4.alpha) / 4);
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
        if (--guardCounter > 5) {
            guardCounter = 5;
        }

        // Switching on pauses playback, resets zoom and loads detection so the body rectangles
        // appear. Switching off clears the rectangles and the tip. Both paths increment
        // touchCount, which cancels a pending automatic click.
        multiBodyIv.setOnClickListener(view -> {
            touchCount++;
            suppressBodyInfo = false;
            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();
                loadBodyInfo(editor.getDuration());
                updateGuidelines();
            } else {
                multiBodyIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
                activity.showUseTip(false, null);
                updateGuidelines();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupHumanSelect() {
        activity.getMultiHumanMarkView().setHumanSelectListener(newSelected -> {
            suppressBodyInfo = false;
            activity.showUseTip(false, null);
            // Runs before the early return, so even a tap on the already selected body schedules
            // the multi-body toggle.
            copyAssetsAndTap();
            if (newSelected < 0 || RedactStatus.selectedBody == newSelected) return;
            activity.pauseVideo();
            // Highlights move to the new body's segments, and currentSegment is cleared so
            // selectSegmentAt can pick that body's segment. pushStep records the body change,
            // which applyStepPerson restores on undo.
            setSegmentsSelected(RedactStatus.selectedBody, false, -1);
            setSegmentsSelected(newSelected, true, -1);
            RedactStatus.selectedBody = newSelected;
            currentSegment = null;
            activity.getMultiHumanMarkView().setSelectRect(newSelected);
            selectSegmentAt(getCurrentTime());
            refreshControls();
            pushStep();
        });
    }

    private void setupTabs() {
        // Two tabs: id 140 drives the automatic intensity and id 141 the manual circle. Position 0
        // is the automatic tab.
        tabs = new ArrayList<>(2);
        TabBean bean = new TabBean(140, getStringRes(R.string.belly), R.drawable.belly, true, "auto");
        tabs.add(bean);
        bean = new TabBean(141, getStringRes(R.string.manual), R.drawable.manual, true, "manual");
        tabs.add(bean);
        tabAdapter = new TitleTabAdapter();
        // Tab width follows the title.
        tabAdapter.setItemWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        tabAdapter.setItemMargin(33);
        tabAdapter.setItems(tabs);
        tabAdapter.setOnItemClickListener(tabSelectListener);
        menusRv.setLayoutManager(new SpeedLinearLayoutManager(activity, SpeedLinearLayoutManager.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(tabAdapter);
        tabAdapter.selectPosition(0);
    }

    private void pushStep() {
        // Snapshots every belly segment via copy(true), for all bodies and not only the selected
        // one, together with the selected body index.
        List<RedactSegment<BellyRedactInfo>> segments = RedactSegmentPool.getInstance().getBellyRedactSegmentList();
        List<RedactSegment<BellyRedactInfo>> temp = new ArrayList<>(segments.size());
        for (RedactSegment<BellyRedactInfo> segment : segments) {
            temp.add(segment.copy(true));
        }
        BellyRedactStep step = new BellyRedactStep(RedactType.BELLY, temp, RedactStatus.selectedBody);
        stepStacker.push(step);
        updateUndoState();
    }

    private void pushCurrentStep() {
        // Seeds the history with the activity's committed step, which may be null when no belly
        // edit exists, so the first undo returns to it.
        BellyRedactStep step = (BellyRedactStep) activity.peekStep(RedactType.BELLY);
        stepStacker.push(step);
    }

    private void updateUndoState() {
        // The undo and redo buttons reflect only the local history.
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    private void updateGuidelines() {
        if (operateView == null) return;
        if (adjustSb == null) return;
        // Guidelines show only when the slider is not held, the body selection is off, the video
        // is paused and the contrast button is not pressed.
        operateView.setShowGuidelines(!adjustSb.isTouching() && !multiBodyIv.isSelected() && !activity.isPlaying() && !activity.isContrastPressed());
    }

    private void updateDeleteButton() {
        segmentDeleteIv.setEnabled(currentSegment != null);
    }

    private void updateOperateVisibility() {
        if (operateView == null) return;
        // The drag view is visible only on a visible plate with tab 141 selected.
        boolean showOperate = isVisible() && currentTab != null && currentTab.id == 141;
        operateView.setVisibility(showOperate ? View.VISIBLE : View.GONE);
    }

    private void showDeleteDialog() {
        if (dialog == null) {
            dialog = new MessageDialog(activity);
            dialog.setLayout(R.layout.panel_redact_belle);
            dialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onPositiveClick() {
                    // The handler reads currentSegment at click time, so it deletes whatever is
                    // selected when the user confirms.
                    if (currentSegment == null) return;
                    deleteSegment(currentSegment.id);
                    pushStep();
                    editor.requestRender();
                    refreshProState();
                }
            });
        }
        dialog.show();
    }

    private void deleteSegment(int segmentId) {
        if (guardCounter > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] names;
            try {
                names = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File dir = new File("file://ad/");
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
            for (int index = 0; index < names.length; index++) {
                try {
                    String name = names[index];
                    if (!name.contains(".")) {
                        String subDir = "file://ad/" + name + "/";
                    } else {
                        File target = new File(dir, name);
                        if (!target.exists()) {
                            InputStream in = assets.open("ad/" + name);
                            OutputStream out = new FileOutputStream(target);
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Removes the segment from the pool, drops the selection if it was this segment, and
        // removes its timeline block. Controls refresh only when visible, because applyStep also
        // calls this while the plate is hidden.
        RedactSegmentPool.getInstance().deleteBellyRedactSegment(segmentId);
        if (currentSegment != null && currentSegment.id == segmentId) {
            currentSegment = null;
        }
        activity.getStepInfoView().removeSegment(segmentId);
        if (isVisible()) {
            refreshControls();
        }
    }

    private void setMaskVisible(boolean visible) {
        if (guardCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Shows or hides the body-mark overlay. Hiding also clears its rectangles, so stale boxes
        // do not reappear when it is shown again.
        activity.getMultiHumanMarkView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(false);
        if (!visible) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    private void syncSeekBar() {
        // The slider hides without a tab and reads 0 without a segment.
        if (currentTab == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        adjustSb.setVisibility(View.VISIBLE);
        if (currentSegment == null) {
            adjustSb.setProgress(0);
            return;
        }
        if (currentTab.id == 140) {
            float intensity = currentSegment.editInfo.autoBellyIntensity;
            // Progress is the intensity times getSeekBarMax() divided by 2; an intensity of 0.5
            // with a maximum of 100 gives 25.
            adjustSb.setProgress((int) (intensity * adjustSb.getSeekBarMax() / 2));
        } else if (currentTab.id == 141) {
            float intensity = currentSegment.editInfo.getManualBellyInfoLast().intensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getSeekBarMax() / 2));
        }
    }

    private void applyOperatePos() {
        if (currentSegment == null) {
            updateOperateVisibility();
            return;
        }
        // If the latest manual entry has no position yet, it is seeded from instanceCopy() of the
        // drag view's current position before setPos, so the entry and the view start out
        // matching.
        BoobOperateView.BreastPos pos = currentSegment.editInfo.getManualBellyInfoLast().breastPos;
        if (pos == null && operateView.getCurrentPos() != null) {
            pos = operateView.getCurrentPos().instanceCopy();
            currentSegment.editInfo.getManualBellyInfoLast().breastPos = pos;
        }
        operateView.setPos(pos);
        updateOperateVisibility();
    }

    private void refreshControls() {
        // Rebuilds the slider, the delete button and the drag view from currentSegment. Call it
        // after any change of selection.
        syncSeekBar();
        updateDeleteButton();
        applyOperatePos();
    }

    private void refreshProState() {
        applyProState(false);
    }

    private boolean hasProUsage() {
        // Returns false before setupTabs has run. Tabs whose pro flag is off are cleared and
        // skipped. For pro tabs, usedPro is set inside the segment loop, from automatic intensity
        // for tab 140 and from manualUsed for tab 141, and the result is true if any tab ends up
        // flagged.
        if (tabs == null) return false;
        List<RedactSegment<BellyRedactInfo>> segments = RedactSegmentPool.getInstance().getBellyRedactSegmentList();
        boolean used = false;
        for (TabBean tab : tabs) {
            if (!tab.pro) {
                tab.usedPro = false;
                continue;
            }
            tab.usedPro = false;
            for (RedactSegment<BellyRedactInfo> segment : segments) {
                if (tab.id == 140) {
                    tab.usedPro = segment.editInfo.autoBellyIntensity != 0;
                } else if (tab.id == 141) {
                    tab.usedPro = segment.editInfo.manualUsed();
                }
            }
            if (tab.usedPro) {
                used = true;
            }
        }
        return used;
    }

    private boolean refreshSaveState(boolean reset) {
        // Reset mode enables the filter and returns false. Otherwise the filter is enabled only if
        // some segment has a nonzero automatic intensity or any manual entry with nonzero
        // intensity, skipping segments without info, and the method returns true.
        if (reset) {
            editor.getCalvaLinFilter().setBellyEnabled(true);
            return false;
        }
        boolean used = false;
        for (RedactSegment<BellyRedactInfo> segment : RedactSegmentPool.getInstance().getBellyRedactSegmentList()) {
            if (segment.editInfo == null) continue;
            used = used || segment.editInfo.autoBellyIntensity != 0;
            for (BellyRedactInfo.ManualBellyInfo manualBellyInfo : segment.editInfo.manualBellyInfos) {
                used = used || manualBellyInfo.intensity != 0;
            }
            if (used) {
                break;
            }
        }
        editor.getCalvaLinFilter().setBellyEnabled(used);
        return true;
    }

    private void applyProState(boolean reset) {
        // Pro use counts only while not everything is unlocked. The tab list is redrawn only when
        // visible so its pro markers update.
        proEnabled = hasProUsage() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(48, proEnabled, isVisible(), reset);
        if (tabAdapter != null && isVisible()) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    private void reportDoneStats() {
        StatsReporter.logEvent("belly_done", "6.9.0", "v_");
        List<RedactSegment<BellyRedactInfo>> segments = RedactSegmentPool.getInstance().getBellyRedactSegmentList();
        // Counts segments per target body for indices 0 to 2 and skips higher indices.
        int[] usedNums = new int[3];
        List<Integer> usedTab = new ArrayList<>(3);
        for (RedactSegment<BellyRedactInfo> segment : segments) {
            if (segment.editInfo.targetIndex > 2) continue;
            usedNums[segment.editInfo.targetIndex]++;
            // usedTab makes sure each done event is logged at most once, however many segments
            // used that mode. The model-specific variant is logged only for preset videos, since
            // proInnerName is never null.
            if (!usedTab.contains(140) && segment.editInfo.autoBellyIntensity != 0) {
                String innerName = String.format("belly_%s_done", "auto");
                StatsReporter.logEvent(innerName, "6.9.0", "v_");
                String proInnerName = String.format("model_belly_%s_done", "auto");
                boolean prod = !activity.presetVideo || proInnerName == null;
                if (!prod) {
                    StatsReporter.logEvent(proInnerName, "6.9.0", "v_");
                }
                usedTab.add(140);
            }
            if (!usedTab.contains(141) && segment.editInfo.manualUsed()) {
                String innerName = String.format("belly_%s_done", "manual");
                StatsReporter.logEvent(innerName, "6.9.0", "v_");
                String proInnerName = String.format("model_belly_%s_done", "manual");
                boolean prod = !activity.presetVideo || proInnerName == null;
                if (!prod) {
                    StatsReporter.logEvent(proInnerName, "6.9.0", "v_");
                }
                usedTab.add(141);
            }
        }
        boolean used = used(usedNums);
        if (used) {
            StatsReporter.logEvent("belly_donewithedit", "1.4.0", "v_");
        }
    }

    private boolean used(int[] usedNums) {
        // Returns true if any of the three per-body counts is nonzero.
        boolean edited = false;
        for (int i = 0; i < 3; i++) {
            edited = edited || usedNums[i] != 0;
        }
        return edited;
    }

    private void applyStepPerson(BellyRedactStep step) {
        // A null step means body 0. If that body is already selected, nothing happens. A hidden
        // plate switches bodies without any UI work.
        int p = 0;
        if (step != null) {
            p = step.person;
        }
        if (p == RedactStatus.selectedBody) {
            return;
        }
        if (!isVisible()) {
            RedactStatus.selectedBody = p;
            return;
        }
        activity.pauseVideo();
        activity.resetZoom();
        setSegmentsSelected(RedactStatus.selectedBody, false, -1);
        setSegmentsSelected(p, true, -1);
        RedactStatus.selectedBody = p;
        multiBodyIv.setSelected(true);
        loadBodyInfo(editor.getDuration());
        activity.getMultiHumanMarkView().setHaveMaskBg(false);
        // The toast shows the body as a 1-based number, so p equal to 1 displays 2.
        String message = String.format(getStringRes(R.string.string_040f), p + 1);
        activity.showToast(true, message);
        // The selection is cleared because the old segment belongs to the previous body.
        currentSegment = null;
        drawTriangulationDebug();
    }

    private void drawTriangulationDebug() {
        if (guardCounter > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D mSubdiv = new Subdiv2D();
            Rect rect2 = new Rect(-1, -1, 100 + 2, 100 + 2);
            mSubdiv.initDelaunay(rect2);

            MatOfFloat6 mFacetList = new MatOfFloat6();

            List<Point> pointList = new ArrayList<>();
            pointList.add(new Point(0, 0));
            pointList.add(new Point(100, 0));
            pointList.add(new Point(100, 100));
            pointList.add(new Point(0, 100));
            pointList.add(new Point(200, 200));
            pointList.add(new Point(100, 400));
            pointList.add(new Point(200, 400));

            pointList.add(new Point(300, 300));

            for (Point point : pointList) {
                point.x = Math.min(100.0, Math.max(0.0, point.x));
                point.y = Math.min(100.0, Math.max(0.0, point.y));
                mSubdiv.insert(point);
            }

            mSubdiv.getTriangleList(mFacetList);

            List<Float> list = mFacetList.toList();

            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0, 0, paint);
            //一个三角形由6个点组成 每2个点是三角形的一个顶点
            for (int i = 0; i < list.size() / 6; i++) {
                float Ax = list.get(i * 6);
                float Ay = list.get(i * 6 + 1);
                float Bx = list.get(i * 6 + 2);
                float By = list.get(i * 6 + 3);
                float Cx = list.get(i * 6 + 4);
                float Cy = list.get(i * 6 + 5);


                canvas.drawLine(Ax, Ay, Bx, By, paint);
                canvas.drawLine(Bx, By, Cx, Cy, paint);
                canvas.drawLine(Ax, Ay, Cx, Cy, paint);

            }

            Log.e("test", "ssss");
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }

        // Each call invalidates earlier pending resets, so two calls within 500 ms leave only the
        // second one to switch the body selection off, restore the mask background and refresh the
        // guidelines.
        int curCount = ++RedactBellyPlate.this.maskCount;
        ThreadUtil.postDelayed(() -> {
            if (isVisible() && !isActivityFinished() && curCount == maskCount) {
                multiBodyIv.setSelected(false);
                activity.showToast(false, null);
                activity.getMultiHumanMarkView().setRects(null);
                activity.getMultiHumanMarkView().setHaveMaskBg(true);
                updateGuidelines();
            }
        }, 500);
    }

    @Override
    public void onSelect(int segmentId) {
        // A segment tapped on the timeline becomes current, and the cursor is moved into it if
        // needed.
        currentSegment = RedactSegmentPool.getInstance().findBellyRedactSegment(segmentId);
        seekToSegment();
        refreshControls();
    }

    private void copyAssetsAndTap() {
        if (guardCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                    fos.flush();
                    is.close();
                    fos.close();

                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }

        // After 500 ms the multi-body button is clicked, unless another tap or a later call has
        // changed touchCount in the meantime.
        int curCount = ++RedactBellyPlate.this.touchCount;
        ThreadUtil.postDelayed(() -> {
            if (isVisible() && !isActivityFinished() && curCount == touchCount) {
                multiBodyIv.callOnClick();
            }
        }, 500);
    }

    private void loadBodyInfo(long time) {
        // The first element is read as a count: 1 or more means a body is present, and more than 1
        // shows the multi-body button. The tip set by updateTabState is then replaced by the
        // showUseTip call here.
        if (suppressBodyInfo) return;
        float[] faceRates = DiscoverData.bodyInfo.get(time);
        boolean hasFace = faceRates != null && faceRates[0] >= 1;
        updateTabState(faceRates);
        activity.showUseTip(!hasFace, getStringRes(R.string.string_02d0));
        // Without data or bodies, the rectangles are cleared and the selection switched off. With
        // two bodies and the selection on, the rectangles come from FaceRectUtil.landmarksToRects
        // and the selected body is marked.
        if (!hasFace) {
            activity.getMultiHumanMarkView().setRects(null);
            if (multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(false);
            }
        } else {
            if (faceRates != null && faceRates[0] > 1) {
                multiBodyIv.setVisibility(View.VISIBLE);
            }
            if (multiBodyIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
                activity.getMultiHumanMarkView().setRects(FaceRectUtil.landmarksToRects(faceRates));
            }
        }
    }

    private void updateTabState(float[] faceRates) {
        // The tip shows when the data reports zero bodies while the automatic tab is active. The
        // first time this happens, the manual tab at position 1 is selected automatically.
        boolean showTips = faceRates != null && faceRates[0] == 0 && currentTab != null && currentTab.id == 140;
        activity.showUseTip(showTips, getStringRes(R.string.string_02d0));
        if (showTips && firstTabPending) {
            firstTabPending = false;
            tabAdapter.selectPosition(1);
        }
    }

    private void updateSegment(RedactSegment<BellyRedactInfo> segment) {
        if (guardCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }

        // Copies intensities and times from the snapshot into the live segment with the same id.
        // If it is the selected segment, the drag view and slider are refreshed, and then the
        // timeline block is updated.
        RedactSegment<BellyRedactInfo> current = RedactSegmentPool.getInstance().findBellyRedactSegment(segment.id);
        current.editInfo.updateIntensity(segment.editInfo);
        current.startTime = segment.startTime;
        current.endTime = segment.endTime;
        if (currentSegment != null && segment.id == currentSegment.id) {
            applyOperatePos();
            syncSeekBar();
        }
        activity.getStepInfoView().modifySegment(segment.id, segment.startTime, segment.endTime);
    }

    private void applyStep(BellyRedactStep step) {
        // Restores the snapshot's body first. Then, for each snapshot segment, an existing id is
        // updated and a missing one is added. Pool ids absent from the snapshot are deleted, and a
        // null step or segment list deletes every belly segment.
        applyStepPerson(step);
        List<Integer> currentSeg = RedactSegmentPool.getInstance().findBellyRedactSegmentsId();
        if (step != null && step.segments != null) {
            for (RedactSegment<BellyRedactInfo> segment : step.segments) {
                boolean match = false;
                for (int id : currentSeg) {
                    if (segment.id == id) {
                        updateSegment(segment);
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    addSegmentCopy(segment);
                }
            }
            for (int id : currentSeg) {
                if (!step.hasId(id)) {
                    deleteSegment(id);
                }
            }
            // Passing isVisible() keeps the filter fully enabled while the panel is open, and
            // otherwise enables it only if edits remain.
            refreshSaveState(isVisible());
            editor.requestRender();
            return;
        }
        for (int id : currentSeg) {
            deleteSegment(id);
        }
        refreshSaveState(isVisible());
        editor.requestRender();
    }

    private void addSegmentCopy(RedactSegment<BellyRedactInfo> segment) {
        // The pool receives a copy, so the snapshot itself is not the object later edited. The
        // timeline block is highlighted only if it targets the selected body and the plate is
        // visible.
        RedactSegmentPool.getInstance().addBellyRedactSegment(segment.copy(true));
        boolean selected = segment.editInfo.targetIndex == RedactStatus.selectedBody && isVisible();
        activity.getStepInfoView().addSegmentDetailed(segment.id, segment.startTime, segment.endTime, editor.getPosition(), selected, false);
        if (isVisible()) {
            updateOperateVisibility();
            updateDeleteButton();
        }
    }

    private void setSegmentsSelected(int person, boolean selected, int type) {
        // Shows or hides the timeline highlight for every belly segment of one body; all callers
        // here pass -1 as the type.
        List<Integer> segmentsId = RedactSegmentPool.getInstance().findBellyRedactSegmentsId(person);
        activity.getStepInfoView().showSegments(segmentsId, selected, type);
    }

    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) return;
        // Holding the contrast button calls setFlipY(true) and releasing it calls setFlipY(false).
        // The guidelines are refreshed each time, since they depend on the button being pressed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.setFlipY(true);
            updateGuidelines();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.setFlipY(false);
            updateGuidelines();
        }
    }

    public long getCurrentTime() {
        // Segment lookups use the timeline cursor rather than the player clock.
        return activity.getStepInfoView().getCurrentTime();
    }

    @Override
    public int getBaseMode() {
        return 2;
    }

    @Override
    protected int getStepType() {
        return RedactType.BELLY;
    }
}
