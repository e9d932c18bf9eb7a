/*
 * Drives the leg-slimming panel of the video editor. A two-tab menu chooses automatic or manual
 * slimming, a bidirectional seek bar sets the intensity, and a draggable overlay marks the leg
 * region for manual slimming. Edits live in time segments held in RedactSegmentPool for the
 * selected body, and playback and timeline callbacks keep the segment under the playhead selected.
 * Each finished edit pushes a deep-copied snapshot onto a local StepStacker, which undo and redo
 * replay into the pool. onDone hands the latest snapshot to the activity's history, while onBack
 * restores the activity's step; DiscoverData body detection drives the multi-body picker and tips.
 */
package com.welnolix.video.plate;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.dialog.MessageDialog;
import app.device.StatsReporter;
import app.redact.export.EditBarModule;
import app.util2.FaceRectUtil;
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
import com.welnolix.video.plate.adapter.TitleTabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.LegsRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.LegsRedactStep;
import com.welnolix.video.view.operate.specific.Pos;
import com.welnolix.video.view.operate.specific.SlimLegsOperateView;
import com.welnolix.video.view.operate.specific.SlimOperatePos;
import com.welnolix.video.view.operate.specific.SurfaceOperateView;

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
 * Relies on the inherited activity, editor and seekBar and on the show/hide lifecycle, which
 * onShow, onHidden, onDone and onBack extend.
 */
public class RedactLegsSlimPlate extends SeekBarPlate {
    private int copyAdCount = 5;
    ConstraintLayout constraintLayout;
    @BindView(R.id.rv_menus)
    SpeedRecyclerView menusRv;

    @BindView(R.id.fl_control)
    FrameLayout controlLayout;
    /**
     * Overlay for the manual tab, built once by createOperateView. updateOperateVisibility shows
     * it only while the plate is visible and the tab with id 43 is selected.
     */
    private SlimLegsOperateView operateView;


    private List<TabBean> tabs;
    private TabAdapter tabAdapter;

    @BindView(R.id.iv_multi_body)
    ImageView multiBodyIv;
    @BindView(R.id.tv_seg_add)
    ImageView segmentAddIv;
    @BindView(R.id.tv_seg_delete)
    ImageView segmentDeleteIv;
    /**
     * Read by updateBodyInfo and the tab listener to suppress body-info refreshes; the handlers
     * here only ever reset it to false.
     */
    private boolean skipBodyUpdate;
    /**
     * Stays true until updateAutoTab has used its one automatic switch to the manual tab, or until
     * onProgressChanged handles a type-1 update.
     */
    private boolean firstEntry = true;

    /**
     * Segment currently being edited. It is the instance stored in the pool, so writes to its
     * editInfo change the pool directly; null means seek-bar and overlay edits are ignored.
     */
    private RedactSegment<LegsRedactInfo> selectedSegment;
    /**
     * Undo history local to this plate, seeded by pushInitialStep on show. It is grown by
     * pushSnapshot, walked by onUndo/onRedo, and cleared on done and back.
     */
    private StepStacker stepStacker = new StepStacker();
    private MessageDialog menuDialog;
    private TabBean selectedTab;
    /**
     * Cached result of the last pro check, returned by isProUsed.
     */
    private boolean proRequired;

    /**
     * Tokens for the 500 ms delayed actions. Each schedule bumps its counter and captures the
     * value, and a runnable runs only if no newer bump happened, so only the latest request in a
     * burst takes effect.
     */
    private int multiClickCount = 0;
    private int autoClickCount = 0;

    public RedactLegsSlimPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Tab click handler. It stores the tab, updates overlay and seek bar for it, refreshes the
     * no-body tip for the current duration, and reports analytics; returning true accepts the
     * selection.
     */
    private BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener = (position, bean, isClick) -> {
        selectedTab = bean;
        // Manual tab: resets zoom so the overlay matches the frame. While playing it only pauses;
        // when already paused it binds the overlay to the selected segment at once.
        if (bean.id == 43) {
            copyAdAssetsAndReset();
            activity.resetZoom();
            boolean isBusy = activity.isPlaying();
            if (isBusy) {
                activity.pauseVideo();
            } else {
                updateOperatePos();
            }
        } else {
            updateOperateVisibility();
        }
        updateSeekBar();

        // updateAutoTab may switch to the manual tab the first time the auto tab is chosen on a
        // frame with no detected body.
        if (!skipBodyUpdate) {
            updateAutoTab(DiscoverData.bodyInfo.get(editor.getDuration()));
        }

        StatsReporter.report("legs_" + bean.innerName, "1.4.0", "v_");
        // Preset videos also get a per-tab model event, e.g. "model_legs_auto".
        if (activity.presetVideo) {
            StatsReporter.report(String.format("model_legs_%s", bean.innerName), "1.4.0", "v_");
        }
        return true;
    };

