/*
 * Camera makeup panel that loads style groups on a worker thread and shows them in a horizontal
 * group list above a horizontal part list. It edits the shared MakeupModel taken from
 * CameraParamManager. The chosen group and part live in the group and part fields:
 * updateSelectedPart derives part from the model, refreshAdapters pushes both into the adapters,
 * and refreshIntensityBar syncs the shared seek bar in host. Seek bar movement writes intensities
 * into the model and into a per-part cache. A synthetic collect group at the head of the group
 * list holds favourited looks, persisted through CollectDataStore.
 */
package app.camera.panel;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import analytics.events.EventLogger;
import app.camera.state.CameraParamManager;
import app.camera.state.MakeupSection;
import app.ui2.SeekBarPolicy;
import app.util6.RecyclerViewUtils;
import app.util6.ThreadUtil;

import com.welnolix.perfectme.adapter.MakeupAdapter;
import com.welnolix.perfectme.bean.makeup.DefParamsModel;
import com.welnolix.perfectme.bean.makeup.MakeupGroup;
import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.bean.makeup.MakeupPartBeanGroup;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.adapter.CameraStyleGroupAdapter;
import com.welnolix.perfectme.collect.CollectDataStore;
import com.welnolix.perfectme.databinding.PanelCameraStyleBinding;
import com.welnolix.perfectme.helper.ObjectStore;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.manager.MakeupResourceManager;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CameraStylePanel extends TabbedPanel {

    MakeupSection makeupSection;
    MakeupModel makeupModel;
    PanelCameraStyleBinding binding2;
    private CameraStyleGroupAdapter groupAdapter;
    MakeupAdapter partAdapter;
    /**
     * Synthetic favourites group built by createCollectGroup on the worker thread;
     * loadCollectedParts and toggleCollect replace or edit its list, so it has to exist before
     * either runs.
     */
    private MakeupPartBeanGroup collectGroup;
    /**
     * Currently chosen group and part; part stays null when nothing matches, for example a collect
     * group while the model has no looks part.
     */
    MakeupPartBeanGroup group;
    MakeupPartBean part;
    /**
     * Becomes true once refreshAdapters has pushed a non-null part, and until then onSaveClick
     * does nothing.
     */
    private boolean partSelected;

    private final CameraStyleGroupAdapter.StyleGroupListener groupSelectListener = new CameraStyleGroupAdapter.StyleGroupListener() {
        @Override
        public void onGroupSelected(MakeupPartBeanGroup bean, boolean itemReselected) {
            // The group is recorded on every callback, but logging and the refresh chain run only
            // when itemReselected is true.
            CameraStylePanel.this.group = bean;
            if (!itemReselected) {
                return;
            }
            if (bean.isLooks()) {
                onLooksGroupSelected();
            } else {
                onPartGroupSelected();
            }
            updateSelectedPart();
            refreshAdapters();
            refreshIntensityBar();
            updateCollectEmptyView();
        }
    };
    /**
     * Part-list callbacks are handled by MakeupListener, which reads and writes this panel's
     * package-private fields directly.
     */
    private final MakeupAdapter.MakeupListener partListener = new MakeupListener(this);
    private final BidirectionalSeekBar.SeekBarListener intensityListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public boolean allowSeek() {
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            // Touch start and end both store the current position as a fraction of host.getMax(),
            // e.g. progress 40 of 100 becomes 0.4, in the per-part cache so intensityOf returns it
            // later.
            float i = 1.0f * seekBar.getProgress() / host.getMax();
            storeIntensity(i);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            float i = 1.0f * seekBar.getProgress() / host.getMax();
            storeIntensity(i);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Only user-driven changes reach the model; changes with fromUser false, and any
            // before the model is bound, are dropped.
            if (makeupModel == null || !fromUser) {
                return;
            }
            float v = 1.0f * progress / host.getMax();
            applyIntensity(v);
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }
    };
    private final MenuAction resetItem = new MenuAction() {
        @Override
        public String getTitle() {
            return CameraStylePanel.this.getResString(2131886511);
        }

        @Override
        public boolean onReset() {
            // Clears the model, then re-derives the selected part and redraws everything; true is
            // returned unconditionally.
            resetMakeup();
            return true;
        }
    };
    private final StepNavigator stepListener = new StepNavigator() {
        @Override
        public boolean canGoPrevious() {
            // Both directions move the part selection through selectAdjacent, so asking either
            // question also selects the neighbour; false comes back only while no group is chosen.
            if (group == null) {
                return false;
            }
            return selectAdjacent(-1);
        }

        @Override
        public boolean canGoNext() {
            if (group == null) {
                return false;
            }
            return selectAdjacent(1);
        }
    };
    /**
     * Per-part intensities keyed by intensityKey, kept for the panel's lifetime and consulted by
     * intensityOf before the part's own defaults.
     */
    private final ObjectStore intensityCache = new ObjectStore();

    public CameraStylePanel(CameraActivity activity) {
        super(activity, "cam_style");
    }

    private void selectFallbackGroup() {
        // 选中收藏分组且收藏为空时, 切换到第一个非收藏分组
        if (group == null || !group.isCollect() || group.makeupPartBeans == null || !group.makeupPartBeans.isEmpty()) {
            return;
        }
        // If every group is a collect group, group is left on the empty collect group.
        List<MakeupPartBeanGroup> list = groupAdapter.getGroups();
        for (MakeupPartBeanGroup group : list) {
            if (group.isCollect()) {
                continue;
            }
            this.group = group;
            break;
        }
    }

    private MakeupPartBeanGroup createCollectGroup() {
        // Replaces any earlier favourites group with a fresh one of type 20 holding an empty list.
        collectGroup = new MakeupPartBeanGroup();
        collectGroup.type = 20;
        collectGroup.makeupPartBeans = new ArrayList<>();
        return collectGroup;
    }

    private int indexOfCollected(MakeupPartBean bean) {
        // Linear search by equals, returning -1 when absent, which isCollected and toggleCollect
        // read as not favourited.
        for (int i = 0; i < collectGroup.makeupPartBeans.size(); i++) {
            MakeupPartBean partBean = collectGroup.makeupPartBeans.get(i);
            if (Objects.equals(bean, partBean)) {
                return i;
            }
        }
        return -1;
    }

    private MakeupPartBeanGroup findLooksGroup(List<MakeupPartBeanGroup> groups) {
        for (MakeupPartBeanGroup group : groups) {
            if (group.isLooks()) {
                return group;
            }
        }
        return null;
    }

    private String intensityKey(MakeupPartBean part) {
        // The cache key joins type and id, e.g. type 3 and id 17 give "3_17"; two parts sharing
        // both values share one cached intensity.
        return part.type + "_" + part.id;
    }

    private float intensityOf(MakeupPartBean part) {
        // Lookup order is cached value, then defParams.makeupIntensity, then 0.6; a null part
        // skips both and yields 0.6.
        Float storedIntensity = part == null ? null : (Float) intensityCache.get(intensityKey(part));
        DefParamsModel defParamsModel = part == null ? null : part.defParams;
        if (storedIntensity != null) {
            return storedIntensity;
        }
        if (defParamsModel == null) {
            return 0.6f;
        }
        return defParamsModel.makeupIntensity;
    }

    boolean isCollected(MakeupPartBean bean) {
        return indexOfCollected(bean) >= 0;
    }

    private void loadCollectedParts(List<MakeupPartBeanGroup> groups) {
        if (groups == null) {
            return;
        }
        // Only the first looks group supplies the list handed to the favourites loader; the loop
        // breaks after it.
        for (MakeupPartBeanGroup group : groups) {
            if (!group.isLooks()) {
                continue;
            }
            CollectDataStore.load("camera", 1, group.makeupPartBeans, (savedParts) -> {
                // The loaded list replaces the collect group's list wholesale; the redraw is
                // posted to the main thread and skipped once the activity is destroyed.
                collectGroup.makeupPartBeans = (List<MakeupPartBean>) savedParts;
                ThreadUtil.runOnMain(() -> {
                    if (isActivityDestroyed()) {
                        return;
                    }
                    refreshAfterCollect();
                });
            });
            break;
        }
    }

    private void loadGroups() {
        // Bound before the worker starts, because the main-thread callback below reads makeupModel
        // through updateSelectedPart.
        bindMakeupModel();
        ThreadUtil.runOnWorker(() -> {
            List<MakeupGroup> groups = MakeupResourceManager.loadStyleGroups(true);

            List<MakeupPartBeanGroup> dataSource = new ArrayList<>();
            // The collect group is added first, at index 0, only when resources loaded; with no
            // groups the list stays empty and no collect group is created.
            if (!groups.isEmpty()) {
                MakeupPartBeanGroup cameraGroup = createCollectGroup();
                dataSource.add(cameraGroup);

                for (MakeupGroup group : groups) {
                    dataSource.addAll(group.subPartGroup);
                }
            }
            // Groups of type 16 are dropped after flattening, including those that came from
            // subPartGroup lists.
            Iterator<MakeupPartBeanGroup> iter = dataSource.iterator();
            while (iter.hasNext()) {
                MakeupPartBeanGroup g = iter.next();
                if (g.type == 16) {
                    iter.remove();
                }
            }

            ThreadUtil.runOnMain(() -> {
                if (isActivityDestroyed()) {
                    return;
                }
                // Runs before setGroups; the initial selection is the first looks group, or null
                // when there is none.
                loadCollectedParts(dataSource);
                groupAdapter.setGroups(dataSource);
                group = findLooksGroup(dataSource);
                updateSelectedPart();
                refreshAll();
                onSaveClick();
            });
        });
    }

    private void initRecyclers() {
        // Both lists use horizontal CenterLinearLayoutManager instances; the group list reports to
        // groupSelectListener and the part list to partListener.
        groupAdapter = new CameraStyleGroupAdapter();
        groupAdapter.setListener(groupSelectListener);
        LinearLayoutManager manager = new CenterLinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding2.styleList.setLayoutManager(manager);
        binding2.styleList.setAdapter(groupAdapter);

        partAdapter = new MakeupAdapter(activity);
        partAdapter.setListener(partListener);
        manager = new CenterLinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding2.par1List.setLayoutManager(manager);
        binding2.par1List.setAdapter(partAdapter);
    }

    private void applyIntensity(float intensity) {
        // With no part selected nothing changes; a non-looks part only sets its own type's entry
        // in partIntensityMap before listeners are notified.
        if (part == null) {
            return;
        }
        if (part.isLooks()) {
            // 会影响滤镜强度
            makeupModel.makeupIntensity = intensity;
            makeupModel.filterIntensity = intensity;
            Collection<MakeupPartBean> values = makeupModel.partBeanMap.values();
            for (MakeupPartBean part : values) {
                if (part.looksChildPart) {
                    // 同步子部位强度
                    makeupModel.setIntensityByType(part.type, intensity);
                }
            }
        } else {
            makeupModel.partIntensityMap.put(part.type, intensity);
        }
        notifyMakeupChanged();
    }

    private void updateMakeupVisibility() {
        if (makeupModel == null) {
            return;
        }
        // Reset is offered only while the model holds at least one part.
        setResetEnabled(!makeupModel.partBeanMap.isEmpty());
    }

    private void resetMakeup() {
        makeupModel.resetMakeup();
        updateSelectedPart();
        refreshAll();
        notifyMakeupChanged();
    }

    void applyIntensities() {
        // Rebuilds every intensity from the cache and defaults: children of the look follow the
        // look's value, other parts use their own intensityOf, and None parts lose their
        // partIntensityMap entry.
        makeupModel.makeupIntensity = intensityOf(makeupModel.looksPartBean);
        makeupModel.filterIntensity = makeupModel.makeupIntensity;
        Collection<MakeupPartBean> values = makeupModel.partBeanMap.values();
        for (MakeupPartBean part : values) {
            if (part.isNone()) {
                makeupModel.partIntensityMap.remove(part.type);
            } else if (part.looksChildPart) {
                makeupModel.setIntensityByType(part.type, makeupModel.makeupIntensity);
            } else {
                makeupModel.setIntensityByType(part.type, intensityOf(part));
            }
        }
    }

    private void storeIntensity(float intensity) {
        // None parts and an empty selection are never cached.
        if (part == null || part.isNone()) {
            return;
        }
        intensityCache.put(intensityKey(part), intensity);
    }

    private void scrollGroupToSelection() {
        int position = groupAdapter.getSelectedIndex();
        // Out-of-range indices, including -1 for no selection, skip the scroll.
        if (position < 0 || position >= groupAdapter.getItemCount()) {
            return;
        }
        RecyclerViewUtils.scrollToCenter(binding2.styleList, position);
    }

    void scrollPartToSelection() {
        int position = partAdapter.getSelectedIndex();
        // Out-of-range indices, including -1 for no selection, skip the scroll.
        if (position < 0 || position >= partAdapter.getItemCount()) {
            return;
        }
        RecyclerViewUtils.scrollToCenter(binding2.par1List, position);
    }

    void updateTitle() {
        // The hint shows the part name from getNameByLc only when both a group and a part are
        // chosen.
        if (group == null || part == null) {
            return;
        }
        showHint(part.getNameByLc());
    }

    private void refreshAll() {
        // Full refresh order: lists, seek bar, empty-state view, then the activity.
        refreshAdapters();
        refreshIntensityBar();
        updateCollectEmptyView();
        refreshActivity();
    }

    /** Reports a tap on the looks group; the lists follow in updateSelectedPart. */
    private void onLooksGroupSelected() {
        EventLogger.logResourceKeyValue("相机_美妆_套装", "photoeditor");
    }

    /** Reports a tap on a part group (lips, brows, ...); the lists follow in updateSelectedPart. */
    private void onPartGroupSelected() {
        EventLogger.logResourceKeyValue("相机_美妆_" + group.type, "photoeditor");
    }

    void toggleCollect(MakeupPartBean bean) {
        // Removal and insertion both rely on equals, matching indexOfCollected; new favourites go
        // to the front and their row is rebound with payload 6. Either way the whole list is saved
        // and the view refreshed.
        if (indexOfCollected(bean) >= 0) {
            collectGroup.makeupPartBeans.remove(bean);
            EventLogger.logResourceKeyValue("相机_美妆_取消_收藏", "photoeditor");
        } else {
            collectGroup.makeupPartBeans.add(0, bean);
            partAdapter.notifyItemChanged(partAdapter.indexOfPart(bean), Integer.valueOf(6));
            EventLogger.logResourceKeyValue("相机_美妆_收藏", "photoeditor");
        }

        CollectDataStore.save("camera", 1, collectGroup.makeupPartBeans);
        refreshAfterCollect();
    }

    private void refreshAfterCollect() {
        // When the collect group is on screen its contents changed, so the whole panel is rebuilt;
        // otherwise only the part rows are rebound.
        if (group.isCollect()) {
            // 收藏刷新整页
            refreshAll();
        } else {
            partAdapter.notifyDataSetChanged();
        }
    }

    private void updateCollectEmptyView() {
        // With the collect group chosen and no parts listed, the title text takes the part list's
        // place; every other state shows the list.
        if (group != null && group.isCollect() && (partAdapter == null || partAdapter.getItemCount() == 0)) {
            // 选中的收藏且相关分组内数据为空
            binding2.titleText.setVisibility(View.VISIBLE);
            binding2.par1List.setVisibility(View.GONE);
        } else {
            binding2.titleText.setVisibility(View.GONE);
            binding2.par1List.setVisibility(View.VISIBLE);
        }
    }

    private void updateSelectedPart() {
        if (group == null) {
            return;
        }
        // Part groups take the model's chosen part of their own type, while looks and collect
        // groups take the model's looks part; a collect group without a looks part clears part and
        // stops.
        MakeupPartBean type = !group.isLooks() && !group.isCollect()
            ? makeupModel.getPartBeanByType(group.type) : makeupModel.looksPartBean;
        if (group.isCollect() && type == null) {
            part = null;
            return;
        }
        part = group.findPartBean(type, makeupModel.looksPartBean);
    }

    void refreshIntensityBar() {
        if (isUnavailable()) {
            return;
        }
        updateSeekBarVisibility();
        syncSeekBar();
        updateMakeupVisibility();
    }

    private void bindMakeupModel() {
        makeupSection = CameraParamManager.getInstance().getStore().makeup;
        makeupModel = makeupSection.getModel();
    }

    void notifyMakeupChanged() {
        makeupSection.notifyChanged();
    }

    private void refreshAdapters() {
        // The part list is replaced before selecting and scrolling, so getSelectedIndex in the
        // scroll helpers refers to the new contents.
        if (group != null) {
            partAdapter.setParts(group.makeupPartBeans);
        }
        if (part != null) {
            partAdapter.setSelectedPart(part);
            partSelected = true;
        }
        if (group != null) {
            groupAdapter.selectGroup(group);
        }
        scrollPartToSelection();
        scrollGroupToSelection();
    }

    private void syncSeekBar() {
        if (group == null) {
            return;
        }
        // Seeking is disabled and the bar shows the intensity scaled by host.getMax() and
        // truncated, e.g. 0.655 with max 100 gives 65. Looks and collect groups show
        // makeupIntensity, other groups their own type's intensity.
        host.setSeekEnabled(false);
        if (group.isLooks() || group.isCollect()) {
            host.setSeekProgress((int) (host.getMax() * makeupModel.makeupIntensity));
        } else {
            host.setSeekProgress((int) (host.getMax() * makeupModel.getIntensityByType(group.type)));
        }
    }

    private void updateSeekBarVisibility() {
        // The bar is hidden when nothing or a None part is selected.
        if (part == null || part.isNone()) {
            host.hide();
        } else {
            host.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // partAdapter is null until onViewCreated has run.
        if (partAdapter != null) {
            partAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Each showing re-registers this panel's bar listener, reset action and step navigator on
        // the shared slots before refreshing.
        setBarListener(intensityListener);
        setResetAction(resetItem);
        setTabListener(stepListener);
        selectFallbackGroup();
        updateSelectedPart();
        refreshAdapters();
        refreshIntensityBar();
        updateCollectEmptyView();
        onSaveClick();
    }

    @Override
    public void onSaveClick() {
        // Saving is suppressed until refreshAdapters has selected at least one part.
        if (partSelected) {
            super.onSaveClick();
        }
    }

    @Override
    public int getModeId() {
        return 2;
    }

    @Override
    protected String getTabName() {
        return "美妆";
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
    }

    public boolean selectAdjacent(int offset) {
        if (group == null) {
            return false;
        }
        // With no current selection the first item is chosen. Otherwise the target steps by offset
        // and wraps at both ends, e.g. 5 items, current 4, offset 1: target 5 wraps to 0, and if
        // item 0 is neither type 0 nor 2 the search moves on to 1. Arriving back at current means
        // no other eligible item, so the selection stays.
        int current = partAdapter.getSelectedIndex();
        int target = 0;
        if (current >= 0) {
            target = current + offset;
            while (true) {
                if (target == current) {
                    // 没有找到目标位置
                    target = current;
                    break;
                }
                if (target < 0) {
                    target = partAdapter.getItemCount() - 1;
                } else if (target >= partAdapter.getItemCount()) {
                    target = 0;
                }
                if (target == current) {
                    // 没有找到目标位置
                    target = current;
                    break;
                }
                // 只停在类型为 0 或 2 的条目上, 其余跳过
                int type = partAdapter.parts.get(target).type;
                if (type == 0 || type == 2) {
                    break;
                }
                target += offset;
            }
        }
        // Reports true whether or not the selection moved.
        partAdapter.selectAt(target, applied -> { });
        return true;
    }

    @Override
    protected int getLayoutId() {
        return 2131558821;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Binding and adapters must exist before loadGroups, whose main-thread callback fills
        // groupAdapter.
        binding2 = PanelCameraStyleBinding.bind(getRootView());
        initRecyclers();
        loadGroups();
    }
}
