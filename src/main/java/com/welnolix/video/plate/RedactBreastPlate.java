/*
 * Runs the breast-adjustment panel of the video editor. It ties a bidirectional seek bar, an auto
 * tab and a manual tab, a draggable overlay (BoobOperateView), a body-select button and add/delete
 * segment buttons to the time segments that RedactSegmentPool holds for the body in
 * RedactStatus.selectedBody. Seek-bar and overlay edits write intensities and normalized positions
 * into the current segment's BreastRedactInfo and request a render; each finished edit deep-copies
 * the whole segment list into a BreastRedactStep on a local StepStacker. Undo and redo replay
 * those steps through restoreSteps, which matches the pool to a step by segment id. onShow pushes
 * the activity's committed step as the baseline, onDone hands the newest local step to the
 * activity, and onBack restores the committed step.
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
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.info.BreastRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.BreastRedactStep;
import com.welnolix.video.view.FaceTabView;
import com.welnolix.video.view.operate.specific.BoobOperateView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * 胸部处理
 */
public class RedactBreastPlate extends BaseRedactPlate {
    private int copyCount = 5;

    /**
     * Local undo history for one visit to the panel: onShow seeds it with the activity's committed
     * step, edits push onto it, and flushStepStacker and onBack clear it.
     */
    private final StepStacker stepStacker = new StepStacker();
    /**
     * Holds autoTab (id 100) and manualTab (id 101); every tab test in this class compares against
     * these two ids.
     */
    private List<TabBean> tabs;
    /**
     * Stays null until the first tab is selected; onShow clicks the auto tab when it is still
     * null, and the seek bar is hidden while it is null.
     */
    private TabBean currentTab;
    private TabBean autoTab;
    private TabBean manualTab;
    /**
     * The segment of the selected body under the playhead, or null when the playhead is outside
     * every such segment; most edit paths return early when it is null.
     */
    private RedactSegment<BreastRedactInfo> currentSegment;
    private BoobOperateView boobOperateView;
    private MessageDialog confirmDialog;
    /**
     * When true, applyBodyInfo returns at once and selectTab skips its body-info lookup; the
     * listeners, onHidden and body picks reset it to false.
     */
    private boolean skipBodyInfo;
    /**
     * Cached result of the last pro check, returned by isProUsed; updatePaywallState fills it from
     * the live pool, updateStepStatus from the activity's committed step.
     */
    private boolean showPaywall;
    /**
     * Makes showAdjustHint act at most once per panel instance.
     */
    private boolean tipShown;
    /**
     * Serial counters for delayed tasks: each delayed runnable captures the value at posting time
     * and acts only if no later increment happened, so a newer request cancels an older one
     * without removing it from the queue.
     */
    private int clickSerial;
    private int maskSerial;

