/*
 * Lets the user drag strokes on one chosen face in a video to push its contour. Each stroke is
 * stored as normalized data inside time segments and passed to the editor's slim-face filter. When
 * the panel opens, it looks for a frame with a face, searching in the background if the current
 * frame has none. It then shows the multi-face picker, and after a pick or a short delay it closes
 * the picker and frames the selected face. At the start of a drag it makes sure there is an
 * editing segment, and on success it records the stroke with that face's landmarks. A local
 * StepStacker holds segment snapshots for undo and redo, restoreStep matches the shared segment
 * pool to a snapshot, and onDone hands the newest snapshot to the activity. The static
 * RedactStatus.selectedFace picks the face everywhere, and opVersion lets a pending delayed commit
 * drop itself when a newer face-mode change has happened.
 */
package com.welnolix.video.plate;

import app.beauty2.TutorialType;

import discover.TimeUtil;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.BindViews;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.info.ManualSlimFaceInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.ManualSlimFaceStep;
import com.welnolix.video.view.operate.specific.ManualSlimFaceControlView;

import app.discover.CacheManager;

import facedata.FaceFrame;

import app.media2.SkinStatTracker;

import java.util.ArrayList;
import java.util.List;

import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import app.util6.LandmarkGeometry;
import app.util6.GeometryUtils;
import app.util6.Logger;

import analytics.events.EventLogger;

import app.util2.ViewVisibility;

import landmark.ContourHelper;

public class FaceManualSlimPlate extends BaseRedactPlate {
    /**
     * Five views whose selected state marks the current brush size, indexed the same way as the
     * radii array and faceIndex.
     */
    @BindViews({R.id.ll_slim_small, R.id.ll_slim_small2, R.id.ll_slim_small3, R.id.ll_slim_small4, R.id.ll_slim_small5,})
    List<View> circleViews;

    @BindView(R.id.multi_face_iv)
    ImageView multiFaceIv;
    /**
     * Click targets for brush sizes; bindTouchCircles maps each one's list position to a brush
     * index.
     */
    @BindViews({R.id.iv_edit_m, R.id.iv_edit_s, R.id.iv_edit_b, R.id.iv_edit_xb, R.id.ll_slim_small5,})
    List<View> touchCircleViews;
    @BindView(R.id.control_layout)
    FrameLayout controlLayout;

    /**
     * Created once by initControlView; later methods call it without a null check, so initViews
     * must have run with a non-null editor before the panel is used.
     */
    private ManualSlimFaceControlView controlView;
    /**
     * Index into radii and circleViews for the current brush, not a face index; it starts at 0 and
     * bindTouchCircles moves it to 2.
     */
    private int faceIndex;
    //各级笔刷大小
    private float[] radii = {30, 40, 50, 60, 70};

    /**
     * Cached by updateEditState and returned by isProUsed; it is true only for non-pro users with
     * at least one effective stroke.
     */
    private boolean hasEffect;
    /**
     * Set once a face frame is found or the background face search ends; updateDrawPermission
     * needs it to allow drawing.
     */
    private boolean canEdit;
    /**
     * True while the face picker is open; it blocks drawing and makes both step callbacks return
     * early.
     */
    private boolean multiFaceActive;

    private RedactSegment editingSegment; //当前可编辑段落
    /**
     * Kept so selectSegmentAtTime can turn off the old highlight and report no change when the
     * same segment is found again.
     */
    private RedactSegment hoveredSegment; //当前选中的段落
    /**
     * Set by applyFaceRect while an area selection runs and cleared by disableTouch or a failed
     * selection; it blocks drawing and step callbacks.
     */
    private boolean operating;
    /**
     * Undo history local to this panel: onShow seeds it with the activity's step, every stroke or
     * face pick pushes a snapshot, and onDone and onBack clear it.
     */
    private StepStacker stepStacker = new StepStacker();

    /**
     * Segment list shared through RedactSegmentPool, so every add, update and delete here changes
     * the pool directly.
     */
    private RedactSegmentWrapper segmentWrapper;
    /**
     * Last seek target, -1 until the first onSeek; onTimeChanged then uses it instead of the
     * reported time.
     */
    private long lastPlayTime = -1;
    /**
     * Bumped by every face-mode change. scheduleDelayedCommit keeps a copy, and its delayed commit
     * runs only if no bump happened during the wait.
     */
    private int opVersion = 0;
    private final ManualSlimFaceControlView.OnSlimFaceOperateListener operateListener = new ManualSlimFaceControlView.OnSlimFaceOperateListener() {
        // At drag start, first opens a fresh ManualInfo if the last one already has an effect.
        // Without an editing segment, it highlights and reuses the segment that holds the current
        // time for the selected face and calls startNewManualInfo again, since the first call had
        // no segment. If no segment holds that time, it creates one through addNewSegment.
        @Override
        public void onOperating() {
            startNewManualInfo();
            if (editingSegment != null) {
                activity.pauseVideo();
            } else {
                selectSegmentAtCurrentTime();
                RedactSegment segment = segmentWrapper.findContainTimeSegment(editor.getDuration(), RedactStatus.selectedFace);
                if (segment != null) {
                    editingSegment = segment;
                    startNewManualInfo();
                    activity.pauseVideo();
                } else {
                    addNewSegment();
                }
            }
        }


        // The points and brush width are in rotated-video pixels, because applyManualSlim divides
        // them by the video size. A failed drag only shows a toast and records nothing.
        @Override
        public void onOperateDone(boolean isSuccess, float brushWidth, PointF startPoint, PointF endPoint) {
            if (isSuccess) {
                applyManualSlim(startPoint, endPoint, brushWidth);
            } else {
                activity.showTimedToast(true, getStringRes(R.string.operate_failed));
            }
        }
    };

