/*
 * A video-editor panel that lets the user put a visual effect on time segments of a clip, then
 * pick its flavor and the intensity of each adjustable layer. Effect sets load on a worker thread
 * into one flat list, which starts with a null no-effect item, and a favorites set. Both feed an
 * effect list and a group-tab list that follow each other while the user scrolls. Each edit finds
 * the segment under the playhead, creating one if needed, writes the change into its
 * EffectRedactInfo, pushes a snapshot of all effect segments onto one of two local step stacks,
 * and re-renders the current frame. Confirming hands the last local snapshot to the activity's
 * step history. Undo, redo and back rebuild the live segments from a snapshot, matching segments
 * by id.
 */
package com.welnolix.video.plate;

import app.util2.ProChecker;
import com.welnolix.perfectme.util.ToastHelper;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;

import app.util7.DensityUtil;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.EffectAdapter;
import com.welnolix.perfectme.adapter.EffectGroupAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.bean.effect.EffectSet;
import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.layer.AdjustParam;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.camera.data.EffectAdjustRecorder;
import com.welnolix.perfectme.collect.CollectDataStore;
import com.welnolix.perfectme.collect.CollectGuideHelper;
import com.welnolix.perfectme.collect.CollectGuideView;
import com.welnolix.perfectme.databinding.PanelEditEffectBinding;
import com.welnolix.perfectme.effect.LayerAdjusterView;
import com.welnolix.perfectme.manager.DeviceLevelManager;
import com.welnolix.perfectme.view.effect.FlavorSelectView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.manager.EffectConfigManager;
import com.welnolix.video.plate.adapter.EffectAdjustTabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.EffectRedactInfo;
import com.welnolix.video.redact.segments.EffectSegments;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.EffectRedactStep;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The binding, adapters and listeners are created in buildCircleTexture through inflateBinding, so
 * every method that touches binding, effectAdapter, groupAdapter or adjustTabAdapter assumes that
 * call has already run.
 */
public class RedactEffectPlate extends BaseRedactPlate {

    @BindView(R.id.control_layer)
    FrameLayout controlLayout;
    private EffectAdapter effectAdapter;
    private EffectGroupAdapter groupAdapter;
    private EffectAdjustTabAdapter adjustTabAdapter;
    private CenterLinearLayoutManager layoutManager;
    /**
     * Created during loading and placed at index 0 of effectSets, so it becomes the first group
     * tab. Its list is what favorite mode shows, and it is the list written to CollectDataStore
     * after every toggle.
     */
    private EffectSet favoriteSet;
    /**
     * True when an effect segment, or the last committed effect step, uses a pro effect and the
     * user is not pro. It is recomputed by updateProState and updateProFromStep and passed on to
     * the activity.
     */
    private boolean proRequired;
    /**
     * The segment every edit writes to. selectSegmentAt and createSegment set it, and
     * removeSegment clears it when its id is deleted.
     */
    private RedactSegment currentSegment;
    /**
     * Id of the effect the user last tapped. onDownloadResult applies a finished download only
     * while this still matches. Every apply, clear or restore calls resetSelectedId, so a download
     * that finishes later is not applied over the new state.
     */
    private String selectedId;
    private FlavorSelectView flavorView;
    /**
     * Guide view opened on every onShow and dismissed by cancelCollectTask on resume.
     */
    private CollectGuideView collectTask;


    /**
     * Flat list of the normal mode. Index 0 is null, the no-effect item, followed by each set's
     * beans in set order. The favorites set is still empty when this list is built, so favorites
     * loaded later appear only in favoriteSet.
     */
    private final List allEffectBeans = new ArrayList();
    private final List effectSets = new ArrayList();
    /**
     * Remembers the flavor last chosen for each effect id, so applyEffect2 reapplies that flavor
     * when the same effect is picked again.
     */
    private EffectAdjustRecorder adjustRecorder = new EffectAdjustRecorder();
    /**
     * Local history while the adjust panel is hidden. Its current entry is what commitPendingStep
     * hands to the activity on confirm.
     */
    private final StepStacker editStack = new StepStacker();
    /**
     * Local history while the adjust panel is open. showAdjustPanel clears it and pushes a
     * baseline. dismissEditPanel moves its current entry onto editStack, so a whole panel session
     * becomes one entry there.
     */
    private final StepStacker overlayStack = new StepStacker();
    private PanelEditEffectBinding binding;
    /**
     * While the slider is dragged, each change renders with no history entry. Only the release
     * pushes a step, so one drag is undone in a single step. The release also upper-cases the
     * param id to pick one of two log events.
     */
    private final LayerAdjusterView.LayerAdjusterCallback adjusterListener = new LayerAdjusterView.LayerAdjusterCallback() {

        @Override
        public void onIntensityChanged(LayerAdjusterView adjusterView, String adjustParamId, float intensity) {
            RedactEffectPlate.this.applyIntensity2(intensity, false, adjustParamId);
        }

        @Override
        public void onIntensityChangeFinished(LayerAdjusterView adjusterView, String adjustParamId, float intensity) {
            RedactEffectPlate.this.applyIntensity2(intensity, true, adjustParamId);
            if (adjustParamId != null) {
                if (TextUtils.equals(adjustParamId.toUpperCase(Locale.US), "FILTER")) {
                    EventLogger.logResourceUseKeyValue("v_effects_adjust_filter", "videoeditor");
                } else if (TextUtils.equals(adjustParamId.toUpperCase(Locale.US), "EFFECT")) {
                    EventLogger.logResourceUseKeyValue("v_effects_adjust_effect", "videoeditor");
                }
            }
        }
    };


    /**
     * favoriteMode shows only favoriteSet's beans in the effect list and turns off the
     * scroll-to-tab sync. normalMode shows allEffectBeans.
     */
    private final int normalMode = 1;
    private final int favoriteMode = 2;
    private final EffectSegments effectSegments;
    private int editMode = normalMode;
    /**
     * Last position reported by onProgressChanged. reachedEnd compares it with the editor's
     * duration.
     */
    private long playbackTime = 0;

    /**
     * The segment list comes from the RedactSegmentPool singleton rather than being created here,
     * so the plate edits segments held by the pool.
     */
    public RedactEffectPlate(RedactActivity redactActivity) {
        super(redactActivity);
        effectSegments = RedactSegmentPool.getInstance().getEffectSegments();
    }

    private boolean isFavorite(EffectBean effectBean) {
        return indexOfFavorite(effectBean) >= 0;
    }

