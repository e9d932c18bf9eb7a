/*
 * Runs the video makeup panel. It lets the user pick makeup groups, part groups and single parts,
 * and writes each choice and its intensity into the MakeupModel of the current RedactSegment held
 * in the shared RedactSegmentPool. Almost every edit goes through currentMakeupModel, which
 * creates a segment at the track time when none is selected. pushStep then snapshots every makeup
 * segment into the local StepStacker, and refreshRedactState recomputes the pro flag. Undo and
 * redo come back through onStepChanged and onStepApplied, which use restoreStep to bring the pool
 * in line with a stored step. The selected face is shared through RedactStatus.selectedFace, where
 * 100 means all faces and wholeFrame mirrors that choice.
 */
package com.welnolix.video.plate;

import app.util2.ProChecker;
import com.welnolix.perfectme.util.ToastHelper;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.adapter.MakeupAdapter;
import com.welnolix.perfectme.adapter.MakeupGroupAdapter;
import com.welnolix.perfectme.adapter.MakeupGroupTabAdapter;
import com.welnolix.perfectme.adapter.GroupAccessHelper;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.makeup.DefParamsModel;
import com.welnolix.perfectme.bean.makeup.MakeupGroup;
import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.bean.makeup.MakeupPartBeanGroup;
import com.welnolix.perfectme.collect.CollectDataStore;
import com.welnolix.perfectme.collect.CollectGuideHelper;
import com.welnolix.perfectme.collect.CollectGuideView;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.perfectme.helper.ObjectStore;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.manager.EventReporter;
import com.welnolix.video.manager.MakeupResourceManager;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.MakeupRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.MakeupRedactStep;
import com.welnolix.video.view.CenterLinearLayoutManager;

import analytics.events.EventLogger;

import app.discover.CacheManager;

import app.util7.DensityUtil;
import app.util6.LandmarkGeometry;
import app.util6.RecyclerViewUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

import app.ui2.SeekBarPolicy;

import body.shape.ShapeMode;

import facedata.FaceFrame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.opencv.android.OpenCVLoader;

/**
 * initViews builds the adapters and starts the group load once. After that, each visit runs
 * onShow, any number of edits, then onDone or onBack, and finally onHidden.
 */
public class RedactMakeupPlate extends BaseRedactPlate {
    @BindView(R.id.fl_control)
    FrameLayout controlLayout;
    @BindView(R.id.rv_groups)
    RecyclerView rvGroups;
    @BindView(R.id.rv_makeup)
    RecyclerView rvMakeup;
    @BindView(R.id.rv_part_group)
    RecyclerView rvPartGroup;
    @BindView(R.id.adjust_sb)
    BidirectionalSeekBar adjustSb;
    @BindView(R.id.multi_face_iv)
    ImageView multiFaceIv;
    @BindView(R.id.title)
    View title;
    @BindView(R.id.rl_lips)
    View lipsPanel;
    @BindView(R.id.tv_lips_mat)
    TextView tvLipsMat;
    @BindView(R.id.tv_lips_color)
    TextView tvLipsColor;
    @BindView(R.id.tv_collect_empty)
    View tvCollectEmpty;

    /**
     * Holds the snapshots pushed during one visit of the panel. onShow seeds it with the
     * activity's step, onDone hands its top snapshot to the activity, and onBack clears it.
     */
    private StepStacker stepStacker;
    private CollectGuideView collectTask;
    /**
     * Maps intensityKey strings to the last slider value the user left on a bean. It is created in
     * loadMakeupGroups, written by saveAdjustIntensity and read by defaultIntensity.
     */
    private ObjectStore intensityCache;

    /**
     * While true, updateFaceRects returns at once. Every assignment in this class sets it to
     * false.
     */
    private boolean skipFaceUpdate;
    /**
     * True while edits target all faces. It picks target 100 or the selected face in
     * selectSegmentAtTime, and only when it is true does removeNonWholeSegments prune per-face
     * segments.
     */
    private boolean wholeFrame = true;
    /**
     * The cached pro result that isProUsed returns. notifyRedactState rebuilds it from the pool,
     * and refreshProFlag rebuilds it from the activity's step.
     */
    private boolean proFlag;

    /**
     * The segment that edits go to. Null means the next call to currentMakeupModel or
     * currentEditInfo first tries createSegmentAtPlayhead.
     */
    private RedactSegment currentSegment;

    /**
     * Stays null until the worker load in loadMakeupGroups returns. When the loaded list is not
     * empty, index 0 holds the collect group and the loaded groups follow.
     */
    private List groups;
    private MakeupGroup currentGroup;
    private MakeupPartBeanGroup currentPartGroup;
    private MakeupPartBean currentPartBean;

    /**
     * A synthetic group with groupType -1 and exactly one part group of type 0, whose bean list
     * holds the collected looks.
     */
    private MakeupGroup collectGroup;
    private MakeupAdapter makeupAdapter;
    private MakeupGroupTabAdapter groupAdapter;
    private MakeupGroupAdapter partGroupAdapter;
    /**
     * Built once from the stored config. isMale picks the male style list, turns off collecting on
     * long click and shows the title in place of the group tabs.
     */
    private ShapeMode billing;
    /**
     * faceClickCount and faceResetCount are generation counters. A delayed task runs only if no
     * newer request has bumped its counter in the meantime.
     */
    private int faceClickCount;
    private int faceResetCount;

    public RedactMakeupPlate(RedactActivity activity) {
        super(activity);
        this.stepStacker = new StepStacker();
        this.billing = ShapeMode.fromProfile(EditHistory.getInstance().getConfig());
    }

