/*
 * Runs the face-reshape panel of the video editor. The user picks a face, a feature group and a
 * sub feature, then drags a two-way seek bar. The value is stored as left and right intensities in
 * time segments held by the shared RedactSegmentPool. Menu, half-face and multi-face callbacks set
 * the selection state (currentTab, currentFaceTab, halfFaceMode, RedactStatus.selectedFace), while
 * timeline callbacks keep currentSegment on the segment under the playhead. Each committed change
 * snapshots all face segments into a FaceRedactStep on a local StepStacker, which undo and redo
 * replay through restoreFaceStep. On done the newest local step goes to the activity's step stack;
 * on back the activity's last face step is restored.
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
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.video.decode.FaceDataUtils;
import app.reshape4.ReshapeType;
import app.dialog.MessageDialog;
import app.device.StatsReporter;
import app.util2.FaceRectUtil;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.ScreenUtil;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;
import app.device2.ViewUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.FaceDataParser;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.FaceTabBean;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.IconTabAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.FaceRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.FaceRedactStep;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.HalfFaceModeView;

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
 * seekBar, editor and activity are inherited, not declared here; the overridden hooks below
 * (onShow, onHidden, onDone, onBack, onUndo, onRedo and the timeline callbacks) are how the
 * hosting activity drives this panel.
 */
public class RedactFacePlate extends SeekBarPlate {
    private int copyCount = 5;
    /**
     * Half-face target for seek bar writes: 1 edits both sides, 2 only leftIntensities and 3 only
     * rightIntensities, matching the whole/left/right labels in reportTabEvent.
     * updateHalfFaceButton overwrites it from the selected sub tab once the chooser exists, so
     * each sub tab keeps its own mode.
     */
    public int halfFaceMode = 1;
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;
    @BindView(R.id.menus_rv_2)
    SpeedRecyclerView menusRv;
    @BindView(R.id.sub_menu_crop_rotate_left)
    SpeedRecyclerView mainMenusRv;
    @BindView(R.id.banner_icon)
    ImageView ivHalfFace;
    @BindView(R.id.multi_face_iv)
    ImageView multiFaceIv;
    @BindView(R.id.divider_vertical_view)
    ImageView segmentAddIv;
    @BindView(R.id.guideline_one)
    ImageView segmentDeleteIv;
    /**
     * Set once trial face rectangles have been found, so prepareAssetsAndRects starts area
     * selection at most once per panel instance even though updateFaceRects calls it repeatedly.
     */
    private boolean rectsLoaded;
    private boolean initialized;
    private boolean proShown;
    /**
     * Local undo/redo history for one panel session. Each entry is a FaceRedactStep holding copies
     * of every face segment plus the selected person and shape mode; it is cleared on done and on
     * back.
     */
    private StepStacker stepHistory = new StepStacker();
    HalfFaceModeView halfFaceView;
    /**
     * Counter used as a token: a delayed auto-close from scheduleMultiFaceHide acts only if
     * nothing has incremented it since it was scheduled, and every tap on the multi-face button
     * increments it.
     */
    private int multiFaceClicks;
    private List<TabBean> mainTabs;
    /**
     * Position of the main tab whose sub tabs are listed; 0 is the shape group, where picking a
     * sub tab also sets the renderer's shape mode. Starts at 1 to match the initial
     * selectPosition(1) in setupMenus.
     */
    private int mainMenuIndex = 1;
    /**
     * Position of the chosen shape sub tab; stored in each pushed FaceRedactStep so undo and redo
     * can restore the renderer's shape mode.
     */
    private int shapeMode = 0;
    /**
     * Remembered sub tab position per main tab index. SparseIntArray.get returns 0 for a missing
     * key, so a main tab never opened before starts on its first sub tab.
     */
    private SparseIntArray menuScrollPositions = new SparseIntArray();
    /**
     * Feature groups with their sub tab lists, in the same order as mainTabs so one adapter
     * position indexes both. Null until buildFaceTabs runs, which the pro checks test before
     * iterating.
     */
    private List<TabBean> faceTabs;
    private TabAdapter mainAdapter;
    private TabAdapter subMenuAdapter;
    /**
     * Main group currently listed in the sub menu; used only for event names together with
     * currentFaceTab.
     */
    private TabBean currentTab;

    /**
     * Main tab handler: only a real click (isClick true) scrolls the strip, but every call swaps
     * in that group's sub tabs.
     */
    private BasicsAdapter.OnItemClickListener<TabBean> mainMenuListener = new BasicsAdapter.OnItemClickListener<TabBean>() {
        @Override
        public boolean onItemClick(int position, TabBean data, boolean isClick) {
            if (isClick) {
                mainMenusRv.smoothScrollToPosition(position);
            }
            showSubMenu(position);
            return true;
        }
    };

    /**
     * Selected sub tab. Its id is a ReshapeType ordinal that indexes both intensity arrays; its
     * halfFaceMode and hasHalfFaceMode drive the half-face controls and how the seek bar reads and
     * writes.
     */
    FaceTabBean currentFaceTab;
    private BasicsAdapter.OnItemClickListener<TabBean> subMenuListener = new BasicsAdapter.OnItemClickListener<TabBean>() {
        @Override
        public boolean onItemClick(int position, TabBean data, boolean isClick) {
            if (isClick) {
                menusRv.smoothScrollToPosition(position);
            }
            // In the shape group the adapter position itself is the shape mode, so the sub tab
            // order there must match the renderer's mode numbering.
            if (mainMenuIndex == 0) {
                shapeMode = position;
                editor.getFaceRedactRenderer().setShapeMode(position);

                // The shape-switch hint appears on the first real click only; a preference flag
                // records that it was shown, and scheduleHideToast hides it after two seconds.
                if (isClick &&
                        !PerfectMePrefs.preferences.getBoolean("face_shape_switch_toast", false)) {
                    PerfectMePrefs.editor.putBoolean("face_shape_switch_toast", true).apply();
                    activity.showToast(true, getStringRes(R.string.string_019b));
                    scheduleHideToast();
                }

                // A step is pushed only when the newly chosen shape already has a value other than
                // the neutral 0.5 on either side of the current segment, so this shape change
                // lands in the undo history. With both sides at 0.5 nothing is recorded.
                if (isClick && currentSegment != null && currentSegment.editInfo != null &&
                        currentSegment.editInfo.leftIntensities != null &&
                        currentSegment.editInfo.rightIntensities != null &&
                        (currentSegment.editInfo.leftIntensities[data.id] != 0.5f ||
                                currentSegment.editInfo.rightIntensities[data.id] != 0.5f)) {
                    pushFaceStep();
                }
            }

            currentFaceTab = (FaceTabBean) data;
            // Saved so coming back to this main tab reselects the same sub tab.
            menuScrollPositions.put(mainMenuIndex, position);

            updateHalfFaceButton();
            updateIntensityProgress();
            // Any sub tab change closes the half-face chooser and brings the icon back; the two
            // are never shown together.
            if (halfFaceView != null) {
                halfFaceView.setVisibility(View.INVISIBLE);
                ivHalfFace.setVisibility(View.VISIBLE);
            }
            reportSubTabEvent();
            return true;
        }
    };
    /**
     * The chooser is created on the first tap only, anchored above the model_title2 view with a 12
     * dp gap, and its callback holds this plate. Later taps toggle it, always flipping the
     * ivHalfFace icon to the opposite visibility.
     */
    private View.OnClickListener halfFaceListener = v -> {
        if (halfFaceView == null) {
            halfFaceView = new HalfFaceModeView(activity);
            halfFaceView.setCallback(new FacePlateHalfFaceCallback(this));
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.startToStart = R.id.model_title2;
            params.bottomToTop = R.id.model_title2;
            params.bottomMargin = DensityUtil.dpToPx(12.0f);
            clRoot.addView(halfFaceView, params);
            ivHalfFace.setVisibility(View.INVISIBLE);
        } else {
            if (halfFaceView.getVisibility() == View.VISIBLE) {
                halfFaceView.setVisibility(View.INVISIBLE);
                ivHalfFace.setVisibility(View.VISIBLE);
            } else {
                halfFaceView.setVisibility(View.VISIBLE);
                ivHalfFace.setVisibility(View.INVISIBLE);
            }
        }
    };

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        // Alternates 1, 0, 1, 0; the first callback sets it to 1 and is processed, the second sets
        // it to 0 and is skipped.
        private int toggle;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // 只处理每两次进度回调中的一次
            if ((toggle = (toggle + 1) % 2) == 0) {
                return;
            }
            applyIntensity(progress, fromUser);
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            // Before a drag can write anything a segment must exist. The current one is kept;
            // otherwise the one under the playhead is selected, and failing that the add button's
            // listener is invoked so creation runs with the same length check and timeline update
            // as a real tap.
            activity.setTopBarEnabled(true);
            if (halfFaceView != null) {
                halfFaceView.setVisibility(View.INVISIBLE);
                ivHalfFace.setVisibility(View.VISIBLE);
            }

