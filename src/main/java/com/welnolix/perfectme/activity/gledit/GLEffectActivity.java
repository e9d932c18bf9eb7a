/*
 * Runs the photo effect editing screen. Effect sets are loaded on a worker thread, flattened into
 * one list and shown in two synced horizontal lists: one of effects and one of groups. The current
 * choice lives in one mutable EffectState. Each change edits it, may push a deep copy onto a
 * history stack, and calls requestRender, which hands the state to the EffectTextureView. After
 * the texture first reports ready, body, segment and face detection fill PortraitCache. Any effect
 * requested before that waits in pendingAction. The adjust panel keeps its own undo stack, which
 * is folded into the main stack when the panel closes.
 */
package com.welnolix.perfectme.activity.gledit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.events.EventLogger;
import com.welnolix.video.manager.EffectConfigManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.download.DownloadState2;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.EffectAdapter;
import com.welnolix.perfectme.adapter.EffectGroupAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.bean.effect.EffectSet;
import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.SimpleLayerAdjuster;
import com.welnolix.perfectme.bean.effect.layer.AdjustParam;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.data.FaceDataCache;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.effect.LayerAdjusterView;
import com.welnolix.perfectme.effect.LayerAdjusterMapper;
import app.video.module.PortraitDetectModule;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.portrait.PortraitCache;
import com.welnolix.perfectme.edit.PurchaseItem;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ToastUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.effect2.IdItem;
import com.welnolix.perfectme.view.texture.EffectTextureView;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.EffectAdjustTabAdapter;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 特效调整页面
 */
public class GLEffectActivity extends GLBasicsFaceActivity {

    /**
     * Holds the inline slider rows built in reloadAdjustParams, at most two;
     * syncAdjusterIntensities walks these children to refresh their values.
     */
    @BindView(R.id.adjust_container)
    LinearLayout adjustContainer;
    /**
     * Its visibility picks the active history: VISIBLE selects maskHistory, anything else selects
     * normalHistory.
     */
    @BindView(R.id.adjuster_panel)
    ConstraintLayout adjusterPanel;
    /**
     * A single slider inside the panel, rebound by bindAdjustParam to whichever tab is selected in
     * rvAdjustTab.
     */
    @BindView(R.id.adjuster_view)
    LayerAdjusterView adjusterView;

    @BindView(R.id.rv_adjust_tab)
    RecyclerView rvAdjustTab;
    /**
     * 应用调整效果
     */
    @BindView(R.id.btn_adjust_done)
    ImageView btnAdjustDone;

    @BindView(R.id.effect_bean_rec)
    RecyclerView effectBeanRec;
    @BindView(R.id.effect_group_rec)
    RecyclerView effectGroupRec;

    @BindView(R.id.texture_view)
    EffectTextureView mEffectTextureView;

    private EffectAdapter effectAdapter;
    private CenterLinearLayoutManager effectLayoutManager;
    private EffectGroupAdapter effectGroupAdapter;
    private CenterLinearLayoutManager groupLayoutManager;

    private EffectAdjustTabAdapter adjustTabAdapter;

    private PortraitDetectModule landmarkDetector;

    /**
     * One flat list of every set's effects with null at index 0 for "no effect", so its positions
     * match effectAdapter and selectEffect can compare indexOf with the adapter's selected
     * position.
     */
    private final List<EffectBean> effectBeans = new ArrayList<>();
    private final List<EffectSet> effectSets = new ArrayList<>();
    /**
     * Mirrors the adjustParamList of the current preset; reloadAdjustParams clears and refills it,
     * and it also backs adjustTabAdapter.
     */
    private final List<AdjustParam> adjustParams = new ArrayList<>();
    /**
     * Undo/redo snapshots for the main effect list; each entry is a deep copy made by pushState.
     */
    private final HistoryStack<EffectState> normalHistory = new HistoryStack<>();
    /**
     * Undo/redo snapshots for one adjust panel session; emptied when the panel opens and again
     * when it is confirmed.
     */
    private final HistoryStack<EffectState> maskHistory = new HistoryStack<>();

    /**
     * The single live state, edited in place; requestRender reads it and history only ever
     * receives copies of it.
     */
    private final EffectState effectState = new EffectState();
    /**
     * Id of the last effect the user picked. The download callback checks it, so a finished
     * download is applied only if that effect is still the one wanted.
     */
    private String currentEffectId;
    private boolean fromMain = false;
    /**
     * Set on the UI thread once detection results are cached; until then applyEffect stores itself
     * in pendingAction and only the latest request is kept.
     */
    private boolean texReady;
    private Runnable pendingAction;

    /**
     * Snapshot of the chosen effect, its preset, group, pro flag and adjusters; instances go into
     * both HistoryStacks.
     */
    private static class EffectState extends IdItem {
        public String effectId = null;
        public String presetId = null;
        public String groupName = null;
        public List<LayerAdjuster> adjusters = new ArrayList<>();
        public int pro = 0;