    /**
     * False while there is no editor, otherwise true once the last reported position is at or past
     * the duration.
     */
    private boolean reachedEnd() {
        return editor != null && playbackTime >= editor.getDuration();
    }

    private void dismissEditPanel() {
        // The session is carried over only if at least one change followed the baseline (hasPrev).
        // It then lands on editStack as a single entry.
        if (overlayStack.hasPrev()) {
            BasicsRedactStep peekCurrent = overlayStack.peekCurrent();
            if (peekCurrent != null) {
                editStack.push(peekCurrent);
            }
        }
        overlayStack.clear();
        // Hiding the panel switches activeStepStack back to editStack, so the undo and redo
        // buttons are updated afterwards to match that stack.
        binding.contentLayout.setVisibility(View.INVISIBLE);
        updateUndoButtons();

    }

    private void cancelCollectTask() {
        if (collectTask != null) {
            collectTask.dismiss();
            collectTask = null;
        }
    }

    /**
     * The views and listeners must exist before loadEffectSets, because its main-thread callback
     * fills the adapters and calls refreshPanel.
     */
    private void inflateBinding() {
        binding = PanelEditEffectBinding.bind(this.rootView);
        setupEffectViews();
        loadEffectSets();
    }

    private void bindCancelButton() {
        binding.icon1.setOnClickListener(v -> dismissEditPanel());
    }

    /**
     * Runs on the loading worker. The loaded favorites are appended to favoriteSet, then the list
     * is refreshed on the main thread unless the activity is finishing by then.
     */
    private void loadFavorites() {
        CollectDataStore.load("edit", 2, this.allEffectBeans, (Consumer<List>) list -> {
            this.favoriteSet.effectBeans.addAll(list);
            ThreadUtil.runOnMain(() -> {
                if (isActivityFinished()) {
                    return;
                }
                refreshList();
            });
        });
    }

    /**
     * The lists are built off the main thread. Only the final step, which fills the effect and
     * group adapters and runs refreshPanel, is posted back to the main thread.
     */
    private void loadEffectSets() {
        ThreadUtil.runOnWorker(() -> {
            List loadTitles = EffectConfigManager.getEffectSets(false);
            EffectConfigManager.loadEffectDict();
            loadTitles.add(0, createFavoriteSet());
            this.effectSets.clear();
            this.effectSets.addAll(loadTitles);
            this.allEffectBeans.clear();
            // The leading null is the no-effect item. Tapping it reaches selectEffect(null), which
            // clears the effect of the current segment.
            this.allEffectBeans.add((Object) null);
            for (EffectSet effectSet : (List<EffectSet>) this.effectSets) {
                this.allEffectBeans.addAll(effectSet.effectBeans);
            }
            // Runs before the main-thread post is queued, but its own result arrives later through
            // the CollectDataStore callback.
            loadFavorites();
            ThreadUtil.runOnMain(() -> {
                submitEffectList();
                this.groupAdapter.setGroups(loadTitles);
                refreshPanel();
            });
        });
    }

    /**
     * Both local histories are emptied. The current segment's state is re-applied with no history
     * entry, so every view matches it. Then one baseline snapshot is pushed, so the first undo has
     * a state to return to. A pending tag is handled last.
     */
    private void refreshPanel() {
        this.editStack.clear();
        this.overlayStack.clear();
        ensureEditable();
        if (hasNoEffect()) {
            clearEffect(false);
        } else {
            applyEffect2(((EffectRedactInfo) this.currentSegment.editInfo).effectBean, false);
        }
        pushEffectStep();
        if (!TextUtils.isEmpty(this.tag)) {
            shouldClearTag();
        }
    }