    /**
     * Answers the makeup list's questions and applies taps. Every branch that changes the model
     * works on the current segment's model and then pushes a step.
     */
    private MakeupAdapter.MakeupListener itemListener = new MakeupAdapter.MakeupListener() {
        public boolean isProUser() {
            return ProChecker.isPro();
        }

        @Override
        public boolean canApplyPart() {
            return isAlive();
        }

        @Override
        public boolean isPartSelectable(MakeupPartBean part) {
            // Checked before currentMakeupModel, so this query never creates a segment when none
            // is selected.
            if (currentSegment == null) {
                return false;
            }
            MakeupModel makeupModel = currentMakeupModel();
            // Only the model's own looks bean can count as selectable, and only while
            // justLooksPart() is false. Any other bean gives false.
            if (makeupModel != null && makeupModel.looksPartBean == part) {
                return !makeupModel.justLooksPart();
            }
            return false;
        }

        public boolean isCollected(MakeupPartBean itemData) {
            return RedactMakeupPlate.this.isCollected(itemData);
        }

        @Override
        public void onPartSelected(MakeupPartBean itemData, int index) {
            // currentMakeupModel may add a new segment to the pool here, so a tap with no segment
            // still edits a fresh one.
            MakeupModel makeupModel = currentMakeupModel();
            if (!isVisible() || makeupModel == null) {
                return;
            }
            currentPartBean = itemData;
            // A None looks bean clears the whole model. A None bean of another type drops that
            // type's intensity and stores the None bean, so the slot reads as explicitly empty
            // rather than absent.
            if (itemData.isNone()) {
                if (itemData.isLooks()) {
                    makeupModel.resetMakeup();
                } else {
                    makeupModel.partIntensityMap.remove(itemData.type);
                    makeupModel.setPartBeanByType(itemData.type, itemData);
                }
            } else {
                // A looks bean resets the model, records itself as the looks bean and spreads its
                // parsed child beans into their type slots. A plain bean only fills the current
                // part group's type.
                if (itemData.isLooks()) {
                    makeupModel.resetMakeup();
                    makeupModel.looksPartBean = itemData;
                    List<MakeupPartBean> list = itemData.parseChildBeans();
                    if (list != null) {
                        for (MakeupPartBean part : list) {
                            makeupModel.setPartBeanByType(part.type, part);
                        }
                    }
                } else {
                    makeupModel.setPartBeanByType(currentPartGroup.type, itemData);
                }
                // Fills in intensities for the beans just placed, from the cache or from defaults.
                // None selections skip this because they carry no intensity.
                applyIntensitiesToModel();
            }
            // Pruning and the slider update run before pushStep, so the snapshot holds the pruned
            // pool and the new model.
            removeNonWholeSegments();
            updateAdjustSeekBar();
            scrollToSelection();
            pushStep();
            refreshRedactState();
            commitEdit();
        }

        @Override
        public void onPartApplied(MakeupPartBean itemData, int index) {
            // Always treats the bean as a looks bean, whatever it is. Unlike onPartSelected, it
            // does not touch currentPartBean, prune segments or call commitEdit.
            MakeupModel makeupModel = currentMakeupModel();
            if (makeupModel == null) {
                return;
            }
            makeupModel.resetMakeup();
            makeupModel.looksPartBean = itemData;
            List<MakeupPartBean> list = itemData.parseChildBeans();
            if (list != null) {
                for (MakeupPartBean part : list) {
                    makeupModel.setPartBeanByType(part.type, part);
                }
            }
            applyIntensitiesToModel();
            makeupAdapter.notifyItemChanged(index, 3);
            pushStep();
            refreshRedactState();
        }

        public boolean onItemLongClick(MakeupPartBean itemData, int index) {
            // Collecting is only for real looks beans, and never in male mode. Returning true
            // consumes the long click.
            if (billing.isMale() || !itemData.isLooks() || itemData.isNone()) {
                return false;
            }
            toggleCollect(itemData);
            return true;
        }

        public void onCollectionToggle(MakeupPartBean itemData, boolean expanded) {
            if (expanded) {
                EventLogger.logResourceStatus("美妆_集合_" + itemData.id + "_点击展开");
            } else {
                EventLogger.logResourceStatus("美妆_集合_" + itemData.id + "_点击收起");
            }
        }

        @Override
        public boolean canSelectPart(MakeupPartBean part) {
            // A real bean is always selectable. None is accepted on part group type 0, or when the
            // model already has a bean of the current type. For example, tapping None on type 1
            // with no type-1 bean returns false.
            MakeupModel makeupModel = currentMakeupModel();
            if (makeupModel == null) {
                return false;
            }
            MakeupPartBean PartBean_currentMakeup = makeupModel.getPartBeanByType(currentPartGroup.type);
            return !part.isNone() || currentPartGroup.type == 0 || PartBean_currentMakeup != null;
        }
    };

    /**
     * Reacts to taps on the top row of makeup groups.
     */
    private MakeupGroupTabAdapter.GroupListener groupListener = new MakeupGroupTabAdapter.GroupListener() {
        @Override
        public boolean allowGroup(MakeupGroup makeupGroup) {
            return GroupAccessHelper.allow(this, makeupGroup);
        }

        @Override
        public boolean isEditable() {
            return isAlive();
        }

        // currentGroup changes even when fromUser is false. Only with fromUser does the part group
        // reset and a step get pushed. Selecting the collect group pushes no step.
        @Override
        public void onGroupSelected(MakeupGroup itemData, int index, boolean fromUser) {
            // Assigned before the fromUser check, so programmatic selection also moves
            // currentGroup.
            currentGroup = itemData;
            if (fromUser) {
                if (currentGroup != null) {
                    EventLogger.logResourceKeyValue(String.format("美妆_新版_%s_点击", MakeupResourceManager.getGroupName(currentGroup.groupType)), "resources");
                }
                MakeupModel makeupModel = currentMakeupModel();
                MakeupRedactInfo info = currentEditInfo();
                // If no segment can be created, it returns here, after currentGroup has changed
                // but before the part group follows it.
                if (makeupModel == null || info == null) {
                    return;
                }
                // A user switch always lands on the new group's first part group and re-derives
                // the highlighted bean from the model.
                currentPartGroup = currentGroup.firstPart();
                refreshPartBean();
                refreshGroupUi();
                if (!currentGroup.isCollectType()) {
                    pushStep();
                }
            }
        }
    };

    /**
     * Reacts to taps on the row of part groups inside the current group.
     */
    private MakeupGroupAdapter.GroupListener partGroupListener = new MakeupGroupAdapter.GroupListener() {
        @Override
        public boolean canSelectGroup() {
            return isAlive();
        }

        // Only a tap calls this, so fromUser is always true.
        @Override
        public void onGroupSelected(MakeupPartBeanGroup itemData, int index) {
            boolean fromUser = true;
            currentPartGroup = itemData;
            // Records the tab on the segment's info. syncSelectionFromSegment later reads partType
            // to reopen this tab. This path does not create a segment.
            if (currentSegment != null && currentSegment.editInfo != null) {
                MakeupRedactInfo info = (MakeupRedactInfo) currentSegment.editInfo;
                info.partType = itemData.type;
            }
            if (fromUser) {
                EventLogger.logResourceKeyValue(String.format("美妆_顶部_%s_点击", MakeupResourceManager.getPartTypeName(itemData.type)), "resources");
                if (currentGroup != null && currentPartGroup != null) {
                    EventLogger.logResourceKeyValue(String.format("美妆_新版_%s_%s_点击", MakeupResourceManager.getGroupName(currentGroup.groupType), MakeupResourceManager.getPartTypeName(currentPartGroup.type)), "resources");
                }
                // The UI refresh comes before pushStep, so the step records the new partType on
                // the info.
                refreshPartBean();
                refreshGroupUi();
                pushStep();
            }
        }
    };