    public FaceManualSlimPlate(RedactActivity activity) {
        super(activity);
        // Taken once from the singleton pool, so this panel and the rest of the editor work on the
        // same segment list.
        segmentWrapper = RedactSegmentPool.getInstance().getManualSlimFaceSegments();
    }

    @Override
    public boolean isProUsed() {
        return hasEffect;
    }

    /**
     * Playback has stopped, so drawing may be allowed again; face data is then reloaded for the
     * paused time.
     */
    @Override
    public void onPlayStop(long time) {
        super.onPlayStop(time);
        activity.pauseVideo();
        updateDrawPermission();
        refreshFromCurrentTime();
    }

    /**
     * Reapplies the activity's stored step to the pool without face switching, enables the filter
     * only if some stroke has an effect, and updates pro state without applying it to the editor.
     */
    @Override
    public void onActivate() {
        super.onActivate();
        restoreCurrentStep();
        updateEffectFlag(false);
        updateEditState(false);
    }

    /**
     * Reverses onShow: hides the picker and the control view, gives gestures back to the activity,
     * resets zoom, and leaves the filter on only if an effect exists.
     */
    @Override
    protected void onHidden() {
        super.onHidden();
        hideMultiFace();
        controlView.setVisibility(View.INVISIBLE);
        controlView.release();
        multiFaceIv.setSelected(false);
        multiFaceIv.setVisibility(View.INVISIBLE);
        activity.getTouchTracker().setGestureEnabled(true);
        activity.resetZoom();
        hoveredSegment = null;
        updateEffectFlag(false);
    }

    @Override
    public void onPlayStart() {
        super.onPlayStart();
        updateEditState(true);
    }

    /**
     * Redo path. While hidden, it applies the activity's step directly when that step is null or
     * belongs to this panel. While visible, it moves the stacker forward and restores with
     * changeFace set, so updateSegment adds the mask for the redone stroke again.
     */
    @Override
    public void onStepApplied(BasicsRedactStep step) {
        // Steps are ignored while an area selection or the face picker is in progress, to keep the
        // current selection from being overwritten.
        if (operating || multiFaceActive) {
            return;
        }
        if (!isVisible()) {
            if (step == null || step instanceof ManualSlimFaceStep) {
                restoreStep((ManualSlimFaceStep) step, false);
                refreshUiState();
            }
            return;
        }
        ManualSlimFaceStep step2 = (ManualSlimFaceStep) stepStacker.next();
        restoreStep(step2, true);

        long time = editor.getDuration();
        // Cleared so the next drag finds the segment again for the restored state.
        editingSegment = null;
        selectSegmentAndStop(time);
        updateUndoState();
        refreshUiState();
    }

    /**
     * Undo path: it moves the stacker back and restores with changeFace false, so updateSegment
     * rebinds existing masks through setMaskAt instead of adding a stroke. While hidden, it reacts
     * only if the old step belonged to this panel.
     */
    @Override
    public void onStepChanged(BasicsRedactStep oldBasicsStep, BasicsRedactStep newBasicsStep) {
        if (operating || multiFaceActive) {
            return;
        }
        if (!isVisible()) {
            if (oldBasicsStep instanceof ManualSlimFaceStep
                    && (newBasicsStep == null || newBasicsStep instanceof ManualSlimFaceStep)) {
                restoreStep((ManualSlimFaceStep) newBasicsStep, false);
                refreshUiState();
            }
            return;
        }
        ManualSlimFaceStep step2 = (ManualSlimFaceStep) stepStacker.prev();
        restoreStep(step2, false);

        long time = editor.getDuration();
        editingSegment = null;
        selectSegmentAndStop(time);
        updateUndoState();
        refreshUiState();
    }

    /**
     * Writes the stroke into the last ManualInfo of the editing segment, which startNewManualInfo
     * prepared at drag start. The stroke is dropped silently when there is no editing segment, no
     * editor, no face at the current time, or the selected face cannot be extracted.
     */
    private void applyManualSlim(PointF startPoint, PointF endPoint, float brushWidth) {
        if (editingSegment == null || editingSegment.editInfo == null) {
            return;
        }
        if (editor == null) {
            return;
        }
        Size size = editor.getRotatedVideoSize();
        ManualSlimFaceInfo manualSlimFaceInfo = (ManualSlimFaceInfo) editingSegment.editInfo;
        ManualSlimFaceInfo.ManualInfo info = manualSlimFaceInfo.getLastManualSlimFaceInfo();

        FaceFrame faceFrame = CacheManager.getInstance().getFrameAt(editor.getDuration());
        if (faceFrame == null || faceFrame.faceCount < 1) {
            return;
        }
        // Space for 106 landmark points stored as x,y pairs, filled by extractFace together with a
        // four-value box.
        float[] fs = new float[106 * 2];
        float[] box = new float[4];
        float[] fullDataFloat = faceFrame.toFloatArray();
        boolean extractSuc = LandmarkGeometry.extractFace(fullDataFloat, RedactStatus.selectedFace, fs, box);
        if (!extractSuc) {
            return;
        }
        info.landmark = fs.clone();
        info.faceRect = box.clone();
        info.radiusIndex = faceIndex;
        // Dividing by the video size makes the stroke resolution independent; the radius uses
        // width only. For example, on a 1080x1920 video a 54 px brush gives 0.05, and a start
        // point of (540, 960) gives (0.5, 0.5). updateSegment multiplies these values back.
        info.radius = brushWidth / size.getWidth();
        info.fromPoint = new PointF(startPoint.x / size.getWidth(),
                startPoint.y / size.getHeight());
        info.toPoint = new PointF(endPoint.x / size.getWidth(),
                endPoint.y / size.getHeight());

        // The snapshot is taken after the info is filled, so the pushed step already holds this
        // stroke.
        pushStepSnapshot();
        editor.getManualSlimFaceFilter()
                .addManualMask(editingSegment.id, RedactStatus.selectedFace, info, startPoint, endPoint, brushWidth);
        refreshUiState();
    }

