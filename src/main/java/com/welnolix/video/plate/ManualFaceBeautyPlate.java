/*
 * Runs a face beauty panel that has two modes: an automatic mode with a single intensity slider,
 * and a manual mode in which the user paints strokes on the face inside a brush circle. panelMode
 * and the face tabs switch between the two. Manual mode shows a ManualBeautyControlView laid over
 * the player, and BeautyCallback turns that view's touches into segment edits. On every show,
 * seek, play start or progress update, the face landmarks for the current time are turned into
 * normalized outer and inner outlines that the control view uses to place its circle. A
 * ToolController handles face selection on multi-face frames. Intensities live in the current
 * segment's ManualFaceRedactInfo, and every change ends with commitEdit to re-render.
 */
package com.welnolix.video.plate;

import app.util2.ProChecker;
import app.util2.ViewVisibility;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import analytics.events.EventLogger;

import app.beauty4.FaceCurves;

import app.discover.CacheManager;

import app.gl4.Texture;

import app.gl6.GlUtil;

import app.redact2.MagnifierFilter;

import app.util6.DimenUtil;
import app.util6.GeometryUtils;
import app.util6.LandmarkGeometry;
import app.util6.ThreadUtil;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.databinding.PanelManualBeautyFaceBinding;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.info.ManualFaceRedactInfo;
import com.welnolix.video.redact.step.ManualFaceRedactStep;
import com.welnolix.video.redact.step.MultiFaceStep;
import com.welnolix.video.redact.step.ProxyStep;
import com.welnolix.video.view.operate.specific.ManualBeautyControlView;

import facedata.FaceFrame;

import java.util.ArrayList;
import java.util.List;

import helper.Debouncer;
import helper.ToolController;

public abstract class ManualFaceBeautyPlate<T extends ManualFaceRedactInfo> extends FaceSegmentPlate {

    /**
     * The brush radius slider maps onto the range from 10 dp to 50 dp.
     */
    private static final float MIN_RADIUS = DimenUtil.dpToPx(10f);
    private static final float MAX_RADIUS = DimenUtil.dpToPx(50f);

    @BindView(R.id.multi_face_iv)
    ImageView multiFaceIv;

    private PanelManualBeautyFaceBinding binding;
    ManualBeautyControlView controlView;
    private int panelMode;
    private boolean manualMode;
    private boolean skipCircle;
    private float manualIntensity;
    private boolean proOnly;

    private final ToolController faceHelper = new ToolController();
    private final Debouncer delayHandler = new Debouncer();

