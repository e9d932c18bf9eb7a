/*
 * Lets the user set how strongly arms are slimmed, per video segment, through six tabs: a combined
 * value, four single arm parts and a manual region (id 165) edited with a SlimOperateView overlay.
 * Seek bar drags write the chosen tab's value into the current segment's ArmsRedactInfo and then
 * call commitEdit. refreshUi re-syncs the helper, overlay, step buttons, seek bar, pro flag,
 * guidelines and tabs from that info. A ToolController is attached in onShow and detached in
 * onHidden; it supplies the target index for new edit info and steps, and calls back on time and
 * target changes. Manual edits are stored as a list of ManualInfo entries, and the overlay writes
 * its rect, angle and control position into the last one.
 */
package com.welnolix.video.plate;

import analytics.events.EventLogger;

import app.util2.ProChecker;
import app.util2.ViewVisibility;

import app.discover.CacheManager;

import app.ui2.SeekBarPolicy;

import app.util6.DebugViewHelper;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;
import app.util6.LandmarkGeometry;
import app.util6.ThreadUtil;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDivideLineDecoration;
import com.welnolix.perfectme.databinding.PanelEditArmBinding;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.perfectme.manager.BackwardPlanManager;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.EnableTabAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.info.ArmsRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;
import com.welnolix.video.redact.step.ArmRedactStep;
import com.welnolix.video.redact.step.ProxyStep;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.operate.specific.Pos;
import com.welnolix.video.view.operate.specific.SlimOperateView;
import com.welnolix.video.view.operate.specific.SurfaceOperateView;