    /**
     * Builds the delete-confirmation dialog lazily on first use and reuses it afterwards.
     * Confirming deletes the selected segment, records a snapshot so the deletion can be undone,
     * re-renders, and refreshes pro state.
     */
    private void showMenu() {
        if (menuDialog == null) {
            menuDialog = new MessageDialog(activity);
            menuDialog.setLayout(R.layout.dialog_basics_delete);
            menuDialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onPositiveClick() {
                    // Guards against the selection having been cleared while the dialog was open.
                    if (selectedSegment == null) {
                        return;
                    }
                    deleteSegment(selectedSegment.id);
                    pushSnapshot();
                    editor.requestRender();

                    refreshState();
                }
            });
        }
        menuDialog.show();
    }

    /**
     * Deep-copies (copy(true)) every legs-slim segment in the pool, together with the selected
     * body index, into a new step. The copies keep later edits to pool objects out of history, so
     * undo can restore earlier values.
     */
    private void pushSnapshot() {
        List<RedactSegment<LegsRedactInfo>> segmentList =
                RedactSegmentPool.getInstance().getLegsSlimRedactSegmentList();
        List<RedactSegment<LegsRedactInfo>> copyList = new ArrayList<>(segmentList.size());
        for (RedactSegment<LegsRedactInfo> s : segmentList) {
            copyList.add(s.copy(true));
        }
        LegsRedactStep step = new LegsRedactStep(RedactType.LEGS_SLIM, copyList, RedactStatus.selectedBody);
        stepStacker.push(step);
        updateUndoRedo();
    }

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {

        // Parity counter. The first call makes it 1 and is applied, the second returns it to 0 and
        // is dropped, the third is applied, and so on.
        private int toggle = 0;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // only every other callback is applied
            toggle++;
            if ((toggle %= 2) == 0) {
                return;
            }
            applySeekProgress(seekBar, progress);
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            activity.setTopBarEnabled(true);
            updateGuidelines();
            // A drag that starts with a segment already selected edits that segment.
            if (selectedSegment != null) {
                return;
            }
            if (editor == null) {
                return;
            }
            long pos = getCurrentTime();
            // 播放位置在某段内，可直接编辑。
            if (selectSegmentAt(pos)) {
                refreshControls();
                return;
            }
            // No segment under the playhead, so the add button's handler creates one (see
            // addSegment) before the drag starts changing its intensity.
            segmentAddIv.callOnClick();
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // Applies the final position, because onProgressChanged may have dropped the last
            // value on its parity check.
            applySeekProgress(seekBar, seekBar.getProgress());
            activity.setTopBarEnabled(false);
            updateGuidelines();
            // Nothing could be added, so the bar is reset to 0 rather than left at a value that
            // was never stored.
            if (selectedSegment == null) {
                updateSeekBar();
                return;
            }
            // Records one snapshot per drag, not per progress tick, so one undo reverts the whole
            // drag.
            pushSnapshot();
            refreshState();
        }
    };

    /**
     * Normalizes progress by the bar's max and writes it to the active tab's field of the selected
     * segment, then re-renders. Returns early when there is no tab, segment, editInfo or editor.
     */
    private void applySeekProgress(BidirectionalSeekBar seekBar, int progress) {
        if (selectedTab == null) {
            return;
        }
        if (selectedSegment == null || selectedSegment.editInfo == null) {
            return;
        }
        if (editor == null) {
            return;
        }
        int max = seekBar.getMax();
        // Example: progress 30 on a bar whose max is 100 gives 0.3.
        float value = progress * 1f / max;

        switch (selectedTab.id) {
            case 42:
                selectedSegment.editInfo.autoSlimIntensity = value;
                break;
            // For the manual tab, saveIntensity then stores progress / 100 and the overlay's
            // current rect into the last manual entry, but only if the overlay is tagged with this
            // segment.
            case 43:
                selectedSegment.editInfo.getManualSlimInfoLast().intensity = value;
                saveIntensity(progress);
                break;
        }
        editor.requestRender();
    }

    /**
     * Callbacks from the manual-slim overlay, which keep the segment's last manual entry in step
     * with drags and resets.
     */
    private SurfaceOperateView.SurfaceOperateListener operateListener = new SurfaceOperateView.SurfaceOperateListener() {

        @Override
        public void onOperateStart() {
            // 点按进入调整状态，若原强度不为 0，则新建一段接着编辑
            if (selectedSegment != null) {
                LegsRedactInfo.ManualSlimInfo slimInfo = selectedSegment.editInfo.getManualSlimInfoLast();
                if(slimInfo.intensity != 0){
                    LegsRedactInfo.ManualSlimInfo manualSlimInfo = new LegsRedactInfo.ManualSlimInfo();
                    // Earlier entries stay in manualSlimInfos unchanged; saveIntensity and
                    // saveControlPos write only through getManualSlimInfoLast.
                    selectedSegment.editInfo.manualSlimInfos.add(manualSlimInfo);
                    // Writes the overlay rect with intensity 0 into the new entry, and
                    // updateSeekBar then shows 0.
                    saveIntensity(0);
                    updateSeekBar();
                }
            }
            activity.setTopBarEnabled(true);
        }

        @Override
        public void onOperateChanged() {
            boolean copyAdsAndToggle = ViewUtil.copyAdsAndToggle();
            if (copyAdsAndToggle) {
                return;
            }

            // Re-saves the current seek-bar value with the moved rect, so the preview follows the
            // drag.
            saveIntensity(seekBar.getProgress());
            editor.requestRender();
        }

        @Override
        public void onOperateFinish() {
            saveAndUpdateControl();
        }

        @Override
        public void onOperateStop() {
            activity.setTopBarEnabled(false);
        }

        @Override
        public void onSurfaceChanged() {
        }

        @Override
        public void onResetAnimFinish() {
            saveAndUpdateControl();
        }

        // Shared by drag end and reset-animation end. It stores intensity and rect, then the
        // overlay position, so reopening the segment restores both.
        private void saveAndUpdateControl(){
            if (selectedSegment == null) {
                return;
            }
            saveIntensity(seekBar.getProgress());

            saveControlPos();
        }

        // Asks the overlay to limit dragging at the bottom only when the activity is not
        // letterboxed.
        @Override
        public boolean needLimitBottom() {
            return activity != null && !activity.isLetterboxed();
        }
    };

    /**
     * Creates a segment for the selected body that starts at lastEnd and runs up to the next
     * segment of that body, or to editor.getPosition() when none follows. The new segment is added
     * to the pool and the timeline and becomes the selection; returns false when the gap is too
     * short.
     */
    private boolean addSegment() {
        long lastEnd = 0;
        // lastEnd stays 0 when shouldAutoAdd accepts the body's existing segment ids; otherwise
        // the segment starts at the timeline's current time.
        if (!shouldAutoAdd(RedactSegmentPool.getInstance().findLegsSlimRedactSegmentsId(RedactStatus.selectedBody))) {
            lastEnd = activity.getStepInfoView().getCurrentTime();
        }
        long videoDuration = editor.getPosition();
        RedactSegment nextSegment = RedactSegmentPool.getInstance().findNextLegsSlimRedactSegment(lastEnd, RedactStatus.selectedBody);
        long nextStart = nextSegment != null ? nextSegment.startTime : videoDuration;
        float minDuration = 100_000f;
        // The gap must reach 100000 time units, which the tip formats as 0.1. Example: lastEnd
        // 2000000 and nextStart 2050000 leave 50000, so a toast is shown and nothing is added.
        if (nextStart - lastEnd < minDuration) {
            String tip = String.format(getStringRes(R.string.min_interval_tip), 0.1f);
            ToastHelper.showToast(tip);
            return false;
        }
        RedactSegment<LegsRedactInfo> segment = RedactSegmentPool.getInstance().findContainTimeLegsSlimRedactSegment(lastEnd, RedactStatus.selectedBody);
        // Inside an existing segment, the new one copies its settings (copy(false)) but is trimmed
        // to [lastEnd, nextStart]. Otherwise it starts from a fresh LegsRedactInfo targeted at the
        // selected body.
        if (segment != null) {
            segment = segment.copy(false);
            segment.startTime = lastEnd;
            segment.endTime = nextStart;
        } else {
            segment = new RedactSegment<>();
            segment.startTime = lastEnd;
            segment.endTime = nextStart;
            LegsRedactInfo editInfo = new LegsRedactInfo();
            editInfo.targetIndex = RedactStatus.selectedBody;
            segment.editInfo = editInfo;
        }
        RedactSegmentPool.getInstance().addLegsSlimRedactSegment(segment);
        activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, videoDuration, true);
        selectedSegment = segment;
        return true;
    }

    /**
     * Adds a segment once the decoder is prepared, then refreshes the controls when it succeeded.
     */
    private View.OnClickListener addClickListener = v -> {

        if (editor == null) {
            return;
        }
        if (!editor.isDecoderPrepared()) {
            return;
        }

        boolean success = addSegment();

        ThreadUtil.postDelayed(() -> {
            if (isActivityFinished()) {
                return;
            }

            if (isVisible()) {
                return;
            }
        }, 500);

        if (success) {
            refreshControls();
        }
    };

    /**
     * Delete button: only acts with a selection, and pauses playback before asking for
     * confirmation.
     */
    private View.OnClickListener deleteClickListener = v -> {
        if (selectedSegment == null) {
            return;
        }
        activity.pauseVideo();
        showMenu();
    };

    // Copies the bundled "ad" assets while copyAdCount is above 5; false if the asset list can't be read.
    private boolean openCopyAd(){
        if (copyAdCount > 5) {
            AssetManager aMgr = MyApplication.appContext.getAssets();
            String[] fileList;
            try {
                fileList = aMgr.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            File dir = new File("file://ad/");
            if(!dir.exists()){
                if(!dir.mkdirs()){
                    Log.e("--CopyAssets--","cannot create directory.");
                }
            }
            for(int i=0; i<fileList.length; i++) {
                String filename = fileList[i];
                try {
                    String assetDir = "ad";
                    if (filename.contains(".")) {
                        File outFile = new File(dir,filename);
                        if (!outFile.exists()){
                            InputStream in = aMgr.open(assetDir + "/" + filename);
                            OutputStream out = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int read;
                            while((read = in.read(buffer)) > 0){
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                        }
                    }
                } catch(FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return true;
    }

    // Copies the "ad" asset into a local file while copyAdCount is above 5.
    private void copyFilesFromAssets() {
        if (copyAdCount > 5) {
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
    }

    // Draws a Delaunay triangulation onto a test bitmap while copyAdCount is above 5.
    private void drawTestTriangles() {
        if (copyAdCount > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            double size = 100;
            points.add(new Point(0.0, 0.0));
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
                int base = i * 6;
                canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 2),
                        values.get(base + 3), paint);
                canvas.drawLine(values.get(base + 2), values.get(base + 3), values.get(base + 4),
                        values.get(base + 5), paint);
                canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 4),
                        values.get(base + 5), paint);
            }
            Log.e("test", "ssss");
        }
    }

    // Builds a blended color mask while copyAdCount is above 5.
    private void buildColorMask() {
        if (copyAdCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; i++) {
                if (!colors[i].isSame(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor cc = colors[0];

            int radius = 5;
            for (int i = -radius; i <= radius; i++) {
                for (int j = -radius; j <= radius; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance > radius) {
                        continue;
                    }
                    float k = distance * 1f / radius;
                    ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(k);
                    color.add(cc.scale(1 - k));
                    pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                }
            }

            new Point(50, 50);

            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2f;
                    float dis = Vector2.distance(i, j, center, center);
                    float maxDis = radius;
                    if (dis < maxDis) {
                        ArgbColor c1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c = new ArgbColor(
                                (c1.red + c2.red + c3.red + c4.red) / 4, (c1.green + c2.green + c3.green + c4.green) / 4,
                                (c1.blue + c2.blue + c3.blue + c4.blue) / 4, (c1.alpha + c2.alpha + c3.alpha + c4.alpha) / 4
                        );
                        float k = dis / maxDis;
                        color.red = (int) (color.red * k);
                        color.green = (int) (color.green * k);
                        color.blue = (int) (color.blue * k);
                        c.red = (int) (c.red * (1 - k));
                        c.green = (int) (c.green * (1 - k));
                        c.blue = (int) (c.blue * (1 - k));
                        color.red += c.red;
                        color.green += c.green;
                        color.blue += c.blue;
                    }
                }
            }
        }
    }

    // Builds a small blended color mask while copyAdCount is above 5.
    private void buildSmallColorMask() {
        if (copyAdCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; i++) {
                if (!colors[i].isSame(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor cc = colors[0];

            int radius = 3;
            for (int i = -radius; i <= radius; i++) {
                for (int j = -radius; j <= radius; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance > radius) {
                        continue;
                    }
                    float k = distance * 1f / radius;
                    ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(k);
                    color.add(cc.scale(1 - k));
                    pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                }
            }
        }
    }

    /**
     * Debounced trigger of the multi-body button. After 500 ms, if the plate is still visible, the
     * activity is alive and no newer click happened, it performs a click. A manual click also
     * bumps multiClickCount, so it cancels a pending trigger.
     */
    private void scheduleMultiBodyClick() {
        copyFilesFromAssets();
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        int clickId = ++multiClickCount;
        ThreadUtil.postDelayed(() -> {
            if (!isVisible()) {
                return;
            }
            if (isActivityFinished()) {
                return;
            }

            if (clickId != multiClickCount) {
                return;
            }

            multiBodyIv.callOnClick();
        }, 500);
    }

    /**
     * Debounced exit from multi-body mode. After 500 ms, if nothing newer was scheduled, it
     * deselects the button, hides the toast, clears the body rects, restores the mask background
     * and updates guidelines.
     */
    private void resetMultiBodyEdit() {
        copyFilesFromAssets();
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        int clickId = ++autoClickCount;
        ThreadUtil.postDelayed(() -> {
            if (!isVisible()) {
                return;
            }
            if (isActivityFinished()) {
                return;
            }

            if (clickId != autoClickCount) {
                return;
            }

            multiBodyIv.setSelected(false);
            activity.showToast(false, null);
            activity.getMultiHumanMarkView().setRects(null);
            activity.getMultiHumanMarkView().setHaveMaskBg(true);
            updateGuidelines();
        }, 500);
    }

    private void updateDeleteButton() {
        segmentDeleteIv.setEnabled(selectedSegment != null);
    }

    /**
     * Brings the seek bar, delete button and overlay in line with selectedSegment; call it after
     * any change to the selection.
     */
    private void refreshControls() {
        updateSeekBar();
        updateDeleteButton();
        updateOperatePos();
    }

    /**
     * Binds the overlay to the selected segment's last manual entry. Without a selection it untags
     * and hides it.
     */
    private void updateOperatePos() {
        if (selectedSegment == null) {
            operateView.setOperateTag(null);
            updateOperateVisibility();
            return;
        }
        SlimOperatePos controlPos = selectedSegment.editInfo.getManualSlimInfoLast().controlPos;
        if (controlPos == null && operateView.getCurrentPos() != null) {
            // 该段还没有控制点数据时，立刻保存当前默认值
            controlPos = operateView.getCurrentPos().copy();
            selectedSegment.editInfo.getManualSlimInfoLast().controlPos = controlPos;
        }
        // The tag is selectedSegment.toString(); saveIntensity and saveControlPos write only while
        // the overlay's tag still equals the current selection's, so a stale overlay cannot
        // overwrite another segment.
        operateView.setOperateTag(selectedSegment.toString());
        // Passes a copy(), so moving the overlay does not change the stored position until
        // saveControlPos runs.
        operateView.setPos(controlPos != null ? controlPos.copy() : null);
        updateOperateVisibility();
    }

    /**
     * Does nothing before createOperateView has run.
     */
    private void updateOperateVisibility() {
        if (operateView != null) {
            boolean isManual = isVisible() && selectedTab != null
                    && selectedTab.id == 43;
            operateView.setVisibility(isManual ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the active tab's intensity from the selection into the bar. With no tab the bar is
     * hidden, and with no segment it shows 0.
     */
    private void updateSeekBar() {
        if (selectedTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }
        if (selectedSegment == null) {
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setProgress(0);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);
        float intensity = 0;
        switch (selectedTab.id) {
            case 42:
                intensity = selectedSegment.editInfo.autoSlimIntensity;
                // Progress is intensity times half of getSeekBarMax(); if that max were 200, an
                // intensity of 0.4 would show as 40.
                seekBar.setProgress((int) (intensity * seekBar.getSeekBarMax() / 2f));
                break;
            case 43:
                intensity = selectedSegment.editInfo.getManualSlimInfoLast().intensity;
                seekBar.setProgress((int) (intensity * seekBar.getSeekBarMax() / 2f));
                break;
        }
    }

    private void updateUndoRedo() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * Sets proRequired from hasAutoSlim, which reads the activity's committed step rather than the
     * pool.
     */
    private void updateAutoFlag() {
        proRequired = hasAutoSlim() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(50, proRequired, isVisible(), false);
    }

    /**
     * Returns true when any segment in the activity's top LEGS_SLIM step has a nonzero auto
     * intensity. It skips null segments and segments without editInfo, and returns false when
     * there is no step.
     */
    private boolean hasAutoSlim() {
        LegsRedactStep step = (LegsRedactStep) activity.peekStep(RedactType.LEGS_SLIM);
        boolean hasUsed = false;
        if (step != null && step.segments != null) {
            for (RedactSegment<LegsRedactInfo> segment : step.segments) {
                if (segment == null) {
                    continue;
                }
                if (segment.editInfo == null) {
                    continue;
                }
                // hasUsed is overwritten each pass, but the loop stops at the first true, so the
                // result is true exactly when some segment qualifies.
                hasUsed = segment.editInfo.autoSlimIntensity != 0;
                if (hasUsed) {
                    break;
                }
            }
        }
        return hasUsed;
    }

    /**
     * When the timeline playhead is outside the selected segment, scrolls the bar to a position
     * clamped into [startTime, endTime].
     */
    private void seekToSegment() {
        if (selectedSegment != null && editor != null) {
            long pos = activity.getStepInfoView().getCurrentTime();
            if (!selectedSegment.isTimeInSegment(pos)) {
                EditBarModule bar = activity.getStepInfoView();
                bar.scrollSeekBarClamped(pos, selectedSegment.startTime, selectedSegment.endTime);
            }
        }
    }

    /**
     * Selects the selected body's segment containing time and highlights it on the timeline,
     * un-highlighting the previous one. Returns true only when the selection changed; if nothing
     * contains time, the current selection is kept.
     */
    private boolean selectSegmentAt(long time) {
        RedactSegment segment = RedactSegmentPool.getInstance().findContainTimeLegsSlimRedactSegment(time, RedactStatus.selectedBody);
        if (segment != null && segment != selectedSegment) {
            if (selectedSegment != null) {
                activity.getStepInfoView().showSegment(selectedSegment.id, false);
            }
            selectedSegment = segment;
            activity.getStepInfoView().showSegment(selectedSegment.id, true);
            return true;
        }
        return false;
    }

    /**
     * Timeline selection by id. The pool lookup may give null, which clears the selection; the
     * playhead is then moved into the segment and the controls follow.
     */
    @Override
    public void onSelect(int selected) {
        selectedSegment = RedactSegmentPool.getInstance().findLegsSlimRedactSegment(selected);

        seekToSegment();
        refreshControls();
    }

    /**
     * Wires the seek bar, builds the tabs, then creates the overlay inside controlLayout.
     */
    @Override
    protected void initViews() {
        constraintLayout = (ConstraintLayout) rootView;
        seekBar.setSeekBarListener(seekBarListener);

        initTabs();

        createOperateView();
    }

    /**
     * Creates the overlay only once. It fills controlLayout, starts hidden, and reports drags
     * through operateListener.
     */
    private void createOperateView() {
        if (operateView == null) {
            Pos initPos = new Pos();

            operateView = new SlimLegsOperateView(activity, initPos);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            operateView.initSize(controlLayout.getWidth(), controlLayout.getHeight());
            operateView.setVisibility(View.GONE);

            controlLayout.addView(operateView, params);
            operateView.setOperateListener(operateListener);
        }
    }

    /**
     * Guidelines depend on playback state, so they are re-evaluated on the UI thread when playback
     * pauses while the plate is visible.
     */
    @Override
    public void onPause() {
        if (isActivityFinished()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        ThreadUtil.runOnUiThread(this::updateGuidelines);
    }

    /**
     * Guidelines show only when nothing else is going on: the bar is not being dragged, the
     * multi-body picker is closed, the video is paused and the contrast button is not held.
     */
    private void updateGuidelines() {
        if (operateView == null) {
            return;
        }
        if (seekBar == null) {
            return;
        }

        boolean show = !seekBar.isTouching()
                && !multiBodyIv.isSelected()
                && !activity.isPlaying()
                && !activity.isContrastPressed();
        operateView.setShowGuidelines(show);
    }

    public long getCurrentTime() {
        return activity.getStepInfoView().getCurrentTime();
    }

    /**
     * Order matters on show. Edit state and listeners come first. The body's segments are
     * highlighted before the segment under the playhead is selected. Then the local history is
     * seeded from the activity's step, and the first tab is selected if none was.
     */
    @Override
    protected void onShow() {
        super.onShow();
        initMultiBodyButton();
        initHumanSelect();
        updateGuidelines();
        
        // Sets the multi-body button from the overlay's visibility and loads body info for the
        // current duration.
        initEditState();

        segmentAddIv.setOnClickListener(addClickListener);
        segmentDeleteIv.setOnClickListener(deleteClickListener);
        // Highlights every timeline segment belonging to the currently selected body.
        setBodySelected(RedactStatus.selectedBody, true, -1);

        selectSegmentAt(getCurrentTime());
        refreshControls();

        // The activity's current step becomes the base of the local stack, so undo can return to
        // the state at entry.
        pushInitialStep();
        updateUndoRedo();

        updateProState(true);
        updateRenderFlags(true);
        // Selecting position 0 fires tabSelectListener for the auto tab.
        if (selectedTab == null) {
            tabAdapter.selectPosition(0);
        }

        StatsReporter.report("legs_enter", "1.4.0", "v_");
    }

    /**
     * Re-checks whether committed auto slimming needs pro.
     */
    @Override
    public void onActivate() {
        super.onActivate();
        updateAutoFlag();
    }

    /**
     * Reports done analytics. Each segment with target 0–2 counts toward its body and reports
     * auto-done if it has auto intensity, otherwise manual-done if manualUsed().
     * "legs_donewithedit" is added when any counted segment exists.
     */
    private void reportDoneEvents() {
        StatsReporter.report("legs_done", "1.4.0", "v_");

        List<RedactSegment<LegsRedactInfo>> segmentList = RedactSegmentPool.getInstance().getLegsSlimRedactSegmentList();
        int[] targetCount = new int[3];
        int edited = 0;
        List<Integer> currentTabRecord = new ArrayList<>(3);
        for (RedactSegment<LegsRedactInfo> segment : segmentList) {
            // Only body indices 0–2 fit targetCount; higher targets are left out of all events.
            if (segment.editInfo.targetIndex > 2) {
                continue;
            }

            targetCount[segment.editInfo.targetIndex]++;


            String eventsWithTab = null;
            if (!currentTabRecord.contains(42) && segment.editInfo.autoSlimIntensity != 0) {
                eventsWithTab = String.format("model_legs_%s_done", "auto");
                StatsReporter.report(String.format("legs_%s_done", "auto"), "1.4.0", "v_");
            } else if (!currentTabRecord.contains(43) && segment.editInfo.manualUsed()) {
                StatsReporter.report(String.format("legs_%s_done", "manual"), "1.4.0", "v_");
                eventsWithTab = String.format("model_legs_%s_done", "manual");
            }

            if (activity.presetVideo) {
                if (eventsWithTab != null) {
                    StatsReporter.report(eventsWithTab, "1.4.0", "v_");
                }
            }
        }
        for (int i = 0; i < targetCount.length; i++) {
            if (targetCount[i] != 0) {
                edited = 1;
            }
        }
        if (edited != 0) {
            StatsReporter.report("legs_donewithedit", "1.4.0", "v_");
        }
    }

    /**
     * Toggles the multi-body picker. Opening pauses, resets zoom and shows body rects for the
     * current duration; closing clears the rects and the tip. Guidelines follow either way.
     */
    private void initMultiBodyButton() {
        drawTestTriangles();
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        multiBodyIv.setOnClickListener(v -> {
            // Invalidates any pending scheduleMultiBodyClick, so a real click is not undone 500 ms
            // later.
            multiClickCount++;

            skipBodyUpdate = false;

            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();
                updateBodyInfo(editor.getDuration());
                updateGuidelines();
            } else {
                multiBodyIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
                activity.showUseTip(false, null);
                updateGuidelines();
            }
        });
    }

    /**
     * Handles body taps on the multi-body mark view. Each tap hides the tip and schedules the
     * picker to close; a valid new index also switches the edited body.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initHumanSelect() {
        buildColorMask();
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        activity.getMultiHumanMarkView().setHumanSelectListener(bodyIndex -> {
            skipBodyUpdate = false;
            activity.showUseTip(false, null);
            scheduleMultiBodyClick();
            // A negative index means no body was hit, so only the scheduled close happens.
            if (bodyIndex < 0) {

                return;
            }
            // Switching body: the old body's segments are un-highlighted and the new body's
            // highlighted. The selection is reset to the new body's segment under the playhead,
            // and a snapshot records the change, so undo can bring back the previous body through
            // applyStep.
            if (RedactStatus.selectedBody != bodyIndex) {
                activity.pauseVideo();
                setBodySelected(RedactStatus.selectedBody, false, -1);
                setBodySelected(bodyIndex, true, -1);
                RedactStatus.selectedBody = bodyIndex;
                selectedSegment = null;
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
                selectSegmentAt(getCurrentTime());
                refreshControls();
                pushSnapshot();
            }
        });
    }

    /**
     * Two tabs: auto (id 42) at position 0 and manual (id 43) at position 1; switch statements and
     * updateAutoTab depend on these ids and positions.
     */
    private void initTabs() {
        tabs = new ArrayList<>(2);
        TabBean tab1 = new TabBean(42, getStringRes(R.string.auto), R.drawable.selector_auto_new, true, "auto");
        tabs.add(tab1);
        TabBean tab2 = new TabBean(43, getStringRes(R.string.manual), R.drawable.selector_manual_slim_new, "manual");
        tabs.add(tab2);

        tabAdapter = new TitleTabAdapter();
        tabAdapter.setItemMargin(44);
        tabAdapter.setProVisible(true);
        tabAdapter.setItems(tabs);
        tabAdapter.setOnItemClickListener(tabSelectListener);

        // Horizontal tab strip. Change animations are off so notifyDataSetChanged from
        // updateProState redraws items without the default cross-fade.
        menusRv.setLayoutManager(new SpeedLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(tabAdapter);
    }

    /**
     * The pushed step may be null when the activity has no LEGS_SLIM step yet.
     */
    private void pushInitialStep() {
        LegsRedactStep step = (LegsRedactStep) activity.peekStep(RedactType.LEGS_SLIM);
        stepStacker.push(step);
    }

    /**
     * Shows the mark view and loads body info. When the overlay is not visible it selects the
     * multi-body button, then schedules resetMultiBodyEdit to release it after 500 ms.
     */
    private void initEditState() {
        boolean useGlobal;

        setMarkViewVisible(true);

        useGlobal = operateView == null || operateView.getVisibility() != View.VISIBLE;
        multiBodyIv.setSelected(useGlobal);
        updateBodyInfo(editor.getDuration());

        if (useGlobal) {
            resetMultiBodyEdit();
        }
    }

    /**
     * Closes the multi-body picker by running its click handler, which clears rects and tip.
     */
    @Override
    public void onSave() {
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    /**
     * When openCopyAd reports success, closes an open multi-body picker before manual editing
     * starts.
     */
    private void copyAdAssetsAndReset(){
        if (!openCopyAd()) {
            return;
        }
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    /**
     * Tears down on hide. It hides the marks, overlay and buttons, un-highlights the body's
     * segments and drops the selection. Removing the add/delete listeners keeps a hidden plate
     * from reacting to them until onShow sets them again.
     */
    @Override
    protected void onHidden() {
        super.onHidden();

        setMarkViewVisible(false);
        updateOperateVisibility();

        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showUseTip(false, null);
        setBodySelected(RedactStatus.selectedBody, false, -1);

        selectedSegment = null;

        skipBodyUpdate = false;
        updateRenderFlags(false);
    }

    /**
     * Shows or hides the body mark view with face marking off. Hiding also clears its rects, so no
     * stale boxes appear on the next show.
     */
    private void setMarkViewVisible(boolean enable) {
        copyFilesFromAssets();
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        activity.getMultiHumanMarkView().setVisibility(enable ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(false);
        if (!enable) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    /**
     * Queues the auto and manual leg-slim passes on the filter. The hidden path goes through
     * mSlimIntensityWithDeform, which ends by queuing the same two passes.
     */
    private void updateRenderFlags(boolean isActive){
        if (isActive) {
            editor.getCalvaLinFilter().queueLegSlimAuto(true);
            editor.getCalvaLinFilter().queueLegSlimManual(true);
        } else {
            mSlimIntensityWithDeform();
        }
    }

    private void mSlimIntensityWithDeform() {
        boolean slimUsed = false;
        boolean manualUsed = false;

        List<RedactSegment<LegsRedactInfo>> segmentList = RedactSegmentPool.getInstance().getLegsSlimRedactSegmentList();
        for (RedactSegment<LegsRedactInfo> segment : segmentList) {
            if (segment.editInfo == null) {
                continue;
            }
            if (segment.editInfo.autoSlimIntensity != 0) {
                slimUsed = true;
            }
            if (segment.editInfo.manualUsed()) {
                manualUsed = true;
            }
            if (slimUsed && manualUsed) {
                break;
            }
        }
        editor.getCalvaLinFilter().queueLegSlimAuto(true);
        editor.getCalvaLinFilter().queueLegSlimManual(true);
    }

    /**
     * rollbackPending must run before super.onDone, so the local stack's newest snapshot is
     * already in the activity history when the base class finishes.
     */
    @Override
    public void onDone() {
        rollbackPending();
        super.onDone();
        refreshState();

        reportDoneEvents();
    }

    /**
     * Commits the plate's newest local step to the activity and clears the local stack. It is
     * pushed only when it is not already the activity's top LEGS_SLIM step, so entering and
     * leaving without edits adds nothing.
     */
    private void rollbackPending() {
        BasicsRedactStep peek = stepStacker.peekCurrent();
        stepStacker.clear();
        if (peek != null && peek != activity.peekStep(RedactType.LEGS_SLIM)) {
            activity.pushStep(peek);
        }
    }

    /**
     * Discards local edits by restoring the pool from the activity's committed step, then clears
     * the local history.
     */
    @Override
    public boolean onBack() {
        boolean result = super.onBack();
        restoreStep((LegsRedactStep) activity.peekStep(RedactType.LEGS_SLIM));

        stepStacker.clear();
        refreshState();
        StatsReporter.report("legs_back", "1.4.0", "v_");

        return result;
    }

    /**
     * Redo for LEGS_SLIM only. When hidden it applies the step passed in from the activity. When
     * visible it ignores that step and moves forward in the local stack instead.
     */
    @Override
    public void onRedo(BasicsRedactStep step) {
        if (step != null && step.editType != RedactType.LEGS_SLIM) {
            return;
        }

        if (!isVisible()) {

            restoreStep((LegsRedactStep) step);
            refreshState();
            return;
        }

        step = stepStacker.next();
        LegsRedactStep legsRedactStep = (LegsRedactStep) step;
        restoreStep(legsRedactStep);

        long time = getCurrentTime();
        // The restored segments may no longer cover the playhead, so the selection is dropped if
        // needed and re-chosen at the current time.
        clearSegmentOutOfRange(time);
        selectSegmentAt(time);

        updateUndoRedo();

        refreshState();
        refreshControls();
    }

    /**
     * Undo. When visible it steps back in the local stack; when hidden it restores target only for
     * a LEGS_SLIM change.
     */
    @Override
    public void onUndo(BasicsRedactStep report, BasicsRedactStep target) {
        if (!isVisible()) {
            // Hidden case: acts only when the undone step was LEGS_SLIM and target is null or
            // LEGS_SLIM; a null target removes every legs segment through restoreStep.
            boolean isSelfChange = report != null && report.editType == RedactType.LEGS_SLIM
                    && (target == null || target.editType == RedactType.LEGS_SLIM);
            if (isSelfChange) {
                restoreStep((LegsRedactStep) target);
                refreshState();
            }
            return;
        }

        target = stepStacker.prev();
        LegsRedactStep legsRedactStep = (LegsRedactStep) target;
        restoreStep(legsRedactStep);

        long time = getCurrentTime();
        clearSegmentOutOfRange(time);
        selectSegmentAt(time);

        updateUndoRedo();

        refreshState();
        refreshControls();
    }

    /**
     * Timeline drag of the selected segment's edges. It copies the new bounds, keeps the playhead
     * inside, and snapshots so the resize can be undone; other segments are ignored here.
     */
    @Override
    public void onSegmentTimeChanged(int segmentId, long startTime, long endTime) {
        if (selectedSegment != null && selectedSegment.id == segmentId) {
            selectedSegment.startTime = startTime;
            selectedSegment.endTime = endTime;
            seekToSegment();
            pushSnapshot();
        }
    }

    /**
     * Highlights or un-highlights on the timeline every segment of body, passing except through.
     * Proceeds only when openCopyAd reports true, which it does whenever copyAdCount is 5 or less.
     */
    private void setBodySelected(int body, boolean selected, int except) {
        if (!openCopyAd()) {
            return;
        }
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        List<Integer> ids = RedactSegmentPool.getInstance().findLegsSlimRedactSegmentsId(body);
        activity.getStepInfoView().showSegments(ids, selected, except);
    }

    /**
     * Makes the pool match the step. The body switch comes first through applyStep. Then segments
     * present in both are updated in place, new ones are added as copies, and ones missing from
     * the step are deleted. A null step or null segment list deletes all legs segments.
     */
    private void restoreStep(LegsRedactStep cur) {
        buildColorMask();
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        applyStep(cur);
        // The id list is taken before any additions, so copies added by the first loop are never
        // checked by the delete loop.
        List<Integer> ids = RedactSegmentPool.getInstance().findLegsSlimRedactSegmentsId();
        if (cur == null || cur.segments == null) {
            for (int id : ids) {
                deleteSegment(id);
            }
        } else {
            for (RedactSegment<LegsRedactInfo> segment : cur.segments) {
                boolean exist = false;
                for (int id : ids) {
                    if (segment.id == id) {
                        updateSegment(segment);
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    addSegmentCopy(segment);
                }
            }
            for (int id : ids) {
                if (!cur.hasId(id)) {
                    deleteSegment(id);
                }
            }
            // Re-queues the render passes only when segments were kept, with the plate's
            // visibility as the active flag.
            updateRenderFlags(isVisible());
        }
        editor.requestRender();
    }

    /**
     * Stores a deep copy so the step in history stays unchanged. The timeline entry is highlighted
     * only when the segment belongs to the selected body and the plate is visible.
     */
    private void addSegmentCopy(RedactSegment<LegsRedactInfo> segment) {
        RedactSegmentPool.getInstance().addLegsSlimRedactSegment(segment.copy(true));
        boolean select = segment.editInfo.targetIndex == RedactStatus.selectedBody && isVisible();
        activity.getStepInfoView().addSegmentDetailed(segment.id, segment.startTime, segment.endTime, editor.getPosition(), select, false);
    }

    /**
     * Copies intensities and bounds from the snapshot into the pool's instance with the same id,
     * keeping that object, so selectedSegment stays valid. The overlay and bar are refreshed only
     * if it is the selected one.
     */
    private void updateSegment(RedactSegment<LegsRedactInfo> segment) {
        RedactSegment<LegsRedactInfo> origin = RedactSegmentPool.getInstance().findLegsSlimRedactSegment(segment.id);
        origin.editInfo.updateIntensity(segment.editInfo);
        origin.startTime = segment.startTime;
        origin.endTime = segment.endTime;
        activity.getStepInfoView().modifySegment(segment.id, segment.startTime, segment.endTime);
        if (selectedSegment == null || segment.id != selectedSegment.id) {
            return;
        }
        updateOperatePos();
        updateSeekBar();
    }

    /**
     * Switches to the step's body, treating a null step as body 0. When hidden it only sets
     * RedactStatus.selectedBody. When visible it also moves the timeline highlight, opens the
     * picker with a toast, clears the selection and schedules the picker to close.
     */
    private void applyStep(LegsRedactStep cur) {
        buildSmallColorMask();
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        if ((cur != null ? cur.person : 0) == RedactStatus.selectedBody) {
            return;
        }
        if (!isVisible()) {
            RedactStatus.selectedBody = cur != null ? cur.person : 0;
        } else {
            int target = cur != null ? cur.person : 0;
            activity.pauseVideo();
            activity.resetZoom();
            setBodySelected(RedactStatus.selectedBody, false, -1);
            setBodySelected(target, true, -1);
            RedactStatus.selectedBody = target;
            multiBodyIv.setSelected(true);
            updateBodyInfo(editor.getDuration());
            activity.getMultiHumanMarkView().setHaveMaskBg(false);
            // Body numbers are shown 1-based: target 1 appears as 2.
            String msg = String.format(getStringRes(R.string.body_num_tip), target + 1);
            activity.showToast(true, msg);
            selectedSegment = null;
            resetMultiBodyEdit();
        }
    }

    /**
     * After playback stops, refreshes body info, overlay, guidelines and the selection on the UI
     * thread, since the callback may arrive on another thread.
     */
    @Override
    public void onPlayStop(long time) {
        if (isActivityFinished()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        ThreadUtil.runOnUiThread(() -> {
            updateBodyInfo(time);
            updateOperateVisibility();
            updateGuidelines();

            if (selectSegmentAt(getCurrentTime())) {
                refreshControls();
            }
        });
    }

    /**
     * Removes the segment from the pool and the timeline and clears the selection if it was
     * selected. Controls refresh only when visible, so restoreStep can delete while hidden.
     */
    private void deleteSegment(int segmentId) {
        drawTestTriangles();
        if (--copyAdCount > 5) {
            copyAdCount = 5;
        }

        RedactSegmentPool.getInstance().deleteLegsSlimRedactSegment(segmentId);
        if (selectedSegment != null && selectedSegment.id == segmentId) {
            selectedSegment = null;
        }
        activity.getStepInfoView().removeSegment(segmentId);
        if (isVisible()) {
            refreshControls();
        }
    }

    /**
     * Keeps the selection tied to the playhead. Both checks run, because |= always evaluates
     * selectSegmentAt, and the controls refresh once if either changed anything.
     */
    @Override
    public void onTimeChanged(long time) {
        if (!isVisible()) {
            return;
        }
        if (isActivityFinished()) {
            return;
        }

        boolean changed = clearSegmentOutOfRange(time);

        changed |= selectSegmentAt(time);

        if (changed) {
            refreshControls();
        }
    }

    /**
     * While visible, a frame counts as ready only once body info exists for its time; when hidden
     * this plate never holds frames back.
     */
    @Override
    public boolean isFrameReady(long time) {
        return !isVisible() || DiscoverData.bodyInfo.get(time) != null;
    }

    /**
     * Clears the selection and its highlight when time falls outside it. For example, a segment
     * [1000000, 2000000] is dropped at 2500000. Returns whether it cleared anything.
     */
    private boolean clearSegmentOutOfRange(long time) {
        if (selectedSegment != null && !selectedSegment.isTimeInSegment(time)) {
            activity.getStepInfoView().showSegment(selectedSegment.id, false);
            selectedSegment = null;
            return true;
        }
        return false;
    }

    /**
     * Holding contrast sets flip Y on the editor, and releasing clears it; guidelines are hidden
     * while it is held.
     */
    @Override
    public void onContrastTouch(MotionEvent event){
        if (editor == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.setFlipY(true);
            updateGuidelines();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.setFlipY(false);
            updateGuidelines();
        }
    }

    @Override
    public void onPlayProgress(long fullDuration, long time, long currentWindowOffset, long currentWindowLength,
                                   long currentWindowEnd, boolean fromUi) {
        if (ViewUtil.pollToggle()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (isActivityFinished()) {
            return;
        }
        // Body rects follow playback; the update is posted to the UI thread.
        ThreadUtil.runOnUiThread(() -> updateBodyInfo(time));
    }

    @Override
    public void onSeekProgress(long systemCurrentTime, long time, long firstTime, long lastTime) {
        if (ViewUtil.pollToggle()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (isActivityFinished()) {
            return;
        }
        // Visibility and activity state are checked again inside the runnable, because they can
        // change before it runs.
        ThreadUtil.runOnUiThread(() -> {
            if (isActivityFinished()) {
                return;
            }
            if (!isVisible()) {
                return;
            }
            updateBodyInfo(systemCurrentTime);
        });
    }

    /**
     * Reacts only to type 1 while paused and visible. It reloads body info for
     * editor.getDuration(), and the first such call also ends firstEntry.
     */
    @Override
    public void onProgressChanged(long time, int type) {
        if (type != 1) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (editor == null) {
            return;
        }
        if (activity.isPlaying()) {
            return;
        }
        updateBodyInfo(editor.getDuration());
        firstEntry = false;
    }

    /**
     * Shows body state for time. The first element of the rects array is treated as a count: below
     * 1 shows the no-body tip, clears rects and closes the picker; above 1 makes the multi-body
     * button visible. Rects are drawn only while the picker is open.
     */
    private void updateBodyInfo(long time) {
        if (skipBodyUpdate) {
            return;
        }

        float[] rects = DiscoverData.bodyInfo.get(time);
        boolean hasBody = rects != null && rects[0] >= 1;
        // updateAutoTab sets the tip first, but the showUseTip call below runs afterwards and
        // wins.
        updateAutoTab(rects);
        String tip = getStringRes(R.string.no_body_info_tip);
        activity.showUseTip(!hasBody, tip);
        if (!hasBody) {
            activity.getMultiHumanMarkView().setRects(null);
            if (multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(false);
            }
            return;
        }
        boolean hasMultiBody = rects != null && rects[0] > 1;
        if (hasMultiBody) {
            multiBodyIv.setVisibility(View.VISIBLE);
        }
        if (multiBodyIv.isSelected()) {
            activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
            activity.getMultiHumanMarkView().setRects(FaceRectUtil.landmarksToRects(rects));
        }
    }

    /**
     * With the auto tab active and a frame reporting zero bodies, shows the no-body tip. The first
     * time this happens it switches to position 1, the manual tab, through the adapter's listener.
     */
    private void updateAutoTab(float[] data) {
        boolean show = data != null && data[0] == 0 && selectedTab != null && selectedTab.id == 42;
        String tip = getStringRes(R.string.no_body_info_tip);
        activity.showUseTip(show, tip);
        if (show && firstEntry) {
            firstEntry = false;
            tabAdapter.selectPosition(1);
        }
    }

    /**
     * Saves the overlay's rect and intensity / 100 into the selected segment's last manual entry;
     * for example 45 becomes 0.45. Does nothing unless the overlay is tagged with this selection.
     */
    private void saveIntensity(int intensity) {
        if (operateView == null) {
            return;
        }
        if (selectedSegment == null) {
            return;
        }
        if (operateView.getOperateTag() == null ||
                !operateView.getOperateTag().equals(selectedSegment.toString())) {
            return;
        }
        if (selectedSegment.editInfo == null) {
            return;
        }

        PointF leftTop = operateView.getTranslateLeftTop(null, 0, 0);
        PointF rightBottom = operateView.getTranslateRightBottom(null, 0, 0);
        // Clamps the rect to normalized [0, 1] coordinates, e.g. leftTop (-0.1, 0.2) becomes (0,
        // 0.2) and rightBottom (1.3, 0.9) becomes (1, 0.9).
        selectedSegment.editInfo.getManualSlimInfoLast().legsRect = new float[]{
                Math.max(leftTop.x, 0), Math.max(leftTop.y, 0),
                Math.min(rightBottom.x, 1), Math.min(rightBottom.y, 1)};
        selectedSegment.editInfo.getManualSlimInfoLast().intensity = intensity / 100f;
    }

    /**
     * Stores the overlay's current position into the last manual entry, under the same tag check
     * as saveIntensity, so updateOperatePos can restore it.
     */
    private void saveControlPos() {
        if (operateView == null) {
            return;
        }
        if (selectedSegment == null) {
            return;
        }
        if (operateView.getOperateTag() == null ||
                !operateView.getOperateTag().equals(selectedSegment.toString())) {
            return;
        }
        if (selectedSegment.editInfo == null) {
            return;
        }
        selectedSegment.editInfo.getManualSlimInfoLast().controlPos = operateView.getCurrentPos();
    }

    @Override
    public boolean isProUsed() {
        return proRequired;
    }

    /**
     * Only refreshes once the plate's views exist.
     */
    @Override
    public void onProStateChanged() {
        if (isInflated()) {
            refreshState();
        }
    }

    private void refreshState() {
        updateProState(false);
    }

    /**
     * Recomputes proRequired from the pool and reports it to the activity. The adapter is redrawn
     * when visible, so tab badges pick up the usedPro flags set by hasUsedProTab.
     */
    private void updateProState(boolean loadStateWhenShow) {
        proRequired = hasUsedProTab() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(50, proRequired, isVisible(), loadStateWhenShow);
        if (tabAdapter != null && isVisible()) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets usedPro on each tab and returns true if any is set. Only pro tabs can be set, and only
     * the id 42 case checks segments: it becomes true when any segment has nonzero auto intensity.
     * Returns false before initTabs.
     */
    private boolean hasUsedProTab() {
        if (tabs == null) {
            return false;
        }
        List<RedactSegment<LegsRedactInfo>> segmentList = RedactSegmentPool.getInstance().getLegsSlimRedactSegmentList();
        boolean hasUsed = false;
        for (TabBean tab : tabs) {
            if (!tab.pro) {
                tab.usedPro = false;
                continue;
            }
            tab.usedPro = false;
            for (RedactSegment segment : segmentList) {
                switch (tab.id) {
                    case 42:
                        tab.usedPro = ((LegsRedactInfo) segment.editInfo).autoSlimIntensity != 0;
                        break;
                    default:
                        // Here continue applies to the segment loop, so tabs other than 42 keep
                        // usedPro false.
                        continue;
                }
                if (tab.usedPro) {
                    break;
                }
            }
            hasUsed |= tab.usedPro;
        }
        return hasUsed;
    }

    /**
     * Adds pay-page names for the kinds of slimming used across all segments; the second list gets
     * the matching "_unlock" names. For example, customPay with auto intensity adds
     * "paypage_slim_auto" and "paypage_slim_auto_unlock", while otherwise the prefix is
     * "paypage_pop_". Returns one fixed label.
     */
    @Override
    public String[] collectProLogs(List<String> payTypes, List<String> ks, boolean customPay) {
        String format1;
        String format2;
        if (customPay) {
            format1 = "paypage_%s";
            format2 = "paypage_%s_unlock";
        } else {
            format1 = "paypage_pop_%s";
            format2 = "paypage_pop_%s_unlock";
        }
        boolean hasAutoSlim = false;
        boolean hasManualSlim = false;
        List<RedactSegment<LegsRedactInfo>> segmentList = RedactSegmentPool.getInstance().getLegsSlimRedactSegmentList();
        for (RedactSegment<LegsRedactInfo> segment : segmentList) {
            if (segment.editInfo == null) {
                continue;
            }
            if (segment.editInfo.autoSlimIntensity != 0) {
                hasAutoSlim = true;
            }
            if (segment.editInfo.manualUsed()) {
                hasManualSlim = true;
            }
            if (hasAutoSlim && hasManualSlim) {
                break;
            }
        }

        if (hasAutoSlim) {
            payTypes.add(String.format(format1, "slim_auto"));
            ks.add(String.format(format2, "slim_auto"));
        }
        if (hasManualSlim) {
            payTypes.add(String.format(format1, "slim_manual"));
            ks.add(String.format(format2, "slim_manual"));
        }

        return new String[]{
                "视频_瘦腿"
        };
    }

    /**
     * Reports save analytics once per kind used, then a combined "savewith_legs" if either kind
     * was found; skipped before inflation.
     */
    @Override
    public void reportSave() {
        if (!isInflated()) {
            return;
        }
        boolean hasAutoSlim = false;
        boolean hasManualSlim = false;
        List<RedactSegment<LegsRedactInfo>> segmentList = RedactSegmentPool.getInstance().getLegsSlimRedactSegmentList();
        for (RedactSegment<LegsRedactInfo> segment : segmentList) {
            if (segment.editInfo == null) {
                continue;
            }
            if (segment.editInfo.autoSlimIntensity != 0) {
                hasAutoSlim = true;
            }
            if (segment.editInfo.manualUsed()) {
                hasManualSlim = true;
            }
            if (hasAutoSlim && hasManualSlim) {
                break;
            }
        }
        if (hasAutoSlim) {
            StatsReporter.report("savewith_legs_auto", "1.4.0", "v_");
        }
        if (hasManualSlim) {
            StatsReporter.report("savewith_legs_manual", "1.4.0", "v_");
        }
        if (hasAutoSlim || hasManualSlim) {
            StatsReporter.report("savewith_legs", "1.4.0", "v_");
        }
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.tv_reset;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.iv_slim_body_left;
    }

    @Override
    protected int getStubId() {
        return R.id.iv_enlarge;
    }

    @Override
    protected int getSeekBarId() {
        return R.id.tv_undo;
    }

    protected int getRedoId() {
        return R.id.tv_redo;
    }

    @Override
    public int getBaseMode() {
        return 2;
    }

    /**
     * Ties this plate to LEGS_SLIM, the type used by peekStep and by the undo and redo filters.
     */
    @Override
    protected int getStepType() {
        return RedactType.LEGS_SLIM;
    }
}