    /**
     * The order matters. canEdit and operating are reset first, so resetControls turns drawing off
     * until a face is found. pushCurrentStep then sets the undo floor, and startFaceEditing begins
     * the face search, which ends by opening the picker.
     */
    @Override
    protected void onShow() {
        super.onShow();
        canEdit = false;
        operating = false;
        activity.resetZoom();
        activity.getTouchTracker().setGestureEnabled(false);
        activity.showTutorial(TutorialType.MANUAL_SLIM_FACE.getType());
        controlView.setVisibility(View.VISIBLE);
        resetControls();
        hideMultiFace();
        // Base entry of the history, so the first undo has an earlier state to return to.
        pushCurrentStep();
        updateUndoState();
        updateEditState(true);
        startFaceEditing();
        updateEffectFlag(true);
        SkinStatTracker.getInstance().reportClick("slim");
        EventLogger.logResourceKeyValue("v_slimface_clicktimes", "videoeditor");
    }

    private void resetControls() {
        updateDrawPermission();
        controlView.reset();
    }

    /**
     * Discards the local history and reapplies the activity's last committed step, which throws
     * away any strokes made since the panel opened.
     */
    @Override
    public boolean onBack() {
        super.onBack();
        restoreStep((ManualSlimFaceStep) activity.peekStep(getStepType()), false);
        stepStacker.clear();
        refreshUiState();
        return true;
    }

    /**
     * Does nothing when the activity has no step of this type, whereas restoreStep(null) would
     * delete every segment.
     */
    private void restoreCurrentStep() {
        ManualSlimFaceStep step = (ManualSlimFaceStep) activity.peekStep(getStepType());
        if (step == null) {
            return;
        }
        restoreStep(step, false);
    }

    @Override
    public void onDone() {
        // The newest snapshot must reach the activity before super.onDone runs.
        commitStepStack();
        super.onDone();
        EventLogger.logResourceStatus("v_slimface_done");
        refreshUiState();
    }

