/*
 * Runs an arm-slimming edit screen on the current bitmap. A body detector fills a shared segment
 * cache, and the landmarks it finds decide which arm tabs are enabled. A seek bar writes strength
 * values into an ArmParams object, which is sent to the GL texture view. Each finished drag pushes
 * a deep copy onto a HistoryStack that keeps one stack per selected body, and undo or redo copy a
 * stored snapshot back. The manual tab adds ManualArmPart entries placed with an on-screen operate
 * view, and Done logs the values before the pro-access check.
 */
package com.welnolix.perfectme.activity.gledit;

import crop.CropView;
import app.crop.TextDetectLayout;

import app.util2.FaceRectUtil;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDivideLineDecoration;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.perfectme.databinding.ActivityGlArmBinding;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.manager.BackwardPlanManager;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLSimpleTouchView;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.EnableTabAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.MultiHumanMarkView;
import com.welnolix.video.view.operate.specific.Pos;
import com.welnolix.video.view.operate.specific.SlimOperatePos;
import com.welnolix.video.view.operate.specific.SlimOperateView;
import com.welnolix.video.view.operate.specific.SurfaceOperateView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opencv.android.OpenCVLoader;

import app.util6.DebugViewHelper;
import app.util6.ThreadUtil;
import app.util6.LandmarkGeometry;
import app.util6.GeometryUtils;
import app.util7.DensityUtil;
import app.util6.ToastUtil;

import app.video.module.PortraitDetectModule;

import app.ui2.SeekBarPolicy;

import body.shape.AutoTabBuilder;

import analytics.events.EventLogger;

import app.beauty2.TutorialType;

/**
 * Fills in the undo, redo, done, tutorial, touch and unlock hooks of GLBasicsEditActivity for arm
 * editing, and uses its videoWidth and videoHeight fields.
 */
public class GLArmActivity extends GLBasicsEditActivity {

    private ActivityGlArmBinding binding;
    private EnableTabAdapter tabAdapter;
    /**
     * Raw list of TabBean from createTabs; the manual tab's position in it is found by id, not
     * assumed.
     */
    private List tabBeans;
    /**
     * Undo history of ArmParams snapshots; switchTo moves it to another body's stack, and
     * hasProArmEdits reads every stack by its key.
     */
    private HistoryStack stepStack;
    /**
     * Live, mutable parameters for the selected body. resetArmParams replaces it and
     * restoreArmParams overwrites it in place. It is copied before each push, so later edits leave
     * the history unchanged.
     */
    private ArmParams armParams;

    /**
     * Created on the first show only; cancelling it finishes the activity.
     */
    private IdentifyingOverlay loadingDialog;
    /**
     * Created lazily by getRectSelectView and shown only when the segment cache has no positive
     * first value.
     */
    private CropView rectSelectView;
    private MultiHumanMarkView humanMarkView;
    /**
     * Null until initSlimOperateView runs from a click on the manual tab (id 165).
     */
    private SlimOperateView slimOperateView;

    /**
     * A new instance is made on each processArmRegion call; onDestroy calls prepare on the last
     * one.
     */
    private PortraitDetectModule armProcessor;
    /**
     * Built from the EditHistory config in onCreate; isMale sets the texture view's arm mode and
     * picks the title string.
     */
    private AutoTabBuilder humanInfo;

    /**
     * Automatic slimming strengths, one overall value and one for each arm segment, plus the
     * manual parts. Values come from the seek bar as progress divided by 100, so a progress of 50
     * is stored as 0.5.
     */
    public static class ArmParams {
        public float overall;
        public float forearmLeft;
        public float upperLeft;
        public float forearmRight;
        public float upperRight;

        /**
         * Raw list of ManualArmPart, cast to a typed list when iterated; getManualPart treats the
         * last item as the one being edited.
         */
        public List manualParts;

        /**
         * Builds a deep copy of source, copying each ManualArmPart so that snapshots and the live
         * object share no mutable rects. A null source gives all-zero values and an empty list.
         */
        public ArmParams(ArmParams source) {
            if (source == null) {
                manualParts = new ArrayList<>();
                return;
            }
            overall = source.overall;
            upperLeft = source.upperLeft;
            forearmLeft = source.forearmLeft;
            upperRight = source.upperRight;
            forearmRight = source.forearmRight;
            manualParts = new ArrayList<>(source.manualParts.size());
            for (ManualArmPart part : (List<ManualArmPart>) source.manualParts) {
                manualParts.add(part.copy());
            }
        }

        /**
         * Starts a new manual part. The seek bar's touch start calls this on the manual tab when
         * progress is 0, so each fresh drag edits a new last part and the earlier part keeps its
         * strength.
         */
        public void addManualPart() {
            manualParts.add(new ManualArmPart());
        }

        /**
         * Returns the last manual part, the one being edited. When the list is empty it returns
         * null if allowCreate is false, so syncSeekBarToTab falls back to 0. Otherwise it appends
         * a new part and returns that.
         */
        public ManualArmPart getManualPart(boolean allowCreate) {
            if (manualParts.isEmpty()) {
                if (!allowCreate) {
                    return null;
                }
                ManualArmPart part = new ManualArmPart();
                manualParts.add(part);
                return part;
            }
            return (ManualArmPart) manualParts.get(manualParts.size() - 1);
        }