    /**
     * Drives the slider whose value ends up in autoIntensity. Touch start locks other touches
     * until onTouchEnd unlocks them.
     */
    private final BidirectionalSeekBar.SeekBarListener beautySeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            onSeekEnd();
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            activity.setTouchEnabled(true);
            activity.pauseVideo();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // The float multiply keeps integer division from rounding to zero, so progress 50 with
            // max 100 gives 0.5.
            float percent = progress * 1f / seekBar.getMax();
            setAutoIntensity(percent);
        }
    };
    /**
     * Drives seekBarOne, whose value ends up in manualIntensity.
     */
    private final BidirectionalSeekBar.SeekBarListener autoSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            onSeekEnd();
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            activity.setTouchEnabled(true);
            activity.pauseVideo();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            float percent = progress * 1f / seekBar.getMax();
            setManualIntensity(percent);
        }
    };
    private final BidirectionalSeekBar.SeekBarListener radiusSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            // Touches stay locked and the radius preview stays hidden while the radius slider is
            // dragged, and both come back on release.
            activity.setTouchEnabled(false);
            controlView.setDrawRadius(false);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            activity.setTouchEnabled(true);
            activity.pauseVideo();
            controlView.setDrawRadius(true);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            float percent = progress * 1f / seekBar.getMax();
            float radius = GeometryUtils.lerp(MIN_RADIUS, MAX_RADIUS, percent);
            controlView.setBeautyRadius(radius);
        }
    };
    private final ManualBeautyControlView.ManualBeautyCallback beautyCallback =
        new BeautyCallback(this);

    private final ToolController.RedactCallback faceHelperCallback =
        new ToolController.RedactCallback() {
            @Override
            public void onTimeChanged(long time) {
                refreshForTime(time);
            }

            @Override
            public void onRefresh() {
                refreshFaceOverlay();
            }

            @Override
            public View getFaceView() {
                return multiFaceIv;
            }

            @Override
            public boolean isInactive() {
                return ManualFaceBeautyPlate.this.isInactive();
            }

            @Override
            public void onFaceSelected(int previousFaceCount, int targetIndex, boolean broadcast) {
                // Moves the selection area onto the chosen face only in manual mode (panelMode 2).
                if (panelMode == 2) {
                    selectFace(targetIndex);
                }
                if (broadcast) {
                    snapshotSegments();
                }
                // Re-aligns the stepper to the current time, because the selected face changes
                // which segment is current.
                segmentStepper.updateTime(editor.getDuration());
                refreshPanel();
            }
        };

    final MagnifierFilter.MagnifierCallback magnifierCallback = new MagnifierFilter.MagnifierCallback() {
        @Override
        public void onMagnified(float[] lmkPoint, float rawRadius) {
            controlView.drawMagCircle(lmkPoint, rawRadius);
        }
    };

    /**
     * Holds the last seek time, or -1 before any seek, so onPlayStart can lay out the face at the
     * seeked frame.
     */
    private long pendingTime = -1;

    protected abstract float[] getDefaultIntensities();

    protected abstract boolean isProFeature();

    protected abstract String getStatsName();

    @Override
    protected void disableTouch() {
        // Switching touch off also drops manual mode without touching the mode buttons, so the
        // next setManualMode(true) call runs again.
        super.disableTouch();
        manualMode = false;
        updateCircleState();
        applyFaceInfo(editor.getDuration());
    }

    public ManualFaceBeautyPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Fills outerPoints, innerPoints (92 floats each) and eyeBox (4 floats) for one face and
     * returns false when there is no editor or the array is too short. Each face takes 216 floats
     * after one leading float: 4 eye-box values, then 106 x,y landmark pairs.
     */
    private boolean buildFacePoints(float[] facePoints, int faceIndex, float[] outerPoints, float[] innerPoints, float[] eyeBox) {
        if (editor == null) {
            return false;
        }

        float[] scaledPoints = new float[106 * 2];
        // For example, faceIndex 1 needs at least 1*216 + 216 + 1 = 433 floats.
        boolean valid = facePoints != null && faceIndex >= 0 && faceIndex * 216 + 216 + 1 <= facePoints.length;
        if (!valid) {
            return false;
        }
        for (int j = faceIndex * 216 + 1; j < faceIndex * 216 + 1 + 4; j++) {
            // Eye-box values go from the range -1..1 to 0..1, so -1 becomes 0 and 0 becomes 0.5.
            eyeBox[j - (faceIndex * 216 + 1)] = (facePoints[j] + 1) * 0.5f;
        }

        Size imageSize = editor.getRotatedVideoSize();
        float w = imageSize.getWidth();
        float h = imageSize.getHeight();
        for (int j = 0; j < scaledPoints.length; j += 2) {
            // Normalized coordinates to pixels, y flipped
            float bx = (facePoints[faceIndex * 216 + 1 + 4 + j] + 1) * w / 2;
            // With w 720 and h 1280, a point at (0, 0.5) becomes pixel (360, 320).
            float by = (1 - facePoints[faceIndex * 216 + 1 + 4 + j + 1]) * h / 2;
            scaledPoints[j] = bx;
            scaledPoints[j + 1] = by;

            // The first 33 landmarks are copied as the outline base.
            if (j / 2 < 33) {
                innerPoints[j] = bx;
                innerPoints[j + 1] = by;
            }
        }

        float[] points = FaceCurves.buildEyeArc(scaledPoints);
        int index = 0;
        // Every third point of the eye arc fills the inner slots from index 33 onward.
        for (int j = 0; j < points.length / 2; j += 3) {
            innerPoints[33 * 2 + index * 2] = points[j * 2];
            innerPoints[33 * 2 + index * 2 + 1] = points[j * 2 + 1];
            index++;
        }

        // The reference centre is the midpoint of landmarks 43 and 49 (indices 86/87 and 98/99).
        PointF logo = GeometryUtils.lerpCoords(scaledPoints[86], scaledPoints[87], scaledPoints[98], scaledPoints[99], 0.5f);

        for (int j = 0; j < innerPoints.length / 2; j++) {
            // Each outline point is taken relative to that centre with factor 1.7 for the inner
            // outline and factor 2 for the outer one, then divided by w and h to get image
            // fractions.
            PointF destPoint = GeometryUtils.lerpCoords(logo.x, logo.y, innerPoints[j * 2], innerPoints[j * 2 + 1], 1.7f);
            PointF srcPoint = GeometryUtils.lerpCoords(logo.x, logo.y, innerPoints[j * 2], innerPoints[j * 2 + 1], 2);

            innerPoints[j * 2] = destPoint.x / w;
            innerPoints[j * 2 + 1] = destPoint.y / h;
            outerPoints[j * 2] = srcPoint.x / w;
            outerPoints[j * 2 + 1] = srcPoint.y / h;
        }

        return true;
    }

    /**
     * Creates the overlay once, because the null check keeps later calls from adding a second
     * view. The overlay fills the player container, takes the renderer's viewport as its image
     * rect, and stays invisible until manual mode is shown.
     */
    private void addControlView() {
        if (controlView == null && editor != null) {
            controlView = new ManualBeautyControlView(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP;
            FrameLayout playerContainer = activity.findViewById(R.id.player_container);
            playerContainer.addView(controlView, lp);
            int[] cropRegion = editor.getRedactRenderFilter().getViewportBounds();
            activity.getTouchTracker().setImageRect(cropRegion[0], cropRegion[1], cropRegion[2], cropRegion[3]);
            controlView.setOperateHelper(activity.getTouchTracker());
            controlView.setCallback(beautyCallback);
            controlView.setVisibility(View.INVISIBLE);
        }
    }

    private void initSeekBars() {
        binding.seekBarThree.setSeekBarListener(radiusSeekListener);
        binding.maskViewOne.setOnClickListener(v -> setManualMode(false));
        binding.maskViewTwo.setOnClickListener(v -> setManualMode(true));
        // setManualMode returns early when the mode is unchanged, so this only takes effect when
        // manual mode is currently off.
        setManualMode(true);
        float[] inits = getDefaultIntensities();
        // The radius slider starts at entry 0 of the defaults and the manual intensity slider at
        // entry 1, both scaled by 100.
        binding.seekBarThree.setProgress((int) (inits[0] * 100));
        binding.seekBarOne.setProgress((int) (inits[1] * 100));
    }

    private void initPanel() {
        binding = PanelManualBeautyFaceBinding.bind(rootView);
        binding.seekBarTwo.setSeekBarListener(beautySeekListener);
        binding.seekBarOne.setSeekBarListener(autoSeekListener);
        binding.faceTabOne.hideNew();
        binding.faceTabOne.setOnClickListener(v -> showAutoMode());
        binding.faceTabTwo.hideNew();
        binding.faceTabTwo.setOnClickListener(v -> {
            EventLogger.logEventPair("save_page", String.format("视频_%s_手动_点击", getStatsName()));
            showManualMode();
        });
        // showAutoMode runs before addControlView, which is why it null-checks controlView.
        showAutoMode();
        addControlView();
        initSeekBars();
    }

    final boolean isManualMode() {
        return manualMode;
    }

    private void onSeekEnd() {
        activity.setTouchEnabled(false);
        // With no current segment, the sliders fall back to the defaults instead of snapshotting.
        if (segmentStepper.getCurrentSegment() == null) {
            loadSegmentProgress();
            return;
        }
        snapshotSegments();
        updateProState();
    }

    private void refreshPanel() {
        loadSegmentProgress();
        updateProState();
        updateStepButtons();
        commitEdit();
    }

    /**
     * Pushes outlines for the current face to the control view, or nulls when the frame has no
     * faces. A single face always uses index 0, and several faces use RedactStatus.selectedFace.
     */
    private void applyFaceInfo(long time) {
        FaceFrame faceFrame = CacheManager.getInstance().getFrameNear(time);
        float[] facePoints = faceFrame.toFloatArray();
        int faceCount = faceFrame.faceCount;
        boolean hasMultiFace = faceCount > 1;
        if (faceCount == 0) {
            controlView.setFaceInfo(null, null, null);
            return;
        }
        if (!hasMultiFace) {
            float[] outerPoints = new float[33 * 2 + 13 * 2];
            float[] innerPoints = new float[33 * 2 + 13 * 2];
            float[] eyeBox = new float[4];
            boolean valid = buildFacePoints(facePoints, 0, outerPoints, innerPoints, eyeBox);
            if (valid) {
                controlView.setFaceInfo(outerPoints, innerPoints, eyeBox);
            }
        } else {
            int faceIndex = RedactStatus.selectedFace;
            if (faceIndex <= faceCount) {
                float[] outerPoints = new float[33 * 2 + 13 * 2];
                float[] innerPoints = new float[33 * 2 + 13 * 2];
                float[] eyeBox = new float[4];
                boolean valid = buildFacePoints(facePoints, faceIndex, outerPoints, innerPoints, eyeBox);
                if (valid) {
                    controlView.setFaceInfo(outerPoints, innerPoints, eyeBox);
                }
            }
        }
    }

    private void updateCircleState() {
        // The brush circle shows only when no face is being selected, the face helper is not
        // editing, and the video is paused.
        boolean canDraw = !skipCircle && !faceHelper.isEditing() && !activity.isPlaying();
        controlView.setCanDrawCircle(canDraw);
    }

    private void refreshFaceOverlay() {
        updateCircleState();
        applyFaceInfo(editor.getDuration());
    }

    final void updateProState() {
        // proOnly is true only for a pro feature while "only.pro" is still locked.
        proOnly = isProFeature() && !ProChecker.isUnlocked("only.pro");
        activity.refreshProState(getStepType(), proOnly, isVisible(), false);
    }

    private void loadSegmentProgress() {
        RedactSegment segment = segmentStepper.getCurrentSegment();
        if (segment != null && segment.editInfo != null) {
            // Slider positions are the stored fractions times each bar's max, so 0.3 on a bar with
            // max 100 gives 30.
            binding.seekBarTwo.setProgress((int) (((ManualFaceRedactInfo) segment.editInfo).autoIntensity * binding.seekBarTwo.getMax()));
            binding.seekBarOne.setProgress((int) (((ManualFaceRedactInfo) segment.editInfo).manualIntensity * binding.seekBarOne.getMax()));
        } else {
            binding.seekBarTwo.setProgress(0);
            binding.seekBarOne.setProgress((int) (getDefaultIntensities()[1] * binding.seekBarOne.getMax()));
        }
    }

    private void setManualMode(boolean on) {
        // Repeat calls with the same mode are ignored, so no mask preview is triggered for them.
        if (on == this.manualMode) return;
        activity.pauseVideo();
        binding.maskViewTwo.setSelected(on);
        binding.maskViewOne.setSelected(!on);
        binding.iconSix.setImageResource(on ? 2131231358 : 2131231360);
        manualMode = on;
        commitManualInfo();
    }

    private void showAutoMode() {
        // panelMode 1 is auto mode. The guard skips redundant switches, and onShow sets -1 to
        // force this one to run.
        if (panelMode == 1) return;
        panelMode = 1;
        activity.pauseVideo();
        activity.showTimedToast(false, null);
        binding.seekBarTwo.setVisibility(View.VISIBLE);
        binding.group.setVisibility(View.INVISIBLE);
        binding.faceTabOne.setSelected(true);
        binding.faceTabTwo.setSelected(false);
        if (controlView != null) {
            controlView.setVisibility(View.INVISIBLE);
        }
        faceHelper.setAutoMode(true);
    }

    private void showManualMode() {
        // Manual mode needs controlView, which initPanel creates before any tab click can reach
        // here.
        if (panelMode == 2) return;
        panelMode = 2;
        activity.pauseVideo();
        activity.showTimedToast(false, null);
        binding.group.setVisibility(View.VISIBLE);
        binding.seekBarTwo.setVisibility(View.INVISIBLE);
        binding.faceTabTwo.setSelected(true);
        binding.faceTabOne.setSelected(false);
        controlView.setVisibility(View.VISIBLE);
        faceHelper.start(editor.getDuration());
        initSeekBars();
        refreshFaceOverlay();
    }

    private void commitManualInfo() {
        // Shows the manual mask briefly, then clears it again
        editor.postToEncodeThread(() -> {
            RedactSegment segment = segmentStepper.getCurrentSegment();
            if (segment != null && segment.editInfo != null) {
                Texture mask = editor.getRedactor()
                        .createManualMask(segment.id, getEditIndex(), getStepType(),
                        ((ManualFaceRedactInfo) segment.editInfo).getManualInfos());
                editor.getEffectTarget().setTexture(mask);
                editor.getEffectTarget().setMatrices(GlUtil.IDENTITY_MATRIX, null);
                commitEdit();
            }
        });
        // Clears the mask preview after 300 ms through delayHandler, so the mask only flashes
        // briefly.
        delayHandler.debounce(() -> editor.postToEncodeThread(() -> {
            editor.getEffectTarget().setTexture(null);
            commitEdit();
        }), 300L);
    }

    private void setAutoIntensity(float intensity) {
        RedactSegment segment = segmentStepper.getCurrentSegment();
        if (segment != null && segment.editInfo != null) {
            ((ManualFaceRedactInfo) segment.editInfo).autoIntensity = intensity;
            commitEdit();
        }
    }

    private void setManualIntensity(float intensity) {
        this.manualIntensity = intensity;
        RedactSegment segment = segmentStepper.getCurrentSegment();
        if (segment != null && segment.editInfo != null) {
            ((ManualFaceRedactInfo) segment.editInfo).manualIntensity = intensity;
            commitEdit();
        }
    }


    private void refreshFaceHelper() {
        faceHelper.prepare(editor.getDuration());
    }

    @Override
    public boolean isPro() {
        return proOnly;
    }

    @Override
    public void onProgressChanged(long time, int pos) {
        super.onProgressChanged(time, pos);
        // Results are ignored when the panel is hidden, the activity is finishing, or the editor
        // has already moved past this time.
        ThreadUtil.runOnMain(() -> {
            if (isActivityFinished() || !isVisible() || time != editor.getDuration()) return;
            updateCircleState();
            applyFaceInfo(time);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.pauseVideo();
        updateCircleState();
        faceHelper.refresh(editor.getDuration(), true);
    }

    @Override
    protected boolean shouldShowOverlay() {
        // Shows the overlay only if some edit info at the current time reports hasUsed.
        List<T> infoList = new ArrayList<>();
        createSegmentWrapper().getRedactInfo(infoList, editor.getDuration());
        for (T res : infoList) {
            if (res != null && res.hasUsed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPanelShow() {
        super.onPanelShow();
        if (isInflated()) {
            updateProState();
        }
    }

    public void selectFace(int index) {
        if (editor == null) return;

        // skipCircle hides the brush circle while a face area is selected. It is reset on failure
        // and stays set on success until onShow clears it.
        skipCircle = true;
        FaceFrame faceFrame = CacheManager.getInstance().getFrameAt(editor.getDuration());
        float[] facePoints = faceFrame == null ? null : faceFrame.toFloatArray();
        // Face boxes come from the exact frame, shrunk by 0.65, and any out-of-range index or
        // empty box aborts.
        RectF[] boxes = LandmarkGeometry.toBoxesScaled(facePoints, 0.65f, 1, 1);
        if (boxes == null || index < 0 || index >= boxes.length || boxes[index].isEmpty()) {
            skipCircle = false;
            return;
        }
        beginAreaSelection(boxes[index]);
        updateCircleState();
    }

    @Override
    protected ProxyStep createProxyStep(List<T> redactInfoList) {
        return new ManualFaceRedactStep<>(getStepType(), getEditIndex(), redactInfoList);
    }

    @Override
    protected void onShow() {
        super.onShow();
        faceHelper.attach(activity, faceHelperCallback);
        skipCircle = false;
        activity.showTimedToast(false, null);
        activity.getTouchTracker().setEnabled(false);
        refreshFaceOverlay();
        clearStepHistory();
        onUpdate();
        refreshFaceHelper();
        refreshPanel();
        // Resets panelMode so the following showAutoMode always runs its setup.
        panelMode = -1;
        showAutoMode();
    }

    @Override
    protected int getEditIndex() {
        return RedactStatus.selectedFace;
    }

    @Override
    protected void applyStep(ProxyStep step) {
        // A multi-face step switches the face helper back to that step's face only while the panel
        // is visible.
        if (step instanceof MultiFaceStep && isVisible()) {
            int targetIndex = ((MultiFaceStep) step).targetIndex;
            faceHelper.select(targetIndex);
        }
        RedactSegment<T> segment = segmentStepper.getCurrentSegment();
        if (segment != null && segment.editInfo != null) {
            editor.getRedactor().updateSegment(segment.id, getEditIndex(), getStepType());
        }
        refreshPanel();
    }

    @Override
    public void onPlayStart(long time) {
        super.onPlayStart(time);
        ThreadUtil.runOnMain(() -> {
            if (isActivityFinished() || !isVisible()) return;
            updateCircleState();
            // Prefers the last seek time, so a play that starts after a seek lays out the seeked
            // frame.
            applyFaceInfo(pendingTime >= 0 ? pendingTime : time);
        });
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    @Override
    public void onDone() {
        super.onDone();
        List<RedactSegment<ManualFaceRedactInfo>> redactSegments = new ArrayList<>();
        RedactSegmentPool.getInstance().getSmoothSegment2().getSegments(redactSegments, editor.getDuration());
        // Each loop logs its event at most once, on the first segment that uses auto intensity or
        // manual strokes.
        for (RedactSegment<ManualFaceRedactInfo> segment : redactSegments) {
            if (segment.editInfo != null && segment.editInfo.autoIntensity > 0) {
                EventLogger.logEventPair("save_page", String.format("视频_%s_确定_自动", getStatsName()));
                break;
            }
        }
        for (RedactSegment<ManualFaceRedactInfo> segment : redactSegments) {
            if (segment.editInfo != null && segment.editInfo.manualIntensity > 0 && segment.editInfo.manualInfos.size() > 0) {
                EventLogger.logEventPair("save_page", String.format("视频_%s_确定_手动", getStatsName()));
                break;
            }
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Clears any mask preview that commitManualInfo left on the effect target.
        editor.getEffectTarget().setTexture(null);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        faceHelper.detach();
        if (controlView != null) {
            controlView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getBaseMode() {
        return 1;
    }

    @Override
    protected int getCancelButtonId() {
        return 2131363150;
    }

    @Override
    protected int getConfirmButtonId() {
        return 2131363151;
    }

    @Override
    public void onSeek(long time) {
        super.onSeek(time);
        pendingTime = time;
        // When ViewVisibility.isEvenSecondToggle() returns true, this seek only records
        // pendingTime and skips the overlay refresh.
        if (ViewVisibility.isEvenSecondToggle() || !isVisible() || isActivityFinished()) {
            return;
        }
        ThreadUtil.runOnMain(() -> {
            updateCircleState();
            applyFaceInfo(time);
        });
    }

    @Override
    protected void onApply() {
        switchMode(3);
    }

    @Override
    protected void onCreatePanel() {
        super.onCreatePanel();
        initPanel();
    }

    @Override
    protected ManualFaceRedactInfo createEditInfo() {
        ManualFaceRedactInfo info = new ManualFaceRedactInfo();
        // New segments start with manual intensity from entry 1 of the defaults and auto intensity
        // 0, the same values loadSegmentProgress shows when there is no segment.
        info.manualIntensity = getDefaultIntensities()[1];
        info.autoIntensity = 0;
        return info;
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        if (faceHelper != null && editor != null) {
            faceHelper.refresh(editor.getDuration(), true);
        }
    }
}
