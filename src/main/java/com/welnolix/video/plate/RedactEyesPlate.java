/*
 * Lets the user brighten, sharpen, whiten and recolor eyes over time ranges of a video, one face
 * at a time. Each range is a RedactSegment holding EyesRedactInfo intensities from 0 to 1, kept in
 * RedactSegmentPool and tagged with a face index; RedactStatus.selectedFace is shared global state
 * that decides whose segments are shown, selected and edited. A tab picks which intensity the seek
 * bar drives; touching the bar selects or creates the segment under the playhead, and releasing it
 * snapshots all eyes segments into an EyesRedactStep on a local StepStacker for undo and redo.
 * Per-time face data drives the no-face tip, the multi-face button and the face-rect overlay.
 * Whiten and vivid usage feeds a pro flag that is reported to the activity and returned by
 * isProUsed.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.device.StatsReporter;
import app.util2.FaceRectUtil;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;
import app.device2.ViewUtil;
import app.dialog.MessageDialog;
import app.video.decode.FaceDataUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.FaceDataParser;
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
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.EyesRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.EyesRedactStep;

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

public class RedactEyesPlate extends SeekBarPlate {
    private int copyCount = 5;
    @BindView(R.id.iv_add)
    ImageView segmentAddIv;
    @BindView(R.id.iv_delete)
    ImageView segmentDeleteIv;
    @BindView(R.id.rv_menus)
    SpeedRecyclerView menusRv;
    @BindView(R.id.iv_multi_face)
    ImageView multiFaceIv;

    /**
     * Four tabs whose ids 130 to 133 act as keys in syncSeekBar, applyProgress and
     * refreshProUsage: 130 brighten, 131 detail, 132 whiten, 133 vivid (whose inner name is
     * "color").
     */
    private List<TabBean> tabBeans;
    private TabAdapter tabAdapter;

    private TabBean selectedTab;
    /**
     * Segment whose intensities applyProgress writes and that the delete action removes; null
     * means the seek bar has no target and the delete button is disabled.
     */
    private RedactSegment<EyesRedactInfo> selectedSegment;
    /**
     * Undo history that lives while the plate is open: seeded in onShow with the activity's last
     * eyes step, added to by pushEyesStep, and emptied by clearLastStep on done and by onBack.
     */
    private StepStacker stepStacker = new StepStacker();
    /**
     * True when a segment uses a pro effect and TabUnlocks.isAllUnlocked() is false; recomputed by
     * refreshStateAndNotify and refreshCanSave, returned by isProUsed.
     */
    private boolean canSave;
    private MessageDialog menuDialog;
    /**
     * When true, applyFaceDetection returns at once; every assignment shown sets it to false, so
     * face updates run unless it is set elsewhere.
     */
    private boolean skipFaceUpdate;
    /**
     * Makes applyFaceRects start an area selection at most once per plate instance.
     */
    private boolean rectsLoaded;

    /**
     * Counter that cancels delayed overlay toggles: scheduleMultiFaceToggle captures a new value,
     * and the multi-face click bumps it, so a click made before the 500 ms timer fires makes that
     * timer do nothing.
     */
    private int faceRequestId;
    /**
     * Same cancellation counter for the delayed overlay close posted by copyAdAssets; only the
     * most recent call's runnable acts.
     */
    private int assetRequestId;

    public RedactEyesPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Builds the four tabs in display order and attaches the horizontal menu list; the fourth
     * constructor argument is true only for whiten and vivid, the two tabs refreshProUsage treats
     * as pro.
     */
    private void initTabs() {
        tabBeans = new ArrayList<>(4);
        TabBean tabBean = new TabBean(
                130,
                getStringRes(R.string.brighteye),
                R.drawable.brighteye_2,
                false, "brighteye");
        tabBeans.add(tabBean);
        TabBean tabBean1 = new TabBean(
                131,
                getStringRes(R.string.details),
                R.drawable.details,
                false, "details");
        tabBeans.add(tabBean1);
        TabBean tabBean2 = new TabBean(
                132,
                getStringRes(R.string.whiten),
                R.drawable.whiten,
                true, "whiten");
        tabBeans.add(tabBean2);
        TabBean tabBean3 = new TabBean(
                133,
                getStringRes(R.string.vivid),
                R.drawable.vivid,
                true, "color");
        tabBeans.add(tabBean3);
        // The adapter reports clicks to tabClickListener, which sets selectedTab; nothing is
        // selected until onShow selects position 0.
        tabAdapter = new TabAdapter();
        tabAdapter.setItemMargin(16);
        tabAdapter.setProVisible(true);
        tabAdapter.setItems(tabBeans);
        tabAdapter.setOnItemClickListener(tabClickListener);
        menusRv.setLayoutManager(new SpeedLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(tabAdapter);
    }

    /**
     * Hands the newest local step to the activity's history, then empties the local stack. The
     * reference check stops a duplicate: if nothing was edited, the top is the same object
     * pushCurrentStep took from activity.peekStep, so nothing is pushed.
     */
    private void clearLastStep() {
        BasicsRedactStep step = stepStacker.peekCurrent();
        stepStacker.clear();
        if (step != null && step != activity.peekStep(RedactType.EYES)) {
            activity.pushStep(step);
        }
    }

    private void initMultiFaceButton() {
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
            List<Float> coords = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < coords.size() / 6; i++) {
                int base = i * 6;
                canvas.drawLine(coords.get(base), coords.get(base + 1), coords.get(base + 2),
                        coords.get(base + 3), paint);
                canvas.drawLine(coords.get(base + 2), coords.get(base + 3), coords.get(base + 4),
                        coords.get(base + 5), paint);
                canvas.drawLine(coords.get(base), coords.get(base + 1), coords.get(base + 4),
                        coords.get(base + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Toggles the face overlay. Bumping faceRequestId first cancels any pending toggle from
        // scheduleMultiFaceToggle, so a manual click and the timer cannot both flip the state.
        multiFaceIv.setOnClickListener(v -> {
            faceRequestId++;
            skipFaceUpdate = false;
            if (!multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();
                // Turning the overlay on pauses playback and resets zoom so the face rects line up
                // with the still frame, then reloads them through applyFaceDetection using
                // editor.getDuration() as the time.
                applyFaceDetection(editor.getDuration());
            } else {
                multiFaceIv.setSelected(false);
                // Turning it off clears the rects and hides the use tip.
                activity.getMultiHumanMarkView().setRects(null);
                activity.showUseTip(false, null);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initHumanSelectListener() {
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
                        int alpha = blended.alpha << 24;
                        pixels[808] = blended.red << 16 | alpha | blended.green << 8 | blended.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor pixel = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float dist = Vector2.distance(i, j, half, half);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor(
                                (color1.red + color2.red + color3.red + color4.red) / 4,
                                (color1.green + color2.green + color3.green + color4.green) / 4,
                                (color1.blue + color2.blue + color3.blue + color4.blue) / 4,
                                (color1.alpha + color2.alpha + color3.alpha + color4.alpha) / 4);
                        float ratio = dist / radius;
                        pixel.red = (int) (pixel.red * ratio);
                        pixel.green = (int) (pixel.green * ratio);
                        pixel.blue = (int) (pixel.blue * ratio);
                        float averageRed = average.red;
                        float inverse = 1.0F - ratio;
                        int red = average.red = (int) (averageRed * inverse);
                        int green = average.green = (int) (average.green * inverse);
                        int blue = average.blue = (int) (average.blue * inverse);
                        pixel.red += red;
                        pixel.green += green;
                        pixel.blue += blue;
                    }
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // pos is the index of the tapped face. Every tap hides the tip and schedules the overlay
        // to close; the face changes only when pos is non-negative and differs from the current
        // face.
        activity.getMultiHumanMarkView().setHumanSelectListener(pos -> {
            skipFaceUpdate = false;
            activity.showUseTip(false, null);
            scheduleMultiFaceToggle();
            if (pos >= 0 && RedactStatus.selectedFace != pos) {
                activity.pauseVideo();
                // The old face's segments are hidden before RedactStatus.selectedFace changes,
                // because setSegmentsVisible looks segments up by face index.
                setSegmentsVisible(RedactStatus.selectedFace, false, -1);
                setSegmentsVisible(pos, true, -1);
                RedactStatus.selectedFace = pos;
                selectedSegment = null;
                activity.getMultiHumanMarkView().setSelectRect(pos);
                // The selection is cleared and looked up again for the new face at the playhead,
                // and the face switch is saved as a step, since EyesRedactStep records the person
                // that restoreStep later switches back to.
                selectSegmentAt(currentTime());
                updateControls();
                pushEyesStep();
            }
        });
    }

    /**
     * Closes or reopens the overlay 500 ms later by simulating a click on the multi-face button.
     */
    private void scheduleMultiFaceToggle() {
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
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // The runnable acts only if this is still the latest request, the plate is visible and the
        // activity is alive. Two quick calls give ids 1 and 2, so only the second timer clicks.
        int requestId = ++faceRequestId;
        ThreadUtil.postDelayed(() -> {
            if (isVisible() && !isActivityFinished() && requestId == faceRequestId) {
                multiFaceIv.callOnClick();
            }
        }, 500L);
    }

    /**
     * Keeps the delete button and seek bar in line with the current selection; call it after any
     * change to selectedSegment or selectedTab.
     */
    private void updateControls() {
        segmentDeleteIv.setEnabled(selectedSegment != null);
        syncSeekBar();
    }

    /**
     * Shows the selected tab's intensity on the bar. No tab hides the bar; no segment shows 0. The
     * value is intensity times getMax(), so with max 100 an intensity of 0.35 shows as 35;
     * applyProgress divides by 100, so the two agree when the max is 100.
     */
    private void syncSeekBar() {
        if (selectedTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);
        if (selectedSegment == null) {
            seekBar.setProgress(0);
        } else {
            if (selectedTab.id == 130) {
                seekBar.setProgress((int) (selectedSegment.editInfo.brightenIntensity * seekBar.getMax()));
            } else if (selectedTab.id == 131) {
                seekBar.setProgress((int) (selectedSegment.editInfo.detailIntensity * seekBar.getMax()));
            } else if (selectedTab.id == 132) {
                seekBar.setProgress((int) (selectedSegment.editInfo.whitenIntensity * seekBar.getMax()));
            } else if (selectedTab.id == 133) {
                seekBar.setProgress((int) (selectedSegment.editInfo.colorIntensity * seekBar.getMax()));
            }
        }
    }

    private void updateUndoRedo() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * After a segment is chosen on the timeline, moves the playhead into it when it lies outside.
     * scrollSeekBarClamped gets the current time plus the segment bounds, so a time before the
     * start lands at the start.
     */
    private void seekToSegment() {
        if (selectedSegment == null || editor == null) {
            return;
        }
        long time = activity.getStepInfoView().getCurrentTime();
        if (selectedSegment.isTimeInSegment(time)) {
            return;
        }
        activity.getStepInfoView().scrollSeekBarClamped(time,
                selectedSegment.startTime, selectedSegment.endTime);
    }

    /**
     * Adds a segment at the playhead; nothing happens until the editor exists.
     */
    private View.OnClickListener addClickListener = v -> {
        if (editor == null) {
            return;
        }
        long delayMillis = 500L;
        ThreadUtil.postDelayed(() -> {
            if (!isActivityFinished() && !isVisible()) {
            }
        }, delayMillis);
        // The controls are refreshed only when a segment was actually added, because a failed add
        // leaves the selection unchanged.
        if (addSegmentAtCurrentTime()) {
            updateControls();
        }
    };

    /**
     * Creates a segment for the selected face from the playhead up to the next segment of that
     * face, or up to editor.getPosition() when none follows. Returns false and shows a toast when
     * the free gap is too short.
     */
    private boolean addSegmentAtCurrentTime() {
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
                        int alpha = blended.alpha << 24;
                        pixels[808] = blended.red << 16 | alpha | blended.green << 8 | blended.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor pixel = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float dist = Vector2.distance(i, j, half, half);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor(
                                (color1.red + color2.red + color3.red + color4.red) / 4,
                                (color1.green + color2.green + color3.green + color4.green) / 4,
                                (color1.blue + color2.blue + color3.blue + color4.blue) / 4,
                                (color1.alpha + color2.alpha + color3.alpha + color4.alpha) / 4);
                        float ratio = dist / radius;
                        pixel.red = (int) (pixel.red * ratio);
                        pixel.green = (int) (pixel.green * ratio);
                        pixel.blue = (int) (pixel.blue * ratio);
                        float averageRed = average.red;
                        float inverse = 1.0F - ratio;
                        int red = average.red = (int) (averageRed * inverse);
                        int green = average.green = (int) (average.green * inverse);
                        int blue = average.blue = (int) (average.blue * inverse);
                        pixel.red += red;
                        pixel.green += green;
                        pixel.blue += blue;
                    }
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        long startTime;
        // When shouldAutoAdd accepts this face's segment id list, the new segment starts at 0
        // instead of at the playhead.
        if (shouldAutoAdd(RedactSegmentPool.getInstance().findEyesRedactSegmentsId(RedactStatus.selectedFace))) {
            startTime = 0L;
        } else {
            startTime = activity.getStepInfoView().getCurrentTime();
        }
        long duration = editor.getPosition();
        RedactSegment nextSegment = RedactSegmentPool.getInstance()
                .findNextEyesRedactSegment(startTime, RedactStatus.selectedFace);
        long endTime;
        // Ending at the next segment's start keeps one face's segments from overlapping. Example:
        // playhead at 2,000,000 and next start at 2,050,000 leaves 50,000, below the 100,000
        // limit, so the toast shows and nothing is added.
        if (nextSegment != null) {
            endTime = nextSegment.startTime;
        } else {
            endTime = duration;
        }
        // a new segment needs at least 0.1 s of free time
        if (endTime - startTime < 100000.0) {
            ToastHelper.show(String.format(getStringRes(R.string.string_0068), Double.valueOf(0.1)));
            return false;
        }
        RedactSegment<EyesRedactInfo> containSegment = RedactSegmentPool.getInstance()
                .findContainTimeEyesRedactSegment(startTime, RedactStatus.selectedFace);
        RedactSegment<EyesRedactInfo> newSegment;
        // Inside an existing segment, the new one copies its settings via copy(false) and only
        // takes new bounds; otherwise it starts with all four intensities at 0 and targets the
        // selected face.
        if (containSegment != null) {
            newSegment = containSegment.copy(false);
            newSegment.startTime = startTime;
            newSegment.endTime = endTime;
        } else {
            newSegment = new RedactSegment<>();
            newSegment.startTime = startTime;
            newSegment.endTime = endTime;
            EyesRedactInfo info = new EyesRedactInfo();
            info.targetIndex = RedactStatus.selectedFace;
            info.brightenIntensity = 0.0F;
            info.detailIntensity = 0.0F;
            info.whitenIntensity = 0.0F;
            info.colorIntensity = 0.0F;
            newSegment.editInfo = info;
        }
        // The new segment goes into the pool and onto the timeline highlighted, then becomes the
        // selection the seek bar edits.
        RedactSegmentPool.getInstance().addEyesRedactSegment(newSegment);
        activity.getStepInfoView().addSegment(newSegment.id, newSegment.startTime, newSegment.endTime,
                duration, true);
        selectedSegment = newSegment;
        return true;
    }

    /**
     * The confirm dialog is built once and reused. Its positive action reads selectedSegment when
     * clicked, not when the dialog was created.
     */
    private void showDeleteDialog() {
        if (menuDialog == null) {
            menuDialog = new MessageDialog(activity);
            menuDialog.setLayout(R.layout.panel_redact_belle);
            menuDialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onPositiveClick() {
                    if (selectedSegment == null) {
                        return;
                    }
                    // After deletion the state is saved for undo, the frame is redrawn without the
                    // effect, and pro state is recomputed because the deleted segment may have
                    // been the only whiten or vivid use.
                    deleteSegment(selectedSegment.id);
                    pushEyesStep();
                    editor.requestRender();
                    refreshState();
                }

                @Override
                public void onNegativeClick() {
                }
            });
        }
        menuDialog.show();
    }

    @Override
    protected void initViews() {
        // Only the seek bar and tabs are wired here; the add, delete and face listeners are
        // attached in onShow and the first two are detached in onHidden.
        seekBar.setSeekBarListener(seekBarListener);

        initTabs();
    }

    /**
     * Playback is paused before the confirm dialog so the selection cannot change while it is
     * open.
     */
    private View.OnClickListener deleteClickListener = v -> {
        if (selectedSegment == null) {
            return;
        }
        activity.pauseVideo();
        showDeleteDialog();
    };

    @Override
    protected int getCancelButtonId() {
        return R.id.ll_seekbar;
    }

    @Override
    protected int getSeekBarId() {
        return R.id.seekbar;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.cl_menus;
    }

    @Override
    protected int getStubId() {
        return R.id.tv_tip;
    }

    protected int getTitleViewId() {
        return R.id.tv_tab_title;
    }

    /**
     * Sends analytics when the user confirms. Segments whose targetIndex is above 2 are skipped.
     * reportedViews limits each effect's event to one per call, and eventId holds the last effect
     * matched within the current segment, for example model_eyes_whiten_done for a segment with
     * brighten and whiten.
     */
    private void reportEyesDone() {
        StatsReporter.report("eyes_done", "1.4.0", "v_");

        List<RedactSegment<EyesRedactInfo>> eyesRedactSegmentList = RedactSegmentPool.getInstance()
                .getEyesRedactSegmentList();
        int[] indexCounts = new int[3];
        List<Integer> reportedViews = new ArrayList<>(3);
        for (RedactSegment<EyesRedactInfo> eyesRedactSegment : eyesRedactSegmentList) {
            if (eyesRedactSegment.editInfo.targetIndex > 2) {
                continue;
            } else {
                indexCounts[eyesRedactSegment.editInfo.targetIndex]++;
            }
            String eventId = null;
            if (!reportedViews.contains(130)
                    && eyesRedactSegment.editInfo.editBrighten()) {
                reportedViews.add(130);
                String key = "brighteye";
                eventId = String.format("model_%s_done", "eyes_" + key, "v_");
                StatsReporter.report(String.format("eyes_%s_done", key), "2.0.0", "v_");
            }
            if (!reportedViews.contains(131)
                    && eyesRedactSegment.editInfo.editDetail()) {
                reportedViews.add(131);
                String key = "details";
                StatsReporter.report(String.format("eyes_%s_done", key), "2.0.0", "v_");
                eventId = String.format("model_%s_done", "eyes_" + key, "v_");
            }
            if (!reportedViews.contains(132)
                    && eyesRedactSegment.editInfo.editWhiten()) {
                reportedViews.add(132);
                String key = "whiten";
                StatsReporter.report(String.format("eyes_%s_done", key), "2.0.0", "v_");
                eventId = String.format("model_%s_done", "eyes_" + key, "v_");
            }
            if (!reportedViews.contains(133)
                    && eyesRedactSegment.editInfo.editColor()) {
                reportedViews.add(133);
                String key = "color";
                StatsReporter.report(String.format("eyes_%s_done", key), "2.0.0", "v_");
                eventId = String.format("model_%s_done", "eyes_" + key, "v_");
            }
            if (activity.presetVideo && eventId != null) {
                StatsReporter.report(eventId, "2.0.0", "v_");
            }
        }

        // eyes_donewithedit is sent when at least one segment with target index 0, 1 or 2 exists,
        // whether or not it changes any intensity.
        boolean edited = false;
        for (int i = 0; i < 3; i++) {
            if (indexCounts[i] != 0) {
                edited = true;
            }
        }

        if (edited) {
            StatsReporter.report("eyes_donewithedit", "2.0.0", "v_");
        }
    }

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {

        // only every other progress callback is applied
        private int skipToggle = 0;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Example: the first call sets skipToggle to 1 and applies, the second sets it to 0
            // and returns, the third applies again.
            if ((skipToggle = ++skipToggle % 2) == 0) {
                return;
            }

            applyProgress(progress);
        }

        // Before a drag there must be a target segment: the one under the playhead is selected, or
        // a click on the add button creates one, which can fail when the free gap is under 0.1 s.
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            activity.setTopBarEnabled(true);
            if (selectedSegment != null) {
                return;
            }
            if (editor != null) {
                boolean selected = selectSegmentAt(currentTime());
                if (selected) {
                    updateControls();
                } else {
                    segmentAddIv.callOnClick();
                }
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // The final progress is applied again here because the alternate skipping in
            // onProgressChanged can drop the last value of a drag.
            applyProgress(seekBar.getProgress());
            activity.setTopBarEnabled(false);

            // A null selection means no segment could be found or made, so the bar snaps back to
            // 0; otherwise the edit is saved for undo and pro state is refreshed.
            if (selectedSegment == null) {
                syncSeekBar();
                return;
            }
            pushEyesStep();
            refreshState();
        }
    };

    /**
     * Makes the pool match a step. Existing ids are updated in place, ids only in the step are
     * added, and pool ids missing from the step are deleted; a null step or null segment list
     * deletes them all. restoreStep runs first so the face matches the step.
     */
    private void applyStep(EyesRedactStep step) {
        restoreStep(step);
        // The id list is taken before any change, so segments added in the loop below are not
        // deleted again by the removal pass.
        List<Integer> sr = RedactSegmentPool.getInstance().findEyesRedactSegmentsId();
        if (step != null && step.segments != null) {
            for (RedactSegment<EyesRedactInfo> segment : step.segments) {
                boolean modified = false;
                for (int oldId : sr) {
                    if (segment.id == oldId) {
                        updateSegment(segment);
                        modified = true;
                        break;
                    }
                }
                if (!modified) {
                    addSegment(segment);
                }
            }

            for (int oldId : sr) {
                if (!step.hasId(oldId)) {
                    deleteSegment(oldId);
                }
            }
            // Visible plates enable all renderer effects; hidden plates enable only effects some
            // segment still uses.
            applyIntensityFlags(isVisible());
            editor.requestRender();
        } else {
            for (int oldId : sr) {
                deleteSegment(oldId);
            }
            applyIntensityFlags(isVisible());
            editor.requestRender();
        }
    }

    private void restoreStep(EyesRedactStep step) {
        if (copyCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0) {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream mInput = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream mOutput = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = mInput.read(buffer)) != -1) {
                        mOutput.write(buffer, 0, size);
                    }
                    mOutput.flush();
                    mInput.close();
                    mOutput.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // A null step counts as face 0. When the face already matches there is nothing to do, and
        // a hidden plate only updates the global index.
        int person;
        if (step != null) {
            person = step.person;
        } else {
            person = 0;
        }
        if (person == RedactStatus.selectedFace) {
            return;
        }
        if (!isVisible()) {
            RedactStatus.selectedFace = person;
            return;
        }
        activity.pauseVideo();
        activity.resetZoom();
        // Swaps which face's segments are shown, opens the overlay on the new face, and toasts a
        // one-based face number, so person 0 shows as 1.
        setSegmentsVisible(RedactStatus.selectedFace, false, -1);
        setSegmentsVisible(person, true, -1);
        RedactStatus.selectedFace = person;
        multiFaceIv.setSelected(true);
        applyFaceDetection(editor.getDuration());
        activity.getMultiHumanMarkView().setHaveMaskBg(false);
        String tip = String.format(getStringRes(R.string.string_0410), Integer.valueOf(person + 1));
        activity.showToast(true, tip);
        // The selection is cleared since it belonged to the old face; copyAdAssets then schedules
        // the overlay and toast to close after 500 ms.
        selectedSegment = null;
        copyAdAssets();
    }

    /**
     * Writes a step's intensities and bounds into the pool segment with the same id and moves it
     * on the timeline; applyStep calls it only for ids it found in the pool. The bar is resynced
     * when it is the selected segment.
     */
    private void updateSegment(RedactSegment<EyesRedactInfo> segment) {
        RedactSegment<EyesRedactInfo> poolSegment = RedactSegmentPool.getInstance().findEyesRedactSegment(segment.id);
        poolSegment.editInfo.updateIntensity(segment.editInfo);
        poolSegment.startTime = segment.startTime;
        poolSegment.endTime = segment.endTime;
        activity.getStepInfoView().modifySegment(segment.id, segment.startTime, segment.endTime);
        if (selectedSegment != null && segment.id == selectedSegment.id) {
            syncSeekBar();
        }
    }

    private void addSegment(RedactSegment<EyesRedactInfo> segment) {
        // The pool receives segment.copy(true) rather than the step's own object. On the timeline
        // it is highlighted only when it belongs to the selected face and the plate is visible.
        RedactSegmentPool.getInstance().addEyesRedactSegment(segment.copy(true));
        boolean selected = segment.editInfo.targetIndex == RedactStatus.selectedFace && isVisible();
        activity.getStepInfoView().addSegmentDetailed(segment.id, segment.startTime, segment.endTime,
                editor.getPosition(), selected, false);
    }

    @Override
    public void onUndo(BasicsRedactStep etp1, BasicsRedactStep etp2) {
        if (!isVisible()) {
            if ((etp1 != null && etp1.editType == RedactType.EYES) & (etp2 == null || etp2.editType == RedactType.EYES)) {
                applyStep((EyesRedactStep) etp2);
                refreshState();
            }
            return;
        }
        applyStep((EyesRedactStep) stepStacker.prev());
        long currentTime = currentTime();
        // After the pool changes, a selection the playhead has left is dropped and the segment
        // under the playhead, if any, is selected.
        removeSegmentIfOutside(currentTime);
        selectSegmentAt(currentTime);
        updateUndoRedo();
        refreshState();
        updateControls();
    }

    @Override
    public void onRedo(BasicsRedactStep etp) {
        if (etp != null && etp.editType != RedactType.EYES) {
            return;
        }
        if (!isVisible()) {
            applyStep((EyesRedactStep) etp);
            refreshState();
            return;
        }
        applyStep((EyesRedactStep) stepStacker.next());
        long currentTime = currentTime();
        removeSegmentIfOutside(currentTime);
        selectSegmentAt(currentTime);
        updateUndoRedo();
        refreshState();
        updateControls();
    }

    @Override
    public void onPlayProgress(long time, long startHandleValue, long endHandleValue, long originValue, long from, boolean handleStart) {
        if (ViewUtil.pollToggle() || !isVisible() || isActivityFinished()) {
            return;
        }
        ThreadUtil.runOnUiThread(() -> applyFaceDetection(startHandleValue));
    }

    @Override
    public void onSeekProgress(long ssClipOrigin, long ssInterval, long ssOrigin, long ssDuration) {
        if (ViewUtil.pollToggle() || !isVisible() || isActivityFinished()) {
            return;
        }
        // Visibility is checked again inside the runnable because the plate can be hidden before
        // the posted work runs.
        ThreadUtil.runOnUiThread(() -> {
            if (isActivityFinished() || !isVisible()) {
                return;
            }
            applyFaceDetection(ssClipOrigin);
        });
    }

    public long currentTime() {
        return activity.getStepInfoView().getCurrentTime();
    }

    @Override
    public void reportSave() {
        if (!isInflated()) {
            return;
        }
        boolean peel = false;
        boolean bf = false;
        boolean w = false;
        boolean c = false;
        for (RedactSegment<EyesRedactInfo> segment : RedactSegmentPool.getInstance().getEyesRedactSegmentList()) {
            if (segment.editInfo.editBrighten()) {
                peel = true;
            } else if (segment.editInfo.editDetail()) {
                bf = true;
            } else if (segment.editInfo.editWhiten()) {
                w = true;
            } else if (segment.editInfo.editColor()) {
                c = true;
            }
        }
        if (peel) {
            StatsReporter.report("savewith_eyes_brighteye", "2.0.0", "v_");
        }
        if (bf) {
            StatsReporter.report("savewith_eyes_details", "2.0.0", "v_");
        }
        if (w) {
            StatsReporter.report("savewith_eyes_whiten", "2.0.0", "v_");
        }
        if (c) {
            StatsReporter.report("savewith_eyes_color", "2.0.0", "v_");
        }
        if (peel || bf || w || c) {
            StatsReporter.report("savewith_eyes", "2.0.0", "v_");
        }
    }

    @Override
    public void onProStateChanged() {
        if (!isInflated()) {
            return;
        }
        refreshState();
    }

    @Override
    public boolean isProUsed() {
        return canSave;
    }

    @Override
    public void onSave() {
        if (multiFaceIv.isSelected()) {
            multiFaceIv.callOnClick();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        applyFaceRects();

        initMultiFaceButton();
        initHumanSelectListener();
        enterEditMode();
        setSegmentsVisible(RedactStatus.selectedFace, true, -1);
        selectSegmentAt(currentTime());
        updateControls();
        pushCurrentStep();
        updateUndoRedo();
        refreshStateAndNotify(true);

        segmentAddIv.setOnClickListener(addClickListener);
        segmentDeleteIv.setOnClickListener(deleteClickListener);

        // While the plate is open every renderer effect is enabled so drags show at once; the
        // first tab is selected on the first show only.
        applyIntensityFlags(true);
        if (selectedTab == null) {
            tabAdapter.selectPosition(0);
        }
        StatsReporter.report("eyes_enter", "2.0.0", "v_");
    }

    /**
     * true enables all four renderer effects. false enables an effect only if some segment has
     * that intensity above 0, skipping segments with null info, so unused effects stay off while
     * the plate is hidden.
     */
    private void applyIntensityFlags(boolean flag) {
        if (flag) {
            editor.getEyeRedactRenderer().setBrightenEnabledAsync(true);
            editor.getEyeRedactRenderer().setDetailEnabledAsync(true);
            editor.getEyeRedactRenderer().setWhitenEnabledAsync(true);
            editor.getEyeRedactRenderer().setVividEnabledAsync(true);
        } else {
            boolean randIntentBright = false;
            boolean randIntentBf = false;
            boolean randIntentW = false;
            boolean randIntentC = false;
            for (RedactSegment<EyesRedactInfo> segment : RedactSegmentPool.getInstance().getEyesRedactSegmentList()) {
                if (segment.editInfo == null) {
                    continue;
                }
                if (segment.editInfo.brightenIntensity > 0.0) {
                    randIntentBright = true;
                }
                if (segment.editInfo.detailIntensity > 0.0) {
                    randIntentBf = true;
                }
                if (segment.editInfo.whitenIntensity > 0.0) {
                    randIntentW = true;
                }
                if (segment.editInfo.colorIntensity > 0.0) {
                    randIntentC = true;
                }
            }
            editor.getEyeRedactRenderer().setBrightenEnabledAsync(randIntentBright);
            editor.getEyeRedactRenderer().setDetailEnabledAsync(randIntentBf);
            editor.getEyeRedactRenderer().setWhitenEnabledAsync(randIntentW);
            editor.getEyeRedactRenderer().setVividEnabledAsync(randIntentC);
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        prepareFaceAssets(false);
        multiFaceIv.setSelected(false);
        multiFaceIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showUseTip(false, null);
        setSegmentsVisible(RedactStatus.selectedFace, false, -1);
        selectedSegment = null;

        skipFaceUpdate = false;
        applyIntensityFlags(false);
    }

    @Override
    public void onSelect(int mode) {
        selectedSegment = RedactSegmentPool.getInstance().findEyesRedactSegment(mode);
        updateControls();
        seekToSegment();
    }

    @Override
    public void onPause() {
        if (isVisible() && !isActivityFinished()) {
            StatsReporter.report("eyes_play", "1.4.0", "v_");
        }
    }

    @Override
    public boolean isFrameReady(long time) {
        if (!isVisible()) {
            return true;
        }
        if (DiscoverData.faceInfo.get(time) == null) {
            return false;
        }
        return true;
    }

    @Override
    public void onDone() {
        clearLastStep();

        super.onDone();
        refreshState();

        reportEyesDone();
    }

    @Override
    public void onTimeChanged(long ssClipOrigin) {
        if (!isVisible()) {
            return;
        }
        if (isActivityFinished()) {
            return;
        }
        boolean removed = removeSegmentIfOutside(ssClipOrigin);
        boolean selected = selectSegmentAt(ssClipOrigin);
        if (!selected && !removed) {
            return;
        }
        updateControls();
    }

    @Override
    public void onPlayStop(long time) {
        if (isActivityFinished() || !isVisible()) {
            return;
        }
        ThreadUtil.runOnUiThread(() -> {
            applyFaceDetection(time);

            boolean selected = selectSegmentAt(currentTime());
            if (selected) {
                updateControls();
            }

            StatsReporter.report("eyes_stop", "1.4.0", "v_");
        });
    }

    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.getEyeRedactRenderer().setPaused(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.getEyeRedactRenderer().setPaused(false);
        }
    }

    @Override
    public void onProgressChanged(long time, int type) {
        if (type != 0 || !isVisible()) {
            return;
        }
        if (editor == null || activity.isPlaying()) {
            return;
        }
        if (ViewUtil.pollToggle()) {
            return;
        }
        applyFaceDetection(editor.getDuration());
    }

    @Override
    public boolean onBack() {
        boolean onBackPressed = super.onBack();
        EyesRedactStep etp = (EyesRedactStep) activity.peekStep(RedactType.EYES);
        applyStep(etp);
        stepStacker.clear();
        refreshState();
        StatsReporter.report("eyes_back", "1.4.0", "v_");
        return onBackPressed;
    }

    private void setSegmentsVisible(int personIndex, boolean visible,
                                    int speed) {
        List<Integer> ids = RedactSegmentPool.getInstance()
                .findEyesRedactSegmentsId(personIndex);
        activity.getStepInfoView().showSegments(ids, visible, speed);
    }

    private BasicsAdapter.OnItemClickListener<TabBean> tabClickListener = (position, data, fromUser) -> {
        // Choosing a tab only changes which intensity the bar shows and edits; no segment is
        // changed.
        selectedTab = data;

        StatsReporter.report("eyes_" + data.innerName, "1.4.0", "v_");
        if (activity.presetVideo) {
            StatsReporter.report("model_" + data.innerName, "1.4.0", "v_");
        }

        syncSeekBar();
        return true;
    };

    private void refreshState() {
        refreshStateAndNotify(false);
    }

    /**
     * Recomputes canSave from the pool, reports it to the activity, and redraws the tab list when
     * visible so pro badges follow usage; notify is true only on show.
     */
    private void refreshStateAndNotify(boolean notify) {
        canSave = refreshProUsage() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(35, canSave, isVisible(), notify);
        if (tabAdapter != null && isVisible()) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the activity's committed eyes step instead of the pool, so it works in onActivate
     * before the tabs exist.
     */
    private void refreshCanSave() {
        canSave = hasWhitenOrColor() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(35, canSave, isVisible(), false);
    }

    /**
     * faceInfo[0] is read as a face count: 0 shows the no-face tip, clears rects and deselects the
     * button; above 1 shows the multi-face button. The button is not hidden here, and a null
     * faceInfo shows no tip.
     */
    private void applyFaceDetection(long time) {
        if (skipFaceUpdate) {
            return;
        }
        float[] faceInfo = FaceDataUtils.getFaceInfo(time);
        boolean showNoFaceTip = false;
        if (faceInfo != null && faceInfo[0] == 0) {
            showNoFaceTip = true;
        }
        activity.showUseTip(showNoFaceTip, getStringRes(R.string.string_02d2));
        applyFaceRects();
        if (showNoFaceTip) {
            activity.getMultiHumanMarkView().setRects(null);
            if (multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(false);
            }
        } else {
            if (faceInfo != null && faceInfo[0] > 1) {
                multiFaceIv.setVisibility(View.VISIBLE);
            }
            // Rects are drawn only while the overlay is on, with the selected face marked.
            if (multiFaceIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedFace);
                activity.getMultiHumanMarkView().setRects(FaceRectUtil.stride216ToRects(faceInfo));
            }
        }
    }

    /**
     * Maps progress to an intensity by dividing by 100, so 35 becomes 0.35, and redraws. No undo
     * step is saved here; onTouchEnd does that when the drag ends.
     */
    private void applyProgress(float progress) {
        TabBean selectedTab = this.selectedTab;
        if (selectedTab == null || selectedSegment == null || editor == null) {
            return;
        }
        int id = selectedTab.id;
        if (id == 130) {
            selectedSegment.editInfo.brightenIntensity = progress / 100f;
        } else if (id == 131) {
            selectedSegment.editInfo.detailIntensity = progress / 100f;
        } else if (id == 132) {
            selectedSegment.editInfo.whitenIntensity = progress / 100f;
        } else if (id == 133) {
            selectedSegment.editInfo.colorIntensity = progress / 100f;
        }
        editor.requestRender();
    }

    /**
     * Returns true only when the selection moves to a different segment of the selected face. With
     * no segment at that time, the current selection is kept; removeSegmentIfOutside clears it.
     */
    private boolean selectSegmentAt(long targetTime) {
        RedactSegment<EyesRedactInfo> seg = RedactSegmentPool.getInstance().findContainTimeEyesRedactSegment(targetTime, RedactStatus.selectedFace);
        if (seg != null && seg != selectedSegment) {
            if (selectedSegment != null) {
                activity.getStepInfoView().showSegment(selectedSegment.id, false);
            }
            activity.getStepInfoView().showSegment(seg.id, true);
            selectedSegment = seg;
            return true;
        }
        return false;
    }

    @Override
    public void onSegmentTimeChanged(int oldStartTime, long newStartTime, long newEndTime) {
        // The first argument is compared with the selected segment's id; only a match updates the
        // bounds, moves the playhead into the segment, and saves an undo step.
        if (selectedSegment != null && selectedSegment.id == oldStartTime) {

            selectedSegment.startTime = newStartTime;
            selectedSegment.endTime = newEndTime;
            seekToSegment();
            pushEyesStep();
        }
    }

    /**
     * Returns true when the selection was dropped because the time lies outside it, telling
     * callers to refresh the controls.
     */
    private boolean removeSegmentIfOutside(long currentTime) {
        if (selectedSegment != null && !selectedSegment.isTimeInSegment(currentTime)) {
            activity.getStepInfoView().showSegment(selectedSegment.id, false);
            selectedSegment = null;
            return true;
        }
        return false;
    }

    private void deleteSegment(int segId) {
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
            List<Float> coords = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < coords.size() / 6; i++) {
                int base = i * 6;
                canvas.drawLine(coords.get(base), coords.get(base + 1), coords.get(base + 2),
                        coords.get(base + 3), paint);
                canvas.drawLine(coords.get(base + 2), coords.get(base + 3), coords.get(base + 4),
                        coords.get(base + 5), paint);
                canvas.drawLine(coords.get(base), coords.get(base + 1), coords.get(base + 4),
                        coords.get(base + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Removes the segment from the pool and timeline and clears the selection when it was the
        // deleted segment; controls are refreshed only while visible.
        RedactSegmentPool.getInstance().deleteEyesRedactSegment(segId);
        if (selectedSegment != null && selectedSegment.id == segId) {
            selectedSegment = null;
        }
        activity.getStepInfoView().removeSegment(segId);
        if (isVisible()) {
            updateControls();
        }
    }

    private void pushCurrentStep() {
        // The activity's step, which may be null, becomes the stack's base so undo can return to
        // the state on entry.
        EyesRedactStep etp = (EyesRedactStep) activity.peekStep(RedactType.EYES);
        stepStacker.push(etp);
    }

    private void pushEyesStep() {
        // Snapshots every eyes segment of every face with copy(true), plus the selected face, then
        // refreshes the undo and redo buttons.
        List<RedactSegment<EyesRedactInfo>> segments =
                RedactSegmentPool.getInstance().getEyesRedactSegmentList();
        List<RedactSegment<EyesRedactInfo>> newSegments = new ArrayList<>(segments.size());
        for (RedactSegment<EyesRedactInfo> segment : segments) {
            newSegments.add(segment.copy(true));
        }
        EyesRedactStep etp = new EyesRedactStep(RedactType.EYES, newSegments,
                RedactStatus.selectedFace);
        stepStacker.push(etp);
        updateUndoRedo();
    }

    private void enterEditMode() {
        // Shows the overlay on entry, loads the face rects, then schedules it to close after 500
        // ms through copyAdAssets.
        prepareFaceAssets(true);
        multiFaceIv.setSelected(true);
        applyFaceDetection(editor.getDuration());

        copyAdAssets();
    }

    @Override
    public void onActivate() {
        super.onActivate();
        refreshCanSave();
    }

    private void applyFaceRects() {
        // Runs only during a trial and only until a selection has started; a null rect array
        // leaves rectsLoaded false so a later call tries again. Only the first rect is used.
        if (!activity.trialing || rectsLoaded) {
            return;
        }
        if (editor == null) {
            return;
        }
        float[] rawFaceInfo = FaceDataUtils.getFaceInfo(editor.getDuration());
        RectF[] rs = FaceRectUtil.stride216ToRects(rawFaceInfo);
        if (rs == null) {
            return;
        }
        rectsLoaded = true;
        beginAreaSelection(rs[0]);
    }

    /**
     * True when any segment in the activity's committed step uses whiten or vivid; stops at the
     * first one found.
     */
    private boolean hasWhitenOrColor() {
        EyesRedactStep tpStep = (EyesRedactStep) activity.peekStep(RedactType.EYES);
        if (tpStep != null && tpStep.segments != null) {
            boolean res = false;
            for (RedactSegment<EyesRedactInfo> segment : tpStep.segments) {
                if (segment == null || segment.editInfo == null) {
                    continue;
                }
                res |= segment.editInfo.editWhiten();
                res |= segment.editInfo.editColor();
                if (res) {
                    break;
                }
            }
            return res;
        }
        return false;
    }

    private void prepareFaceAssets(boolean show) {
        if (copyCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0) {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream mInput = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream mOutput = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = mInput.read(buffer)) != -1) {
                        mOutput.write(buffer, 0, size);
                    }
                    mOutput.flush();
                    mInput.close();
                    mOutput.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // Shows or hides the face overlay in face mode; hiding also clears its rects.
        activity.getMultiHumanMarkView().setVisibility(show ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(true);
        if (!show) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    private void copyAdAssets() {
        if (copyCount > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] fileNames;
            try {
                fileNames = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File mWorkingPath = new File("file://ad/");
            //if this directory does not exists, make one.
            if (!mWorkingPath.exists()) {
                if (!mWorkingPath.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            OutputStream out = null;
            InputStream in = null;
            for (String fileName : fileNames) {
                try {
                    if (!fileName.contains(".")) {
                        String dirName = "file://ad/" + fileName + "/";
                        continue;
                    } else {
                        File outFile = new File(mWorkingPath, fileName);
                        //如果文件存在了,就不再操作
                        if (outFile.exists()) {
                            continue;
                        }
                        in = assets.open("ad/" + fileName);
                        out = new FileOutputStream(outFile);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        out.close();
                        in = null;
                        out = null;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--copyCount > 5) {
            copyCount = 5;
        }
        // After 500 ms the latest call closes the overlay, hides the toast, clears the rects and
        // turns the mask background back on, unless the plate was hidden or the activity finished
        // first.
        int requestId = ++assetRequestId;
        ThreadUtil.postDelayed(() -> {
            if (!isVisible() || isActivityFinished()) {
                return;
            }
            if (requestId != assetRequestId) {
                return;
            }
            multiFaceIv.setSelected(false);
            activity.showToast(false, null);
            activity.getMultiHumanMarkView().setRects(null);
            activity.getMultiHumanMarkView().setHaveMaskBg(true);
        }, 500L);

    }

    /**
     * Marks each pro tab used when any segment uses its effect; non-pro tabs are reset to unused.
     * Returns false before initTabs runs.
     */
    private boolean refreshProUsage() {
        if (tabBeans == null) {
            return false;
        }
        List<RedactSegment<EyesRedactInfo>> eyesRedactSegmentList = RedactSegmentPool.getInstance()
                .getEyesRedactSegmentList();
        boolean used = false;
        for (TabBean tabBean : tabBeans) {
            if (!tabBean.pro) {
                tabBean.usedPro = false;
                continue;
            }

            tabBean.usedPro = false;
            for (RedactSegment<EyesRedactInfo> eyesRedactSegment : eyesRedactSegmentList) {
                if (tabBean.id == 132
                        && eyesRedactSegment.editInfo.editWhiten()) {
                    tabBean.usedPro = true;
                    break;
                }
                if (tabBean.id == 133
                        && eyesRedactSegment.editInfo.editColor()) {
                    tabBean.usedPro = true;
                    break;
                }
            }
            used |= tabBean.usedPro;
        }
        return used;
    }

    @Override
    public String[] collectProLogs(List<String> unlockSids, List<String> proSidTempList, boolean fullScreen) {
        // Builds analytics templates: without full screen "pop_" is inserted, so the unlock
        // template becomes "paypage_pop_%s_unlock" and formats to "paypage_pop_whiten_unlock".
        String proSidTemplate = "paypage_";
        String unlockSidTemplate = "paypage_";
        if (!fullScreen) {
            proSidTemplate += "pop_";
            unlockSidTemplate += "pop_";
        }
        proSidTemplate = proSidTemplate + "%s";
        unlockSidTemplate = unlockSidTemplate + "%s" + "_unlock";

        boolean add = false;
        boolean color = false;
        for (RedactSegment<EyesRedactInfo> item : RedactSegmentPool.getInstance().getEyesRedactSegmentList()) {
            if (!item.editInfo.editWhiten() && !add) {
                add = true;
            }
            if (!item.editInfo.editColor() && !color) {
                color = true;
            }
        }
        if (add) {
            unlockSids.add(String.format(proSidTemplate, "whiten"));
            proSidTempList.add(String.format(unlockSidTemplate, "whiten"));
        }
        if (color) {
            unlockSids.add(String.format(proSidTemplate, "color"));
            proSidTempList.add(String.format(unlockSidTemplate, "color"));
        }

        return new String[]{"视频_眼睛"};
    }

    @Override
    public int getBaseMode() {
        return 1;
    }

    @Override
    protected int getStepType() {
        return RedactType.EYES;
    }
}