        /**
         * Sets all four segments to the overall value; after this hasArmChanges returns false,
         * because it only compares the segments with overall.
         */
        public void copyOverallToParts() {
            upperLeft = overall;
            forearmLeft = overall;
            upperRight = overall;
            forearmRight = overall;
        }

        /**
         * Overwrites this object in place with a deep copy of source, so the activity keeps the
         * same ArmParams instance. A null source leaves every value as it was.
         */
        public void copyFrom(ArmParams source) {
            if (source == null) return;
            overall = source.overall;
            upperLeft = source.upperLeft;
            forearmLeft = source.forearmLeft;
            upperRight = source.upperRight;
            forearmRight = source.forearmRight;
            manualParts = new ArrayList<>(source.manualParts.size());
            for (ManualArmPart part : (List<ManualArmPart>) source.manualParts) {
                manualParts.add(part.copy());
            }
        }

        /**
         * True when any of the five automatic values differs from zero within FloatCompare's
         * epsilon; manual parts are not counted here.
         */
        public boolean hasAnyChange() {
            return !GeometryUtils.FloatCompare.equalsEpsilon(overall, 0.0f)
                    || !GeometryUtils.FloatCompare.equalsEpsilon(upperLeft, 0.0f)
                    || !GeometryUtils.FloatCompare.equalsEpsilon(forearmLeft, 0.0f)
                    || !GeometryUtils.FloatCompare.equalsEpsilon(upperRight, 0.0f)
                    || !GeometryUtils.FloatCompare.equalsEpsilon(forearmRight, 0.0f);
        }

        /**
         * True only if some part has a progress away from zero, so parts added at touch start but
         * left at 0 don't count.
         */
        public boolean hasManualPart() {
            for (ManualArmPart part : (List<ManualArmPart>) manualParts) {
                if (part.isActive()) return true;
            }
            return false;
        }
    }

    /**
     * One manual slimming area: the rect and rotation taken from the operate view and mapped back
     * through the texture view's inverse matrix, the operate view's position, and the seek-bar
     * strength.
     */
    public static class ManualArmPart {
        public SlimOperatePos operatePos;
        public RectF rect = new RectF();
        public float progress;
        public float rotation;

        /**
         * Deep copy, so snapshots don't share the RectF or operatePos with the live part; a null
         * operatePos stays null.
         */
        public ManualArmPart copy() {
            ManualArmPart out = new ManualArmPart();
            out.operatePos = operatePos != null ? operatePos.copy() : null;
            out.rect.set(rect);
            out.progress = progress;
            out.rotation = rotation;
            return out;
        }

        /**
         * Uses a fixed 1e-05 tolerance, so a progress of 0.000001 still counts as inactive.
         */
        public boolean isActive() {
            return Math.abs(progress - 0.0f) > 1e-05f;
        }
    }

    /**
     * Runs when the user picks a body in the mark view. The order matters: the history switches to
     * that body before resetArmParams loads its current snapshot, and tab enablement is updated
     * before the seek bar is synced to the selected tab. The texture view's select callback is
     * cleared at the end.
     */
    private MultiHumanMarkView.HumanSelectListener humanSelectListener = selectedBody -> {
        // Shared selected-body value, read later by updateTabEnablement and showHumanMark.
        RedactStatus.selectedBody = selectedBody;
        getHumanMarkView().setVisibility(View.GONE);
        stepStack.switchTo(selectedBody);
        setSlimViewVisible(true);
        updateTabEnablement();
        resetArmParams();
        refreshSeekBar();
        refreshStepButtons();
        tabAdapter.notifyDataSetChanged();
        binding.armTextureView.setSelectCallback(null);
    };

    /**
     * Callbacks from the manual operate view; only the transform-rect query and the operate start
     * change anything here.
     */
    private SurfaceOperateView.SurfaceOperateListener surfaceOperateListener = new SurfaceOperateView.SurfaceOperateListener() {
        @Override
        public RectF getTransformRect() {
            return binding.armTextureView.getTransformedRect();
        }

        @Override
        public void onOperateStart() {
            // Moving the operate frame puts the bar back to 0, so the next seek-bar touch on the
            // manual tab adds a new part instead of reusing the last one.
            binding.seekBar.setProgress(0);
        }

        @Override
        public void onOperateFinish() {
            onAnimEnd();
        }

        @Override
        public void onOperateStop() {
        }

        @Override
        public void onResetAnimFinish() {
            onAnimEnd();
        }

        private void onAnimEnd() {
        }

        @Override
        public void onOperateChanged() {
        }

        @Override
        public void onSurfaceChanged() {
        }
    };