        public EffectState() {
            super(531);
        }

        /**
         * Adjusters are copied one by one with instanceCopy, so later slider edits to the live
         * state do not reach a snapshot already stored in history. A null list yields an empty
         * one.
         */
        public EffectState copy() {
            EffectState ret = new EffectState();
            ret.effectId = effectId;
            ret.presetId = presetId;
            ret.pro = pro;
            ret.groupName = groupName;
            ret.adjusters = new ArrayList<>();
            if (adjusters != null) {
                for (LayerAdjuster adjust : adjusters) {
                    ret.adjusters.add(adjust.instanceCopy());
                }
            }
            return ret;
        }

        /**
         * 使用当前预设 缓存参数
         */
        public LayerAdjuster getAdjusterById(String id) {
            // Returns the first adjuster whose isSameAdjustById accepts the id, or null when none
            // matches; throws if adjusters is null, so callers check that first.
            for (LayerAdjuster adjusterCopy : adjusters) {
                if (adjusterCopy.isSameAdjustById(id)) {
                    return adjusterCopy;
                }
            }
            return null;
        }

    }

    /**
     * Shared by adjusterView and every inline row made in addAdjusterView.
     */
    private LayerAdjusterView.LayerAdjusterCallback adjusterCallback = new LayerAdjusterView.LayerAdjusterCallback() {
        @Override
        public void onIntensityChanged(LayerAdjusterView view, String adjustParamId, float progress) {
            // During a drag the value is applied and rendered without a history entry.
            setAdjusterIntensity(progress, adjustParamId, false);
        }

        @Override
        public void onIntensityChangeFinished(LayerAdjusterView view, String adjustParamId, float progress) {
            // When the drag ends, a usage event is logged for the "filter" and "effect" ids only,
            // then the value is applied again with a history push, giving one undo step per
            // gesture.
            switch (adjustParamId) {
                case "filter":
                    GLEffectActivity.this.logEvent("effects_adjust_filter", false);
                    break;
                case "effect":
                    GLEffectActivity.this.logEvent("effects_adjust_effect", false);
                    break;
            }
            setAdjusterIntensity(progress, adjustParamId, true);
        }
    };

    /**
     * Aborts the screen through showFaceDetectTutorial when the backup bitmap is invalid;
     * otherwise records its size and waits for the texture view to initialise before running
     * detection.
     */
    private void initEffectTexture() {
        landmarkDetector = new PortraitDetectModule(this);
        Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
        if (!BitmapUtil.isValid(bitmap)) {
            showFaceDetectTutorial();
            return;
        }
        videoWidth = bitmap.getWidth();
        videoHeight = bitmap.getHeight();
        // The listener removes itself first so detection runs once even if the texture is
        // initialised again.
        mEffectTextureView.setOnTexInitListener(effectTextureView -> {
            mEffectTextureView.setOnTexInitListener(null);
            int texId = effectTextureView.getId();

            // A negative texture id means there is no usable texture, so the screen is closed.
            if (texId < 0) {
                showFaceDetectTutorial();
            } else {
                ThreadUtil.runOnUiThread(() -> loadingDialog.show());

                // The detector is prepared once, and the three detect calls share the texture.
                // Each call returns a handle used below to look up its result in the matching
                // FaceDataCache map.
                landmarkDetector.prepare();
                int bodyHandle = landmarkDetector.detectAndStore(0, texId, FaceDataCache.DetectType.BODY, null);
                int segmentHandle = landmarkDetector.detectAndStore(0, texId, FaceDataCache.DetectType.SEGMENT, null);
                Bitmap detectBitmap = FaceDetector.prepareInputBitmap(PageCache.getInstance().getBackupBitmap(), false);
                int handle = landmarkDetector.detectAndStore(0, texId, FaceDataCache.DetectType.FACE, null);

                // Face results go in as the mask, body results as segment data and segmentation
                // results as the portrait. checkLayerSupport later reads these fields.
                PortraitCache.getInstance().setMask(FaceDataCache.faceLandmarksById.get(handle));
                PortraitCache.getInstance().setSegmentData(FaceDataCache.bodyLandmarksById.get(bodyHandle));
                PortraitCache.getInstance().setPortrait(FaceDataCache.portraitBeans.get(segmentHandle));
                PortraitCache.getInstance().setBitmap(detectBitmap);

                // Released right after the results are copied out, since the detector is only
                // needed for this one pass.
                landmarkDetector.release();
                // Readiness is set on the UI thread before the deferred action runs, so that
                // applyEffect call passes its texReady check instead of deferring again.
                ThreadUtil.runOnUiThread(() -> {
                    texReady = true;
                    loadingDialog.hide();
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                    requestRender();
                });
            }
        });
    }

