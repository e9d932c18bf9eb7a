/*
 * Runs a video-editing panel that sets neck, slim-shoulder and broad-shoulder strengths for time
 * segments of one selected person. Segments live in the shared RedactSegmentPool. The panel tracks
 * the segment under the playhead for RedactStatus.selectedBody, maps the seek bar onto the active
 * tab's NeckRedactInfo field and asks the editor to re-render. Each committed change snapshots
 * every neck segment into a NeckRedactStep on a panel-local StepStacker, and undo/redo replays
 * those snapshots through restoreSegments, which reconciles the pool by segment id. onShow seeds
 * the stacker from the activity's last neck step, and onDone or onBack closes the session, so
 * edits are only meaningful between them. Body rectangles from DiscoverData.bodyInfo drive the
 * person picker, the multi-body button and the usage tips.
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
import app.util6.ThreadUtil;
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
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.NeckRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.NeckRedactStep;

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
 * The activity and editor fields, the isVisible/isActivityFinished checks and the show/hide/done
 * lifecycle used throughout come from BaseRedactPlate.
 */
public class RedactNeckPlate extends BaseRedactPlate {
    private int copyCount = 5;

    /**
     * Edit-type key for this panel's steps. peekStep lookups, NeckRedactStep construction,
     * pro-state updates and undo/redo filtering all compare against this value.
     */
    private static final int EDIT_TYPE_NECK = 49;
    /**
     * Tab ids, matched against currentTab.id to pick the NeckRedactInfo field the seek bar reads
     * and writes: neck uses autoNeckIntensity, slim shoulder uses slimShoulderIntensity and angle
     * shoulder uses angleShoulderIntensity.
     */
    private static final int TAB_NECK = 110;
    private static final int TAB_SLIM_SHOULDER = 111;
    private static final int TAB_ANGLE_SHOULDER = 112;

    @BindView(R.id.menus_rv)
    SpeedRecyclerView menusRv;
    @BindView(R.id.cl_function_indicator)
    FrameLayout controlLayout;
    @BindView(R.id.adjust_sb)
    BidirectionalSeekBar adjustSb;
    @BindView(R.id.iv_multibody)
    ImageView multiBodyIv;
    @BindView(R.id.iv_segment_add)
    ImageView segmentAddIv;
    @BindView(R.id.iv_segment_delete)
    ImageView segmentDeleteIv;

    private TabAdapter tabAdapter;
    /**
     * Panel-local undo/redo history. restoreStepFromStack seeds it with the activity's last neck
     * step on show, and restorePendingStep or onBack clears it when the session ends.
     */
    private StepStacker stepStacker = new StepStacker();
    /**
     * Created on the first delete request in showDialog and reused afterwards, so its listener
     * always reads currentSegment at click time.
     */
    private MessageDialog popupDialog;

    /**
     * Stays null until a tab is selected. While it is null, setIntensity ignores input and
     * updateSeekBar hides the bar.
     */
    private TabBean currentTab;
    /**
     * The pooled segment of the selected person that covers the playhead, or null. Hiding,
     * switching person, restoring a step and deleting that segment all reset it to null.
     */
    private RedactSegment<NeckRedactInfo> currentSegment;
    /**
     * Makes showAdjustHint act at most once for this panel instance.
     */
    private boolean hintShown;
    /**
     * Cached result of updateSaveState or updateStepState. isProUsed reports it to the activity.
     */
    private boolean saveBlocked;

    /**
     * Generation counter for the delayed runnable in prepareAdAssets. Only the runnable from the
     * latest call acts.
     */
    private int adSerial;
    /**
     * Generation counter for scheduleBodyClick. A manual tap on the multi-body button also bumps
     * it, so any pending automatic tap is dropped.
     */
    private int bodyClickSerial;
    /**
     * While true, updateBodyRects returns at once and tab selection skips the body tip. Taps,
     * person picks and onHidden reset it to false.
     */
    private boolean bodyBusy;
    private List<TabBean> tabBeans;

    /**
     * Lets updateBodyTab switch to the second tab automatically only once.
     */
    private boolean firstOpen = true;

    public RedactNeckPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Playhead time from the step info view, on the same time base as segment start and end times.
     */
    public long currentTime() {
        return activity.getStepInfoView().getCurrentTime();
    }

    @Override
    protected void initViews() {
        adjustSb.setSeekBarListener(seekListener);
        initTabs();
    }