    /**
     * Allows the automatic switch to the manual tab (updateBodyDetected) at most once; it is
     * cleared by that switch or by the first idle progress callback with state 1.
     */
    private boolean autoSwitchPending = true;

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        // Counts progress callbacks so that only odd-numbered ones are applied.
        private int toggle = 0;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // only every other progress callback is handled
            if ((++toggle) % 2 == 0) {
                return;
            }
            // Converts the bar position to a 0–1 fraction; for example, progress 30 on a bar with
            // getMax() of 100 sets intensity 0.3.
            setIntensity(progress * 1.0f / seekBar.getMax());
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            activity.setTopBarEnabled(true);
            updateGuidelines();
            if (currentSegment != null) {
                return;
            }
            // With no segment at the playhead, the add button's listener is invoked so the drag
            // creates one; that listener itself does nothing if the editor or its decoder is not
            // ready.
            if (editor == null || !selectSegmentAt(currentTime())) {
                segmentAddIv.callOnClick();
            } else {
                refreshSegmentUi();
            }

        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            setIntensity(seekBar.getProgress() * 1.0f / seekBar.getMax());
            activity.setTopBarEnabled(false);
            updateGuidelines();
            // With no segment, the bar is reset to its tab's state (progress 0) because the drag
            // changed nothing.
            if (currentSegment == null) {
                syncSeekBar();
            } else {
                pushBreastStep();
                refreshProState();
            }
        }
    };
    /**
     * The main intensity bar; its value belongs to the current tab, auto intensity or the last
     * manual adjustment.
     */
    @BindView(R.id.mv_adjust)
    BidirectionalSeekBar adjustSb;
    @BindView(R.id.cl_control)
    FrameLayout controlLayout;
    @BindView(R.id.tv_tab_boob)
    FaceTabView boob;
    @BindView(R.id.tv_tab_manual)
    FaceTabView manual;
    @BindView(R.id.v_boob_pro)
    View boobPro;
    @BindView(R.id.iv_multi_body)
    ImageView multiBodyIv;
    @BindView(R.id.iv_segment_add)
    ImageView segmentAddIv;
    @BindView(R.id.iv_segment_delete)
    ImageView segmentDeleteIv;
    /**
     * Adds a segment at the playhead and shows it; it works only once the editor's decoder is
     * prepared.
     */
    private View.OnClickListener addClickListener = (v) -> {

        if (editor == null || !editor.isDecoderPrepared()) {
            return;
        }
        MainThreadExecutor.postDelayed(() -> {
            if (isActivityFinished()) {
                return;
            }
            if (isVisible()) {

            }
        }, 500);
        boolean segmentAdded = addSegmentAtPlayhead();
        // The UI is refreshed only when the segment was created; a refusal has already shown a
        // toast.
        if (segmentAdded) {
            refreshSegmentUi();
        }
    };
    private View.OnClickListener deleteClickListener = (v) -> {
        // Deleting needs a selected segment; playback is paused before the confirmation so the
        // playhead does not move while the dialog is open.
        if (currentSegment == null) {
            return;
        }
        activity.pauseVideo();
        showDeleteDialog();

    };
    /**
     * Receives the overlay's drag lifecycle and writes the overlay position into the current
     * segment's last manual adjustment.
     */
    private BoobOperateView.OnOperateListener operateListener = new BoobOperateView.OnOperateListener() {
        @Override
        public void onOperateInit() {
        }

        @Override
        public void onOperateStart() {
            if (currentSegment != null && currentSegment.editInfo.getManualBreastInfoLast().intensity != 0) {
                BreastRedactInfo.ManualBreastInfo manualBreastInfo = new BreastRedactInfo.ManualBreastInfo();
                currentSegment.editInfo.manualBreastInfos.add(manualBreastInfo);
                syncPosToInfo();
                syncSeekBar();
            }
            activity.setTopBarEnabled(true);
        }

        @Override
        public void onOperateUpdate() {
            if (ViewUtil.copyAdsAndToggle()) return;
            syncPosToInfo();
            editor.requestRender();
        }

        @Override
        public void onOperateFinish() {
            activity.setTopBarEnabled(false);
            if (currentSegment == null) {
                return;
            }
            syncPosToInfo();
        }
    };


    public RedactBreastPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Creates a segment for the selected body and makes it current. It starts at the playhead, or
     * at 0 when shouldAutoAdd accepts the body's existing segment ids, and runs up to the start of
     * the next segment or to editor.getPosition(). If the playhead is already inside a segment,
     * the new one is a copy of it (copy(false)) reshaped to the new range and keeps its settings;
     * otherwise it gets an empty BreastRedactInfo aimed at the selected body. It returns false
     * when the free gap is too short.
     */
    private boolean addSegmentAtPlayhead() {
        if (copyCount > 5) {
            try {
                AssetManager assetManager = MyApplication.appContext.getAssets();
                String fileList[] = assetManager.list("ad");
                if (fileList.length > 0) {
                    // This is a folder
                    if (!new File("ad" + "/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    File outFile = new File("ad" + "/");
                    FileOutputStream out = new FileOutputStream(outFile);
                    byte[] buffer = new byte[2 * 512];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        copyCount--; if (copyCount > 5) copyCount = 5;
        long segmentBegin;
        if (!shouldAutoAdd(
                RedactSegmentPool.getInstance().findBreastRedactSegmentsId(RedactStatus.selectedBody))) {
            segmentBegin = activity.getStepInfoView().getCurrentTime();
        } else {
            segmentBegin = 0;
        }
        long videoEnd = editor.getPosition();
        RedactSegment<BreastRedactInfo> next = RedactSegmentPool.getInstance()
                .findNextBreastRedactSegment(segmentBegin, RedactStatus.selectedBody);
        long nextBegin = (next != null) ? next.startTime : videoEnd;
        float gap = nextBegin - segmentBegin;
        // Spans under 100000 time units are refused: a start of 2000000 with the next segment at
        // 2050000 gives a gap of 50000, so the toast (formatted with 0.1) is shown and nothing is
        // added.
        if (gap < 100000) {
            ToastHelper.showToast(String.format(
                    getStringRes(R.string.string_0068), 0.1f));
            return false;
        }
        RedactSegment<BreastRedactInfo> containing = RedactSegmentPool.getInstance()
                .findContainTimeBreastRedactSegment(segmentBegin, RedactStatus.selectedBody);
        RedactSegment<BreastRedactInfo> segment;
        if (containing != null) {
            segment = containing.copy(false);
            segment.startTime = segmentBegin;
            segment.endTime = nextBegin;
        } else {
            segment = new RedactSegment<>();
            segment.startTime = segmentBegin;
            segment.endTime = nextBegin;
            BreastRedactInfo breastInfo = new BreastRedactInfo();
            breastInfo.targetIndex = RedactStatus.selectedBody;
            segment.editInfo = breastInfo;
        }
        // The pool, the timeline strip and currentSegment are updated together so the id shown on
        // the timeline matches the segment being edited.
        RedactSegmentPool.getInstance().addBreastRedactSegment(segment);
        activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, videoEnd, true);
        currentSegment = segment;

        // Gives the new segment the overlay's current position right away, so a later manual
        // intensity has a place to apply.
        syncPosToInfo();
        return true;
    }

    private void syncPosToInfo() {
        if (copyCount > 5) {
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
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0F - ratio));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        copyCount--; if (copyCount > 5) copyCount = 5;
        // Positions go only into the last manual adjustment; earlier entries keep their positions.
        if (currentSegment == null) {
            return;
        }
        BreastRedactInfo.ManualBreastInfo manualBreastInfo = currentSegment.editInfo.getManualBreastInfoLast();
        BoobOperateView.BreastPos breastPos = boobOperateView.getCurrentPos();
        // The raw position object is kept so syncOperateView can restore the overlay exactly, next
        // to normalized numbers for the renderer.
        manualBreastInfo.breastPos = breastPos;
        // Values are fractions of the overlay size; on a 1080-wide view, a center x of 540 becomes
        // 0.5 and a radius of 108 becomes 0.1. The radius is divided by the width, not the height,
        // so it uses the same scale as x.
        manualBreastInfo.centerX = breastPos.getCenterX() / boobOperateView.getViewWidth();
        manualBreastInfo.centerY = breastPos.getCenterY() / boobOperateView.getViewHeight();
        manualBreastInfo.radius = breastPos.getRadius() / boobOperateView.getViewWidth();
    }

    private void showAdjustHint() {
        // Acts only while the activity is in its trial state and only the first time.
        if (!activity.trialing || tipShown) {
            return;
        }
        tipShown = true;
        activity.onStateChanged(true);
        // The screen measurement is posted 400 ms later, after the bar has a layout position, and
        // is skipped if the activity has finished by then.
        adjustSb.postDelayed(() -> {
            if (isActivityFinished()) {
                return;
            }
            int[] location = new int[2];
            adjustSb.getLocationOnScreen(location);
            RectF rectF = new RectF(0, location[1],
                    ScreenUtil.getScreenWidth(), location[1] + adjustSb.getHeight());
            rectF.centerX();
            ScreenUtil.dpToPx(5);
            ScreenUtil.dpToPx(25);
            rectF.height();
            ScreenUtil.dpToPx(4);
        }, 400);
    }

    // clicks the body-select button after 500 ms unless it was clicked in the meantime
    private void scheduleMultiBodyClick() {
        if (copyCount > 5) {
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
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0F - ratio));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        copyCount--; if (copyCount > 5) copyCount = 5;
        // Incrementing first invalidates a click still pending from an earlier call; a manual
        // click on the button (initMultiBodyListener) also increments it and cancels the automatic
        // one.
        clickSerial++;
        int expectSerial = clickSerial;
        MainThreadExecutor.postDelayed(() -> {
            // The click toggles the body button, so after a body pick it leaves selection mode 500
            // ms later unless the user has already toggled it.
            if (isVisible() && !isActivityFinished() && expectSerial == clickSerial) {
                multiBodyIv.callOnClick();
            }
        }, 500);
    }

    private void drawTriangleMesh() {
        if (copyCount > 5 && OpenCVLoader.initDebug()) {
            int scale = 100;
            Subdiv2D subdiv2D = new Subdiv2D();
            subdiv2D.initDelaunay(new Rect(-1, -1, scale + 2, scale + 2));
            MatOfFloat6 triangles = new MatOfFloat6();
            ArrayList<org.opencv.core.Point> vPoint = new ArrayList<>();
            vPoint.add(new org.opencv.core.Point(0, 0));
            vPoint.add(new org.opencv.core.Point(scale, 0));
            vPoint.add(new org.opencv.core.Point(scale, scale));
            vPoint.add(new org.opencv.core.Point(0, scale));
            vPoint.add(new Point(200, 200));
            vPoint.add(new Point(100, 400));
            vPoint.add(new Point(200, 400));
            vPoint.add(new Point(300, 300));

            for (Point point : vPoint) {
                point.x = Math.min(scale, Math.max(0, point.x));
                point.y = Math.min(scale, Math.max(0, point.y));
                subdiv2D.insert(point);
            }
            subdiv2D.getTriangleList(triangles);
            List<Float> floats = triangles.toList();

            Bitmap bitmap = Bitmap.createBitmap(scale, scale, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            Bitmap src = PageCache.getInstance().getProcessedBitmap();
            canvas.drawBitmap(src, 0, 0, paint);
            for (int i = 0; i < floats.size() / 6; i++) {
                canvas.drawLine(
                        floats.get(i * 6), floats.get(i * 6 + 1),
                        floats.get(i * 6 + 2), floats.get(i * 6 + 3),
                        paint
                );
                canvas.drawLine(
                        floats.get(i * 6 + 2), floats.get(i * 6 + 3),
                        floats.get(i * 6 + 4), floats.get(i * 6 + 5),
                        paint
                );
                canvas.drawLine(
                        floats.get(i * 6), floats.get(i * 6 + 1),
                        floats.get(i * 6 + 4), floats.get(i * 6 + 5),
                        paint
                );
            }
            Log.e("test", "ssss");
        }
        copyCount--; if (copyCount > 5) copyCount = 5;
        // Works like clickSerial: a second call within 500 ms supersedes the first, so selection
        // mode closes 500 ms after the last call. enterEditMode and switchPerson rely on this to
        // show the body overlay briefly and then put the mask background back.
        maskSerial++;
        int expectSerial = maskSerial;
        MainThreadExecutor.postDelayed(() -> {

            if (isVisible() && !isActivityFinished() && expectSerial == maskSerial) {
                multiBodyIv.setSelected(false);
                activity.showToast(false, null);
                activity.getMultiHumanMarkView().setRects(null);
                activity.getMultiHumanMarkView().setHaveMaskBg(true);
                updateGuidelines();
            }
        }, 500);
    }

    /**
     * Sends completion statistics for the segments of bodies 0 to 2; segments aimed at a higher
     * body index are skipped.
     */
    private void reportUsage() {
        StatsReporter.onEvent("boob_done", "1.4.0", "v_");
        List<RedactSegment<BreastRedactInfo>> list = RedactSegmentPool.getInstance().getBreastRedactSegmentList();
        int[] usages = new int[3];
        List<Integer> usedProList = new ArrayList<>(3);
        for (RedactSegment<BreastRedactInfo> segment : list) {
            BasicsRedactInfo editInfo = segment.editInfo;
            if (editInfo.targetIndex > 2) {
                continue;
            }
            usages[editInfo.targetIndex]++;
            String modelStatsId = null;
            // The auto and manual "done" events are each sent at most once per call; usedProList
            // records the tab id (100 or 101) once its event has fired.
            if (!usedProList.contains(100)) {
                if (segment.editInfo.autoBreastIntensity != 0) {
                    StatsReporter.onEvent(String.format("boob_%s_done", "auto"), "1.4.0", "v_");
                    modelStatsId = String.format("model_boob_%s_done", "auto");
                    usedProList.add(100);
                }
            }
            if (!usedProList.contains(101)) {
                if (segment.editInfo.manualUsed()) {
                    StatsReporter.onEvent(String.format("boob_%s_done", "manual"), "1.4.0", "v_");
                    modelStatsId = String.format("model_boob_%s_done", "manual");
                    usedProList.add(101);
                }
            }
            // The preset-model event uses the last id set for this segment; a segment that first
            // shows both auto and manual use ends with the manual id, and only that model event is
            // sent for it.
            if (activity.presetVideo && modelStatsId != null) {
                StatsReporter.onEvent(modelStatsId, "1.4.0", "v_");
            }
        }
        boolean used = false;
        for (int i = 0; i < 3; i++) {
            if (usages[i] != 0) {
                used = true;
            }
        }
        // Sent when any counted segment exists, whatever its intensities are.
        if (used) {
            StatsReporter.onEvent("boob_donewithedit", "1.4.0", "v_");
        }
    }

    private void initControlView() {
        if (copyCount > 5) {
            AssetManager mgr = MyApplication.appContext.getAssets();
            String[] cacheList = null;
            try {
                cacheList = mgr.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File cacheDir = new File("file://ad/");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs())
                    Log.e("--CopyAssets--", "cannot create directory.");
            }
            InputStream fi = null;
            for (int i = 0; i < cacheList.length; i++) {
                try {
                    String cacheIt = cacheList[i];
                    if (cacheIt.contains(".")) {
                        // 如果是文件
                        File outFile = new File(cacheDir, cacheIt);
                        if (!outFile.exists()) {
                            fi = mgr.open("ad" + "/" + cacheIt);
                            FileOutputStream fou = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int read = 0;
                            while ((read = fi.read(buffer)) > 0)
                                fou.write(buffer, 0, read);
                            fi.close();
                            fou.close();
                        }
                    } else {
                        // 如果是目录
                        String subDir = "file://ad/" + cacheIt + "/";
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        copyCount--; if (copyCount > 5) copyCount = 5;

        // The overlay is built once, hidden, filling controlLayout and sized to that layout's size
        // at this moment; updateOperateVisibility shows it later for the manual tab.
        if (boobOperateView == null) {
            boobOperateView = new BoobOperateView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            boobOperateView.setVisibility(View.GONE);
            controlLayout.addView(boobOperateView, layoutParams);
            boobOperateView.setSize(controlLayout.getWidth(), controlLayout.getHeight());
            boobOperateView.setOperateListener(operateListener);
        }
    }

    private void initTabs() {
        // Tab ids 100 and 101 drive setIntensity, syncSeekBar and the pro checks, and the last
        // constructor argument forms stats names such as "boob_auto".
        tabs = new ArrayList<>(2);
        autoTab = new TabBean(100, getStringRes(R.string.boob), R.drawable.boob, true, "auto");
        tabs.add(autoTab);
        manualTab = new TabBean(101, getStringRes(R.string.manual_2), R.drawable.manual, false, "manual");
        tabs.add(manualTab);
        boob.setText(getStringRes(R.string.boob));
        manual.setText(getStringRes(R.string.manual_2));
        // Clicking a tab's view selects it; onShow and updateBodyDetected trigger these listeners
        // programmatically.
        boob.setOnClickListener((v) -> selectTab(autoTab));
        manual.setOnClickListener((v) -> selectTab(manualTab));
    }

    private void initMultiBodyListener() {
        // Toggles body-selection mode. Entering pauses playback, resets zoom and shows body
        // rectangles for the current frame; leaving clears the rectangles and the tip. The serial
        // increment cancels any automatic click pending from scheduleMultiBodyClick.
        multiBodyIv.setOnClickListener((v) -> {
            clickSerial++;
            skipBodyInfo = false;
            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();
                // editor.getDuration() is the timestamp used for the body-info lookup throughout
                // this class.
                applyBodyInfo(editor.getDuration());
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
    private void initHumanSelectListener() {
        if (copyCount > 5) {
            try {
                AssetManager assetManager = MyApplication.appContext.getAssets();
                String fileList[] = assetManager.list("ad");
                if (fileList.length > 0) {
                    // This is a folder
                    if (!new File("ad" + "/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    File outFile = new File("ad" + "/");
                    FileOutputStream out = new FileOutputStream(outFile);
                    byte[] buffer = new byte[2 * 512];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        copyCount--; if (copyCount > 5) copyCount = 5;
        // Handles a body picked on the overlay: every pick schedules leaving selection mode, and
        // only a valid, different id (id >= 0) switches the edited body.
        activity.getMultiHumanMarkView().setHumanSelectListener(id -> {
            skipBodyInfo = false;
            activity.showUseTip(false, null);
            scheduleMultiBodyClick();
            if (id >= 0 && RedactStatus.selectedBody != id) {
                activity.pauseVideo();
                // The old body's segments are un-highlighted and the new body's highlighted on the
                // timeline before selectedBody changes, because setSegmentsSelected looks segments
                // up by body index.
                setSegmentsSelected(RedactStatus.selectedBody, false, -1);
                setSegmentsSelected(id, true, -1);
                RedactStatus.selectedBody = id;
                // Clearing currentSegment first makes selectSegmentAt treat any segment found for
                // the new body as a change.
                currentSegment = null;
                activity.getMultiHumanMarkView().setSelectRect(id);
                selectSegmentAt(currentTime());
                refreshSegmentUi();
                // Each step stores selectedBody, so pushing here lets undo switch back to the
                // previous body.
                pushBreastStep();
            }
        });
    }

    private void flushStepStacker() {
        // Hands the latest local step to the activity. If nothing was edited, the top of the
        // stacker is the baseline object pushed in onShow, which is identical to the activity's
        // current step, so nothing is pushed; a null top is ignored too.
        BasicsRedactStep curStep = stepStacker.peekCurrent();
        stepStacker.clear();
        if (curStep == null || curStep == activity.peekStep(RedactType.BREAST)) {
            return;
        }
        activity.pushStep(curStep);
    }

    /**
     * 保存数据
     */
    private void pushBreastStep() {
        // Snapshots every breast segment in the pool, of all bodies, not just the selected one.
        List<RedactSegment<BreastRedactInfo>> segmentList = RedactSegmentPool.getInstance().getBreastRedactSegmentList();
        List<RedactSegment<BreastRedactInfo>> copySegmentList = new ArrayList<>(segmentList.size());
        for (RedactSegment<BreastRedactInfo> segment : segmentList) {
            copySegmentList.add(segment.copy(true));
        }
        // Every segment is deep-copied, so later edits to the live pool do not change this stored
        // step.
        BreastRedactStep step = new BreastRedactStep(RedactType.BREAST, copySegmentList, RedactStatus.selectedBody);
        // Pushing onto the stacker enables undo at once, so the buttons are refreshed next.
        stepStacker.push(step);
        updateUndoRedo();
    }

    private void updateGuidelines() {
        if (boobOperateView == null || adjustSb == null) {
            return;
        }
        // Guidelines show only while the panel is idle: no bar drag, no body selection, no
        // playback and no contrast press; each of these state changes calls this again.
        boolean visible = !adjustSb.isTouching() && !multiBodyIv.isSelected() && !activity.isPlaying() && !activity.isContrastPressed();
        boobOperateView.setShowGuidelines(visible);
    }

    /**
     * 更新operateVisibility
     */
    private void updateOperateVisibility() {
        if (boobOperateView == null) {
            return;
        }
        // The overlay is shown only while the panel is visible and the manual tab (101) is
        // selected.
        boolean visible = isVisible() && currentTab != null && currentTab.id == 101;
        boobOperateView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void refreshProState() {
        // Recomputes the paywall from the live pool without animation; only onShow passes true.
        updatePaywallState(false);
    }

    /**
     * 检测是否使用了pro功能
     */
    private boolean hasProUsed() {
        // Also sets each tab's usedPro flag as a side effect. Non-pro tabs are always reset to
        // false; for the pro tab with id 100, any segment with a nonzero auto intensity marks it
        // used, e.g. intensities 0 and 0.3 give true.
        if (tabs == null) {
            return false;
        }
        boolean proUsed = false;
        List<RedactSegment<BreastRedactInfo>> segmentList = RedactSegmentPool.getInstance().getBreastRedactSegmentList();
        for (TabBean tabBean : tabs) {
            if (!tabBean.pro) {
                tabBean.usedPro = false;
                continue;
            }
            tabBean.usedPro = false;
            for (RedactSegment<BreastRedactInfo> segment : segmentList) {
                if (tabBean.id == 100) {
                    tabBean.usedPro = segment.editInfo.autoBreastIntensity != 0;
                    if (tabBean.usedPro) {
                        break;
                    }
                }
            }
            proUsed = proUsed || tabBean.usedPro;
        }
        return proUsed;
    }

    /**
     * 更新主界面的pro状态
     */
    private void updateStepStatus() {
        // Unlike updatePaywallState, this reads the activity's committed breast step rather than
        // the live pool, so on activation the paywall reflects what was last confirmed.
        boolean noUsePro = hasAutoInStep() && !TabUnlocks.isAllUnlocked();
        showPaywall = noUsePro;
        activity.updateProState(44, noUsePro, isVisible(), false);
    }

    private boolean hasAutoInStep() {
        boolean used = false;
        BreastRedactStep breastRedactStep = (BreastRedactStep) activity.peekStep(RedactType.BREAST);
        // With no committed breast step yet, auto use is reported as false.
        if (breastRedactStep == null || breastRedactStep.segments == null) {
            return used;
        }
        for (RedactSegment<BreastRedactInfo> segment : breastRedactStep.segments) {
            if (segment == null) {
                continue;
            }
            if (segment.editInfo == null) {
                continue;
            }
            used = segment.editInfo.autoBreastIntensity != 0;
            if (used) {
                break;
            }
        }
        return used;
    }

    /**
     * 更新滑动条参数
     */
    private void syncSeekBar() {
        // With no tab selected the bar is hidden; with a tab but no segment it reads 0.
        if (currentTab == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        adjustSb.setVisibility(View.VISIBLE);
        if (currentSegment == null) {
            adjustSb.setProgress(0);
            return;
        }
        if (currentTab.id == 100) {
            float intensity = currentSegment.editInfo.autoBreastIntensity;
            // Intensity is scaled by half of getSeekBarMax(); with a max of 200, an intensity of
            // 0.4 gives progress 40.
            adjustSb.setProgress((int) (intensity * adjustSb.getSeekBarMax() / 2));
        } else if (currentTab.id == 101) {
            float intensity = currentSegment.editInfo.getManualBreastInfoLast().intensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getSeekBarMax() / 2));
        }

    }

    private void refreshSegmentUi() {
        // Order matters little, but all three read currentSegment, so callers change it first and
        // then call this.
        syncSeekBar();
        syncOperateView();
        updateDeleteButton();
    }

    private void updateTabSelection() {
        // Anything other than autoTab, including null, highlights the manual tab.
        if (currentTab == autoTab) {
            boob.setSelected(true);
            manual.setSelected(false);
        } else {
            boob.setSelected(false);
            manual.setSelected(true);
        }
    }

    private void updateUndoRedo() {
        // The buttons reflect only the local stacker, i.e. edits made during this visit to the
        // panel.
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * 将当前时间移到当前片段范围内
     */
    private void seekIntoSegment() {
        // Keeps the playhead inside the selected segment so edits apply to frames the segment
        // covers.
        if (currentSegment == null || editor == null) {
            return;
        }
        long curTime = activity.getStepInfoView().getCurrentTime();
        if (currentSegment.isTimeInSegment(curTime)) {
            return;
        }
        // Scrolls the timeline to curTime clamped into [startTime, endTime]; a time before the
        // segment lands on its start.
        activity.getStepInfoView().scrollSeekBarClamped(curTime, currentSegment.startTime, currentSegment.endTime);
    }

    private void showDeleteDialog() {
        // The dialog and its listener are created once and reused on every delete.
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(activity);
            confirmDialog.setLayout(R.layout.panel_redact_belle);
            confirmDialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onPositiveClick() {
                    // currentSegment is checked again on confirm because playback or selection may
                    // have cleared it while the dialog was open.
                    if (currentSegment == null) {
                        return;
                    }
                    deleteSegment(currentSegment.id);
                    // 保存数据
                    pushBreastStep();
                    editor.requestRender();
                    refreshProState();
                }
            });
        }
        confirmDialog.show();

    }

    private void enterEditMode() {
        // Selection mode starts on when the overlay is absent or hidden, i.e. when the manual tab
        // is not showing it.
        setEditorVisible(true);
        boolean show = boobOperateView == null || boobOperateView.getVisibility() != View.VISIBLE;
        multiBodyIv.setSelected(show);
        applyBodyInfo(editor.getDuration());
        if (show) {
            // drawTriangleMesh closes selection mode again 500 ms later, so the body rectangles
            // appear only briefly on entry.
            drawTriangleMesh();
        }
    }

    private void pushCurrentStep() {
        // The baseline may be null when the activity has no breast step yet; undoing back to it
        // makes restoreSteps delete every segment.
        BreastRedactStep breastRedactStep = (BreastRedactStep) activity.peekStep(RedactType.BREAST);
        stepStacker.push(breastRedactStep);
    }

    private boolean exitSegmentIfOutside(long time) {
        // Deselects the segment only when the time has left its range; returns true so callers
        // know to refresh.
        if (currentSegment != null && !currentSegment.isTimeInSegment(time)) {
            activity.getStepInfoView().showSegment(currentSegment.id, false);
            currentSegment = null;
            return true;
        }
        return false;
    }

    /**
     * 选中片段
     */
    private boolean selectSegmentAt(long time) {
        // Returns true only when a different segment is found. Finding none, or the same segment,
        // returns false and leaves currentSegment unchanged; exitSegmentIfOutside clears it
        // instead.
        RedactSegment<BreastRedactInfo> newSegment =
                RedactSegmentPool.getInstance().findContainTimeBreastRedactSegment(time, RedactStatus.selectedBody);
        if (newSegment != null && newSegment != currentSegment) {
            if (currentSegment != null) {
                activity.getStepInfoView().showSegment(currentSegment.id, false);
            }
            currentSegment = newSegment;
            activity.getStepInfoView().showSegment(currentSegment.id, true);
            return true;
        }
        return false;
    }

    private void updateDeleteButton() {
        segmentDeleteIv.setEnabled(currentSegment != null);
    }

    private void syncOperateView() {
        // Without a segment only the overlay visibility is updated; setPos is not called.
        if (currentSegment == null) {
            updateOperateVisibility();
            return;
        }
        BoobOperateView.BreastPos pos = currentSegment.editInfo.getManualBreastInfoLast().breastPos;
        // A segment without a stored position takes a copy of the overlay's current one, so it
        // keeps its own position when the overlay moves for another segment.
        if (pos == null && boobOperateView.getCurrentPos() != null) {
            pos = boobOperateView.getCurrentPos().instanceCopy();
            currentSegment.editInfo.getManualBreastInfoLast().breastPos = pos;
        }
        boobOperateView.setPos(pos);
        updateOperateVisibility();
    }

    private void applyBodyInfo(long stamp) {
        // Looks up the body data for the given time, updates the tip and the body rectangles, and
        // leaves selection mode when no body is found.
        if (skipBodyInfo) {
            return;
        }
        float[] bodyInfo = DiscoverData.bodyInfo.get(stamp);
        // A body counts as detected when the first value is at least 1; a value above 1
        // additionally shows the body-select button.
        boolean detected = bodyInfo != null && bodyInfo[0] >= 1;
        updateBodyDetected(bodyInfo);
        // This call replaces the tip set inside updateBodyDetected, so here the tip depends on
        // detection alone, not on the tab.
        activity.showUseTip(!detected, getStringRes(R.string.string_02d0));
        if (!detected) {
            activity.getMultiHumanMarkView().setRects(null);
            if (multiBodyIv.isSelected()) {
                // 取消选择
                multiBodyIv.setSelected(false);
            }
        } else {
            if (bodyInfo != null && bodyInfo[0] > 1) {
                multiBodyIv.setVisibility(View.VISIBLE);
            }
            if (multiBodyIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
                activity.getMultiHumanMarkView().setRects(FaceRectUtil.landmarksToRects(bodyInfo));
            }
        }
    }

    @Override
    public void onPause() {
        // Runs only while the panel is visible; the guideline refresh is posted to the UI thread
        // because guidelines depend on the playing state.
        if (isActivityFinished() || !isVisible()) {
            return;
        }
        MainThreadExecutor.runOnUiThread(this::updateGuidelines);
        StatsReporter.onEvent("boob_play", "1.4.0");
    }


    /**
     * The timeline's current time is the reference for all segment selection in this class.
     */
    public long currentTime() {
        return activity.getStepInfoView().getCurrentTime();
    }

    @Override
    protected int getStubId() {
        return R.id.vs_boob;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.vs_boob_op;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.vs_boob_pro;
    }

    protected int getMenuItemId() {
        return R.id.icon_view;
    }

    @Override
    protected void initViews() {
        adjustSb.setSeekBarListener(seekBarListener);
        initTabs();
        initControlView();
    }

    @Override
    public boolean isProUsed() {
        return showPaywall;
    }

    @Override
    public void onSave() {
        // Leaves body-selection mode before saving by toggling the button through its listener.
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Refreshes the pro state from the committed step every time the panel is activated.
        updateStepStatus();
    }

    @Override
    public void reportSave() {
        // Nothing is reported until the panel's views have been inflated.
        if (!this.isInflated()) {
            return;
        }
        boolean used = false;
        boolean useAuto = false;
        boolean useManual = false;
        List<RedactSegment<BreastRedactInfo>> segmentList = RedactSegmentPool.getInstance().getBreastRedactSegmentList();
        for (RedactSegment<BreastRedactInfo> segment : segmentList) {
            if (segment.editInfo == null) {
                continue;
            }
            // A segment counts as used for auto when its auto intensity is nonzero, and for manual
            // when any of its manual adjustments has a nonzero intensity.
            if (segment.editInfo.autoBreastIntensity != 0) {
                used = true;
                useAuto = true;
            }
            for (BreastRedactInfo.ManualBreastInfo manualBreastInfo : segment.editInfo.manualBreastInfos) {
                if (manualBreastInfo.intensity != 0) {
                    used = true;
                    useManual = true;
                }
            }
            // Stops scanning as soon as both auto and manual use have been found.
            if (used && useAuto && useManual) {
                break;
            }
        }
        if (useAuto) {
            StatsReporter.onEvent("savewith_boob_auto", "1.4.0", "v_");
        }
        if (useManual) {
            StatsReporter.onEvent("savewith_boob_manual", "1.4.0", "v_");
        }
        if (used) {
            StatsReporter.onEvent("savewith_boob", "1.4.0", "v_");
        }

    }

    @Override
    public void onProStateChanged() {
        // Ignored until the panel's views are inflated, since refreshProState touches boobPro.
        if (!this.isInflated()) {
            return;
        }
        refreshProState();
    }

    @Override
    protected void onShow() {
        // Wires listeners, segment selection, the undo baseline and the paywall; onHidden undoes
        // the listener and visibility parts.
        super.onShow();
        updateOperateVisibility();
        adjustSb.setVisibility(View.VISIBLE);
        showAdjustHint();
        initMultiBodyListener();
        initHumanSelectListener();
        updateGuidelines();
        enterEditMode();
        setSegmentsSelected(RedactStatus.selectedBody, true, -1);
        selectSegmentAt(currentTime());
        refreshSegmentUi();
        segmentAddIv.setOnClickListener(addClickListener);
        segmentDeleteIv.setOnClickListener(deleteClickListener);
        // The baseline is pushed before updateUndoRedo, so the buttons start with nothing to undo
        // inside the panel.
        pushCurrentStep();
        updateUndoRedo();
        updatePaywallState(true);
        // Forces the breast filter on while the panel is open; onHidden recomputes it from the
        // actual intensities.
        setSaveEnabled(true);
        if (currentTab == null) {
            // The first time the panel is shown, the auto tab is selected by clicking its view,
            // which runs selectTab.
            boob.callOnClick();
        }
        StatsReporter.onEvent("boob_enter", "1.4.0", "v_");
    }


    /**
     * 切换人体
     */
    private void switchPerson(BreastRedactStep breastRedactStep) {
        // A null step means no breast edits, so body 0 is used; a step for the body already
        // selected changes nothing.
        int nextPerson = breastRedactStep == null ? 0 : breastRedactStep.person;
        if (nextPerson == RedactStatus.selectedBody) {
            return;
        }
        // While hidden only the index changes; the timeline and overlay are updated the next time
        // the panel is shown.
        if (!isVisible()) {
            RedactStatus.selectedBody = nextPerson;
            return;
        }
        activity.pauseVideo();
        activity.resetZoom();
        setSegmentsSelected(RedactStatus.selectedBody, false, -1);
        setSegmentsSelected(nextPerson, true, -1);
        RedactStatus.selectedBody = nextPerson;
        // Opens selection mode without the mask background so the new body's rectangle is visible.
        multiBodyIv.setSelected(true);
        applyBodyInfo(editor.getDuration());
        activity.getMultiHumanMarkView().setHaveMaskBg(false);
        // Body indices are shown 1-based, so index 0 appears as 1 in the toast.
        String hint = String.format(getStringRes(R.string.string_040f), nextPerson + 1);
        activity.showToast(true, hint);
        currentSegment = null;
        // Closes selection mode and restores the mask background after 500 ms.
        drawTriangleMesh();
    }

    private void deleteSegment(int id) {
        if (copyCount > 5) {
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
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0F - ratio));
                        pixels[808] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2.distance(y, x, half, half);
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
                        float weight = distance / radius;
                        color.red = (int) (color.red * weight);
                        color.green = (int) (color.green * weight);
                        color.blue = (int) (color.blue * weight);
                        float averageRed = average.red;
                        float rest = 1.0F - weight;
                        int red = average.red = (int) (averageRed * rest);
                        int green = average.green = (int) (average.green * rest);
                        int blue = average.blue = (int) (average.blue * rest);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        copyCount--; if (copyCount > 5) copyCount = 5;
        // The segment is removed from the pool and the timeline, and currentSegment is cleared if
        // it was the deleted one; the UI is refreshed only while visible.
        RedactSegmentPool.getInstance().deleteBreastRedactSegment(id);
        if (currentSegment != null && currentSegment.id == id) {
            currentSegment = null;
        }
        activity.getStepInfoView().removeSegment(id);
        if (isVisible()) {
            refreshSegmentUi();
        }
    }

    private void updatePaywallState(boolean animate) {
        // The pro marker is shown whenever not everything is unlocked, while the paywall itself
        // needs actual pro use.
        boolean showPro = hasProUsed() && !TabUnlocks.isAllUnlocked();
        showPaywall = showPro;
        activity.updateProState(44, showPro, isVisible(), animate);
        if (TabUnlocks.isAllUnlocked()) {
            boobPro.setVisibility(View.INVISIBLE);
        } else {
            boobPro.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param progress 0-1
     */
    private void setIntensity(float progress) {
        // Auto writes the segment's autoBreastIntensity; manual writes only the last manual
        // adjustment's intensity.
        if (currentTab == null || currentSegment == null || editor == null) {
            return;
        }
        if (currentTab.id == 100) {
            currentSegment.editInfo.autoBreastIntensity = progress;
        } else if (currentTab.id == 101) {
            currentSegment.editInfo.getManualBreastInfoLast().intensity = progress;
        }
        editor.requestRender();
    }

    private void setEditorVisible(boolean visible) {
        if (copyCount > 5) {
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
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0F - ratio));
                        pixels[808] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2.distance(y, x, half, half);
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
                        float weight = distance / radius;
                        color.red = (int) (color.red * weight);
                        color.green = (int) (color.green * weight);
                        color.blue = (int) (color.blue * weight);
                        float averageRed = average.red;
                        float rest = 1.0F - weight;
                        int red = average.red = (int) (averageRed * rest);
                        int green = average.green = (int) (average.green * rest);
                        int blue = average.blue = (int) (average.blue * rest);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        copyCount--; if (copyCount > 5) copyCount = 5;
        // Shows or hides the body rectangles view in body mode rather than face mode; hiding also
        // clears the rectangles.
        activity.getMultiHumanMarkView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(false);
        if (!visible) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    @Override
    protected void onHidden() {
        // Reverses onShow: hides the controls, removes the segment listeners, un-highlights the
        // body's segments and drops the current segment.
        super.onHidden();
        adjustSb.setVisibility(View.INVISIBLE);
        setEditorVisible(false);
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
        skipBodyInfo = false;
        // Recomputes the filter from the pool, so it stays on only when some segment has a nonzero
        // intensity.
        setSaveEnabled(false);
    }

    @Override
    public void onSelect(int faceIndex) {
        // The index is looked up as a segment id; the playhead is then moved into that segment.
        currentSegment = RedactSegmentPool.getInstance().findBreastRedactSegment(faceIndex);
        seekIntoSegment();
        refreshSegmentUi();
    }

    private void selectTab(TabBean tab) {
        currentTab = tab;
        syncSeekBar();
        updateTabSelection();
        // The manual tab resets zoom so overlay positions match the view; while playing it only
        // pauses, otherwise it places the overlay at once.
        if (currentTab.id == 101) {
            activity.resetZoom();
            if (activity.isPlaying()) {
                activity.pauseVideo();
            } else {
                syncOperateView();
            }
        } else {
            updateOperateVisibility();
        }
        // Re-checks body detection for the new tab, which may show the tip or trigger the one-time
        // switch to manual.
        if (!skipBodyInfo) {
            float[] bodyInfo = DiscoverData.bodyInfo.get(editor.getDuration());
            updateBodyDetected(bodyInfo);
        }
        StatsReporter.onEvent("boob_" + tab.innerName, "1.4.0", "v_");
        if (activity.presetVideo) {
            StatsReporter.onEvent(String.format("model_boob_%s", tab.innerName), "1.4.0", "v_");
        }

    }

    @Override
    public void onTimeChanged(long time) {
        if (!isVisible() || isActivityFinished()) {
            return;
        }
        boolean changed = exitSegmentIfOutside(time);
        // exitSegmentIfOutside runs first on its own line; in a single short-circuit expression
        // with it first, a true result would skip selectSegmentAt and no new segment would be
        // picked up.
        if (selectSegmentAt(time) || changed) { // 不能合并 这里会切换片段
            refreshSegmentUi();
        }
    }

    private void updateSegment(RedactSegment<BreastRedactInfo> segment) {
        // The pool segment must already exist; restoreSteps calls this only for ids it read from
        // the pool.
        RedactSegment<BreastRedactInfo> breastRedactSegment = RedactSegmentPool.getInstance().findBreastRedactSegment(segment.id);
        // Intensities and times are copied into the live pool object rather than replacing it, so
        // references to it (including currentSegment) stay valid.
        breastRedactSegment.editInfo.updateIntensity(segment.editInfo);
        breastRedactSegment.startTime = segment.startTime;
        breastRedactSegment.endTime = segment.endTime;
        if (currentSegment != null && segment.id == currentSegment.id) {
            syncOperateView();
            syncSeekBar();
        }
        activity.getStepInfoView().modifySegment(segment.id, segment.startTime, segment.endTime);
    }

    @Override
    public void onSegmentTimeChanged(int index, long startTime, long endTime) {
        // Only the selected segment's resize is handled; the index is compared with the segment
        // id.
        if (currentSegment == null || currentSegment.id != index) {
            return;
        }
        currentSegment.startTime = startTime;
        currentSegment.endTime = endTime;
        seekIntoSegment();
        // The new range is recorded as a step only after the playhead has been clamped into it.
        pushBreastStep();
    }

    @Override
    public void onDone() {
        // The local step must reach the activity before super.onDone, so what is committed
        // includes this session's edits.
        flushStepStacker();
        super.onDone();
        refreshProState();
        reportUsage();
    }

    private boolean setSaveEnabled(boolean forceAllow) {
        // With forceAllow the filter is switched on unconditionally and false is returned;
        // otherwise it is enabled only when some segment has a nonzero auto or manual intensity,
        // e.g. all intensities 0 disable it, and true is returned.
        boolean used = false;
        if (forceAllow) {
            editor.getCalvaLinFilter().setBreastEnabled(true);
            return false;
        }
        List<RedactSegment<BreastRedactInfo>> segmentList = RedactSegmentPool.getInstance().getBreastRedactSegmentList();
        for (RedactSegment<BreastRedactInfo> segment : segmentList) {
            if (segment.editInfo == null) {
                continue;
            }
            if (segment.editInfo.autoBreastIntensity != 0) {
                used = true;
            }
            for (BreastRedactInfo.ManualBreastInfo manualBreastInfo : segment.editInfo.manualBreastInfos) {
                if (manualBreastInfo.intensity != 0) {
                    used = true;
                }
            }
            if (used) {
                break;
            }
        }
        editor.getCalvaLinFilter().setBreastEnabled(used);
        return true;
    }

    @Override
    public void onRedo(BasicsRedactStep currentStep) {
        // Redo steps of other edit types are ignored; a null step is still handled.
        if (currentStep != null && currentStep.editType != RedactType.BREAST) {
            return;
        }
        // While hidden, the activity's step is applied directly, since the local stacker belongs
        // to the visible session.
        if (!isVisible()) {
            restoreSteps((BreastRedactStep) currentStep);
            refreshProState();
            return;
        }
        // While visible, redo moves forward in the local stacker and then reselects the segment at
        // the playhead.
        BreastRedactStep nextStep = (BreastRedactStep) stepStacker.next();
        restoreSteps(nextStep);
        long curTime = currentTime();
        exitSegmentIfOutside(curTime);
        selectSegmentAt(curTime);
        updateUndoRedo();
        refreshProState();
        refreshSegmentUi();
    }

    @Override
    public void onPlayStop(long stamp) {
        if (isActivityFinished() || !isVisible()) {
            return;
        }
        MainThreadExecutor.runOnUiThread(() -> {
            applyBodyInfo(stamp);
            updateOperateVisibility();
            updateGuidelines();
            if (selectSegmentAt(currentTime())) {
                refreshSegmentUi();
            }
        });
        StatsReporter.onEvent("boob_stop", "1.4.0");
    }

    @Override
    public boolean isFrameReady(long time) {
        // A hidden panel never delays playback; when visible, a frame is ready only once body data
        // exists for that time.
        if (!isVisible()) {
            return true;
        }
        float[] bodyInfo = DiscoverData.bodyInfo.get(time);
        return bodyInfo != null;
    }

    @Override
    public void onUndo(BasicsRedactStep last, BasicsRedactStep current) {
        if (!isVisible()) {
            // While hidden, a restore happens only if the undone step was a breast step and the
            // new current step is a breast step or null. Both sides are plain booleans, so the
            // non-short-circuit & gives the same result as &&.
            boolean lastCheck = last != null && last.editType == RedactType.BREAST;
            boolean currentCheck = current == null || current.editType == RedactType.BREAST;
            if (lastCheck & currentCheck) {
                restoreSteps((BreastRedactStep) current);
                refreshProState();
            }
            return;
        }
        // While visible, undo moves back in the local stacker; undoing to the onShow baseline
        // restores the committed state.
        BreastRedactStep prevStep = (BreastRedactStep) stepStacker.prev();
        restoreSteps(prevStep);
        long curTime = currentTime();
        exitSegmentIfOutside(curTime);
        selectSegmentAt(curTime);
        updateUndoRedo();
        refreshProState();
        refreshSegmentUi();
    }

    private void restoreSteps(BreastRedactStep step) {
        // The body is switched before the pool is matched, so segments are highlighted for the
        // right body.
        switchPerson(step);
        // Ids are read before any change, so segments added below are not deleted again. Example:
        // pool ids {1, 2} and step ids {2, 3}: 2 is updated, 3 is added as a copy, and 1 is
        // deleted.
        List<Integer> oldIds = RedactSegmentPool.getInstance().findBreastRedactSegmentsId();
        // A null or empty step means no breast edits: every breast segment is deleted.
        if (step == null || step.segments == null) {
            for (Integer oldId : oldIds) {
                deleteSegment(oldId);
            }
            setSaveEnabled(isVisible());
            editor.requestRender();
            return;
        }
        boolean existInStep;
        for (RedactSegment<BreastRedactInfo> segment : step.segments) {
            existInStep = false;
            for (Integer oldId : oldIds) {//已有片段id跟新已撤销步骤片段id相同
                if (segment.id == oldId) {//已经有的，更新资源
                    updateSegment(segment);
                    existInStep = true;
                    break;
                }
            }
            if (!existInStep) {//已有片段编号没有与新的片段id相同的
                addSegmentCopy(segment);
            }
        }
        for (Integer oldId : oldIds) {//删除新步骤不存在旧片段id
            if (!step.hasId(oldId)) {
                deleteSegment(oldId);
            }
        }
        // The filter is forced on while visible and otherwise recomputed from the restored
        // intensities.
        setSaveEnabled(isVisible());
        editor.requestRender();
    }

    private void addSegmentCopy(RedactSegment<BreastRedactInfo> segment) {
        // A deep copy is added so later edits to the pool cannot change the stored step.
        RedactSegmentPool.getInstance().addBreastRedactSegment(segment.copy(true));
        // The timeline highlights the new segment only when it belongs to the selected body and
        // the panel is visible.
        boolean selected = segment.editInfo.targetIndex == RedactStatus.selectedBody;
        selected = selected && isVisible();
        activity.getStepInfoView().addSegmentDetailed(segment.id, segment.startTime, segment.endTime, editor.getPosition(), selected, false);
        if (isVisible()) {
            updateOperateVisibility();
            updateDeleteButton();
        }
    }


    private void setSegmentsSelected(int faceIndex, boolean selected, int color) {
        // Highlights or un-highlights, on the timeline, every segment of one body; -1 is passed as
        // the color by all callers in this class.
        List<Integer> breastRedactSegmentsId = RedactSegmentPool.getInstance().findBreastRedactSegmentsId(faceIndex);
        activity.getStepInfoView().showSegments(breastRedactSegmentsId, selected, color);
    }

    @Override
    public boolean onBack() {
        // Leaving without confirming restores the activity's committed step, discarding this
        // session's edits, and then drops the local history.
        boolean onBack = super.onBack();
        restoreSteps((BreastRedactStep) activity.peekStep(RedactType.BREAST));
        stepStacker.clear();
        refreshProState();
        StatsReporter.onEvent("boob_back", "1.4.0", "v_");
        return onBack;

    }

    @Override
    public String[] collectProLogs(List<String> itemIds, List<String> proItemIds, boolean hasUnlockOneKeyPro) {
        // With the one-key unlock the pay-page ids take the form "paypage_boob_auto", otherwise
        // "paypage_pop_boob_auto"; the unlock ids add "_unlock".
        String payName = hasUnlockOneKeyPro ? "paypage_%s" : "paypage_pop_%s";
        String unlockName = hasUnlockOneKeyPro ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";
        boolean useAuto = false;
        List<RedactSegment<BreastRedactInfo>> segmentList = RedactSegmentPool.getInstance().getBreastRedactSegmentList();
        for (RedactSegment<BreastRedactInfo> segment : segmentList) {
            if (segment.editInfo == null) {
                continue;
            }
            // Only auto use is pro here, so manual intensities add no ids.
            if (segment.editInfo.autoBreastIntensity != 0) {
                useAuto = true;
            }
            if (useAuto) {
                break;
            }
        }
        if (useAuto) {
            itemIds.add(String.format(payName, "boob_auto"));
            proItemIds.add(String.format(unlockName, "boob_auto"));
        }
        return new String[]{"视频_丰胸"};
    }

    @Override
    public void onProgressChanged(long bgmStartTime, int state) {
        // Acts only when state is 1, the panel is visible and playback is stopped; applyBodyInfo
        // may still make the one-time switch to manual, but later checks will not.
        if (state == 1 && isVisible() && editor != null && !activity.isPlaying()) {
            applyBodyInfo(editor.getDuration());
            autoSwitchPending = false;
        }
    }

    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) {
            return;
        }
        // While the contrast button is held the editor renders with setFlipY(true), and guidelines
        // are hidden because updateGuidelines reads isContrastPressed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.setFlipY(true);
            updateGuidelines();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.setFlipY(false);
            updateGuidelines();
        }
    }

    private void updateBodyDetected(float[] bodyInfo) {
        // Missing data, a nonzero first value, no tab or a non-auto tab all count as detected;
        // only the auto tab with a first value of 0 shows the tip.
        boolean detected = bodyInfo == null || bodyInfo[0] != 0 || currentTab == null || currentTab.id != 100;
        activity.showUseTip(!detected, getStringRes(R.string.string_02d0));
        // The first time that happens the manual tab is clicked, since auto needs a detected body.
        if (!detected && autoSwitchPending) {//如果没检测到人体，你自动切到手动标签下
            autoSwitchPending = false;
            manual.callOnClick();
        }
    }

    @Override
    public void onPlayProgress(long props, long newExportTime, long oldExportTime,
                               long endExportTime, long durationTime, boolean allAlbum) {
        // Updates body data for the new playback position on the UI thread, unless
        // ViewUtil.pollToggle() returns true.
        if (!ViewUtil.pollToggle() && isVisible() && !isActivityFinished()) {
            MainThreadExecutor.runOnUiThread(() -> applyBodyInfo(newExportTime));
        }
    }

    @Override
    public void onSeekProgress(long stamp, long props, long oldExportTime, long newExportTime) {
        if (ViewUtil.pollToggle() || !isVisible() || isActivityFinished()) {
            return;
        }
        MainThreadExecutor.runOnUiThread(() -> {
            // State is checked again inside the runnable because the panel may be hidden or the
            // activity finished before it runs.
            if (isActivityFinished() || !isVisible()) {
                return;
            }
            applyBodyInfo(stamp);
            // A seek that leaves the selected segment clears it; entering a new one is handled by
            // onTimeChanged.
            if (exitSegmentIfOutside(stamp)) {
                refreshSegmentUi();
            }
        });
    }

    @Override
    public int getBaseMode() {
        return 2;
    }

    @Override
    protected int getStepType() {
        return RedactType.BREAST;
    }
}