    /**
     * In the overall-tab confirm path this returns false and selects the tab itself only after the
     * user confirms; a disabled tab also returns false and only shows a toast.
     */
    private BasicsAdapter.OnItemClickListener tabClickListener = (position, tabBean, isSelected) -> {
        TabBean tab = (TabBean) tabBean;
        if (!tabAdapter.isEnable(tab.id)) {
            ToastUtil.showText(getString(R.string.no_detect_body));
            return false;
        }
        // Choosing the overall tab while the segments differ from overall would overwrite them.
        // Example: overall 0.3 and upperLeft 0.6 make hasArmChanges true, so a dialog asks first.
        // On confirm, upperLeft becomes 0.3 and the result is pushed as an undo step.
        if (tab.id == 160 && isSelected && hasArmChanges(armParams)) {
            new ConfirmDialog(this,
                    getString(R.string.auto_adjust_not_apply_to_manual),
                    getString(R.string.auto_adjust_not_apply_note),
                    confirmed -> {
                        if (!(Boolean) confirmed) return;
                        tabAdapter.selectTab(tab);
                        armParams.copyOverallToParts();
                        checkProState();
                        binding.armTextureView.setArmParams(armParams);
                        pushUndoStep();
                    }
            ).show();
            return false;
        }
        // The operate view is created on the first choice of the manual tab, and the texture
        // view's transform is reset each time.
        if (tab.id == 165) {
            initSlimOperateView();
            resetTouchState();
        }
        // Hint, edit mode and seek bar all follow the newly clicked tab; the bar is set from that
        // tab's stored value.
        updateHintVisibility(tab);
        updateTabEditMode(tab);
        syncSeekBarToTab(tab);
        return true;
    };