    /**
     * Connects the intensity slider to the current part group's intensity.
     */
    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public boolean allowSeek() {
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // The snapshot is taken once the finger lifts, not on every move, so one drag is one
            // undo step. The final value is then cached per bean for later picks.
            pushStep();
            saveAdjustIntensity();
            refreshRedactState();
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean changed) {
            // Only user-driven changes reach the model. The value is progress divided by max; for
            // example, with a max of 100, progress 60 becomes 0.6.
            if (changed) {
                applyMakeupIntensity(progress * 1.0f / adjustSb.getMax());
                commitEdit();
            }
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }
    };

    @Override
    public int getBaseMode() {
        return 81;
    }

    @Override
    public String[] collectProLogs(List<String> selStack, List<String> medias, boolean isEmpty) {
        // Returns the same two tags whatever the arguments are.
        return new String[]{"视频_美妆", "美妆_新版"};
    }

    @Override
    protected int getStepType() {
        return RedactType.MAKEUP;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.redact_makeup_plate_root_view;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.redact_makeup_plate_group_view;
    }

    @Override
    protected int getStubId() {
        return R.id.view_stub_activity_redact_teeth_tool;
    }

    /**
     * The collect guide is shown only when tryClickRight returns false.
     */
    private void enterEditMode() {
        setFaceHintVisible(true);
        if (!tryClickRight()) {
            initCollectTask();
        }
    }

    /**
     * It acts only while the collect group is selected and its list of part groups exists and is
     * empty; an empty bean list is not enough. It then moves to the first non-collect group in
     * list order.
     */
    private void resetEmptyCollectGroup() {
        if (currentGroup == null || !currentGroup.isCollectType()) {
            return;
        }
        if (currentGroup.subPartGroup == null || !currentGroup.subPartGroup.isEmpty()) {
            return;
        }
        for (MakeupGroup group : (List<MakeupGroup>) groups) {
            if (!group.isCollectType()) {
                currentGroup = group;
                currentPartGroup = currentGroup.firstPart();
                refreshPartBean();
                return;
            }
        }
    }

    /**
     * The collect tab is rebound through refreshGroupUi because loadCollectBeans may swap in a new
     * bean list. Other groups only need a redraw.
     */
    private void refreshMakeupList() {
        if (currentGroup.isCollectType()) {
            refreshGroupUi();
        } else {
            makeupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the segment covering the time for the all-faces target or for the selected face,
     * and moves the track highlight to it. It returns true only when the segment changed. A miss
     * leaves currentSegment as it was.
     */
    private boolean selectSegmentAtTime(long now) {
        // target index 100 stands for all faces
        RedactSegment segment = RedactSegmentPool.getInstance().findContainTimeMakeupRedactSegment(
                now, wholeFrame ? 100 : RedactStatus.selectedFace
        );
        if (segment != null && segment != currentSegment) {
            if (currentSegment != null) {
                activity.getStepInfoView().showSegment(currentSegment.id, false);
            }
            currentSegment = segment;
            activity.getStepInfoView().showSegment(segment.id, true);
            return true;
        }
        return false;
    }

    private void updateCollectEmptyView() {
        // The empty hint shows only on the collect tab with no items. rvMakeup becomes INVISIBLE,
        // not GONE, so its space stays reserved.
        if (currentGroup.isCollectType() && makeupAdapter.getItemCount() == 0) {
            tvCollectEmpty.setVisibility(View.VISIBLE);
            rvMakeup.setVisibility(View.INVISIBLE);
        } else {
            tvCollectEmpty.setVisibility(View.GONE);
            rvMakeup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While the panel is active the makeup filter is always on. Otherwise it stays on only if the
     * pool still holds makeup segments. The returned flag is false only in the active case.
     */
    private boolean updateHasMakeupFlag(boolean active) {
        if (active) {
            editor.getMakeupRedactFilter().setEnabled(true);
            return false;
        }
        List list = RedactSegmentPool.getInstance().getMakeupRedactSegmentList();
        editor.getMakeupRedactFilter().setEnabled(list.size() != 0);
        return true;
    }

    private void refreshPartBean() {
        MakeupModel makeupModel = currentMakeupModel();
        if (makeupModel == null) {
            return;
        }
        MakeupPartBean partBean;
        // A looks part group reads the model's looks bean. Any other part group reads the bean
        // stored under its type.
        if (currentPartGroup.isLooks()) {
            partBean = makeupModel.looksPartBean;
        } else {
            partBean = makeupModel.getPartBeanByType(currentPartGroup.type);
        }
        // On the collect tab with no matching bean, nothing is highlighted, and findPartBean is
        // skipped.
        if (currentGroup.isCollectType() && partBean == null) {
            currentPartBean = null;
            return;
        }
        currentPartBean = currentPartGroup.findPartBean(partBean, makeupModel.looksPartBean);
    }

    /**
     * Rebuilds collectGroup on each call, so only the instance last added to groups is the one
     * loadCollectBeans and toggleCollect fill.
     */
    private MakeupGroup createCollectGroup() {
        collectGroup = new MakeupGroup();
        collectGroup.groupType = -1;
        collectGroup.subPartGroup = new ArrayList<>();
        MakeupPartBeanGroup group = new MakeupPartBeanGroup();
        group.type = 0;
        group.makeupPartBeans = new ArrayList<>();
        collectGroup.subPartGroup.add(group);
        return collectGroup;
    }

    private void updateLipsTabs() {
        lipsPanel.setVisibility(currentGroup.isLipsType() ? View.VISIBLE : View.GONE);
        // Part group type 16 selects the mat tab. Any other type selects the color tab, and the
        // bold typeface follows the selected tab.
        if (currentPartGroup.type == 16) {
            tvLipsColor.setSelected(false);
            tvLipsMat.setSelected(true);
            tvLipsColor.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvLipsMat.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            tvLipsColor.setSelected(true);
            tvLipsMat.setSelected(false);
            tvLipsColor.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvLipsMat.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * Posts a click on the multi-face button after 500 ms. If the method runs twice within that
     * time, the first task sees gen 1 against faceClickCount 2 and does nothing. The button's own
     * click handler also bumps the count, which cancels a pending task.
     */
    private void scheduleFaceClick() {
        final int gen = ++faceClickCount;
        ThreadUtil.postOnMainDelayed(() -> {
            if (isVisible() && !isActivityFinished() && gen == faceClickCount) {
                multiFaceIv.callOnClick();
            }
        }, 500L);
    }

    /**
     * Checks the live pool for paid content. A face with no segment of its own falls back to the
     * all-faces info. For example, if only a segment with target 100 exists, every index checks
     * that one model. When several infos target 100, the last one in the list is the fallback.
     */
    private boolean hasProSegments() {
        List list = RedactSegmentPool.getInstance().getMakeupRedactSegmentList();
        List<MakeupRedactInfo> infos = new ArrayList<>();
        MakeupRedactInfo countInfo = null;

        for (RedactSegment seg : (List<RedactSegment>) list) {
            if (seg != null && seg.editInfo != null) {
                MakeupRedactInfo info = (MakeupRedactInfo) seg.editInfo;
                infos.add(info);
                if (info.targetIndex == 100) {
                    countInfo = info;
                }
            }
        }

        // The loop walks target indices 0 up to getFrameCount() - 1, so a count of 0 returns false
        // whatever the pool holds.
        int frameCount = CacheManager.getInstance().getFrameCount();
        for (int i = 0; i < frameCount; i++) {
            MakeupRedactInfo faceInfo = findInfoForTarget(infos, countInfo, i);
            if (faceInfo == null) {
                continue;
            }
            MakeupModel model = faceInfo.makeupModel;
            MakeupPartBean looksBean = model.looksPartBean;

            // A paid looks bean counts only if at least one of its four intensities is above zero.
            // Looks children are skipped in the part loop because the looks check already covers
            // them.
            if (looksBean != null && (model.beautyIntensity > 0.0f || model.reshapeIntensity > 0.0f ||
                    model.filterIntensity > 0.0f || model.makeupIntensity > 0.0f) && looksBean.isProPro()) {
                return true;
            }
            for (MakeupPartBean part : model.partBeanMap.values()) {
                if (model.getIntensityByType(part.type) > 0.0f && !part.looksChildPart && part.isProPro()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After 500 ms, unless a newer call has bumped faceResetCount, it turns off face-box mode,
     * hides the toast and the boxes, and lets the user switch faces again.
     */
    private void scheduleFaceReset() {
        final int gen = ++faceResetCount;
        ThreadUtil.postOnMainDelayed(() -> {
            if (!isVisible() || isActivityFinished() || gen != faceResetCount) {
                return;
            }
            multiFaceIv.setSelected(false);
            activity.showTimedToast(false, null);
            activity.getMultiHumanMarkView().setRects(null);
            activity.getMultiHumanMarkView().setCanSwitchHuman(true);
            hideApplyButton();
        }, 500L);
    }

    private void applyMakeupIntensity(float val) {
        MakeupModel makeupModel = currentMakeupModel();
        if (makeupModel == null) {
            return;
        }
        // A non-looks part group changes only its own type's intensity.
        if (!currentPartGroup.isLooks()) {
            makeupModel.setIntensityByType(currentPartGroup.type, val);
            return;
        }
        // A looks part group moves the looks intensity and every child part with it. Parts the
        // user added on their own keep their values.
        makeupModel.makeupIntensity = val;
        for (MakeupPartBean b : makeupModel.partBeanMap.values()) {
            if (b.looksChildPart) {
                makeupModel.setIntensityByType(b.type, val);
            }
        }
    }

    /**
     * Clears currentSegment when it is the deleted segment, so later edits create a new one rather
     * than write to a segment that has left the pool.
     */
    private void deleteSegment(int id) {
        RedactSegmentPool.getInstance().deleteMakeupRedactSegment(id);
        if (currentSegment != null && currentSegment.id == id) {
            currentSegment = null;
        }
        activity.getStepInfoView().removeSegment(id);
    }

    /**
     * Runs the same paid checks as hasProSegments, but over the segments of the step the activity
     * holds for this type, with no per-face fallback.
     */
    private boolean hasProInStep() {
        MakeupRedactStep step = (MakeupRedactStep) activity.peekStep(getStepType());
        if (step == null || step.segments == null) {
            return false;
        }
        for (RedactSegment seg : step.segments) {
            if (seg == null || seg.editInfo == null) {
                continue;
            }
            MakeupModel makeupModel = ((MakeupRedactInfo) seg.editInfo).makeupModel;
            MakeupPartBean looksBean = makeupModel.looksPartBean;
            if (looksBean != null && (makeupModel.beautyIntensity > 0.0f || makeupModel.reshapeIntensity > 0.0f ||
                    makeupModel.filterIntensity > 0.0f || makeupModel.makeupIntensity > 0.0f) && looksBean.isProPro()) {
                return true;
            }
            for (MakeupPartBean part : makeupModel.partBeanMap.values()) {
                if (makeupModel.getIntensityByType(part.type) > 0.0f && !part.looksChildPart && part.isProPro()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void reportMakeupDone() {
        EventLogger.logResourceStatus("v_makeup_done");
        EventLogger.logResourceUseSimple("美妆_新版_确定");
    }

    private void updateAdjustSeekBar() {
        // With no segment or no model the slider hides and keeps its old progress.
        if (currentSegment == null || currentSegment.editInfo == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        MakeupRedactInfo editInfo = (MakeupRedactInfo) currentSegment.editInfo;
        MakeupModel makeupModel = editInfo.makeupModel;
        if (makeupModel == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        // Visibility follows the selected bean, but progress is still set below, so the slider is
        // already positioned when it reappears.
        if (currentPartBean == null || currentPartBean.isNone()) {
            adjustSb.setVisibility(View.INVISIBLE);
        } else {
            adjustSb.setVisibility(View.VISIBLE);
        }
        // Progress is intensity times max, truncated. For example, 0.35 with a max of 100 gives
        // 35.
        if (currentPartGroup.isLooks()) {
            adjustSb.setProgress((int) (makeupModel.makeupIntensity * adjustSb.getMax()));
        } else {
            adjustSb.setProgress((int) (makeupModel.getIntensityByType(currentPartGroup.type) * adjustSb.getMax()));
        }
    }

    /**
     * Matches with Objects.equals, so it depends on MakeupPartBean's equals rather than on
     * identity. It returns -1 when the bean is not collected.
     */
    private int indexOfCollectBean(MakeupPartBean makeupPartBean) {
        MakeupPartBeanGroup subGroup = collectGroup.firstPart();
        for (int i = 0; i < subGroup.makeupPartBeans.size(); i++) {
            if (Objects.equals(makeupPartBean, subGroup.makeupPartBeans.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the snapshot's model and time range into the live pool segment with the same id.
     * Callers only pass ids that are known to be in the pool.
     */
    private void syncSegmentInfo(RedactSegment segment) {
        RedactSegment seg = RedactSegmentPool.getInstance().findMakeupRedactSegment(segment.id);
        ((MakeupRedactInfo) seg.editInfo).updateMakeupModel((MakeupRedactInfo) segment.editInfo);
        seg.startTime = segment.startTime;
        seg.endTime = segment.endTime;
        activity.getStepInfoView().modifySegment(segment.id, segment.startTime, segment.endTime);
    }

    /**
     * Returns the first info whose target matches, otherwise the fallback, which may be null.
     */
    private MakeupRedactInfo findInfoForTarget(List<MakeupRedactInfo> origin, MakeupRedactInfo fallback, int targetIndex) {
        for (MakeupRedactInfo info : origin) {
            if (info.targetIndex == targetIndex) {
                return info;
            }
        }
        return fallback;
    }

    private MakeupGroup findLooksGroup() {
        for (Object group : groups) {
            MakeupGroup makeupGroup = (MakeupGroup) group;

            if (makeupGroup.isLooksType()) {
                return makeupGroup;
            }
        }
        return null;
    }

    /**
     * The key joins BaseTextureView.defaultSize, the bean type and the bean id, so one bean id
     * stored under two types keeps two cached values.
     */
    private String intensityKey(MakeupPartBean partBean) {
        return BaseTextureView.defaultSize + "_" + partBean.type + "_" + partBean.id;
    }

    /**
     * May add a segment to the pool through ensureSegment, even on paths that only read. It
     * returns null when no segment exists and creation is refused.
     */
    private MakeupModel currentMakeupModel() {
        ensureSegment();
        if (currentSegment != null && currentSegment.editInfo != null) {
            return ((MakeupRedactInfo) currentSegment.editInfo).makeupModel;
        }
        return null;
    }

    private MakeupRedactInfo currentEditInfo() {
        ensureSegment();
        if (currentSegment != null && currentSegment.editInfo != null) {
            return (MakeupRedactInfo) currentSegment.editInfo;
        }
        return null;
    }

    private float defaultIntensity(MakeupPartBean makeupPartBean) {
        // Priority runs from the cached slider value, to the bean's defParams intensity, to 0.6. A
        // null bean always gives 0.6.
        Float intensity = makeupPartBean == null ? null : (Float) intensityCache.get(intensityKey(makeupPartBean));
        DefParamsModel defParamsModel = makeupPartBean == null ? null : makeupPartBean.defParams;
        if (intensity != null) {
            return intensity;
        } else if (defParamsModel == null) {
            return 0.6f;
        } else {
            return defParamsModel.makeupIntensity;
        }
    }

    private boolean isCollected(MakeupPartBean makeupPartBean) {
        return indexOfCollectBean(makeupPartBean) >= 0;
    }

    private void hideApplyButton() {
        hideApplyButtonWithCallback(false);
    }

    private void hideApplyButtonWithCallback(boolean clearCallback) {
        activity.getApplyView().setVisibility(View.GONE);
        // Only the hidden panel path clears the listener. A plain hide keeps confirmApply wired
        // for the next time the view is shown.
        if (clearCallback) {
            activity.getApplyView().setOnClickListener(null);
        }
    }

    private void releaseCollectTask() {
        if (collectTask != null) {
            collectTask.dismiss();
            collectTask = null;
        }
    }

    /**
     * Loads the saved collection against the first looks group's first part group when that part
     * group is a looks part. The callback may arrive off the main thread, so the list is assigned
     * there but the UI refresh is posted to the main thread.
     */
    private void loadCollectBeans() {
        if (groups == null) {
            return;
        }
        for (Object group : groups) {
            MakeupGroup makeupGroup = (MakeupGroup) group;

            if (makeupGroup.isLooksType()) {
                MakeupPartBeanGroup subGroup = makeupGroup.firstPart();
                if (subGroup.isLooks()) {
                    CollectDataStore.load("edit", 1, subGroup.makeupPartBeans, (Consumer<List>) makeupPartBeans -> {
                        collectGroup.firstPart().makeupPartBeans = makeupPartBeans;
                        ThreadUtil.runOnMain(() -> {
                            if (isActivityFinished()) {
                                return;
                            }
                            refreshMakeupList();
                        });
                    });
                    return;
                }
            }
        }
    }

    private void loadMakeupGroups() {
        // A fresh cache and a None placeholder bean of type 0 give the UI a valid selection before
        // the worker returns.
        intensityCache = new ObjectStore();
        currentPartBean = new MakeupPartBean("None");
        currentPartBean.type = 0;
        ThreadUtil.runOnWorker(() -> {
            // Heavy resource parsing runs on a worker thread. The result is applied on the main
            // thread only if the panel is still alive.
            List list = billing.isMale() ? MakeupResourceManager.loadMaleStyles() : MakeupResourceManager.loadStyleGroups(false);

            ThreadUtil.runOnMain(() -> {
                if (!isAlive()) {
                    return;
                }
                groups = new ArrayList();
                // The collect group is added only when resources loaded, so an empty load leaves
                // groups empty and nothing gets selected.
                if (!list.isEmpty()) {
                    groups.add(createCollectGroup());
                    groups.addAll(list);
                }
                loadCollectBeans();
                groupAdapter.setData(groups);
                if (!groups.isEmpty()) {
                    // The panel opens on the looks group. If no looks group exists, currentGroup
                    // is null here.
                    currentGroup = findLooksGroup();
                    if (currentGroup != null) {
                        currentPartGroup = currentGroup.firstPart();
                        currentPartBean = currentPartGroup.firstBean();
                    }
                    refreshGroupUi();
                    // Applies any pending tag now that the adapter has items.
                    shouldClearTag();
                }
            });
        });
    }

    /**
     * Sets up three horizontal, centering lists. The item list, group tabs and part-group row each
     * have their own adapter and listener.
     */
    private void initMakeupViews() {
        LinearLayoutManager layoutManager = new CenterLinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvMakeup.setLayoutManager(layoutManager);
        makeupAdapter = new MakeupAdapter(activity);
        makeupAdapter.setListener(itemListener);
        rvMakeup.setAdapter(makeupAdapter);

        groupAdapter = new MakeupGroupTabAdapter(activity);
        groupAdapter.setListener(groupListener);
        LinearLayoutManager groupLayout = new CenterLinearLayoutManager(activity);
        groupLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvGroups.setAdapter(groupAdapter);
        rvGroups.setLayoutManager(groupLayout);
        // The group tabs are spaced 18 dp apart.
        rvGroups.addItemDecoration(new HorizontalDecoration(DensityUtil.dp2px(18.0F), 0, 0));

        partGroupAdapter = new MakeupGroupAdapter(activity);
        partGroupAdapter.setListener(partGroupListener);
        LinearLayoutManager partLayout = new CenterLinearLayoutManager(activity);
        partLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPartGroup.setAdapter(partGroupAdapter);
        rvPartGroup.setLayoutManager(partLayout);

        adjustSb.setSeekBarListener(seekBarListener);
        adjustSb.setVisibility(View.INVISIBLE);

        tvLipsMat.setOnClickListener(view -> {
            selectLipMat();
        });
        tvLipsColor.setOnClickListener(view -> {
            selectLipColor();
        });
        if (billing.isMale()) {
            showTitleOnly();
        }
    }

    /**
     * Clearing currentSegment before selectSegmentAtTime makes it pick the all-faces segment at
     * the track time. refreshAll then prunes the per-face segments, and only after that is the
     * step pushed.
     */
    private void resetToWholeFace() {
        skipFaceUpdate = false;
        multiFaceIv.setSelected(false);
        activity.showTimedToast(false, null);
        activity.getMultiHumanMarkView().setRects(null);
        RedactStatus.selectedFace = 100;
        currentSegment = null;
        selectSegmentAtTime(currentPlayTime());
        hideApplyButton();
        setWholeFace(true);
        refreshAll();
        pushStep();
        commitEdit();
    }

    private void confirmApply() {
        // If any segment targets a single face, the user must confirm first, because going back to
        // whole-face mode removes those segments. A negative answer changes nothing.
        for (RedactSegment s : RedactSegmentPool.getInstance().getMakeupRedactSegmentList()) {
            MakeupRedactInfo info = (MakeupRedactInfo) s.editInfo;

            if (info.targetIndex != 100) {
                new ConfirmDialog(activity, null, getStringRes(R.string.string_013a), new ConfirmDialog.Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean confirmed) {
                        if (confirmed) {
                            resetToWholeFace();
                        }
                    }
                }).show();
                return;
            }
        }
        resetToWholeFace();
    }

    private void selectLipColor() {
        // Acts only on a lips group with several part groups. It selects the part group of type 1
        // and records it on the segment's info.
        if (currentGroup.isLipsType() && currentGroup.multiSub()) {
            for (MakeupPartBeanGroup sub : currentGroup.subPartGroup) {
                if (sub.type == 1) {
                    currentPartGroup = sub;
                    MakeupRedactInfo info = currentEditInfo();
                    if (info != null) {
                        info.partType = sub.type;
                    }
                    break;
                }
            }
            refreshPartBean();
            refreshGroupUi();
            pushStep();
        }
    }

    private void selectLipMat() {
        if (currentGroup.isLipsType() && currentGroup.multiSub()) {
            MakeupRedactInfo info = currentEditInfo();
            // The mat tab opens only over a real lip bean of type 1 that the user picked on its
            // own. An empty or looks-derived lip bean gives a toast instead.
            if (info == null || info.makeupModel == null
                    || info.makeupModel.getPartBeanByType(1) == null
                    || info.makeupModel.getPartBeanByType(1).isNone()
                    || info.makeupModel.getPartBeanByType(1).looksChildPart) {
                ToastUtil.showRes(R.string.string_047a);
                return;
            }
            for (MakeupPartBeanGroup sub : currentGroup.subPartGroup) {
                if (sub.type == 16) {
                    currentPartGroup = sub;
                    info.partType = sub.type;
                    break;
                }
            }
            refreshPartBean();
            refreshGroupUi();
            pushStep();
        }
    }

    /**
     * onShow pushed the activity's own step as the baseline. If nothing was edited, the top
     * snapshot is that same object, so no duplicate step reaches the activity.
     */
    private void discardPendingStep() {
        BasicsRedactStep pending = stepStacker.peekCurrent();
        stepStacker.clear();
        if (pending != null && pending != activity.peekStep(getStepType())) {
            activity.pushStep(pending);
        }
    }

    private void pushStep() {
        // Each segment is copied with copy(true) into the snapshot, so later edits to live
        // segments leave stored steps unchanged. The selected face goes with the step, and
        // switchFaceTo reads it back later.
        List<RedactSegment<MakeupRedactInfo>> segs = RedactSegmentPool.getInstance().getMakeupRedactSegmentList();
        List<RedactSegment<MakeupRedactInfo>> list = new ArrayList(segs.size());
        for (RedactSegment segment : segs) {
            list.add(segment.copy(true));
        }
        MakeupRedactStep step = new MakeupRedactStep(getStepType(), list, RedactStatus.selectedFace);
        stepStacker.push(step);
        updateUndoRedo();
    }

    private void addSegmentToPool(RedactSegment segment) {
        // A copy enters the pool so the step snapshot stays separate. It is highlighted only when
        // it belongs to the selected face and the panel is visible.
        RedactSegmentPool.getInstance().addMakeupRedactSegment(segment.copy(true));
        boolean isSelected = ((MakeupRedactInfo) segment.editInfo).targetIndex == RedactStatus.selectedFace && isVisible();
        activity.getStepInfoView().addSegmentDetailed(segment.id, segment.startTime, segment.endTime, editor.getPosition(), isSelected, false);
    }

    /**
     * Switches faces first, then makes the pool match the step. For example, pool ids {1, 2}
     * against step ids {2, 3}: 3 is added, 2 is synced and 1 is deleted. A null step deletes
     * everything.
     */
    private void restoreStep(MakeupRedactStep step) {
        switchFaceTo(step);
        List<Integer> currentIds = RedactSegmentPool.getInstance().findMakeupRedactSegmentsId();

        if (step == null || step.segments == null) {
            for (Integer id : currentIds) {
                deleteSegment(id);
            }
            updateHasMakeupFlag(isVisible());
            commitEdit();
            return;
        }
        for (RedactSegment target : step.segments) {
            boolean missing = true;
            for (Integer id : currentIds) {
                if (target.id == id) {
                    missing = false;
                    break;
                }
            }
            if (missing) {
                addSegmentToPool(target);
            } else {
                syncSegmentInfo(target);
            }
        }
        for (Integer id : currentIds) {
            if (!step.hasId(id)) {
                deleteSegment(id);
            }
        }
        updateHasMakeupFlag(isVisible());
        commitEdit();
    }

    /**
     * Puts the tabs back to match the current segment, or else the all-faces segment at the track
     * time. With no info at all, it falls back to the looks group's first bean.
     */
    private void syncSelectionFromSegment() {
        if (groups == null) {
            return;
        }
        MakeupRedactInfo info = null;

        if (currentSegment == null) {
            RedactSegment segment = RedactSegmentPool.getInstance().findContainTimeMakeupRedactSegment(currentPlayTime(), 100);
            if (segment != null) {
                info = (MakeupRedactInfo) segment.editInfo;
            }
        } else {
            info = (MakeupRedactInfo) currentSegment.editInfo;
        }
        if (info == null) {
            currentGroup = findLooksGroup();
            if (currentGroup != null) {
                currentPartGroup = currentGroup.firstPart();
                currentPartBean = currentPartGroup.firstBean();
            }
        } else {
            MakeupModel makeupModel = info.makeupModel;
            MakeupPartBean looksPartBean = makeupModel.partBeanMap.get(info.partType);
            // partType 0 means the looks tab, so the looks bean wins over the type-0 map entry.
            if (info.partType == 0) {
                looksPartBean = makeupModel.looksPartBean;
            }
            String id = looksPartBean == null ? "None" : looksPartBean.id;
            // The outer loop does not stop at the first match, so when several groups hold a part
            // group of the type, the last one in list order wins.
            for (Object group : groups) {
                MakeupGroup current = (MakeupGroup) group;
                for (MakeupPartBeanGroup sub : current.subPartGroup) {
                    if (sub.type == info.partType) {
                        currentGroup = current;
                        currentPartGroup = sub;
                        currentPartBean = null;
                        for (MakeupPartBean partBean : sub.makeupPartBeans) {
                            if (TextUtils.equals(partBean.id, id)) {
                                currentPartBean = partBean;
                                break;
                            }
                            // When the id does not match this bean, the bean's collection is
                            // searched for the id. Any non-null result ends the search.
                            currentPartBean = partBean.getCollectionBean(partBean.findCollectionBeanIndex(new MakeupPartBean(id)));
                            if (currentPartBean != null) {
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        refreshGroupUi();
        scrollToSelection();
    }

    private void refreshRedactState() {
        notifyRedactState(false);
    }

    private void notifyRedactState(boolean force) {
        // Only paid content matters when the user is not pro. The check covers the live pool.
        proFlag = hasProSegments() && !ProChecker.isPro();
        activity.updateProState(getStepType(), proFlag, isVisible(), force);
    }

    /**
     * Shows or hides the multi-face controls for the frame data nearest the position. With no
     * faces, everything face-related is hidden. The face button appears only for two or more
     * faces, and boxes plus the apply button show only while it is selected.
     */
    private void updateFaceRects(long positionUs) {
        if (skipFaceUpdate) return;

        FaceFrame facePoints = CacheManager.getInstance().getFrameNear(positionUs);
        boolean hasFace = facePoints.hasFaces();
        refreshForTime(positionUs);

        if (!hasFace) {
            this.activity.getMultiHumanMarkView().setRects(null);
            hideApplyButton();
            if (this.multiFaceIv.isSelected()) {
                this.multiFaceIv.setSelected(false);
            }
            this.multiFaceIv.setVisibility(View.INVISIBLE);
            return;
        }

        this.multiFaceIv.setVisibility(facePoints.faceCount > 1 ? View.VISIBLE : View.INVISIBLE);
        if (this.multiFaceIv.isSelected()) {
            showApplyView();
            this.activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedFace);
            this.activity.getMultiHumanMarkView().setRects(LandmarkGeometry.toBoxes(facePoints.toFloatArray()));
            // Boxes are drawn in a different color while a single face is targeted.
            this.activity.getMultiHumanMarkView().setDiffColor(!wholeFrame);
        }
    }

    private void refreshProFlag() {
        // Reads the activity's step rather than the live pool, so it reflects committed state when
        // the pro status changes.
        proFlag = hasProInStep() && !ProChecker.isPro();
        activity.updateProState(getStepType(), proFlag, isVisible(), false);
    }

    private void refreshAll() {
        // The whole-face flag must be updated first, because pruning and the segment lookup below
        // depend on it.
        updateWholeFaceFlag();
        removeNonWholeSegments();
        syncSelectionFromSegment();
        updateAdjustSeekBar();
        refreshRedactState();
    }

    private void updateUndoRedo() {
        this.activity.updateUndoRedoButtons(this.stepStacker.hasPrev(), this.stepStacker.hasNext());
    }

    private void applyIntensitiesToModel() {
        MakeupModel makeupModel = currentMakeupModel();
        if (makeupModel == null) {
            return;
        }
        // The looks intensity comes from the looks bean's default, or 0.6 with no looks bean.
        // Children copy it, other parts get their own default, and None parts lose their entry.
        // For example, a looks default of 0.8 and a separate lip default of 0.5 give children 0.8
        // and the lip 0.5.
        makeupModel.makeupIntensity = defaultIntensity(makeupModel.looksPartBean);
        for (MakeupPartBean partBean : makeupModel.partBeanMap.values()) {
            if (!partBean.isNone()) {
                if (partBean.looksChildPart) {
                    makeupModel.setIntensityByType(partBean.type, makeupModel.makeupIntensity);
                } else {
                    makeupModel.setIntensityByType(partBean.type, defaultIntensity(partBean));
                }
            } else {
                makeupModel.partIntensityMap.remove(partBean.type);
            }
        }
    }

    /**
     * The value is stored per bean, so choosing the bean again restores it. For example, progress
     * 45 of 100 is cached as 0.45. None beans store nothing.
     */
    private void saveAdjustIntensity() {
        if (currentPartBean == null || currentPartBean.isNone()) {
            return;
        }
        intensityCache.put(intensityKey(currentPartBean), (adjustSb.getProgress() * 1.0f) / (float) adjustSb.getMax());
    }

    private void scrollToSelection() {
        int position = makeupAdapter.getSelectedIndex();
        // -1 means no item is selected, so the item list is not scrolled, while the two tab rows
        // still are.
        if (position != -1) {
            RecyclerViewUtils.scrollToCenter(rvMakeup, position);
        }
        RecyclerViewUtils.scrollToCenter(rvGroups, groupAdapter.getSelectedPosition());
        RecyclerViewUtils.scrollToCenter(rvPartGroup, partGroupAdapter.getSelectedIndex());
    }

    private void setSegmentsVisible(int face, boolean visible, int perDis) {
        List<Integer> ids = RedactSegmentPool.getInstance().findMakeupRedactSegmentsId(face);
        activity.getStepInfoView().showSegments(ids, visible, perDis);
    }

    private void showApplyView() {
        activity.getApplyView().setVisibility(View.VISIBLE);
    }

    private void initCollectTask() {
        collectTask = CollectGuideHelper.showGuide(activity);
    }

    private void setFaceHintVisible(boolean visible) {
        activity.getMultiHumanMarkView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(false);
        if (!visible) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    /**
     * Creates a segment for the selected face. It starts at 0 when shouldAutoAdd allows, otherwise
     * at the track time. It ends where the next segment of the same face starts, or at the editor
     * position. Times are in microseconds. For example, from 2_000_000 with the next segment at
     * 2_050_000 gives 50_000, which is below 100_000, so this toasts, returns false and leaves
     * currentSegment unchanged.
     */
    private boolean createSegmentAtPlayhead() {
        int face = RedactStatus.selectedFace;
        // The segment starts at 0 when shouldAutoAdd accepts this face's existing ids, otherwise
        // at the track time.
        long from = shouldAutoAdd(RedactSegmentPool.getInstance().findMakeupRedactSegmentsId(face))
                ? 0 : activity.getStepInfoView().getCurrentTime();
        long playhead = editor.getPosition();
        RedactSegment next = RedactSegmentPool.getInstance().findNextMakeupRedactSegment(from, face);
        long end = next != null ? next.startTime : playhead;

        // segments must last at least 0.1 s
        if (end - from < 100_000) {
            ToastHelper.showToast(String.format(getStringRes(R.string.string_0045), 0.1f));
            return false;
        }
        // A new segment copies the one already covering the start, so it keeps those edits.
        // Otherwise it starts with an empty info for the face.
        RedactSegment<MakeupRedactInfo> containing =
                RedactSegmentPool.getInstance().findContainTimeMakeupRedactSegment(from, face);
        RedactSegment segment;
        if (containing != null) {
            segment = containing.copy(false);
            segment.startTime = from;
            segment.endTime = end;
        } else {
            segment = new RedactSegment<>();
            segment.startTime = from;
            segment.endTime = end;
            MakeupRedactInfo info = new MakeupRedactInfo();
            info.targetIndex = face;
            segment.editInfo = info;
        }
        // The new segment goes into the pool without a copy, so currentSegment and the pool share
        // one object.
        RedactSegmentPool.getInstance().addMakeupRedactSegment(segment);
        activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, playhead, true);
        currentSegment = segment;
        return true;
    }

    private void pushCurrentStep() {
        // Seeds the stacker with the activity's current step, which may be null, so undo can go
        // back to the state at entry.
        MakeupRedactStep step = (MakeupRedactStep) activity.peekStep(getStepType());
        stepStacker.push(step);
    }

    private void showTitleOnly() {
        title.setVisibility(View.VISIBLE);
        rvGroups.setVisibility(View.INVISIBLE);
    }

    private void switchFaceTo(MakeupRedactStep target) {
        // A null step goes to 100 in whole-face mode, otherwise to face 0. If the target is
        // already selected, nothing happens.
        int next = target != null ? target.person : (wholeFrame ? 100 : 0);
        if (next == RedactStatus.selectedFace) {
            return;
        }
        if (!isVisible()) {
            // When hidden, only the shared index changes, and 100 is stored as 0, the same value
            // onHidden leaves.
            RedactStatus.selectedFace = next != 100 ? next : 0;
            return;
        }
        activity.pauseVideo();
        activity.resetZoom();
        setSegmentsVisible(RedactStatus.selectedFace, false, -1);
        setSegmentsVisible(next, true, -1);
        RedactStatus.selectedFace = next;
        multiFaceIv.setSelected(true);
        updateFaceRects(editor.getDuration());
        hideApplyButton();
        activity.getMultiHumanMarkView().setCanSwitchHuman(false);
        // Faces are 0-based, so the toast shows next + 1. The all-faces target shows no toast.
        if (next != 100) {
            String label = String.format(getStringRes(R.string.string_05b4), next + 1);
            activity.showTimedToast(true, label);
        }
        currentSegment = null;
        scheduleFaceReset();
    }

    /**
     * Only in whole-face mode, it removes every pool segment that does not target 100, through the
     * list's own iterator.
     */
    private void removeNonWholeSegments() {
        if (!wholeFrame) {
            return;
        }
        Iterator<RedactSegment<MakeupRedactInfo>> it = RedactSegmentPool.getInstance().getMakeupRedactSegmentList().iterator();
        while (it.hasNext()) {
            MakeupRedactInfo info = (MakeupRedactInfo) it.next().editInfo;
            if (100 != info.targetIndex) {
                it.remove();
            }
        }
    }

    private void refreshGroupUi() {
        groupAdapter.setSelectedGroup(currentGroup);
        // Lips groups hide the part-group row because the lips tabs switch their part groups.
        rvPartGroup.setVisibility(currentGroup.multiSub() && !currentGroup.isLipsType() ? View.VISIBLE : View.GONE);
        partGroupAdapter.setGroups(currentGroup != null ? currentGroup.subPartGroup : null);
        partGroupAdapter.setSelectedGroup(currentPartGroup);
        makeupAdapter.setParts(currentPartGroup != null ? currentPartGroup.makeupPartBeans : null);
        makeupAdapter.setSelectedPart(currentPartBean);
        updateLipsTabs();
        updateAdjustSeekBar();
        updateCollectEmptyView();
        scrollToSelection();
    }

    private void ensureSegment() {
        if (currentSegment == null) {
            createSegmentAtPlayhead();
        }
    }

    private void updateWholeFaceFlag() {
        wholeFrame = RedactStatus.selectedFace == 100;
    }

    /**
     * When a face with no segment of its own is chosen, it creates one and copies the all-faces
     * model into it, so that face starts from the shared look.
     */
    private void inheritModelFromSegment(long now) {
        if (currentSegment != null) {
            return;
        }
        RedactSegment seg = RedactSegmentPool.getInstance().findContainTimeMakeupRedactSegment(now, 100);
        if (seg == null || seg.editInfo == null) {
            return;
        }
        createSegmentAtPlayhead();
        if (currentSegment != null && currentSegment.editInfo != null) {
            ((MakeupRedactInfo) currentSegment.editInfo).updateMakeupModel((MakeupRedactInfo) seg.editInfo);
        }
    }

    private void setWholeFace(boolean wholeFrame) {
        this.wholeFrame = wholeFrame;
    }

    private boolean dropSegmentOutOfRange(long now) {
        // Deselects the segment once the track time leaves it, so the next edit does not go to a
        // segment that is not under the playhead.
        if (currentSegment != null && !currentSegment.isTimeInSegment(now)) {
            activity.getStepInfoView().showSegment(currentSegment.id, false);
            currentSegment = null;
            return true;
        }
        return false;
    }

    private void toggleCollect(MakeupPartBean partBean) {
        MakeupPartBeanGroup partGroup = collectGroup.firstPart();
        if (indexOfCollectBean(partBean) >= 0) {
            // Removal goes through List.remove and so through equals, the same test
            // indexOfCollectBean uses.
            partGroup.makeupPartBeans.remove(partBean);
            EventLogger.logResourceKeyValue("美妆_取消收藏", "photoeditor");
        } else {
            // New favorites go to the front. The save then persists the whole list, and the
            // refresh redraws the collect tab.
            partGroup.makeupPartBeans.add(0, partBean);
            makeupAdapter.notifyItemChanged(makeupAdapter.indexOfPart(partBean), 6);
            EventLogger.logResourceKeyValue("美妆_收藏", "photoeditor");
        }
        CollectDataStore.save("edit", 1, partGroup.makeupPartBeans);
        refreshMakeupList();
    }

    @Override
    protected void clearClickListeners() {
        super.clearClickListeners();

        // Bumping faceClickCount cancels a pending delayed click. Either branch redraws the face
        // boxes through updateFaceRects.
        multiFaceIv.setOnClickListener(v -> {
            faceClickCount++;
            skipFaceUpdate = false;
            if (!multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();
                updateFaceRects(editor.getDuration());
            } else {
                multiFaceIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
                updateFaceRects(editor.getDuration());
                hideApplyButton();
            }
        });
    }

    @Override
    protected void clearSelectListener() {
        super.clearSelectListener();

        // Choosing a new face index hides that face's old segments, shows the new one's, moves the
        // selection, inherits the all-faces model and pushes a step. Choosing the same face, or a
        // negative index, only leaves whole-face mode.
        activity.getMultiHumanMarkView().setHumanSelectListener(newIndex -> {
            skipFaceUpdate = false;
            resetEditor();
            scheduleFaceClick();
            hideApplyButton();
            initCollectTask();
            if (newIndex >= 0 && RedactStatus.selectedFace != newIndex) {
                activity.pauseVideo();
                setSegmentsVisible(RedactStatus.selectedFace, false, -1);
                setSegmentsVisible(newIndex, true, -1);
                RedactStatus.selectedFace = newIndex;
                currentSegment = null;
                activity.getMultiHumanMarkView().setSelectRect(newIndex);
                selectSegmentAtTime(currentPlayTime());
                inheritModelFromSegment(currentPlayTime());
                setWholeFace(false);
                refreshAll();
                pushStep();
                return;
            }
            setWholeFace(false);
        });
        // The apply button asks to go back to whole-face editing.
        activity.getApplyView().setOnClickListener(v -> confirmApply());
    }

    @Override
    public boolean isFrameReady(long currentTime) {
        // While the panel is hidden, frames are always reported ready.
        return !isVisible() || CacheManager.getInstance().getFrameAt(currentTime) != null;
    }

    @Override
    public boolean isProUsed() {
        return proFlag;
    }

    @Override
    public void onProgressChanged(long position, int action) {
        super.onProgressChanged(position, action);
        if (!isVisible()) {
            return;
        }
        // A commit runs when playback sits on the last position but the stream has not ended.
        if (editor != null && !editor.isEndOfStream() && position == editor.getDuration()) {
            commitEdit();
        }
    }

    @Override
    public void onSave() {
        // Leaves face-box mode before saving by toggling the button.
        if (multiFaceIv.isSelected()) {
            multiFaceIv.callOnClick();
        }
    }

    @Override
    public void onProStateChanged() {
        super.onProStateChanged();
        refreshProFlag();
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();

        if (editor != null) {
            updateFaceRects(editor.getDuration());
        }
    }

    public void onDataChanged() {
        if (isInflated()) {
            makeupAdapter.notifyDataSetChanged();
            refreshRedactState();
        }
    }

    @Override
    protected void initViews() {
        adjustSb.setSeekBarListener(seekBarListener);
        initMakeupViews();
        loadMakeupGroups();
        // Frame data arriving after the panel opens can change the per-face pro result, so it is
        // recomputed while the panel is visible.
        CacheManager.getInstance().observeFrames(activity, (Observer<Integer>) now -> {
            if (isVisible()) {
                refreshRedactState();
            }
        });
    }

    public void onRefresh() {
        isInflated();
    }

    @Override
    protected boolean shouldClearTag() {
        if (makeupAdapter == null) {
            return false;
        }
        // A pending tag waits until the adapter has items. Once handled it is cleared, whether or
        // not a matching bean was found.
        if (makeupAdapter.getItemCount() == 0 || TextUtils.isEmpty(tag)) {
            return false;
        }
        MakeupPartBean partBean = new MakeupPartBean(tag);
        int index = makeupAdapter.indexOfPart(partBean);
        if (index >= 0) {
            makeupAdapter.selectAt(index, (Consumer<Boolean>) enter -> {
            });
        }
        tag = null;
        return true;
    }

    @Override
    protected void onShow() {
        super.onShow();
        OpenCVLoader.initDebug();
        EventLogger.logResourceStatus("v_makeup_enter");
        EventLogger.logResourceUseSimple("美妆_新版_进入");

        // Whole-face mode needs the all-faces index restored, because onHidden stores 0 in its
        // place.
        if (wholeFrame) {
            RedactStatus.selectedFace = 100;
        }
        adjustSb.setVisibility(View.VISIBLE);
        enterEditMode();
        setSegmentsVisible(RedactStatus.selectedFace, true, -1);
        // currentSegment is cleared before lookup, so the panel starts on whatever segment covers
        // the track time.
        currentSegment = null;
        selectSegmentAtTime(currentPlayTime());
        resetEmptyCollectGroup();
        refreshAll();
        // The baseline step is pushed after refreshAll, so it records the state the user sees on
        // entry.
        pushCurrentStep();
        updateUndoRedo();
        notifyRedactState(true);
        updateHasMakeupFlag(true);
    }

    @Override
    protected void onHidden() {
        super.onHidden();

        // Leaves a concrete face index for other panels in place of the all-faces value.
        if (RedactStatus.selectedFace == 100) {
            RedactStatus.selectedFace = 0;
        }
        adjustSb.setVisibility(View.INVISIBLE);
        setFaceHintVisible(false);
        hideApplyButtonWithCallback(true);
        multiFaceIv.setSelected(false);
        multiFaceIv.setVisibility(View.INVISIBLE);
        activity.getMultiHumanMarkView().setDiffColor(true);
        setSegmentsVisible(RedactStatus.selectedFace, false, -1);
        currentSegment = null;
        skipFaceUpdate = false;
        updateHasMakeupFlag(false);
        releaseCollectTask();
    }

    @Override
    public void onStepChanged(BasicsRedactStep uiStep, BasicsRedactStep modelStep) {
        if (!isVisible()) {
            // When hidden, the activity's model step is applied directly, but only when both steps
            // are makeup steps or the model step is null.
            if ((uiStep instanceof MakeupRedactStep) & (modelStep == null || (modelStep instanceof MakeupRedactStep))) {
                restoreStep((MakeupRedactStep) modelStep);
                refreshRedactState();
            }
            return;
        }
        // When visible, undo walks back in the local stacker.
        restoreStep((MakeupRedactStep) stepStacker.prev());
        long now = currentPlayTime();
        dropSegmentOutOfRange(now);
        selectSegmentAtTime(now);
        updateUndoRedo();
        refreshRedactState();
        refreshAll();
    }

    @Override
    public void onStepApplied(BasicsRedactStep modelStep) {
        if (!isVisible()) {
            if (modelStep != null && !(modelStep instanceof MakeupRedactStep)) {
                return;
            }
            restoreStep((MakeupRedactStep) modelStep);
            refreshRedactState();
            return;
        }
        // When visible, redo walks forward in the local stacker. When hidden, a null or makeup
        // model step is applied directly.
        restoreStep((MakeupRedactStep) stepStacker.next());
        long now = currentPlayTime();
        dropSegmentOutOfRange(now);
        selectSegmentAtTime(now);
        updateUndoRedo();
        refreshRedactState();
        refreshAll();
    }

    @Override
    public void onPlayStart() {
        if (!isActivityFinished() && isVisible()) {
            EventReporter.reportVideoEvent("makeup_play", "1.4.0");
        }
    }

    @Override
    public void onPlayStop(long currentTimeStamp) {
        if (!isActivityFinished() && isVisible()) {
            EventReporter.reportVideoEvent("makeup_stop", "1.4.0");
        }
    }

    @Override
    public boolean onBack() {
        boolean result = super.onBack();

        // Returns the pool to the step the activity holds, discarding this visit's edits, and then
        // empties the local stack.
        restoreStep((MakeupRedactStep) activity.peekStep(getStepType()));
        stepStacker.clear();
        refreshRedactState();
        EventReporter.reportVideoEventWithPrefix("makeup_back", "1.4.0", "v_");
        return result;
    }

    @Override
    public void onDone() {
        // The pending snapshot must reach the activity before super.onDone runs.
        discardPendingStep();
        super.onDone();
        refreshRedactState();
        reportMakeupDone();
    }

    /**
     * Touches on the editor close the gate while the finger is down and reopen it on release.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        if (editor != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                editor.getMakeupRedactFilter().setEnabled(false);
                return;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                editor.getMakeupRedactFilter().setEnabled(true);
            }
        }
    }

    /**
     * Time comes from the segment track, not the editor.
     */
    public long currentPlayTime() {
        return activity.getStepInfoView().getCurrentTime();
    }

}