import tool.ToolController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArmPlate extends SegmentEditPlate {

    /**
     * Created in initViews from rootView and null before then, so the seek bar listener and tab
     * setup can only run after that call.
     */
    private PanelEditArmBinding binding;

    /**
     * Holds the target index used by getEditIndex, createEditInfo and applyStep; it is attached in
     * onShow and detached in onHidden.
     */
    private final ToolController redactHelper = new ToolController(2);

    /**
     * Filled by ArmPlate_ViewBinding; ensureSlimView adds the manual overlay into this layout.
     */
    @BindView(R.id.sl_control_layout)
    FrameLayout controlLayout;

    /**
     * Updated by tabSelectListener and initTabs. syncSeekBarProgress, syncHelperState and both
     * visibility methods read this field, while applySeekBarProgress reads the adapter's selected
     * item instead.
     */
    private TabBean currentTab;
    /**
     * Built lazily by ensureSlimView the first time the manual tab is chosen, so it stays null
     * until then and most users check it for null.
     */
    private SlimOperateView slimView;
    private EnableTabAdapter tabAdapter;

    public ArmPlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected int getPanelViewId() {
        return R.id.panel_edit_arm;
    }

    @Override
    public int getBaseMode() {
        return 2;
    }

    @Override
    protected int getTabLayoutId() {
        return R.id.arm_edit_tab;
    }

    @Override
    protected int getContentLayoutId() {
        return R.id.arm_edit_view;
    }

    @Override
    public String[] getTrackNames(List<RedactSegment> allSegments, List<RedactSegment> currentSegments, boolean bNew) {
        // Returns one fixed label whatever the segment lists or bNew hold.
        return new String[]{
                "视频_瘦手臂"
        };
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Must be built before the seek bar listener is set and the tabs are created, because both
        // reach through binding.
        binding = PanelEditArmBinding.bind(rootView);
        binding.seekBar.setSeekBarListener(seekBarListener);
        initTabs();
    }

    private void initTabs() {
        // The ids 160 to 165 are what every other method switches on: from applySeekBarProgress,
        // 160 is allArms, 161 leftUpper, 162 leftForearm, 163 rightUpper, 164 rightForearm and 165
        // the manual slim info.
        List<TabBean> tabs = new ArrayList<>();
        tabs.add(new TabBean(160, getStringRes(R.string.arm_type_both), R.drawable.redact_panel_tab_arm_all, "arms").setPro(true));
        tabs.add(new TabBean(161, getStringRes(R.string.arm_type_com_left_top), R.drawable.redact_panel_tab_arm_hion_left, "upperL").setPro(true));
        tabs.add(new TabBean(162, getStringRes(R.string.arm_type_com_left_bottom), R.drawable.redact_panel_tab_arm_forehand_left, "forearmL").setPro(true));
        tabs.add(new TabBean(163, getStringRes(R.string.arm_type_com_right_top), R.drawable.redact_panel_tab_arm_hion_right, "upperR").setPro(true));
        tabs.add(new TabBean(164, getStringRes(R.string.arm_type_com_right_bottom), R.drawable.redact_panel_tab_arm_forehand_right, "forearmR").setPro(true));
        // The first five tabs are always marked pro; the manual tab is marked pro only when the
        // backward plan is off.
        tabs.add(new TabBean(165, getStringRes(R.string.arm_type_manual), R.drawable.redact_panel_tab_arm_manual, "manual")
                .setPro(!BackwardPlanManager.isPlanEnabled())
        );

        binding.actionList.setLayoutManager(new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Passes the last tab's position, which is 5 with six tabs, to the divider decoration.
        HorizontalDivideLineDecoration divideLineDecoration = new HorizontalDivideLineDecoration(Collections.singletonList(tabs.size() - 1));
        divideLineDecoration.setColor2(0xFFF6F6F6);
        divideLineDecoration.setLineInset(DensityUtil.dpToPx(6.5f));
        divideLineDecoration.setStrokeWidth(DensityUtil.dpToPx(1));
        divideLineDecoration.setLineHeight(DensityUtil.dpToPx(50));
        binding.actionList.addItemDecoration(divideLineDecoration);
        binding.actionList.setItemAnimator(null);
        tabAdapter = new EnableTabAdapter();
        tabAdapter.setPlanEnabled(BackwardPlanManager.isPlanEnabled());
        tabAdapter.setTabClickListener(tabSelectListener);
        tabAdapter.setEnableChecker(tabEnabledCheck);
        tabAdapter.setData(tabs);
        // Unlike tabEnabledCheck, this checker compares each part with zero exactly instead of
        // within an epsilon. Both return false for the manual tab and for a missing segment or
        // info.
        tabAdapter.setEnableChecker(tabBean -> {
            RedactSegment segment = segmentStepper.getCurrentSegment();
            if (segment == null || segment.editInfo == null) {
                return false;
            }
            ArmsRedactInfo info = (ArmsRedactInfo) segment.editInfo;

            if (tabBean.id == 162) {
                return info.leftForearm != 0;
            } else if (tabBean.id == 164) {
                return info.rightForearm != 0;
            } else if (tabBean.id == 161) {
                return info.leftUpper != 0;
            } else if (tabBean.id == 163) {
                return info.rightUpper != 0;
            } else if (tabBean.id == 160) {
                return info.allArms != 0;
            }
            return false;
        });
        // The combined tab starts out selected. onShow later calls selectTabByIntensity, which may
        // choose the manual tab instead.
        currentTab = tabs.get(0);
        tabAdapter.setSelectedItem(currentTab);
        binding.actionList.setAdapter(tabAdapter);

        addTabSpacing(tabs.size());
    }

    /**
     * Spreads the leftover screen width evenly over the tabs. For example, at 2 px per dp on a 720
     * px screen: item 100, padding 34, inset 13, so space = (720 - 600 - 68 - 13) / 6 = 6 by
     * integer division, and each end gets 34 + 3 = 37. Math.max clamps to 0 when the tabs overflow
     * the screen.
     */
    private void addTabSpacing(int tabCount) {
        int itemWidth = DensityUtil.dpToPx(50);
        int screenWidth = DebugViewHelper.getScreenWidth();
        int paddingPx = DensityUtil.dpToPx(17);
        int space = Math.max(0, (screenWidth - itemWidth * tabCount - paddingPx * 2 - DensityUtil.dpToPx(6.5f)) / tabCount);
        int startEndOffset = paddingPx + space / 2;
        binding.actionList.addItemDecoration(new HorizontalDecoration(space, startEndOffset, startEndOffset));
    }

    /**
     * Handles tab clicks. Choosing the combined tab while the parts hold different values opens a
     * confirm dialog and returns false; on confirm, the dialog callback selects tab 160 through
     * selectById and redoes the pro, render, snapshot and UI steps.
     */
    public BasicsAdapter.TabClickListener tabSelectListener = (v, data, select) -> {
        RedactSegment segment = segmentStepper.getCurrentSegment();
        ArmsRedactInfo info = segment == null ? null : (ArmsRedactInfo) segment.editInfo;
        TabBean tabBean = (TabBean) data;
        // For example, allArms 0.5 with leftUpper 0.3 makes differsFromAllArms true, so the user
        // is asked before setArmIntensityByAuto runs.
        if (tabBean.id == 160 && select && differsFromAllArms(info)) {
            new ConfirmDialog(getContext(), getStringRes(R.string.arm_type_different),
                    getStringRes(R.string.arm_type_different_tip),
                    confirm -> {
                        if (confirm) {
                            tabAdapter.selectById(tabBean.id);
                            // info cannot be null here, because differsFromAllArms returns false
                            // for null and so the dialog is never opened without info.
                            info.setArmIntensityByAuto();
                            updateProState();
                            editor.requestRender();
                            snapshotSegments();
                            onUpdate();
                            refreshUi();
                        }
                    }).show();

            return false;
        }
        currentTab = tabBean;
        // For the manual tab, the overlay is created if needed, other operate views and tips are
        // cleared, and the editor is reset before the UI is refreshed.
        if (tabBean.id == 165) {
            ensureSlimView();
            activity.dismissTips();
            activity.resetOperateViews();
            updateGuidelines();
            resetEditor();
        }
        refreshUi();
        return true;
    };

    /**
     * Enables a part tab only when its value differs from zero by more than the epsilon of
     * FloatCompare. A missing segment or info disables every tab, and the manual tab is never
     * enabled by this check.
     */
    private final TabAdapter.TabEnableChecker tabEnabledCheck = new TabAdapter.TabEnableChecker() {
        @Override
        public boolean isEnabled(TabBean item) {
            RedactSegment currentSegment = segmentStepper.getCurrentSegment();
            ArmsRedactInfo info = currentSegment == null ? null : (ArmsRedactInfo) currentSegment.editInfo;
            if (info == null) {
                return false;
            }
            if (item.id == 160) {
                return !GeometryUtils.FloatCompare.equalsEpsilon(info.allArms, 0);
            } else if (item.id == 164) {
                return !GeometryUtils.FloatCompare.equalsEpsilon(info.rightForearm, 0);
            } else if (item.id == 162) {
                return !GeometryUtils.FloatCompare.equalsEpsilon(info.leftForearm, 0);
            } else if (item.id == 161) {
                return !GeometryUtils.FloatCompare.equalsEpsilon(info.leftUpper, 0);
            } else if (item.id == 163) {
                return !GeometryUtils.FloatCompare.equalsEpsilon(info.rightUpper, 0);
            }
            return false;
        }
    };

    /**
     * 比较所有关节强度是否相同
     */
    private boolean differsFromAllArms(ArmsRedactInfo info) {
        if (info == null) {
            return false;
        }
        float val = info.allArms;
        return val != info.leftForearm ||
                val != info.leftUpper ||
                val != info.rightForearm ||
                val != info.rightUpper;
    }

    /**
     * Turns gestures on the manual overlay into edits. Start opens a new manual keyframe, each
     * change saves the rect and commits, and finish or the end of the reset animation saves and
     * commits once more.
     */
    private final SurfaceOperateView.SurfaceOperateListener surfaceListener = new SurfaceOperateView.SurfaceOperateListener() {

        // A reused buffer filled by fillContentRect; getTransformRect returns null when the fill
        // reports failure.
        private RectF transformRect = new RectF();

        @Override
        public void onSurfaceChanged() {

        }

        @Override
        public void onOperateStart() {
            // Passes true, so a new ManualInfo is added only when the last one already has a
            // nonzero intensity.
            addManualKeyframe(true);
            activity.setOperating(true);
        }

        @Override
        public RectF getTransformRect() {
            if (activity.getTouchView().fillContentRect(transformRect)) {
                return transformRect;
            }
            return null;
        }

        @Override
        public void onOperateChanged() {
            if (ViewVisibility.isEvenToggle()) {
                return;
            }
            // Changes are skipped whenever ViewVisibility.isEvenToggle() is true.
            saveSlimRect();
            commitEdit();
        }

        @Override
        public void onOperateStop() {
            activity.setOperating(false);
        }

        @Override
        public void onOperateFinish() {
            finishEdit();
        }

        @Override
        public void onResetAnimFinish() {
            finishEdit();
        }

        private void finishEdit() {
            RedactSegment segment = segmentStepper.getCurrentSegment();
            if (segment == null) {
                return;
            }
            saveSlimRect();
            commitEdit();
        }
    };

    /**
     * Sets to 0 each of the four part values whose tab the adapter reports as disabled; allArms
     * and the manual entries are left as they are.
     */
    private void resetDisabledArms() {
        RedactSegment segment = segmentStepper.getCurrentSegment();
        if (segment == null) {
            return;
        }
        ArmsRedactInfo info = (ArmsRedactInfo) segment.editInfo;
        info.leftUpper = tabAdapter.isTabEnabled(161) ? info.leftUpper : 0;
        info.leftForearm = tabAdapter.isTabEnabled(162) ? info.leftForearm : 0;
        info.rightUpper = tabAdapter.isTabEnabled(163) ? info.rightUpper : 0;
        info.rightForearm = tabAdapter.isTabEnabled(164) ? info.rightForearm : 0;
    }

    /**
     * Maps the overlay's corners through the activity's transform matrix and offsets, then stores
     * them with the overlay's angle in the last ManualInfo. That info is fetched with
     * getManualSlimInfoLast(true) and used without a null check.
     */
    private void saveSlimRect() {
        RedactSegment segment = segmentStepper.getCurrentSegment();
        if (slimView == null || segment == null || segment.editInfo == null) {
            return;
        }
        PointF translateLT = slimView.getTranslateLeftTop(activity.transformInfo.getMatrix(), activity.transformInfo.offsetX, activity.transformInfo.offsetY);
        PointF translateRB = slimView.getTranslateRightBottom(activity.transformInfo.getMatrix(), activity.transformInfo.offsetX, activity.transformInfo.offsetY);
        float radian = slimView.getRadian();
        ArmsRedactInfo.ManualInfo manualInfo = ((ArmsRedactInfo) segment.editInfo).getManualSlimInfoLast(true);
        manualInfo.slimRect.set(translateLT.x, translateLT.y, translateRB.x, translateRB.y);
        manualInfo.radian = radian;
    }

    /**
     * Builds the overlay only once. It starts invisible, and its size is taken from
     * controlLayout's width and height at that moment, which are 0 if the layout has not been
     * measured yet.
     */
    private void ensureSlimView() {
        if (slimView == null) {
            Pos pos = new Pos();
            slimView = new SlimOperateView(getContext(), pos);
            // -1 is MATCH_PARENT, so the overlay fills controlLayout.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            slimView.setVisibility(View.INVISIBLE);
            slimView.setCanTouchOutside(true);
            slimView.setLimitH(activity.getTouchView().limitHeight);
            slimView.initSize(controlLayout.getWidth(), controlLayout.getHeight());
            controlLayout.addView(slimView, layoutParams);
            slimView.setOperateListener(surfaceListener);
        }
    }

    @Override
    protected int getStepType() {
        return 58;
    }

    /**
     * Collects the arm infos for editor.getDuration() and returns true at the first used one; an
     * empty list gives false.
     */
    @Override
    protected boolean shouldShowOverlay() {
        List<ArmsRedactInfo> infos = new ArrayList<>();
        segmentWrapper.getRedactInfo(infos, editor.getDuration());
        for (ArmsRedactInfo info : infos) {
            if (info.used()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ProxyStep createProxyStep(List<RedactSegment> segments) {
        return new ArmRedactStep(getStepType(), getEditIndex(), segments);
    }

    @Override
    protected void setOverlayVisible(boolean visible) {
        editor.getCalvaLinFilter().queueArmEnabled(visible);
    }

    /**
     * The helper refresh (with true), the overlay visibility and the guidelines are posted to the
     * main thread, so they run after super.onSeek returns.
     */
    @Override
    public void onSeek(long progress) {
        super.onSeek(progress);
        ThreadUtil.runOnMain(() -> {
            redactHelper.refresh(editor.getDuration(), true);
            updateSlimVisibility();
            updateGuidelines();
        });
    }

    /**
     * seekBar交互
     */
    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            segmentStepper.ensureSegment();
            updateGuidelines();
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            snapshotSegments();
            updateProState();
            updateGuidelines();
            tabAdapter.notifyDataSetChanged();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean byUser) {
            // Only user drags write values back, so setProgress calls from syncSeekBarProgress do
            // not feed into the edit info.
            if (byUser) {
                applySeekBarProgress();
                //可以响应拖动的时候同步更新页面
                commitEdit();
            }
        }

        @Override
        public boolean allowSeek() {
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }
    };

    /**
     * Maps the bar's progress to 0 to 1 by dividing by 100 (35 becomes 0.35) and writes it into
     * the field for the selected tab. For the manual tab it also stores the rect and control
     * position. resetDisabledArms runs last on every path except a missing segment.
     */
    private void applySeekBarProgress() {
        segmentStepper.ensureSegment();
        RedactSegment segment = segmentStepper.getCurrentSegment();
        if (segment == null) {
            return;
        }
        // Reads the adapter's selection here, not the currentTab field.
        TabBean currentTab = (TabBean) tabAdapter.getSelectedItem();
        float progress = binding.seekBar.getProgress() / 100f;
        if (currentTab.id == 160) {
            ((ArmsRedactInfo) segment.editInfo).allArms = progress;
            ((ArmsRedactInfo) segment.editInfo).setArmIntensityByAuto();
        } else if (currentTab.id == 161) {
            ((ArmsRedactInfo) segment.editInfo).leftUpper = progress;
        } else if (currentTab.id == 162) {
            ((ArmsRedactInfo) segment.editInfo).leftForearm = progress;
        } else if (currentTab.id == 163) {
            ((ArmsRedactInfo) segment.editInfo).rightUpper = progress;
        } else if (currentTab.id == 164) {
            ((ArmsRedactInfo) segment.editInfo).rightForearm = progress;
        } else if (currentTab.id == 165) {
            ((ArmsRedactInfo) segment.editInfo).getManualSlimInfoLast(true).intensity = progress;
            saveSlimRect();
            saveSlimControlPos();
        }
        resetDisabledArms();
    }

    /**
     * Does nothing until the overlay exists; otherwise it stores the overlay's current Pos in the
     * last ManualInfo.
     */
    private void saveSlimControlPos() {
        if (slimView != null) {
            segmentStepper.ensureSegment();
            RedactSegment segment = segmentStepper.getCurrentSegment();
            if (segment == null) {
                return;
            }
            ((ArmsRedactInfo) segment.editInfo).getManualSlimInfoLast(true).controlPos = slimView.getCurrentPos();
        }
    }

    /**
     * Logs the apply event, then extra auto and manual events according to the current segment's
     * info, before the base handling.
     */
    @Override
    public void onDone() {
        EventLogger.logEvent("save_page", "视频_瘦手臂_应用");
        RedactSegment segment = segmentStepper.getCurrentSegment();
        if (segment != null && segment.editInfo != null) {
            ArmsRedactInfo info = (ArmsRedactInfo) segment.editInfo;
            if (info.usedAuto()) {
                EventLogger.logEvent("save_page", "视频_瘦手臂_应用_自动");
            }
            if (info.usedManual()) {
                EventLogger.logEvent("save_page", "视频_瘦手臂_应用_手动");
            }
        }
        super.onDone();
    }

    @Override
    public boolean isProUsed() {
        return needsPro;
    }

    /**
     * Cached by updateProState and returned by isProUsed, so it only changes when updateProState
     * runs.
     */
    private boolean needsPro;

    private void updateProState() {
        // When the backward plan is enabled, hasUsedArms returns false, so needsPro is false even
        // if the arms were edited.
        needsPro = hasUsedArms() && !ProChecker.isUnlocked("only.pro");
        activity.updateProState(getStepType(), needsPro, isVisible(), false);
    }

    /**
     * Scans every segment for editor.getDuration() and returns true at the first info marked used;
     * segments with no info are skipped.
     */
    private boolean hasUsedArms() {
        if (BackwardPlanManager.isPlanEnabled()) {
            return false;
        }
        List<RedactSegment> segments = new ArrayList<>();
        segmentWrapper.getSegments(segments, editor.getDuration());
        for (RedactSegment segment : segments) {
            if (segment.editInfo != null && ((ArmsRedactInfo) segment.editInfo).used()) {
                return true;
            }
        }
        return false;
    }


    /**
     * The helper is attached with redactCallback before start is called. Tab selection comes after
     * onUpdate, and refreshUi runs last so the UI reflects that selection.
     */
    @Override
    protected void onShow() {
        super.onShow();
        EventLogger.logEvent("save_page", "视频_瘦手臂_进入");
        redactHelper.attach(activity, redactCallback);
        updateGuidelines();
        activity.resetOperateViews();
        activity.dismissTips();
        activity.getTouchView().setTouchEnabled(false);
        onUpdate();
        selectTabByIntensity();
        clearStepHistory();
        redactHelper.start(editor.getDuration());
        refreshUi();
    }

    /**
     * Ends with commitEdit, so every refresh also pushes the current info to the editor.
     */
    private void refreshUi() {
        syncHelperState();
        updateSlimViewVisibility();
        updateStepButtons();
        syncSeekBarProgress();
        updateProState();
        updateGuidelines();
        tabAdapter.notifyDataSetChanged();
        commitEdit();
    }

    private void syncHelperState() {
        // Disables the helper while the manual tab is active; a null currentTab counts as enabled.
        redactHelper.setEnabled(currentTab == null || currentTab.id != 165);
    }

    private void updateGuidelines() {
        if (isActivityFinished() || slimView == null) {
            return;
        }
        // Shows guidelines only while the bar is not being dragged, the helper is not operating
        // and the activity is neither comparing nor playing.
        boolean show = !binding.seekBar.isDragging()
                && !redactHelper.isOperating()
                && !activity.isComparing()
                && !activity.isPlaying();

        slimView.setShowGuidelines(show);
    }

    /**
     * Skipped while inactive. It uses INVISIBLE rather than GONE, and the touch view takes touches
     * on every tab except the manual one.
     */
    private void updateSlimViewVisibility() {
        if (!isInactive()) {
            int visibility = currentTab.id == 165 ? View.VISIBLE : View.INVISIBLE;
            activity.getTouchView().setTouchEnabled(currentTab.id != 165);
            if (slimView != null && visibility != slimView.getVisibility()) {
                slimView.setVisibility(visibility);
            }
        }
    }

    // The manual slim view is only shown while the plate is visible on the manual tab.
    private void updateSlimVisibility() {
        // Unlike updateSlimViewVisibility, this uses GONE and checks isVisible; it is called from
        // onSeek and onHidden.
        if (slimView != null) {
            boolean show = isVisible() && currentTab != null && currentTab.id == 165;
            slimView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        ThreadUtil.runOnMain(this::updateGuidelines);
    }

    /**
     * Opens a manual keyframe, then animates the overlay back to the center; onResetAnimFinish
     * then saves and commits the new rect.
     */
    @Override
    public void resetControl() {
        super.resetControl();
        if (slimView != null) {
            addManualKeyframe(true);
            slimView.startCenterMoveAnim();
        }
    }

    @Override
    public void onResetControl() {
        resetControl();
    }

    @Override
    public void onSurfaceTouch(MotionEvent event) {
        super.onSurfaceTouch(event);
        updateGuidelines();
    }

    @Override
    protected RedactSegmentWrapper createSegmentWrapper() {
        return RedactSegmentPool.getInstance().getArmSegment();
    }

    @Override
    protected int getEditIndex() {
        return redactHelper.getTargetIndex();
    }


    /**
     * The target index is restored only when the step is an ArmRedactStep and the plate is
     * visible. A keyframe is added with false before the UI is re-synced.
     */
    @Override
    protected void applyStep(ProxyStep step) {
        if (step instanceof ArmRedactStep && isVisible()) {
            redactHelper.setTargetIndex(((ArmRedactStep) step).targetIndex);
        }
        addManualKeyframe(false);
        refreshUi();
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        if (editor != null) {
            redactHelper.refresh(editor.getDuration(), false);
        }
    }

    /**
     * Undoes onShow: detaches the helper, clears operate views, re-enables touch on the touch view
     * and hides the overlay.
     */
    @Override
    protected void onHidden() {
        super.onHidden();
        redactHelper.detach();
        activity.resetOperateViews();
        activity.getTouchView().setTouchEnabled(true);
        updateSlimVisibility();
    }

    /**
     * Time changes refresh for that stamp. Target changes snapshot the segments only for user
     * actions, then select the segment at editor.getDuration() and refresh the UI.
     */
    public ToolController.RedactCallback redactCallback = new ToolController.RedactCallback() {

        // Looked up with findViewById on the first getTargetView call and then reused.
        private ImageView targetView;

        @Override
        public void onTimeChanged(long stamp) {
            refreshForTime(stamp);
        }

        @Override
        public void onStateChanged() {
            updateGuidelines();
        }

        @Override
        public View getTargetView() {
            if (targetView == null) {
                targetView = activity.findViewById(R.id.iv_result);
            }
            return targetView;
        }

        @Override
        public boolean isDisabled() {
            return isInactive();
        }

        @Override
        public void onTargetChanged(int fromProgress, int toProgress, boolean byUser) {
            if (byUser) {
                snapshotSegments();
            }
            segmentStepper.selectAt(editor.getDuration());
            refreshUi();
        }
    };

    /**
     * Appends a ManualInfo with intensity 0 unless the last one is null or already at 0 exactly,
     * so repeated calls do not pile up empty entries. For example, a last intensity of 0.4 gets a
     * new zero entry, then the rect is saved and the bar re-synced.
     */
    private void addManualKeyframe(boolean includeLastManual) {
        segmentStepper.ensureSegment();
        RedactSegment segment = segmentStepper.getCurrentSegment();
        if (segment == null) {
            return;
        }
        ArmsRedactInfo.ManualInfo manualInfo = ((ArmsRedactInfo) segment.editInfo).getManualSlimInfoLast(includeLastManual);
        if (manualInfo == null || manualInfo.intensity == 0) {
            return;
        }
        ArmsRedactInfo.ManualInfo newInfo = new ArmsRedactInfo.ManualInfo();
        ((ArmsRedactInfo) segment.editInfo).manualInfoList.add(newInfo);
        newInfo.intensity = 0;
        saveSlimRect();
        syncSeekBarProgress();
    }

    /**
     * Reads the selected tab's value, or 0 when there is no segment, info or manual entry, and
     * scales it by the bar's max. The cast truncates, so 0.357 with max 100 gives 35.
     */
    private void syncSeekBarProgress() {
        RedactSegment segment = segmentStepper.getCurrentSegment();
        ArmsRedactInfo info = segment == null ? null : (ArmsRedactInfo) segment.editInfo;

        float intensity = 0;
        if (info != null) {
            if (currentTab.id == 160) {
                intensity = info.allArms;
            } else if (currentTab.id == 161) {
                intensity = info.leftUpper;
            } else if (currentTab.id == 162) {
                intensity = info.leftForearm;
            } else if (currentTab.id == 163) {
                intensity = info.rightUpper;
            } else if (currentTab.id == 164) {
                intensity = info.rightForearm;
            } else if (currentTab.id == 165) {
                ArmsRedactInfo.ManualInfo manualInfo = info.getManualSlimInfoLast(false);
                intensity = manualInfo == null ? 0 : manualInfo.intensity;
            }
        }

        binding.seekBar.setProgress((int) (intensity * binding.seekBar.getMax()));
    }

    /**
     * Stamps each new info with the helper's current target index.
     */
    @Override
    protected ArmsRedactInfo createEditInfo() {
        ArmsRedactInfo info = new ArmsRedactInfo();
        info.targetIndex = redactHelper.getTargetIndex();
        return info;
    }


    @Override
    protected void applyOffMode() {
        switchMode(6);
    }

    @Override
    protected void applyAutoMode() {
        updatePoseState();
    }

    /**
     * Reads cached pose values for editor.getDuration(). A null array or a first value of 0
     * switches to mode 6; otherwise, if any of landmarks 5 to 10 is within the unit range, the
     * editor is reset, and if none is, mode 6 is used.
     */
    private void updatePoseState() {
        float[] poseValues = CacheManager.getInstance().getColorAfter(editor.getDuration()).values;
        if (poseValues == null || poseValues[0] == 0) {
            switchMode(6);
            return;
        }
        PointF facePoint6 = LandmarkGeometry.getFacePoint(poseValues, RedactStatus.selectedBody, 6);
        PointF facePoint8 = LandmarkGeometry.getFacePoint(poseValues, RedactStatus.selectedBody, 8);
        PointF facePoint10 = LandmarkGeometry.getFacePoint(poseValues, RedactStatus.selectedBody, 10);

        PointF facePoint5 = LandmarkGeometry.getFacePoint(poseValues, RedactStatus.selectedBody, 5);
        PointF facePoint7 = LandmarkGeometry.getFacePoint(poseValues, RedactStatus.selectedBody, 7);
        PointF facePoint9 = LandmarkGeometry.getFacePoint(poseValues, RedactStatus.selectedBody, 9);

        if (LandmarkGeometry.isInUnitRange(facePoint8) || LandmarkGeometry.isInUnitRange(facePoint10) || LandmarkGeometry.isInUnitRange(facePoint6)
                || LandmarkGeometry.isInUnitRange(facePoint7) || LandmarkGeometry.isInUnitRange(facePoint9) || LandmarkGeometry.isInUnitRange(facePoint5)) {
            resetEditor();
        } else {
            switchMode(6);
        }
    }

    /**
     * Chooses the manual tab when the cache state at editor.getDuration() is 0, and the combined
     * tab otherwise.
     */
    private void selectTabByIntensity() {
        if (CacheManager.getInstance().getColorAfter(editor.getDuration()).state == 0) {
            tabAdapter.selectById(165);
        } else {
            tabAdapter.selectById(160);
        }
    }
}