    /**
     * For tabs 160 to 164, reports whether the matching value is nonzero. The manual tab, unknown
     * ids and a null armParams all give false.
     */
    private TabAdapter.TabEnableChecker tabEnableChecker = tabBean -> {
        if (armParams == null) return false;
        switch (tabBean.id) {
            case 160:
                return !GeometryUtils.FloatCompare.equalsEpsilon(armParams.overall, 0.0f);
            case 161:
                return !GeometryUtils.FloatCompare.equalsEpsilon(armParams.upperLeft, 0.0f);
            case 162:
                return !GeometryUtils.FloatCompare.equalsEpsilon(armParams.forearmLeft, 0.0f);
            case 163:
                return !GeometryUtils.FloatCompare.equalsEpsilon(armParams.upperRight, 0.0f);
            case 164:
                return !GeometryUtils.FloatCompare.equalsEpsilon(armParams.forearmRight, 0.0f);
            default:
                return false;
        }
    };

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            // On the manual tab the operate frame is hidden during the drag. A drag that starts at
            // progress 0 begins a new manual part.
            TabBean tab = (TabBean) tabAdapter.getSelected();
            if (tab.id == 165) {
                slimOperateView.setVisibility(View.INVISIBLE);
                if (armParams != null && seekBar.getProgress() == 0) {
                    armParams.addManualPart();
                }
            }
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean isFromUser) {
            // Each user step writes the new value and resends the whole ArmParams to the texture
            // view; no undo step is recorded here.
            if (!isFromUser) return;
            applySeekBarToArm();
            if (armParams != null) {
                binding.armTextureView.setArmParams(armParams);
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // One undo step per drag: the snapshot is pushed when the finger lifts, after all the
            // progress updates. For non-manual tabs the adapter is then refreshed, so
            // tabEnableChecker sees the new value.
            pushUndoStep();
            checkProState();
            TabBean tab = (TabBean) tabAdapter.getSelected();
            if (tab.id == 165) {
                slimOperateView.setVisibility(View.VISIBLE);
            } else {
                tabAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean allowSeek() {
            // Both checks are delegated to SeekBarPolicy, which is passed the listener itself.
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }
    };

    private GLSimpleTouchView.TouchListener touchListener = new GLSimpleTouchView.TouchListener() {
        @Override
        public void onTouchStart() {
            TabBean tab = (TabBean) tabAdapter.getSelected();
            // On the manual tab, touching the image starts the operate view's center-move
            // animation; the null check covers the time before any tab is selected.
            if (tab != null && tab.id == 165 && slimOperateView != null) {
                slimOperateView.startCenterMoveAnim();
            }
        }
    };

    @Override
    protected void onCreate(Bundle saved) {
        // The config profile, the binding and the ButterKnife views are all set up before
        // super.onCreate runs.
        humanInfo = AutoTabBuilder.fromProfile(EditHistory.getInstance().getConfig());
        binding = ActivityGlArmBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        super.onCreate(saved);
        initStepStack();
        initViews();
        // OpenCV has to load before detection starts; if it fails, the screen closes with a toast.
        if (!OpenCVLoader.initDebug()) {
            ToastUtil.showText(getString(R.string.gl_err_init));
            finish();
            return;
        }
        showCollegeEntry(TutorialType.ARM.getType(), null);
        // Detection only registers a texture listener here and finishes later, so resetArmParams
        // runs before any detection result exists.
        processFullArm();
        resetArmParams();
    }

    private void processFullArm() {
        // A null region means detection over the whole image.
        processArmRegion(null);
    }

    /**
     * Shows the loading overlay, records the bitmap size in videoWidth and videoHeight, and waits
     * for the texture view's texture. The listener removes itself, so it runs once per call.
     * Results are stored in ResourceCache.segmentCache under getArmTypeKey and read back on the
     * main thread.
     */
    private void processArmRegion(Rect region) {
        setLoadingVisible(true);
        EditHistory history = EditHistory.getInstance();
        Bitmap src = history.getCurrentBitmap();
        videoWidth = src.getWidth();
        videoHeight = src.getHeight();
        armProcessor = new PortraitDetectModule(this);
        binding.armTextureView.setOnTexInitListener(tex -> {
            binding.armTextureView.setOnTexInitListener(null);
            // Releases the detector of an earlier load before this one initialises it again.
            armProcessor.prepare();
            // region is null for the whole image, or the rect picked in the select view with the
            // texture offsets already removed.
            armProcessor.detectAndStore(getArmTypeKey(), tex.getId(), ResourceCache.DetectType.BODY, region);
            ThreadUtil.runOnMain(() -> {
                // The activity may be gone by the time detection ends; in that case no view is
                // touched.
                if (isFinishing() || isDestroyed()) return;
                float[] data = (float[]) ResourceCache.segmentCache.get(getArmTypeKey());
                // A missing or empty result, or a first value that is not positive, offers the
                // rect select view for the current tab; otherwise the detected rects are passed to
                // the mark view.
                if (data == null || data.length == 0 || data[0] <= 0) {
                    updateRectSelectVisibility((TabBean) tabAdapter.getSelected());
                } else {
                    applyDetectedRects();
                }
                setLoadingVisible(false);
            });
        });
    }

    /**
     * Six tabs. Ids 160 to 164 are overall and the four arm segments and are always marked pro;
     * 165 is manual and is marked pro only when the backward plan is off. Every tab check in this
     * activity tests these ids.
     */
    private List createTabs() {
        List tabs = new ArrayList();
        tabs.add(new TabBean(160, getString(R.string.unit_arms), R.drawable.selector_item_arm, "arms").setPro(true));
        tabs.add(new TabBean(161, getString(R.string.unit_arm_upper_left), R.drawable.selector_item_upperl, "upperL").setPro(true));
        tabs.add(new TabBean(162, getString(R.string.unit_arm_forearm_left), R.drawable.selector_item_forearml, "forearmL").setPro(true));
        tabs.add(new TabBean(163, getString(R.string.unit_arm_upper_right), R.drawable.selector_item_upperr, "upperR").setPro(true));
        tabs.add(new TabBean(164, getString(R.string.unit_arm_forearm_right), R.drawable.selector_item_forearmr, "forearmR").setPro(true));
        tabs.add(new TabBean(165, getString(R.string.manual), R.drawable.selector_item_manual, "manual").setPro(!BackwardPlanManager.isPlanEnabled()));
        return tabs;
    }

    /**
     * Fixed key for segmentCache lookups and for the texture view's arm callback.
     */
    private int getArmTypeKey() {
        return 1;
    }

    /**
     * Falls back to the last index if there is no tab with id 165; with the list from createTabs
     * it returns 5.
     */
    private int findManualTabIndex() {
        for (int i = 0; i < tabBeans.size(); i++) {
            if (((TabBean) tabBeans.get(i)).id == 165) {
                return i;
            }
        }
        return tabBeans.size() - 1;
    }

    /**
     * Creates the rect select view on first use. Its callback removes the texture offsets, clamps
     * the rect to the content area and reruns detection on that region. Example: offsetX 20, view
     * width 1080, picked left 10 and right 1200 give left = max(-10, 0) = 0 and right = min(1180,
     * 1040) = 1040.
     */
    private CropView getRectSelectView() {
        if (rectSelectView != null) return rectSelectView;
        rectSelectView = new TextDetectLayout(this);
        rectSelectView.setBanOutsideTouch(true);
        rectSelectView.setCallback(rect -> {
            float offsetX = binding.armTextureView.offsetX;
            float offsetY = binding.armTextureView.offsetY;
            RectF adjusted = new RectF(
                    rect.left - offsetX,
                    rect.top - offsetY,
                    rect.right - offsetX,
                    rect.bottom - offsetY
            );
            int left = Math.max((int) adjusted.left, 0);
            // right is kept at least at left + 1, and bottom at top + 1, so the region is never
            // empty even when the pick lies outside the content.
            int right = Math.max(left + 1, Math.min((int) adjusted.right, (int) (binding.armTextureView.getViewWidth() - offsetX * 2)));
            int top = Math.max((int) adjusted.top, 0);
            int bottom = Math.max(top + 1, Math.min((int) adjusted.bottom, (int) (binding.armTextureView.getViewHeight() - offsetY * 2)));
            processArmRegion(new Rect(left, top, right, bottom));
            rectSelectView.setVisibility(View.INVISIBLE);
        });
        // Added hidden; showRectSelectView makes it visible.
        rectSelectView.setVisibility(View.INVISIBLE);
        binding.relativeLayout1.addView(rectSelectView);
        return rectSelectView;
    }

    /**
     * Creates the body mark view on first use. It is limited to the texture's content rect, which
     * is the view size minus the offset on each side, and stays hidden until showHumanMark.
     */
    private MultiHumanMarkView getHumanMarkView() {
        if (humanMarkView == null) {
            humanMarkView = new MultiHumanMarkView(this);
            humanMarkView.setHumanSelectListener(humanSelectListener);
            humanMarkView.setLimitRect(new RectF(
                    binding.armTextureView.offsetX,
                    binding.armTextureView.offsetY,
                    binding.armTextureView.getViewWidth() - binding.armTextureView.offsetX,
                    binding.armTextureView.getViewHeight() - binding.armTextureView.offsetY
            ));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            humanMarkView.setVisibility(View.GONE);
            humanMarkView.setDiffColor(true);
            humanMarkView.setFace(false);
            binding.frameLayout.addView(humanMarkView, lp);
        }
        return humanMarkView;
    }

    private void initStepStack() {
        stepStack = new HistoryStack();
    }

    /**
     * Created once and hidden, sized to the texture view and limited in height to its content
     * height; updateTabEditMode and setSlimViewVisible set its visibility later.
     */
    private void initSlimOperateView() {
        if (slimOperateView != null) return;
        slimOperateView = new SlimOperateView(this, new Pos());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        slimOperateView.setVisibility(View.INVISIBLE);
        slimOperateView.setCanTouchOutside(true);
        slimOperateView.setLimitH(binding.armTextureView.contentHeight);
        slimOperateView.initSize(binding.armTextureView.getWidth(), binding.armTextureView.getHeight());
        binding.relativeLayout1.addView(slimOperateView, lp);
        slimOperateView.setOperateListener(surfaceOperateListener);
    }

    /**
     * Spreads the leftover screen width evenly as spacing. Example: if dpToPx gives 100, 34 and 13
     * px and the screen is 1080 with six tabs, available = 1080 - 600 - 68 - 13 = 399, spacing =
     * 66 and edge = 34 + 33 = 67.
     */
    private void initTabDecoration(int tabCount) {
        int itemWidth = DensityUtil.dpToPx(50.0f);
        int available = DebugViewHelper.getScreenWidth()
                - itemWidth * tabCount
                - DensityUtil.dpToPx(17.0f) * 2
                - DensityUtil.dpToPx(6.5f);
        int spacing = available / tabCount;
        int edge = DensityUtil.dpToPx(17.0f) + spacing / 2;
        binding.recyclerView.addItemDecoration(new HorizontalDecoration(spacing, edge, edge));
    }

    /**
     * True when any segment differs from overall by exact float comparison; equal values,
     * including all zeros, give false.
     */
    private boolean hasArmChanges(ArmParams params) {
        if (params == null) return false;
        float value = params.overall;
        return value != params.forearmLeft
                || value != params.forearmRight
                || value != params.upperLeft
                || value != params.upperRight;
    }

    /**
     * Builds rects only when the first cached value is above 1. processArmRegion calls this when
     * that value is above 0, so a value of 1 skips the rects but still refreshes the step buttons.
     * The mark view stays hidden until the imageView5 click runs showHumanMark.
     */
    private void applyDetectedRects() {
        float[] data = (float[]) ResourceCache.segmentCache.get(getArmTypeKey());
        if (data != null && data[0] > 1) {
            RectF[] rects = FaceRectUtil.landmarksToRects(data);
            getHumanMarkView().setRects(rects);
            getHumanMarkView().setVisibility(View.GONE);
        }
        refreshStepButtons();
    }

    private void notifyTabChanged() {
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    private void resetTouchState() {
        binding.armTextureView.resetTransform();
    }

    /**
     * Zeroes the segments whose tabs are disabled, so parts without detected arm points stay at 0
     * even after the overall tab copies its value. Example: overall 0.4 with tab 163 disabled
     * leaves upperRight at 0.
     */
    private void clampUnusedParts() {
        if (armParams == null) return;
        armParams.upperLeft = tabAdapter.isEnable(161) ? armParams.upperLeft : 0.0f;
        armParams.forearmLeft = tabAdapter.isEnable(162) ? armParams.forearmLeft : 0.0f;
        armParams.upperRight = tabAdapter.isEnable(163) ? armParams.upperRight : 0.0f;
        armParams.forearmRight = tabAdapter.isEnable(164) ? armParams.forearmRight : 0.0f;
    }

    /**
     * Pushes a deep copy, so later edits to armParams don't change the stored step.
     */
    private void pushUndoStep() {
        if (armParams == null) return;
        ArmParams snapshot = new ArmParams(armParams);
        stepStack.push(snapshot);
        refreshStepButtons();
    }

    @Override
    protected void clickUndo() {
        // Steps back in the active body's history, copies that snapshot into armParams in place
        // and resends it to the texture view.
        restoreArmParams((ArmParams) stepStack.previous());
        binding.armTextureView.setArmParams(armParams);
        refreshStepButtons();
        checkProState();
    }

    @Override
    protected void clickRedo() {
        // Same as clickUndo, but steps forward.
        restoreArmParams((ArmParams) stepStack.next());
        binding.armTextureView.setArmParams(armParams);
        refreshStepButtons();
        checkProState();
    }

    @Override
    public void clickBack() {
    }

    @Override
    public void prepareUpgrade() {
    }

    /**
     * Logs one event for each nonzero automatic value and one for active manual parts. It then
     * calls checkProAccess, passing the pro path only when hasProArmEdits finds pro edits on some
     * body.
     */
    @Override
    public void clickDone() {
        EventLogger.logResourceStatus("arms_done");
        if (armParams != null) {
            if (!GeometryUtils.FloatCompare.equalsEpsilon(armParams.overall, 0.0f)) {
                EventLogger.logResourceKeyValue("arms_done_自动", "resources");
            }
            if (!GeometryUtils.FloatCompare.equalsEpsilon(armParams.upperLeft, 0.0f)) {
                EventLogger.logResourceKeyValue("arms_done_左大臂", "resources");
            }
            if (!GeometryUtils.FloatCompare.equalsEpsilon(armParams.forearmLeft, 0.0f)) {
                EventLogger.logResourceKeyValue("arms_done_左小臂", "resources");
            }
            if (!GeometryUtils.FloatCompare.equalsEpsilon(armParams.upperRight, 0.0f)) {
                EventLogger.logResourceKeyValue("arms_done_右大臂", "resources");
            }
            if (!GeometryUtils.FloatCompare.equalsEpsilon(armParams.forearmRight, 0.0f)) {
                EventLogger.logResourceKeyValue("arms_done_右小臂", "resources");
            }
            if (armParams.hasManualPart()) {
                EventLogger.logResourceKeyValue("arms_done_manual", "resources");
            }
        }
        checkProAccess(binding.armTextureView, hasProArmEdits() ? "only.pro" : null,
                new ArrayList<>(Collections.singleton("arm")),
                58, null);
    }

    @Override
    public void onTutorialClosed() {
    }

    private void showHumanMark() {
        getHumanMarkView().setVisibility(View.VISIBLE);
        getHumanMarkView().setSelectRect(RedactStatus.selectedBody);
    }

    /**
     * Enables a segment tab when either of its two landmarks for the selected body is in
     * LandmarkGeometry's unit range. Forearm tabs use the points named elbow and wrist, and
     * upper-arm tabs use elbow and shoulder. The overall tab is enabled when any segment tab is.
     * No tab changes when the cache is missing or its first value is 0.
     */
    private void updateTabEnablement() {
        float[] data = (float[]) ResourceCache.segmentCache.get(getArmTypeKey());
        if (data == null || data[0] == 0) return;

        PointF leftShoulder = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 6);
        PointF rightShoulder = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 5);
        PointF leftElbow = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 8);
        PointF rightElbow = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 7);
        PointF leftWrist = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 10);
        PointF rightWrist = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 9);

        // Becomes true if at least one segment tab was enabled.
        boolean changed = false;
        boolean forearmLeftEnabled = LandmarkGeometry.isInUnitRange(leftElbow) || LandmarkGeometry.isInUnitRange(leftWrist);
        tabAdapter.setEnable(162, forearmLeftEnabled);
        changed |= forearmLeftEnabled;

        boolean upperLeftEnabled = LandmarkGeometry.isInUnitRange(leftElbow) || LandmarkGeometry.isInUnitRange(leftShoulder);
        changed |= upperLeftEnabled;
        tabAdapter.setEnable(161, upperLeftEnabled);

        boolean forearmRightEnabled = LandmarkGeometry.isInUnitRange(rightElbow) || LandmarkGeometry.isInUnitRange(rightWrist);
        changed |= forearmRightEnabled;
        tabAdapter.setEnable(164, forearmRightEnabled);

        boolean upperRightEnabled = LandmarkGeometry.isInUnitRange(rightElbow) || LandmarkGeometry.isInUnitRange(rightShoulder);
        changed |= upperRightEnabled;
        tabAdapter.setEnable(163, upperRightEnabled);

        tabAdapter.setEnable(160, changed);
    }

    /**
     * Loads a copy of the active body's current step. An empty stack gets that copy pushed as its
     * first step, so undo has a base to go back to.
     */
    private void resetArmParams() {
        armParams = new ArmParams((ArmParams) stepStack.getCurrent());
        if (stepStack.isEmpty()) {
            stepStack.push(new ArmParams(armParams));
        }
    }

    /**
     * Non-manual tabs may show the select view; the manual tab hides it if it exists.
     */
    private void updateRectSelectVisibility(TabBean tab) {
        if (tab == null) return;
        if (tab.id != 165) {
            showRectSelectView();
            return;
        }
        if (rectSelectView != null) {
            rectSelectView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns early when the cache has a positive first value, so the select view appears only
     * when there is none.
     */
    protected void showRectSelectView() {
        float[] data = (float[]) ResourceCache.segmentCache.get(getArmTypeKey());
        if (data != null && data[0] > 0) return;
        getRectSelectView().setVisibility(View.VISIBLE);
    }

    private void refreshStepButtons() {
        setRedoEnabled(stepStack.hasNext());
        setUndoEnabled(stepStack.hasPrevious());
    }

    /**
     * imageView5, whose click opens the body mark view, is shown for non-manual tabs and hidden
     * for the manual tab. This happens only when the cached first value is above 1; otherwise its
     * visibility is left as it was.
     */
    private void updateHintVisibility(TabBean tab) {
        float[] data = (float[]) ResourceCache.segmentCache.get(getArmTypeKey());
        if (data == null || !(data[0] > 1)) return;
        binding.imageView5.setVisibility(tab.id == 165 ? View.GONE : View.VISIBLE);
    }

    /**
     * Visible only when requested and the manual tab is selected; the imageView5 click passes
     * false to hide it while a body is being chosen.
     */
    private void setSlimViewVisible(boolean visible) {
        if (slimOperateView == null) return;
        slimOperateView.setVisibility(((TabBean) tabAdapter.getSelected()).id == 165 && visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshSeekBar() {
        syncSeekBarToTab((TabBean) tabAdapter.getSelected());
    }

    /**
     * Sets the bar to the tab's stored value times the bar's max. Example: upperLeft 0.25 with max
     * 100 gives progress 25. For the manual tab it reads the last part without creating one.
     */
    private void syncSeekBarToTab(TabBean tab) {
        float factor = 0.0f;
        if (armParams != null) {
            if (tab.id == 160) {
                factor = armParams.overall;
            } else if (tab.id == 161) {
                factor = armParams.upperLeft;
            } else if (tab.id == 162) {
                factor = armParams.forearmLeft;
            } else if (tab.id == 163) {
                factor = armParams.upperRight;
            } else if (tab.id == 164) {
                factor = armParams.forearmRight;
            } else if (tab.id == 165) {
                ManualArmPart part = armParams.getManualPart(false);
                if (part != null) {
                    factor = part.progress;
                }
            }
        }
        binding.seekBar.setProgress((int) (binding.seekBar.getMax() * factor));
    }

    private void updateTabEditMode(TabBean tab) {
        int visibility = tab.id == 165 ? View.VISIBLE : View.INVISIBLE;
        // Single-finger moves on the touch view are turned off for the manual tab and on for every
        // other tab.
        binding.touchView.setCanSingleMove(tab.id != 165);
        if (slimOperateView != null && visibility != slimOperateView.getVisibility()) {
            slimOperateView.setVisibility(visibility);
        }
        updateRectSelectVisibility(tab);
    }

    /**
     * Turns progress into a factor by dividing by 100, so progress 60 stores 0.6. The overall tab
     * also copies its factor to all segments. The manual tab writes the last part and refreshes
     * its rect, rotation and position from the operate view. clampUnusedParts runs last, so
     * disabled segments end at 0.
     */
    private void applySeekBarToArm() {
        if (armParams == null) return;
        TabBean tab = (TabBean) tabAdapter.getSelected();
        float factor = binding.seekBar.getProgress() / 100.0f;
        if (tab.id == 160) {
            armParams.overall = factor;
            armParams.copyOverallToParts();
        } else if (tab.id == 161) {
            armParams.upperLeft = factor;
        } else if (tab.id == 162) {
            armParams.forearmLeft = factor;
        } else if (tab.id == 163) {
            armParams.upperRight = factor;
        } else if (tab.id == 164) {
            armParams.forearmRight = factor;
        } else if (tab.id == 165) {
            // Creates a part if the list is empty, so the writes below always have a target.
            ManualArmPart part = armParams.getManualPart(true);
            part.progress = factor;
            syncManualOperateToArm();
            syncManualPosFromOperate();
        }
        clampUnusedParts();
    }

    /**
     * Updates the pro hint depending on whether any pro-only arm edit is present.
     */
    public void checkProState() {
        updateUnlockPathIf(hasProArmEdits(), "only.pro");
    }

    /**
     * Checks every body's stack. The active body uses the live armParams, which may hold edits not
     * yet pushed; the other bodies use their top snapshot. Any automatic value counts as pro,
     * while manual parts count only when the backward plan is off, matching the manual tab's pro
     * flag.
     */
    private boolean hasProArmEdits() {
        for (Map.Entry entry : (Set<Map.Entry>) stepStack.getStacksByKey().entrySet()) {
            ArmParams params = null;
            if (((Integer) entry.getKey()).intValue() == stepStack.getKey()) {
                params = armParams;
            } else {
                List stack = (List) entry.getValue();
                if (!stack.isEmpty()) {
                    params = (ArmParams) stack.get(stack.size() - 1);
                }
            }
            if (params == null) continue;
            // Evaluated as (active manual part and plan off) or any automatic change.
            if (params.hasManualPart() && !BackwardPlanManager.isPlanEnabled() || params.hasAnyChange()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_手臂"};
    }

    @Override
    public void onTouchEnd() {
        // Input to the texture view is turned back on here after onTouchStart turned it off; both
        // hooks then call postFaceUpdate.
        binding.armTextureView.inputEnabled = true;
        binding.armTextureView.postFaceUpdate();
    }

    @Override
    public void onTouchStart() {
        binding.armTextureView.inputEnabled = false;
        binding.armTextureView.postFaceUpdate();
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("only.pro");
        notifyTabChanged();
        binding.armTextureView.postFaceUpdate();
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.armTextureView);
        binding.touchView.setBaseSurface(binding.armTextureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.ARM.getType());
    }

    protected void setLoadingVisible(boolean visible) {
        // The overlay is built only when it is first shown; hiding it before it exists does
        // nothing.
        if (loadingDialog == null && visible) {
            loadingDialog = new IdentifyingOverlay(this,
                    new IdentifyingOverlay.IdentifyingCancelListener() {
                        @Override
                        public void onCancel() {
                            loadingDialog.hide();
                            GLArmActivity.this.finish();
                        }
                    });
        }
        if (visible) {
            loadingDialog.show();
        } else if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    /**
     * The texture view gets the step stack and callbacks first; then the tabs, decorations and
     * adapter are set up. The manual tab is selected later, in a post to the texture view.
     */
    private void initViews() {
        // tabAdapter is still null when onCreate calls this, so this call changes nothing.
        notifyTabChanged();
        binding.armTextureView.setStepStacker(stepStack);
        binding.armTextureView.setArmCallback(() -> getArmTypeKey());
        binding.armTextureView.setManArm(humanInfo.isMale());
        binding.seekBar.setSeekBarListener(seekBarListener);
        binding.textView.setText(humanInfo.isMale() ? R.string.unit_arms : R.string.tab_arm_s);
        binding.imageView5.setOnClickListener(v -> {
            binding.armTextureView.resetTransform();
            setSlimViewVisible(false);
            showHumanMark();
        });
        tabBeans = createTabs();
        binding.recyclerView.setLayoutManager(new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        HorizontalDivideLineDecoration decoration = new HorizontalDivideLineDecoration(Collections.singletonList(findManualTabIndex()));
        decoration.setColor2(-592394);
        decoration.setLineInset(DensityUtil.dpToPx(6.5f));
        decoration.setStrokeWidth(DensityUtil.dpToPx(1.0f));
        decoration.setLineHeight(DensityUtil.dpToPx(50.0f));
        binding.recyclerView.addItemDecoration(decoration);
        binding.recyclerView.setItemAnimator(null);
        tabAdapter = new EnableTabAdapter();
        tabAdapter.setProVisible(!BackwardPlanManager.isPlanEnabled());
        tabAdapter.setOnItemClickListener(tabClickListener);
        tabAdapter.setTabEnableChecker(tabEnableChecker);
        tabAdapter.setItems(tabBeans);
        // Runs from the message queue after onCreate returns, so the first selection is the manual
        // tab.
        binding.armTextureView.post(() -> tabAdapter.selectTab((TabBean) tabBeans.get(findManualTabIndex())));
        binding.recyclerView.setAdapter(tabAdapter);
        initTabDecoration(tabBeans.size());
        binding.seekBar.setSeekBarListener(seekBarListener);
        binding.seekBar.setProgress(0);
        binding.touchView.setOperateViewListener(touchListener);
    }

    /**
     * Maps the operate frame's corners to image space through the texture view's inverse matrix
     * and offsets, then stores them in the last manual part together with the frame's rotation.
     */
    private void syncManualOperateToArm() {
        if (slimOperateView == null || armParams == null) return;
        Matrix invert = binding.armTextureView.getInvertMatrix();
        PointF leftTop = slimOperateView.getTranslateLeftTop(invert, binding.armTextureView.offsetX, binding.armTextureView.offsetY);
        PointF rightBottom = slimOperateView.getTranslateRightBottom(invert, binding.armTextureView.offsetX, binding.armTextureView.offsetY);
        float rotation = slimOperateView.getRadian();
        ManualArmPart part = armParams.getManualPart(true);
        part.rect.set(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
        part.rotation = rotation;
    }

    /**
     * Stores the operate view's current position in the last part; armParams has to be non-null
     * here, which applySeekBarToArm checks before calling.
     */
    private void syncManualPosFromOperate() {
        if (slimOperateView == null) return;
        ManualArmPart part = armParams.getManualPart(true);
        part.operatePos = slimOperateView.getCurrentPos();
    }

    /**
     * Copies a snapshot into the live armParams and resyncs the bar and tabs. On the manual tab
     * the bar is then set to 0, so the next drag starts a new part rather than changing the
     * restored one.
     */
    private void restoreArmParams(ArmParams params) {
        armParams.copyFrom(params);
        refreshSeekBar();
        tabAdapter.notifyDataSetChanged();
        TabBean tab = (TabBean) tabAdapter.getSelected();
        if (tab != null && tab.id == 165) {
            binding.seekBar.setProgress(0);
        }
    }

    @Override
    protected void onDestroy() {
        // The base cleanup runs first; then RedactStatus.restore runs and, if detection was ever
        // started, prepare is called on the last processor.
        super.onDestroy();
        RedactStatus.restore();
        if (armProcessor != null) {
            armProcessor.prepare();
        }
    }
}
