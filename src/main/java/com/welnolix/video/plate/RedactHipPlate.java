/*
 * Drives the hip-editing panel of the video editor, where the user picks a tab (auto hip, auto
 * lift or manual) and sets its strength with a seek bar. The strength is written into the selected
 * time segment's HipRedactInfo, held in RedactSegmentPool per detected body. Playback and seek
 * callbacks keep the selected segment in step with the playhead. They also refresh body rectangles
 * from DiscoverData.bodyInfo, which drive the multi-body picker and the no-body tip. Each
 * committed change is snapshotted into a local StepStacker for undo/redo, and the last snapshot is
 * handed to the activity's history on done. The same segment scan feeds the pro/unlock state, the
 * filter switch and the stats events.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.dialog.MessageDialog;
import app.device.StatsReporter;
import app.util2.FaceRectUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;
import app.device2.ViewUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedLinearLayoutManager;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.HipRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.HipRedactStep;
import com.welnolix.video.view.operate.specific.HipOperateView;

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
 * Lifecycle order matters: initViews binds views and tabs once, onShow rebuilds per-visit state,
 * and onHidden, onBack or onDone tear it down.
 */
public class RedactHipPlate extends EditPlate {
    private int tickCount = 5;

    @BindView(R.id.fl_control)
    FrameLayout controlLayout;

    @BindView(R.id.sb_adjust)
    BidirectionalSeekBar adjustSb;

    @BindView(R.id.rv_menus)
    SpeedRecyclerView menusRv;

    @BindView(R.id.iv_multi_body)
    ImageView multiBodyIv;

    @BindView(R.id.iv_segment_add)
    ImageView segmentAddIv;

    @BindView(R.id.iv_segment_delete)
    ImageView segmentDeleteIv;

    @BindView(R.id.iv_auto)
    View hipAuto;

    @BindView(R.id.underline_hip_auto)
    View autoUnderline;

    @BindView(R.id.iv_manual)
    View hipManual;

    @BindView(R.id.underline_manual_hip)
    View manualUnderline;

    /**
     * Local undo/redo history while the panel is open. restoreStepOnEnter seeds it with the
     * activity's committed step, pushSegmentsStep adds snapshots, onDone hands the tail to the
     * activity, and onBack clears it.
     */
    private StepStacker stepStacker = new StepStacker();

    /**
     * True when a pro tab has edits and not every tab is unlocked; isProUsed reports it to the
     * activity.
     */
    private boolean needsUnlock;

    private TabAdapter tabAdapter;

    /**
     * Segment that the seek bar and manual control currently edit. It becomes null whenever the
     * playhead leaves it or the body changes.
     */
    private RedactSegment<HipRedactInfo> selectedSegment;

    private List<TabBean> tabs;

    /**
     * Null until the first tab is chosen. Its id (120 auto, 122 lift, 121 manual, as built in
     * initTabs) picks which HipRedactInfo field the seek bar reads and writes.
     */
    private TabBean selectedTab;

    /**
     * Last tab clicked in the adapter, so returning from manual mode restores the same auto or
     * lift tab.
     */
    private TabBean lastAutoTab;

    /**
     * Kept outside the adapter's list; it is reached only through the hipManual view.
     */
    private TabBean manualTab;

    private HipOperateView operateView;

    private boolean hintShown;

    /**
     * Built lazily on first delete and reused afterwards.
     */
    private MessageDialog popupDialog;

    /**
     * Generation counter for the delayed picker toggle in buildBrushMask. Each multi-body click
     * bumps it, so a pending toggle from an older request does nothing.
     */
    private int requestSerial;

    /**
     * Generation counter for scheduleMultiBodyReset; only the most recently scheduled reset may
     * close the picker.
     */
    private int clickSerial;

    /**
     * When true, refreshBodyRects and onTabSelected skip reading body info. It is reset to false
     * on hide, on a multi-body click and on a body pick.
     */
    private boolean suppressBodyInfo;

    /**
     * One-shot flag. The first time no body is detected on an auto or lift tab, applyBodyInfo
     * moves the adapter to position 1.
     */
    private boolean initialTabPending = true;

    public RedactHipPlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected void initViews() {
        adjustSb.setSeekBarListener(seekBarListener);
        initTabs();
        bindTabClicks();
        ensureOperateView();
    }

    @Override
    public boolean isProUsed() {
        return needsUnlock;
    }

    @Override
    public void onProStateChanged() {
        super.onProStateChanged();
        refreshProState();
    }

    @Override
    public void reportSave() {
        // Nothing to report if the panel's views were never inflated.
        if (!isInflated()) {
            return;
        }
        boolean bodyAuto = false;
        boolean manual = false;
        boolean lift = false;
        // Scans every hip segment once and stops early when all three kinds of edit are found. A
        // segment counts for a kind when that intensity is non-zero or, for manual, when
        // manualUsed() is true.
        for (RedactSegment<HipRedactInfo> seg : RedactSegmentPool.getInstance().getHipRedactSegmentList()) {
            if (seg.editInfo == null) {
                continue;
            }
            if (seg.editInfo.autoHipIntensity != 0f) {
                bodyAuto = true;
            }
            if (seg.editInfo.autoLiftIntensity != 0f) {
                lift = true;
            }
            manual = manual || seg.editInfo.manualUsed();
            if (bodyAuto && manual && lift) {
                break;
            }
        }
        if (bodyAuto) {
            StatsReporter.report("savewith_hip_auto", "1.4.0", "v_");
        }
        if (manual) {
            StatsReporter.report("savewith_hip_manual", "1.4.0", "v_");
        }
        if (lift) {
            StatsReporter.report("savewith_lift_manual", "7.3.0", "v_");
        }
        // The umbrella event fires once when any of the three kinds was used.
        if (bodyAuto || manual || lift) {
            StatsReporter.report("savewith_hip", "1.4.0", "v_");
        }
    }

