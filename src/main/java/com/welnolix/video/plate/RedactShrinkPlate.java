/*
 * Edits per-face timed segments in RedactSegmentPool, each holding a size and an offset that the
 * seek bar changes depending on which of two tabs (ids 70 and 71) is selected. Playback and seek
 * callbacks from the activity keep currentSegment in step with the playhead and refresh the face
 * rectangles on the multi-human mark view, where tapping a face switches
 * RedactStatus.selectedFace. Each committed change is saved as a deep-copied ShrinkRedactStep on
 * the plate's own StepStacker, whose base is the activity's latest SHRINK step at show time; undo
 * and redo rebuild the pool from these snapshots through restoreShrinkStep. Done hands the latest
 * snapshot to the activity's stack, and back rolls the pool back to the activity's step.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.video.decode.FaceDataUtils;
import app.device.StatsReporter;
import app.util2.FaceRectUtil;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;
import app.device2.ViewUtil;
import app.dialog.MessageDialog;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.FaceDataParser;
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
import com.welnolix.video.plate.adapter.TitleTabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.ShrinkRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.ShrinkRedactStep;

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

public class RedactShrinkPlate extends SeekBarPlate {
    /**
     * Gates the bodies of mixColorsWide, mixColorsNarrow, drawTriangulation, copyAdAsset and
     * copyAdAssets, which run only while counter is above 5; each of those calls then decrements
     * it and clamps it back to 5 if it is still above.
     */
    private int counter = 5;

    @BindView(R.id.menus_rv)
    SpeedRecyclerView menusRv;
    @BindView(R.id.segment_add_iv)
    ImageView segmentAddIv;
    @BindView(R.id.segment_delete_iv)
    ImageView segmentDeleteIv;
    @BindView(R.id.iv_multi_face)
    ImageView multiFaceIv;
    private List<TabBean> tabBeans;
    private TabBean selectedTab;
    private TabAdapter tabAdapter;
    /**
     * The segment the seek bar edits. It is null when no segment of the selected face is selected;
     * setIntensity ignores progress and onTouchEnd records no step while it is null.
     */
    private RedactSegment<ShrinkRedactInfo> currentSegment;
    /**
     * Plate-local undo history. onShow seeds it with the activity's current SHRINK step, pushStep
     * appends snapshots, and onDone and onBack clear it.
     */
    private StepStacker stepStacker = new StepStacker();
    /**
     * Set once face rectangles have been read while trialing, so loadFaceRects starts area
     * selection at most once per plate instance.
     */
    private boolean faceDataLoaded;
    /**
     * Token for scheduleMultiFaceClick: each call and each real click increments it, and a delayed
     * run acts only if no newer increment happened.
     */
    private int multiFaceClickCount;
    /**
     * Token for resetMultiFace, used the same way so that only the latest scheduled reset runs.
     */
    private int faceSelectCount;
    private boolean skipUpdate;
    /**
     * Result of the last pro check; isProUsed returns it.
     */
    private boolean hasEdits;
    /**
     * Built on the first delete request and reused for later ones.
     */
    private MessageDialog dialog;

    /**
     * Remembers the tapped tab so updateSeekBar and setIntensity know whether to read or write
     * size (tab 70) or offset (tab 71).
     */
    private BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener = new BasicsAdapter.OnItemClickListener<TabBean>() {
        @Override
        public boolean onItemClick(int position, TabBean item, boolean isRepeat) {
            selectedTab = item;
            // With item.innerName "shrink" this reports "shrink_shrink"; the model_ key is
            // reported as well only for a preset video.
            StatsReporter.report("shrink_" + item.innerName, "1.4.0", "v_");
            if (activity.presetVideo) {
                StatsReporter.report("model_" + item.innerName, "1.4.0", "v_");
            }
            updateSeekBar();
            return true;
        }
    };

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        // Counts progress callbacks during a drag so that only some of them reach setIntensity.
        int tick = 0;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // only every second change is applied
            tick = ++tick % 2;
            if (tick == 0) return;
            setIntensity(progress);
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            activity.setTopBarEnabled(true);
            // A drag on a selected segment needs no setup; otherwise one is found at the playhead
            // or created, so the drag has a segment to edit.
            if (currentSegment != null) return;
            if (editor != null) {
                if (selectSegmentAt(getCurrentTime())) {
                    updateButtons();
                } else {
                    // Simulates a tap on the add button so a new segment is created through
                    // segmentAddListener.
                    segmentAddIv.callOnClick();
                }
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // The final progress is applied here because the odd/even filter in onProgressChanged
            // may have skipped the last change.
            setIntensity(seekBar.getProgress());
            activity.setTopBarEnabled(false);
            if (currentSegment == null) {
                updateSeekBar();
                return;
            }
            // One snapshot per completed drag, not per progress change, so a single undo reverts
            // the whole drag.
            pushStep();
            refreshState();
        }
    };

    private View.OnClickListener segmentAddListener = v -> {
        if (editor == null) return;
        MainThreadExecutor.execute(() -> {
            if (isActivityFinished() || !isVisible()) return;
        }, 500L);
        // The buttons and seek bar are refreshed only when a segment was actually added.
        if (addShrinkSegment()) {
            updateButtons();
        }
    };

    public RedactShrinkPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Creates a segment for the selected face starting at the playhead, or at 0 when shouldAutoAdd
     * accepts that face's segment ids, and ending at the next segment of the same face or at
     * editor.getPosition(). It returns false and shows a toast when the gap is under 100000 time
     * units; the toast formats 0.1 as the minimum.
     */
    private boolean addShrinkSegment() {
        mixColorsWide();
        long start;
        if (shouldAutoAdd(RedactSegmentPool.getInstance().findShrinkRedactSegmentsId(RedactStatus.selectedFace))) {
            start = 0;
        } else {
            start = activity.getStepInfoView().getCurrentTime();
        }
        long duration = editor.getPosition();
        long end = duration;
        RedactSegment<ShrinkRedactInfo> nextSegment = RedactSegmentPool.getInstance().findNextShrinkRedactSegment(start, RedactStatus.selectedFace);
        if (nextSegment != null) {
            end = nextSegment.startTime;
        }
        // Example: start 2,000,000 and next segment at 2,050,000 gives a gap of 50,000, which is
        // below 100,000, so nothing is added.
        if (end - start < 100000.0) {
            String tip = String.format(getStringRes(R.string.least_duration), 0.1);
            ToastHelper.showToast(tip);
            return false;
        }
        RedactSegment<ShrinkRedactInfo> copySegment = RedactSegmentPool.getInstance().findContainTimeShrinkRedactSegment(start, RedactStatus.selectedFace);
        RedactSegment<ShrinkRedactInfo> segment;
        // A segment of the same face covering the start time lends its settings through
        // copy(false), so the new span starts with the same size and offset; otherwise it starts
        // with both at 0.
        if (copySegment != null) {
            segment = copySegment.copy(false);
            segment.startTime = start;
            segment.endTime = end;
        } else {
            segment = new RedactSegment<>();
            segment.startTime = start;
            segment.endTime = end;
            ShrinkRedactInfo editInfo = new ShrinkRedactInfo();
            editInfo.targetIndex =RedactStatus.selectedFace;
            editInfo.size = 0;
            editInfo.offset = 0;
            segment.editInfo = editInfo;
        }
        RedactSegmentPool.getInstance().addShrinkRedactSegment(segment);

        // Adds the span to the timeline view, passing the end bound as its length argument.
        activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, duration, true);
        // The new segment becomes the edited one, so a following drag changes it directly.
        currentSegment = segment;
        return true;
    }

    private void loadFaceRects() {
        // Runs only while trialing and only until rectangles are found; a null result leaves
        // faceDataLoaded false so a later call tries again.
        if (activity.trialing && !faceDataLoaded) {
            if (editor != null) {
                float[] faceArray = FaceDataUtils.getFaceInfo(editor.getDuration());
                RectF[] rectFS = FaceRectUtil.stride216ToRects(faceArray);
                if (rectFS == null) {
                    return;
                }
                faceDataLoaded = true;
                // Starts area selection on the first rectangle returned.
                beginAreaSelection(rectFS[0]);
            }
        }
    }

    private void scheduleMultiFaceClick() {
        mixColorsNarrow();
        // Capturing the incremented count means a later call, or a real tap on multiFaceIv (which
        // also increments it), cancels this pending simulated click.
        final int count = ++multiFaceClickCount;
        MainThreadExecutor.execute(() -> {
            if (!isVisible() || isActivityFinished() || count != multiFaceClickCount) return;
            multiFaceIv.callOnClick();
        }, 500L);
    }

    private void resetMultiFace() {
        // After 500 ms this deselects the multi-face button, hides the toast, clears the
        // rectangles and restores the mask background, unless the plate was hidden, the activity
        // finished, or a newer reset was scheduled.
        final int count = ++faceSelectCount;

        MainThreadExecutor.execute(() -> {
            if (!isVisible() || isActivityFinished() || count != faceSelectCount) return;
            multiFaceIv.setSelected(false);
            activity.showToast(false, null);
            activity.getMultiHumanMarkView().setRects(null);
            activity.getMultiHumanMarkView().setHaveMaskBg(true);
        }, 500L);
    }

    /**
     * Reports the done event, then one event per qualifying segment of faces 0 to 2. A segment for
     * which shrinkDefault() holds reports "shrink_shrink_done", and on a preset video also
     * "model_shrink_done"; otherwise the same applies to neckDefault() with "neck" keys.
     */
    private void reportShrinkDone(){
        StatsReporter.report("shrink_done", "1.4.0","v_");
        List<RedactSegment<ShrinkRedactInfo>> list = RedactSegmentPool.getInstance().getShrinkRedactSegmentList();
        int[] countArray = new int[3];
        List<Integer> donePro=new ArrayList<>(3);
        for(RedactSegment<ShrinkRedactInfo> segment : list){
            ShrinkRedactInfo editInfo = segment.editInfo;
            if(editInfo.targetIndex<=2){
                countArray[editInfo.targetIndex]++;
                String proStr = null;
                if(!donePro.contains(70) && segment.editInfo.shrinkDefault()){
                    proStr = "shrink";
                    // String.format fills the %s with "shrink", giving "shrink_shrink_done"; the
                    // model_ string below has no %s, so its argument is ignored.
                    StatsReporter.report(String.format("%s_" + proStr + "_done",
                            "shrink"), "2.0.0","v_");
                    proStr = String.format("model_" + proStr + "_done",
                            "shrink");
                }else if(!donePro.contains(71) && segment.editInfo.neckDefault()){
                    proStr = "neck";
                    StatsReporter.report(String.format("%s_" + proStr + "_done",
                            "shrink"), "2.0.0","v_");
                    proStr = String.format("model_" + proStr + "_done",
                            "shrink");
                }
                if(activity.presetVideo && proStr!=null){
                    StatsReporter.report(proStr, "2.0.0","v_");
                }
            }
        }
        boolean hasDiffEdit = false;
        // countArray has a non-zero entry whenever any segment has targetIndex 0, 1 or 2, so this
        // extra event follows from the presence of such segments, not from their values.
        for(int i : countArray){
            if(i!=0){
                hasDiffEdit = true;
                break;
            }
        }
        if(hasDiffEdit){
            StatsReporter.report("shrink_donewithedit", "2.0.0","v_");
        }
    }

    private void initTabMenu() {
        // The tab ids 70 and 71 are the values that updateSeekBar, setIntensity and
        // updateTabProUsage compare against to pick the size or offset field.
        tabBeans = new ArrayList<>(2);
        TabBean size = new TabBean(70, getStringRes(R.string.shrink_body_tab),
                R.drawable.selector_edit_tab_shrink, true, "shrink");
        tabBeans.add(size);
        TabBean offset = new TabBean(71, getStringRes(R.string.distort_03_sp),
                R.drawable.selector_edit_tab_neck, true, "neck");
        tabBeans.add(offset);
        tabAdapter = new TitleTabAdapter();
        tabAdapter.setItemWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        tabAdapter.setItemMargin(33);
        tabAdapter.setProVisible(true);
        tabAdapter.setItems(tabBeans);
        tabAdapter.setOnItemClickListener(tabSelectListener);
        menusRv.setLayoutManager(new SpeedLinearLayoutManager(activity, SpeedLinearLayoutManager.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(tabAdapter);
    }

    private void initMultiFaceButton() {
        drawTriangulation();
        // Toggles face-rectangle display: selecting pauses playback and resets zoom so the
        // rectangles line up with the frame; deselecting clears them and the no-face tip.
        multiFaceIv.setOnClickListener(v -> {
            // Incrementing here cancels any pending simulated click from scheduleMultiFaceClick.
            multiFaceClickCount++;
            skipUpdate = false;
            if(!multiFaceIv.isSelected()){
                multiFaceIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();
                updateFaceRects(editor.getDuration());
            } else {
                multiFaceIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
                activity.showUseTip(false, null);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initHumanSelectListener() {
        mixColorsWide();
        // A face tap always schedules the button to toggle after 500 ms; switching faces happens
        // only for a valid index different from the current face.
        activity.getMultiHumanMarkView().setHumanSelectListener(faceIndex -> {
            skipUpdate = false;
            activity.showUseTip(false, null);
            scheduleMultiFaceClick();
            if (faceIndex < 0 || RedactStatus.selectedFace == faceIndex) {
                return;
            }
            activity.pauseVideo();
            // Deselects the old face's segments on the timeline before highlighting the new
            // face's, so only one face's spans are highlighted.
            applySegmentSelection(RedactStatus.selectedFace, false, -1);
            applySegmentSelection(faceIndex, true, -1);
            RedactStatus.selectedFace = faceIndex;
            // Clearing first lets selectSegmentAt pick the new face's segment at the playhead, if
            // there is one.
            currentSegment=null;
            activity.getMultiHumanMarkView().setSelectRect(faceIndex);
            selectSegmentAt(getCurrentTime());
            updateButtons();
            // Snapshots the face switch so undo returns to the previous face.
            pushStep();
        });
    }

    public long getCurrentTime() {
        return activity.getStepInfoView().getCurrentTime();
    }

    public boolean hasNoSegmentAt(long time) {
        return !RedactSegmentPool.getInstance().hasShrinkRedactSegments(time);
    }

    private void clearAndRestoreStep() {
        // Takes the plate's newest snapshot and hands it to the activity unless it is already the
        // activity's top SHRINK step, which avoids pushing the same step twice when nothing was
        // edited.
        BasicsRedactStep topStep = stepStacker.peekCurrent();
        stepStacker.clear();
        if (topStep != null && topStep != activity.peekStep(RedactType.SHRINK)) {
            activity.pushStep(topStep);
        }
    }

    private void pushStep() {
        // Each segment is deep-copied with copy(true), so later edits to pool segments do not
        // change earlier snapshots.
        List<RedactSegment<ShrinkRedactInfo>> source = RedactSegmentPool.getInstance().getShrinkRedactSegmentList();
        List<RedactSegment<ShrinkRedactInfo>> segments = new ArrayList<>(source.size());
        for (RedactSegment<ShrinkRedactInfo> segment : source) {
            segments.add(segment.copy(true));
        }
        // The selected face is stored with the step, and applyStep restores it on undo and redo.
        ShrinkRedactStep step = new ShrinkRedactStep(RedactType.SHRINK, segments, RedactStatus.selectedFace);
        stepStacker.push(step);
        updateUndoRedo();
    }

    private void refreshState() {
        updateTabs(false);
    }

    private void updateProState() {
        // Pro use is derived from the activity's committed step, not from the live pool.
        hasEdits = hasDefaultEdit() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(45, hasEdits, isVisible(), false);
    }

    /**
     * Hides the seek bar until a tab is chosen and shows 0 when there is no segment. Otherwise
     * progress is the field times getMax(); with max 100, size 0.35 gives 35.
     */
    private void updateSeekBar() {
        if (selectedTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);
        if (currentSegment == null) {
            seekBar.setProgress(0);
            return;
        }
        int progress;
        if (selectedTab.id == 70) {
            float size = currentSegment.editInfo.size;
            progress = (int) (size * seekBar.getMax());
        } else {
            float offset = currentSegment.editInfo.offset;
            progress = (int) (offset * seekBar.getMax());
        }
        seekBar.setProgress(progress);
    }

    private void updateButtons() {
        segmentDeleteIv.setEnabled(currentSegment != null);
        updateSeekBar();
    }

    private void updateUndoRedo() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    private void syncSegmentTime() {
        // If the playhead lies outside the current segment, the timeline is scrolled to a time
        // clamped into the segment's bounds, so the preview shows the segment being edited.
        if (currentSegment == null || editor == null) return;
        long time = activity.getStepInfoView().getCurrentTime();
        if (currentSegment.isTimeInSegment(time)) return;
        activity.getStepInfoView().scrollSeekBarClamped(time, currentSegment.startTime, currentSegment.endTime);
    }

    private void showDeleteDialog() {
        if (dialog == null) {
            dialog = new MessageDialog(activity);
            dialog.setLayout(R.layout.dialog_confirm_layout);
            dialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onPositiveClick() {
                    // The segment may have been deselected between opening the dialog and
                    // confirming it.
                    if (currentSegment == null) return;
                    deleteSegment(currentSegment.id);
                    pushStep();
                    // Deleting is recorded first and then committed, so the rendered frame matches
                    // the new pool.
                    commitEdit();
                    refreshState();
                }
            });
        }
        dialog.show();
    }

    @Override
    public boolean isProUsed() {
        return hasEdits;
    }

    @Override
    public void onSave() {
        // Saving with the multi-face view on simulates a tap to turn it off, which clears the
        // rectangles.
        if (multiFaceIv.isSelected()) {
            multiFaceIv.callOnClick();
        }
    }


    @Override
    public void onProStateChanged() {
        super.onProStateChanged();
        updateProState();
    }

    @Override
    public void reportSave() {
        if (!isInflated()) return;
        boolean hasShrink=false,hasNeck=false;
        List<RedactSegment<ShrinkRedactInfo>> list = RedactSegmentPool.getInstance().getShrinkRedactSegmentList();
        // else-if means a segment for which both checks hold counts toward shrink only.
        for(RedactSegment<ShrinkRedactInfo> segment : list){
            if(segment.editInfo.shrinkDefault()){
                hasShrink = true;
            }else if(segment.editInfo.neckDefault()){
                hasNeck = true;
            }
        }
        if(hasShrink){
            StatsReporter.report("savewith_shrink_shrink", "2.0.0", "v_");
        }
        if (hasNeck) {
            StatsReporter.report("savewith_shrink_neck", "2.0.0", "v_");
        }
        if (hasNeck || hasShrink){
            StatsReporter.report("savewith_shrink", "2.0.0", "v_");
        }
    }

    public void onUnlockChanged() {
        if (!isInflated()) return;
        refreshState();
    }

    @Override
    protected void onShow() {
        // The order matters: face mode and segment highlighting come first, selection at the
        // playhead next, then the activity's current step is pushed as the base of the local stack
        // before the undo and redo buttons are updated.
        super.onShow();
        loadFaceRects();
        initMultiFaceButton();
        initHumanSelectListener();
        enterFaceMode();
        applySegmentSelection(RedactStatus.selectedFace, true, -1);
        selectSegmentAt(getCurrentTime());
        updateButtons();
        pushCurrentStep();
        updateUndoRedo();
        updateTabs(true);
        // Listeners are attached on show and removed in onHidden, so the buttons do nothing while
        // the plate is hidden.
        segmentAddIv.setOnClickListener(segmentAddListener);
        segmentDeleteIv.setOnClickListener(segmentDeleteListener);
        // Passing true keeps the shrink filter active while the plate is open, even if all
        // segments are at default values.
        updateSegmentPlayback(true);
        if (selectedTab == null) {
            // Only on the first show; later shows keep the previously chosen tab.
            tabAdapter.selectPosition(0);
        }
        StatsReporter.report("shrink_enter", "2.0.0", "v_");
    }

    /**
     * With restrict true the filter is always on; otherwise it is on only when at least one
     * segment's editInfo is non-null and not default. Segments with null editInfo are skipped.
     */
    private void updateSegmentPlayback(boolean restrict) {
        boolean enabled;
        if (restrict) {
            enabled = true;
        } else {
            enabled = false;
            List<RedactSegment<ShrinkRedactInfo>> segments = RedactSegmentPool.getInstance().getShrinkRedactSegmentList();
            for (RedactSegment<ShrinkRedactInfo> segment : segments) {
                if (segment.editInfo == null) continue;
                if (!segment.editInfo.isDefault()) {
                    enabled = true;
                    break;
                }
            }
        }
        editor.getShrinkRedactFilter().setShrinkActiveAsync(enabled);
    }

    private void updateTabs(boolean scrollToSelected) {
        // hasEdits is true only when some pro tab is in use and the named package is not unlocked.
        if (updateTabProUsage() && !TabUnlocks.isPackageUnlocked("com.welnolix.perfectme.faceretouch")) {
            hasEdits = true;
        } else {
            hasEdits = false;
        }
        activity.updateProState(45, hasEdits, isVisible(), scrollToSelected);
        if (tabAdapter != null && isVisible()) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Recomputes each tab's usedPro flag from the pool: tab 70 is marked when any segment's
     * shrinkDefault() is true, tab 71 when any neckDefault() is true, and non-pro tabs are always
     * reset. It returns true when at least one tab was marked.
     */
    private boolean updateTabProUsage() {
        if (tabBeans == null) return false;
        boolean hasEdit = false;
        List<RedactSegment<ShrinkRedactInfo>> segments = RedactSegmentPool.getInstance().getShrinkRedactSegmentList();
        for (TabBean tab : tabBeans) {
            if (!tab.pro) {
                tab.usedPro = false;
                continue;
            }
            tab.usedPro = false;
            for (RedactSegment<ShrinkRedactInfo> segment : segments) {
                if (tab.id == 70) {
                    if (segment.editInfo.shrinkDefault()) {
                        tab.usedPro = true;
                        break;
                    }
                } else if (tab.id == 71) {
                    if (segment.editInfo.neckDefault()) {
                        tab.usedPro = true;
                        break;
                    }
                }
            }
            if (tab.usedPro) {
                hasEdit = true;
            }
        }
        return hasEdit;
    }

    private boolean hasDefaultEdit() {
        // Reads the activity's top SHRINK step, so only committed edits count here; null segments
        // and null infos are skipped.
        ShrinkRedactStep step = (ShrinkRedactStep) activity.peekStep(RedactType.SHRINK);
        if (step != null && step.segments != null) {
            for (RedactSegment<ShrinkRedactInfo> old : step.segments) {
                if (old == null) continue;
                if (old.editInfo == null) continue;
                boolean hasDefault = old.editInfo.shrinkDefault() | old.editInfo.neckDefault();
                if (hasDefault) {
                    return hasDefault;
                }

            }
        }
        return false;
    }

    @Override
    public void onDone() {
        // This must run before super.onDone so the activity's stack receives the plate's latest
        // snapshot while the local stack still holds it.
        clearAndRestoreStep();
        super.onDone();
        refreshState();
        reportShrinkDone();
    }

    private void setFaceMode(boolean face) {

        copyAdAsset();
        // The mark view is shown only in face mode, and leaving face mode also drops its
        // rectangles.
        activity.getMultiHumanMarkView().setVisibility(face? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(true);
        if (!face) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    @Override
    public void onSelect(int segmentId) {
        // The timeline reports a tapped segment by id; the seek bar and delete button are then
        // refreshed for it and the playhead is moved into it.
        RedactSegment<ShrinkRedactInfo>temp = RedactSegmentPool.getInstance().findShrinkRedactSegment(segmentId);
        currentSegment = temp;
        updateButtons();
        syncSegmentTime();
    }

    @Override
    public void onSegmentTimeChanged(int id, long startTime, long endTime) {
        // Timeline drags of other segments are ignored here; for the current one the new bounds
        // are written, the playhead is kept inside, and a step is recorded.
        if (currentSegment != null && currentSegment.id == id) {
            currentSegment.startTime = startTime;
            currentSegment.endTime = endTime;
            syncSegmentTime();
            pushStep();
        }
    }

    @Override
    public void onPlayProgress(long time) {
        if (!isVisible() || isActivityFinished()) return;
        boolean handled = clearSegmentIfOutside(time);
        // selectSegmentAt is placed first so it always runs; written the other way, a true handled
        // would skip it.
        handled = selectSegmentAt(time) || handled;
        if (handled) {
            updateButtons();
        }
    }

    @Override
    public boolean isFrameReady(long id) {
        // While hidden the plate never holds up playback; while visible a frame is ready only once
        // face info for its id is cached.
        return !isVisible() || DiscoverData.faceInfo.get(id) != null;
    }

    @Override
    public void onPlayStop(long time) {
        if (isActivityFinished() || !isVisible()) return;
        // Posted to the UI thread because it touches views. The rectangles are redrawn for the
        // stop time, then selection is taken at the step view's current time.
        MainThreadExecutor.runOnUiThread(() -> {
            updateFaceRects(time);
            if (selectSegmentAt(getCurrentTime())) {
                updateButtons();
            }
            StatsReporter.report("shrink_stop", "1.4.0", "v_");
        });
    }


    @Override
    public boolean onBack() {
        // After the base class handles back, the pool is rolled back to the activity's committed
        // SHRINK step, discarding the plate's uncommitted edits, and the local history is dropped.
        boolean back = super.onBack();
        restoreShrinkStep((ShrinkRedactStep) activity.peekStep(RedactType.SHRINK));
        stepStacker.clear();
        refreshState();
        StatsReporter.report("shrink_back", "1.4.0", "v_");
        return back;
    }

    @Override
    public void onUndo(BasicsRedactStep oldStep, BasicsRedactStep newStep) {
        if (!isVisible()) {
            // While hidden, only undo between SHRINK steps is applied; a null newStep means going
            // back to no shrink step, which restores an empty pool.
            boolean topy1 = oldStep != null && oldStep.editType == RedactType.SHRINK;
            boolean topy2 = newStep == null || newStep.editType == RedactType.SHRINK;
            if (topy1 & topy2) {
                restoreShrinkStep((ShrinkRedactStep) newStep);
                refreshState();
            }
            return;
        }
        // While visible, undo walks the plate-local stack instead of the activity's steps, then
        // drops or picks the segment at the playhead.
        restoreShrinkStep((ShrinkRedactStep) stepStacker.prev());
        long time = getCurrentTime();
        clearSegmentIfOutside(time);
        selectSegmentAt(time);
        updateUndoRedo();
        refreshState();
        updateButtons();
    }

    @Override
    public void onRedo(BasicsRedactStep targetStep) {
        // Redo of another edit type does not concern this plate; a null target is still handled
        // and empties the pool.
        if (targetStep != null && targetStep.editType != RedactType.SHRINK) {
            return;
        }
        if (!isVisible()) {
            restoreShrinkStep((ShrinkRedactStep) targetStep);
            refreshState();
            return;
        }
        restoreShrinkStep((ShrinkRedactStep) stepStacker.next());
        long time = getCurrentTime();
        clearSegmentIfOutside(time);
        selectSegmentAt(time);
        updateUndoRedo();
        refreshState();
        updateButtons();
    }


    /**
     * Brings the pool in line with the snapshot: the face is restored first, then each snapshot
     * segment whose id is in the pool is updated, the others are added as copies, and pool ids
     * missing from the snapshot are deleted. Example: pool {1,2,3} and snapshot {2,4} update 2,
     * add 4 and delete 1 and 3. A null step deletes every segment.
     */
    private void restoreShrinkStep(ShrinkRedactStep targetStep) {
        applyStep(targetStep);
        // The ids are read before any add, so segments added in this pass are not checked for
        // deletion below.
        List<Integer> oldSegmentIds = RedactSegmentPool.getInstance().findShrinkRedactSegmentsId();
        List<RedactSegment<ShrinkRedactInfo>> newSegments = targetStep == null ? null : targetStep.segments;
        if (newSegments != null) {
            for (RedactSegment<ShrinkRedactInfo> oldSegment : newSegments) {
                boolean found = false;
                for (int id : oldSegmentIds) {
                    if (oldSegment.id == id) {
                        updateSegment(oldSegment);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    addSegmentCopy(oldSegment);
                }
            }
            for (int id : oldSegmentIds) {
                if (!targetStep.hasId(id)) {
                    deleteSegment(id);
                }
            }
        } else {
            for (int id : oldSegmentIds) {
                deleteSegment(id);
            }
        }
        // While visible the filter stays on; while hidden it follows whether any segment is
        // non-default.
        updateSegmentPlayback(isVisible());
        commitEdit();
    }

    /**
     * Writes the snapshot's values into the existing pool object so references to it, such as
     * currentSegment, stay valid, then moves its span on the timeline.
     */
    private void updateSegment(RedactSegment<ShrinkRedactInfo> newSegment) {
        RedactSegment<ShrinkRedactInfo> segment = RedactSegmentPool.getInstance().findShrinkRedactSegment(newSegment.id);
        segment.editInfo.updateIntensity(newSegment.editInfo);
        segment.startTime = newSegment.startTime;
        segment.endTime = newSegment.endTime;

        activity.getStepInfoView().modifySegment(newSegment.id, newSegment.startTime, newSegment.endTime);
        if (currentSegment != null && newSegment.id == currentSegment.id) {
            updateSeekBar();
        }
    }

    private void addSegmentCopy(RedactSegment<ShrinkRedactInfo> oldSegment) {
        // A copy goes into the pool so later edits do not change the snapshot it came from.
        RedactSegmentPool.getInstance().addShrinkRedactSegment(oldSegment.copy(true));
        // Only the selected face's segments are highlighted, and only while the plate is shown.
        boolean hilight = oldSegment.editInfo.targetIndex == RedactStatus.selectedFace && isVisible();
        activity.getStepInfoView()
                .addSegmentDetailed(oldSegment.id, oldSegment.startTime, oldSegment.endTime, editor.getPosition(), hilight, false);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Teardown mirrors onShow: face mode off, buttons hidden and detached, the selected face's
        // segments unhighlighted, and the filter left on only if some segment is non-default.
        setFaceMode(false);
        multiFaceIv.setSelected(false);
        multiFaceIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showUseTip(false, null);

        applySegmentSelection(RedactStatus.selectedFace, false, -1);
        currentSegment = null;
        skipUpdate = false;
        updateSegmentPlayback(false);
    }

    @Override
    public String[] collectProLogs(List<String> ads, List<String> faceads, boolean enter) {
        // enter picks the "paypage_" form of the keys, otherwise the "paypage_pop_" form.
        String enterFmt = enter ? "paypage_%s" : "paypage_pop_%s";
        String unlockFmt = enter ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";
        boolean hasShrinkEdit = false;
        boolean hasNeckEdit = false;
        List<RedactSegment<ShrinkRedactInfo>> segments = RedactSegmentPool.getInstance().getShrinkRedactSegmentList();
        for (RedactSegment<ShrinkRedactInfo> segment : segments) {
            // A flag is set when any segment's shrinkDefault() or neckDefault() returns false, the
            // reverse of the test used in updateTabProUsage.
            if (!segment.editInfo.shrinkDefault() && !hasShrinkEdit) {
                hasShrinkEdit = true;
            }
            if (!segment.editInfo.neckDefault() && !hasNeckEdit) {
                hasNeckEdit = true;
            }
        }
        if (hasShrinkEdit) {
            ads.add(String.format(enterFmt, "shrink"));
            faceads.add(String.format(unlockFmt, "shrink"));
        }
        if (hasNeckEdit) {
            ads.add(String.format(enterFmt, "neck"));
            faceads.add(String.format(unlockFmt, "neck"));
        }
        return new String[]{"视频_缩头"};
    }

    @Override
    protected int getStubId() {
        return R.id.redact_shrink_plate_stub;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.panel_edit_basic_menu_layout;
    }

    @Override
    protected int getSeekBarId() {
        return R.id.panel_edit_basic_seek_bar;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.tab_menu_rv;
    }

    protected int getPanelLayoutId() {
        return R.id.seg_musclebar_panel_layout;
    }

    @Override
    protected void initViews() {
        // The seek bar listener and tab row are set up here, once the views are bound.
        seekBar.setSeekBarListener(seekBarListener);
        initTabMenu();
    }

    /**
     * Drops the current segment when the time lies outside it and turns off its highlight; it
     * returns true only when a segment was dropped.
     */
    private boolean clearSegmentIfOutside(long time) {
        drawTriangulation();
        if (currentSegment == null) return false;
        if (currentSegment.isTimeInSegment(time)) return false;
        activity.getStepInfoView().showSegment(currentSegment.id, false);
        currentSegment = null;
        return true;
    }

    /**
     * Selects the selected face's segment containing the time and moves the highlight to it. It
     * returns true only on a change, and it never clears the selection, which is
     * clearSegmentIfOutside's job. Nothing happens when copyAdAssets returns false.
     */
    private boolean selectSegmentAt(long time) {
        if (!copyAdAssets()) return false;
        RedactSegment<ShrinkRedactInfo> segment = RedactSegmentPool.getInstance().findContainTimeShrinkRedactSegment(time, RedactStatus.selectedFace);
        if (segment != null && segment != currentSegment) {
            if (currentSegment != null) {
                activity.getStepInfoView().showSegment(currentSegment.id, false);
            }
            activity.getStepInfoView().showSegment(segment.id, true);
            currentSegment = segment;
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        if (isVisible() && !isActivityFinished()) {
            StatsReporter.report("shrink_play", "1.4.0", "v_");
        }
    }

    private View.OnClickListener segmentDeleteListener = view -> {
        if (currentSegment == null) return;
        // Playback is paused so the segment under the dialog cannot change before the delete is
        // confirmed.
        activity.pauseVideo();
        showDeleteDialog();
    };

    @Override
    public void onPlayProgress(long id, long start, long end, long duration, long clickTime, boolean justTouch) {
        // Face rectangles are redrawn for the start time unless ViewUtil.pollToggle() returns
        // true, and only while the plate is shown.
        if (!ViewUtil.pollToggle() && isVisible() && !isActivityFinished()) {
            MainThreadExecutor.runOnUiThread(() -> {
                updateFaceRects(start);
            });
        }
    }

    @Override
    public void onSeekProgress(long id, long playTime, long lastTime, long duration){
        if (!ViewUtil.pollToggle() && isVisible() && !isActivityFinished()) {
            MainThreadExecutor.runOnUiThread(() -> {
                // Checked again because the plate can be hidden or the activity finished before
                // the posted task runs.
                if (isActivityFinished() || !isVisible()) {
                    return;
                }
                // The id argument is used here as the time whose face data is drawn.
                updateFaceRects(id);
            });
        }
    }

    @Override
    public void onProgressChanged(long id, int error) {
        // Only successful updates (error 0) outside a seek redraw the rectangles.
        if (error == 0 && isVisible() && editor != null) {
            if (!editor.isSeeking() && !ViewUtil.pollToggle()) {
                updateFaceRects(editor.getDuration());
            }
        }
    }

    private void updateFaceRects(long time) {
        // The first element of the face data is treated as a count: 0 shows the no-face tip and
        // clears the rectangles, and above 1 shows the multi-face button. Rectangles are drawn
        // only while that button is selected.
        if (skipUpdate) return;
        float[] faceArray = FaceDataUtils.getFaceInfo(time);
        boolean noFace = faceArray != null && faceArray[0] == 0;
        activity.showUseTip(noFace, getStringRes(R.string.no_face));
        loadFaceRects();
        if(noFace){
            activity.getMultiHumanMarkView().setRects(null);
            if(multiFaceIv.isSelected()){
                multiFaceIv.setSelected(false);
            }
        }else {
            if (faceArray != null && faceArray[0] > 1) {
                multiFaceIv.setVisibility(View.VISIBLE);
            }
            if (multiFaceIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedFace);
                activity.getMultiHumanMarkView().setRects(FaceRectUtil.stride216ToRects(faceArray));
            }
        }

    }

    /**
     * Shows the rectangles at once by selecting the button, then resetMultiFace turns them off
     * after 500 ms.
     */
    private void enterFaceMode() {
        setFaceMode(true);
        multiFaceIv.setSelected(true);
        updateFaceRects(editor.getDuration());
        resetMultiFace();
    }

    private void pushCurrentStep() {
        // The activity's top SHRINK step, possibly null, becomes the base that undo can return to.
        ShrinkRedactStep step = (ShrinkRedactStep) activity.peekStep(RedactType.SHRINK);
        stepStacker.push(step);
    }

    private void applyStep(ShrinkRedactStep targetStep) {
        mixColorsNarrow();
        // A null step means face 0. Nothing changes if that face is already selected; while hidden
        // only the index is stored.
        int person = targetStep != null ? targetStep.person : 0;
        if (person == RedactStatus.selectedFace) return;
        if (!isVisible()) {
            RedactStatus.selectedFace = person;
            return;
        }

        activity.pauseVideo();
        activity.resetZoom();
        applySegmentSelection(RedactStatus.selectedFace, false, -1);
        applySegmentSelection(person, true, -1);
        RedactStatus.selectedFace = person;
        multiFaceIv.setSelected(true);
        updateFaceRects(editor.getDuration());
        activity.getMultiHumanMarkView().setHaveMaskBg(false);
        // Faces are shown 1-based: index 0 appears as person 1.
        String str = String.format(getStringRes(R.string.person_mode), person + 1);
        activity.showToast(true, str);

        // The previous face's segment no longer applies; the callers then reselect at the
        // playhead.
        currentSegment = null;
        resetMultiFace();
    }

    private void applySegmentSelection(int person, boolean select, int color) {
        // Highlights or unhighlights every timeline segment of the given face; all callers here
        // pass -1 as the color.
        if (!copyAdAssets()) return;
        List<Integer> list = RedactSegmentPool.getInstance().findShrinkRedactSegmentsId(person);
        activity.getStepInfoView().showSegments(list, select, color);
    }

    /**
     * Maps seek-bar progress to a fraction: progress 35 becomes 0.35 in size for tab 70 or in
     * offset for tab 71, then the edit is committed so the preview updates.
     */
    private void setIntensity(float intensity) {
        if (selectedTab == null || currentSegment == null || editor == null) return;
        if (selectedTab.id == 70) {
            currentSegment.editInfo.size = intensity / 100f;
        } else if (selectedTab.id == 71) {
            currentSegment.editInfo.offset = intensity / 100f;
        }
        commitEdit();
    }

    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) {
            return;
        }
        // Holding the compare control turns the shrink filter off to show the unedited frame, and
        // lifting the finger turns it back on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.getShrinkRedactFilter().setShrinkActiveAsync(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.getShrinkRedactFilter().setShrinkActiveAsync(true);
        }
    }

    private void mixColorsWide() {
        if (counter > 5) {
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
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(base.multiply(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            new Point(50.0, 50.0);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2.0F;
                    float dist = Vector2.distance(i, j, center, center);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor(
                                (first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = dist / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float inverse = 1.0F - ratio;
                        int red = average.red = (int) (average.red * inverse);
                        int green = average.green = (int) (average.green * inverse);
                        int blue = average.blue = (int) (average.blue * inverse);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        if (--counter > 5) {
            counter = 5;
        }
    }

    private void mixColorsNarrow() {
        if (counter > 5) {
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
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(base.multiply(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--counter > 5) {
            counter = 5;
        }
    }

    private void drawTriangulation() {
        if (counter > 5 && OpenCVLoader.initDebug()) {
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
            List<Float> values = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int first = i * 6;
                canvas.drawLine(values.get(first), values.get(first + 1), values.get(first + 2),
                        values.get(first + 3), paint);
                canvas.drawLine(values.get(first + 2), values.get(first + 3), values.get(first + 4),
                        values.get(first + 5), paint);
                canvas.drawLine(values.get(first), values.get(first + 1), values.get(first + 4),
                        values.get(first + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--counter > 5) {
            counter = 5;
        }
    }

    private void copyAdAsset() {
        if (counter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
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
        if (--counter > 5) {
            counter = 5;
        }
    }

    // returns false when the asset list can't be read
    private boolean copyAdAssets() {
        if (counter > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] names;
            try {
                names = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            File dir = new File("file://ad/");
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
            for (int i = 0; i < names.length; i++) {
                try {
                    String filename = names[i];
                    if (!filename.contains(".")) {
                        String path = "file://ad/" + filename + "/";
                    } else {
                        File outFile = new File(dir, filename);
                        if (!outFile.exists()) {
                            InputStream in = assets.open("ad/" + filename);
                            OutputStream out = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                        }
                    }
                } catch (FileNotFoundException fnfe1) {
                    fnfe1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--counter > 5) {
            counter = 5;
        }
        return true;
    }

    /**
     * Removes the segment from the pool and the timeline and drops it as current if it was.
     * Buttons refresh only while visible, since restoreShrinkStep can call this while the plate is
     * hidden.
     */
    private void deleteSegment(int id) {
        copyAdAsset();
        RedactSegmentPool.getInstance().deleteShrinkRedactSegment(id);
        if (currentSegment != null && currentSegment.id == id) {
            currentSegment = null;
        }
        activity.getStepInfoView().removeSegment(id);
        if (isVisible()) {
            updateButtons();
        }
    }

    @Override
    public int getBaseMode() {
        return 1;
    }

    @Override
    protected int getStepType() {
        // Matches RedactType.SHRINK, the type whose steps this plate reads from the activity with
        // peekStep.
        return RedactType.SHRINK;
    }
}
