/*
 * Runs the video "taller" editing panel, which has a manual tab (id 41) and an auto tab (id 40).
 * Each tab sets a stretch intensity on time segments of the currently selected body, and the
 * segments live in RedactSegmentPool. Seek bar drags write the selected segment's intensity for
 * the active tab, and in manual mode the TallerOperateView lines also write its stretch position;
 * each finished gesture pushes a snapshot of all stretch segments onto a local StepStacker for
 * undo and redo. Playback and seek callbacks keep the selection in step with the playhead and
 * refresh body rectangles from DiscoverData.bodyInfo. onDone hands the last local step to the
 * activity's history, and onBack restores the activity's step.
 */
package com.welnolix.video.plate;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.dialog.MessageDialog;
import app.device.StatsReporter;
import app.util2.FaceRectUtil;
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
import com.welnolix.video.plate.adapter.TitleTabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.info.LegsRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.LegsRedactStep;
import com.welnolix.video.view.operate.specific.TallerOperateView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * Plate for the stretch edit type. State is split between the segment pool, the activity-wide
 * RedactStatus.selectedBody and the local fields below. Every handler reads selectedTab and
 * selectedSegment to decide what to change, so both must be kept current whenever the tab, the
 * playhead or the body changes.
 */
public class RedactStretchPlate extends SeekBarPlate {
    private int copyCount = 5;

    @BindView(R.id.multi_body_iv)
    ImageView multiBodyIv;
    @BindView(R.id.segment_add_iv)
    ImageView segmentAddIv;
    @BindView(R.id.segment_delete_iv)
    ImageView segmentDeleteIv;
    @BindView(R.id.menus_rv)
    SpeedRecyclerView menusRv;
    @BindView(R.id.control_layout)
    FrameLayout controlLayout;
    @BindView(R.id.title)
    View title;
    @BindView(R.id.interact_tip_tv)
    TextView interactTipTv;
    /**
     * Set in initViews by casting rootView, so the plate's root layout must be a ConstraintLayout.
     */
    ConstraintLayout rootLayout;

    /**
     * Local undo/redo history for this session. onShow seeds it with the activity's current
     * stretch step, each finished edit pushes a snapshot, and onDone or onBack clears it.
     */
    private StepStacker stepStacker = new StepStacker();
    private TabAdapter tabAdapter;
    private TallerOperateView operateView;
    private MessageDialog tipDialog;
    /**
     * Null until a tab is clicked. onShow selects position 0 when it is still null, and that
     * position holds the manual tab.
     */
    private TabBean selectedTab;
    /**
     * The segment that the seek bar and operate view edit. It is null when the playhead is outside
     * every segment of the selected body or after the plate is hidden. Most edit paths return
     * early when it is null.
     */
    private RedactSegment<LegsRedactInfo> selectedSegment;
    /**
     * While true, updateBodyRects returns immediately and the interact tip stays hidden. The
     * multi-body click, the human select listener and onHidden reset it to false.
     */
    private boolean ignoreBodyInfo;
    /**
     * True when the first entry of the body info array at the looked-up time is above 1. It gates
     * whether the multi-body button is made visible and whether the interact tip can show.
     */
    private boolean hasBodyRect;
    /**
     * Token for delayed multi-body clicks. Every real click and every scheduleMultiBodyClick call
     * increments it, so a posted click runs only if nothing else bumped it within the 500 ms
     * delay.
     */
    private int multiClickSerial;
    /**
     * Token for the delayed reset posted by copyAdAssets. Only the most recent post applies its
     * reset.
     */
    private int copySerial;
    /**
     * Cleared by updateFirstRunHint the first time the auto-tab hint is shown.
     */
    private boolean firstRun = true;

    public RedactStretchPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Creates a segment from the chosen start time up to the next segment of the same body, or up
     * to editor.getPosition() when there is none. It returns false, without touching the pool,
     * when that span is under 100 ms.
     */
    private boolean addStretchSegment() {
        long currentTimeUs;
        // without segments for the selected body the new segment starts at 0
        if (shouldAutoAdd(RedactSegmentPool.getInstance()
                .findStretchRedactSegmentsId(RedactStatus.selectedBody))) {
            currentTimeUs = 0L;
        } else {
            // Otherwise the new segment starts at the timeline's current time, which the pool
            // lookups below compare against segment start and end times.
            currentTimeUs = activity.getStepInfoView().getCurrentTime();
        }

        long segmentEndTime = editor.getPosition();
        RedactSegment<LegsRedactInfo> nextSegment = RedactSegmentPool.getInstance()
                .findNextStretchRedactSegment(currentTimeUs, RedactStatus.selectedBody);
        // the new segment ends where the next one starts, or at the end of the video
        long endTime = nextSegment != null ? nextSegment.startTime : segmentEndTime;
        // Example: a start of 4,950,000 and a next segment at 5,000,000 give a span of 50,000,
        // which is below 100,000, so the toast is shown and no segment is added.
        if (endTime - currentTimeUs < TimeUnit.MILLISECONDS.toMicros(100)) {
            // The format argument converts 100 ms to microseconds and back, then divides by 1000f,
            // so the message shows 0.1 seconds.
            ToastHelper.showToast(String.format(getStringRes(R.string.video_segment_min_length),
                    TimeUnit.MICROSECONDS.toMillis(TimeUnit.MILLISECONDS.toMicros(100)) / 1000f));
            return false;
        }

        // When the start time falls inside an existing segment of this body, the new segment
        // inherits that segment's edit info through copy(false) and only its bounds are replaced.
        // Otherwise a fresh LegsRedactInfo is created and bound to the selected body.
        RedactSegment<LegsRedactInfo> newSegment = RedactSegmentPool.getInstance()
                .findContainTimeStretchRedactSegment(currentTimeUs, RedactStatus.selectedBody);
        if (newSegment != null) {
            newSegment = newSegment.copy(false);
            newSegment.startTime = currentTimeUs;
            newSegment.endTime = endTime;
        } else {
            newSegment = new RedactSegment<>();
            newSegment.startTime = currentTimeUs;
            newSegment.endTime = endTime;
            LegsRedactInfo info = new LegsRedactInfo();
            info.targetIndex = RedactStatus.selectedBody;
            newSegment.editInfo = info;
        }

        // The segment must be in the pool before the timeline entry is added, because later
        // lookups by id go through the pool.
        RedactSegmentPool.getInstance().addStretchRedactSegment(newSegment);

        activity.getStepInfoView().addSegment(newSegment.id, newSegment.startTime, newSegment.endTime, segmentEndTime, true);

        // The new segment becomes the selection, so the caller's refreshUi shows its intensity and
        // position.
        selectedSegment = newSegment;
        return true;
    }

    /**
     * Posts the guideline refresh to the UI thread, and only while the plate is shown and the
     * activity is alive.
     */
    public void onLayoutChanged() {
        if (!isActivityFinished() && isVisible()) {
            MainThreadExecutor.runOnUiThread(() -> refreshGuidelines());
        }
    }