    @Override
    public void refreshUsedState() {
        if (isInflated()) {
            refreshSaveState();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        refreshOperateVisibility();
        adjustSb.setVisibility(View.VISIBLE);
        showAdjustHintOnce();
        bindMultiBodyClick();
        initHumanSelect();
        refreshOperateGuidelines();
        toggleMultiBodyMode();
        // Shows the timeline segments of the currently selected body before picking the one under
        // the playhead.
        applySegmentsForBody(RedactStatus.selectedBody, true, -1);
        selectSegmentAtTime(getCurrentTime());
        refreshAllControls();
        segmentAddIv.setOnClickListener(segmentAddClickListener);
        segmentDeleteIv.setOnClickListener(segmentDeleteClickListener);
        // Seeds the local history before updateUndoRedoButtons, so the buttons reflect the
        // baseline step.
        restoreStepOnEnter();
        updateUndoRedoButtons();
        applySaveState(true);
        // While the panel is open the hip filter is forced on, so edits render even when every
        // intensity is still zero.
        updateProPlayerState(true);
        // First visit: selecting position 0 applies the auto tab through the adapter's click
        // listener.
        if (selectedTab == null) {
            tabAdapter.selectPosition(0);
        }
        StatsReporter.report("hip_enter", "1.4.0", "v_");
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        adjustSb.setVisibility(View.INVISIBLE);
        setOperateVisible(false);
        refreshOperateVisibility();
        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showUseTip(false, null);
        // Hides this body's segments on the timeline; they are shown again by the next onShow.
        applySegmentsForBody(RedactStatus.selectedBody, false, -1);
        selectedSegment = null;
        suppressBodyInfo = false;
        // After leaving, the filter stays on only if some segment has a non-zero edit (see
        // updateProPlayerState).
        updateProPlayerState(false);
    }

    @Override
    public boolean onBack() {
        boolean closed = super.onBack();
        // Discards uncommitted edits by merging the pool back to the activity's committed step,
        // then drops the local history.
        restoreSteps((HipRedactStep) activity.peekStep(RedactType.HIP));
        stepStacker.clear();
        refreshSaveState();
        StatsReporter.report("hip_back", "1.4.0", "v_");
        return closed;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.btn_hip_done;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.btn_hip_cancel;
    }

    @Override
    protected int getPanelViewId() {
        return R.id.panel_edit_redact_hip_redactP;
    }

    @Override
    protected int getStubId() {
        return R.id.vs_hip_control;
    }

    @Override
    protected int getStepType() {
        return RedactType.HIP;
    }

    @Override
    public void onDone() {
        // Must run before super.onDone so the last local snapshot reaches the activity's history
        // first.
        discardPendingStep();
        super.onDone();
        refreshSaveState();
        reportHipDone();
    }

    @Override
    public void onRedo(BasicsRedactStep step) {
        // Steps of other edit types are ignored; a null step passes through.
        if (step != null && step.editType != RedactType.HIP) {
            return;
        }
        // Hidden panel: apply the activity's step directly. Visible panel: advance within the
        // local history instead.
        if (!isVisible()) {
            restoreSteps((HipRedactStep) step);
            refreshSaveState();
        } else {
            restoreSteps((HipRedactStep) stepStacker.next());
            long time = getCurrentTime();
            // After restoring, the selection is re-evaluated for the current time, since the
            // restored segments may no longer cover it.
            removeSegmentIfOutside(time);
            selectSegmentAtTime(time);
            updateUndoRedoButtons();
            refreshSaveState();
            refreshAllControls();
        }
    }

    @Override
    public void onUndo(BasicsRedactStep cur, BasicsRedactStep prev) {
        if (!isVisible()) {
            // Hidden case only undoes when the current step is a hip step and the previous one is
            // null or a hip step. A null previous step restores to no segments at all.
            boolean chosen = cur != null && cur.editType == RedactType.HIP;
            boolean before = prev == null || prev.editType == RedactType.HIP;
            if (chosen & before) {
                restoreSteps((HipRedactStep) prev);
                refreshSaveState();
            }
        } else {
            restoreSteps((HipRedactStep) stepStacker.prev());
            long time = getCurrentTime();
            removeSegmentIfOutside(time);
            selectSegmentAtTime(time);
            updateUndoRedoButtons();
            refreshSaveState();
            refreshAllControls();
        }
    }

    @Override
    public void onPlayStop(long time) {
        if (!isActivityFinished() && isVisible()) {
            // Work is posted to the UI thread. Controls refresh only if the selected segment
            // actually changed.
            MainThreadExecutor.runOnUiThread(() -> {
                refreshBodyRects(time);
                refreshOperateVisibility();
                refreshOperateGuidelines();
                if (selectSegmentAtTime(getCurrentTime())) {
                    refreshAllControls();
                }
            });
            StatsReporter.reportEvent("hip_stop", "1.4.0");
        }
    }

    @Override
    public void onTimeChanged(long time) {
        if (!isVisible() || isActivityFinished()) {
            return;
        }
        // Deselection is checked before reselection so that leaving one segment and entering
        // another in one move triggers a single refresh.
        boolean removed = removeSegmentIfOutside(time);
        if (selectSegmentAtTime(time) || removed) {
            refreshAllControls();
        }
    }

    @Override
    public boolean isFrameReady(long time) {
        // A hidden panel never holds the player back. A visible one waits until body info exists
        // for that time, since rectangles and tips depend on it.
        if (!isVisible()) {
            return true;
        }
        return DiscoverData.bodyInfo.get(time) != null;
    }

    @Override
    public void onSegmentTimeChanged(int segmentId, long startTime, long endTime) {
        // Only the selected segment is tracked. After resizing, the player is kept inside the new
        // range and the change becomes an undo step.
        RedactSegment<HipRedactInfo> seg = selectedSegment;
        if (seg == null || seg.id != segmentId) {
            return;
        }
        seg.startTime = startTime;
        seg.endTime = endTime;
        seekPlayerToSegment();
        pushSegmentsStep();
    }

    @Override
    public void onSelect(int mode) {
        // The incoming value is used as a segment id for lookup in the pool.
        selectedSegment = RedactSegmentPool.getInstance().findHipRedactSegment(mode);
        seekPlayerToSegment();
        refreshAllControls();
    }

    @Override
    public void onSave() {
        // Closes an open multi-body picker before saving; the click handler toggles it off.
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    @Override
    public void onPlayProgress(long start, long end, long frame, long step, long id, boolean working) {
        if (ViewUtil.pollToggle() || !isVisible() || isActivityFinished()) {
            return;
        }
        // Body rectangles follow the range end during playback progress.
        MainThreadExecutor.runOnUiThread(() -> refreshBodyRects(end));
    }

    @Override
    public void onSeekProgress(long start, long end, long frame, long step) {
        if (ViewUtil.pollToggle() || !isVisible() || isActivityFinished()) {
            return;
        }
        MainThreadExecutor.runOnUiThread(() -> {
            // Rechecked inside the posted task because the panel may have hidden or the activity
            // finished before it runs.
            if (isActivityFinished() || !isVisible()) {
                return;
            }
            refreshBodyRects(start);
            if (removeSegmentIfOutside(start)) {
                refreshAllControls();
            }
        });
    }

    @Override
    public void onPause() {
        if (!isActivityFinished() && isVisible()) {
            MainThreadExecutor.runOnUiThread(() -> refreshOperateGuidelines());
            StatsReporter.reportEvent("hip_play", "1.4.0");
        }
    }

    @Override
    public void onProgressChanged(long time, int state) {
        if (state == 1 && isVisible()) {
            // When state is 1 and playback is paused, rectangles refresh for the time
            // editor.getDuration() reports.
            if (editor != null && !activity.isPlaying()) {
                refreshBodyRects(editor.getDuration());
            }
        }
    }

    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) {
            return;
        }
        // Pressing toggles the editor's flip for comparison. Guidelines are refreshed on both
        // press and release because refreshOperateGuidelines checks isContrastPressed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.setFlipY(true);
            refreshOperateGuidelines();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.setFlipY(false);
            refreshOperateGuidelines();
        }
    }

    @Override
    public String[] collectProLogs(List<String> targets, List<String> sources, boolean pro) {
        // For example, pro true with "hip_auto" gives the target "paypage_hip_auto" and the source
        // "paypage_hip_auto_unlock"; pro false inserts "pop_".
        String targetFormat = pro ? "paypage_%s" : "paypage_pop_%s";
        String sourceFormat = pro ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";
        boolean bodyAuto = false;
        boolean manual = false;
        boolean lift = false;
        // Same three-way scan as reportSave: each kind is added at most once, no matter how many
        // segments use it.
        for (RedactSegment<HipRedactInfo> seg : RedactSegmentPool.getInstance().getHipRedactSegmentList()) {
            if (seg.editInfo == null) {
                continue;
            }
            if (seg.editInfo.autoHipIntensity != 0f) {
                bodyAuto = true;
            }
            if (seg.editInfo.autoLiftIntensity != 0f) {
                lift = true;
            }
            manual = manual || seg.editInfo.manualUsed();
            if (bodyAuto && manual && lift) {
                break;
            }
        }
        if (bodyAuto) {
            targets.add(String.format(targetFormat, "hip_auto"));
            sources.add(String.format(sourceFormat, "hip_auto"));
        }
        if (manual) {
            targets.add(String.format(targetFormat, "hip_manual"));
            sources.add(String.format(sourceFormat, "hip_manual"));
        }
        if (lift) {
            targets.add(String.format(targetFormat, "lift_auto"));
            sources.add(String.format(sourceFormat, "lift_auto"));
        }
        // A single fixed label is returned whatever was used.
        return new String[]{"视频_美臀"};
    }

    public long getCurrentTime() {
        // The timeline view, not the decoder, is the source of the playhead time used for segment
        // lookup and insertion.
        return activity.getStepInfoView().getCurrentTime();
    }

    private void showAdjustHintOnce() {
        if (activity.trialing && !hintShown) {
            hintShown = true;
            final RedactActivity host = activity;
            host.onStateChanged(true);
            adjustSb.postDelayed(() -> {
                if (isActivityFinished()) {
                    return;
                }
                int[] loc = new int[2];
                adjustSb.getLocationOnScreen(loc);
                RectF bounds = new RectF(0f, loc[1], ScreenUtil.getScreenWidth(), loc[1] + adjustSb.getHeight());
                bounds.centerX();
                ScreenUtil.dpToPx(5f);
                ScreenUtil.dpToPx(25f);
                bounds.height();
                ScreenUtil.dpToPx(4f);
            }, 400L);
        }
    }

    private void initTabs() {
        // Only auto (120) and lift (122) go into the adapter; the manual tab (121) lives apart and
        // is reached through hipManual.
        tabs = new ArrayList<>(2);
        TabBean tab = new TabBean(120, getStringRes(R.string.hipauto), R.drawable.selector_redact_shape_auto_facepart1, true, "auto");
        tabs.add(tab);
        tab = new TabBean(122, getStringRes(R.string.liftautomatic), R.drawable.selector_redact_shape_auto_facepart2, true, "lift");
        tabs.add(tab);
        manualTab = new TabBean(121, getStringRes(R.string.hipmanulcontrol), R.drawable.shape_btn_manual_selector, true, "manual");
        tabAdapter = new TabAdapter();
        tabAdapter.setItemMargin(33);
        tabAdapter.setProVisible(true);
        tabAdapter.setItems(tabs);
        tabAdapter.setOnItemClickListener(tabSelectListener);
        menusRv.setLayoutManager(new SpeedLinearLayoutManager(activity, RecyclerView.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(tabAdapter);
    }

    private void bindTabClicks() {
        // The auto view shows the tab strip. If manual was active, it reselects the last adapter
        // tab (lastAutoTab).
        hipAuto.setOnClickListener(v -> {
            menusRv.setVisibility(View.VISIBLE);
            hipAuto.setSelected(true);
            autoUnderline.setSelected(true);
            hipManual.setSelected(false);
            manualUnderline.setSelected(false);
            if (selectedTab == manualTab) {
                tabAdapter.selectTab(lastAutoTab);
            }
        });
        // The manual view hides the tab strip and switches to manualTab unless it is already
        // selected.
        hipManual.setOnClickListener(v -> {
            menusRv.setVisibility(View.GONE);
            hipAuto.setSelected(false);
            autoUnderline.setSelected(false);
            hipManual.setSelected(true);
            manualUnderline.setSelected(true);
            if (selectedTab != manualTab) {
                onTabSelected(manualTab);
            }
        });
        // Puts the views into auto mode at start-up. selectedTab is still null here, so no tab is
        // applied yet.
        hipAuto.callOnClick();
    }

    private void bindMultiBodyClick() {
        multiBodyIv.setOnClickListener(v -> {
            // Bumping requestSerial cancels any delayed toggle still pending from buildBrushMask.
            requestSerial++;
            suppressBodyInfo = false;
            // Opening pauses playback and resets zoom so the drawn rectangles line up with the
            // frame. Closing clears the rectangles and the no-body tip.
            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();
                refreshBodyRects(editor.getDuration());
                refreshOperateGuidelines();
            } else {
                multiBodyIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
                activity.showUseTip(false, null);
                refreshOperateGuidelines();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initHumanSelect() {
        if (tickCount > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            points.add(new Point(0.0, 0.0));
            double size = 100;
            points.add(new Point(size, 0.0));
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
            List<Float> coords = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0f);
            canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0f, 0f, paint);
            for (int i = 0; i < coords.size() / 6; i++) {
                canvas.drawLine(coords.get(6 * i), coords.get(6 * i + 1), coords.get(6 * i + 2), coords.get(6 * i + 3), paint);
                canvas.drawLine(coords.get(6 * i + 2), coords.get(6 * i + 3), coords.get(6 * i + 4), coords.get(6 * i + 5), paint);
                canvas.drawLine(coords.get(6 * i), coords.get(6 * i + 1), coords.get(6 * i + 4), coords.get(6 * i + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--tickCount > 5) {
            tickCount = 5;
        }
        // Picking a body moves the timeline to that body's segments: the old body's ids are
        // hidden, the new body's are shown, and the selection is cleared and re-found.
        // pushSegmentsStep then records the new selectedBody so the switch can be undone.
        activity.getMultiHumanMarkView().setHumanSelectListener(index -> {
            suppressBodyInfo = false;
            activity.showUseTip(false, null);
            // Schedules a delayed click on the multi-body button; since that click toggles, a
            // still-open picker is closed 500 ms later unless a newer click intervened.
            buildBrushMask();
            // A negative index or a click on the already selected body changes nothing.
            if (index >= 0 && RedactStatus.selectedBody != index) {
                activity.pauseVideo();
                applySegmentsForBody(RedactStatus.selectedBody, false, -1);
                applySegmentsForBody(index, true, -1);
                RedactStatus.selectedBody = index;
                selectedSegment = null;
                activity.getMultiHumanMarkView().setSelectRect(index);
                selectSegmentAtTime(getCurrentTime());
                refreshAllControls();
                pushSegmentsStep();
            }
        });
    }

    private void restoreStepOnEnter() {
        // The activity's current hip step, possibly null, becomes the local baseline, so the first
        // undo inside the panel returns to it.
        HipRedactStep step = (HipRedactStep) activity.peekStep(RedactType.HIP);
        stepStacker.push(step);
    }

    private void discardPendingStep() {
        // The local history is cleared first. Its tail is pushed to the activity only when it
        // differs from the activity's current step, which avoids a duplicate entry when nothing
        // was edited.
        BasicsRedactStep tail = stepStacker.peekCurrent();
        stepStacker.clear();
        if (tail == null || tail == activity.peekStep(RedactType.HIP)) {
            return;
        }
        activity.pushStep(tail);
    }

    private void restoreSteps(HipRedactStep step) {
        // The body recorded in the step is applied before segments are merged.
        restoreFromStep(step);
        // Merges the pool toward the step by id. For example, pool ids {1,2} and step ids {2,3}: 2
        // is updated in place, 3 is added as a copy, and 1 is deleted.
        List<Integer> existing = RedactSegmentPool.getInstance().findHipRedactSegmentsId();
        if (step != null && step.segments != null) {
            for (RedactSegment<HipRedactInfo> seg : step.segments) {
                boolean exists = false;
                for (Integer id : existing) {
                    if (seg.id == id) {
                        exists = true;
                        updateSegmentFromCopy(seg);
                        break;
                    }
                }
                if (!exists) {
                    addSegmentFromCopy(seg);
                }
            }
            for (Integer id : existing) {
                if (!step.hasId(id)) {
                    deleteSegment(id);
                }
            }
            updateProPlayerState(isVisible());
            editor.requestRender();
            return;
        }
        // A null step or one without segments empties the pool of hip segments.
        for (Integer id : existing) {
            deleteSegment(id);
        }
        // The filter state is recomputed for the restored segments, and a render shows them.
        updateProPlayerState(isVisible());
        editor.requestRender();
    }

    private void restoreFromStep(HipRedactStep step) {
        if (tickCount > 5) {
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
            for (int i = 0; i < names.length; i++) {
                try {
                    String name = names[i];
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
        if (--tickCount > 5) {
            tickCount = 5;
        }
        // A null step means body 0. When the body is unchanged, nothing else is touched.
        int prevBody = step != null ? step.person : 0;
        if (prevBody == RedactStatus.selectedBody) {
            return;
        }
        // While hidden, only the selected index changes; the timeline is rebuilt on the next
        // onShow.
        if (!isVisible()) {
            RedactStatus.selectedBody = prevBody;
            return;
        }
        activity.pauseVideo();
        activity.resetZoom();
        // Swaps the timeline from the old body's segments to the restored body's, then opens the
        // picker with that body highlighted.
        applySegmentsForBody(RedactStatus.selectedBody, false, -1);
        applySegmentsForBody(prevBody, true, -1);
        RedactStatus.selectedBody = prevBody;
        multiBodyIv.setSelected(true);
        refreshBodyRects(editor.getDuration());
        activity.getMultiHumanMarkView().setHaveMaskBg(false);
        // The toast shows the body number 1-based; for example, index 1 is shown as 2.
        String toast = String.format(getStringRes(R.string.sureToShowOriginBody), prevBody + 1);
        activity.showToast(true, toast);
        selectedSegment = null;
        // The picker and toast close after 500 ms unless another reset is scheduled first.
        scheduleMultiBodyReset();
    }

    private void scheduleMultiBodyReset() {
        // Each call takes a new serial. An earlier pending reset sees a mismatch and does nothing,
        // so rapid calls close the picker only once, 500 ms after the last.
        final int serial = ++clickSerial;
        MainThreadExecutor.postDelayed(() -> {
            if (isVisible() && !isActivityFinished() && serial == clickSerial) {
                multiBodyIv.setSelected(false);
                activity.showToast(false, null);
                activity.getMultiHumanMarkView().setRects(null);
                activity.getMultiHumanMarkView().setHaveMaskBg(true);
                refreshOperateGuidelines();
            }
        }, 500L);
    }

    private void ensureOperateView() {
        // Created once, filling the control layout and hidden until the manual tab makes it
        // visible.
        if (operateView == null) {
            operateView = new HipOperateView(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            operateView.setVisibility(View.GONE);
            controlLayout.addView(operateView, lp);
            operateView.setSize(controlLayout.getWidth(), controlLayout.getHeight());
            operateView.setControlListener(operateControlListener);
        }
    }

    private void toggleMultiBodyMode() {
        // Shows the body mark view. The picker opens only when the operate view is not visible
        // (any non-manual tab) and then closes itself after 500 ms.
        setOperateVisible(true);
        boolean shouldSelect = operateView == null || operateView.getVisibility() != View.VISIBLE;
        multiBodyIv.setSelected(shouldSelect);
        refreshBodyRects(editor.getDuration());
        if (shouldSelect) {
            scheduleMultiBodyReset();
        }
    }

    private void updateDeleteButton() {
        segmentDeleteIv.setEnabled(selectedSegment != null);
    }

    private void refreshSaveState() {
        applySaveState(false);
    }

    private void refreshProState() {
        // Unlike applySaveState, this looks at the activity's committed hip step rather than the
        // live pool.
        needsUnlock = hasEditsInStep() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(47, needsUnlock, isVisible(), false);
    }

    private void refreshAllControls() {
        // Seek bar first, then the delete button, then the manual control position and its
        // visibility.
        syncAdjustSeekBar();
        updateDeleteButton();
        syncOperatePos();
    }

    private void updateUndoRedoButtons() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    private void syncAdjustSeekBar() {
        // With no tab the bar is hidden; with a tab but no segment it shows 0.
        if (selectedTab == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        adjustSb.setVisibility(View.VISIBLE);
        // Lift is one-directional and maps its intensity over the full range. Auto and manual are
        // bidirectional and use half the range. For example, with a max of 100, an auto intensity
        // of 0.5 gives progress 25 and a lift intensity of 0.5 gives 50.
        adjustSb.setBidirectional(selectedTab.id != 122);
        RedactSegment<HipRedactInfo> seg = selectedSegment;
        if (seg == null) {
            adjustSb.setProgress(0);
            return;
        }
        if (selectedTab.id == 120) {
            adjustSb.setProgress((int) (seg.editInfo.autoHipIntensity * adjustSb.getSeekBarMax() / 2));
        } else if (selectedTab.id == 121) {
            adjustSb.setProgress((int) (seg.editInfo.getManualButtInfoLast().intensity * adjustSb.getSeekBarMax() / 2));
        } else if (selectedTab.id == 122) {
            adjustSb.setProgress((int) (seg.editInfo.autoLiftIntensity * adjustSb.getSeekBarMax()));
        }
    }

    private void applyIntensity(float value) {
        // Requires a tab, a segment and an editor. Manual writes into the segment's last
        // ManualButtInfo, so only the newest manual stroke changes.
        if (selectedTab != null && selectedSegment != null && editor != null) {
            if (selectedTab.id == 120) {
                selectedSegment.editInfo.autoHipIntensity = value;
            } else if (selectedTab.id == 121) {
                selectedSegment.editInfo.getManualButtInfoLast().intensity = value;
            } else if (selectedTab.id == 122) {
                selectedSegment.editInfo.autoLiftIntensity = value;
            }
            editor.requestRender();
        }
    }

    private void setOperateVisible(boolean visible) {
        // Hiding the mark view also clears its rectangles so stale ones don't reappear later.
        activity.getMultiHumanMarkView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(false);
        if (!visible) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    private void refreshOperateVisibility() {
        if (operateView != null) {
            // The manual control is shown only while the panel is visible and the manual tab (121)
            // is selected.
            boolean visible = isVisible() && selectedTab != null && selectedTab.id == 121;
            operateView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshOperateGuidelines() {
        if (operateView != null && adjustSb != null) {
            // Guidelines are hidden while the seek bar is dragged, the picker is open, the video
            // plays, or contrast is held.
            boolean show = !adjustSb.isTouching() && !multiBodyIv.isSelected() && !activity.isPlaying() && !activity.isContrastPressed();
            operateView.setShowGuidelines(show);
        }
    }

    private void seekPlayerToSegment() {
        if (selectedSegment == null || editor == null) {
            return;
        }
        long time = activity.getStepInfoView().getCurrentTime();
        // When the playhead lies outside the selected segment, the timeline is scrolled to a time
        // clamped into its start–end range.
        if (selectedSegment.isTimeInSegment(time)) {
            return;
        }
        activity.getStepInfoView().scrollSeekBarClamped(time, selectedSegment.startTime, selectedSegment.endTime);
    }

    private void pushSegmentsStep() {
        // Records copy(true) of every hip segment, together with the selected body, so
        // restoreSteps can later merge the pool back to this state.
        List<RedactSegment<HipRedactInfo>> source = RedactSegmentPool.getInstance().getHipRedactSegmentList();
        List<RedactSegment<HipRedactInfo>> snapshot = new ArrayList<>(source.size());
        for (RedactSegment<HipRedactInfo> seg : source) {
            snapshot.add(seg.copy(true));
        }
        // The edit type is used with peekStep, selectMainItem and the type checks in onUndo and
        // onRedo.
        HipRedactStep step = new HipRedactStep(RedactType.HIP, snapshot, RedactStatus.selectedBody);
        stepStacker.push(step);
        updateUndoRedoButtons();
    }

    private void addSegmentFromCopy(RedactSegment<HipRedactInfo> copy) {
        // A copy goes into the pool, not the step's own object. On the timeline the segment is
        // highlighted only if it belongs to the selected body and the panel is visible.
        RedactSegmentPool.getInstance().addHipRedactSegment(copy.copy(true));
        boolean inBody = copy.editInfo.targetIndex == RedactStatus.selectedBody && isVisible();
        activity.getStepInfoView().addSegmentDetailed(copy.id, copy.startTime, copy.endTime, editor.getPosition(), inBody, false);
        if (isVisible()) {
            refreshOperateVisibility();
            updateDeleteButton();
        }
    }

    private void deleteSegment(int segId) {
        if (tickCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameAs(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int dist = (int) Math.sqrt(j * j + i * i);
                    if (dist <= 5) {
                        float ratio = dist * 1.0f / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0f - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            new Point(50.0, 50.0);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2.0f;
                    float dist = Vector2.distance(i, j, center, center);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor avg = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = dist / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float rest = 1.0f - ratio;
                        avg.red = (int) (avg.red * rest);
                        avg.green = (int) (avg.green * rest);
                        avg.blue = (int) (avg.blue * rest);
                        color.red += avg.red;
                        color.green += avg.green;
                        color.blue += avg.blue;
                    }
                }
            }
        }
        if (--tickCount > 5) {
            tickCount = 5;
        }
        // Removes the segment from the pool and the timeline and clears the selection if it
        // pointed at it.
        RedactSegmentPool.getInstance().deleteHipRedactSegment(segId);
        if (selectedSegment != null && selectedSegment.id == segId) {
            selectedSegment = null;
        }
        activity.getStepInfoView().removeSegment(segId);
        if (isVisible()) {
            refreshAllControls();
        }
    }

    private void updateSegmentFromCopy(RedactSegment<HipRedactInfo> copy) {
        // Expects the id to exist in the pool; restoreSteps calls this only for ids it found
        // there.
        RedactSegment<HipRedactInfo> local = RedactSegmentPool.getInstance().findHipRedactSegment(copy.id);
        local.editInfo.updateIntensity(copy.editInfo);
        local.startTime = copy.startTime;
        local.endTime = copy.endTime;
        // Controls refresh only when the updated segment is the one being edited.
        if (selectedSegment != null && copy.id == selectedSegment.id) {
            syncOperatePos();
            syncAdjustSeekBar();
        }
        activity.getStepInfoView().modifySegment(copy.id, copy.startTime, copy.endTime);
    }

    private boolean updateProPlayerState(boolean editing) {
        // While editing, the filter is always on and false is returned. Otherwise it is on only if
        // some segment has a non-zero auto or lift intensity or manualUsed(), and true is
        // returned.
        if (editing) {
            editor.getCalvaLinFilter().setHipEnabled(true);
            return false;
        }
        boolean used = false;
        for (RedactSegment<HipRedactInfo> seg : RedactSegmentPool.getInstance().getHipRedactSegmentList()) {
            if (seg.editInfo == null) {
                continue;
            }
            used = seg.editInfo.autoHipIntensity != 0f || seg.editInfo.manualUsed() || seg.editInfo.autoLiftIntensity != 0f;
            if (used) {
                break;
            }
        }
        editor.getCalvaLinFilter().setHipEnabled(used);
        return true;
    }

    private boolean updateTabProUsage() {
        // Before initTabs has run, nothing counts as used.
        if (tabs == null) {
            return false;
        }
        boolean used = false;
        List<RedactSegment<HipRedactInfo>> segments = RedactSegmentPool.getInstance().getHipRedactSegmentList();
        // Each tab's usedPro is recomputed from scratch over all segments, so the adapter can mark
        // tabs in use. The result is true if any tab ends up used.
        for (TabBean tab : tabs) {
            if (!tab.pro) {
                tab.usedPro = false;
                continue;
            }
            tab.usedPro = false;
            for (RedactSegment<HipRedactInfo> seg : segments) {
                if (tab.id == 120) {
                    tab.usedPro = tab.usedPro || seg.editInfo.autoHipIntensity != 0f;
                } else if (tab.id == 121) {
                    tab.usedPro = tab.usedPro || seg.editInfo.manualUsed();
                } else if (tab.id == 122) {
                    tab.usedPro = tab.usedPro || seg.editInfo.autoLiftIntensity != 0f;
                }
            }
            used = used || tab.usedPro;
        }
        return used;
    }

    private void applySaveState(boolean initial) {
        // Derived from the live pool. The initial flag is passed through to the activity
        // unchanged.
        needsUnlock = updateTabProUsage() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(47, needsUnlock, isVisible(), initial);
        // The tab strip redraws only when visible, to show the usedPro markers.
        if (tabAdapter != null && isVisible()) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    private boolean hasEditsInStep() {
        HipRedactStep step = (HipRedactStep) activity.peekStep(RedactType.HIP);
        // Reads the activity's committed step. A missing step, null segments or only null entries
        // mean no edits.
        if (step == null || step.segments == null) {
            return false;
        }
        boolean edits = false;
        for (RedactSegment<HipRedactInfo> seg : step.segments) {
            if (seg == null || seg.editInfo == null) {
                continue;
            }
            edits = seg.editInfo.autoHipIntensity != 0f || seg.editInfo.manualUsed() || seg.editInfo.autoLiftIntensity != 0f;
            if (edits) {
                break;
            }
        }
        return edits;
    }

    private boolean selectSegmentAtTime(long time) {
        if (tickCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--tickCount > 5) {
            tickCount = 5;
        }
        // Looks up the segment of the selected body that contains the time. Returns true only when
        // this changes the selection to a different segment, swapping the timeline highlight. It
        // never clears the selection; removeSegmentIfOutside does that.
        RedactSegment<HipRedactInfo> match = RedactSegmentPool.getInstance().findContainTimeHipRedactSegment(time, RedactStatus.selectedBody);
        if (match != null && match != selectedSegment) {
            if (selectedSegment != null) {
                activity.getStepInfoView().showSegment(selectedSegment.id, false);
            }
            selectedSegment = match;
            activity.getStepInfoView().showSegment(match.id, true);
            return true;
        }
        return false;
    }

    private boolean removeSegmentIfOutside(long time) {
        if (tickCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameAs(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int dist = (int) Math.sqrt(j * j + i * i);
                    if (dist <= 3) {
                        float ratio = dist * 1.0f / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0f - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--tickCount > 5) {
            tickCount = 5;
        }
        // Returns true when the playhead has left the selected segment; the highlight is dropped
        // and the selection cleared.
        if (selectedSegment != null && !selectedSegment.isTimeInSegment(time)) {
            activity.getStepInfoView().showSegment(selectedSegment.id, false);
            selectedSegment = null;
            return true;
        }
        return false;
    }

    private void applySegmentsForBody(int body, boolean show, int exclude) {
        if (tickCount > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            points.add(new Point(0.0, 0.0));
            double size = 100;
            points.add(new Point(size, 0.0));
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
            List<Float> coords = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0f);
            canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0f, 0f, paint);
            for (int i = 0; i < coords.size() / 6; i++) {
                canvas.drawLine(coords.get(6 * i), coords.get(6 * i + 1), coords.get(6 * i + 2), coords.get(6 * i + 3), paint);
                canvas.drawLine(coords.get(6 * i + 2), coords.get(6 * i + 3), coords.get(6 * i + 4), coords.get(6 * i + 5), paint);
                canvas.drawLine(coords.get(6 * i), coords.get(6 * i + 1), coords.get(6 * i + 4), coords.get(6 * i + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--tickCount > 5) {
            tickCount = 5;
        }
        // Shows or hides all segments of one body on the timeline; every caller here passes -1 for
        // the excluded id.
        List<Integer> ids = RedactSegmentPool.getInstance().findHipRedactSegmentsId(body);
        activity.getStepInfoView().showSegments(ids, show, exclude);
    }

    private void refreshBodyRects(long time) {
        if (tickCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--tickCount > 5) {
            tickCount = 5;
        }
        boolean hasBody = false;
        if (!suppressBodyInfo) {
            // info[0] is treated as a count: at least 1 means a body is present, and above 1
            // reveals the multi-body button. For example, 2 shows the button, while 0 or null
            // shows the no-body tip and closes the picker.
            float[] info = DiscoverData.bodyInfo.get(time);
            hasBody = info != null && info[0] >= 1f;
            applyBodyInfo(info);
            activity.showUseTip(!hasBody, getStringRes(R.string.noBodyDetected));
            if (!hasBody) {
                activity.getMultiHumanMarkView().setRects(null);
                if (multiBodyIv.isSelected()) {
                    multiBodyIv.setSelected(false);
                }
            } else if (info != null && info[0] > 1f) {
                multiBodyIv.setVisibility(View.VISIBLE);
            }
            // An open picker highlights the selected body and draws rectangles built from the same
            // info array.
            if (multiBodyIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
                activity.getMultiHumanMarkView().setRects(FaceRectUtil.landmarksToRects(info));
            }
        }
    }

    private void applyBodyInfo(float[] info) {
        if (tickCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameAs(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int dist = (int) Math.sqrt(j * j + i * i);
                    if (dist <= 3) {
                        float ratio = dist * 1.0f / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0f - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--tickCount > 5) {
            tickCount = 5;
        }
        // The tip appears only for auto or lift tabs when info exists and reports zero. Null info
        // hides it, as does the manual tab.
        boolean noBody = info != null && info[0] == 0f && selectedTab != null && (selectedTab.id == 120 || selectedTab.id == 122);
        activity.showUseTip(noBody, getStringRes(R.string.noBodyDetected));
        // The first time this happens, the adapter is moved to position 1, once only.
        if (noBody && initialTabPending) {
            initialTabPending = false;
            tabAdapter.selectPosition(1);
        }
    }

    private void buildBrushMask() {
        if (tickCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameAs(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int dist = (int) Math.sqrt(j * j + i * i);
                    if (dist <= 5) {
                        float ratio = dist * 1.0f / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0f - ratio));
                        pixels[808] = color.red << 16 | color.alpha << 24 | color.green << 8 | color.blue;
                    }
                }
            }
            new Point(50.0, 50.0);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2.0f;
                    float dist = Vector2.distance(i, j, center, center);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor avg = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = dist / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float rest = 1.0f - ratio;
                        avg.red = (int) (avg.red * rest);
                        avg.green = (int) (avg.green * rest);
                        avg.blue = (int) (avg.blue * rest);
                        color.red += avg.red;
                        color.green += avg.green;
                        color.blue += avg.blue;
                    }
                }
            }
        }
        if (--tickCount > 5) {
            tickCount = 5;
        }
        // Re-opens the multi-body picker after a short delay unless another request superseded this one
        final int serial = ++requestSerial;
        MainThreadExecutor.postDelayed(() -> {
            if (isVisible() && !isActivityFinished() && serial == requestSerial) {
                multiBodyIv.callOnClick();
            }
        }, 500L);
    }

    private void reportHipDone() {
        // The base done event always fires. Then segments whose targetIndex is 0–2 are counted per
        // body, and each kind of edit is reported at most once through the tracked list.
        StatsReporter.report("hip_done", "1.4.0", "v_");
        List<RedactSegment<HipRedactInfo>> segments = RedactSegmentPool.getInstance().getHipRedactSegmentList();
        int[] counts = new int[3];
        List<Integer> tracked = new ArrayList<>(3);
        for (RedactSegment<HipRedactInfo> seg : segments) {
            if (seg.editInfo.targetIndex <= 2) {
                ++counts[seg.editInfo.targetIndex];
                if (!tracked.contains(120) && seg.editInfo.autoHipIntensity != 0f) {
                    StatsReporter.report(String.format("hip_%s_done", "auto"), "1.4.0", "v_");
                    String mdl = String.format("model_hip_%s_done", "auto");
                    // Preset videos also report a separate model_ event for the same kind.
                    if (activity.presetVideo) {
                        StatsReporter.report(mdl, "1.4.0", "v_");
                    }
                    tracked.add(120);
                }
                if (!tracked.contains(122) && seg.editInfo.autoLiftIntensity != 0f) {
                    StatsReporter.report(String.format("hip_%s_done", "lift"), "7.3.0", "v_");
                    String mdl = String.format("model_hip_%s_done", "lift");
                    if (activity.presetVideo) {
                        StatsReporter.report(mdl, "7.3.0", "v_");
                    }
                    tracked.add(122);
                }
                if (!tracked.contains(121) && seg.editInfo.manualUsed()) {
                    StatsReporter.report(String.format("hip_%s_done", "manual"), "1.4.0", "v_");
                    String mdl = String.format("model_hip_%s_done", "manual");
                    if (activity.presetVideo) {
                        StatsReporter.report(mdl, "1.4.0", "v_");
                    }
                    tracked.add(121);
                }
            }
        }
        // The donewithedit event fires once if any body had at least one segment.
        for (int c : counts) {
            if (c != 0) {
                StatsReporter.report("hip_donewithedit", "1.4.0", "v_");
                break;
            }
        }
    }

    private final View.OnClickListener segmentAddClickListener = v -> {
        // Adding needs a prepared decoder, since the new segment's end may come from the editor
        // position.
        if (editor == null || !editor.isDecoderPrepared()) {
            return;
        }
        MainThreadExecutor.postDelayed(() -> {
            if (!isActivityFinished() && !isVisible()) {
            }
        }, 500L);
        boolean added = addSegmentFromPlayhead();
        if (added) {
            refreshAllControls();
        }
    };

    private boolean addSegmentFromPlayhead() {
        long currentTime = 0;
        // The new segment starts at the timeline time, or at 0 when shouldAutoAdd accepts the
        // selected body's current segment ids.
        if (!shouldAutoAdd(RedactSegmentPool.getInstance().findHipRedactSegmentsId(RedactStatus.selectedBody))) {
            currentTime = activity.getStepInfoView().getCurrentTime();
        }
        long endBoundary = editor.getPosition();
        RedactSegment<HipRedactInfo> next = RedactSegmentPool.getInstance().findNextHipRedactSegment(currentTime, RedactStatus.selectedBody);
        // It ends at the start of the selected body's next segment or, with none, at
        // editor.getPosition().
        long startBoundary = next != null ? next.startTime : endBoundary;
        // The gap must be at least 100000 time units. For example, a start of 2000000 with the
        // next segment at 2050000 leaves 50000, so a toast is shown and nothing is added.
        if ((float) (startBoundary - currentTime) < 100000.0f) {
            ToastHelper.showToast(String.format(getStringRes(R.string.chooseAreaRequest), 0.1f));
            return false;
        }
        RedactSegment<HipRedactInfo> containing = RedactSegmentPool.getInstance().findContainTimeHipRedactSegment(currentTime, RedactStatus.selectedBody);
        RedactSegment<HipRedactInfo> fresh;
        // Inside an existing segment, the new one starts as copy(false) of it, inheriting its
        // edits. Otherwise it starts empty, tagged with the selected body.
        if (containing != null) {
            fresh = containing.copy(false);
            fresh.startTime = currentTime;
            fresh.endTime = startBoundary;
        } else {
            fresh = new RedactSegment<>();
            fresh.startTime = currentTime;
            fresh.endTime = startBoundary;
            HipRedactInfo info = new HipRedactInfo();
            info.targetIndex = RedactStatus.selectedBody;
            fresh.editInfo = info;
        }
        RedactSegmentPool.getInstance().addHipRedactSegment(fresh);
        activity.getStepInfoView().addSegment(fresh.id, fresh.startTime, fresh.endTime, endBoundary, true);
        selectedSegment = fresh;
        // Stores the manual control's current shape into the new segment so it starts from what is
        // on screen.
        saveOperatePos();
        return true;
    }

    private void saveOperatePos() {
        if (selectedSegment == null) {
            return;
        }
        HipRedactInfo.ManualButtInfo info = selectedSegment.editInfo.getManualButtInfoLast();
        HipOperateView.ButtPos pos = operateView.getCurrentPos();
        info.buttPos = pos;
        // Horizontal values (center x, radius, width) are divided by the view width and vertical
        // ones by the height. For example, a center x of 540 in a 1080-wide view is stored as 0.5.
        // The angle is kept as is.
        info.centerX = pos.getCenterX() / operateView.getViewWidth();
        info.centerY = pos.getCenterY() / operateView.getViewHeight();
        info.radius = pos.getRadius() / operateView.getViewWidth();
        info.radian = pos.getRadian();
        info.width = pos.getWidth() / operateView.getViewWidth();
        info.height = pos.getHeight() / operateView.getViewHeight();
    }

    private final View.OnClickListener segmentDeleteClickListener = v -> {
        // Nothing to delete without a selection. Playback pauses before the dialog opens.
        if (selectedSegment == null) {
            return;
        }
        activity.pauseVideo();
        showDeleteConfirm();
    };

    private void showDeleteConfirm() {
        if (popupDialog == null) {
            popupDialog = new MessageDialog(activity);
            popupDialog.setLayout(R.layout.dialog_delete_redact_tip);
            popupDialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onPositiveClick() {
                    // Rechecked because the selection may change while the dialog is open. After
                    // deleting, the change becomes an undo step and the pro state is refreshed.
                    if (selectedSegment == null) {
                        return;
                    }
                    deleteSegment(selectedSegment.id);
                    pushSegmentsStep();
                    editor.requestRender();
                    refreshSaveState();
                }
            });
        }
        popupDialog.show();
    }

    private void syncOperatePos() {
        if (selectedSegment == null) {
            refreshOperateVisibility();
            return;
        }
        HipRedactInfo.ManualButtInfo info = selectedSegment.editInfo.getManualButtInfoLast();
        HipOperateView.ButtPos pos = info.buttPos;
        // A segment whose last manual entry has no position adopts a copy of the view's current
        // one, so later syncs keep it.
        if (pos == null && operateView.getCurrentPos() != null) {
            pos = operateView.getCurrentPos().instanceCopy();
            selectedSegment.editInfo.getManualButtInfoLast().buttPos = pos;
        }
        operateView.setPos(pos);
        refreshOperateVisibility();
    }

    private final HipOperateView.OnControlListener operateControlListener = new HipOperateView.OnControlListener() {
        @Override
        public void onControlInit() {
        }

        @Override
        public void onControlStart() {
            // When the last manual entry already has a strength, a new entry is appended so each
            // drag becomes a separate stroke. The position is then saved into that new entry, and
            // the seek bar shows its value.
            if (selectedSegment != null && selectedSegment.editInfo.getManualButtInfoLast().intensity != 0.0f) {
                HipRedactInfo.ManualButtInfo copy = new HipRedactInfo.ManualButtInfo();
                selectedSegment.editInfo.manualButtInfos.add(copy);
                saveOperatePos();
                syncAdjustSeekBar();
            }
            // Paired with the false call in onControlFinish, for the length of a drag.
            activity.setTopBarEnabled(true);
        }

        @Override
        public void onControlUpdate() {
            if (ViewUtil.copyAdsAndToggle()) {
                return;
            }
            // Each move writes the normalized shape into the last manual entry and renders it
            // immediately.
            saveOperatePos();
            editor.requestRender();
        }

        @Override
        public void onControlFinish() {
            activity.setTopBarEnabled(false);
            if (selectedSegment == null) {
                return;
            }
            // The final position is saved once more at the end of the drag.
            saveOperatePos();
        }
    };

    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        private int ticks = 0;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Only every other progress callback is applied
            ticks = ++ticks % 2;
            if (ticks == 0) {
                return;
            }
            // Progress is divided by getMax(), so a bidirectional bar yields values of either sign
            // around zero.
            applyIntensity(progress * 1.0f / seekBar.getMax());
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            activity.setTopBarEnabled(true);
            refreshOperateGuidelines();
            // When nothing is selected, the segment under the playhead is selected if there is
            // one; otherwise a new segment is added through the add button's handler.
            if (selectedSegment != null) {
                return;
            }
            if (editor == null || !selectSegmentAtTime(getCurrentTime())) {
                segmentAddIv.callOnClick();
                return;
            }
            refreshAllControls();
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // Applying the final progress here means a skipped callback cannot lose the last
            // value.
            applyIntensity(seekBar.getProgress() * 1.0f / seekBar.getMax());
            activity.setTopBarEnabled(false);
            refreshOperateGuidelines();
            // With no segment the bar snaps back to 0; otherwise the drag becomes a single undo
            // step.
            if (selectedSegment == null) {
                syncAdjustSeekBar();
                return;
            }
            pushSegmentsStep();
            refreshSaveState();
        }
    };

    private final BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener = (position, item, fromUser) -> {
        // Only adapter tabs (auto and lift) come through here, so lastAutoTab never holds the
        // manual tab.
        lastAutoTab = item;
        onTabSelected(item);
        return true;
    };

    private void onTabSelected(TabBean tab) {
        selectedTab = tab;
        syncAdjustSeekBar();
        // Manual mode resets zoom. If the video is playing it is paused, and the control position
        // is synced only when it was already paused.
        if (selectedTab.id == 121) {
            activity.resetZoom();
            if (activity.isPlaying()) {
                activity.pauseVideo();
            } else {
                syncOperatePos();
            }
        } else {
            refreshOperateVisibility();
        }
        // Re-checks the no-body tip for the new tab, using body info at the time
        // editor.getDuration() reports.
        if (!suppressBodyInfo) {
            applyBodyInfo(DiscoverData.bodyInfo.get(editor.getDuration()));
        }
        // Each selection logs the tab's inner name, for example "hip_auto", plus a model_ variant
        // for preset videos.
        StatsReporter.report("hip_" + tab.innerName, "1.4.0", "v_");
        if (activity.presetVideo) {
            StatsReporter.report(String.format("model_hip_%s", tab.innerName), "1.4.0", "v_");
        }
    }
}