    /**
     * Builds the three tabs and gives each the same width. For example, a 1080 px screen gives 360
     * px per tab.
     */
    private void initTabs() {
        tabBeans = new ArrayList<>(3);
        TabBean neckTab = new TabBean(TAB_NECK, getStringRes(R.string.neck), R.drawable.neck, true, "neck");
        tabBeans.add(neckTab);
        TabBean shoulderTab = new TabBean(TAB_SLIM_SHOULDER, getStringRes(R.string.shoulder), R.drawable.shoulder, true, "shoulder");
        tabBeans.add(shoulderTab);
        TabBean broadTab = new TabBean(TAB_ANGLE_SHOULDER, getStringRes(R.string.broad), R.drawable.broad, true, "broad");
        tabBeans.add(broadTab);
        tabAdapter = new TabAdapter();
        tabAdapter.setItemWidth(ScreenUtil.getScreenWidth() / tabBeans.size());
        tabAdapter.setProVisible(true);
        tabAdapter.setItems(tabBeans);
        tabAdapter.setOnItemClickListener(tabSelectListener);
        menusRv.setLayoutManager(new SpeedLinearLayoutManager(activity, SpeedLinearLayoutManager.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(tabAdapter);
    }

    @Override
    protected void onShow() {
        // Order matters here: the body mask and picker come up first, then the selected person's
        // segment markers, then the segment at the playhead, and only after that are the seek bar
        // and delete button refreshed from it.
        super.onShow();
        adjustSb.setVisibility(View.VISIBLE);
        showAdjustHint();
        initMultiBodyButton();
        initHumanSelect();

        enterBodyMode();
        setBodySelected(RedactStatus.selectedBody, true, -1);
        // Makes the segment under the playhead current so the seek bar opens on its value rather
        // than 0.
        selectSegmentAt(currentTime());
        refreshControls();
        segmentAddIv.setOnClickListener(onSegmentAddClick);
        segmentDeleteIv.setOnClickListener(onSegmentDeleteClick);

        // 打开时restore
        restoreStepFromStack();
        updateUndoRedo();
        updateSaveState(true);

        // While the panel is shown, all three filter passes are enabled so that live seek-bar
        // changes render at once, even before any segment uses them.
        applyBodyAvailability(true);

        // Only the first show selects the neck tab. Later shows keep whatever tab was active
        // before.
        if (this.currentTab == null){
            tabAdapter.selectPosition(0);
        }

        StatsReporter.logEvent("swanneck_enter", "1.4.0", "v_");

    }

    /**
     * 收尾
     */
    @Override
    public void onDone() {
        // The session's final snapshot goes into the activity history before super.onDone runs.
        // After that the save state and statistics are computed from the final pool.
        restorePendingStep();
        super.onDone();
        refreshSaveState();
        reportSegmentStats();
    }

    /**
     * 收尾上报
     */
    private void reportSegmentStats() {
        StatsReporter.logEvent("swanneck_done", "1.4.0", "v_");
        // Counts segments per body index 0 to 2 and logs a done event for each tab whose field a
        // segment uses.
        List<RedactSegment<NeckRedactInfo>> segmentList = RedactSegmentPool.getInstance().getNeckRedactSegmentList();

        int[] bodyHasSegment = new int[3];
        List<Integer> reported = new ArrayList<>(3);
        for (RedactSegment<NeckRedactInfo> segment : segmentList) {
            NeckRedactInfo neckRedactInfo = segment.editInfo;
            // Indexes above 2 would fall outside bodyHasSegment, so those segments are skipped.
            if (neckRedactInfo.targetIndex > 2) {
                continue;
            }
            bodyHasSegment[neckRedactInfo.targetIndex]++;

            // Ends up naming the last matching tab. For example, a segment with neck 0.4 and broad
            // 0.2 logs both done events, and donepage ends as the broad model event, which is
            // logged only for preset videos.
            String donepage = null;
            if (!reported.contains(TAB_NECK) && segment.editInfo.autoNeckIntensity > 0) {
                String tabName = "neck";
                StatsReporter.logEvent(String.format("swanneck_%s_done", tabName), "1.4.0", "v_");
                donepage = String.format("model_swanneck_%s_done", tabName);
            }
            if (!reported.contains(TAB_SLIM_SHOULDER) && segment.editInfo.slimShoulderIntensity != 0) {
                String tabName = "shoulder";
                StatsReporter.logEvent(String.format("swanneck_%s_done", tabName), "1.4.0", "v_");
                donepage = String.format("model_swanneck_%s_done", tabName);
            }
            if (!reported.contains(TAB_ANGLE_SHOULDER) && segment.editInfo.angleShoulderIntensity != 0) {
                String tabName = "broad";
                StatsReporter.logEvent(String.format("swanneck_%s_done", tabName), "1.4.0", "v_");
                donepage = String.format("model_swanneck_%s_done", tabName);
            }
            if (activity.presetVideo && donepage != null) {
                StatsReporter.logEvent(donepage, "1.4.0", "v_");
            }
        }
        // Set when any of the first three bodies owns at least one segment, whatever its strengths
        // are.
        boolean hasSegmentBodyCount = false;
        for (int btSe : bodyHasSegment) {
            if (btSe != 0) {
                hasSegmentBodyCount = true;
            }
        }
        if (hasSegmentBodyCount) {
            StatsReporter.logEvent("swanneck_donewithedit", "1.4.0", "v_");
        }
    }

    /**
     * Writes a snapshot's strengths and times into the pooled segment with the same id, so the
     * pooled object, and any currentSegment reference to it, stays the same. The caller must make
     * sure the id exists; restoreSegments only passes ids it found in the pool. The seek bar is
     * refreshed only when the updated segment is the current one, and the timeline marker is
     * always moved.
     */
    private void applySegmentEdit(RedactSegment<NeckRedactInfo> segment) {
        RedactSegment<NeckRedactInfo> existingSegment = RedactSegmentPool.getInstance().findNeckRedactSegment(segment.id);
        existingSegment.editInfo.updateIntensity(segment.editInfo);
        existingSegment.startTime = segment.startTime;
        existingSegment.endTime = segment.endTime;
        if (currentSegment != null && segment.id == currentSegment.id) {
            updateSeekBar();
        }
        activity.getStepInfoView().modifySegment(segment.id, segment.startTime, segment.endTime);
    }

    @Override
    public void onPlayStart() {
        // Only records playback start while the panel is showing.
        if (!isActivityFinished() && isVisible()) {
            ThreadUtil.runOnUiThread(() -> {});
            StatsReporter.logEvent("swanneck_play", "1.4.0");
        }
    }

    @Override
    public void onPlayStop(final long durationUs) {
        if (isActivityFinished() || !isVisible()) return;
        // View work is posted to the UI thread. After a stop, body boxes are redrawn for the stop
        // position and the segment under the playhead is selected.
        ThreadUtil.runOnUiThread(() -> {
            // 显示人体轮廓按钮
            updateBodyRects(durationUs);
            boolean selectedSegment = selectSegmentAt(currentTime());
            if (selectedSegment) {
                refreshControls();
            }
        });
        StatsReporter.logEvent("swanneck_stop", "1.4.0");
    }

    @Override
    public void onTimeChanged(final long currentTimeUs) {
        if (isVisible() && !isActivityFinished()) {
            // Releasing comes before selecting, so when the playhead leaves one segment and enters
            // the next, the highlight moves in one pass. Controls are refreshed only if either
            // step changed something.
            boolean released = releaseSegmentOutside(currentTimeUs);
            boolean selected = selectSegmentAt(currentTimeUs);
            if (selected || released) {
                refreshControls();
            }
        }
    }

    @Override
    public void onSelect(int id) {
        // Called when a segment is picked on the timeline. If the playhead lies outside that
        // segment, syncSegmentToTime scrolls it into the segment's range.
        currentSegment = RedactSegmentPool.getInstance().findNeckRedactSegment(id);
        syncSegmentToTime();
        refreshControls();
    }

    @Override
    protected void onHidden() {
        // Removes the panel's overlay and button state. The add and delete listeners are detached
        // so taps while hidden do nothing, and applyBodyAvailability(false) limits the filter
        // passes to strengths that segments actually use.
        super.onHidden();
        adjustSb.setVisibility(View.INVISIBLE);
        setMaskVisible(false);
        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showUseTip(false, null);
        setBodySelected(RedactStatus.selectedBody, false, -1);
        currentSegment = null;

        bodyBusy = false;
        applyBodyAvailability(false);
    }

    /**
     * Clears currentSegment and hides its marker once the given time falls outside it. Returns
     * true only when it cleared something.
     */
    private boolean releaseSegmentOutside(long currentTimeUs) {
        if (currentSegment != null && !currentSegment.isTimeInSegment(currentTimeUs)) {
            activity.getStepInfoView().showSegment(currentSegment.id, false);
            currentSegment = null;
            return true;
        }
        return false;
    }

    /**
     * Looks only at segments of RedactStatus.selectedBody. When nothing covers the time, it
     * returns false and leaves currentSegment unchanged, because clearing is
     * releaseSegmentOutside's job.
     */
    private boolean selectSegmentAt(long currentTimeUs) {
        RedactSegment<NeckRedactInfo> targetSegment = RedactSegmentPool
                .getInstance()
                .findContainTimeNeckRedactSegment(currentTimeUs, RedactStatus.selectedBody);
        if (targetSegment != null && targetSegment != currentSegment) {
            if (currentSegment != null) {
                activity.getStepInfoView().showSegment(currentSegment.id, false);
            }
            currentSegment = targetSegment;
            activity.getStepInfoView().showSegment(currentSegment.id, true);
            return true;
        }
        return false;
    }


    @Override
    public boolean isProUsed() {
        return saveBlocked;
    }

    @Override
    public void onProStateChanged() {
        if (isInflated()) {
            refreshSaveState();
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        updateStepState();
    }

    private View.OnClickListener onSegmentAddClick = v -> {
        // A segment cannot be added until the editor's decoder is prepared, because addSegment
        // reads the editor position as the total length.
        if (editor == null || !editor.isDecoderPrepared()) {
            return;
        }

        ThreadUtil.postDelayed(() -> {
            if (!isActivityFinished() && !isVisible()) {
            }
        }, 500);
        boolean create = addSegment();
        if (create) {
            refreshControls();
        }
    };

    /**
     * The delete button first pauses playback and asks for confirmation; the actual delete happens
     * in the dialog's positive callback.
     */
    private View.OnClickListener onSegmentDeleteClick = v -> {
        if (currentSegment == null) {
            return;
        }
        activity.pauseVideo();
        showDialog();
    };

    private boolean addSegment() {
        if (copyCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor srcColor = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 5) {
                        float ratio = distance * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(srcColor.scale(1.0F - ratio));
                        int alpha = color.alpha << 24;
                        pixels[808] = color.red << 16 | alpha | color.green << 8 | color.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float dist = Vector2.distance(i, j, half, half);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((color1.red + color2.red + color3.red + color4.red) / 4,
                                (color1.green + color2.green + color3.green + color4.green) / 4,
                                (color1.blue + color2.blue + color3.blue + color4.blue) / 4,
                                (color1.alpha + color2.alpha + color3.alpha + color4.alpha) / 4);
                        float ratio = dist / radius;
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
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Chooses the start time. When shouldAutoAdd accepts the selected body's existing segment
        // ids, the new segment starts at 0; otherwise it starts at the playhead.
        long currentTimeUs;
        if (shouldAutoAdd(RedactSegmentPool.getInstance().findNeckRedactSegmentsId(RedactStatus.selectedBody))) {
            currentTimeUs = 0;
        } else {
            currentTimeUs = currentTime();
        }
        // editor.getPosition() serves as the total length here and in addSegmentCopy.
        long totalDurationUs = editor.getPosition();

        // The next segment of the same body caps the end time so the two segments never overlap.
        // With no later segment, the new one runs to the total length.
        RedactSegment nextSegment = RedactSegmentPool.getInstance().findNextNeckRedactSegment(currentTimeUs, RedactStatus.selectedBody);
        long endTimeLimit;
        if (nextSegment != null) {
            endTimeLimit = nextSegment.startTime;
        } else {
            endTimeLimit = totalDurationUs;
        }
        // Requires a gap of at least 100000 time units, which the toast shows as 1/10. For
        // example, a playhead at 4950000 with the next segment at 5000000 leaves a gap of 50000,
        // so the toast is shown and no segment is made.
        if (endTimeLimit - currentTimeUs < 100000.0F) {
            ToastHelper.showToast(String.format(getStringRes(R.string.string_0068), 1f / 10));
            return false;
        }

        RedactSegment<NeckRedactInfo> containSegment = RedactSegmentPool.getInstance().findContainTimeNeckRedactSegment(currentTimeUs, RedactStatus.selectedBody);
        RedactSegment<NeckRedactInfo> segment;
        // Inside an existing segment, the new one starts from containSegment.copy(false) and is
        // re-timed to run from the playhead to the limit. Otherwise it is a fresh NeckRedactInfo
        // bound to the selected body.
        if (containSegment != null) {
            segment = containSegment.copy(false);
            segment.startTime = currentTimeUs;
            segment.endTime = endTimeLimit;
        } else {
            segment = new RedactSegment<>();
            segment.startTime = currentTimeUs;
            segment.endTime = endTimeLimit;
            NeckRedactInfo editInfo = new NeckRedactInfo();
            editInfo.targetIndex = RedactStatus.selectedBody;
            segment.editInfo = editInfo;
        }

        // Registers the segment in the pool and the timeline and makes it current. No step is
        // pushed here; the snapshot is taken when the seek bar is released.
        RedactSegmentPool.getInstance().addNeckRedactSegment(segment);
        activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, totalDurationUs, true);
        currentSegment = segment;

        return true;
    }

    @Override
    public void onContrastTouch(MotionEvent motionEvent) {
        if (editor == null) {
            return;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            editor.setFlipY(true);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            editor.setFlipY(false);
        }
    }

    /**
     * Rebinds the seek bar and the delete button's enabled state to currentSegment; call it after
     * any change to that field.
     */
    private void refreshControls() {
        updateSeekBar();
        updateDeleteButton();
    }

    /**
     * Enables undo and redo from the local stack only, not from the activity history.
     */
    private void updateUndoRedo() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * 检测并同步本段至当前时间
     * 如果已在本段内则不动作
     * 否则调整时间条至本段范围内
     */
    private void syncSegmentToTime() {
        if (currentSegment == null || editor == null) return;
        long currentTime = activity.getStepInfoView().getCurrentTime();
        if (!currentSegment.isTimeInSegment(currentTime)) {
            activity.getStepInfoView().scrollSeekBarClamped(currentTime, currentSegment.startTime, currentSegment.endTime);
        }
    }

    private void showDialog() {
        if (copyCount > 5 && OpenCVLoader.initDebug()) {
            drawDebugTriangles();
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // The dialog is built once. Its positive handler checks currentSegment again, deletes that
        // segment, records a step, re-renders and refreshes the save state.
        if (popupDialog == null) {
            popupDialog = new MessageDialog(activity);
            popupDialog.setLayout(R.layout.panel_redact_belle);
            popupDialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onPositiveClick() {
                    if (currentSegment == null) {
                        return;
                    }
                    deleteSegment(currentSegment.id);
                    pushStepSnapshot();
                    editor.requestRender();
                    refreshSaveState();
                }

                @Override
                public void onNegativeClick() {
                }
            });
        }
        popupDialog.show();
    }

    private void drawDebugTriangles() {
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
        canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0.0F, 0.0F, paint);
        for (int i = 0; i < values.size() / 6; i++) {
            int base = i * 6;
            canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 2), values.get(base + 3), paint);
            canvas.drawLine(values.get(base + 2), values.get(base + 3), values.get(base + 4), values.get(base + 5), paint);
            canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 4), values.get(base + 5), paint);
        }
        Log.e("test", "ssss");
    }

    private void deleteSegment(int id) {
        if (copyCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor srcColor = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(srcColor.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Removes the segment from the pool and the timeline, and drops currentSegment if it was
        // the deleted one. Controls are refreshed only while visible, because restoreSegments also
        // calls this while the panel is hidden.
        RedactSegmentPool.getInstance().deleteNeckRedactSegment(id);
        if (currentSegment != null && currentSegment.id == id) {
            currentSegment = null;
        }
        activity.getStepInfoView().removeSegment(id);
        if (isVisible()) {
            refreshControls();
        }
    }


    @Override
    public void onSegmentTimeChanged(int id, long startTime, long endTime) {
        if (currentSegment != null && currentSegment.id == id) {
            currentSegment.startTime = startTime;
            currentSegment.endTime = endTime;
            syncSegmentToTime();
            pushStepSnapshot();
        }
    }

    @Override
    public void onPlayProgress(long startTime, long currentTime, long endTime, long videoDuration, long seekTime, boolean keyFrame) {
        // Skipped whenever ViewUtil.pollToggle() returns true. Otherwise body boxes follow
        // playback on the UI thread.
        if (!ViewUtil.pollToggle() && isVisible() && !isActivityFinished()) {
            ThreadUtil.runOnUiThread(() -> updateBodyRects(currentTime));
        }
    }

    @Override
    public void onSeekProgress(long currentTime, long startTime, long endTime, long videoDuration) {
        // Visibility and activity state are checked again inside the runnable, because either may
        // change before it runs. While scrubbing, the segment is only released, not reselected.
        if (!ViewUtil.pollToggle() && isVisible() && !isActivityFinished()) {
            ThreadUtil.runOnUiThread(() -> {
                if (!isActivityFinished() && isVisible()) {
                    updateBodyRects(currentTime);
                    if (releaseSegmentOutside(currentTime)) {
                        refreshControls();
                    }
                }
            });
        }
    }

    /**
     * rects[0] acts as the detected body count, matching updateBodyRects. The no-body tip is shown
     * when the count is 0 and one of the three tabs is active, and the first time that happens the
     * tab list jumps to position 1.
     */
    private void updateBodyTab(float[] rects) {
        boolean use = rects != null && rects[0] == 0 && currentTab != null && (currentTab.id == TAB_NECK || currentTab.id == TAB_SLIM_SHOULDER || currentTab.id == TAB_ANGLE_SHOULDER);
        activity.showUseTip(use, getStringRes(R.string.string_02d1));
        if (use && firstOpen) {
            firstOpen = false;
            tabAdapter.selectPosition(1);
        }
    }

    @Override
    public boolean isFrameReady(long durationUs) {
        return !isVisible() || DiscoverData.bodyInfo.get(durationUs) != null;
    }

    private static final int POLL_BODY_TIME = 500;

    private void scheduleBodyClick() {
        if (copyCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor srcColor = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(srcColor.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // After POLL_BODY_TIME ms this simulates a tap on the multi-body button, unless a later
        // call or a manual tap has bumped bodyClickSerial. With the button selected, that tap
        // closes the picker, so a picked person leads to the picker closing half a second later.
        int currentSerial = ++bodyClickSerial;
        ThreadUtil.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isVisible() && !isActivityFinished() && currentSerial == bodyClickSerial) {
                    multiBodyIv.callOnClick();
                }
            }
        }, POLL_BODY_TIME);
    }

    /**
     * With all set, the three filter passes are turned on and the method returns false. Otherwise
     * each pass is turned on only if some segment has a nonzero value for it, and the method
     * returns true. Segments without editInfo are skipped.
     */
    private boolean applyBodyAvailability(boolean all) {
        if (all) {
            editor.getCalvaLinFilter().queueNeckAuto(true);
            editor.getCalvaLinFilter().queueNeckSlimShoulder(true);
            editor.getCalvaLinFilter().queueNeckAngleShoulder(true);
            return false;
        }
        List<RedactSegment<NeckRedactInfo>> neckSegments = RedactSegmentPool.getInstance().getNeckRedactSegmentList();
        boolean hasAuto = false;
        boolean hasSlimShoulder = false;
        boolean hasAngleShoulder = false;
        for (RedactSegment<NeckRedactInfo> segment : neckSegments) {
            if (segment.editInfo == null) continue;
            hasAuto |= segment.editInfo.autoNeckIntensity != 0;
            hasSlimShoulder |= segment.editInfo.slimShoulderIntensity != 0;
            hasAngleShoulder |= segment.editInfo.angleShoulderIntensity != 0;
        }
        editor.getCalvaLinFilter().queueNeckAuto(hasAuto);
        editor.getCalvaLinFilter().queueNeckSlimShoulder(hasSlimShoulder);
        editor.getCalvaLinFilter().queueNeckAngleShoulder(hasAngleShoulder);
        return true;
    }

    @Override
    public void reportSave() {
        if (!isInflated()) return;
        // Logs one save event per effect that any segment uses, and stops scanning once all three
        // have been found.
        List<RedactSegment<NeckRedactInfo>> segments = RedactSegmentPool.getInstance().getNeckRedactSegmentList();
        boolean hasAuto = false;
        boolean hasSlimShoulder = false;
        boolean hasAngleShoulder = false;
        for (RedactSegment<NeckRedactInfo> segment : segments) {
            if (segment.editInfo == null) continue;
            hasAuto |= segment.editInfo.autoNeckIntensity != 0;
            hasSlimShoulder |= segment.editInfo.slimShoulderIntensity != 0;
            hasAngleShoulder |= segment.editInfo.angleShoulderIntensity != 0;
            if (hasAuto && hasSlimShoulder && hasAngleShoulder) {
                break;
            }
        }
        if (hasAuto) {
            StatsReporter.logEvent("savewith_swanneck_neck", "1.4.0", "v_");
        }
        if (hasSlimShoulder) {
            StatsReporter.logEvent("savewith_swanneck_shoulder", "1.4.0", "v_");
        }
        if (hasAngleShoulder) {
            StatsReporter.logEvent("savewith_swanneck_broad", "1.4.0", "v_");
        }
    }

    private static final int POLL_ADJUST = 400;

    private void showAdjustHint() {
        // Acts only during a trial and only once, and tells the activity through
        // onStateChanged(true).
        if (activity.trialing && !hintShown) {
            hintShown = true;
            activity.onStateChanged(true);
            adjustSb.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActivityFinished()) return;
                    int[] location = new int[2];
                    adjustSb.getLocationOnScreen(location);
                    RectF rectF = new RectF(0, location[1], ScreenUtil.getScreenWidth(), location[1] + adjustSb.getHeight());
                    float centerX = rectF.centerX();
                    float radius = ScreenUtil.dpToPx(5);
                    float offsetY = ScreenUtil.dpToPx(25);
                    float distance = rectF.height() + ScreenUtil.dpToPx(4);
                }
            }, POLL_ADJUST);

        }
    }

    private void setMaskVisible(boolean selectionBlock) {
        if (copyCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];

                    int read;
                    while ((read = input.read(buffer)) != -1) {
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
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Shows or hides the person mark view in body mode, never face mode. Boxes are cleared
        // when hiding so old ones do not come back on the next show.
        activity.getMultiHumanMarkView().setVisibility(selectionBlock ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(false);
        if (!selectionBlock) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    private void enterBodyMode() {
        // Opens the person picker and draws boxes for the frame at editor.getDuration().
        // prepareAdAssets then schedules the picker to close after POLL_BODY_TIME unless a later
        // call supersedes it.
        setMaskVisible(true);

        multiBodyIv.setSelected(true);
        updateBodyRects(editor.getDuration());
        prepareAdAssets();
    }

    private void initMultiBodyButton() {
        if (copyCount > 5 && OpenCVLoader.initDebug()) {
            drawDebugTriangles();
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // A tap bumps bodyClickSerial, which drops any pending automatic tap. From the unselected
        // state it opens the picker and pauses, resets zoom and draws boxes; from the selected
        // state it closes the picker and clears the boxes and tip.
        multiBodyIv.setOnClickListener(v -> {
            ++bodyClickSerial;
            bodyBusy = false;
            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();
                updateBodyRects(editor.getDuration());
                return;
            }
            multiBodyIv.setSelected(false);
            activity.getMultiHumanMarkView().setRects(null);
            activity.showUseTip(false, null);
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initHumanSelect() {
        if (copyCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor srcColor = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 5) {
                        float ratio = distance * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(srcColor.scale(1.0F - ratio));
                        int alpha = color.alpha << 24;
                        pixels[808] = color.red << 16 | alpha | color.green << 8 | color.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float dist = Vector2.distance(i, j, half, half);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((color1.red + color2.red + color3.red + color4.red) / 4,
                                (color1.green + color2.green + color3.green + color4.green) / 4,
                                (color1.blue + color2.blue + color3.blue + color4.blue) / 4,
                                (color1.alpha + color2.alpha + color3.alpha + color4.alpha) / 4);
                        float ratio = dist / radius;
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
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Each pick schedules the picker to close. Only a valid, different person (at least 0)
        // switches: for example, picking 1 while 0 is selected hides 0's markers, shows 1's,
        // clears currentSegment, selects 1's segment at the playhead and records a step, so undo
        // can bring the earlier person back.
        activity.getMultiHumanMarkView().setHumanSelectListener(person -> {
            bodyBusy = false;
            activity.showUseTip(false, null);
            scheduleBodyClick();
            if (person >= 0 && RedactStatus.selectedBody != person) {
                activity.pauseVideo();
                setBodySelected(RedactStatus.selectedBody, false, -1);
                setBodySelected(person, true, -1);
                RedactStatus.selectedBody = person;
                currentSegment = null;
                activity.getMultiHumanMarkView().setSelectRect(person);
                selectSegmentAt(currentTime());
                refreshControls();
                pushStepSnapshot();
            }
        });
    }

    @Override
    public void onSave() {
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }


    /**
     * Snapshots every neck segment of every person through copy(true), together with the selected
     * person, then pushes the snapshot and refreshes the undo/redo buttons. Restores write values
     * back into the pooled objects by id and never adopt the stored objects.
     */
    private void pushStepSnapshot() {
        List<RedactSegment<NeckRedactInfo>> segmentList = RedactSegmentPool.getInstance().getNeckRedactSegmentList();
        List<RedactSegment<NeckRedactInfo>> copies = new ArrayList<>(segmentList.size());
        for (RedactSegment<NeckRedactInfo> segment : segmentList) {
            copies.add(segment.copy(true));
        }
        NeckRedactStep step = new NeckRedactStep(EDIT_TYPE_NECK, copies, RedactStatus.selectedBody);
        stepStacker.push(step);
        updateUndoRedo();
    }

    private void refreshSaveState() {
        updateSaveState(false);
    }

    /**
     * Based on hasAnySegment, which needs a committed activity step, whereas updateSaveState
     * checks the live pool through checkProUsed.
     */
    private void updateStepState() {
        saveBlocked = hasAnySegment() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(EDIT_TYPE_NECK, saveBlocked, isVisible(), false);
    }

    /**
     * The enter flag is passed to the activity unchanged. The tab list is redrawn so that the
     * usedPro badges set by checkProUsed show up.
     */
    private void updateSaveState(boolean enter) {
        saveBlocked = checkProUsed() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(EDIT_TYPE_NECK, saveBlocked, isVisible(), enter);
        if (tabAdapter != null && isVisible()) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets each tab's usedPro, then sets it for a pro tab when some segment uses that tab's
     * field. Neck counts only above 0, while the shoulder fields count at any nonzero value; for
     * example, slim shoulder at -0.3 marks its tab. Before initTabs runs, tabBeans is null and the
     * result is false.
     */
    private boolean checkProUsed() {
        if (tabBeans == null) {
            return false;
        }
        List<RedactSegment<NeckRedactInfo>> segmentList = RedactSegmentPool.getInstance().getNeckRedactSegmentList();
        boolean usedPro = false;
        for (TabBean bean : tabBeans) {
            bean.usedPro = false;
            if (!bean.pro) {
                continue;
            }
            for (RedactSegment<NeckRedactInfo> segment : segmentList) {
                if (bean.id == TAB_NECK) {
                    bean.usedPro = segment.editInfo.autoNeckIntensity > 0;
                }
                if (bean.id == TAB_SLIM_SHOULDER) {
                    bean.usedPro = segment.editInfo.slimShoulderIntensity != 0;
                }
                if (bean.id == TAB_ANGLE_SHOULDER) {
                    bean.usedPro = segment.editInfo.angleShoulderIntensity != 0;
                }
                if (bean.usedPro) {
                    break;
                }
            }
            usedPro |= bean.usedPro;
        }
        return usedPro;
    }

    private boolean hasAnySegment() {
        // Returns false unless the activity holds a neck step with segments. It then scans the
        // live pool, not the step, and stops at the first segment that uses any effect.
        NeckRedactStep step = (NeckRedactStep) activity.peekStep(EDIT_TYPE_NECK);
        boolean hasAnySegment = false;
        if (step != null && step.segments != null) {
            for (RedactSegment<NeckRedactInfo> segment : RedactSegmentPool.getInstance().getNeckRedactSegmentList()) {
                if (segment != null && segment.editInfo != null) {
                    hasAnySegment = segment.editInfo.autoNeckIntensity > 0 | segment.editInfo.slimShoulderIntensity != 0 | segment.editInfo.angleShoulderIntensity != 0;
                }
                if (hasAnySegment) {
                    break;
                }
            }
        }
        return hasAnySegment;
    }


    private BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener = (position, item, fromClick) -> {
        // Switching tab rebinds the seek bar to that tab's field of the current segment. The body
        // tip is skipped while bodyBusy is true, and preset videos log an extra model event.
        currentTab = item;
        updateSeekBar();
        if (!bodyBusy) {
            updateBodyTab(DiscoverData.bodyInfo.get(editor.getDuration()));
        }
        StatsReporter.logEvent("swanneck_" + item.innerName, "1.4.0", "v_");
        if (activity.presetVideo) {
            StatsReporter.logEvent(String.format("model_swanneck_%s", item.innerName), "1.4.0", "v_");
        }
        return true;
    };

    private BidirectionalSeekBar.SeekBarListener seekListener = new BidirectionalSeekBar.SeekBarListener() {
        // Alternates between 1 and 0, so only every other progress callback applies a value. For
        // example, starting at 0 the first call makes it 1 and applies, and the second makes it 0
        // and skips. onTouchEnd always applies the final position.
        private int callback = 0;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            callback = ++callback % 2;
            if (callback == 0) {
                return;
            }
            // The value is progress divided by the bar maximum; for example, 50 of 100 gives 0.5.
            setIntensity(progress * 1.0f / seekBar.getMax());
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            // Before a drag, the panel reuses the current segment, or else selects the one at the
            // playhead, or else creates one by simulating the add button, so the drag has a
            // segment to write into.
            activity.setTopBarEnabled(true);
            if (currentSegment != null) {
                return;
            }
            if (editor != null && selectSegmentAt(currentTime())) {
                refreshControls();
                return;
            }
            segmentAddIv.callOnClick();
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // The final value is applied whatever the alternation state. If no segment exists, for
            // example because adding failed on too short a gap, the bar snaps back to 0; otherwise
            // one step is recorded for the whole drag.
            setIntensity(seekBar.getProgress() * 1.0f / seekBar.getMax());
            activity.setTopBarEnabled(false);
            if (currentSegment == null) {
                updateSeekBar();
                return;
            }
            pushStepSnapshot();
            refreshSaveState();
        }
    };

    private void setIntensity(float value) {
        // Does nothing without a tab, a segment or an editor. Otherwise it writes the value into
        // the field chosen by the tab and requests a render.
        if (currentTab == null || currentSegment == null || editor == null) {
            return;
        }

        if (currentTab.id == TAB_NECK) {
            currentSegment.editInfo.autoNeckIntensity = value;
        } else if (currentTab.id == TAB_SLIM_SHOULDER) {
            currentSegment.editInfo.slimShoulderIntensity = value;
        } else if (currentTab.id == TAB_ANGLE_SHOULDER) {
            currentSegment.editInfo.angleShoulderIntensity = value;
        }
        editor.requestRender();
    }

    private void updateSeekBar() {
        if (currentTab == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        // Neck and angle shoulder use a one-sided bar, while slim shoulder is two-sided.
        if (currentTab.id == TAB_NECK || currentTab.id == TAB_ANGLE_SHOULDER) {
            adjustSb.setBidirectional(false);
        } else {
            adjustSb.setBidirectional(true);
        }
        adjustSb.setVisibility(View.VISIBLE);
        if (currentSegment == null) {
            adjustSb.setProgress(0);
            return;
        }
        if (currentTab.id == TAB_NECK) {
            float intensity = currentSegment.editInfo.autoNeckIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getSeekBarMax()));
        } else if (currentTab.id == TAB_SLIM_SHOULDER) {
            float intensity = currentSegment.editInfo.slimShoulderIntensity;
            // Slim shoulder maps onto half the seek-bar maximum. For example, 0.4 with
            // getSeekBarMax() equal to 100 gives progress 20, where the other tabs would give 40.
            adjustSb.setProgress((int) (intensity * adjustSb.getSeekBarMax() / 2));
        } else if (currentTab.id == TAB_ANGLE_SHOULDER) {
            float intensity = currentSegment.editInfo.angleShoulderIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getSeekBarMax()));
        }
    }

    private void updateBodyRects(long currentTime) {
        // rects[0] is read as the body count. With no body, the tip is shown, the boxes are
        // cleared and the picker button is deselected. With more than one body, the button is
        // shown, and if it is selected the boxes are drawn with selectedBody highlighted.
        if (bodyBusy) {
            return;
        }
        float[] rects = DiscoverData.bodyInfo.get(currentTime);
        boolean hasBody = rects != null && rects[0] >= 1;
        updateBodyTab(rects);
        activity.showUseTip(!hasBody, getStringRes(R.string.string_02d0));
        if (!hasBody) {
            activity.getMultiHumanMarkView().setRects(null);
            if (multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(false);
            }
        } else {
            if (rects != null && rects[0] > 1) {
                multiBodyIv.setVisibility(View.VISIBLE);
            }
            if (multiBodyIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
                activity.getMultiHumanMarkView().setRects(FaceRectUtil.landmarksToRects(rects));
            }
        }
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.tv_tab_multi;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.tv_tab_single;
    }

    @Override
    protected int getStubId() {
        return R.id.cl_segment;
    }

    protected int getUseTipId() {
        return R.id.tv_use_tip;
    }

    @Override
    public String[] collectProLogs(List<String> paramList1, List<String> paramList2, boolean paramBoolean) {
        String format11 = "paypage_%s";
        String format12 = (paramBoolean) ? format11 : "paypage_pop_%s";
        String format2 = "paypage_pop_%s_unlock";
        String format21 = (paramBoolean) ? "paypage_%s_unlock" : format2;
        boolean hasAuto = false;
        boolean hasSlimShoulder = false;
        boolean hasAngleShoulder = false;


        for (RedactSegment<NeckRedactInfo> segment : RedactSegmentPool.getInstance().getNeckRedactSegmentList()) {
            if (segment.editInfo == null) {
                continue;
            }
            hasAuto |= segment.editInfo.autoNeckIntensity > 0;
            hasSlimShoulder |= segment.editInfo.slimShoulderIntensity != 0;
            hasAngleShoulder |= segment.editInfo.angleShoulderIntensity != 0;
            if (hasAuto && hasSlimShoulder && hasAngleShoulder) {
                break;
            }
        }

        if (hasAuto) {
            paramList1.add(String.format(format12, "swanneck_auto"));
            paramList2.add(String.format(format21, "swanneck_auto"));
        }
        if (hasSlimShoulder) {
            paramList1.add(String.format(format12, "shoulder"));
            paramList2.add(String.format(format21, "shoulder"));
        }
        if (hasAngleShoulder) {
            paramList1.add(String.format(format12, "broad"));
            paramList2.add(String.format(format21, "broad"));
        }

        return new String[]{"视频_肩颈"};
    }


    @Override
    public void onProgressChanged(long durationUs, int playState) {
        // Redraws the body boxes only when playState is 1, the panel is visible and the video is
        // not playing.
        if (playState == 1 && isVisible() && editor != null && !activity.isPlaying()) {
            updateBodyRects(editor.getDuration());
        }
    }

    @Override
    public void onRedo(BasicsRedactStep step) {
        // When hidden, it applies the step the activity passes in. When visible, it uses the local
        // stack's next snapshot and then releases and reselects the segment for the playhead so
        // the controls match the restored pool.
        if (step == null || step.editType == EDIT_TYPE_NECK) {
            if (!isVisible()) {
                restoreSegments((NeckRedactStep) step);
                refreshSaveState();
            } else {
                // Stack undo/redo
                restoreSegments((NeckRedactStep) stepStacker.next());
                long currentTime = currentTime();
                releaseSegmentOutside(currentTime);
                selectSegmentAt(currentTime);
                updateUndoRedo();
                refreshSaveState();
                refreshControls();
            }
        }
    }

    @Override
    public void onUndo(BasicsRedactStep prev, BasicsRedactStep next) {
        // When hidden, it restores only if the undone step was a neck step. A null next means no
        // earlier neck step exists, so restoreSegments removes every neck segment. When visible,
        // the local stack's previous snapshot is used.
        if (!isVisible()) {
            if ((prev != null && prev.editType == EDIT_TYPE_NECK) & (next == null || next.editType == EDIT_TYPE_NECK)) {
                restoreSegments((NeckRedactStep) next);
                refreshSaveState();
            }
        } else {
            // Stack undo/redo
            restoreSegments((NeckRedactStep) stepStacker.prev());
            long currentTime = currentTime();
            releaseSegmentOutside(currentTime);
            selectSegmentAt(currentTime);
            updateUndoRedo();
            refreshSaveState();
            refreshControls();
        }
    }

    private void prepareAdAssets() {
        if (copyCount > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();

            String[] files;

            try {
                files = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            File dir = new File("file://ad/");
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }

            for (String name : files) {
                try {
                    if (!name.contains(".")) {
                        String subDir = "file://ad/" + name + "/";
                    } else {
                        File target = new File(dir, name);
                        if (!target.exists()) {
                            InputStream input = assets.open("ad/" + name);
                            OutputStream output = new FileOutputStream(target);
                            byte[] buffer = new byte[1024];

                            int read;
                            while ((read = input.read(buffer)) > 0) {
                                output.write(buffer, 0, read);
                            }

                            input.close();
                            output.close();
                        }
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (--copyCount > 5) {
            copyCount = 5;
        }

        // After POLL_BODY_TIME ms, unless a later call bumped adSerial, this closes the picker,
        // hides the toast, clears the boxes and turns the mask background back on.
        int index1 = ++adSerial;
        ThreadUtil.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isVisible() && !isActivityFinished() && index1 == adSerial) {
                    multiBodyIv.setSelected(false);
                    activity.showToast(false, null);
                    activity.getMultiHumanMarkView().setRects(null);
                    activity.getMultiHumanMarkView().setHaveMaskBg(true);
                }
            }
        }, POLL_BODY_TIME);
    }



    @Override
    public boolean onBack() {
        boolean back = super.onBack();
        restoreSegments((NeckRedactStep) activity.peekStep(EDIT_TYPE_NECK));
        stepStacker.clear();
        refreshSaveState();
        StatsReporter.logEvent("swanneck_back", "1.4.0", "v_");
        return back;
    }

    private void addSegmentCopy(RedactSegment<NeckRedactInfo> segment) {
        // Adds a copy(true) of the snapshot to the pool without making it current. Its marker is
        // shown only when it belongs to the selected person and the panel is visible.
        RedactSegmentPool.getInstance().addNeckRedactSegment(segment.copy(true));
        boolean showSegmentMark = segment.editInfo.targetIndex == RedactStatus.selectedBody && isVisible();
        activity.getStepInfoView().addSegmentDetailed(segment.id, segment.startTime, segment.endTime, editor.getPosition(), showSegmentMark, false);
        if (isVisible()) {
            updateDeleteButton();
        }
    }

    private void updateDeleteButton() {
        segmentDeleteIv.setEnabled(currentSegment != null);
    }

    private void restoreStepFromStack() {
        // The activity may hold no neck step yet, in which case the value pushed is null.
        NeckRedactStep step = (NeckRedactStep) activity.peekStep(EDIT_TYPE_NECK);
        stepStacker.push(step);
    }

    private void restorePendingStep() {
        // The stack is cleared first. The session's current snapshot is handed to the activity
        // only when it differs by reference from the activity's top neck step, so a session with
        // no new steps adds nothing.
        BasicsRedactStep step = stepStacker.peekCurrent();
        stepStacker.clear();
        if (step != null && step != activity.peekStep(EDIT_TYPE_NECK)) {
            activity.pushStep(step);
        }
    }

    /**
     * 各段细节调整恢复至step
     */
    private void restoreSegments(NeckRedactStep step) {
        // The person switch runs first, so addSegmentCopy compares targetIndex against the
        // restored selectedBody when deciding marker visibility.
        restoreStep(step);
        List<Integer> existIds = RedactSegmentPool.getInstance().findNeckRedactSegmentsId();
        if (step == null || step.segments == null) {
            for (Integer id : existIds) {
                deleteSegment(id);
            }
        } else {
            // Reconciles by id using the ids captured before any adds. For example, pool ids
            // {1,2,3} and step ids {2,4} update 2, add 4, and delete 1 and 3.
            for (RedactSegment<NeckRedactInfo> segment : step.segments) {
                boolean findExistSurface = false;
                for (int i : existIds) {
                    if (segment.id == i) {
                        findExistSurface = true;
                        applySegmentEdit(segment);
                        break;
                    }
                }
                if (!findExistSurface) {
                    addSegmentCopy(segment);
                }
            }
            for (int i : existIds) {
                if (!step.hasId(i)) {
                    deleteSegment(i);
                }
            }
        }
        // The filter passes are then set: all three while visible, and only the used ones while
        // hidden.
        applyBodyAvailability(isVisible());
        editor.requestRender();
    }

    private void restoreStep(NeckRedactStep step) {
        if (copyCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];

                    int read;
                    while ((read = input.read(buffer)) != -1) {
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
        if (--copyCount > 5) {
            copyCount = 5;
        }

        // A null step means person 0. If the person is unchanged nothing happens, and while hidden
        // only RedactStatus is updated.
        int selected = step != null ? step.person : 0;
        if (selected == RedactStatus.selectedBody) {
            return;
        }
        if (!isVisible()) {
            RedactStatus.selectedBody = selected;
            return;
        }

        // When visible, it pauses, resets zoom, moves the marker highlight, opens the picker
        // without a mask background and toasts the one-based person number; for example, person 0
        // shows 1. prepareAdAssets then schedules the picker to close.
        activity.pauseVideo();
        activity.resetZoom();

        setBodySelected(RedactStatus.selectedBody, false, -1);
        setBodySelected(selected, true, -1);
        RedactStatus.selectedBody = selected;
        multiBodyIv.setSelected(true);
        updateBodyRects(editor.getDuration());
        activity.getMultiHumanMarkView().setHaveMaskBg(false);
        String tip = String.format(getStringRes(R.string.string_040f), selected + 1);
        activity.showToast(true, tip);


        currentSegment = null;
        prepareAdAssets();
    }

    /**
     * Shows or hides the timeline markers of every segment owned by one person. The callers here
     * pass -1 as the color.
     */
    private void setBodySelected(int person, boolean select, int color) {
        List<Integer> targetList = RedactSegmentPool.getInstance().findNeckRedactSegmentsId(person);
        activity.getStepInfoView().showSegments(targetList, select, color);
    }

    @Override
    public int getBaseMode() {
        return 2;
    }

    @Override
    protected int getStepType() {
        return EDIT_TYPE_NECK;
    }
}