    private void initEffectLists() {
        effectAdapter = new EffectAdapter(this);
        effectLayoutManager = new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        effectBeanRec.setLayoutManager(effectLayoutManager);
        effectBeanRec.setAdapter(effectAdapter);
        // A tap goes through selectEffect with confirm true; the adapter's selection callback only
        // scrolls when the selection came from a click.
        effectAdapter.setListener(new EffectAdapter.EffectListener() {
            @Override
            public void onEffectClick(EffectBean item) {
                GLEffectActivity.this.selectEffect(item, true);
            }

            @Override
            public void onEffectSelected(int pos, boolean isClick) {
                if (isClick) {
                    effectBeanRec.smoothScrollToPosition(pos);
                }
            }
        });

        effectGroupAdapter = new EffectGroupAdapter(this);
        effectGroupAdapter.setListener(new EffectGroupAdapter.GroupListener() {
            @Override
            public void onGroupClick(EffectSet effectSet) {
                scrollToSet(effectSet);
            }

            @Override
            public void onSelect(int targetPos) {
                effectGroupRec.smoothScrollToPosition(targetPos);
            }
        });
        groupLayoutManager = new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        effectGroupRec.setLayoutManager(groupLayoutManager);
        effectGroupRec.setAdapter(effectGroupAdapter);

        // Keeps the group list in step with what the user drags into view in the effect list.
        effectBeanRec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean dragging;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dragging = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only user drags move the group highlight; programmatic scrolls such as
                // scrollToSet leave it alone.
                if (!dragging) {
                    return;
                }
                int pos1 = effectLayoutManager.findFirstCompletelyVisibleItemPosition();
                int pos2 = effectLayoutManager.findLastCompletelyVisibleItemPosition();
                // Uses the midpoint of the fully visible items: first 4 and last 8 give 6. Values
                // up to 2 snap to 0, the "none" entry. With 20 entries, any value of 17 or more
                // snaps to 19, so the ends of the list still select the first and last groups.
                int run = (int) (1f * (pos1 + pos2) / 2);
                if (run <= 2) { // "无"
                    run = 0;
                }
                if (run >= effectBeans.size() - 3) {
                    run = effectBeans.size() - 1;
                }
                selectGroupAt(run);
            }
        });
    }

    private void initAdjusterCallback() {
        adjusterView.setCallback(adjusterCallback);
    }

    /**
     * Tapping a tab rebinds the single panel slider to that parameter; returning true reports the
     * click as handled.
     */
    private void initAdjustTabs() {
        adjustTabAdapter = new EffectAdjustTabAdapter();
        CenterLinearLayoutManager mgr = new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvAdjustTab.setLayoutManager(mgr);
        rvAdjustTab.setAdapter(adjustTabAdapter);
        rvAdjustTab.addItemDecoration(new HorizontalDecoration(DensityUtil.dp2px(10), DensityUtil.dp2px(20), DensityUtil.dp2px(20)));
        adjustTabAdapter.setOnItemClickListener(new BasicsAdapter.OnItemClickListener<AdjustParam>() {
            @Override
            public boolean onItemClick(int position, AdjustParam param, boolean longClick) {
                bindAdjustParam(param);
                return true;
            }
        });
    }

    private void setupViews() {
        initEffectLists();
        initAdjustTabs();
        initAdjusterCallback();

        faceTouchView.setBaseSurface(mEffectTextureView);
        // An empty click listener makes the panel consume taps, so they do not reach the views
        // underneath.
        adjusterPanel.setOnClickListener(v -> {});
        // 调整页 应用
        btnAdjustDone.setOnClickListener(v -> confirmAdjust());
    }

    private boolean isAdjusterPanelShowing() {
        return adjusterPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Snapshots the live state into whichever stack is active at that moment, then refreshes the
     * undo/redo buttons from that stack.
     */
    private void pushState() {
        EffectState newState = effectState.copy();
        currentHistory().push(newState);
        updateUndoRedoState();
    }

    /**
     * Callers that change panel visibility must do so before calling this, as confirmAdjust does.
     */
    private HistoryStack<EffectState> currentHistory() {
        return isAdjusterPanelShowing() ? maskHistory : normalHistory;
    }

    @Nullable
    private EffectPreset findCurrentPreset() {
        // Skips the null "none" entry and effects without flavors, then matches effectId before
        // presetId. It returns null when nothing matches, including after clearEffect.
        for (EffectBean effectBean : effectBeans) {
            if (effectBean == null || effectBean.flavors == null) {
                continue;
            }
            if (!TextUtils.equals(effectState.effectId, effectBean.id)) {
                continue;
            }

            for (EffectPreset flavor : effectBean.flavors) {
                if (TextUtils.equals(flavor.id, effectState.presetId)) {
                    return flavor;
                }
            }
        }
        return null;
    }

    private List<EffectLayerBean> getCurrentLayers() {
        EffectPreset flavor = findCurrentPreset();
        return flavor != null ? flavor.layers : null;
    }

    /**
     * Reflects the active stack only, so opening or closing the panel changes which buttons are
     * enabled.
     */
    private void updateUndoRedoState() {
        HistoryStack<EffectState> history = currentHistory();
        setUndoEnabled(history.hasPrevious());
        setRedoEnabled(history.hasNext());
    }

    /**
     * Replaces the tracked id with "-1", so selectEffect's same-id shortcut stops matching the
     * effect just applied unless its id is "-1". A re-tap is then handled by the position check
     * instead.
     */
    private void resetCurrentEffectId() {
        currentEffectId = "-1";
    }

    /**
     * Logs only when isSave matches fromMain: save events when the screen was opened from main,
     * other events when it was not.
     */
    private void logEvent(String event, boolean isSave) {
        if (isSave && fromMain) {
            EventLogger.logResourceUse(event);
        } else if (!isSave && !fromMain) {
            EventLogger.logResourceUse(event);
        }
    }

    private void refreshEffectLists(boolean isSkin) {
        effectAdapter.selectById(effectState.effectId, isSkin);
        effectGroupAdapter.selectGroup(effectState.groupName);
    }

    /**
     * Rebuilds rows and tabs from the current preset; without a preset or parameter list, the tabs
     * are emptied and the panel slider is hidden.
     */
    private void reloadAdjustParams() {
        adjustContainer.removeAllViews();
        EffectPreset currentFlavor = findCurrentPreset();
        adjustParams.clear();

        if (currentFlavor != null && currentFlavor.adjustParamList != null) {
            adjustParams.addAll(currentFlavor.adjustParamList);
            // Only the first two parameters get inline rows; a preset with one parameter gets one
            // row, and every parameter still appears as a tab.
            for (int i = 0; i < 2; i++) {
                if (i < adjustParams.size()) {
                    addAdjusterView(adjustParams.get(i));
                }
            }
            adjustTabAdapter.setItems(adjustParams);
            // Keeps an existing tab selection and falls back to the first tab only when none is
            // selected.
            if (adjustTabAdapter.getSelectedParam() == null) {
                adjustTabAdapter.setSelectedPosition(0);
            }
            adjusterView.setVisibility(View.VISIBLE);
        } else {
            adjustTabAdapter.setItems(null);
            adjusterView.setVisibility(View.GONE);
        }
    }

    /**
     * 检查是否需要 pro 提示框
     */
    private void checkProLimit() {
        // The unlock path is "only.pro" only for a pro effect when no paid plan exists; otherwise
        // it is cleared with null.
        if (effectState.pro != 0 && !ProPriceManager.hasAnyPaidPlan()) {
            updateUnlockPath("only.pro");
        } else {
            updateUnlockPath((String) null);
        }
    }

    /**
     * Common refresh after any state change: list selection, pro gate, undo/redo buttons,
     * parameter views, then a render that uses the updated state.
     */
    private void refreshEffectsAndAdjust(boolean isSkin) {
        refreshEffectLists(isSkin);
        checkProLimit();
        updateUndoRedoState();
        reloadAdjustParams();
        requestRender();
    }

    /**
     * Stops at the first layer reporting a positive message id. -1 means no problem or no layers,
     * and showToast then does nothing.
     */
    private void checkLayerErrors() {
        List<EffectLayerBean> list = getCurrentLayers();
        int msgId = -1;
        if (list != null) {
            for (EffectLayerBean bean : list) {
                msgId = checkLayerSupport(bean);
                if (msgId > 0) {
                    break;
                }
            }
        }
        showToast(msgId);
    }

    private void showToast(int msgId) {
        if (msgId <= 0) {
            return;
        }
        // Any exception from the string lookup or the toast is dropped, so a layer check never
        // interrupts applying a preset.
        try {
            ToastUtil.showToast(getString(msgId));
        } catch (Exception ignore) {
        }
    }

    /**
     * Copies intensities from the live state into each inline row by matching the row's parameter
     * id; rows with no matching adjuster keep their value.
     */
    private void syncAdjusterIntensities() {
        int count = adjustContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = adjustContainer.getChildAt(i);
            if (!(child instanceof LayerAdjusterView)) {
                continue;
            }
            LayerAdjusterView view = ((LayerAdjusterView) child);
            for (AdjustParam adjustParam : adjustParams) {
                if (!TextUtils.equals(view.getAdjustParamId(), adjustParam.id)) {
                    continue;
                }
                // Without adjusters the row shows full intensity, 1.
                if (effectState == null || effectState.adjusters == null) {
                    view.setIntensity(1);
                    break;
                }
                LayerAdjuster adjuster = effectState.getAdjusterById(adjustParam.id);
                if (adjuster != null) {
                    view.setIntensity(adjuster.getIntensity());
                }
                break;
            }
        }
    }

    /**
     * Runs after the lists are filled. A "func_param" extra that names an effect preselects it
     * without confirm. A missing or unmatched value clears the effect, which also seeds the
     * history with an empty state.
     */
    private void applyFuncParam() {
        Intent intent = getIntent();
        String funcParam = intent.getStringExtra("func_param");
        if (TextUtils.isEmpty(funcParam)) {
            clearEffect(false);
            return;
        }
        int index = 0;
        EffectBean effect = null;
        for (; index < effectBeans.size(); index++) {
            EffectBean bean = effectBeans.get(index);
            if (EffectConfigManager.matchesIdentifier(funcParam, bean)) {
                effect = bean;
                break;
            }
        }
        if (effect != null) {
            selectEffect(effect, false);
            int finalIndex = index;
            effectBeanRec.post(
                    () -> {
                        // Posted so it runs after layout. The offset centres a 74dp item: on a
                        // 1080px screen where 74dp is 222px, it is 540 - 111 = 429px from the left
                        // edge.
                        effectLayoutManager.scrollToPositionWithOffset(finalIndex, (int) (ScreenUtil.getScreenWidth() / 2f - DensityUtil.dp2px(74) / 2f));
                    }
            );
        } else {
            clearEffect(false);
        }
    }

    private void loadEffectSets() {
        // Fetching and flattening run on a worker thread; adapters and applyFuncParam are touched
        // only on the UI thread afterwards.
        ThreadUtil.execute(() -> {
            List<EffectSet> ss = EffectConfigManager.getEffectSets(true);
            EffectConfigManager.loadEffectDict();
            effectSets.clear();
            effectSets.addAll(ss);

            effectBeans.clear();
            // The leading null is the "no effect" entry that the scroll snapping, selectGroupAt
            // and scrollToSet all allow for.
            effectBeans.add(null);
            for (EffectSet set : effectSets) {
                effectBeans.addAll(set.effectBeans);
            }
            ThreadUtil.runOnUiThread(() -> {
                effectAdapter.setEffects(effectBeans);
                effectGroupAdapter.setGroups(ss);
                applyFuncParam();
            });
        });
    }

    /**
     * Views and listeners are set up before the texture and data loads start, so their callbacks
     * find adapters and listeners ready.
     */
    private void init() {
        setupViews();
        initEffectTexture();

        loadEffectSets();
    }

    /**
     * Closes the screen and shows a generic error toast on the UI thread, so it can be called from
     * any thread.
     */
    private void showFaceDetectTutorial() {
        ThreadUtil.runOnUiThread(() -> {
            finish();
            ToastUtil.showToast("Error.");
        });
    }

    /**
     * Out-of-range positions are ignored; the null entry selects a null group name.
     */
    private void selectGroupAt(int targetPos) {
        if (targetPos >= 0 && targetPos < effectBeans.size()) {
            String currentGroupName = effectBeans.get(targetPos) == null ? null : effectBeans.get(targetPos).groupName;
            effectGroupAdapter.selectGroup(currentGroupName);
        }
    }

    /**
     * Changes only the first SimpleLayerAdjuster with the id; other adjuster types keep their
     * value. A null list, left by applying a null preset, makes this a no-op.
     */
    private void setAdjusterIntensity(float progress, String adjustParamId, boolean confirm) {
        List<LayerAdjuster> adjusters = effectState.adjusters;
        if (adjusters == null) {
            return;
        }
        for (LayerAdjuster adjuster : adjusters) {
            if (adjuster.adjustParam.id.equals(adjustParamId) && adjuster instanceof SimpleLayerAdjuster) {
                ((SimpleLayerAdjuster) adjuster).intensity = progress;
                break;
            }
        }
        // Only finished gestures are recorded, so undo steps over a whole drag rather than each
        // move.
        if (confirm) {
            pushState();
        }
        // 更新渲染
        requestRender();
    }

    //<editor-fold desc="操作">

    private void applyEffect(EffectBean effect, boolean confirm) {
        // Until detection has filled PortraitCache, the call is stored and replayed from
        // initEffectTexture, where a later request replaces an earlier one.
        if (!texReady) {
            pendingAction = () -> this.applyEffect(effect, confirm);
            return;
        }
        if (effect == null) {
            clearEffect(true);
            return;
        }
        String id = effect.id;
        logEvent("effects_" + id + "_click", false);

        // Effect fields are set before applyPreset, because checkLayerErrors inside it resolves
        // the preset through effectId.
        effectState.effectId = effect.id;
        effectState.pro = effect.pro;
        effectState.groupName = effect.groupName;
        // 强制刷新
        resetCurrentEffectId();

        // The first flavor is applied without its own history entry; the single pushState below
        // records effect and preset together.
        EffectPreset first = effect.getFirstFlavor(true);
        // 自动应用首个特效flavor 不需要整体的记录, 因为在重设特效来源后也会记录一次
        applyPreset(first, false);
        pushState();
        refreshEffectsAndAdjust(confirm);
    }

    /**
     * Adjusters are copied again so later edits to the live state cannot alter the history entry
     * being restored.
     */
    private void restoreState(EffectState newState) {
        effectState.presetId = newState.presetId;
        effectState.effectId = newState.effectId;
        effectState.adjusters = newState.copy().adjusters;
        effectState.groupName = newState.groupName;
        // 强制刷新
        resetCurrentEffectId();

        refreshEffectsAndAdjust(false);
    }

    /**
     * Order of checks: a re-tap on the selected effect opens the panel, an unchanged id is
     * ignored, null clears, and otherwise the effect is applied or downloaded first.
     */
    private void selectEffect(EffectBean effect, boolean confirm) {
        EffectBean currentEffect = effect;

        // Tapping the already highlighted effect opens the adjust panel when the effect can be
        // adjusted, instead of applying it again.
        if (currentEffect != null
                && effectBeans.indexOf(currentEffect) == effectAdapter.getSelectedPosition()) {

            if (currentEffect.canAdjust()) {
                showAdjustPanel();
            }
            return;
        }
        if ((effect == null && TextUtils.isEmpty(currentEffectId))
                || (effect != null && TextUtils.equals(effect.id, currentEffectId))) {
            // 相同效果
            return;
        }
        if (effect == null) {
            currentEffectId = null;
            clearEffect(confirm);
        } else {
            currentEffectId = effect.id;
            // 检查下载
            DownloadState2 state = EffectConfigManager.getDownloadState(effect);
            // Only a finished download is applied right away; an active download just refreshes
            // its item, and any other state starts a download.
            if (state == DownloadState2.SUCCESS) {
                applyEffect(effect, confirm);
            } else if (state == DownloadState2.ING) {
                // 下载中
                effectAdapter.refreshByResource(effect);
            } else {
                // 下载
                EffectConfigManager.downloadEffect(effect, (name, progress, total, result) -> ThreadUtil.runOnUiThread(() -> {
                    // Runs on the UI thread. If the user has picked another effect meanwhile, the
                    // download is not applied, and the item is refreshed in every case.
                    if (result == DownloadState2.SUCCESS) {
                        // 服务端下载成功回调
                        if (TextUtils.equals(effect.id, currentEffectId)) {
                            applyEffect(effect, confirm);
                        }
                    } else if (result == DownloadState2.FAIL) {
                        ToastUtil.showToast(getString(R.string.online_res_load_fail));
                    }
                    effectAdapter.refreshByResource(effect);
                }));

                // Refreshes the item immediately so its download state shows before the first
                // callback.
                effectAdapter.refreshByResource(effect);
            }
        }
    }

    /**
     * Unlike a null preset, adjusters become an empty list, so slider updates stay valid; the
     * empty state is still pushed as an undo step.
     */
    private void clearEffect(boolean confirm) {
        effectState.presetId = null;
        effectState.effectId = null;
        effectState.groupName = null;
        effectState.adjusters = new ArrayList<>();
        effectState.pro = 0;
        resetCurrentEffectId();

        pushState();
        refreshEffectsAndAdjust(confirm);
    }

    /**
     * Packs faces as count followed by 216 floats per face: rect left, top, right, bottom, then
     * 212 landmark values. The result is mapped to clip space.
     */
    private float[] buildFaceData(List<FaceInfoBean> faces) {
        int[] shape = new int[2];
        shape[0] = faces.size();
        shape[1] = 216;
        // One face gives 217 floats; two give 433.
        float[] data_f = new float[(int) ((long) (shape[0] * shape[1]) + 1)];
        data_f[0] = shape[0];

        for (int i = 0; i < faces.size(); i++) {
            FaceInfoBean faceInfo = faces.get(i);
            int l = i * 216;

            data_f[1 + l] = faceInfo.getRectF().left;
            data_f[2 + l] = faceInfo.getRectF().top;
            data_f[3 + l] = faceInfo.getRectF().right;
            data_f[4 + l] = faceInfo.getRectF().bottom;
            System.arraycopy(faceInfo.getLandmark(), 0, data_f, 5 + l, 212);
        }

        int imgW = PageCache.getInstance().getProcessedBitmap().getWidth();
        int imgH = PageCache.getInstance().getProcessedBitmap().getHeight();
        // Odd slots are x and even slots are y, which holds for every face because 216 is even.
        // With width 1000, x=0 maps to -1 and x=1000 to 1. y is flipped, so y=0 maps to 1 and y
        // equal to the height maps to -1.
        for (int i = 1; i < data_f.length; i++) {
            if (i % 2 == 1) {
                data_f[i] = (data_f[i] / (float) imgW) * 2 - 1;
            } else {
                data_f[i] = -((data_f[i] / (float) imgH) * 2 - 1);
            }
        }

        return data_f;
    }

    /**
     * Returns a string id or -1. Landmark types 2 and 6 need segment data that is non-empty with a
     * nonzero first value. Type 7 depends on the cache's detecting flag. All other types pass.
     */
    private int checkLayerSupport(EffectLayerBean effectLayerBean) {
        float[] segmentData = PortraitCache.getInstance().getSegmentData();
        PortraitCache.getInstance().getMask();
        PortraitCache.getInstance().getPortrait();
        boolean detecting = PortraitCache.getInstance().isDetecting();
        switch (effectLayerBean.landmarkType) {
            case 2:
                return segmentData == null || segmentData.length == 0 || segmentData[0] == 0
                        ? R.string.body_detection_failed : -1;
            case 6:
                return segmentData == null || segmentData.length == 0 || segmentData[0] == 0
                        ? R.string.body_detection_failed : -1;
            case 7:
                return !detecting ? R.string.face_detection_failed : -1;
        }
        return -1;
    }

    /**
     * Folds the panel session into the main history as one step, using the session's current
     * entry, and only when the mask stack reports a previous entry.
     */
    private void confirmAdjust() {
        // 在调整页面  应用
        if (maskHistory.hasPrevious()) {
            EffectState current = maskHistory.getCurrent();
            if (current != null) {
                normalHistory.push(current);
            }
        }
        maskHistory.clear();
        syncAdjusterIntensities();
        // The panel is hidden before the undo/redo refresh, so currentHistory switches back to
        // normalHistory first.
        adjusterPanel.setVisibility(View.INVISIBLE);
        // 应用完后 undo redo 也需要更新
        updateUndoRedoState();
    }
    //</editor-fold>

    //<editor-fold desc="点击事件">
    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void clickBack() {

    }

    /**
     * While the panel is open, cancel closes it the same way as the done button, keeping the
     * adjustments.
     */
    @Override
    public void clickCancel() {
        // 主页面的取消沿用基类做法
        if (isAdjusterPanelShowing()) { // 调整页 应用
            confirmAdjust();
        } else {
            super.clickCancel();
        }
    }

    @Override
    public void clickDone() {
        if (currentEffectId != null) {
            EventLogger.logResource(String.format("effects_%s_save", currentEffectId));
        }
        EventLogger.logRaw("save_page", "特效_应用");
        // A non-zero pro flag passes the "only.pro" path so the base class can gate saving; free
        // effects pass null.
        checkProAccess(mEffectTextureView, effectState.pro == 0 ? null : "only.pro",
                new ArrayList<>(Collections.singleton(PurchaseItem.EFFECT.getName())), 30, null);
    }

    @Override
    protected void clickRedo() {
        // 参数调整页
        EffectState state = currentHistory().next();
        // Both undo and redo restore the entry the active stack moves to, so inside the panel they
        // step only through that session.
        restoreState(state);
    }

    @Override
    protected void clickUndo() {
        // 参数调整页
        EffectState state = currentHistory().previous();
        restoreState(state);
    }

    /**
     * Null or empty lists are ignored. Otherwise the packed face data replaces the PortraitCache
     * mask and the screen refreshes so face layers pick it up.
     */
    private void refreshFaceEffects(List<FaceInfoBean> faces) {
        if (faces != null && faces.size() != 0) {
            float[] data_f = buildFaceData(faces);
            PortraitCache.getInstance().setMask(data_f);
            // 触发下数据事件
            refreshEffectsAndAdjust(false);
        }
    }

    @Override
    protected void onFaceListReady(List<FaceInfoBean> faces) {
        super.onFaceListReady(faces);
        refreshFaceEffects(faces);
    }

    /**
     * Builds one inline row sized full width by 40dp and wired to the shared callback.
     */
    private LayerAdjusterView addAdjusterView(AdjustParam adjustParam) {
        LayerAdjusterView view = new LayerAdjusterView(this);
        view.setAdjustParamId(adjustParam.id);
        // Requires an adjuster with this id in the live state, since the lookup result is used
        // directly.
        view.setIntensity(effectState.getAdjusterById(adjustParam.id).getIntensity());
        view.setAdjustType(adjustParam.getRealIconType());
        view.setAdjustDisplayName(adjustParam.displayName);
        view.setCallback(adjusterCallback);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DensityUtil.dp2px(40));
        adjustContainer.addView(view, params);
        return view;
    }

    /**
     * Does nothing when the effect has no parameters. Otherwise it binds the first tab and shows
     * the panel, which switches currentHistory to maskHistory.
     */
    private void showAdjustPanel() {
        // 展示调整面板
        if (adjustTabAdapter.getItemCount() == 0) {
            return;
        }
        adjustTabAdapter.setSelectedPosition(0);
        bindAdjustParam(adjustTabAdapter.getSelectedParam());
        adjusterPanel.setVisibility(View.VISIBLE);
        // Cleared after the panel becomes visible, then seeded with the current state, so undo in
        // a new session can return to the state it started from.
        maskHistory.clear();
        // 初次 将当前参数加入记录
        pushState();
        updateUndoRedoState();
    }

    /**
     * Null parameters are ignored; a missing adjuster leaves the slider value unchanged, while a
     * missing list shows 1.
     */
    private void bindAdjustParam(AdjustParam p) {
        if (p != null) {
            adjusterView.setAdjustParamId(p.id);
            if (effectState == null || effectState.adjusters == null) {
                adjusterView.setIntensity(1);
            } else {
                LayerAdjuster adjuster = effectState.getAdjusterById(p.id);
                if (adjuster != null) {
                    adjusterView.setIntensity(adjuster.getIntensity());
                }
            }
        }
    }

    /**
     * 应用资源预设
     */
    private void applyPreset(EffectPreset preset, boolean recordHistory) {
        // A null preset leaves adjusters null; requestRender then passes null adjusters and layers
        // to the texture view.
        if (preset == null) {
            effectState.presetId = null;
            effectState.adjusters = null;
        } else {
            effectState.presetId = preset.id;
            effectState.adjusters = LayerAdjusterMapper.toLayerAdjusters(preset.adjustParamList);
        }
        // 检查预设图层是否可用
        checkLayerErrors();
        // applyEffect passes false and pushes once itself, which avoids a second entry for the
        // same change.
        if (recordHistory) {
            pushState();
        }
        // 更新渲染
        requestRender();
    }

    /**
     * Ignored for null or for the group already selected. Otherwise the first effect of the group
     * is scrolled to the left edge, skipping the null entry.
     */
    private void scrollToSet(EffectSet effectSet) {
        if (effectSet == null) {
            return;
        }
        if (TextUtils.equals(effectGroupAdapter.getSelectedName(), effectSet.name)) {
            return;
        }
        effectGroupAdapter.selectGroup(effectSet.name);
        // 滚动到指定Group
        for (int i = 0; i < effectBeans.size(); i++) {
            EffectBean effectBean = effectBeans.get(i);
            if (effectBean != null && TextUtils.equals(effectBean.groupName, effectSet.name)) {
                effectLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @Override
    public void onTouchStart() {
        // Turned off for the duration of a touch and turned back on in onTouchEnd.
        mEffectTextureView.setUseIt(false);
    }

    @Override
    public void onTouchEnd() {
        mEffectTextureView.setUseIt(true);
    }

    /**
     * 检测到有人脸数据
     */
    @Override
    public void showFaces(List<FaceInfoBean> faces) {
        // Counts a multi-face event when more than one face is reported.
        refreshFaceEffects(faces);
        if (faces.size() > 1) {
            EventLogger.logResource("effects_multiple");
        }
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean faceInfo) {
        // Wraps the picked face so it goes through the same packing as a full list.
        refreshFaceEffects(Collections.singletonList(faceInfo));
    }

    /**
     * 人脸数据合成完成
     */
    @Override
    public void setupFaceEditor() {
        // Refreshes the views and re-binds every effect item once face data is ready.
        refreshEffectsAndAdjust(false);
        effectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEditSaved() {
        // Given logEvent's rule, exactly one of these two is logged: the first when fromMain is
        // true, the second otherwise.
        logEvent("homepage_effects_done", true);
        logEvent("effects_done", false);
    }

    @Override
    public void refreshUnlockState() {
        refreshEffectsAndAdjust(false);
    }

    @Override
    public void resetFaceEditor() {
        refreshEffectsAndAdjust(false);
    }

    //</editor-fold>

    @Override
    public void onPauseCleanup() {

    }

    @Override
    protected boolean canStartDetect() {
        return false;
    }

    @Override
    public void onFirstFocus() {

    }

    @Override
    public void dismissDialogs() {
        super.dismissDialogs();
        // Also hides the loading dialog shown during detection.
        loadingDialog.hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the detection results stored in the PortraitCache singleton in initEffectTexture.
        PortraitCache.getInstance().release();
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        return new String[]{
                "图片_特效",
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and bound before super.onCreate runs, so the bound views already
        // exist when it does.
        setContentView(R.layout.activity_gl_effect);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        EventLogger.logResourceUse("effect_clicktimes");

        // Decides which events logEvent records for the whole lifetime of the screen.
        fromMain = getIntent().getBooleanExtra("fromMain", false);

        init();
    }

    @Override
    public void onGlViewMissing() {
        // The effect texture view serves as the GL view whenever the base class finds none.
        setGlView(mEffectTextureView);
    }

    @Override
    protected void requestRender() {
        // Every render first copies adjusters, the preset's layers and the preset id from the live
        // state, so the view reflects the latest edits.
        mEffectTextureView.setAdjusters(effectState.adjusters);
        mEffectTextureView.setLayers(getCurrentLayers());
        mEffectTextureView.setEffectId(effectState.presetId);
        super.requestRender();
    }

    @Override
    protected boolean allowMultipleFaces() {
        return false;
    }
}
