/*
 * Runs the camera effect tab. A worker thread loads the effect groups and flattens them into one
 * list that starts with a null "no effect" slot, and the strip shows either that full list or a
 * favourites list beside a strip of groups. Choosing an effect applies it at once, waits for a
 * download already running, or starts a download whose result is applied only if it is still the
 * latest choice. Applying goes through the shared effect section of CameraParamManager and backs
 * up or restores makeup and filter state when background layers appear or vanish. refreshAll then
 * brings the adapters, the adjuster and flavor sub-panels, the bottom bar and the mask pass into
 * line with that state.
 */
package app.camera.panel;

import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import effect.decode.LayerAdjusters;

import analytics.events.EventLogger;

import app.camera.state.CameraParamManager;
import app.camera.state.EffectSection;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.EffectAdapter;
import com.welnolix.perfectme.adapter.EffectGroupAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.bean.effect.EffectSet;
import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.SimpleLayerAdjuster;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.EffectAdjustRecorder;
import com.welnolix.perfectme.camera.data.FuncParam;
import com.welnolix.perfectme.collect.CollectDataStore;
import com.welnolix.perfectme.databinding.PanelCameraEffectBinding;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.manager.EffectConfigManager;
import com.welnolix.video.view.CenterLinearLayoutManager;

import facedata.FaceFrame;

import app.util2.ProChecker;

import app.render4.RenderState2;