    @Override
    public void onSave() {
        // The multi-body click handler toggles the mode, so clicking while selected leaves
        // multi-body mode before saving.
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Scans every stretch segment in the pool, for all bodies. It stops once both an auto and a
     * manual intensity above zero have been seen, then reports one event per kind found plus a
     * combined event. Segments without edit info are skipped, and nothing is reported if the plate
     * was never inflated.
     */
    @Override
    public void reportSave() {
        if (!isInflated()) {
            return;
        }
        List<RedactSegment<LegsRedactInfo>> segments = RedactSegmentPool.getInstance().getStretchRedactSegmentList();
        boolean autoFlag = false;
        boolean manualFlag = false;
        for (RedactSegment<LegsRedactInfo> segment : segments) {
            if (segment.editInfo == null) {
                continue;
            }

            if (segment.editInfo.autoStretchIntensity > 0) {
                autoFlag = true;
            }
            if (segment.editInfo.manualStretchIntensity > 0) {
                manualFlag = true;
            }

            if (autoFlag && manualFlag) {
                break;
            }
        }

        if (autoFlag) {
            StatsReporter.report("savewith_taller_auto", "1.4.0", "v_");
        }
        if (manualFlag) {
            StatsReporter.report("savewith_taller_manual", "1.4.0", "v_");
        }
        if (autoFlag || manualFlag) {
            StatsReporter.report("savewith_taller", "1.4.0", "v_");
        }
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.stretch_1_status_view;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.guide_1_top_line;
    }

    @Override
    protected int getStubId() {
        return R.id.guide_2_top_line;
    }

    @Override
    protected int getSeekBarId() {
        return R.id.bottom_ad_shape_view;
    }

    protected int getTopViewId() {
        return R.id.top_ad_shape_view;
    }

    /**
     * Runs once the view is inflated. Tabs and the operate view are created here, and onShow
     * relies on tabAdapter already existing.
     */
    @Override
    protected void initViews() {
        rootLayout = (ConstraintLayout) rootView;
        seekBar.setSeekBarListener(seekBarListener);
        initTabs();
        initOperateView();
    }

    /**
     * The order matters. The click and human-select listeners are bound before toggleMultiBodyMode
     * may show rectangles, and the selection is resolved before refreshUi reads it. The activity's
     * step is pushed before updateUndoRedo reads the stack.
     */
    @Override
    protected void onShow() {
        super.onShow();
        refreshGuidelines();

        bindMultiBodyClick();
        initHumanSelect();
        toggleMultiBodyMode();

        segmentAddIv.setOnClickListener(addSegmentListener);
        segmentDeleteIv.setOnClickListener(deleteSegmentListener);
        // Shows the timeline segments of the selected body only. The type -1 is passed through
        // unchanged to showSegments.
        notifySegmentsChanged(RedactStatus.selectedBody, true, -1);
        selectSegmentAtTime(currentTimeMs());
        refreshUi();
        // Seeds the local history with the activity's current stretch step, so undoing back to the
        // first entry restores the state the user entered with.
        pushLegsStep();
        updateUndoRedo();
        // While the plate is shown, both filter passes are queued on regardless of segment
        // intensities; onHidden recomputes them from the data.
        updateSegmentFlags(true);

        if (selectedTab == null) {
            tabAdapter.selectPosition(0);
        }

        StatsReporter.report("taller_enter", "1.4.0", "v_");
    }

    /**
     * Reverses onShow. Controls are hidden, click listeners are removed so taps do nothing while
     * hidden, the body's timeline segments are hidden, the selection is dropped, and the filter
     * flags are queued from the real intensities.
     */
    @Override
    protected void onHidden() {
        super.onHidden();
        showMultiBodyUi(false);
        // Since isVisible() now reports false, this hides the operate view.
        updateOperateVisibility();
        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);

        updateInteractTip();

        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);

        activity.showUseTip(false, null);

        notifySegmentsChanged(RedactStatus.selectedBody, false, -1);

        selectedSegment = null;
        ignoreBodyInfo = false;