    private void setupEffectLists() {
        this.effectAdapter = new EffectAdapter(this.activity);
        this.groupAdapter = new EffectGroupAdapter(this.activity);
        this.layoutManager = new CenterLinearLayoutManager(this.activity, CenterLinearLayoutManager.HORIZONTAL, false);
        CenterLinearLayoutManager groupLayoutManager = new CenterLinearLayoutManager(this.activity, CenterLinearLayoutManager.HORIZONTAL, false);
        this.binding.recyclerView2.setLayoutManager(groupLayoutManager);
        this.binding.recyclerView1.setLayoutManager(this.layoutManager);
        this.binding.recyclerView2.setAdapter(this.groupAdapter);
        this.binding.recyclerView1.setAdapter(this.effectAdapter);
        this.binding.recyclerView2.addItemDecoration(new HorizontalDecoration(DensityUtil.dp2px(20.0f), DensityUtil.dp2px(30.0f), DensityUtil.dp2px(20.0f)));
        this.effectAdapter.setListener(new EffectAdapter.EffectListener() {
            @Override
            public void onEffectClick(EffectBean effectBean) {
                RedactEffectPlate.this.selectEffect(effectBean);
            }

            @Override
            public boolean onEffectLongClick(EffectBean effectBean) {
                if (effectBean == null) {
                    return false;
                }
                RedactEffectPlate.this.toggleFavorite(effectBean);
                return true;
            }

            public boolean isCollected(EffectBean effectBean) {
                return RedactEffectPlate.this.isFavorite(effectBean);
            }

            @Override
            public void onEffectSelected(int position, boolean triggerByUser) {
                RedactEffectPlate.this.scrollToEffect(position);
            }
        });
        this.groupAdapter.setListener(new EffectGroupAdapter.GroupListener() {
            @Override
            public void onSelect(int position) {
                RedactEffectPlate.this.binding.recyclerView2.smoothScrollToPosition(position);
            }

            @Override
            public void onGroupClick(EffectSet effectSet) {
                RedactEffectPlate.this.selectGroup(effectSet);
            }
        });
        this.binding.recyclerView1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrolling;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls that began with a drag sync the tab, and never in favorite mode.
                if (!this.scrolling || RedactEffectPlate.this.isFavoriteMode()) {
                    return;
                }
                // follow the item in the middle of the visible range with the group tab
                int center = (int) ((RedactEffectPlate.this.layoutManager.findFirstCompletelyVisibleItemPosition() + RedactEffectPlate.this.layoutManager.findLastCompletelyVisibleItemPosition()) / 2.0f);
                // Near either end, the middle of the visible range cannot reach the first or last
                // items, so positions within 3 of an end snap to that end. Example: 40 items with
                // 35..39 visible give center 37. That is at least 40-3, so it becomes 39. Visible
                // 0..4 gives center 2, which becomes 0.
                if (center <= 2) {
                    center = 0;
                }
                if (center >= RedactEffectPlate.this.allEffectBeans.size() - 3) {
                    center = RedactEffectPlate.this.allEffectBeans.size() - 1;
                }
                RedactEffectPlate.this.syncGroupTab(center);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Settling keeps the flag set, so a fling after a drag still syncs the tab, while
                // programmatic scrolls started from idle do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    this.scrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    this.scrolling = false;
                }
            }
        });
    }

    private void setupAdjuster() {
        this.binding.adjuster.setCallback(this.adjusterListener);
    }

    private void setupAdjustTabs() {
        this.adjustTabAdapter = new EffectAdjustTabAdapter();
        CenterLinearLayoutManager adjustLayoutManager = new CenterLinearLayoutManager(this.activity, CenterLinearLayoutManager.HORIZONTAL, false);
        this.binding.recyclerView3.setLayoutManager(adjustLayoutManager);
        this.binding.recyclerView3.setAdapter(this.adjustTabAdapter);
        this.binding.recyclerView3.addItemDecoration(new HorizontalDecoration(DensityUtil.dp2px(10.0f), DensityUtil.dp2px(20.0f), DensityUtil.dp2px(20.0f)));
        // Tapping a tab makes the slider edit that parameter and loads the intensity it currently
        // has.
        this.adjustTabAdapter.setOnItemClickListener((position, adjustParam, fromUser) -> {
            updateAdjustIntensity(adjustParam);
            return true;
        });
    }

    private void setupEffectViews() {
        setupEffectLists();
        setupAdjustTabs();
        setupAdjuster();
        bindCancelButton();
        // An empty listener makes the panel clickable, so taps on its background are consumed
        // there instead of reaching the views beneath it.
        binding.contentLayout.setOnClickListener(v -> {
        });
    }

    /**
     * Renders the frame at the timeline's current time with the new effect state and then calls
     * commitEdit. isAuto is passed to the filter as given.
     */
    private void notifyEffectChanged(boolean isAuto) {
        this.editor.getEffectRedactFilter().renderAtTime(currentPlaybackTime(), isAuto);
        this.commitEdit();
    }

    private boolean isPanelVisible() {
        return binding.contentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Each download callback is moved to the main thread. A success is applied only if this effect
     * is still the selected one, and a failure shows a toast. Every callback redraws the item's
     * row, including the in-progress ones.
     */
    public static void onDownloadResult(RedactEffectPlate redactEffectPlate, EffectBean effectBean, String key, long progress, long total, DownloadState2 downloadState2) {
        ThreadUtil.runOnMain(() -> {
            if (downloadState2 == DownloadState2.SUCCESS && TextUtils.equals(effectBean.id, redactEffectPlate.selectedId)) {
                redactEffectPlate.adjustTabAdapter.clearSelection();
                redactEffectPlate.applyEffect2(effectBean, true);
            } else if (downloadState2 == DownloadState2.FAIL) {
                ToastUtil.showText(redactEffectPlate.getStringRes(R.string.failed_download));
            }
            redactEffectPlate.effectAdapter.refreshById(effectBean);
        });
    }

    private boolean isFavoriteMode() {
        return editMode == favoriteMode;
    }

    private boolean isNormalMode() {
        return editMode == normalMode;
    }

    private boolean hasNoEffect() {
        RedactSegment redactSegment;
        return (redactSegment = this.currentSegment) == null || redactSegment.editInfo == null || ((EffectRedactInfo) redactSegment.editInfo).effectBean == null;
    }

    /**
     * Only with a ready GL surface is playback stopped and a segment created at the playhead.
     * Otherwise currentSegment stays null, and the callers return early.
     */
    private void ensureSegment() {
        if (this.editor != null && this.editor.isGlSurfaceReady()) {
            this.activity.stopPlay(true);
            createSegment();
        }
    }

    /**
     * Selects the effect with this id as a tap on it would; an unknown or empty id does nothing.
     */
    public void selectEffect(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The null no-effect item fails the instanceof test. The first bean with the id is
        // selected.
        for (Object item : allEffectBeans) {
            if (item instanceof EffectBean && id.equals(((EffectBean) item).id)) {
                selectEffect((EffectBean) item);
                return;
            }
        }
    }

    /**
     * null clears the segment's effect, and does nothing when the segment has none. A different
     * effect is applied if it is downloaded, left alone while it is downloading, or else
     * downloaded, with onDownloadResult applying it on success. Tapping the effect already on the
     * segment opens the adjust panel when canAdjust allows.
     */
    private void selectEffect(EffectBean effectBean) {
        this.selectedId = effectBean == null ? null : effectBean.id;
        if (effectBean == null && this.currentSegmentEffect() == null) {
            return;
        }
        if (effectBean == null) {
            this.clearEffect(true);
        } else if (effectBean != this.currentSegmentEffect()) {
            DownloadState2 downloadState = EffectConfigManager.getDownloadState(effectBean);
            if (downloadState == DownloadState2.SUCCESS) {
                // Clearing the tab selection lets refreshAdjustParams preselect the first
                // parameter of the new flavor.
                this.adjustTabAdapter.clearSelection();
                this.applyEffect2(effectBean, true);
            } else if (downloadState == DownloadState2.ING) {
                this.effectAdapter.refreshById(effectBean);
            } else {
                EffectConfigManager.downloadEffect(effectBean, (key, progress, total, state) -> onDownloadResult(this, effectBean, key, progress, total, state));
                this.effectAdapter.refreshById(effectBean);
            }
        } else if (effectBean.canAdjust()) {
            this.showAdjustPanel();
        }
    }

    /**
     * Does nothing for null or for the tab already selected. Otherwise it switches mode by whether
     * the set is the favorites set, and scrolls so the first bean of that group sits at the list's
     * left edge.
     */
    private void selectGroup(EffectSet targetGroup) {
        if (targetGroup == null) {
            return;
        }
        if (TextUtils.equals(this.groupAdapter.getSelectedName(), targetGroup.name)) {
            return;
        }
        if (targetGroup == this.favoriteSet) {
            this.setMode(favoriteMode);
        } else {
            this.setMode(normalMode);
        }
        this.groupAdapter.selectGroup(targetGroup.name);
        // Searches whichever list the new mode made active. If no bean has this group name, the
        // list is not scrolled.
        for (int i = 0; i < this.activeEffectList().size(); ++i) {
            EffectBean effectBean = (EffectBean) this.activeEffectList().get(i);
            if (effectBean != null && TextUtils.equals(effectBean.groupName, targetGroup.name)) {
                this.layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    /**
     * editStack is emptied either way. Its current entry is pushed unless that same object is
     * already on top of the activity's history for the effect step type.
     */
    private void commitPendingStep() {
        BasicsRedactStep basicsRedactStep = this.editStack.peekCurrent();
        this.editStack.clear();
        if (basicsRedactStep != null && basicsRedactStep != this.activity.peekStep(this.getStepType())) {
            this.activity.pushStep(basicsRedactStep);
        }
    }

    /**
     * Every live effect segment is copied with copy(true) into a new EffectRedactStep. The step
     * goes onto the active stack, which is overlayStack while the panel is open and editStack
     * otherwise.
     */
    private void pushEffectStep() {
        List<RedactSegment<EffectRedactInfo>> segments = this.effectSegments.getSegments();
        ArrayList arrayList = new ArrayList(segments.size());
        for (RedactSegment<EffectRedactInfo> segment : segments) {
            arrayList.add(segment.copy(true));
        }
        EffectRedactStep effectRedactStep = new EffectRedactStep(arrayList);
        this.activeStepStack().push(effectRedactStep);
        updateUndoButtons();
    }

    /**
     * Re-adds a segment from a snapshot. Its timeline entry is cached only for target index 0
     * while the plate is visible.
     */
    private void addSegmentCopy(RedactSegment redactSegment) {
        this.effectSegments.addSegment(redactSegment.copy(true));
        boolean enableCache = ((EffectRedactInfo) redactSegment.editInfo).targetIndex == 0 && isVisible();
        this.activity.getStepInfoView().addSegmentDetailed(redactSegment.id, redactSegment.startTime, redactSegment.endTime, this.editor.getPosition(), enableCache, false);
    }

    /**
     * Makes the live segments match a snapshot by id. Ids in both are updated in place, ids only
     * in the snapshot are added as copies, and ids only in the live list are removed. A null
     * snapshot removes every segment and calls commitEdit directly.
     */
    private void restoreSegments(EffectRedactStep effectRedactStep) {
        List<Integer> findSegmentsId = this.effectSegments.findSegmentsId();
        // Resets selectedId so that a download finishing after the restore is not applied on top
        // of it.
        this.resetSelectedId();
        if (effectRedactStep != null && effectRedactStep.segments != null) {
            for (RedactSegment redactSegment : effectRedactStep.segments) {
                boolean find = false;
                for (Integer id : findSegmentsId) {
                    if (redactSegment.id == id) {
                        this.updateSegment(redactSegment);
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    this.addSegmentCopy(redactSegment);
                }
            }
            // The ids were collected before the loop, so segments added above are not in this list
            // and are never removed here.
            for (Integer id : findSegmentsId) {
                if (effectRedactStep.hasId(id)) {
                    continue;
                }
                this.removeSegment(id);
            }
            // The segment under the playhead may have changed, so it is looked up again before the
            // caching is updated.
            this.selectSegmentAt(this.currentPlaybackTime());
            this.updateTrackMute(isVisible());
        } else {
            for (Integer id : findSegmentsId) {
                this.removeSegment(id);
            }
            this.updateTrackMute(isVisible());
            this.commitEdit();
        }
    }

    private void refreshAfterChange(boolean scrollToSelection) {
        // The list is refreshed even without a segment, so a mode change always shows. The
        // render update and commit run last, after every view reflects the new info.
        refreshEffectList();
        if (currentSegment == null || currentSegment.editInfo == null) {
            return;
        }
        // scrollToSelection is passed on as triggerByUser to the effect adapter.
        updateAdapterSelection(scrollToSelection);
        refreshAdjustParams();
        updateUndoButtons();
        refreshOverlays();
        updateFlavorView();
        updateProState(false);
        notifyEffectChanged(true);
    }

    /**
     * Favorite mode resubmits the list, because the contents of favoriteSet may have changed.
     * Normal mode only rebinds the rows, so each row asks isCollected again.
     */
    private void refreshList() {
        if (isFavoriteMode()) {
            refreshEffectList();
        } else {
            effectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only when the segment has an effect and reachedEnd is true. It shows one tip if the
     * render filter lacks landmark data for any layer of the current flavor.
     */
    private void checkMissingLayers() {
        if (hasNoEffect() || !reachedEnd()) {
            return;
        }
        // The flavor is looked up by the flavorId stored on the segment. With no flavor or no
        // layers, no tip is shown.
        EffectPreset flavorById = ((EffectRedactInfo) currentSegment.editInfo).effectBean.getFlavorById(((EffectRedactInfo) currentSegment.editInfo).flavorId);
        if (flavorById == null || flavorById.layers == null) {
            return;
        }
        boolean find = false;
        for (EffectLayerBean effectLayerBean : flavorById.layers) {
            if (!find && !editor.getEffectRedactFilter().hasLandmarkData(effectLayerBean)) {
                find = true;
            }
        }
        if (find) {
            ToastUtil.showText(getStringRes(R.string.effect_load_layer_tip));
        }
    }

    private void refreshOverlays() {
        applyCurrent();
        refreshStep();
    }

    /**
     * The flavor picker appears only for effects with more than one flavor, with the current
     * flavor id marked. It is created lazily by getFlavorView.
     */
    private void updateFlavorView() {
        if (isInactive()) {
            return;
        }
        EffectBean currentEffect = this.currentEffect();
        EffectPreset currentFlavor = this.currentFlavor();
        if (currentEffect != null && currentEffect.flavors.size() > 1) {
            this.getFlavorView().setVisibility(View.VISIBLE);
            this.getFlavorView().setEffect(currentEffect, currentFlavor != null ? currentFlavor.id : null);
        } else {
            this.getFlavorView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ignores positions outside the flat list and does nothing in favorite mode. Index 0, the null
     * item, passes a null group name.
     */
    private void syncGroupTab(int position) {
        if (position < 0 || position >= this.allEffectBeans.size() || this.isFavoriteMode()) {
            return;
        }
        String groupName = this.allEffectBeans.get(position) == null ? null : ((EffectBean) this.allEffectBeans.get(position)).groupName;
        this.groupAdapter.selectGroup(groupName);
    }

    private void updateProState(boolean z) {
        // Judged from the live segments. z is passed to the activity as given.
        this.proRequired = this.hasProSegment() && !ProChecker.isPro();
        this.activity.updateProState(this.getStepType(), this.proRequired, this.isVisible(), z);
    }

    /**
     * The segment runs from the playhead, or from 0 when shouldAutoAdd accepts the existing
     * target-0 ids, to the start of the next segment. If no segment follows, it runs to
     * editor.getPosition().
     */
    private void createSegment() {
        long startTime;
        startTime = shouldAutoAdd(this.effectSegments.findSegmentsId(0)) ? 0L : this.activity.getStepInfoView().getCurrentTime();
        long totalTime = this.editor.getPosition();
        long endTime = totalTime;
        RedactSegment<EffectRedactInfo> segment = this.effectSegments.findNextSegment(startTime, 0);
        if (segment != null) {
            endTime = segment.startTime;
        }
        // not enough room before the next segment
        if (1.0E5 * 1.0 > endTime - startTime) {
            ToastHelper.show(String.format(this.getStringRes(R.string.must_bigger_than_duration), 1.0 / 10.0));
            return;
        }
        RedactSegment<EffectRedactInfo> contain = this.effectSegments.findContainTimeSegment(startTime, 0);
        RedactSegment<EffectRedactInfo> redactSegment;
        // Inside an existing segment, the new one copies that segment's settings with copy(false)
        // and takes the new bounds. Anywhere else it starts with empty info on target index 0.
        if (contain != null) {
            redactSegment = contain.copy(false);
            redactSegment.startTime = startTime;
            redactSegment.endTime = endTime;
        } else {
            redactSegment = new RedactSegment<>();
            redactSegment.startTime = startTime;
            redactSegment.endTime = endTime;
            EffectRedactInfo effectRedactInfo = new EffectRedactInfo();
            effectRedactInfo.targetIndex = 0;
            redactSegment.editInfo = effectRedactInfo;
        }
        this.effectSegments.addSegment(redactSegment);
        this.activity.getStepInfoView().addSegment(redactSegment.id, redactSegment.startTime, redactSegment.endTime, totalTime, true);
        this.currentSegment = redactSegment;
    }

    /**
     * With no effect, both values are null, so the adapter selection is cleared. The group tab
     * follows only in normal mode.
     */
    private void updateAdapterSelection(boolean triggerByUser) {
        String effectId = null;
        String groupName = null;
        if (!hasNoEffect()) {
            EffectBean effectBean = ((EffectRedactInfo) currentSegment.editInfo).effectBean;
            effectId = effectBean.id;
            groupName = effectBean.groupName;
        }
        effectAdapter.selectById(effectId, triggerByUser);
        if (isNormalMode()) {
            groupAdapter.selectGroup(groupName);
        }
    }

    /**
     * Returns early if no segment can be found or made, or if the segment already has an effect
     * with this id. A non-null effect is applied with the flavor recorded for its id, and null
     * applies none. pushStep also scrolls the list to the new selection.
     */
    private void applyEffect2(EffectBean effectBean, boolean pushStep) {
        if (!ensureEditable()) {
            return;
        }
        // A non-null currentEffect() means editInfo and its effectBean exist before their id is
        // read.
        if (currentEffect() != null && effectBean != null && TextUtils.equals(((EffectRedactInfo) currentSegment.editInfo).effectBean.id, effectBean.id)) {
            return;
        }
        if (effectBean != null)
            EventLogger.logResourceUseKeyValue("v_effects_" + effectBean.id + "_click", "resources");
        resetSelectedId();
        if (effectBean != null) {
            ((EffectRedactInfo) currentSegment.editInfo).applyEffect(effectBean, adjustRecorder.getSelectFlavor(effectBean.id));
        } else {
            ((EffectRedactInfo) currentSegment.editInfo).applyNone();
        }

        if (pushStep) {
            pushEffectStep();
        }

        refreshAfterChange(pushStep);
        checkMissingLayers();
    }

    /**
     * Same flag as updateProState, but judged from the activity's last committed effect step
     * instead of the live segments. The activity is called with false.
     */
    private void updateProFromStep() {
        proRequired = hasProInLastStep() && !ProChecker.isPro();
        activity.updateProState(getStepType(), proRequired, isVisible(), false);
    }

    /**
     * filterType is the slider's adjust-param id. Unlike the other edits, this skips
     * refreshAfterChange and only re-renders, with isAuto false, so the tab and list views stay as
     * they are.
     */
    private void applyIntensity2(float intensity, boolean pushStep, String filterType) {
        if (!ensureEditable()) {
            return;
        }

        RedactSegment<EffectRedactInfo> segment = currentSegment;
        ((EffectRedactInfo) segment.editInfo).applyIntensity(intensity, filterType);

        if (pushStep) {
            pushEffectStep();
        }
        notifyEffectChanged(false);
    }

    private void refreshEffectList() {
        submitEffectList();
        updateEmptyView();
    }

    private void clearEffect(boolean pushStep) {
        if (!ensureEditable()) {
            return;
        }

        RedactSegment<EffectRedactInfo> segment = currentSegment;
        ((EffectRedactInfo) segment.editInfo).applyNone();

        resetSelectedId();
        if (pushStep) {
            pushEffectStep();
        }
        refreshAfterChange(pushStep);
    }

    /**
     * With no flavor or no adjustable params, the tabs are emptied and the slider is hidden.
     * Otherwise, when no tab is selected, the first one is.
     */
    private void refreshAdjustParams() {
        EffectPreset flavor = ((EffectRedactInfo) currentSegment.editInfo).getFlavor();
        if (flavor == null || flavor.adjustParamList == null) {
            adjustTabAdapter.setItems(null);
            binding.adjuster.setVisibility(View.GONE);
        } else {
            adjustTabAdapter.setItems(flavor.adjustParamList);
            if (adjustTabAdapter.getSelected() == null) {
                adjustTabAdapter.setSelectedPosition(0);
            }
            binding.adjuster.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flavor is recorded under the effect's id before it is applied, so applyEffect2 reuses it
     * the next time this effect is picked.
     */
    private void applyFlavor(EffectPreset effectPreset, boolean pushStep) {
        if (!ensureEditable()) {
            return;
        }

        RedactSegment<EffectRedactInfo> segment = currentSegment;
        if (((EffectRedactInfo) segment.editInfo).effectBean != null) {
            adjustRecorder.record(((EffectRedactInfo) segment.editInfo).effectBean.id, effectPreset.id);
        }

        ((EffectRedactInfo) segment.editInfo).applyPreset(effectPreset.id);
        if (pushStep) {
            pushEffectStep();
        }

        refreshAfterChange(pushStep);
    }

    /**
     * With no current segment the slider is set to 1.0. If the segment has no adjuster for this
     * param, only the slider's param id changes and its intensity keeps its previous value.
     */
    private void updateAdjustIntensity(AdjustParam adjustParam) {
        if (adjustParam == null) {
            return;
        }

        binding.adjuster.setAdjustParamId(adjustParam.id);
        float setIntensity = 1.0f;
        if (currentSegment != null && currentSegment.editInfo != null) {
            EffectRedactInfo effectRedactInfo = (EffectRedactInfo) currentSegment.editInfo;
            LayerAdjuster layerAdjuster = effectRedactInfo.getAdjusterByType(adjustParam.id);
            if (layerAdjuster != null) {
                setIntensity = layerAdjuster.getIntensity();
            } else {
                return;
            }
        }
        binding.adjuster.setIntensity(setIntensity);
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise refreshAfterChange resubmits the list for
     * the new mode.
     */
    private void setMode(int newMode) {
        if (editMode == newMode) {
            return;
        }
        editMode = newMode;
        refreshAfterChange(false);
    }

    /**
     * Expects the id to exist in the live list. restoreSegments calls this only for ids it found
     * there. The info, bounds and timeline entry are all updated before the views refresh.
     */
    private void updateSegment(RedactSegment<EffectRedactInfo> copy) {
        RedactSegment<EffectRedactInfo> segment = this.effectSegments.findSegment(copy.id);
        ((EffectRedactInfo) segment.editInfo).applySegment((EffectRedactInfo) copy.editInfo);
        segment.startTime = copy.startTime;
        segment.endTime = copy.endTime;
        activity.getStepInfoView().modifySegment(copy.id, copy.startTime, copy.endTime);
        refreshAfterChange(false);
    }

    /**
     * Acts only in favorite mode when favorites is null or empty. It then switches to the first
     * set that is not the favorites set and stops.
     */
    private void selectDefaultGroup() {
        if (!isFavoriteMode() || favoriteSet != null && !favoriteSet.effectBeans.isEmpty()) {
            return;
        }
        for (EffectSet set : (List<EffectSet>) effectSets) {
            if (set != favoriteSet) {
                selectGroup(set);
                break;
            }
        }
    }

    /**
     * Runs only while the plate is visible, and reflects whichever local stack is active.
     */
    private void updateUndoButtons() {
        if (isVisible()) {
            StepStacker stepStack = this.activeStepStack();
            activity.updateUndoRedoButtons(stepStack.hasPrev(), stepStack.hasNext());
        }
    }

    /**
     * Takes the segment at the playhead, and creates one only when no segment is current. Returns
     * false when there is still no segment with info, for example when the surface is not ready or
     * the gap is too short.
     */
    private boolean ensureEditable() {
        this.selectSegmentAt(this.currentPlaybackTime());
        if (this.currentSegment == null) {
            this.ensureSegment();
        }
        return this.currentSegment != null && this.currentSegment.editInfo != null;
    }

    private void resetSelectedId() {
        this.selectedId = "-1";
    }

    /**
     * While visible, caching is always on. While hidden, it is on only if some segment still
     * carries an effect.
     */
    private void updateTrackMute(boolean enable) {
        if (enable) {
            this.editor.setCacheEnabled(true);
        } else {
            boolean hasEffect = false;
            for (RedactSegment segment : this.effectSegments.getSegments()) {
                if (segment.editInfo != null && ((EffectRedactInfo) segment.editInfo).effectBean != null) {
                    hasEffect = true;
                    break;
                }
            }
            this.editor.setCacheEnabled(hasEffect);
        }
    }

    /**
     * Long smooth scrolls are shortened. If the target is more than 3 items from the visible
     * middle, the list first jumps to 3 items short of it and then smooth-scrolls. Example: middle
     * 20 and target 5 give a diff of 15, so it jumps to 8 and then glides to 5.
     */
    private void scrollToEffect(int position) {
        int selected = (int) ((this.layoutManager.findFirstCompletelyVisibleItemPosition() + this.layoutManager.findLastCompletelyVisibleItemPosition()) / 2.0f);
        int diff = selected - position;
        if (diff < -3) {
            this.binding.recyclerView1.scrollToPosition(position - 3);
        } else if (diff > 3) {
            this.binding.recyclerView1.scrollToPosition(position + 3);
        }
        this.binding.recyclerView1.smoothScrollToPosition(position);
    }

    /**
     * Leaves currentSegment as it is when no segment covers the time. When the segment changes,
     * only the new one is highlighted on the timeline.
     */
    private void selectSegmentAt(long time) {
        RedactSegment<EffectRedactInfo> segment = this.effectSegments.findContainTimeSegment(time, 0);
        if (segment != null && segment != this.currentSegment) {
            if (this.currentSegment != null) {
                this.activity.getStepInfoView().showSegment(this.currentSegment.id, false);
            }
            this.activity.getStepInfoView().showSegment(segment.id, true);
            this.currentSegment = segment;
        }
    }

    private void scrollToGroup(String groupName) {
        int position = this.groupAdapter.indexOfName(groupName);
        if (position >= 0) {
            this.binding.recyclerView2.smoothScrollToPosition(position);
        }
    }

    /**
     * Called on the loading worker. Replaces favoriteSet with a new empty set named by a string
     * resource and returns it for insertion.
     */
    private EffectSet createFavoriteSet() {
        this.favoriteSet = new EffectSet();
        this.favoriteSet.name = this.getStringRes(R.string.collect);
        this.favoriteSet.effectBeans = new ArrayList();
        return this.favoriteSet;
    }

    /**
     * Opening the panel makes overlayStack the active stack. It starts from a single baseline
     * snapshot, so the undo button stays off until the first change.
     */
    private void showAdjustPanel() {
        this.binding.contentLayout.setVisibility(View.VISIBLE);
        this.overlayStack.clear();
        this.pushEffectStep();
        updateUndoButtons();
    }

    /**
     * Removes the segment from the pool and from the timeline view, and drops currentSegment if it
     * was that segment.
     */
    private void removeSegment(int id) {
        this.effectSegments.deleteSegment(id);
        if (this.currentSegment != null && this.currentSegment.id == id) {
            this.currentSegment = null;
        }
        this.activity.getStepInfoView().removeSegment(id);
    }

    private void startCollectTask() {
        this.collectTask = CollectGuideHelper.showGuide(this.activity);
    }

    /**
     * Matches by id, so a different instance of the same effect counts as a favorite. null gives
     * -1.
     */
    private int indexOfFavorite(EffectBean target) {
        if (target == null) {
            return -1;
        }
        for (int i = 0; i < this.favoriteSet.effectBeans.size(); ++i) {
            EffectBean effectBean = (EffectBean) this.favoriteSet.effectBeans.get(i);
            if (TextUtils.equals(target.id, effectBean.id)) {
                return i;
            }
        }
        return -1;
    }

    private void toggleFavorite(EffectBean effectBean) {
        if (this.indexOfFavorite(effectBean) >= 0) {
            // Membership is checked by id, but removal uses List.remove(Object), which uses
            // EffectBean's equals.
            this.favoriteSet.effectBeans.remove(effectBean);
            EventLogger.logResourceKeyValue("特效_取消收藏", "photoeditor");
        } else {
            // New favorites go to the front. Only the tapped row is redrawn, with payload 2.
            this.favoriteSet.effectBeans.add(0, effectBean);
            this.effectAdapter.notifyItemChanged(this.effectAdapter.getEffects().indexOf(effectBean), 2);
            EventLogger.logResourceKeyValue("特效_收藏", "photoeditor");
        }
        // Saved after every toggle, in list order, newest first, then the visible list is
        // refreshed.
        CollectDataStore.save("edit", 2, this.favoriteSet.effectBeans);
        this.refreshList();
    }

    private EffectBean currentEffect() {
        RedactSegment<EffectRedactInfo> segment = this.currentSegment;
        if (segment != null && segment.editInfo != null) {
            return ((EffectRedactInfo) segment.editInfo).effectBean;
        }
        return null;
    }

    /**
     * The empty label replaces the list only in favorite mode with no favorites.
     */
    private void updateEmptyView() {
        if ((!this.isNormalMode()) && this.favoriteSet.effectBeans.isEmpty()) {
            this.binding.label3.setVisibility(View.VISIBLE);
            this.binding.recyclerView1.setVisibility(View.INVISIBLE);
        } else {
            this.binding.label3.setVisibility(View.INVISIBLE);
            this.binding.recyclerView1.setVisibility(View.VISIBLE);
        }
    }

    private EffectPreset currentFlavor() {
        RedactSegment<EffectRedactInfo> segment = this.currentSegment;
        if (segment == null || segment.editInfo == null || ((EffectRedactInfo) segment.editInfo).effectBean == null) {
            return null;
        }
        return ((EffectRedactInfo) segment.editInfo).effectBean.getFlavorById(((EffectRedactInfo) segment.editInfo).flavorId);
    }

    private void submitEffectList() {
        this.effectAdapter.setEffects(this.activeEffectList());
    }

    /**
     * Favorite mode returns favoriteSet's own list, not a copy, so favorite toggles change it
     * directly.
     */
    private List activeEffectList() {
        return this.isFavoriteMode() ? this.favoriteSet.effectBeans : this.allEffectBeans;
    }

    /**
     * True if any live segment carries an effect whose isProEffect is true. Null segments and null
     * info are skipped.
     */
    private boolean hasProSegment() {
        List<RedactSegment<EffectRedactInfo>> segments = this.effectSegments.getSegments();
        if (segments == null) {
            return false;
        }
        for (RedactSegment segment : segments) {
            if (segment != null && segment.editInfo != null && ((EffectRedactInfo) segment.editInfo).effectBean != null && ((EffectRedactInfo) segment.editInfo).effectBean.isProEffect()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasProInLastStep() {
        EffectRedactStep effectRedactStep = (EffectRedactStep) this.activity.peekStep(this.getStepType());
        if (effectRedactStep == null || effectRedactStep.segments == null) {
            return false;
        }
        for (RedactSegment segment : effectRedactStep.segments) {
            if (segment == null || segment.editInfo == null || ((EffectRedactInfo) segment.editInfo).effectBean == null) {
                continue;
            }
            boolean proEffect = ((EffectRedactInfo) segment.editInfo).effectBean.isProEffect();
            if (proEffect) {
                return true;
            }
        }
        return false;
    }

    private EffectBean currentSegmentEffect() {
        RedactSegment<EffectRedactInfo> segment = this.currentSegment;
        if (segment != null && segment.editInfo != null && ((EffectRedactInfo) segment.editInfo).effectBean != null) {
            return ((EffectRedactInfo) segment.editInfo).effectBean;
        }
        return null;
    }

    /**
     * The panel's visibility alone decides which local history receives snapshots and drives undo
     * and redo.
     */
    private StepStacker activeStepStack() {
        return this.isPanelVisible() ? this.overlayStack : this.editStack;
    }

    /**
     * True while any live segment uses a pro effect and the user is not pro.
     */
    @Override
    public boolean isOverlay() {
        return this.hasProSegment() && !ProChecker.isPro();
    }

    @Override
    public void onProgressChanged(long playbackTime, int totalTime) {
        super.onProgressChanged(playbackTime, totalTime);
        this.playbackTime = playbackTime;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        this.updateProFromStep();
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    /**
     * Refreshes the pro state and redraws the rows once the plate has been inflated, then
     * dismisses the guide.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();
        if (this.isInflated()) {
            this.updateProState(true);
                this.effectAdapter.notifyDataSetChanged();
        }
        this.cancelCollectTask();
    }

    /**
     * Moves a step forward. While hidden, it restores the step the activity applied and ignores
     * steps of other types; a null step counts as an effect step and clears all segments. While
     * visible, it advances the active local stack and restores that entry.
     */
    @Override
    public void onStepApplied(BasicsRedactStep step) {
        super.onStepApplied(step);
        if (!this.isVisible()) {
            if (step != null && !(step instanceof EffectRedactStep)) {
                return;
            }
            this.restoreSegments((EffectRedactStep) step);
            this.updateProFromStep();
            return;
        }
        EffectRedactStep nextStep = (EffectRedactStep) this.activeStepStack().next();
        this.restoreSegments(nextStep);
        this.selectSegmentAt(this.currentPlaybackTime());
        this.refreshAfterChange(false);
    }

    @Override
    protected void onShow() {
        super.onShow();
        this.updateTrackMute(true);
        this.updateProState(true);
        this.selectDefaultGroup();
        this.refreshPanel();
        // Posted so it runs after the pending layout pass, when the list can scroll to the
        // selection.
        this.binding.getRoot().post(() -> this.updateAdapterSelection(true));
        this.updateUndoButtons();
        this.updateFlavorView();
        this.startCollectTask();
        EventLogger.logResourceUseSimple("v_effects_clicktimes");
    }

    @Override
    public void onStepChanged(BasicsRedactStep current, BasicsRedactStep changed) {
        super.onStepChanged(current, changed);
        if (!this.isVisible()) {
            // A non-short-circuit &. It continues only when current is an effect step and changed
            // is null or an effect step.
            if (!(current instanceof EffectRedactStep & (changed == null || changed instanceof EffectRedactStep)))
                return;

            restoreSegments((EffectRedactStep) changed);
            updateProFromStep();
            return;
        }
        // While visible, it steps back in the active local stack and restores that entry.
        EffectRedactStep effectRedactStep = (EffectRedactStep) this.activeStepStack().prev();
        this.restoreSegments(effectRedactStep);
        this.selectSegmentAt(this.currentPlaybackTime());
        this.refreshAfterChange(false);
    }

    /**
     * With the adjust panel open, back only closes it. Otherwise the plate's uncommitted edits are
     * dropped by restoring the activity's last effect step and emptying editStack.
     */
    @Override
    public boolean onBack() {
        if (isPanelVisible()) {
            dismissEditPanel();
            return false;
        }
        boolean flag = super.onBack();
        EffectRedactStep effectRedactStep = (EffectRedactStep) this.activity.peekStep(this.getStepType());
        this.restoreSegments(effectRedactStep);
        this.updateProFromStep();
        this.editStack.clear();
        return flag;
    }

    /**
     * The panel is closed first so its session lands on editStack. That entry is then committed
     * before the base class finishes.
     */
    @Override
    public void onDone() {
        EventLogger.logEvent("save_page", "v_特效_应用", "videoeditor");
        if (this.currentSegment != null && this.currentSegment.editInfo != null && ((EffectRedactInfo) this.currentSegment.editInfo).effectBean != null) {
            EventLogger.logResourceUseKeyValue("v_effects_" + ((EffectRedactInfo) this.currentSegment.editInfo).effectBean.id + "_apply", "resources");
        }

        this.dismissEditPanel();
        this.commitPendingStep();
        super.onDone();
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        if (this.editor != null) {
            // The cache is off while a finger is down and comes back only if the plate is
            // visible.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.editor.setCacheEnabled(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release, caching comes back only while the plate is visible.
                this.editor.setCacheEnabled(this.isVisible());
            }
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Carries any open panel session onto editStack and hides the flavor picker, then sets
        // caching by whether effects remain.
        this.dismissEditPanel();
        if (this.flavorView != null) {
            this.flavorView.setVisibility(View.INVISIBLE);
        }
        this.updateTrackMute(false);
    }

    @Override
    public int getBaseMode() {
        return DeviceLevelManager.isVideoAvailable() ? 3 : 7;
    }

    @Override
    public int getModeValue() {
        // 0 before an editor exists, otherwise the landmark flags reported by the effect filter.
        return this.editor == null ? 0 : this.editor.getEffectRedactFilter().getLandmarkFlags();
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.ib_cancel2;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.ib_ok2;
    }

    @Override
    protected int getStepType() {
        return RedactType.EFFECT;
    }

    @Override
    protected int getStubId() {
        return R.id.stub2;
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        this.refreshStep();
    }

    /**
     * Built once and added to controlLayout, right-aligned with a 17dp end margin and 50dp top and
     * bottom margins. It also sets the touch tracker's bounds to the render viewport, so the first
     * call needs a non-null editor.
     */
    public FlavorSelectView getFlavorView() {
        if (this.flavorView == null) {
            this.flavorView = new FlavorSelectView(this.getContext());
            this.flavorView.setCallback(flavorId -> {
                EffectBean effectBean = this.currentEffect();
                if (effectBean == null) {
                    return;
                }

                // The picked id is resolved against the current effect and applied as a history
                // step.
                EventLogger.logResourceUseKeyValue("特效_变种_点击", "photoeditor");
                EffectPreset effectPreset = effectBean.getFlavorById(flavorId);
                applyFlavor(effectPreset, true);
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            params.setMarginEnd(DensityUtil.dp2px(17.0f));
            params.topMargin = DensityUtil.dp2px(50.0f);
            params.bottomMargin = DensityUtil.dp2px(50.0f);
            controlLayout.addView(this.flavorView, params);
            int[] x = this.editor.getRedactRenderFilter().getViewportBounds();
            this.activity.getTouchTracker().setBounds(x[0], x[1], x[2], x[3]);
            this.flavorView.setVisibility(View.INVISIBLE);
        }
        return this.flavorView;
    }

    @Override
    protected void buildCircleTexture() {
        super.buildCircleTexture();
        this.inflateBinding();
    }

    /**
     * The timeline view's time, not playbackTime, is the playhead used for every segment lookup
     * and every render.
     */
    public long currentPlaybackTime() {
        return this.activity.getStepInfoView().getCurrentTime();
    }

    /**
     * Handles a pending tag. It selects the first list item that matches, scrolls to it or to the
     * start, scrolls its group tab into view, and clears the tag. With no match,
     * selectEffect(null) clears an effect only if one is set. Returns false, keeping the tag,
     * while the list is empty.
     */
    @Override
    protected boolean shouldClearTag() {
        List<EffectBean> effectBeans = this.effectAdapter.getEffects();
        if (effectBeans != null && effectBeans.size() != 0 && !TextUtils.isEmpty(tag)) {
            int position = -1;
            EffectBean targetEffectBean = null;
            for (int i = 0; i < effectBeans.size(); ++i) {
                EffectBean effectBean = effectBeans.get(i);
                if (effectBean != null && EffectConfigManager.matchesIdentifier(tag, effectBean)) {
                    position = i;
                    targetEffectBean = effectBean;
                    break;
                }
            }
            this.selectEffect(targetEffectBean);
            this.scrollToEffect(Math.max(position, 0));
            if (targetEffectBean != null) {
                this.scrollToGroup(targetEffectBean.groupName);
            }
            this.tag = null;
            return true;
        } else {
            return false;
        }
    }
}