import app.util7.DensityUtil;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraEffectPanel extends TabbedPanel {
    /**
     * Group list, with the favourites set inserted at index 0 once loading finishes.
     */
    private final List<EffectSet> groupSets = new ArrayList<>();
    /**
     * Every group's effects in one list, used for lookups by id. The favourites set is still empty
     * when this list is built, so it adds no entries.
     */
    private final List<EffectBean> allEffects = new ArrayList<>();
    /**
     * The selected effect lives in this shared store section, not in the panel, so other camera
     * code sees the same state.
     */
    private final EffectSection effectSession = CameraParamManager.getInstance().getStore().effect;
    /**
     * Remembers per-effect slider intensities for the session, keyed by effect id, so reselecting
     * an effect restores its values.
     */
    private final EffectAdjustRecorder adjustRecorder = new EffectAdjustRecorder();
    private final int MODE_ALL = 1;
    private final int MODE_FAVORITE = 2;

    private EffectSet favoriteSet;
    /**
     * Id of the user's latest choice. Download callbacks compare against it, so a late download
     * cannot override a newer selection.
     */
    private String pendingEffectId;
    private int mode = MODE_ALL;
    /**
     * Set once showEffects has run with data. It gates onSaveClick, so saving never happens before
     * the lists exist.
     */
    private boolean loaded;

    private PanelCameraEffectBinding binding5;
    private EffectAdapter effectAdapter;
    private EffectGroupAdapter groupAdapter;
    private CenterLinearLayoutManager layoutManager;
    private EffectAdjustPanel adjustPanel;
    private FlavorPanel flavorPanel;

    public CameraEffectPanel(CameraActivity activity) {
        super(activity, "cam_effect");
        // Each change of the shared effect state is recorded in the recorder under the current
        // effect's id.
        effectSession.getState().setCallback(state -> adjustRecorder.record(currentEffect().id, state));
        // Loading starts before the view exists. showEffects runs from here or from onShow,
        // whichever finds data first.
        loadGroups();
    }

    private void applyEffect(EffectBean bean) {
        if (!isBusy()) return;
        // The background flags are sampled before setEffect so that only transitions trigger
        // backup or restore. Switching between two effects that both carry layer type 25 leaves
        // makeup alone.
        boolean beforeHeadBg = effectSession.hasLayerType(25)
                && effectSession.isEnabledFor(2);
        boolean beforeSegBg = effectSession.hasLayerType(1)
                && effectSession.isEnabledFor(1);
        effectSession.setEffect(bean, adjustRecorder.getSelectFlavor(bean.id));

        boolean afterHeadBg = effectSession.hasLayerType(25);
        boolean afterSegBg = effectSession.hasLayerType(1);
        // Entering a head background backs up and resets makeup, and leaving one restores it. The
        // filter follows the same pattern below for layer type 1.
        if (afterHeadBg && !beforeHeadBg) {
            CameraParamManager.getInstance().getStore().makeup.backupAndReset();
        } else if (!afterHeadBg && beforeHeadBg) {
            CameraParamManager.getInstance().getStore().makeup.restoreBackup();
        }
        if (afterSegBg && !beforeSegBg) {
            CameraParamManager.getInstance().getStore().filter.clear();
        } else if (!afterSegBg && beforeSegBg) {
            CameraParamManager.getInstance().getStore().filter.restoreBackup();
        }

        showPresetTip();
        // New preset adjusters must be loaded before refreshAll, or the adjust panel would show
        // the previous effect's sliders.
        loadAdjusterParams();
        refreshAll();
        showHint(bean.getNameByLanguage());
        applyAndSave();
    }

    private void clearEffect() {
        // Only the effect state is cleared here. Used both by the null item and by the reset
        // action.
        effectSession.clear();
        refreshAll();
    }

    private void setMode(int mode) {
        // Returns without refreshing when the mode is unchanged.
        if (this.mode == mode) return;
        this.mode = mode;
        refreshAll();
    }

    private void ensureDefaultSet() {
        // Reads as "not favourites mode, or favourites non-empty". Only an empty favourites view
        // falls through and switches to the first real group.
        if (!isFavoriteMode() || favoriteSet != null && !favoriteSet.effectBeans.isEmpty()) {
            return;
        }
        for (EffectSet set : groupSets) {
            if (set != favoriteSet) {
                selectGroup(set);
                return;
            }
        }
    }

    /**
     * Toasts the no-face tip when the preset has a layer with landmark type 2 or 6 and no face is
     * detected. It returns early when both a face and a body buffer are present.
     */
    private void showPresetTip() {
        EffectPreset preset = effectSession.getCurrentPreset();
        if (preset == null) return;
        FaceFrame face = RenderState2.source;
        boolean hasFace = face != null && face.faceCount > 0;
        boolean hasBody = RenderState2.buffer != null;
        if (hasFace && hasBody) return;

        int tipRes = 0;
        for (EffectLayerBean layer : preset.layers) {
            int landmarkType = layer.landmarkType;
            if ((landmarkType == 2 || landmarkType == 6) && !hasFace) tipRes = R.string.camera_no_face_tip;
            if (tipRes > 0) break;
        }
        if (tipRes > 0) ToastUtil.showRes(tipRes);
    }

    private EffectSet createFavoriteSet() {
        // Also stores the set in favoriteSet, which identity checks such as selectGroup rely on.
        favoriteSet = new EffectSet();
        favoriteSet.name = getResString(R.string.camera_favorite);
        favoriteSet.effectBeans = new ArrayList<>();
        return favoriteSet;
    }

    /**
     * Matches by id rather than reference, so beans restored from storage still count as
     * favourites. Requires favoriteSet to be created.
     */
    private int indexOfFavorite(EffectBean bean) {
        if (bean == null) {
            return -1;
        }
        for (int i = 0; i < favoriteSet.effectBeans.size(); i++) {
            EffectBean item = favoriteSet.effectBeans.get(i);
            if (TextUtils.equals(bean.id, item.id)) {
                return i;
            }
        }
        return -1;
    }

    private EffectBean findEffectById(String id) {
        // Skips the null slot at index 0.
        for (EffectBean bean : allEffects) {
            if (bean != null && TextUtils.equals(id, bean.id)) {
                return bean;
            }
        }
        return null;
    }

    private List<EffectBean> currentBeans() {
        // The favourites list has no null slot, so the same bean can sit at different indexes in
        // the two modes.
        return isFavoriteMode() ? favoriteSet.effectBeans : allEffects;
    }

    private EffectBean currentEffect() {
        return effectSession.getState().effectBean;
    }

    private boolean isFavorite(EffectBean bean) {
        return indexOfFavorite(bean) >= 0;
    }

    private void loadFavorites() {
        // Called on the loading worker. The saved favourites are resolved against allEffects and
        // appended, and the list is refreshed on the main thread only if the panel is still
        // usable.
        CollectDataStore.load("camera", 2, allEffects, (Consumer<List>) list -> {
            favoriteSet.effectBeans.addAll(list);
            ThreadUtil.runOnMain(() -> {
                if (isUnavailable()) return;
                refreshList();
            });
        });
    }

    private void loadGroups() {
        ThreadUtil.runOnWorker(() -> {
            List<EffectSet> data = EffectConfigManager.getCameraEffectSets();
            EffectConfigManager.loadEffectDict();
            // Inserted first so the group strip shows favourites before the real groups.
            data.add(0, createFavoriteSet());

            groupSets.clear();
            groupSets.addAll(data);

            // index 0 is the "no effect" entry
            allEffects.clear();
            allEffects.add(null);
            for (EffectSet set : groupSets) {
                allEffects.addAll(set.effectBeans);
            }
            // Must come after allEffects is filled, because the load receives that list.
            loadFavorites();

            ThreadUtil.runOnMain(() -> {
                if (isUnavailable()) return;
                showEffects();
                // Runs after showEffects has set loaded, so the save is not skipped.
                onSaveClick();
            });
        });
    }

    private void refreshPanel() {
        refreshAll();
    }

    private void initViews() {
        effectAdapter = new EffectAdapter(getContext());
        groupAdapter = new EffectGroupAdapter(getContext());
        layoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        CenterLinearLayoutManager groupLayoutManager = new CenterLinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
        // effectList holds the groups and par1List holds the effects.
        binding5.effectList.setLayoutManager(groupLayoutManager);
        binding5.par1List.setLayoutManager(layoutManager);
        binding5.effectList.setAdapter(groupAdapter);
        binding5.par1List.setAdapter(effectAdapter);
        binding5.par1List.setItemAnimator(null);
        binding5.effectList.setItemAnimator(null);
        // Spacing for the group strip only.
        binding5.effectList.addItemDecoration(new HorizontalDecoration(
                DensityUtil.dpToPx(20.0F), DensityUtil.dpToPx(30.0F), DensityUtil.dpToPx(20.0F)
        ));

        effectAdapter.setListener(new EffectAdapter.EffectListener() {
            @Override
            public void onEffectClick(EffectBean bean) {
                // A null bean is the "no effect" slot. It is not logged but still goes to
                // selectEffect, which clears the effect.
                if (bean != null) {
                    EventLogger.logBeautyCamera("美颜相机_特效_" + bean.id);
                }
                selectEffect(bean);
            }

            @Override
            public boolean onEffectLongClick(EffectBean bean) {
                // Returns false for the null slot so the long press is not consumed.
                if (bean == null) return false;
                toggleFavorite(bean);
                return true;
            }

            // item_sticker has no favourite mark yet, so the adapter does not ask this.
            public boolean isFavorite(EffectBean bean) {
                return CameraEffectPanel.this.isFavorite(bean);
            }

            @Override
            public void onEffectSelected(int position, boolean post) {
                // Scrolls only when the adapter asks for it, as moveSelection does by passing
                // true.
                if (post) {
                    scrollToIndex(position);
                }
            }
        });

        groupAdapter.setListener(new EffectGroupAdapter.GroupListener() {
            @Override
            public void onGroupClick(EffectSet groupSet) {
                selectGroup(groupSet);
            }

            @Override
            public void onSelect(int position) {
                binding5.effectList.smoothScrollToPosition(position);
            }
        });

        binding5.par1List.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // In all mode the group strip follows whichever effect sits at the centre of the
                // effect strip.
                if (CameraEffectPanel.this.isGroupMode()) {
                    int curIndex = binding5.par1List.findCenterItem();
                    onGroupScrolled(curIndex);
                }
            }
        });
    }

    private boolean isFavoriteMode() {
        return mode == MODE_FAVORITE;
    }

    private boolean isGroupMode() {
        return mode == MODE_ALL;
    }

    private void selectEffect(EffectBean bean) {
        // Set even when the bean is already current. If effect A is downloading and the user picks
        // B, pendingEffectId becomes B, and A's later success only refreshes its own item.
        pendingEffectId = bean != null ? bean.id : null;
        if (bean == currentEffect()) return;

        // For null in all mode indexOf gives 0, which scrollToIndex ignores.
        scrollToIndex(currentBeans().indexOf(bean));
        if (bean == null) {
            clearEffect();
            showHint(getResString(R.string.clear_effect));
            return;
        }

        DownloadState2 state = EffectConfigManager.getDownloadState(bean);
        if (state == DownloadState2.SUCCESS) {
            applyEffect(bean);
        } else if (state == DownloadState2.ING) {
            // A download is already running, so the item is only marked selected. onDownloaded
            // applies it when the download ends.
            effectAdapter.selectById(bean.id, false);
        } else {
            EffectConfigManager.downloadEffect(bean, new EffectDownloadListener(this, bean));
            effectAdapter.refreshById(bean);
        }
    }

    private void selectGroup(EffectSet groupSet) {
        // Favourites keep index 0, so the strip scrolls to its start.
        int index = 0;
        if (groupSet == favoriteSet) {
            setMode(MODE_FAVORITE);
            highlightGroup();
        } else {
            setMode(MODE_ALL);
            // Assumes every non-favourite group holds at least one effect.
            EffectBean first = groupSet.effectBeans.get(0);
            // The index is taken from the adapter's list after setMode has refreshed it.
            index = effectAdapter.getEffects().indexOf(first);
        }
        if (index >= 0) {
            binding5.par1List.scrollToLeft(index);
        }
    }

    private void onGroupScrolled(int position) {
        EffectBean bean = (EffectBean) effectAdapter.getEffects().get(position);
        // The null slot at position 0 leaves the group highlight unchanged.
        if (bean != null) {
            groupAdapter.selectGroup(bean.groupName);
        }
    }

    private void highlightGroup() {
        groupAdapter.selectGroup(favoriteSet.name);
    }

    private void saveEffectState() {
        // Pushes the current effect state to the mask pass for rendering.
        controller.getMaskPass().applyState(effectSession.getState());
    }

    private void updateSelection() {
        if (currentEffect() == null) {
            effectAdapter.selectById(null, false);
        } else {
            effectAdapter.selectById(currentEffect().id, false);
        }
    }

    private void updateAdjusters() {
        if (isUnavailable()) return;

        List<LayerAdjuster> adjusters = effectSession.getState().layerAdjusters;
        // No preset or a preset without adjust params hides the adjust panel.
        if (adjusters == null || adjusters.isEmpty()) {
            getAdjustPanel().setShown(false);
            return;
        }

        getAdjustPanel().setShown(true);
        getAdjustPanel().setAdjusters(adjusters);
    }

    private void refreshAll() {
        // The adapter data is set before updateSelection so that selectById finds the item.
        // saveEffectState runs last, so the mask pass gets the final state.
        refreshAdapters();
        updateSelection();
        updateAdjusters();
        updateFlavors();
        updateBottomBar();
        refreshActivity();
        saveEffectState();
    }

    private void refreshList() {
        // In favourites mode the list contents have changed, so the data is reset. In all mode
        // only the rows are redrawn.
        if (isFavoriteMode()) {
            refreshAdapters();
        } else {
            effectAdapter.notifyDataSetChanged();
        }
    }

    private void updateFlavors() {
        if (isUnavailable()) return;
        // The flavor panel appears only when the effect has more than one flavor.
        if (currentEffect() == null || currentEffect().flavors.size() <= 1) {
            getFlavorPanel().setShown(false);
            return;
        }
        getFlavorPanel().setShown(true);
        getFlavorPanel().showFlavor(currentEffect(), effectSession.getState().flavorId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_camera_effect;
    }

    @Override
    protected String getTabName() {
        return "特效";
    }

    @Override
    public int getModeId() {
        return 4;
    }

    private void loadAdjusterParams() {
        EffectPreset preset = effectSession.getCurrentPreset();
        if (preset == null) {
            // An empty list, never null, so updateAdjusters hides the panel instead of failing.
            effectSession.getState().layerAdjusters = new ArrayList<>();
        } else {
            effectSession.getState().layerAdjusters = LayerAdjusters.toAdjusters(preset.adjustParamList);
        }
        // Recorded intensities then overwrite the preset defaults.
        applyIntensities();
    }

    public static void onDownloaded(CameraEffectPanel panel, final EffectBean bean, final String url,
                                    final long done, final long total, final DownloadState2 state) {
        // Hops to the main thread. A success is applied only if the bean is still the pending
        // choice, a failure shows a toast, and the item is redrawn in every case.
        ThreadUtil.runOnMain(() -> {
            if (state == DownloadState2.SUCCESS && TextUtils.equals(bean.id, panel.pendingEffectId)) {
                panel.applyEffect(bean);
            } else if (state == DownloadState2.FAIL) {
                ToastUtil.showText(panel.getResString(R.string.error_download_fail));
            }
            panel.effectAdapter.refreshById(bean);
        });
    }

    private void updateBottomBar() {
        // Reset is enabled only while an effect is applied.
        setResetEnabled(currentEffect() != null);
    }

    private void refreshAdapters() {
        updateEffectData();
        updateEmptyView();
    }

    private void scrollToCurrent() {
        // Looks the effect up by id to get the instance held in the lists. The scroll is posted so
        // that it runs after layout.
        if (currentEffect() == null) return;

        EffectBean cur = findEffectById(currentEffect().id);
        if (cur == null) return;

        int index = currentBeans().indexOf(cur);
        if (index < 0) return;

        binding5.par1List.post(() -> binding5.par1List.scrollToMid(index));
    }

    private void scrollToIndex(int position) {
        // Ignores position 0 (the null slot) and -1 (not found).
        if (position <= 0) return;

        // A target far from the visible centre is reached by a jump and then a smooth scroll. With
        // items 10 to 16 fully visible the centre is 13, so position 30 gives dis -17: the list
        // jumps to 27 and then smooth-scrolls to 30.
        float center = (layoutManager.findFirstCompletelyVisibleItemPosition()
                + layoutManager.findLastCompletelyVisibleItemPosition()) / 2f;
        int dis = (int) center - position;
        if (dis < -3) {
            binding5.par1List.scrollToPosition(position - 3);
        } else if (dis > 3) {
            binding5.par1List.scrollToPosition(position + 3);
        }
        binding5.par1List.post(() -> binding5.par1List.smoothScrollToPosition(position));
    }

    private void onFlavorChanged(String id) {
        // Nothing is reloaded unless setFlavor returns true. A flavor can change the preset, so
        // the adjusters are rebuilt.
        if (effectSession.setFlavor(id)) {
            loadAdjusterParams();
            updateFlavors();
            updateAdjusters();
            saveEffectState();
        }
    }

    private void applyIntensities() {
        EffectBean bean = currentEffect();
        List<LayerAdjuster> adjusters = effectSession.getState().layerAdjusters;
        if (bean == null || adjusters == null) return;

        String modelPath = bean.id;
        // Only SimpleLayerAdjuster entries take an intensity. Each uses the value recorded for
        // this effect and param id, or the param's default.
        for (LayerAdjuster adjuster : adjusters) {
            if (!(adjuster instanceof SimpleLayerAdjuster)) continue;
            Float intensity = adjustRecorder.getAdjustIntensity(modelPath, adjuster.adjustParam.id);
            if (intensity == null) {
                intensity = adjuster.adjustParam.defIntensity;
            }
            ((SimpleLayerAdjuster) adjuster).intensity = intensity;
        }
    }

    private void toggleFavorite(EffectBean bean) {
        if (indexOfFavorite(bean) >= 0) {
            // Removal goes by the list's own match, while the check above goes by id.
            favoriteSet.effectBeans.remove(bean);
            EventLogger.logResourceKeyValue("相机_特效_取消收藏", "photoeditor");
        } else {
            favoriteSet.effectBeans.add(0, bean);
            // Payload 2 redraws only the part of the item changed by adding it.
            effectAdapter.notifyItemChanged(effectAdapter.getEffects().indexOf(bean), 2);
            EventLogger.logResourceKeyValue("相机_特效_收藏", "photoeditor");
        }
        // The whole favourites list is saved after each toggle, and then the visible list is
        // refreshed.
        CollectDataStore.save("camera", 2, favoriteSet.effectBeans);
        refreshList();
    }

    private void updateEmptyView() {
        // Only empty favourites show the title text in place of the list.
        if (isGroupMode() || !favoriteSet.effectBeans.isEmpty()) {
            binding5.titleText.setVisibility(View.INVISIBLE);
            binding5.par1List.setVisibility(View.VISIBLE);
        } else {
            binding5.titleText.setVisibility(View.VISIBLE);
            binding5.par1List.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEffectData() {
        effectAdapter.setEffects(currentBeans());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Previous and next move through the strip and wrap around.
        setTabListener(new StepNavigator() {
            @Override
            public boolean canGoPrevious() {
                return moveSelection(-1);
            }

            @Override
            public boolean canGoNext() {
                return moveSelection(1);
            }
        });
        setResetAction(new MenuAction() {
            @Override
            public String getTitle() {
                return getResString(2131886509);
            }

            @Override
            public boolean onReset() {
                clearEffect();
                return true;
            }
        });
        // ensureDefaultSet runs first so showEffects and refreshAll work on the list that will
        // actually be visible.
        ensureDefaultSet();
        showEffects();
        loadAdjusterParams();
        refreshAll();
        scrollToCurrent();
        onSaveClick();
    }

    public boolean moveSelection(int change) {
        // Adding size keeps the index non-negative before the modulo. With 10 items, index 0 and
        // change -1 give (0 - 1 + 10) % 10 = 9, and index 9 and change 1 give 0.
        List<EffectBean> beans = effectAdapter.getEffects();
        int targetId = beans.indexOf(currentEffect());
        // Returns false when the current effect is not in the shown list, for example a
        // non-favourite while the favourites list is shown.
        if (targetId < 0) return false;
        targetId += change + beans.size();
        targetId %= beans.size();
        effectAdapter.selectPosition(targetId, true);
        return true;
    }

    @Override
    public boolean supportsFunc(FuncParam param) {
        // Selects the effect whose id equals the param and reports whether one was found. The null
        // slot is skipped.
        final String id = param.param;
        for (int index = 0; index < allEffects.size(); index++) {
            EffectBean bean = allEffects.get(index);
            if (bean == null) continue;
            if (!TextUtils.equals(id, bean.id)) continue;

            selectEffect(bean);
            return true;
        }
        return false;
    }

    public EffectAdjustPanel getAdjustPanel() {
        // Created on first use. Slider changes are recorded under the current effect's id and
        // ignored when no effect is applied.
        if (adjustPanel == null) {
            adjustPanel = new EffectAdjustPanel(activity);
            adjustPanel.setListener((key, intensity) -> {
                if (currentEffect() == null) return;
                adjustRecorder.record(currentEffect().id, key, intensity);
            });
        }
        return adjustPanel;
    }

    public FlavorPanel getFlavorPanel() {
        if (flavorPanel == null) {
            flavorPanel = new FlavorPanel(activity);
            flavorPanel.setCallback(flavor -> {
                // Choosing the flavor already active does nothing and is not logged.
                if (TextUtils.equals(flavor, effectSession.getState().flavorId)) return;

                EventLogger.logBeautyCamera("美颜相机_特效_变种_切换");
                onFlavorChanged(flavor);
            });
        }
        return flavorPanel;
    }

    @Override
    public void onSaveClick() {
        if (loaded) {
            super.onSaveClick();
        }
    }

    public void showEffects() {
        // Runs once, and only after loadGroups has filled allEffects, since the list always holds
        // at least the null slot once loaded.
        if (loaded || allEffects.isEmpty()) return;

        loaded = true;
        updateEffectData();
        groupAdapter.setGroups(groupSets);
        refreshPanel();
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        // Sub-panels are hidden only if they were created.
        if (adjustPanel != null) {
            adjustPanel.setShown(false);
        }
        if (flavorPanel != null) {
            flavorPanel.setShown(false);
        }
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The binding must exist before initViews wires the lists.
        binding5 = PanelCameraEffectBinding.bind(getRootView());
        initViews();
    }
}