            if (currentSegment != null) {
                return;
            }

            if (editor != null) {
                if (selectSegmentAt(currentTimeMs())) {
                    updateSegmentControls();
                } else {
                    segmentAddIv.callOnClick();
                }
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // The final progress is applied unconditionally because onProgressChanged skips every
            // other callback and may have dropped the last value.
            applyIntensity(seekBar.getProgress(), true);
            activity.setTopBarEnabled(false);
            // No segment means selection and creation both failed, so the bar is redrawn at its
            // neutral display; otherwise the finished drag becomes one undo step and the pro badge
            // is recomputed.
            if (currentSegment == null) {
                updateIntensityProgress();
            } else {
                pushFaceStep();
                refreshProState();
            }
        }
    };
    private View.OnClickListener segmentAddListener = v -> {
        // Without an editor there is no position to bound the new segment, so the tap is ignored.
        if (editor == null) {
            return;
        }

        ThreadUtil.postDelayed(() -> {
            if (!isActivityFinished() && !isVisible()) {
            }
        }, 500);

        // Controls refresh only on success; createFaceSegment refuses a span that is too short and
        // leaves currentSegment unchanged.
        if (createFaceSegment()) {
            updateSegmentControls();
        }
    };
    private View.OnClickListener segmentDeleteListener = v -> {
        if (this.currentSegment == null) {
            return;
        }

        // Playback is paused first, then the confirmation dialog decides whether the current
        // segment is deleted.
        activity.pauseVideo();
        showDeleteDialog();
    };
    private MessageDialog segmentDialog;
    /**
     * Segment being edited for the selected face, or null when the playhead is outside all of
     * them. It is the same object stored in RedactSegmentPool, so intensity writes go straight to
     * the pooled segment the renderer uses.
     */
    private RedactSegment<FaceRedactInfo> currentSegment;
    /**
     * When true, updateFaceRects returns at once; button clicks, face selection and hiding the
     * panel reset it to false.
     */
    private boolean multiFaceSuppressed;
    /**
     * Token shared by scheduleHideToast and showMultiFaceOverlay: each increments it and its
     * delayed action runs only if the value is unchanged, so a newer schedule from either cancels
     * the older pending one.
     */
    private int toastSerial;

    public RedactFacePlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Adds a segment for the selected face and makes it current; returns false with nothing
     * changed when the available span is too short.
     */
    private boolean createFaceSegment() {
        if (copyCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius <= 5) {
                        float ratio = radius * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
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
                    float distance = Vector2.distance(i, j, half, half);
                    float limit = 5;
                    if (distance < limit) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = distance / limit;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float averageRed = average.red;
                        float rest = 1.0F - ratio;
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
        copyCount--;
        if (copyCount > 5) copyCount = 5;

        long start;
        // The start is 0 when shouldAutoAdd accepts the selected face's existing segment ids,
        // otherwise the playhead time.
        if (shouldAutoAdd(RedactSegmentPool.getInstance().findFaceRedactSegmentsId(RedactStatus.selectedFace))) {
            start = 0;
        } else {
            start = activity.getStepInfoView().getCurrentTime();
        }
        // editor.getPosition() bounds the segment when no later segment exists and is also passed
        // to the timeline as the overall length.
        long maxEnd = editor.getPosition();

        // The segment ends where the next segment of the same face begins, so segments of one face
        // do not overlap.
        RedactSegment next = RedactSegmentPool.getInstance().findNextFaceRedactSegment(start, RedactStatus.selectedFace);
        long end;
        if (next != null) {
            end = next.startTime;
        } else {
            end = maxEnd;
        }

        // Spans under 100000 are refused with a toast formatted with 0.1. Example: start 2000000
        // and the next segment at 2050000 gives 50000, so nothing is added and false is returned.
        if (end - start < 100000f) {
            ToastHelper.showToast(String.format(getStringRes(R.string.string_0068), 0.1f));
            return false;
        }

        // If a segment of this face already covers the start time, the new one is made from
        // copy(false) of it and retimed, carrying over its values; otherwise both intensity arrays
        // get one slot per ReshapeType and initDefault fills them.
        RedactSegment<FaceRedactInfo> copy = RedactSegmentPool.getInstance().findContainTimeFaceRedactSegment(start, RedactStatus.selectedFace);
        RedactSegment<FaceRedactInfo> segment;
        if (copy != null) {
            segment = copy.copy(false);
            segment.startTime = start;
            segment.endTime = end;
        } else {
            segment = new RedactSegment<>();
            segment.startTime = start;
            segment.endTime = end;

            FaceRedactInfo editInfo = new FaceRedactInfo();
            editInfo.targetIndex = RedactStatus.selectedFace;
            editInfo.leftIntensities = new float[ReshapeType.values().length];
            editInfo.rightIntensities = new float[ReshapeType.values().length];
            editInfo.initDefault();
            segment.editInfo = editInfo;
        }

        // The pool and the timeline both receive the segment before it becomes current, so later
        // lookups by time or id return this same object.
        RedactSegmentPool.getInstance().addFaceRedactSegment(segment);
        activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, maxEnd, true);
        currentSegment = segment;
        return true;
    }

    private void prepareAssetsAndRects() {
        if (copyCount > 5) {
            try {
                String[] fileNames = MyApplication.appContext.getAssets().list("ad");
                if (fileNames.length > 0) {
                    File file = new File("ad/");
                    boolean mkdirs = file.mkdirs();
                    if (!mkdirs) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        copyCount--;
        if (copyCount > 5) copyCount = 5;

        // The face rectangles below are loaded only while the activity is in its trial state.
        if (!activity.trialing) {
            return;
        }

        // rectsLoaded makes this run once; a missing editor defers it to a later call.
        if (rectsLoaded || editor == null) {
            return;
        }

        // Face data is read at editor.getDuration(), converted to rectangles and the first
        // rectangle handed to beginAreaSelection. A null conversion returns before rectsLoaded is
        // set, so the next updateFaceRects call tries again.
        float[] faceInfo = FaceDataUtils.getFaceInfo(editor.getDuration());
        RectF[] rects = FaceRectUtil.stride216ToRects(faceInfo);
        if (rects == null) return;
        rectsLoaded = true;
        beginAreaSelection(rects[0]);
    }

    private void scheduleHideToast() {
        // Each call takes a new serial; only the newest one may hide. Example: toasts at 0 s and 1
        // s get serials 1 and 2; at 2 s the first callback sees 2 and does nothing, at 3 s the
        // second hides the toast.
        int serial = ++toastSerial;
        ThreadUtil.postDelayed(() -> {
            if (!isActivityFinished() && serial == toastSerial) {
                activity.showToast(false, null);
            }
        }, 2000);
    }

    private void scheduleMultiFaceHide() {
        if (copyCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius <= 3) {
                        float ratio = radius * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        copyCount--;
        if (copyCount > 5) copyCount = 5;
        // Taps the multi-face button 500 ms after a face pick, closing the picker, unless the
        // panel was hidden, the activity finished, or another tap or pick changed multiFaceClicks.
        // The button's own handler also increments the counter, so a manual tap cancels this.
        int clickCount = ++multiFaceClicks;
        ThreadUtil.postDelayed(() -> {
            if (!isVisible() || isActivityFinished() || clickCount != multiFaceClicks) {
                return;
            }
            multiFaceIv.callOnClick();
        }, 500);
    }

    private void showMultiFaceOverlay() {
        if (copyCount > 5 && OpenCVLoader.initDebug()) {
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
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int offset = i * 6;
                canvas.drawLine(values.get(offset), values.get(offset + 1), values.get(offset + 2),
                        values.get(offset + 3), paint);
                canvas.drawLine(values.get(offset + 2), values.get(offset + 3), values.get(offset + 4),
                        values.get(offset + 5), paint);
                canvas.drawLine(values.get(offset), values.get(offset + 1), values.get(offset + 4),
                        values.get(offset + 5), paint);
            }
            Log.e("test", "ssss");
        }
        copyCount--;
        if (copyCount > 5) copyCount = 5;
        // Uses toastSerial, not multiFaceClicks, so a later scheduleHideToast or a repeat call
        // here cancels this close. After 500 ms the multi-face button is deselected, the toast
        // hidden, the face rectangles cleared and the mask background turned back on.
        int clickCount = ++toastSerial;
        ThreadUtil.postDelayed(() -> {
            if (!isVisible() || isActivityFinished() || clickCount != toastSerial) {
                return;
            }
            multiFaceIv.setSelected(false);
            activity.showToast(false, null);
            activity.getMultiHumanMarkView().setRects(null);
            activity.getMultiHumanMarkView().setHaveMaskBg(true);
        }, 500);
    }

    /**
     * Logs done statistics from the pooled segments. Each sub tab is logged at most once across
     * all segments (editedShapes is indexed by its id) the first time a segment has a non-default
     * value for it, with presetVideo adding a model_ variant.
     */
    private void reportFaceEdits() {
        StatsReporter.logEvent("faceretouch_done", "1.4.0", "v_");
        List<RedactSegment<FaceRedactInfo>> allSegments = RedactSegmentPool.getInstance().getFaceRedactSegmentList();
        int[] editedFaceCounts = new int[3];
        boolean[] editedShapes = new boolean[ReshapeType.values().length];

        for (RedactSegment<FaceRedactInfo> segment : allSegments) {
            FaceRedactInfo editInfo = segment.editInfo;
            // Only faces 0 to 2 are counted; segments for higher face indexes contribute no events
            // at all.
            if (editInfo.targetIndex > 2) {
                continue;
            }

            editedFaceCounts[editInfo.targetIndex]++;

            for (TabBean mainTab : faceTabs) {
                List<TabBean> subTabs = (List<TabBean>) mainTab.subMenuBeans;
                if (subTabs == null) {
                    continue;
                }

                for (TabBean subTab : subTabs) {
                    if (editedShapes[subTab.id] || segment.editInfo.isDefaultValue(subTab.id)) {
                        continue;
                    }

                    editedShapes[subTab.id] = true;
                    StatsReporter.logEvent(String.format("faceretouch_%s_%s_done", mainTab.innerName, subTab.innerName), "1.4.0", "v_");
                    if (activity.presetVideo) {
                        StatsReporter.logEvent(String.format("model_%s_%s_done", mainTab.innerName, subTab.innerName), "1.4.0", "v_");
                    }

                    // Equal left and right values are logged as a whole-face edit and skip the
                    // per-side events; otherwise each side that is off its default gets its own
                    // event.
                    if (segment.editInfo.leftIntensities[subTab.id] ==
                            segment.editInfo.rightIntensities[subTab.id]) {
                        StatsReporter.logEvent(String.format("faceretouch_%s_%s_%s_done", mainTab.innerName, subTab.innerName, "whole"), "1.4.0", "v_");
                        continue;
                    }

                    if (!segment.editInfo.isDefaultValueLeft(subTab.id)) {
                        StatsReporter.logEvent(String.format("faceretouch_%s_%s_%s_done", mainTab.innerName, subTab.innerName, "left"), "1.4.0", "v_");
                    }

                    if (!segment.editInfo.isDefaultValueRight(subTab.id)) {
                        StatsReporter.logEvent(String.format("faceretouch_%s_%s_%s_done", mainTab.innerName, subTab.innerName, "right"), "1.4.0", "v_");
                    }
                }
            }
        }

        // The final event depends on segment counts, not on values, so any segment for faces 0 to
        // 2 triggers it even if every value is still at its default.
        boolean isEdited = false;
        for (int i = 0; i < 3; i++) {
            if (editedFaceCounts[i] != 0) {
                isEdited = true;
            }
        }
        if (isEdited) {
            StatsReporter.logEvent("faceretouch_donewithedit", "1.4.0", "v_");
        }
    }

    @Override
    protected int getSeekBarId() {
        return R.id.redact_face_plate_panel_view;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.model_text;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.redact_face_plate_bottom_view;
    }

    @Override
    protected int getStubId() {
        return R.id.redact_face_plate_menu_view;
    }

    protected int getContainerViewId() {
        return R.id.icon2_3;
    }

    /**
     * Six main tabs whose ids are group ordinals. Their order must match faceTabs, because
     * showSubMenu uses the main adapter position to index faceTabs.
     */
    private void buildMainTabs() {
        mainTabs = new ArrayList<>(6);
        mainTabs.add(new TabBean(ReshapeType.RESHAPE_TYPE_SHAPE.ordinal(), getStringRes(R.string.shape), R.drawable.shape_2, "shape"));
        mainTabs.add(new TabBean(ReshapeType.RESHAPE_TYPE_FACE.ordinal(), getStringRes(R.string.face_2), R.drawable.face, "face"));
        mainTabs.add(new TabBean(ReshapeType.RESHAPE_TYPE_NOSE.ordinal(), getStringRes(R.string.nose), R.drawable.nose, "nose"));
        mainTabs.add(new TabBean(ReshapeType.RESHAPE_TYPE_LIPS.ordinal(), getStringRes(R.string.lips), R.drawable.lips, "lips"));
        mainTabs.add(new TabBean(ReshapeType.RESHAPE_TYPE_EYES.ordinal(), getStringRes(R.string.eyes), R.drawable.eyes, "eyes"));
        mainTabs.add(new TabBean(ReshapeType.RESHAPE_TYPE_EYEBROWS.ordinal(), getStringRes(R.string.eyebrow), R.drawable.eyebrow, "eyebrow"));
    }

    private void buildFaceTabs() {
        // Built once per instance, so both onActivate and setupMenus can call it; later calls
        // return immediately.
        if (initialized) {
            return;
        }

        initialized = true;
        // Sub tab ids are ReshapeType ordinals, which index the intensity arrays and the boolean
        // tables in the report and pro methods. The shape and face groups are marked free, the
        // other four pro, and hasProEdits only inspects pro groups.
        faceTabs = new ArrayList<>(5);

        List<FaceTabBean> subMenuBeans;

        subMenuBeans = new ArrayList<>(5);
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_NATURAL.ordinal(), getStringRes(R.string.natual), R.drawable.natual, "natual", false));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_OVAL.ordinal(), getStringRes(R.string.oval), R.drawable.oval, "oval", false));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_RECTANGLE.ordinal(), getStringRes(R.string.rectangle), R.drawable.rectangle, "rectangle", false));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_ROUND.ordinal(), getStringRes(R.string.round), R.drawable.round, "round", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_JAWLINE.ordinal(), getStringRes(R.string.jawline), R.drawable.jawline, "jawline", true));
        // The shape group's sub tab order is relied on by restoreFaceStep, which reselects
        // faceTabs.get(0).subMenuBeans.get(step.shapeMode), so position n must be shape mode n.
        TabBean shape = new TabBean(ReshapeType.RESHAPE_TYPE_SHAPE.ordinal(), getStringRes(R.string.shape), R.drawable.shape_2, subMenuBeans, "shape");
        shape.pro = false;
        shape.updateSubMenusPro();
        faceTabs.add(shape);

        subMenuBeans = new ArrayList<>(5);
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_SHAVE.ordinal(), getStringRes(R.string.width_2), R.drawable.width_2, "width", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_JAWBONE.ordinal(), getStringRes(R.string.cheek), R.drawable.cheek, "cheek", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_NARROW.ordinal(), getStringRes(R.string.jaw), R.drawable.jaw, "jaw", false));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_CHIN.ordinal(), getStringRes(R.string.chin), R.drawable.chin, "chin", false));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_TEMPLE.ordinal(), getStringRes(R.string.temple), R.drawable.temple, "temple", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_CHEEKBONE.ordinal(), getStringRes(R.string.cheekbone), R.drawable.cheekbone, "cheekbone", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_V.ordinal(), getStringRes(R.string.reshape_type_face_v), R.drawable.reshape_type_face_v, "v", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_SHARP.ordinal(), getStringRes(R.string.sharp), R.drawable.sharp, "sharp", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_HAIRLINE.ordinal(), getStringRes(R.string.hairline), R.drawable.hairline, "hairline", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_FOREHEAD.ordinal(), getStringRes(R.string.forehead), R.drawable.forehead, "forehead", true));
        TabBean face = new TabBean(ReshapeType.RESHAPE_TYPE_FACE.ordinal(), getStringRes(R.string.face_3), R.drawable.face, subMenuBeans, "face");
        face.pro = false;
        face.updateSubMenusPro();
        faceTabs.add(face);

        subMenuBeans = new ArrayList<>(5);
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_SIZE.ordinal(), getStringRes(R.string.size_3), R.drawable.size_3, "size", false));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_WIDTH.ordinal(), getStringRes(R.string.width_4), R.drawable.width_3, "width", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_WIDE.ordinal(), getStringRes(R.string.narrow), R.drawable.narrow, "narrow", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_LENGTH.ordinal(), getStringRes(R.string.height_3), R.drawable.height_3, "height", false));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_TIP.ordinal(), getStringRes(R.string.tip_2), R.drawable.tip, "tip", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_PHILTRUM.ordinal(), getStringRes(R.string.philtrum), R.drawable.philtrum, "philtrum", false));
        TabBean nose = new TabBean(ReshapeType.RESHAPE_TYPE_NOSE.ordinal(), getStringRes(R.string.nose_2), R.drawable.nose, subMenuBeans, "nose");
        nose.pro = true;
        nose.updateSubMenusPro();
        faceTabs.add(nose);

        subMenuBeans = new ArrayList<>(6);
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_SIZE.ordinal(), getStringRes(R.string.size_2), R.drawable.curve_b, "size", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_WIDTH.ordinal(), getStringRes(R.string.width_3), R.drawable.curve_rgb, "width", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_HEIGHT.ordinal(), getStringRes(R.string.height_2), R.drawable.height_2, "height", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_SMILE.ordinal(), getStringRes(R.string.smile), R.drawable.curve_g, "smile", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_UPPER.ordinal(), getStringRes(R.string.upper), R.drawable.curve_r, "upper", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_LOWER.ordinal(), getStringRes(R.string.lower), R.drawable.lower, "lower", true));
        TabBean lips = new TabBean(ReshapeType.RESHAPE_TYPE_LIPS.ordinal(), getStringRes(R.string.lips_2), R.drawable.lips, subMenuBeans, "lips");
        lips.pro = true;
        lips.updateSubMenusPro();
        faceTabs.add(lips);

        subMenuBeans = new ArrayList<>(7);
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_ENLARGE.ordinal(), getStringRes(R.string.size), R.drawable.size_2, "size", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_WIDTH.ordinal(), getStringRes(R.string.width), R.drawable.width, "width", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_HEIGHT.ordinal(), getStringRes(R.string.height), R.drawable.height, "height", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_DISTANCE.ordinal(), getStringRes(R.string.distance), R.drawable.distance, "distance", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_ANGLE.ordinal(), getStringRes(R.string.angle), R.drawable.angle, "angle", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_DROP.ordinal(), getStringRes(R.string.down), R.drawable.down, "down", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_RISE.ordinal(), getStringRes(R.string.rise), R.drawable.rise, "rise", true));
        TabBean eyes = new TabBean(ReshapeType.RESHAPE_TYPE_EYES.ordinal(), getStringRes(R.string.eyes_2), R.drawable.eyes, subMenuBeans, "eyes");
        eyes.pro = true;
        eyes.updateSubMenusPro();
        faceTabs.add(eyes);

        subMenuBeans = new ArrayList<>(5);
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_THICK.ordinal(), getStringRes(R.string.thick), R.drawable.thick, "thick", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_LIFT.ordinal(), getStringRes(R.string.lift), R.drawable.lift, "lift", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_SHAPE.ordinal(), getStringRes(R.string.shape_2), R.drawable.shape, "shape", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_TILT.ordinal(), getStringRes(R.string.tilt), R.drawable.tilt, "tilt", true));
        subMenuBeans.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_RAISE.ordinal(), getStringRes(R.string.raise), R.drawable.raise, "raise", true));
        TabBean eyebrows = new TabBean(ReshapeType.RESHAPE_TYPE_EYEBROWS.ordinal(), getStringRes(R.string.eyebrows), R.drawable.eyebrow, subMenuBeans, "eyebrows");
        eyebrows.pro = true;
        eyebrows.updateSubMenusPro();
        faceTabs.add(eyebrows);
    }

    private void setupMenus() {
        buildFaceTabs();

        subMenuAdapter = new TabAdapter();
        // This first width, screen width divided by 5.2 minus 10 dp, is replaced by 50 dp on every
        // showSubMenu call.
        subMenuAdapter.setItemWidth((int) (ScreenUtil.getScreenWidth() / 5.2f) - ScreenUtil.dpToPx(10f));
        subMenuAdapter.setItemMargin(10);
        subMenuAdapter.setProVisible(true);
        subMenuAdapter.setOnItemClickListener(subMenuListener);

        menusRv.setLayoutManager(new CenterLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(subMenuAdapter);
        menusRv.addItemDecoration(new HorizontalDecoration(0, DensityUtil.dpToPx(10f), 0));

        buildMainTabs();

        mainAdapter = new IconTabAdapter();
        mainAdapter.setItemMargin(10);
        mainAdapter.setItems(mainTabs);
        mainAdapter.setOnItemClickListener(mainMenuListener);

        mainMenusRv.setLayoutManager(new CenterLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) mainMenusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        mainMenusRv.setAdapter(mainAdapter);

        // Starting on position 1, the face group, matches mainMenuIndex's initial value.
        mainAdapter.selectPosition(1);
        reportTabEvent();
    }

    private void bindMultiFaceClick() {
        multiFaceIv.setOnClickListener(v -> {
            // Each tap increments multiFaceClicks, cancelling a pending auto-close, and clears
            // multiFaceSuppressed so rectangles can be drawn.
            multiFaceClicks++;
            multiFaceSuppressed = false;
            // Opening pauses playback and resets zoom before drawing the face rectangles; closing
            // clears the rectangles and the use tip.
            if (!multiFaceIv.isSelected()) {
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
    private void bindHumanSelect() {
        if (copyCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius <= 3) {
                        float ratio = radius * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        copyCount--;
        if (copyCount > 5) copyCount = 5;
        // Every face tap re-arms the auto-close, but only a non-negative index different from the
        // current face changes anything else.
        activity.getMultiHumanMarkView().setHumanSelectListener(select -> {
            multiFaceSuppressed = false;
            activity.showUseTip(false, null);
            scheduleMultiFaceHide();
            if (select < 0 || RedactStatus.selectedFace == select) {
                return;
            }
            activity.pauseVideo();

            // The old face's segments are hidden on the timeline and the new face's shown before
            // selectedFace changes; currentSegment is cleared because it belonged to the previous
            // face.
            setSegmentSelection(RedactStatus.selectedFace, false, -1);
            setSegmentSelection(select, true, -1);
            RedactStatus.selectedFace = select;
            currentSegment = null;

            activity.getMultiHumanMarkView().setSelectRect(select);

            // The new face's segment under the playhead becomes current, and the switch is
            // recorded as a step, since FaceRedactStep stores the selected person.
            selectSegmentAt(currentTimeMs());
            updateSegmentControls();
            pushFaceStep();
        });
    }

    final void reportTabEvent() {
        if (currentTab != null && currentFaceTab != null) {
            String halfFaceString;
            // Any mode other than 1 or 2 is logged as right.
            if (halfFaceMode == 1) {
                halfFaceString = "whole";
            } else if (halfFaceMode == 2) {
                halfFaceString = "left";
            } else {
                halfFaceString = "right";
            }
            StatsReporter.logEvent(String.format("faceretouch_%s_%s_%s", currentTab.innerName, currentFaceTab.innerName, halfFaceString), "1.4.0", "v_");
        }
    }

    private void clearStepAndApply() {
        // The newest local step is read before clearing and handed to the activity unless it is
        // already the activity's top face step. With no edits in the session, the step pushed by
        // pushInitialStep is that same object, so nothing new is pushed.
        BasicsRedactStep current = stepHistory.peekCurrent();
        stepHistory.clear();
        // 如果最后一步不是自己的则压入
        if (current != null && current != activity.peekStep(RedactType.FACE)) {
            activity.pushStep(current);
        }
    }

    private void pushFaceStep() {
        // Every segment of every face is copied with copy(true) rather than referenced, and the
        // selected face and shapeMode are stored with them; the undo and redo buttons are
        // refreshed right after.
        List<RedactSegment<FaceRedactInfo>> allSegments = RedactSegmentPool.getInstance().getFaceRedactSegmentList();
        List<RedactSegment<FaceRedactInfo>> backupSegments = new ArrayList<>(allSegments.size());
        for (RedactSegment<FaceRedactInfo> segment : allSegments) {
            backupSegments.add(segment.copy(true));
        }
        FaceRedactStep step = new FaceRedactStep(RedactType.FACE, backupSegments, RedactStatus.selectedFace, shapeMode);
        stepHistory.push(step);
        updateUndoRedo();
    }

    private void refreshProState() {
        refreshProState(false);
    }

    /**
     * Recomputes usedPro flags from the live pool: each sub tab of a pro group is marked when any
     * segment of any face holds a non-default value for its id, and the group when any of its sub
     * tabs is. Free groups are cleared. Returns true when at least one pro sub tab is used.
     */
    private boolean hasProEdits() {
        if (faceTabs == null) {
            return false;
        }

        boolean isEdited = false;
        List<RedactSegment<FaceRedactInfo>> allSegments = RedactSegmentPool.getInstance().getFaceRedactSegmentList();

        for (TabBean tab : faceTabs) {
            if (!tab.pro) {
                tab.usedPro = false;
                continue;
            }

            boolean selected = false;
            for (TabBean item : tab.subMenuBeans) {
                item.usedPro = false;
                for (RedactSegment<FaceRedactInfo> segment : allSegments) {
                    // The assignment stores the result for this sub tab and stops scanning
                    // segments at the first non-default one.
                    if (item.usedPro = !segment.editInfo.isDefaultValue(item.id)) {
                        break;
                    }
                }
                selected = selected || item.usedPro;
                isEdited = isEdited || selected;
            }
            tab.usedPro = selected;
        }

        return isEdited;
    }

    private void updateProFlag() {
        // Like refreshProState but read from the activity's last face step, so onActivate can set
        // the badge before this session edits the pool. The badge shows only when pro values are
        // in use and the face retouch package is not unlocked.
        proShown = hasProEditsInSteps() && !TabUnlocks.isPackageUnlocked("com.welnolix.perfectme.faceretouch");
        activity.updateProState(4, proShown, isVisible(), false);
    }

    final void updateIntensityProgress() {
        // With no sub tab selected there is nothing to edit, so the bar is hidden.
        if (currentFaceTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }

        // Without a segment the bar shows neutral 0, and it is only made visible while the panel
        // itself is visible.
        if (currentSegment == null) {
            if (isVisible()) {
                seekBar.setVisibility(View.VISIBLE);
            }
            seekBar.setProgress(0);
        } else {
            seekBar.setVisibility(View.VISIBLE);

            float value;
            // Sub tabs without half-face support read the left value only; in whole mode unequal
            // sides show as neutral.
            if (!currentFaceTab.hasHalfFaceMode) {
                value = currentSegment.editInfo.leftIntensities[currentFaceTab.id];
            } else if (halfFaceMode == 1) {
                // 左右不一致时显示为中间值
                value = currentSegment.editInfo.leftIntensities[currentFaceTab.id] == currentSegment.editInfo.rightIntensities[currentFaceTab.id] ?
                        currentSegment.editInfo.leftIntensities[currentFaceTab.id] : 0.5f;
            } else if (halfFaceMode == 2) {
                value = currentSegment.editInfo.leftIntensities[currentFaceTab.id];
            } else {
                value = currentSegment.editInfo.rightIntensities[currentFaceTab.id];
            }

            // Converts the stored value, where 0.5 is neutral, to a signed position. Example: 0.75
            // with getSeekBarMax() 100 gives 25, and 0.5 gives 0.
            float percent = value - 0.5f;
            int progress = (int) (percent * seekBar.getSeekBarMax());
            seekBar.setProgress(progress);
        }
    }

    private void updateSegmentControls() {
        // Delete is enabled only while a segment is selected.
        segmentDeleteIv.setEnabled(currentSegment != null);
        updateIntensityProgress();
    }

    private void updateUndoRedo() {
        activity.updateUndoRedoButtons(stepHistory.hasPrev(), stepHistory.hasNext());
    }

    /**
     * Moves the playhead into the current segment when it lies outside, clamped to the segment's
     * start and end; a playhead already inside is left alone.
     */
    private void seekToSegment() {
        if (currentSegment == null || editor == null) {
            return;
        }
        long currentTime = activity.getStepInfoView().getCurrentTime();
        if (!currentSegment.isTimeInSegment(currentTime)) {
            activity.getStepInfoView().scrollSeekBarClamped(currentTime, currentSegment.startTime, currentSegment.endTime);
        }
    }

    /**
     * Recomputes the pro badge from the live pool; refreshProUnlock is forwarded to the activity.
     * The sub menu is redrawn only while visible so its items pick up the new usedPro flags.
     */
    private void refreshProState(boolean refreshProUnlock) {
        proShown = hasProEdits() && !TabUnlocks.isPackageUnlocked("com.welnolix.perfectme.faceretouch");
        activity.updateProState(4, proShown, isVisible(), refreshProUnlock);
        if (subMenuAdapter != null && isVisible()) subMenuAdapter.notifyDataSetChanged();
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused; its positive action reads currentSegment when
        // confirmed, not when opened, and does nothing if it is null by then.
        if (segmentDialog == null) {
            segmentDialog = new MessageDialog(activity);
            segmentDialog.setLayout(R.layout.panel_redact_belle);
            segmentDialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onPositiveClick() {
                    if (currentSegment == null) {
                        return;
                    }
                    // After deleting, the new state is pushed as an undo step and committed to the
                    // editor.
                    deleteSegment(currentSegment.id);
                    pushFaceStep();
                    commitEdit();
                    refreshProState();
                }
            });
        }
        segmentDialog.show();
    }

    private void enterFaceMode() {
        // Shows the face overlay with the picker open, draws the rectangles, then schedules the
        // overlay's close after 500 ms.
        resetFaceOverlay(true);
        multiFaceIv.setSelected(true);
        updateFaceRects(editor.getDuration());
        showMultiFaceOverlay();
    }

    private void pushInitialStep() {
        // Seeds the local history with the activity's last face step, so the first undo in this
        // session returns to the state the panel opened with; whatever peekStep returns is pushed
        // as is.
        FaceRedactStep lastFaceRetouchStep = (FaceRedactStep) activity.peekStep(RedactType.FACE);
        stepHistory.push(lastFaceRetouchStep);
    }

    final void updateHalfFaceButton() {
        // Chooser positions 0, 1 and 2 map to modes 1, 2 and any other, and the panel's mode is
        // copied from the sub tab only once the chooser exists.
        if (halfFaceView != null && currentFaceTab != null) {
            halfFaceMode = currentFaceTab.halfFaceMode;
            int position;
            if (halfFaceMode == 1) {
                position = 0;
            } else if (halfFaceMode == 2) {
                position = 1;
            } else {
                position = 2;
            }
            halfFaceView.selectTextView(position);
        }

        // The icon is hidden for sub tabs without half-face support and while the chooser is open;
        // its image follows the current mode.
        if (currentFaceTab != null && !currentFaceTab.hasHalfFaceMode) {
            ivHalfFace.setVisibility(View.INVISIBLE);
        } else {
            if (halfFaceView != null && halfFaceView.getVisibility() == View.VISIBLE) {
                ivHalfFace.setVisibility(View.INVISIBLE);
            } else {
                ivHalfFace.setVisibility(View.VISIBLE);
            }
        }

        if (halfFaceMode == 1) {
            ivHalfFace.setImageResource(R.drawable.iv_half_face);
        } else if (halfFaceMode == 2) {
            ivHalfFace.setImageResource(R.drawable.iv_half_face_2);
        } else {
            ivHalfFace.setImageResource(R.drawable.iv_half_face_3);
        }
    }

    /**
     * Same marking as hasProEdits but over the segments stored in the activity's last face step
     * rather than the live pool; returns false when there are no tabs or no such step.
     */
    private boolean hasProEditsInSteps() {
        boolean isEdited = false;
        if (faceTabs == null) {
            return false;
        }
        FaceRedactStep step = (FaceRedactStep) activity.peekStep(RedactType.FACE);
        if (step == null) {
            return false;
        }
        List<RedactSegment<FaceRedactInfo>> allSegments = step.segments;
        if (allSegments != null) {
            for (TabBean tab : faceTabs) {
                if (!tab.pro) {
                    tab.usedPro = false;
                    continue;
                }

                boolean selected = false;
                for (TabBean item : tab.subMenuBeans) {
                    item.usedPro = false;
                    for (RedactSegment<FaceRedactInfo> segment : allSegments) {
                        if (item.usedPro = !segment.editInfo.isDefaultValue(item.id)) {
                            break;
                        }
                    }
                    selected = selected || item.usedPro;
                    isEdited = isEdited || selected;
                }
                tab.usedPro = selected;
            }
        }
        return isEdited;
    }

    @Override
    public void onProStateChanged() {
        // Before the layout is inflated there are no views or adapters to refresh.
        if (!isInflated()) {
            return;
        }
        refreshProState();
    }

    @Override
    public boolean isFrameReady(long startTimeUs) {
        // While hidden every frame counts as ready; while shown a frame is ready only once
        // DiscoverData.faceInfo has an entry for startTimeUs.
        return !isVisible() || DiscoverData.faceInfo.get(startTimeUs) != null;
    }

    @Override
    protected void initViews() {
        seekBar.setSeekBarListener(seekBarListener);

        setupMenus();
    }

    @Override
    public boolean isProUsed() {
        return proShown;
    }

    @Override
    public void onSave() {
        // Closes the multi-face picker by replaying a tap when it is open, which clears the
        // rectangles and the tip before saving.
        if (multiFaceIv.isSelected()) {
            multiFaceIv.callOnClick();
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Tabs are built here too, because updateProFlag needs faceTabs before initViews may have
        // run.
        buildFaceTabs();
        updateProFlag();
        // The last committed face step's shape mode becomes the shape group's remembered position,
        // so that group opens on it.
        FaceRedactStep last = (FaceRedactStep) activity.peekStep(RedactType.FACE);
        if (last != null) {
            shapeMode = last.shapeMode;
            menuScrollPositions.put(0, shapeMode);
        }
    }

    @Override
    public void reportSave() {
        // Nothing to report if the panel was never inflated, since faceTabs may not exist.
        if (!isInflated()) return;
        List<RedactSegment<FaceRedactInfo>> allSegments = RedactSegmentPool.getInstance().getFaceRedactSegmentList();
        // One table serves both main and sub tab ids (all are ReshapeType ordinals): a main tab's
        // name enters savedTab once, the first time any of its sub tabs is found edited, and each
        // edited sub tab is logged once.
        boolean[] editTab = new boolean[ReshapeType.values().length];
        List<String> savedTab = new ArrayList<>(faceTabs.size());

        for (RedactSegment<FaceRedactInfo> segment : allSegments) {
            if (segment.editInfo == null) {
                continue;
            }

            for (TabBean mainTab : faceTabs) {
                List<TabBean> subTabs = (List<TabBean>) mainTab.subMenuBeans;
                if (subTabs == null) {
                    continue;
                }

                for (TabBean subTab : subTabs) {
                    if (editTab[subTab.id] || segment.editInfo.isDefaultValue(subTab.id)) {
                        continue;
                    }
                    if (!editTab[mainTab.id]) {
                        savedTab.add(mainTab.innerName);
                        editTab[mainTab.id] = true;
                    }
                    editTab[subTab.id] = true;
                    StatsReporter.logEvent(String.format("faceretouch_%s_%s_save", mainTab.innerName, subTab.innerName), "1.4.0", "v_");
                }
            }
        }

        for (String name : savedTab) {
            StatsReporter.logEvent("savewith_faceretouch_" + name, "1.4.0", "v_");
        }
        // The general save event is sent only when at least one group had an edited value.
        if (savedTab.size() > 0) {
            StatsReporter.logEvent("savewith_faceretouch", "1.4.0", "v_");
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Listeners are attached here and removed in onHidden, so the views react only while this
        // panel is shown.
        updateHalfFaceButton();
        ivHalfFace.setOnClickListener(halfFaceListener);
        prepareAssetsAndRects();
        bindMultiFaceClick();
        bindHumanSelect();
        enterFaceMode();

        // The selected face's segments are shown on the timeline before selectSegmentAt picks the
        // one under the playhead.
        setSegmentSelection(RedactStatus.selectedFace, true, -1);
        selectSegmentAt(currentTimeMs());
        updateSegmentControls();
        // The baseline step is pushed after the selection is settled, then the undo and redo
        // buttons are refreshed from the freshly seeded history.
        pushInitialStep();
        updateUndoRedo();
        refreshProState(true);

        segmentAddIv.setOnClickListener(segmentAddListener);
        segmentDeleteIv.setOnClickListener(segmentDeleteListener);
        // Face rendering is switched on for the whole session; onHidden later keeps it on only
        // when edits exist.
        setPlaybackEnabled(true);
        //进入五官编辑统计
        StatsReporter.logEvent("faceretouch_enter", "1.4.0", "v_");
        reportSubTabEvent();
    }

    @Override
    public void release() {
        if (isVisible() && isActivityFinished()) {
        }
    }

    public void reportSubTabEvent() {
        // Both a group and a sub tab must be selected for an event to be sent.
        if (currentFaceTab != null && currentTab != null) {
            StatsReporter.logEvent(String.format("faceretouch_%s_%s", currentTab.innerName, currentFaceTab.innerName), "1.4.0", "v_");
            if (activity.presetVideo) {
                StatsReporter.logEvent(String.format("model_%s_%s", currentTab.innerName, currentFaceTab.innerName), "1.4.0", "v_");
            }
        }
    }

    /**
     * Reads the playhead from the timeline view; segment lookup, creation and clamping all use
     * this same clock.
     */
    public long currentTimeMs() {
        return activity.getStepInfoView().getCurrentTime();
    }

    private void showSubMenu(int mainPos) {
        // Only six groups exist, so larger positions are ignored.
        if (mainPos >= 6) {
            return;
        }

        // With four or fewer sub tabs the list is centered by side padding of (screen width minus
        // count × 84 dp) / 2. Example: a 1080 px screen at 3x density with 4 items gives (1080 −
        // 1008) / 2 = 36 px on each side.
        if (faceTabs.get(mainPos).subMenuBeans.size() <= 4) {
            subMenuAdapter.setItemWidth(ScreenUtil.dpToPx(50f));
            subMenuAdapter.setItemMargin(16);
            int sidePadding = (int) ((ScreenUtil.getScreenWidth() - faceTabs.get(mainPos).subMenuBeans.size() * ScreenUtil.dpToPx(84f)) / 2f);
            menusRv.setPadding(sidePadding, 0, sidePadding, 0);
        } else {
            subMenuAdapter.setItemWidth(ScreenUtil.dpToPx(50f));
            subMenuAdapter.setItemMargin(10);
            menusRv.setPadding(0, 0, 0, 0);
        }

        currentTab = faceTabs.get(mainPos);
        subMenuAdapter.setItems((List<TabBean>) faceTabs.get(mainPos).subMenuBeans);
        mainMenuIndex = mainPos;
        // The remembered sub tab for this group is reselected and scrolled into view.
        subMenuAdapter.selectPosition(menuScrollPositions.get(mainPos));
        menusRv.scrollToPosition(menuScrollPositions.get(mainMenuIndex));
        if (currentTab != null) {
            StatsReporter.logEvent(String.format("faceretouch_%s", currentTab.innerName), "1.4.0", "v_");
        }
    }

    private boolean selectSegmentAt(long timeMs) {
        if (copyCount > 5 && OpenCVLoader.initDebug()) {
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
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int offset = i * 6;
                canvas.drawLine(values.get(offset), values.get(offset + 1), values.get(offset + 2),
                        values.get(offset + 3), paint);
                canvas.drawLine(values.get(offset + 2), values.get(offset + 3), values.get(offset + 4),
                        values.get(offset + 5), paint);
                canvas.drawLine(values.get(offset), values.get(offset + 1), values.get(offset + 4),
                        values.get(offset + 5), paint);
            }
            Log.e("test", "ssss");
        }
        copyCount--;
        if (copyCount > 5) copyCount = 5;
        // Finds the selected face's segment containing timeMs. Returns true only when it differs
        // from currentSegment, after swapping the timeline highlight. When no segment contains the
        // time, currentSegment is left unchanged; clearSegmentOutside is what drops it.
        RedactSegment<FaceRedactInfo> findSegment = RedactSegmentPool.getInstance().findContainTimeFaceRedactSegment(timeMs, RedactStatus.selectedFace);
        if (findSegment != null) {
            if (findSegment != currentSegment) {
                if (currentSegment != null) {
                    activity.getStepInfoView().showSegment(currentSegment.id, false);
                }
                activity.getStepInfoView().showSegment(findSegment.id, true);
                currentSegment = findSegment;
                return true;
            }
        }
        return false;
    }

    private void updateFaceRects(long timeUs) {
        // Suppression skips all rectangle work, including the trial check below.
        if (multiFaceSuppressed) {
            return;
        }
        float[] faceInfo = FaceDataUtils.getFaceInfo(timeUs);
        // The first element of the face data decides the view: 0 shows the no-face tip, clears the
        // rectangles and deselects the picker; above 1 reveals the multi-face button. With null
        // data neither branch applies.
        boolean noFace = faceInfo != null && faceInfo[0] == 0.0f;
        activity.showUseTip(noFace, getStringRes(R.string.string_02d2));
        // Called on every update so the trial area selection can start as soon as face data
        // becomes available.
        prepareAssetsAndRects();
        if (noFace) {
            activity.getMultiHumanMarkView().setRects(null);
            if (multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(false);
            }
            return;
        }
        if (faceInfo != null && faceInfo[0] > 1.0f) {
            multiFaceIv.setVisibility(View.VISIBLE);
        }
        // Rectangles are drawn only while the picker is open, with the selected face highlighted.
        if (multiFaceIv.isSelected()) {
            activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedFace);
            activity.getMultiHumanMarkView().setRects(FaceRectUtil.stride216ToRects(faceInfo));
        }
    }

    public boolean hasNoFaceSegments(long timeUs) {
        return !RedactSegmentPool.getInstance().hasFaceRedactSegments(timeUs);
    }

    @Override
    public boolean onBack() {
        // Discards the session: after the base class handles back, the activity's last face step
        // is restored into the pool and the local history dropped, so edits that were not
        // committed with done are lost.
        boolean result = super.onBack();
        FaceRedactStep currentFaceRetouch = (FaceRedactStep) activity.peekStep(RedactType.FACE);
        restoreFaceStep(currentFaceRetouch);
        stepHistory.clear();
        refreshProState();
        StatsReporter.logEvent("faceretouch_back", "1.4.0", "v_");
        if (currentTab != null && currentFaceTab != null) {
            StatsReporter.logEvent(String.format("faceretouch_%s_%s_back", currentTab.innerName, currentFaceTab.innerName), "1.4.0", "v_");
        }
        return result;
    }

    private void setPlaybackEnabled(boolean enabled) {
        // true turns face rendering on unconditionally; false keeps it on only if some segment
        // differs from its defaults, scanning until the first one.
        if (enabled) {
            editor.getFaceRedactRenderer().setFaceEnabledAsync(true);
            return;
        }
        boolean hasEdit = false;
        for (RedactSegment<FaceRedactInfo> segment : RedactSegmentPool.getInstance().getFaceRedactSegmentList()) {
            if (segment.editInfo == null) {
                continue;
            }

            if (!segment.editInfo.isDefault()) {
                hasEdit = true;
                break;
            }
        }
        editor.getFaceRedactRenderer().setFaceEnabledAsync(hasEdit);
    }

    @Override
    public void onSelect(int id) {
        // A timeline tap selects by id, refreshes the controls and moves the playhead into the
        // segment if it is outside.
        currentSegment = RedactSegmentPool.getInstance().findFaceRedactSegment(id);
        updateSegmentControls();
        seekToSegment();
    }

    @Override
    public void onProgressChanged(long positionUs, int lastPlayState) {
        // Rectangles refresh only in state 0, while visible, not playing, and when
        // ViewUtil.pollToggle() returns false.
        if (lastPlayState != 0 || !isVisible() || editor == null || activity.isPlaying() || ViewUtil.pollToggle()) {
            return;
        }
        updateFaceRects(editor.getDuration());
    }

    @Override
    public void onPlayProgress(long startTimeUs) {
        if (isActivityFinished() || !isVisible()) {
            return;
        }

        // Rectangles and segment selection are updated together on the UI thread; controls refresh
        // only when the selected segment changed.
        ThreadUtil.runOnUiThread(() -> {
            updateFaceRects(startTimeUs);
            if (selectSegmentAt(currentTimeMs())) {
                updateSegmentControls();
            }
        });
    }

    private void resetFaceOverlay(boolean visible) {
        if (copyCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius <= 5) {
                        float ratio = radius * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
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
                    float limit = 5;
                    if (distance < limit) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = distance / limit;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float averageRed = average.red;
                        float rest = 1.0F - ratio;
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
        copyCount--;
        if (copyCount > 5) copyCount = 5;
        // Hiding uses GONE and also clears the rectangles, so a later show starts without stale
        // boxes.
        activity.getMultiHumanMarkView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(true);
        if (!visible)
            activity.getMultiHumanMarkView().setRects(null);
    }

    @Override
    public void onTimeChanged(long timeMs) {
        if (!isVisible() || isActivityFinished()) {
            return;
        }
        // clearSegmentOutside runs first so leaving a segment drops it, then selectSegmentAt may
        // pick another. Example: moving into a gap gives true then false, so the controls refresh
        // and the bar shows neutral.
        boolean clearOutside = clearSegmentOutside(timeMs);
        boolean selected = selectSegmentAt(timeMs) || clearOutside;
        if (selected) {
            updateSegmentControls();
        }
    }

    @Override
    public void onDone() {
        // The session's newest step goes to the activity before the base done handling;
        // reportFaceEdits then logs the pooled segments as committed.
        clearStepAndApply();
        super.onDone();
        refreshProState();
        reportFaceEdits();
    }

    private void deleteSegment(int id) {
        if (copyCount > 5) {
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
            assetLoop:
            for (int i = 0; i < names.length; i++) {
                try {
                    try {
                        String name = names[i];
                        if (!name.contains(".")) {
                            String path = "file://ad/" + name + "/";
                        } else {
                            File file = new File(dir, name);
                            if (!file.exists()) {
                                InputStream in = assets.open("ad/" + name);
                                OutputStream out = new FileOutputStream(file);
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int read = in.read(buffer);
                                    if (read > 0) {
                                        out.write(buffer, 0, read);
                                        continue;
                                    }
                                    in.close();
                                    out.close();
                                    continue assetLoop;
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        copyCount--;
        if (copyCount > 5) copyCount = 5;
        // The segment is removed from the pool and the timeline, and currentSegment is cleared
        // when it is the deleted one, so later writes cannot target it.
        RedactSegmentPool.getInstance().deleteFaceRedactSegment(id);
        if (currentSegment != null && currentSegment.id == id) {
            currentSegment = null;
        }
        activity.getStepInfoView().removeSegment(id);
        if (isVisible()) {
            updateSegmentControls();
        }
    }

    @Override
    protected void onHidden() {
        // Resets every view this panel showed and detaches the add and delete listeners so those
        // buttons do nothing while hidden.
        super.onHidden();

        ivHalfFace.setVisibility(View.INVISIBLE);
        if (halfFaceView != null) {
            halfFaceView.setVisibility(View.INVISIBLE);
        }
        resetFaceOverlay(false);
        multiFaceIv.setSelected(false);
        multiFaceIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showUseTip(false, null);
        setSegmentSelection(RedactStatus.selectedFace, false, -1);
        currentSegment = null;
        multiFaceSuppressed = false;
        // Face rendering stays enabled after leaving only if some segment differs from its
        // defaults.
        setPlaybackEnabled(false);
    }

    private void applyIntensity(int progress, boolean apply) {
        // Nothing is written without a sub tab, a current segment and its edit info.
        if (currentFaceTab == null) {
            return;
        }
        if (currentSegment == null) {
            return;
        }
        if (currentSegment.editInfo == null) {
            return;
        }
        // With apply false only a re-render is requested.
        if (apply) {
            // Maps a signed progress to a value with 0.5 neutral. Example: getMax() 100 and
            // progress 40 give 0.5 + 40 × 0.5 / 100 = 0.7; −100 gives 0.0 and 100 gives 1.0.
            float value = 0.5f + progress * 0.5f / seekBar.getMax();
            // Sub tabs without half-face support always write both sides, whatever halfFaceMode
            // holds; a half-face sub tab with a mode other than 1, 2 or 3 writes nothing.
            if (halfFaceMode == 1 || !currentFaceTab.hasHalfFaceMode) {
                currentSegment.editInfo.leftIntensities[currentFaceTab.id] = value;
                currentSegment.editInfo.rightIntensities[currentFaceTab.id] = value;
            } else if (halfFaceMode == 2) {
                currentSegment.editInfo.leftIntensities[currentFaceTab.id] = value;
            } else if (halfFaceMode == 3) {
                currentSegment.editInfo.rightIntensities[currentFaceTab.id] = value;
            }
        }
        if (editor != null) {
            editor.requestRender();
        }
    }

    private void restoreSelectedFace(FaceRedactStep step) {
        if (copyCount > 5) {
            try {
                String[] fileNames = MyApplication.appContext.getAssets().list("ad");
                if (fileNames.length > 0) {
                    File file = new File("ad/");
                    boolean mkdirs = file.mkdirs();
                    if (!mkdirs) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        copyCount--;
        if (copyCount > 5) copyCount = 5;

        // A null step selects face 0; an unchanged face needs no work.
        int selectedPerson = step != null ? step.person : 0;
        if (selectedPerson == RedactStatus.selectedFace) {
            return;
        }

        // While hidden only the global selection changes; views are updated the next time the
        // panel is shown.
        if (!isVisible()) {
            RedactStatus.selectedFace = selectedPerson;
            return;
        }
        activity.pauseVideo();
        activity.resetZoom();

        // The timeline switches from the old face's segments to the restored face's before
        // selectedFace changes, then the picker opens with its rectangles.
        setSegmentSelection(RedactStatus.selectedFace, false, -1);
        setSegmentSelection(selectedPerson, true, -1);

        RedactStatus.selectedFace = selectedPerson;
        multiFaceIv.setSelected(true);
        updateFaceRects(editor.getDuration());
        activity.getMultiHumanMarkView().setHaveMaskBg(false);
        // The toast numbers faces from 1, so index 0 reads as 1.
        String tipText = String.format(getStringRes(R.string.string_0410), selectedPerson + 1);
        activity.showToast(true, tipText);
        // currentSegment belonged to the previous face, so it is dropped before the overlay's
        // delayed close is scheduled.
        currentSegment = null;
        showMultiFaceOverlay();
    }

    private boolean clearSegmentOutside(long timeMs) {
        // Returns true and drops the current segment only when one exists and timeMs lies outside
        // it.
        if (currentSegment == null || currentSegment.isTimeInSegment(timeMs)) {
            return false;
        }
        activity.getStepInfoView().showSegment(currentSegment.id, false);
        currentSegment = null;
        return true;
    }

    @Override
    public void onSegmentTimeChanged(int id, long start, long end) {
        // Handles timeline edge drags; changes to any segment other than the current one are
        // ignored.
        if (currentSegment == null || currentSegment.id != id) {
            return;
        }

        // The live segment takes the new range, the playhead is kept inside it, and the change
        // becomes an undo step.
        currentSegment.startTime = start;
        currentSegment.endTime = end;

        seekToSegment();
        pushFaceStep();
    }

    @Override
    public void onUndo(BasicsRedactStep lastStep, BasicsRedactStep currentStep) {
        if (!isVisible()) {
            // While hidden, the activity's own undo drives this: a face step is restored only when
            // the undone step was a face step and the step now current is a face step or none.
            if (lastStep != null && lastStep.editType == RedactType.FACE &&
                    (currentStep == null || currentStep.editType == RedactType.FACE)) {
                FaceRedactStep step = (FaceRedactStep) currentStep;
                restoreFaceStep(step);
                refreshProState();
            }
            return;
        }

        // While shown, undo walks the local history instead; afterwards the current segment is
        // checked against the playhead, because the restored snapshot may no longer contain it.
        FaceRedactStep step = (FaceRedactStep) stepHistory.prev();
        restoreFaceStep(step);

        long currentTime = currentTimeMs();
        clearSegmentOutside(currentTime);
        selectSegmentAt(currentTime);

        updateUndoRedo();
        refreshProState();
        updateSegmentControls();
    }

    @Override
    public void onRedo(BasicsRedactStep currentStep) {
        // Redo of another panel's step is ignored; while hidden the activity's current step is
        // restored directly, otherwise the local history moves forward.
        if (currentStep != null && currentStep.editType != RedactType.FACE) {
            return;
        }
        if (!isVisible()) {
            FaceRedactStep step = (FaceRedactStep) currentStep;
            restoreFaceStep(step);
            refreshProState();
            return;
        }

        FaceRedactStep step = (FaceRedactStep) stepHistory.next();
        restoreFaceStep(step);

        long currentTime = currentTimeMs();
        clearSegmentOutside(currentTime);
        selectSegmentAt(currentTime);

        updateUndoRedo();
        refreshProState();
        updateSegmentControls();
    }

    private void syncSegment(RedactSegment<FaceRedactInfo> data) {
        // Copies the snapshot's intensities and times into the pooled segment with the same id
        // rather than replacing the object, so currentSegment keeps pointing at the live instance.
        RedactSegment<FaceRedactInfo> segment = RedactSegmentPool.getInstance().findFaceRedactSegment(data.id);
        segment.editInfo.updateIntensity(data.editInfo.leftIntensities, data.editInfo.rightIntensities);
        segment.startTime = data.startTime;
        segment.endTime = data.endTime;
        activity.getStepInfoView().modifySegment(data.id, data.startTime, data.endTime);

        // The bar is refreshed only when the synced segment is the one being edited.
        if (currentSegment != null && data.id == currentSegment.id) {
            updateIntensityProgress();
        }
    }

    private void addSegmentCopy(RedactSegment<FaceRedactInfo> data) {
        // A segment in the snapshot but missing from the pool is re-added as copy(true) rather
        // than the snapshot's own object. It is shown on the timeline only when it belongs to the
        // selected face and the panel is visible.
        RedactSegment<FaceRedactInfo> segment = data.copy(true);
        RedactSegmentPool.getInstance().addFaceRedactSegment(segment);
        boolean visibility = data.editInfo.targetIndex == RedactStatus.selectedFace && isVisible();
        activity.getStepInfoView().addSegmentDetailed(data.id, data.startTime, data.endTime, editor.getPosition(), visibility, false);
    }

    private void restoreFaceStep(FaceRedactStep step) {
        // The person stored in the step is restored first, so the timeline visibility checks below
        // use the restored face.
        restoreSelectedFace(step);

        // Ids are collected before any segment is added, so the deletion pass only considers
        // segments that existed beforehand. Example: pool {1, 2} and step {2, 3}: 2 is synced, 3
        // added, 1 deleted.
        List<Integer> allSegmentIds = RedactSegmentPool.getInstance().findFaceRedactSegmentsId();

        if (step != null && step.segments != null) {
            for (RedactSegment<FaceRedactInfo> segmentData : step.segments) {
                boolean found = false;
                for (Integer segmentId : allSegmentIds) {
                    if (segmentData.id == segmentId) {
                        syncSegment(segmentData);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    addSegmentCopy(segmentData);
                }
            }

            for (Integer segmentId : allSegmentIds) {
                if (!step.hasId(segmentId)) {
                    deleteSegment(segmentId);
                }
            }

            // The shape mode is restored to the renderer and to the shape group's remembered
            // position, and the shape sub tab is reselected only if that group is on screen.
            editor.getFaceRedactRenderer().setShapeMode(step.shapeMode);
            menuScrollPositions.put(0, step.shapeMode);
            if (mainMenuIndex == 0) {
                subMenuAdapter.selectTab(faceTabs.get(0).subMenuBeans.get(step.shapeMode));
            }
            setPlaybackEnabled(isVisible());
            commitEdit();
            return;
        }

        // A null step or one without segments means no face edits, so every face segment is
        // deleted.
        for (Integer segmentId : allSegmentIds) {
            deleteSegment(segmentId);
        }
        setPlaybackEnabled(isVisible());
        commitEdit();
    }

    private void setSegmentSelection(int selectedFaceIndex, boolean selected, int progress) {
        List<Integer> segments = RedactSegmentPool.getInstance().findFaceRedactSegmentsId(selectedFaceIndex);
        // The same progress value, −1 at every call here, is forwarded with the ids of all
        // segments of that face.
        activity.getStepInfoView().showSegments(segments, selected, progress);
    }

    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) {
            return;
        }
        // Press-and-hold compare: face edits stop rendering while pressed and resume on release;
        // other actions are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.getFaceRedactRenderer().setFaceEnabledAsync(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.getFaceRedactRenderer().setFaceEnabledAsync(true);
        }
    }

    @Override
    public void onSeekProgress(long startTimeUs, long positionUs, long endTimeUs, long maxDistanceUs) {
        // Rectangles follow seeking only when the toggle is clear and the panel is shown; the
        // check is repeated on the UI thread because state may change before the post runs.
        if (ViewUtil.pollToggle() || !isVisible() || isActivityFinished()) {
            return;
        }

        ThreadUtil.runOnUiThread(() -> {
            if (isActivityFinished() || !isVisible()) {
                return;
            }
            updateFaceRects(startTimeUs);
        });
    }

    @Override
    public void onPlayProgress(long selectedId, long currentId, long currentStartTime, long currentEndTime, long totalDurationUs, boolean dragging) {
        if (ViewUtil.pollToggle() || !isVisible() || isActivityFinished()) {
            return;
        }

        // currentId is passed to updateFaceRects as the time.
        ThreadUtil.runOnUiThread(() -> updateFaceRects(currentId));
    }

    @Override
    public String[] collectProLogs(List<String> out, List<String> unlockOut, boolean inEditPage) {
        // For each segment and group, one pay page entry and one unlock entry are added at the
        // first sub tab with a non-default value not already recorded, then the next group is
        // checked. Free groups are included. editTab dedupes sub tab ids only, so a group can
        // appear more than once when different segments edit different sub tabs.
        String prefix = inEditPage ? "paypage_%s" : "paypage_pop_%s";
        String unlockPrefix = inEditPage ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";
        List<RedactSegment<FaceRedactInfo>> allSegments = RedactSegmentPool.getInstance().getFaceRedactSegmentList();
        boolean[] editTab = new boolean[ReshapeType.values().length];

        for (RedactSegment<FaceRedactInfo> segment : allSegments) {
            if (segment.editInfo == null) {
                continue;
            }

            for (TabBean mainTab : faceTabs) {
                List<TabBean> subTabs = (List<TabBean>) mainTab.subMenuBeans;
                if (subTabs == null) {
                    continue;
                }

                for (TabBean subTab : subTabs) {
                    if (editTab[subTab.id] || segment.editInfo.isDefaultValue(subTab.id)) {
                        continue;
                    }
                    editTab[subTab.id] = true;
                    out.add(String.format(prefix, mainTab.innerName));
                    unlockOut.add(String.format(unlockPrefix, mainTab.innerName));
                    break;
                }
            }
        }

        // The return value is a single fixed label regardless of what was collected.
        return new String[]{"视频_五官"};
    }

    @Override
    public int getBaseMode() {
        return 1;
    }

    @Override
    protected int getStepType() {
        return RedactType.FACE;
    }
}