        updateSegmentFlags(false);
    }

    /**
     * Creates the manual-stretch overlay only once. It is added full-size to controlLayout and
     * starts out GONE; updateOperateVisibility shows it only on the manual tab.
     */
    private void initOperateView() {
        if (operateView == null) {
            operateView = new TallerOperateView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            operateView.setVisibility(View.GONE);
            controlLayout.addView(operateView, layoutParams);
            // Sizes the overlay from controlLayout's dimensions as they are at this moment.
            operateView.setSize(controlLayout.getWidth(), controlLayout.getHeight(), controlLayout.getHeight());
            // The margin is 2% of the control height, for example 20 for a height of 1000.
            // Math.max keeps it at zero or above.
            operateView.setAdjustBoundMargin(Math.max(0, (float) controlLayout.getHeight() * 0.02f));
            operateView.setOperateListener(operateListener);
        }
    }

    /**
     * Builds the two tabs with ids 41 (manual) and 40 (auto). These ids are what every branch in
     * the plate compares against, and the list order makes manual position 0.
     */
    private void initTabs() {
        List<TabBean> tabList = new ArrayList<>(2);
        tabList.add(new TabBean(41, getStringRes(R.string.redact_stretch_tab_manual), R.drawable.ic_redact_stretch_manual,
                "manual"));
        tabList.add(new TabBean(40, getStringRes(R.string.redact_stretch_tab_auto), R.drawable.ic_redact_stretch_auto,
                "auto"));
        tabAdapter = new TitleTabAdapter();
        tabAdapter.setItemMargin(44);
        tabAdapter.setItems(tabList);
        tabAdapter.setOnItemClickListener(tabSelectListener);
        menusRv.setLayoutManager(new SpeedLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(tabAdapter);
    }

    /**
     * On each tab switch, the seek bar is resynced to the matching intensity of the selected
     * segment. Manual leaves multi-body mode, hides the human mark view, resets zoom and either
     * pauses playback or positions the overlay. Auto shows the mark view, and
     * updateOperateVisibility hides the overlay because the tab is not manual.
     */
    private BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener = (position, tab, fromUser) -> {
        selectedTab = tab;

        syncSeekBarProgress();

        if (selectedTab.id == 41) { // manual
            deselectMultiBody();
            // With false, setOperateVisible hides the multi-human mark view and the use tip; it
            // does not hide the operate view.
            setOperateVisible(false);
            activity.resetZoom();
            if (activity.isPlaying()) {
                activity.pauseVideo();
            } else {
                syncOperateViewPos();
            }
        } else {
            setOperateVisible(true);
            updateOperateVisibility();
        }
        updateInteractTip();

        if (!ignoreBodyInfo) {
            // Refreshes the auto-tab hint from the body info stored under editor.getDuration().
            updateFirstRunHint(DiscoverData.bodyInfo.get(editor.getDuration()));
        }

        StatsReporter.report("taller_" + tab.innerName, "1.4.0", "v_");
        if (activity.presetVideo) {
            StatsReporter.report(String.format("model_taller_%s", tab.innerName), "1.4.0", "v_");
        }
        return true;
    };

    /**
     * Maps the segment's 0..1 intensity for the active tab to seek bar units. For example, 0.35
     * with a getSeekBarMax() of 100 gives progress 35. Without a tab the bar is hidden, and
     * without a segment it reads 0.
     */
    private void syncSeekBarProgress() {
        if (selectedTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
        } else {
            if (selectedSegment == null) {
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
            } else {
                seekBar.setVisibility(View.VISIBLE);
                if (selectedTab.id == 40) { // auto
                    seekBar.setProgress((int) (selectedSegment.editInfo.autoStretchIntensity * seekBar.getSeekBarMax()));
                } else if (selectedTab.id == 41) { // manual
                    seekBar.setProgress((int) (selectedSegment.editInfo.manualStretchIntensity * seekBar.getSeekBarMax()));
                }
            }
        }
    }

    private void updateDeleteButton() {
        // Deleting needs a target, so the button is enabled exactly when a segment is selected.
        segmentDeleteIv.setEnabled(selectedSegment != null);
    }

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        // Callback counter. Progress is applied on odd counts, and because overflow goes from an
        // odd to an even value, the alternation holds even after wrapping.
        private int toggle;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // only every second progress callback is applied
            toggle++;
            // Skipped callbacks lose nothing at the end of a drag, because onTouchEnd applies the
            // bar's final progress.
            if (toggle % 2 != 0) {
                if (fromUser) {
                    applySeekProgress(seekBar, progress);
                }
            }
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar sb) {
            // The top bar is enabled at touch start and disabled at touch end, and
            // refreshGuidelines hides the guides while the bar reports touching.
            activity.setTopBarEnabled(true);
            refreshGuidelines();
            if (selectedSegment != null) {
                return;
            }
            // no segment selected: pick the one at the current time or add a new one
            if (editor != null) {
                if (selectSegmentAtTime(currentTimeMs())) {
                    refreshUi();
                } else {
                    // Goes through addSegmentListener, which creates a segment at the current time
                    // if the span check passes; while the plate is hidden the listener is null and
                    // nothing happens.
                    segmentAddIv.callOnClick();
                }
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar sb) {
            // Applies the final value, because onProgressChanged may have skipped the last
            // callback.
            applySeekProgress(sb, sb.getProgress());
            activity.setTopBarEnabled(false);
            refreshGuidelines();
            // Nothing was selected, for example because adding failed the 100 ms check, so the bar
            // is reset to reflect that no segment was changed and no undo step is recorded.
            if (selectedSegment == null) {
                syncSeekBarProgress();
                return;
            }

            pushStepSnapshot();
        }
    };

    private View.OnClickListener addSegmentListener = v -> {
        // Segment bounds depend on editor.getPosition(), so nothing is added until the decoder is
        // prepared.
        if (editor == null || !editor.isDecoderPrepared()) {
            return;
        }
        MainThreadExecutor.postDelayed(() -> {
            if (!isActivityFinished() && !isVisible()) {
            }
        }, 500L);
        // The UI is refreshed only when a segment was actually added.
        boolean r = addStretchSegment();
        if (r) {
            refreshUi();
        }
    };

    /**
     * Pauses playback first so the selection does not move under the dialog; the actual removal
     * happens on confirmation.
     */
    private View.OnClickListener deleteSegmentListener = v -> {
        if (selectedSegment == null) {
            return;
        }
        activity.pauseVideo();

        showConfirmDialog();
    };

    private void showConfirmDialog() {
        if (copyCount > 5) {
            int[] arcgbs = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor color = colors[0];

            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);

                    if (distance <= 5) {
                        float factor = 1.0f * distance / 5;
                        ArgbColor argbColor = new ArgbColor(255, 255, 255, 255).multiply(factor);
                        argbColor.add(color.multiply(1.0f - factor));

                        arcgbs[808] = (argbColor.red << 16) | (argbColor.alpha << 24) | (argbColor.green << 8) | argbColor.blue;
                    }
                }
            }

            int width = 100;
            int height = 100;

            int r1r5_5 = 5;
            Point circleCenter = new Point(50, 50);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    ArgbColor argbColor = new ArgbColor(255, 255, 255, 255);
                    float distanceFromCenter = Vector2.distance(i, j, width / 2f, height / 2f);
                    if (distanceFromCenter < r1r5_5) {
                        ArgbColor argbColor1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor argbColor2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor argbColor3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor argbColor4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor argbColor5 = new ArgbColor((argbColor1.red + argbColor2.red + argbColor3.red + argbColor4.red) / 4, (argbColor1.green + argbColor2.green + argbColor3.green + argbColor4.green) / 4, (argbColor1.blue + argbColor2.blue + argbColor3.blue + argbColor4.blue) / 4, (argbColor1.alpha + argbColor2.alpha + argbColor3.alpha + argbColor4.alpha) / 4);
                        float distanceRatio = distanceFromCenter / r1r5_5;
                        argbColor.red = (int) (argbColor.red * distanceRatio);
                        argbColor.green = (int) (argbColor.green * distanceRatio);
                        argbColor.blue = (int) (argbColor.blue * distanceRatio);
                        argbColor5.red = (int) (argbColor5.red * (1.0f - distanceRatio));
                        argbColor5.green = (int) (argbColor5.green * (1.0f - distanceRatio));
                        argbColor5.blue = (int) (argbColor5.blue * (1.0f - distanceRatio));
                        argbColor.red += argbColor5.red;
                        argbColor.green += argbColor5.green;
                        argbColor.blue += argbColor5.blue;
                    }
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // The dialog and its listener are created once and reused, so the positive handler reads
        // selectedSegment as it is when the user confirms, not when the dialog opened.
        if (tipDialog == null) {
            tipDialog = new MessageDialog(activity);
            tipDialog.setLayout(R.layout.main_message_dialog);
            tipDialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onPositiveClick() {
                    // The selection may have been cleared while the dialog was open, in which case
                    // confirming does nothing.
                    if (selectedSegment == null) {
                        return;
                    }
                    // The removal is recorded in the undo history, then commitEdit re-renders
                    // without the segment.
                    removeSegment(selectedSegment.id);
                    pushStepSnapshot();
                    commitEdit();
                }

                @Override
                public void onNegativeClick() {
                }
            });
        }
        tipDialog.show();
    }

    /**
     * The long-press tip shows only in auto mode, while the multi-body button is selected and on
     * screen, body info is not ignored, the frame has a body rect, and the plate is visible. The
     * text is set only when showing.
     */
    private void updateInteractTip() {
        boolean show = multiBodyIv.isSelected()
                && multiBodyIv.isShown()
                && !ignoreBodyInfo
                && hasBodyRect
                && selectedTab != null && selectedTab.id == 40 // auto
                && isVisible();
        if (show) {
            interactTipTv.setText(getStringRes(R.string.redact_interact_tip_long_multi_press));
        }
        interactTipTv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Moves the playhead into the selected segment only if it is outside, clamping the timeline
     * scroll to the segment's start and end. Nothing happens without a selection or an editor.
     */
    private void seekToSelectedSegment() {
        if (selectedSegment == null || editor == null) {
            return;
        }

        long currentTimeUs = activity.getStepInfoView().getCurrentTime();

        if (selectedSegment.isTimeInSegment(currentTimeUs)) {
            return;
        }

        activity.getStepInfoView().scrollSeekBarClamped(currentTimeUs, selectedSegment.startTime, selectedSegment.endTime);
    }

    private boolean selectSegmentAtTime(long timeUs) {
        if (copyCount > 5) {
            AssetManager assetManager = MyApplication.appContext.getAssets();
            String[] files;
            try {
                files = assetManager.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            File targetFile = new File("file://ad/");
            if (!targetFile.exists() && !targetFile.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
            for (int i = 0; i < files.length; i++) {
                try {
                    String fileName = files[i];
                    if (!fileName.contains(".")) {
                        String tempPath = "file://ad/" + fileName + "/";
                    } else {
                        File outFile = new File(targetFile, fileName);
                        if (!outFile.exists()) {
                            InputStream in = assetManager.open("ad/" + fileName);
                            FileOutputStream out = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                        }
                    }
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Looks up the segment of the selected body that contains the given time.
        RedactSegment<LegsRedactInfo> segment = RedactSegmentPool.getInstance()
                .findContainTimeStretchRedactSegment(timeUs, RedactStatus.selectedBody);
        // Returns true only when the selection moves to a different, non-null segment. If no
        // segment contains the time, the old selection is kept, which is why callers run
        // releaseSegmentOutsideTime first.
        if (segment != null && segment != selectedSegment) {
            if (selectedSegment != null) {
                activity.getStepInfoView().showSegment(selectedSegment.id, false);
            }
            selectedSegment = segment;
            activity.getStepInfoView().showSegment(segment.id, true);
            return true;
        }
        return false;
    }

    /**
     * Drops the selection and its timeline highlight once the time leaves it, and reports whether
     * that happened.
     */
    private boolean releaseSegmentOutsideTime(long timeUs) {
        if (selectedSegment != null && !selectedSegment.isTimeInSegment(timeUs)) {
            activity.getStepInfoView().showSegment(selectedSegment.id, false);
            selectedSegment = null;
            return true;
        }
        return false;
    }

    private void removeSegment(int segmentId) {
        if (copyCount > 5) {
            int[] arcgbs = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor color = colors[0];

            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);

                    if (distance <= 3) {
                        float factor = 1.0f * distance / 3;
                        ArgbColor argbColor = new ArgbColor(255, 255, 255, 255).multiply(factor);
                        argbColor.add(color.multiply(1.0f - factor));

                        arcgbs[1206] = (argbColor.alpha << 24) | (argbColor.red << 16) | (argbColor.green << 8) | argbColor.blue;
                    }
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Deletes the segment from the pool, clears the selection if it was this segment, and
        // removes its timeline entry. The UI refresh is skipped while hidden, because restoreStep
        // can call this when the plate is not shown.
        RedactSegmentPool.getInstance().deleteStretchRedactSegment(segmentId);
        if (selectedSegment != null && selectedSegment.id == segmentId) {
            selectedSegment = null;
        }
        activity.getStepInfoView().removeSegment(segmentId);
        if (isVisible()) {
            refreshUi();
        }
    }

    private TallerOperateView.OnOperateListener operateListener = new TallerOperateView.OnOperateListener() {
        @Override
        public void onOperateInit() {
        }

        @Override
        public void onOperateUpdate() {
            // When ViewUtil.copyAdsAndToggle() returns true, this update is not saved.
            if (ViewUtil.copyAdsAndToggle()) {
                return;
            }
            // Each drag update writes the overlay state into the selected segment and re-renders
            // right away; the undo snapshot is taken only once, in onOperateFinish.
            saveManualStretchInfo();
            commitEdit();
        }

        @Override
        public void onOperateStart() {
            activity.setTopBarEnabled(true);
        }

        @Override
        public void onOperateFinish() {
            activity.setTopBarEnabled(false);
            // A gesture with no selected segment changes nothing, so no step is pushed.
            if (selectedSegment == null) {
                return;
            }

            saveManualStretchInfo();
            pushStepSnapshot();
        }

        @Override
        public boolean needLimitBottom() {
            // The overlay's bottom limit applies only when the activity is not letterboxed.
            return activity != null && !activity.isLetterboxed();
        }
    };

    /**
     * Copies the overlay's top line, bottom line and current position into the selected segment's
     * manual info; it does nothing without a selection.
     */
    private void saveManualStretchInfo() {
        if (selectedSegment == null) {
            return;
        }
        selectedSegment.editInfo.manualStretchInfo.adjustTop = operateView.getLineTop();
        selectedSegment.editInfo.manualStretchInfo.adjustBottom = operateView.getLineBottom();
        selectedSegment.editInfo.manualStretchInfo.stretchPos = operateView.getCurrentPos();
    }

    private void deselectMultiBody() {
        // Leaves multi-body mode through the click handler, so the rects and tips are cleared the
        // same way a user tap would clear them.
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    /**
     * On the manual tab, or with no tab, the multi-body button and tip are hidden. On auto, the
     * body info at the timestamp decides the result: null or a first entry of 0 or less clears the
     * rects and deselects; above 0 the rects can show; above 1 the button is made visible. For
     * example, 2 shows the button and the rects, while exactly 1 leaves the button's visibility as
     * it was.
     */
    private void updateBodyRects(long timestamp) {
        if (ignoreBodyInfo) return;
        if (selectedTab == null || selectedTab.id == 41) { // manual
            multiBodyIv.setVisibility(View.INVISIBLE);
            activity.showUseTip(false, null);
        } else {
            boolean showRects = true;
            float[] value = DiscoverData.bodyInfo.get(timestamp);
            if (value == null || value[0] <= 0) {
                showRects = false;
            }
            hasBodyRect = value != null && value[0] > 1;
            updateFirstRunHint(value);
            // Called after updateFirstRunHint, so this call sets the final state of the use tip:
            // it shows only when no body rects are available.
            activity.showUseTip(!showRects, getStringRes(R.string.multi_body_redact_tip_label));
            if (!showRects) {
                activity.getMultiHumanMarkView().setRects(null);
                if (multiBodyIv.isSelected()) {
                    multiBodyIv.setSelected(false);
                }
                return;
            }

            if (hasBodyRect) {
                multiBodyIv.setVisibility(View.VISIBLE);
            }

            // Rects are only drawn in multi-body mode, with the selected body highlighted.
            if (multiBodyIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
                activity.getMultiHumanMarkView().setRects(FaceRectUtil.landmarksToRects(value));
            }
        }
    }

    @Override
    public void onSelect(int mode) {
        // The mode argument is used as a segment id. The playhead is moved into the segment found
        // and the controls are resynced.
        selectedSegment = RedactSegmentPool.getInstance().findStretchRedactSegment(mode);
        seekToSelectedSegment();
        refreshUi();
    }

    /**
     * Puts the seek bar, the delete button and the overlay in line with selectedTab and
     * selectedSegment; call it after either one changes.
     */
    private void refreshUi() {
        syncSeekBarProgress();
        updateDeleteButton();
        syncOperateViewPos();
    }

    private void refreshGuidelines() {
        if (operateView == null) {
            return;
        }

        // Guides show only when nothing else is active: no seek bar drag, no multi-body mode, no
        // playback and no contrast press.
        boolean show = !seekBar.isTouching()
                && !multiBodyIv.isSelected()
                && !activity.isPlaying()
                && !activity.isContrastPressed();

        operateView.setShowGuidelines(show);
    }

    private void updateOperateVisibility() {
        if (operateView != null) {
            // The overlay is visible only while the plate is shown and the manual tab is active.
            boolean show = isVisible() && (selectedTab != null && selectedTab.id == 41);
            operateView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the selected segment's saved stretch position into the overlay; without a selection it
     * only updates the overlay's visibility.
     */
    private void syncOperateViewPos() {
        if (selectedSegment == null) {
            updateOperateVisibility();
            return;
        }

        TallerOperateView.TallerPos pos = selectedSegment.editInfo.manualStretchInfo.stretchPos;
        // a segment without a saved position takes the view's current one
        if (pos == null
                && operateView.getCurrentPos() != null) {
            pos = operateView.getCurrentPos().instanceCopy();
            selectedSegment.editInfo.manualStretchInfo.stretchPos = pos;
        }
        // If neither the segment nor the overlay has a position, null is passed on.
        operateView.setPos(pos);
        updateOperateVisibility();
    }

    private void bindMultiBodyClick() {
        multiBodyIv.setOnClickListener(v -> {
            // Bumping the serial cancels any click still pending from scheduleMultiBodyClick.
            multiClickSerial++;
            ignoreBodyInfo = false;
            if (!multiBodyIv.isSelected()) {
                activity.pauseVideo();
                activity.resetZoom();
                activity.showUseTip(false, null);
                multiBodyIv.setSelected(true);
                // The button is selected before updateBodyRects runs, because that method draws
                // rects only when the button is selected.
                updateBodyRects(editor.getDuration());
                updateInteractTip();
                refreshGuidelines();
            } else {
                multiBodyIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
                activity.showUseTip(false, null);
                updateInteractTip();
                refreshGuidelines();
            }
        });
    }

    /**
     * Enters multi-body mode on show unless the overlay is visible, which is the manual case. When
     * it does enter the mode, copyAdAssets schedules the mode to be reset 500 ms later.
     */
    private void toggleMultiBodyMode() {
        showMultiBodyUi(true);
        boolean enable = operateView == null || operateView.getVisibility() != View.VISIBLE;
        multiBodyIv.setSelected(enable);
        updateBodyRects(editor.getDuration());
        if (enable) {
            copyAdAssets();
        }
    }

    private void updateUndoRedo() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * Reads the activity's latest stretch step and uses it as the base entry of the local history.
     */
    private void pushLegsStep() {
        LegsRedactStep step = (LegsRedactStep) activity.peekStep(RedactType.STRETCH);
        stepStacker.push(step);
    }

    /**
     * Records the whole stretch pool: each segment is copied with copy(true) and stored with the
     * selected body, then the undo and redo buttons are refreshed.
     */
    private void pushStepSnapshot() {
        List<RedactSegment<LegsRedactInfo>> segmentList = RedactSegmentPool.getInstance().getStretchRedactSegmentList();
        List<RedactSegment<LegsRedactInfo>> copyList = new ArrayList<>(segmentList.size());
        for (RedactSegment<LegsRedactInfo> segment : segmentList) {
            copyList.add(segment.copy(true));
        }
        LegsRedactStep step = new LegsRedactStep(RedactType.STRETCH, copyList, RedactStatus.selectedBody);
        stepStacker.push(step);
        updateUndoRedo();
    }

    /**
     * With init true both filter passes are queued on. Otherwise each pass is queued on only if
     * some segment has a positive intensity of that kind, using the same early-exit scan as
     * reportSave.
     */
    private void updateSegmentFlags(boolean init) {
        if (init) {
            editor.getCalvaLinFilter().queueLegStretchAuto(true);
            editor.getCalvaLinFilter().queueLegStretchManual(true);
        } else {
            List<RedactSegment<LegsRedactInfo>> segments = RedactSegmentPool.getInstance().getStretchRedactSegmentList();
            boolean autoFlag = false;
            boolean manualFlag = false;
            for (RedactSegment<LegsRedactInfo> segment : segments) {
                if (segment.editInfo == null) {
                    continue;
                }

                if (segment.editInfo.autoStretchIntensity > 0) {
                    autoFlag = true;
                }
                if (segment.editInfo.manualStretchIntensity > 0) {
                    manualFlag = true;
                }

                if (autoFlag && manualFlag) {
                    break;
                }
            }
            editor.getCalvaLinFilter().queueLegStretchAuto(autoFlag);
            editor.getCalvaLinFilter().queueLegStretchManual(manualFlag);
        }
    }

    /**
     * Turns progress into a 0..1 fraction, for example 50 of 100 into 0.5. It stores the value in
     * the auto or manual intensity of the selected segment according to the tab, then re-renders.
     * It needs a tab, a segment with edit info, and an editor.
     */
    private void applySeekProgress(BidirectionalSeekBar seekBar, int progress) {
        if (selectedTab == null
                || selectedSegment == null
                || selectedSegment.editInfo == null
                || editor == null) {
            return;
        }
        float value = progress * 1f / seekBar.getMax();
        if (selectedTab.id == 40) { // auto
            selectedSegment.editInfo.autoStretchIntensity = value;
        } else if (selectedTab.id == 41) { // manual
            selectedSegment.editInfo.manualStretchIntensity = value;
        }

        commitEdit();
    }

    @Override
    public void onSegmentTimeChanged(int segmentId, long startTime, long endTime) {
        // Only a time change of the selected segment updates its bounds, moves the playhead into
        // it and records a step.
        if (selectedSegment != null && selectedSegment.id == segmentId) {
            selectedSegment.startTime = startTime;
            selectedSegment.endTime = endTime;

            seekToSelectedSegment();

            pushStepSnapshot();
        }
    }

    @Override
    public void onDone() {
        // Hands the local history's top step to the activity before the base class completes, then
        // reports the done events.
        popBaseStep();
        super.onDone();
        reportSegmentsDone();
    }

    @Override
    public boolean onBack() {
        // Restores the activity's latest stretch step and throws away the local history, so edits
        // made in this session are rolled back.
        boolean r = super.onBack();
        LegsRedactStep step = (LegsRedactStep) activity.peekStep(RedactType.STRETCH);
        restoreStep(step);
        stepStacker.clear();
        StatsReporter.report("taller_back", "1.4.0", "v_");
        return r;
    }

    /**
     * Counts segments for target bodies 0 to 2, skipping higher indexes. For each segment, a
     * positive auto intensity reports the auto done event and otherwise a positive manual
     * intensity reports the manual one; a preset video also reports the model_ variant. The
     * donewithedit event depends only on counted segments existing, for example targets 0 and 1
     * give {1,1,0}.
     */
    private void reportSegmentsDone() {
        StatsReporter.report("taller_done", "1.4.0", "v_");

        List<RedactSegment<LegsRedactInfo>> segments = RedactSegmentPool.getInstance().getStretchRedactSegmentList();
        int[] nums = new int[3];
        List<Integer> advIds = new ArrayList<>(3);
        for (RedactSegment<LegsRedactInfo> segment : segments) {
            if (segment.editInfo.targetIndex > 2) {
                continue;
            }
            nums[segment.editInfo.targetIndex]++;

            String advId = null;
            if (!advIds.contains(40) && segment.editInfo.autoStretchIntensity > 0) {
                String advKey = String.format("taller_%s_done", "auto");
                StatsReporter.report(advKey, "1.4.0", "v_");
                advId = String.format("model_taller_%s_done", "auto");
            } else if (!advIds.contains(41) && segment.editInfo.manualStretchIntensity > 0) {
                String advKey = String.format("taller_%s_done", "manual");
                StatsReporter.report(advKey, "1.4.0", "v_");
                advId = String.format("model_taller_%s_done", "manual");
            }

            if (activity.presetVideo && advId != null) {
                StatsReporter.report(advId, "1.4.0", "v_");
            }
        }

        boolean hasEdited = false;
        for (int i : nums) {
            if (i != 0) {
                hasEdited = true;
                break;
            }
        }
        if (hasEdited) {
            StatsReporter.report("taller_donewithedit", "1.4.0", "v_");
        }

    }

    @Override
    public String[] collectProLogs(List<String> models, List<String> unlockModels, boolean isFromMainPage) {
        // Example: from the main page, an auto edit adds "paypage_taller_auto" and
        // "paypage_taller_auto_unlock"; from the popup, the keys become "paypage_pop_taller_auto"
        // and its unlock form.
        String modelKey = isFromMainPage ? "paypage_%s" : "paypage_pop_%s";
        String unlockKey = isFromMainPage ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";
        List<RedactSegment<LegsRedactInfo>> segments = RedactSegmentPool.getInstance()
                .getStretchRedactSegmentList();
        boolean autoFlag = false;
        boolean manualFlag = false;
        for (RedactSegment<LegsRedactInfo> segment : segments) {
            if (segment.editInfo == null) {
                continue;
            }

            if (segment.editInfo.autoStretchIntensity > 0) {
                autoFlag = true;
            }
            if (segment.editInfo.manualStretchIntensity > 0) {
                manualFlag = true;
            }
            if (autoFlag && manualFlag) {
                break;
            }
        }

        if (autoFlag) {
            models.add(String.format(modelKey, "taller_auto"));
            unlockModels.add(String.format(unlockKey, "taller_auto"));
        }
        if (manualFlag) {
            models.add(String.format(modelKey, "taller_manual"));
            unlockModels.add(String.format(unlockKey, "taller_manual"));
        }
        return super.collectProLogs(models, unlockModels, isFromMainPage);
    }

    @Override
    public void onTimeChanged(long timeUs) {
        if (isVisible() && !isActivityFinished()) {
            // Release runs before selection, so both always run; the UI refreshes if either
            // changed the selection.
            boolean released = releaseSegmentOutsideTime(timeUs);
            if (selectSegmentAtTime(timeUs) || released) {
                refreshUi();
            }
        }
    }

    @Override
    public void onPlayStop(long frameTimeUs) {
        if (!isActivityFinished() && isVisible()) {
            // Once playback stops, the rects for the stopped frame are drawn, the overlay and
            // guides come back as the tab allows, and the segment under the playhead is selected.
            MainThreadExecutor.runOnUiThread(() -> {
                updateBodyRects(frameTimeUs);
                updateOperateVisibility();
                refreshGuidelines();
                if (selectSegmentAtTime(currentTimeMs())) {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) {
            return;
        }

        // Pressing flips the editor's output vertically and releasing flips it back;
        // refreshGuidelines hides the guides during the press through
        // activity.isContrastPressed().
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.setFlipY(true);
            refreshGuidelines();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.setFlipY(false);
            refreshGuidelines();
        }
    }

    @Override
    public void onPlayProgress(long startTimeUs, long endTimeUs, long durationUs, long segmentIndex, long segmentCount, boolean isSegmentChanged) {
        // When ViewUtil.pollToggle() returns true, this progress event is skipped. Otherwise the
        // rects are updated on the UI thread for the end time of the played range.
        if (!ViewUtil.pollToggle() && isVisible() && !isActivityFinished()) {
            MainThreadExecutor.runOnUiThread(() -> updateBodyRects(endTimeUs));
        }
    }

    @Override
    public void onSeekProgress(long playStartTimeUs, long playEndTimeUs, long totalStartTimeUs, long totalDurationUs) {
        if (!ViewUtil.pollToggle() && isVisible() && !isActivityFinished()) {
            MainThreadExecutor.runOnUiThread(() -> {
                // Re-checks inside the posted task, because the plate may have been hidden or the
                // activity finished before the task runs.
                if (isActivityFinished() || !isVisible()) {
                    return;
                }
                updateBodyRects(playStartTimeUs);
            });
        }
    }

    @Override
    public void onProgressChanged(long timeUs, int state) {
        // Only state 1, while the plate is visible and the video is paused, refreshes the rects.
        if (state == 1 && isVisible()) {
            if (editor != null && !activity.isPlaying()) {
                updateBodyRects(editor.getDuration());
            }
        }
    }

    @Override
    public boolean isFrameReady(long timeUs) {
        // While hidden, frames are always ready; while shown, a frame is ready only once body info
        // exists for its time.
        return !isVisible() || DiscoverData.bodyInfo.get(timeUs) != null;
    }

    @Override
    public void onUndo(BasicsRedactStep pre, BasicsRedactStep next) {
        isInflated();
        // while hidden only steps of this editor are applied directly
        if (!isVisible()) {
            // The non-short-circuit & evaluates both sides, which have no side effects. A hidden
            // plate applies the next step only when the step being undone is a stretch step and
            // the next one is absent or also a stretch step.
            if ((pre != null && pre.editType == RedactType.STRETCH)
                    & (next == null || next.editType == RedactType.STRETCH)) {
                restoreStep((LegsRedactStep) next);
            }
            return;
        }
        // When shown, the plate undoes within its own history and then reselects around the
        // playhead. If prev() gives null, restoreStep removes every stretch segment.
        restoreStep((LegsRedactStep) stepStacker.prev());

        long currentTimeUs = currentTimeMs();
        releaseSegmentOutsideTime(currentTimeUs);
        selectSegmentAtTime(currentTimeUs);
        updateUndoRedo();
        refreshUi();
    }

    @Override
    public void onRedo(BasicsRedactStep pre) {
        // steps of other editors are ignored
        if (pre != null && pre.editType != RedactType.STRETCH) {
            return;
        }
        if (!isVisible()) {
            restoreStep((LegsRedactStep) pre);
            return;
        }
        restoreStep((LegsRedactStep) stepStacker.next());

        long currentTimeUs = currentTimeMs();
        releaseSegmentOutsideTime(currentTimeUs);
        selectSegmentAtTime(currentTimeUs);
        updateUndoRedo();
        refreshUi();
    }

    private void applyStep(LegsRedactStep pre) {
        if (copyCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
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
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // A null step means body 0. When the step's body already matches the selected body,
        // nothing changes.
        int targetIndex = pre != null ? pre.person : 0;
        if (targetIndex == RedactStatus.selectedBody) {
            return;
        }

        if (!isVisible()) {
            // All stretch segments are retargeted before the global body index changes, so the
            // pool and RedactStatus agree.
            setSegmentsTargetIndex(targetIndex);
            RedactStatus.selectedBody = targetIndex;
        } else {
            activity.pauseVideo();
            activity.resetZoom();

            setSegmentsTargetIndex(targetIndex);
            RedactStatus.selectedBody = targetIndex;

            // When shown, switching the body enters multi-body mode to highlight it, shows a
            // 1-based label (index 1 shows as 2), points the frame cache at the new body, drops
            // the selection, and schedules the mode reset through copyAdAssets.
            multiBodyIv.setSelected(true);
            updateBodyRects(editor.getDuration());
            activity.getMultiHumanMarkView().setHaveMaskBg(false);
            String label = String.format(getStringRes(R.string.multi_human_body_label), targetIndex + 1);
            activity.showToast(true, label);
            editor.getFrameCache().setSelectedIndex(RedactStatus.selectedBody);

            selectedSegment = null;
            copyAdAssets();
        }
    }

    private void setSegmentsTargetIndex(int targetIndex) {
        if (copyCount > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();

            Rect rect = new Rect(-1, -1, 102, 102);
            subdiv.initDelaunay(rect);

            MatOfFloat6 triangles24234 = new MatOfFloat6();

            List<Point> points = new ArrayList<>();
            points.add(new Point(0, 0));
            points.add(new Point(100, 0));
            points.add(new Point(100, 100));
            points.add(new Point(0, 100));

            points.add(new Point(200, 200));
            points.add(new Point(100, 400));
            points.add(new Point(200, 400));
            points.add(new Point(300, 300));

            // clamp the points into the subdivision area
            for (Point p : points) {
                p.x = Math.min(100, Math.max(0, p.x));
                p.y = Math.min(100, Math.max(0, p.y));
                subdiv.insert(p);
            }

            subdiv.getTriangleList(triangles24234);

            List<Float> triangleList = triangles24234.toList();

            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
            for (int i = 0; i < triangleList.size() / 6; i++) {
                canvas.drawLine(triangleList.get(6 * i), triangleList.get(6 * i + 1), triangleList.get(6 * i + 2), triangleList.get(6 * i + 3), paint);
                canvas.drawLine(triangleList.get(6 * i + 2), triangleList.get(6 * i + 3), triangleList.get(6 * i + 4), triangleList.get(6 * i + 5), paint);
                canvas.drawLine(triangleList.get(6 * i + 0), triangleList.get(6 * i + 1), triangleList.get(6 * i + 4), triangleList.get(6 * i + 5), paint);

            }
            Log.e("test", "ssss");
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }

        // Rewrites the target body of every segment in the stretch pool, not only the segments of
        // the current body.
        List<RedactSegment<LegsRedactInfo>> segmentList = RedactSegmentPool.getInstance()
                .getStretchRedactSegmentList();
        for (RedactSegment<LegsRedactInfo> segment : segmentList) {
            segment.editInfo.targetIndex = targetIndex;
        }
    }

    /**
     * Shows or hides the multi-human mark view and the use tip, then recomputes the body rects at
     * editor.getDuration().
     */
    private void setOperateVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        activity.getMultiHumanMarkView().setVisibility(visibility);
        activity.showUseTip(visible, null);
        updateBodyRects(editor.getDuration());
    }

    private void restoreStep(LegsRedactStep step) {
        // applyStep runs first so RedactStatus.selectedBody matches the step before restoreSegment
        // decides which timeline entries to show.
        applyStep(step);

        // The ids are taken before anything is restored, so segments added below are never caught
        // by the removal pass.
        List<Integer> ids = RedactSegmentPool.getInstance().findStretchRedactSegmentsId();
        // A missing step, or one without segments, empties the stretch pool.
        if (step == null || step.segments == null) {
            for (int id : ids) {
                removeSegment(id);
            }
            updateSegmentFlags(isVisible());
            commitEdit();
            return;
        }

        // Merges the step into the pool. For example, a pool of {1,2,3} and a step of {2,3,4}
        // updates 2 and 3, adds 4 and removes 1.
        for (RedactSegment<LegsRedactInfo> segment : step.segments) {
            boolean has = false;
            for (int id : ids) {
                if (segment.id == id) {
                    has = true;
                    applySegmentEdit(segment);
                    break;
                }
            }
            if (!has) {
                restoreSegment(segment);
            }
        }

        for (int id : ids) {
            if (!step.hasId(id)) {
                removeSegment(id);
            }
        }

        // A visible plate keeps both passes queued on, as in onShow; a hidden one queues them from
        // the intensities.
        updateSegmentFlags(isVisible());
        commitEdit();
    }

    private void showMultiBodyUi(boolean show) {
        if (copyCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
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
        if (--copyCount > 5) {
            copyCount = 5;
        }

        // Shows or hides the multi-human mark view in body mode rather than face mode, and clears
        // its rects when hiding.
        activity.getMultiHumanMarkView().setVisibility(show ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(false);
        if (!show) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    /**
     * Expects a pool segment with the same id, which restoreStep ensures by calling this only for
     * ids it read from the pool. Intensities and bounds are copied from the step's segment and the
     * timeline entry is moved to match.
     */
    private void applySegmentEdit(RedactSegment<LegsRedactInfo> oriSegment) {
        RedactSegment<LegsRedactInfo> curSegment =
                RedactSegmentPool.getInstance().findStretchRedactSegment(oriSegment.id);
        curSegment.editInfo.updateIntensity(oriSegment.editInfo);
        curSegment.startTime = oriSegment.startTime;
        curSegment.endTime = oriSegment.endTime;
        activity.getStepInfoView().modifySegment(oriSegment.id, oriSegment.startTime, oriSegment.endTime);
        if (selectedSegment != null && oriSegment.id == selectedSegment.id) {
            refreshUi();
        }
    }

    /**
     * Adds a copy of the step's segment to the pool. Its timeline entry is shown only if it
     * belongs to the selected body and the plate is visible, using the same editor.getPosition()
     * total as addStretchSegment.
     */
    private void restoreSegment(RedactSegment<LegsRedactInfo> oriSegment) {
        RedactSegmentPool.getInstance().addStretchRedactSegment(oriSegment.copy(true));
        boolean show = oriSegment.editInfo.targetIndex == RedactStatus.selectedBody && isVisible();
        activity.getStepInfoView().addSegmentDetailed(oriSegment.id, oriSegment.startTime, oriSegment.endTime, editor.getPosition(), show, false);
        if (isVisible()) {
            updateOperateVisibility();
            updateDeleteButton();
        }
    }

    private void notifySegmentsChanged(int target, boolean show, int type) {
        if (copyCount > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();

            Rect rect = new Rect(-1, -1, 102, 102);
            subdiv.initDelaunay(rect);

            MatOfFloat6 triangles24234 = new MatOfFloat6();

            List<Point> points = new ArrayList<>();
            points.add(new Point(0, 0));
            points.add(new Point(100, 0));
            points.add(new Point(100, 100));
            points.add(new Point(0, 100));

            points.add(new Point(200, 200));
            points.add(new Point(100, 400));
            points.add(new Point(200, 400));
            points.add(new Point(300, 300));

            // clamp the points into the subdivision area
            for (Point p : points) {
                p.x = Math.min(100, Math.max(0, p.x));
                p.y = Math.min(100, Math.max(0, p.y));
                subdiv.insert(p);
            }

            subdiv.getTriangleList(triangles24234);

            List<Float> triangleList = triangles24234.toList();

            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
            for (int i = 0; i < triangleList.size() / 6; i++) {
                canvas.drawLine(triangleList.get(6 * i), triangleList.get(6 * i + 1), triangleList.get(6 * i + 2), triangleList.get(6 * i + 3), paint);
                canvas.drawLine(triangleList.get(6 * i + 2), triangleList.get(6 * i + 3), triangleList.get(6 * i + 4), triangleList.get(6 * i + 5), paint);
                canvas.drawLine(triangleList.get(6 * i + 0), triangleList.get(6 * i + 1), triangleList.get(6 * i + 4), triangleList.get(6 * i + 5), paint);

            }
            Log.e("test", "ssss");
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }

        // Shows or hides the timeline entries of the given body's segments only.
        List<Integer> ids = RedactSegmentPool.getInstance().findStretchRedactSegmentsId(target);

        activity.getStepInfoView().showSegments(ids, show, type);
    }

    private void copyAdAssets() {
        if (copyCount > 5) {
            AssetManager assetManager = MyApplication.appContext.getAssets();
            String[] files = null;
            try {
                files = assetManager.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            File targetFile = new File("file://ad/");
            if (!targetFile.exists() && !targetFile.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
            FileOutputStream out = null;
            InputStream in = null;
            for (int i = 0; i < files.length; i++) {
                try {
                    String fileName = files[i];
                    File outFile = null;
                    String tempPath = null;
                    if (!fileName.contains(".")) {
                        tempPath = "file://ad/" + fileName + "/";
                    } else {
                        outFile = new File(targetFile, fileName);
                        if (!outFile.exists()) {
                            in = assetManager.open("ad/" + fileName);
                            out = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            in = null;
                            out.close();
                            out = null;
                        }
                    }
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Each call takes a new serial, so only the most recent delayed reset applies.
        int serial = ++copySerial;
        MainThreadExecutor.postDelayed(() -> {
            if (!isVisible() || isActivityFinished() || serial != copySerial) {
                return;
            }
            // After 500 ms, provided the plate is still shown, multi-body mode is left, the toast
            // is hidden, the rects are cleared and the mark view's background mask is switched on.
            multiBodyIv.setSelected(false);
            activity.showToast(false, null);
            activity.getMultiHumanMarkView().setRects(null);
            activity.getMultiHumanMarkView().setHaveMaskBg(true);
        }, 500);
    }

    private void scheduleMultiBodyClick() {
        if (copyCount > 5) {
            int[] arcgbs = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor color = colors[0];

            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);

                    if (distance <= 3) {
                        float factor = 1.0f * distance / 3;
                        ArgbColor argbColor = new ArgbColor(255, 255, 255, 255).multiply(factor);
                        argbColor.add(color.multiply(1.0f - factor));

                        arcgbs[1206] = (argbColor.alpha << 24) | (argbColor.red << 16) | (argbColor.green << 8) | argbColor.blue;
                    }
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Clicks the multi-body button after 500 ms unless another click or schedule bumped the
        // serial in the meantime. The click toggles the mode, so after a body is picked the mode
        // closes.
        int serial = ++multiClickSerial;
        MainThreadExecutor.postDelayed(() -> {
            if (!isVisible() || isActivityFinished()) {
                return;
            }
            if (serial == multiClickSerial) {
                multiBodyIv.callOnClick();
            }
        }, 500);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initHumanSelect() {
        if (copyCount > 5) {
            int[] arcgbs = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor color = colors[0];

            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);

                    if (distance <= 5) {
                        float factor = 1.0f * distance / 5;
                        ArgbColor argbColor = new ArgbColor(255, 255, 255, 255).multiply(factor);
                        argbColor.add(color.multiply(1.0f - factor));

                        arcgbs[808] = (argbColor.red << 16) | (argbColor.alpha << 24) | (argbColor.green << 8) | argbColor.blue;
                    }
                }
            }

            int width = 100;
            int height = 100;

            int r1r5_5 = 5;
            Point circleCenter = new Point(50, 50);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    ArgbColor argbColor = new ArgbColor(255, 255, 255, 255);
                    float distanceFromCenter = Vector2.distance(i, j, width / 2f, height / 2f);
                    if (distanceFromCenter < r1r5_5) {
                        ArgbColor argbColor1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor argbColor2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor argbColor3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor argbColor4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor argbColor5 = new ArgbColor((argbColor1.red + argbColor2.red + argbColor3.red + argbColor4.red) / 4, (argbColor1.green + argbColor2.green + argbColor3.green + argbColor4.green) / 4, (argbColor1.blue + argbColor2.blue + argbColor3.blue + argbColor4.blue) / 4, (argbColor1.alpha + argbColor2.alpha + argbColor3.alpha + argbColor4.alpha) / 4);
                        float distanceRatio = distanceFromCenter / r1r5_5;
                        argbColor.red = (int) (argbColor.red * distanceRatio);
                        argbColor.green = (int) (argbColor.green * distanceRatio);
                        argbColor.blue = (int) (argbColor.blue * distanceRatio);
                        argbColor5.red = (int) (argbColor5.red * (1.0f - distanceRatio));
                        argbColor5.green = (int) (argbColor5.green * (1.0f - distanceRatio));
                        argbColor5.blue = (int) (argbColor5.blue * (1.0f - distanceRatio));
                        argbColor.red += argbColor5.red;
                        argbColor.green += argbColor5.green;
                        argbColor.blue += argbColor5.blue;
                    }
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Every tap schedules the mode to close. A negative index or the already-selected body
        // changes nothing else; a new body retargets all segments, updates the global index and
        // frame cache, reselects at the playhead and records a step.
        activity.getMultiHumanMarkView().setHumanSelectListener(body -> {
            ignoreBodyInfo = false;
            activity.showUseTip(false, null);

            scheduleMultiBodyClick();

            if (body < 0 || RedactStatus.selectedBody == body) {
                return;
            }
            activity.pauseVideo();
            setSegmentsTargetIndex(body);
            RedactStatus.selectedBody = body;
            editor.getFrameCache().setSelectedIndex(RedactStatus.selectedBody);
            activity.getMultiHumanMarkView().setSelectRect(body);
            selectSegmentAtTime(currentTimeMs());
            refreshUi();
            pushStepSnapshot();
        });
    }

    public long currentTimeMs() {
        // Returns the timeline's current time, the same value addStretchSegment reads as a segment
        // start.
        return activity.getStepInfoView().getCurrentTime();
    }

    /**
     * Passes the local history's top step to the activity only if it differs from the activity's
     * current stretch step. A session with no edits still has the step seeded by pushLegsStep on
     * top, so nothing is pushed.
     */
    private void popBaseStep() {
        BasicsRedactStep step = stepStacker.peekCurrent();
        stepStacker.clear();
        boolean isStretchStep = step != null && step != activity.peekStep(RedactType.STRETCH);
        if (isStretchStep) {
            activity.pushStep(step);
        }
    }

    private void updateFirstRunHint(float[] faces) {
        // The hint shows on the auto tab when the body info's first entry is exactly 0. Null info
        // or a nonzero first entry hides it.
        boolean show = faces != null && faces[0] == 0 && selectedTab != null && selectedTab.id == 40; // auto
        activity.showUseTip(show, getStringRes(R.string.multi_body_redact_tip_label));
        if (show && firstRun) {
            firstRun = false;
        }
    }

    @Override
    public int getBaseMode() {
        return 2;
    }

    @Override
    protected int getStepType() {
        return RedactType.STRETCH;
    }
}