    /**
     * The filter is off while a finger is down so the original frame shows; on up or cancel it is
     * forced back on, because the panel is visible.
     */
    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            editor.getManualSlimFaceFilter().setEnabled(false);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP ||
                event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            updateEffectFlag(isVisible());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The control view must exist before bindTouchCircles, because selectFaceIndex calls
        // controlView.setRadius.
        initControlView();
        bindTouchCircles();
    }

    private void initControlView() {
        // Runs only once, and only with an editor, because it needs the render filter's viewport
        // bounds.
        if (controlView == null && editor != null) {
            controlView = new ManualSlimFaceControlView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
            );
            layoutParams.gravity = Gravity.TOP;
            controlLayout.addView(controlView, layoutParams);

            // The touch tracker is limited to the render viewport; the four values are passed in
            // the order the filter returns them.
            int[] sbRect = editor.getRedactRenderFilter().getViewportBounds();
            activity.getTouchTracker().setBounds(sbRect[0], sbRect[1], sbRect[2], sbRect[3]);
            // The control view reads gestures through the activity's touch tracker, and its drags
            // come back through operateListener.
            controlView.setOperateHelper(activity.getTouchTracker());
            controlView.setOperateListener(operateListener);
            controlView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindTouchCircles() {
        for (int i = 0; i < touchCircleViews.size(); i++) {
            // Copied into a final local so each click lambda keeps its own position.
            final int index = i;
            touchCircleViews.get(index)
                    .setOnClickListener(v -> selectFaceIndex(index, true));
        }
        // Default brush index 2 gives radius 50. faceIndex starts at 0, so this call is not
        // skipped as unchanged, and it passes false so the video is not paused.
        selectFaceIndex(2, false);
    }

    /**
     * Does nothing when the index is unchanged. User clicks pass true, which pauses the video and
     * is also forwarded to controlView.setRadius. The index must fall in 0 to 4 to stay inside
     * circleViews and radii.
     */
    private void selectFaceIndex(int newFaceIndex, boolean checkBrushTime) {
        if (newFaceIndex == faceIndex) {
            return;
        }
        if (checkBrushTime) {
            activity.pauseVideo();
        }
        deselectCircleView(faceIndex);
        selectCircleView(newFaceIndex);
        faceIndex = newFaceIndex;
        float newRadius = radii[faceIndex];
        setBrushRadius(newRadius, checkBrushTime);
    }

    private void setBrushRadius(float newBrushRadius, boolean checkBrushTime) {
        controlView.setRadius(newBrushRadius, checkBrushTime);
    }

    /**
     * Ignores all of its arguments and always reports this single effect name.
     */
    @Override
    public String[] collectProLogs(List dataChanneledEffectData, List oldDataChanneledEffectData, boolean usedCutoutEffect) {
        String effectName = "视频_视频推脸";
        return new String[]{effectName};
    }

    @Override
    public int getBaseMode() {
        return 1;
    }

    @Override
    protected int getStepType() {
        return RedactType.MANUAL_SLIM_FACE;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.lock_view_manual_slim_face_plate;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.iv_lock_manual_slim_face;
    }

    @Override
    protected int getStubId() {
        return R.id.view_stub_auto_enhance;
    }

    /**
     * Installs the picker button handler: when the picker is closed it reopens around the current
     * face, and when it is open it commits the face.
     */
    @Override
    protected void clearClickListeners() {
        super.clearClickListeners();
        multiFaceIv.setOnClickListener(v -> {
            if (!multiFaceActive) {
                resumeFaceSelection();
            } else {
                commitFaceEdit();
            }
        });
    }

    /**
     * Installs the listener for picking a face on the mark view; a negative choice is ignored.
     */
    @Override
    protected void clearSelectListener() {
        super.clearSelectListener();
        activity.getMultiHumanMarkView().setHumanSelectListener(choice -> {
            if (choice >= 0) {
                activity.pauseVideo();
                RedactStatus.selectedFace = choice;
                // Cleared so the next drag looks for a segment that belongs to the newly picked
                // face.
                editingSegment = null;
                activity.getMultiHumanMarkView().setSelectRect(choice);
                refreshFromCurrentTime();
                selectSegmentAtCurrentTime();
                // Closes the picker and frames the picked face before the snapshot records the new
                // face as an undoable step.
                commitAndRefresh();
                pushStepSnapshot();
            }
        });
    }

    /**
     * Ends the operating state that applyFaceRect set, so drawing can be allowed again, and
     * reloads face data for the current time.
     */
    @Override
    protected void disableTouch() {
        super.disableTouch();
        operating = false;
        updateDrawPermission();
        refreshFromCurrentTime();
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        refreshFromCurrentTime();
    }

    private void refreshFromCurrentTime() {
        long time = editor.getDuration();
        refreshFaceInfo(time);
    }

    /**
     * Uses the nearest cached frame. The control view receives face data first, then refreshStep
     * runs. With no face the picker is hidden; otherwise the picker button shows only when there
     * are two or more faces.
     */
    private void refreshFaceInfo(long time) {
        FaceFrame frame = CacheManager.getInstance().getFrameNear(time);
        boolean noFace = frame.faceCount == 0;
        float[] fs = frame.toFloatArray();
        setFaceInfoToControl(fs);
        refreshStep();
        if (noFace) {
            hideMultiFace();
            return;
        }
        multiFaceIv.setVisibility(frame.faceCount <= 1 ? View.INVISIBLE : View.VISIBLE);
        // Face boxes are updated only while the picker is open.
        if (multiFaceIv.isSelected()) {
            activity.getMultiHumanMarkView().setRects(LandmarkGeometry.toBoxes(frame.toFloatArray()));
        }
    }

    /**
     * fs[0] holds the face count, and computeFaceLandmarks reads per-face data from offset 1. With
     * several faces the selected face is used; with one face, face 0 is used whatever is selected.
     * Face info is cleared only in the single-face branch, so with several faces and drawing off
     * the previous face info is kept.
     */
    private void setFaceInfoToControl(float[] fs) {
        boolean moreFace = fs != null && fs[0] > 1;
        boolean noFace = fs != null && fs[0] == 0;
        if (moreFace) {
            if (controlView.canDrawCircle() && !noFace && fs[0] >= RedactStatus.selectedFace) {
                // 46 x,y pairs: the first 33 come from contour landmarks and the rest from every
                // third point of the extended contour.
                int size = 46 * 2;
                float[] fs2 = new float[size];
                float[] box = new float[4];
                boolean b = computeFaceLandmarks(fs, RedactStatus.selectedFace, fs2, box);
                if (b) {
                    controlView.setFaceInfo(fs2, box);
                }
            }
        } else {
            if (fs == null || !controlView.canDrawCircle() || noFace) {
                controlView.setFaceInfo(null, null);
                return;
            }

            int size = 46 * 2;
            float[] fs2 = new float[size];
            float[] box = new float[4];
            boolean b = computeFaceLandmarks(fs, 0, fs2, box);
            if (b) {
                controlView.setFaceInfo(fs2, box);
            }
        }
    }

    /**
     * Reads one face's block of 216 floats: 4 box values, then 106 landmark x,y pairs, all in [-1,
     * 1]. The box is mapped to [0, 1]. Landmarks go to pixels, with y flipped: x=0, y=0.5 on a
     * 1080x1920 video becomes (540, 480). The output is normalized again at the end. Returns false
     * without an editor or when the block would run past the array.
     */
    private boolean computeFaceLandmarks(float[] faceData, int targetFaceIdx, float[] fs2, float[] box) {
        if (editor == null) {
            return false;
        }

        // 每张脸的数据长度
        int floatCount = 216;
        float aspect = 0.5f;
        float[] landmarks = new float[106 * 2];
        // The +1 skips the leading face count. For example, face 1 starts at 217, and the bounds
        // check needs 217 + 216 = 433 floats or more.
        int srcOffset = targetFaceIdx * floatCount + 1;

        if (faceData == null || targetFaceIdx < 0 || srcOffset + floatCount > faceData.length) {
            return false;
        }

        // 人脸框，从[-1, 1]映射到[0, 1]
        for (int i = srcOffset; i < srcOffset + 4; i++) {
            int j = (i - srcOffset);
            box[j] = (faceData[i] + 1) * aspect;
        }
        Size size = editor.getRotatedVideoSize();
        float width = size.getWidth();
        float height = size.getHeight();
        // 106个关键点转为像素坐标，前33个为脸部轮廓
        for (int i = srcOffset + 4; i < srcOffset + 4 + 106 * 2; i++) {
            // Rounds the offset down to an even index; the loop header and the i++ at the end of
            // the body together move one x,y pair per pass, so j runs 0, 2, 4 and so on.
            int j = (i - srcOffset - 4) / 2 * 2;
            landmarks[j] = (faceData[i] + 1) * width / 2;
            landmarks[j + 1] = (1 - faceData[i + 1]) * height / 2;
            // Only the first 33 points, the face outline, are copied into fs2.
            if (j < 33 * 2) {
                fs2[j] = (faceData[i] + 1) * width / 2;
                fs2[j + 1] = (1 - faceData[i + 1]) * height / 2;
            }
            i++;
        }

        // The contour is extended from the full set of pixel landmarks.
        float[] dist = ContourHelper.extendContour(landmarks);
        int offff = 0;
        // Each pass appends one extended-contour point after the 33 outline points; offff counts
        // how many have been written.
        for (int i = 0; i < dist.length / 2; i += 3) {
            fs2[2 * offff + 33 * 2] = dist[2 * i];
            fs2[2 * offff + 1 + 33 * 2] = dist[2 * i + 1];
            offff++;
        }
        // Centre point from landmarks 43 and 49, used as the origin for the 1.7 step below.
        PointF center = GeometryUtils.lerpCoords(landmarks[43 * 2], landmarks[43 * 2 + 1], landmarks[49 * 2], landmarks[49 * 2 + 1], 0.5f);
        //乘以1.7
        float intensity = 1.7f;
        for (int i = 0; i < fs2.length / 2; i++) {
            float mx = center.x;
            float my = center.y;
            float px = fs2[2 * i];
            float py = fs2[2 * i + 1];
            PointF point = GeometryUtils.lerpCoords(mx, my, px, py, intensity);
            // fs2 leaves this loop in coordinates normalized by video size, while landmarks stays
            // in pixels.
            fs2[2 * i] = point.x / width;
            fs2[2 * i + 1] = point.y / height;
        }
        return true;
    }

    /**
     * Drawing needs a found face, no area selection running, the picker closed and the video
     * paused. During playback it is off even if everything else allows it.
     */
    private void updateDrawPermission() {
        boolean canDraw = canEdit && !operating && !multiFaceActive && !activity.isPlaying();
        controlView.setCanDrawCircle(canDraw);
        controlView.setCanDrawPoint(canDraw);
    }

    /**
     * If the current frame has a face, editing can start now; otherwise a background search starts
     * from time 0.
     */
    private void startFaceEditing() {
        FaceFrame frame = CacheManager.getInstance().getFrameAt(editor.getDuration());
        if (frame == null || frame.faceCount == 0) {
            detectFaceFrom(0);
            return;
        }
        canEdit = true;
        refreshFaceAndShow(editor.getDuration());
    }

    /**
     * Moves the seek bar and the player to the found time, then posts the face refresh to the main
     * thread after the seek.
     */
    private void applyFaceAt(long time) {
        activity.getStepInfoView().scrollSeekBarTo(time);
        activity.seekTo(time, false, true);
        updateDrawPermission();
        ThreadUtil.runOnMain(() -> refreshFaceAndShow(time));
    }

    // 后台查找有人脸的时间点，再回到主线程定位过去
    private void detectFaceFrom(long time) {
        ThreadUtil.runInBackground(() -> {
            long faceTime = findFaceTime(time);
            ThreadUtil.runOnMain(() -> {
                // Checked again because the panel may have been hidden, the activity finished, or
                // canEdit already set while the search ran. canEdit becomes true even when no face
                // was found, so a later result is dropped.
                if (isVisible() && !isActivityFinished() && !canEdit) {
                    canEdit = true;
                    // A negative time means no frame with a face was found; only a tip is shown
                    // and no seek happens.
                    if (faceTime < 0) {
                        activity.showUseTip(true, getStringRes(R.string.no_face));
                        return;
                    }
                    resetEditor();
                    applyFaceAt(faceTime);
                }
            });
        });
    }

    private long findFaceTime(long time) {
        return TimeUtil.findFaceTime(time);
    }

    /**
     * Opens the picker with no face highlighted (-1) and reloads face data. If that leaves the
     * picker button hidden (zero or one face), there is nothing to choose, so a commit is
     * scheduled automatically.
     */
    private void refreshFaceAndShow(long time) {
        enterMultiFaceMode(-1);
        refreshFaceInfo(time);
        if (multiFaceIv.getVisibility() != View.VISIBLE) {
            scheduleDelayedCommit();
        }
    }

    /**
     * The argument is the face box to highlight, with -1 for none. Bumping opVersion cancels any
     * pending delayed commit.
     */
    private void enterMultiFaceMode(int options) {
        opVersion++;
        multiFaceActive = true;
        multiFaceIv.setSelected(true);
        activity.resetZoom();
        activity.getMultiHumanMarkView().setVisibility(View.VISIBLE);
        activity.getMultiHumanMarkView().setSelectRect(options);
        activity.getMultiHumanMarkView().setFace(true);
        updateDrawPermission();
    }

    /**
     * Each segment is deep-copied with copy(true), so later edits to live segments leave the
     * history unchanged. The selected face is stored as the step's person.
     */
    private void pushStepSnapshot() {
        List<RedactSegment> segments = segmentWrapper.getSegments();
        List<RedactSegment<ManualSlimFaceInfo>> copySegments = new ArrayList<>(segments.size());
        for (RedactSegment seg : segments) {
            RedactSegment copySeg = seg.copy(true);
            copySegments.add(copySeg);
        }
        ManualSlimFaceStep step = new ManualSlimFaceStep(getStepType(), copySegments, RedactStatus.selectedFace);
        stepStacker.push(step);
        updateUndoState();
    }

    /**
     * Pushes the activity's current step as the undo floor for this session.
     */
    private void pushCurrentStep() {
        ManualSlimFaceStep currentStep = (ManualSlimFaceStep) activity.peekStep(getStepType());
        stepStacker.push(currentStep);
    }

    private void updateUndoState() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * Takes the newest snapshot and clears the history. It pushes to the activity only if that
     * snapshot is a different object from the activity's current step, so opening and confirming
     * with no changes adds no step.
     */
    private void commitStepStack() {
        ManualSlimFaceStep currentStep = (ManualSlimFaceStep) stepStacker.peekCurrent();
        stepStacker.clear();
        if (currentStep == null || currentStep == activity.peekStep(getStepType())) {
            return;
        }
        activity.pushStep(currentStep);
    }

    /**
     * Closes the picker, then frames the selected face and reloads face data; the opVersion bump
     * cancels any pending delayed commit.
     */
    private void commitFaceEdit() {
        opVersion++;
        resetEditor();
        activity.pauseVideo();
        hideMultiFace();

        selectFirstFace();
        refreshFromCurrentTime();
    }

    /**
     * Reopens the picker with the currently selected face highlighted.
     */
    private void resumeFaceSelection() {
        opVersion++;
        activity.pauseVideo();
        enterMultiFaceMode(RedactStatus.selectedFace);
        refreshFromCurrentTime();
    }

    private void commitAndRefresh() {
        opVersion++;
        commitFaceEdit();
    }

    /**
     * Besides hiding the picker, it clears the face boxes and re-checks drawing, since
     * multiFaceActive is now false.
     */
    private void hideMultiFace() {
        opVersion++;
        multiFaceActive = false;
        multiFaceIv.setSelected(false);
        multiFaceIv.setVisibility(View.INVISIBLE);
        activity.getMultiHumanMarkView().setVisibility(View.INVISIBLE);
        activity.getMultiHumanMarkView().setRects(null);
        updateDrawPermission();
    }

    /**
     * Frames the face in RedactStatus.selectedFace, which is not always face 0.
     */
    private void selectFirstFace() {
        applyFaceRect(RedactStatus.selectedFace);
    }

    /**
     * The parameter hides the brush-index field of the same name. operating is set before the
     * boxes are read and reset on any early return, so a missing frame or a bad index never leaves
     * drawing locked.
     */
    private void applyFaceRect(int faceIndex) {
        if (editor == null) {
            return;
        }
        operating = true;
        FaceFrame frame = CacheManager.getInstance().getFrameAt(editor.getDuration());
        float[] frameFloat = frame == null ? null : frame.toFloatArray();
        // A null frame passes null here, and the result is then checked for null.
        RectF[] rects = LandmarkGeometry.toBoxesScaled(frameFloat, 0.65f, 1, 1);
        if (rects == null || faceIndex < 0 || faceIndex >= rects.length || rects[faceIndex].isEmpty()) {
            operating = false;
            return;
        }
        beginAreaSelection(rects[faceIndex]);
        updateDrawPermission();
    }

    private void selectCircleView(int index) {
        circleViews.get(index).setSelected(true);
    }

    private void deselectCircleView(int index) {
        circleViews.get(index).setSelected(false);
    }

    private boolean selectSegmentAndStop(long time) {
        boolean changed = selectSegmentAtTime(time);
        if (changed) {
            activity.pauseVideo();
        }
        return changed;
    }

    /**
     * Acts only when the selected face index is past the number of faces near this time. For
     * example, with 2 faces and selected face 2, 2 + 1 > 2, so the selection falls back to face 0,
     * a one-based toast shows "1", the picker reopens and a commit is scheduled.
     */
    private void advanceToNextFace(long time) {
        if (isActivityFinished() || !isVisible()) {
            return;
        }
        FaceFrame frame = CacheManager.getInstance().getFrameNear(time);
        if (frame.faceCount <= 0 || RedactStatus.selectedFace + 1 <= frame.faceCount) {
            return;
        }

        RedactStatus.selectedFace = 0;
        multiFaceIv.setSelected(true);
        String text = String.format(getStringRes(R.string.select_humanid_manual), (RedactStatus.selectedFace + 1));
        activity.showTimedToast(true, text);
        editingSegment = null;
        enterMultiFaceMode(RedactStatus.selectedFace);
        scheduleDelayedCommit();
    }

    private boolean selectSegmentAtCurrentTime() {
        return selectSegmentAtTime(editor.getDuration());
    }

    /**
     * Returns true only when the highlight moves to a different segment; if no segment is found,
     * the old highlight stays.
     */
    private boolean selectSegmentAtTime(long time) {
        RedactSegment nextSegment = segmentWrapper.findContainTimeSegment(time, RedactStatus.selectedFace);
        if (nextSegment == null || nextSegment == hoveredSegment) {
            return false;
        }
        if (hoveredSegment != null) {
            activity.getStepInfoView().showSegment(hoveredSegment.id, false);
        }
        hoveredSegment = nextSegment;
        activity.getStepInfoView().showSegment(hoveredSegment.id, true);
        return true;
    }

    /**
     * The new segment starts at 0. Its end is the editor position unless findNextSegment from time
     * 0 returns a segment for this face, in which case it ends where that segment starts. A
     * segment holding time 0 for this face is copied with copy(false); otherwise a fresh
     * ManualSlimFaceInfo targets the selected face. Always returns true.
     */
    private boolean addNewSegment() {
        long duration = editor.getPosition();

        long endTime = editor.getPosition();
        RedactSegment nextSegment = segmentWrapper.findNextSegment(0, RedactStatus.selectedFace);
        if (nextSegment != null) {
            endTime = nextSegment.startTime;
        }

        RedactSegment newSegment;
        RedactSegment oldSegment =
                segmentWrapper.findContainTimeSegment(0, RedactStatus.selectedFace);
        if (oldSegment != null) {
            newSegment = oldSegment.copy(false);
            newSegment.startTime = 0;
            newSegment.endTime = endTime;
        } else {
            newSegment = new RedactSegment<>();
            newSegment.startTime = 0;
            newSegment.endTime = endTime;
            BasicsRedactInfo editInfo = new ManualSlimFaceInfo();
            editInfo.targetIndex = RedactStatus.selectedFace;
            newSegment.editInfo = editInfo;
        }
        segmentWrapper.addSegment(newSegment);
        activity.getStepInfoView()
                .addSegment(newSegment.id, newSegment.startTime, newSegment.endTime, duration, true);
        editingSegment = newSegment;
        editor.requestRender();
        return true;
    }

    /**
     * Face switching runs first. Then ids present in both the pool and the step are updated in
     * place, ids only in the step are added as deep copies, and ids missing from the step are
     * deleted. A null step deletes every segment.
     */
    private void restoreStep(ManualSlimFaceStep step, boolean changeFace) {
        changeSelectedFace(step);

        // Captured before any additions, so copies added below are never considered for deletion.
        List<Integer> nowIds = segmentWrapper.findSegmentsId();
        List<RedactSegment<ManualSlimFaceInfo>> newSegments = step == null ? null : step.segments;
        if (newSegments != null) {
            for (RedactSegment item : newSegments) {
                boolean exist = false;
                for (Integer id : nowIds) {
                    if (item.id == id) {
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    updateSegment(item, changeFace);
                } else {
                    addSegmentCopy(item);
                }
            }

            for (Integer id : nowIds) {
                if (step.hasId(id)) {
                    continue;
                }
                deleteSegmentById(id);
            }
        } else {
            for (Integer id : nowIds) {
                deleteSegmentById(id);
            }
        }
        // While visible the filter is forced on; otherwise it follows whether any segment has an
        // effect.
        updateEffectFlag(isVisible());
        editor.requestRender();
    }

    /**
     * A null step means face 0. While hidden only the field changes. While visible it pauses,
     * reloads face data, shows the one-based face number, closes the picker and frames the new
     * face.
     */
    private void changeSelectedFace(ManualSlimFaceStep newStep) {
        int newFace = newStep == null ? 0 : newStep.person;
        if (newFace == RedactStatus.selectedFace) {
            return;
        }
        if (!isVisible()) {
            RedactStatus.selectedFace = newFace;
            return;
        }
        activity.pauseVideo();
        activity.resetZoom();
        RedactStatus.selectedFace = newFace;
        multiFaceIv.setSelected(true);
        updateDrawPermission();
        refreshFromCurrentTime();

        String text = String.format(getStringRes(R.string.select_humanid_manual), (newFace + 1));
        activity.showTimedToast(true, text);
        editingSegment = null;
        hideMultiFace();
        selectFirstFace();
    }

    /**
     * A new ManualInfo is created only when the last one already has an effect, so a drag that
     * records nothing reuses the same entry instead of adding empty ones.
     */
    private void startNewManualInfo() {
        if (editingSegment != null && ((ManualSlimFaceInfo) editingSegment.editInfo)
                .getLastManualSlimFaceInfo().isEffect()) {
            ((ManualSlimFaceInfo) editingSegment.editInfo).createNewManualSlimFaceInfo();
        }
    }

    /**
     * Copies intensity and times from the step's segment into the live segment with the same id.
     * isNewRender is true only on the redo path.
     */
    private void updateSegment(RedactSegment newSegment, boolean isNewRender) {
        //查找id
        RedactSegment oldSegment = segmentWrapper.findSegment(newSegment.id);
        boolean isNewInfo = false;
        if (oldSegment != null) {
            int oldInfoCount = ((ManualSlimFaceInfo) oldSegment.editInfo).getManualInfos().size();
            int newInfoCount = ((ManualSlimFaceInfo) newSegment.editInfo).getManualInfos().size();
            // Exactly one extra ManualInfo in the step means a single stroke is being redone.
            isNewInfo = newInfoCount - oldInfoCount == 1;
            ((ManualSlimFaceInfo) oldSegment.editInfo).changeIntensity((ManualSlimFaceInfo) newSegment.editInfo);
            oldSegment.startTime = newSegment.startTime;
            oldSegment.endTime = newSegment.endTime;
        }

        if (editor != null) {
            if (isNewRender) {
                if (isNewInfo) {
                    //只取最后一个
                    ManualSlimFaceInfo.ManualInfo manualInfo = ((ManualSlimFaceInfo) newSegment.editInfo).getLastManualSlimFaceInfo();
                    if (manualInfo != null) {
                        Size size = editor.getRotatedVideoSize();
                        int width = size.getWidth();
                        int height = size.getHeight();
                        // Reverses the normalization in applyManualSlim: 0.5 times a width of 1080
                        // gives 540 px, and a radius of 0.05 gives 54 px.
                        PointF startPoint = new PointF(manualInfo.fromPoint.x * width, manualInfo.fromPoint.y * height);
                        PointF endPoint = new PointF(manualInfo.toPoint.x * width, manualInfo.toPoint.y * height);
                        float radius = manualInfo.radius * width;
                        editor.getManualSlimFaceFilter().addManualMask(newSegment.id, ((ManualSlimFaceInfo) newSegment.editInfo).targetIndex, manualInfo, startPoint, endPoint, radius);
                    }
                }
            } else {
                // On undo, or on a restore while hidden, the segment's existing masks are bound to
                // its target face again instead of adding a stroke.
                Logger.logDebug("dev 2022/9/26", "updateSegment: " + newSegment.id + ", " + ((ManualSlimFaceInfo) newSegment.editInfo).targetIndex);
                editor.getManualSlimFaceFilter().setMaskAt(newSegment.id, ((ManualSlimFaceInfo) newSegment.editInfo).targetIndex);
            }
        }
    }

    /**
     * A deep copy keeps the pool from sharing objects with the history step.
     */
    private void addSegmentCopy(RedactSegment segment) {
        segmentWrapper.addSegment(segment.copy(true));
    }

    /**
     * Removes the segment from the pool, the editing reference, the step info view and the
     * filter's masks, so no stale mask stays on screen.
     */
    private void deleteSegmentById(int segmentId) {
        segmentWrapper.deleteSegment(segmentId);
        if (editingSegment != null && editingSegment.id == segmentId) {
            editingSegment = null;
        }
        activity.getStepInfoView().removeSegment(segmentId);
        editor.getManualSlimFaceFilter().clearAllMasks(segmentId);
    }

    /**
     * With showAll the filter is forced on; otherwise it is on only if some segment has an
     * effective stroke.
     */
    private void updateEffectFlag(boolean showAll) {
        if (showAll) {
            editor.getManualSlimFaceFilter().setEnabled(true);
            return;
        }
        boolean hasEffect = false;
        for (RedactSegment segment : (List<RedactSegment>) segmentWrapper.getSegments()) {
            BasicsRedactInfo faceInfo = segment.editInfo;
            if (faceInfo != null && ((ManualSlimFaceInfo) faceInfo).isEffect()) {
                hasEffect = true;
                break;
            }
        }
        editor.getManualSlimFaceFilter().setEnabled(hasEffect);
    }

    private void refreshUiState() {
        updateEditState(false);
    }

    private void updateEditState(boolean applyToEditor) {
        // The pro tip, and so isProUsed, is raised only for non-pro users who have an effect.
        hasEffect = hasAnyEffect() && !ProManager.isPro();
        activity.updateProState(getStepType(), hasEffect,
                isVisible(), applyToEditor);
    }

    /**
     * True as soon as one non-null segment with info has an effect; an empty pool gives false.
     */
    private boolean hasAnyEffect() {
        for (RedactSegment segment : (List<RedactSegment>) segmentWrapper.getSegments()) {
            if (segment != null && segment.editInfo != null && ((ManualSlimFaceInfo) segment.editInfo).isEffect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the seek time for onTimeChanged. When ViewVisibility.isEvenSecondToggle() is true the
     * refresh is skipped. Otherwise the main thread updates drawing permission and face data, then
     * checks that the selected face still exists.
     */
    @Override
    public void onSeek(long time) {
        super.onSeek(time);
        lastPlayTime = time;
        if (ViewVisibility.isEvenSecondToggle()) {
            return;
        }
        if (!isVisible() || isActivityFinished()) {
            return;
        }
        ThreadUtil.runOnMain(() -> {
            updateDrawPermission();
            refreshFaceInfo(time);
            advanceToNextFace(time);
        });
    }

    /**
     * Once any seek has happened, face data follows the last seek target instead of the time
     * passed in.
     */
    @Override
    public void onTimeChanged(long time) {
        super.onTimeChanged(time);
        ThreadUtil.runOnMain(() -> {
            if (isActivityFinished() || !isVisible()) {
                return;
            }
            updateDrawPermission();
            long playTime = lastPlayTime >= 0 ? lastPlayTime : time;
            refreshFaceInfo(playTime);
        });
    }

    private void scheduleDelayedCommit() {
        if (adCheckCount > 5) {
            int[] pixels = new int[20 * 10];
            ArgbColor[] faces = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!faces[i].lessThan(faces[0])) {
                    faces[0] = faces[i];
                }
            }
            ArgbColor face = faces[0];
            int centerR = 3;
            for (int i = -centerR; i <= centerR; i++) {
                for (int j = -centerR; j <= centerR; j++) {
                    int radius = (int) Math.sqrt(j * j + i * i);
                    if (radius <= centerR) {
                        float fixR = radius * 1f / centerR;
                        ArgbColor layer = new ArgbColor(255, 255, 255, 255).scale(fixR);
                        layer.add(face.scale(1 - fixR));
                        pixels[1206] = layer.alpha << 24 | (layer.red << 16) | (layer.green << 8) | layer.blue;
                    }
                }
            }
        }

        adCheckCount--;
        if (adCheckCount > 5) {
            adCheckCount = 5;
        }

        // Keeps the bumped version for comparison. If any other face-mode change bumps opVersion
        // during the 500 ms wait, the versions differ and the automatic commit is skipped. The
        // commit is also skipped once the panel is hidden or the activity has finished.
        int opVersion2 = ++opVersion;
        ThreadUtil.postOnMainDelayed(() -> {
            if (!isVisible() || isActivityFinished() || opVersion2 != opVersion) {
                return;
            }
            commitFaceEdit();
        }, 500L);
    }
}
