/*
 * Runs the camera filter picker: a horizontal strip of filters (para1List) and, above it, a strip
 * of set tabs (filterList) led by a "collected" tab. The constructor starts loadFilters, which
 * parses the filter definitions on a worker thread and builds both adapters' row lists. On the UI
 * thread it then publishes them, loads the saved collected filters and, through restoreSelection,
 * binds the adapters once and reapplies the filter held in the shared filterManager store. A pick
 * travels selectFilter → applyFilterOrDownload, then either to setCurrentFilter at once or to a
 * download whose result returns through onFilterDownloadCallback and onDownloadResult.
 * setCurrentFilter writes the store, redraws the affected rows, updates the intensity and reset
 * controls and calls applyAndSave, while dataLoaded holds back restoring, cycling and download
 * results until the lists exist.
 */
package app.camera.panel;

import app.beauty2.BlendMode;

import app.util6.ToastUtil;

import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.adapter.CameraFilterAdapter;
import com.welnolix.perfectme.collect.CollectDataStore;
import com.welnolix.perfectme.data.StickerRepository;
import com.welnolix.perfectme.databinding.PanelCameraFilterBinding;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.bean.FilterSet;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.manager.FilterDownloadUtils;
import com.welnolix.video.view.CenterLinearLayoutManager;

import app.camera.state.CameraParamManager;
import app.camera.state.FilterSection;

import analytics.events.EventLogger;

import app.ui2.SeekBarPolicy;

import app.util6.ThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class EffectPanelHost extends TabbedPanel {
    /**
     * Holds the collected filters shown in mode 2; buildSetItems creates it empty on the worker
     * thread, loadCollectedFilters fills it and toggleCollect changes it, so it is null until the
     * first load builds the set rows.
     */
    private FilterSet collectSet;
    private PanelCameraFilterBinding binding;
    private final CameraFilterAdapter filterAdapter;
    private final CameraFilterAdapter setAdapter;
    private final FilterSection filterManager;
    /**
     * Flat list of every parsed filter in definition order; filterSets holds the same FilterBean
     * instances split by set.
     */
    private List allFilters;
    private List filterSets;
    /**
     * Row lists built once per load: filterItems starts with a NONE row then one FILTER row per
     * filter; setItems starts with the COLLECT row then one GROUP row per set.
     */
    private List filterItems;
    private List setItems;
    /**
     * Set tab currently highlighted; it is compared by identity, so it must be one of the
     * instances in filterSets or collectSet.
     */
    private FilterSet selectedSet;
    /**
     * Most recently requested filter; a finished download is applied only if its filter is still
     * this one, so a slow earlier download cannot replace a later pick.
     */
    private FilterBean pendingFilter;
    /**
     * Becomes true once in restoreSelection, after both adapters have their rows; refreshPanel,
     * cycleFilter and onDownloadResult do nothing while it is false.
     */
    private boolean dataLoaded;
    /**
     * setMode is called with the literals 1 and 2, which must stay equal to these two values.
     */
    private final int modeGroup = 1;
    private final int modeCollect = 2;
    private int currentMode = this.modeGroup;
    /**
     * Shared by both adapters, so tab taps from the set strip and filter taps from the filter
     * strip all arrive here.
     */
    private final CameraFilterAdapter.FilterListener filterListener = new CameraFilterAdapter.FilterListener() {

        @Override
        public boolean isFilterChecked(FilterBean filter) {
            // A row is checked when its filter equals the one in the shared store, so restoring or
            // clearing the store changes the checkmarks once the row is redrawn.
            return Objects.equals(filter, EffectPanelHost.this.filterManager.getFilter());
        }

        @Override
        public boolean isFilterCollected(FilterBean filter) {
            return EffectPanelHost.this.isCollected(filter);
        }

        @Override
        public boolean isGroupSelected(FilterSet set, int position) {
            return EffectPanelHost.this.selectedSet != null && set == EffectPanelHost.this.selectedSet;
        }

        @Override
        public void onGroupClick(FilterSet set) {
            // Switches to mode 1 first so filterAdapter holds the full list and indexOfItem can
            // find the set's first filter; no tab is set here, the scroll listener updates it when
            // the strip moves.
            EffectPanelHost.this.setMode(1);
            FilterBean first = set.filters.get(0);
            final int index = EffectPanelHost.this.filterAdapter.indexOfItem(first);
            // Index 0 is the NONE row and -1 means not found, so only real filter rows trigger a
            // scroll.
            if (index > 0) {
                EffectPanelHost.this.binding.para1List.scrollToLeft(index);
            }
        }

        @Override
        public void onNoneClick(boolean inBadInterval) {
            EffectPanelHost.this.setCurrentFilter(null, false);
        }

        @Override
        public boolean onFilterLongClick(FilterBean filter) {
            EffectPanelHost.this.toggleCollect(filter);
            return true;
        }

        @Override
        public void onCollectGroupClick(FilterSet set) {
            // Mode 2 swaps the strip to the collected list, which starts at row 0, and highlights
            // the collect tab.
            EffectPanelHost.this.setMode(2);
            EffectPanelHost.this.binding.para1List.scrollToLeft(0);
            EffectPanelHost.this.scrollToSet(EffectPanelHost.this.collectSet);
        }

        @Override
        public void onFilterClick(FilterBean filter, boolean inBadInterval) {
            EffectPanelHost.this.selectFilter(filter);
        }
    };
    private final BidirectionalSeekBar.SeekBarListener intensityListener = new BidirectionalSeekBar.SeekBarListener() {

        @Override
        public void onTouchStart(BidirectionalSeekBar bar) {
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar bar) {
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar bar, int position, boolean fromUser) {
            // With no active filter, slider moves are dropped rather than stored.
            if (EffectPanelHost.this.filterManager.getFilter() != null) {
                EffectPanelHost.this.filterManager.setIntensity(position);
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
    private final MenuAction backButtonListener = new MenuAction() {

        @Override
        public boolean onReset() {
            EffectPanelHost.this.clearFilter();
            return true;
        }

        @Override
        public String getTitle() {
            return EffectPanelHost.this.getResString(2131886510);
        }
    };
    private final StepNavigator navigationListener = new StepNavigator() {

        @Override
        public boolean canGoPrevious() {
            // Both methods step the selection as a side effect, -1 or +1 through cycleFilter, and
            // return whether a step happened.
            return EffectPanelHost.this.cycleFilter(-1);
        }

        @Override
        public boolean canGoNext() {
            return EffectPanelHost.this.cycleFilter(1);
        }
    };

    @Override
    public int getModeId() {
        return 1;
    }

    public EffectPanelHost(CameraActivity activity) {
        super(activity, "camera_filter");
        // The filter and its intensity live in the CameraParamManager store rather than in this
        // panel, so they outlive the panel and are what restoreSelection reapplies.
        this.filterManager = CameraParamManager.getInstance().getStore().filter;
        this.filterAdapter = new CameraFilterAdapter();
        this.setAdapter = new CameraFilterAdapter();
        // Loading starts before any view exists; the UI-thread half of loadFilters and onShow both
        // call restoreSelection, so whichever runs with data present finishes the setup.
        loadFilters();
    }

    /**
     * Set Mode
     *
     * @param mode 1 - all filters by group, 2 - collected filters
     */
    private void setMode(int mode) {
        // Rebuilds rows only on a real change; refreshItems swaps filterAdapter's data and shows
        // or hides the empty-state title.
        if (this.currentMode != mode) {
            this.currentMode = mode;
            refreshItems();
        }
    }

    /**
     * 选择默认的滤镜组
     */
    private void selectDefaultGroup() {
        // Falls back from an empty collect view to the first GROUP row by replaying a group click,
        // which also switches to mode 1; the COLLECT row at index 0 is passed over because its
        // type differs. Does nothing in group mode.
        if (isCollectMode() && (this.collectSet == null || this.collectSet.filters.isEmpty())) {
            Iterator<CameraFilterAdapter.FilterItem> it = this.setItems.iterator();
            while (true) {
                if (it.hasNext()) {
                    CameraFilterAdapter.FilterItem item = it.next();
                    if (item.type == CameraFilterAdapter.FilterItemType.GROUP) {
                        this.filterListener.onGroupClick((FilterSet) item.data);
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    private void onFilterApplied(FilterBean bean) {
    }

    private FilterSet createCollectSet() {
        // Each call replaces collectSet with a new empty set, so it must run before
        // loadCollectedFilters fills it; all three display names get the same resource title.
        this.collectSet = new FilterSet();
        String title = getResString(2131886651);
        this.collectSet.displayNameTc = title;
        this.collectSet.displayNameCn = title;
        this.collectSet.displayName = title;
        this.collectSet.filters = new ArrayList();
        return this.collectSet;
    }

    /**
     * Matches by name, not identity, so a filter instance from another load with the same name
     * still counts as collected; returns -1 when absent.
     */
    private int indexOfFilter(FilterBean filter) {
        for (int i = 0; i < this.collectSet.filters.size(); i++) {
            if (TextUtils.equals(filter.name, this.collectSet.filters.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    private FilterSet findSetContaining(FilterBean filter) {
        // Uses List.contains, so the match follows FilterBean equality; returns null when no set
        // holds the filter.
        Iterator<FilterSet> it = filterSets.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            FilterSet set = it.next();
            if (set.filters.contains(filter)) {
                return set;
            }
        }
    }

    /**
     * Maps a filter from the shared store, possibly an instance from an earlier load, to the
     * instance in allFilters with the same name, so the identity checks in applyFilterOrDownload,
     * setCurrentFilter and onDownloadResult see this load's object.
     */
    private FilterBean findMatchingFilter(FilterBean target) {
        if (target == null) return null;
        for (FilterBean filter : (List<FilterBean>) allFilters) {
            if (filter != null && TextUtils.equals(target.name, filter.name)) {
                return filter;
            }
        }
        return null;
    }

    private FilterSet firstSet() {
        if (!filterSets.isEmpty()) {
            return (FilterSet) filterSets.get(0);
        }
        return null;
    }

    private boolean isCollected(FilterBean bean) {
        return indexOfFilter(bean) >= 0;
    }

    private void loadCollectedFilters() {
        // Skipped until parsing has run. The loader is given allFilters; its result is appended to
        // collectSet, and the redraw is moved to the main thread and dropped if isUnavailable() is
        // true by then.
        if (allFilters != null) {
            CollectDataStore.load("camera", 4, allFilters, (Consumer<List>) list -> {
                collectSet.filters.addAll(list);
                ThreadUtil.runOnMain(() -> {
                    if (!isUnavailable()) {
                        refreshFilterList();
                    }
                });
            });
        }
    }

    private void loadFilters() {
        // Parsing and row building run on a worker thread; the results are published on the UI
        // thread, where every adapter change happens.
        ThreadUtil.runOnWorker(() -> {
            parseFilterSets();
            List<CameraFilterAdapter.FilterItem> filterItem = buildFilterItems();
            List<CameraFilterAdapter.FilterItem> setItem = buildSetItems();
            activity.runOnUiThread(() -> {
                // Row 0 of setItem is the COLLECT tab, so row 1 is the first real set; three
                // parsed sets give four rows and selectedSet becomes the first set.
                if (setItem.size() > 1) {
                    selectedSet = (FilterSet) setItem.get(1).data;
                }
                // Order matters: restoreSelection needs filterItems, and refreshPanel does nothing
                // until restoreSelection sets dataLoaded. A panel not shown yet keeps the lists
                // for onShow's restoreSelection.
                filterItems = filterItem;
                setItems = setItem;
                // Collected filters load even when isUnavailable() is true; the early return below
                // only leaves restoreSelection to onShow.
                loadCollectedFilters();
                if (isUnavailable()) {
                    return;
                }
                restoreSelection();
                refreshPanel();
            });
        });
    }

    private void parseFilterSets() {
        // Each sticker entry with a resource list becomes one FilterSet and each of its resources
        // one FilterBean; entries with a null list are skipped.
        List<StickerBean> stickers = StickerRepository.forPath("resource/video_filter2.json").getStickerBeans();
        List<FilterSet> sets = new ArrayList<>();
        List<FilterBean> filters = new ArrayList<>();
        for (StickerBean sticker : stickers) {
            if (sticker.getResource() != null) {
                FilterSet set = new FilterSet();
                set.name = sticker.getTitle();
                set.displayName = sticker.getTitle();
                set.displayNameCn = sticker.getTitle();
                set.displayNameTc = sticker.getTitle();
                // begin is the index of the set's first filter in the flat list; if the first set
                // holds five filters, the second set's begin is 5.
                set.begin = filters.size();
                sets.add(set);
                List<FilterBean> setFilters = new ArrayList<>();
                for (StickerBean.ResourceBean resource : sticker.getResource()) {
                    FilterBean filter = new FilterBean();
                    filter.groupName = sticker.getTitle();
                    filter.pro = resource.isPro() ? 1 : 0;
                    // name always stays the category and is the key used for matching and
                    // collection; only the display names use the localized name, falling back to
                    // the category when there is none.
                    String id = resource.getCategory();
                    if (resource.getName() != null) {
                        id = resource.getName().localize();
                    }
                    filter.name = resource.getCategory();
                    filter.displayName = id;
                    filter.displayNameCn = id;
                    filter.coverName = resource.getThumbnail();
                    filter.lutName = resource.getFilter();
                    filter.blendName = resource.getImageName();
                    filter.blendMode = BlendMode.getFilter(resource);
                    filters.add(filter);
                    setFilters.add(filter);
                }
                set.filters = setFilters;
            }
        }
        this.allFilters = filters;
        this.filterSets = sets;
    }

    /**
     * filterList shows the set tabs through setAdapter and para1List shows the filters through
     * filterAdapter; both use the same listener.
     */
    private void setupRecyclerViews() {
        this.filterAdapter.setListener(this.filterListener);
        this.setAdapter.setListener(this.filterListener);
        CenterLinearLayoutManager myLayoutManager = new CenterLinearLayoutManager(this.activity);
        myLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.binding.filterList.setLayoutManager(myLayoutManager);
        this.binding.filterList.setAdapter(this.setAdapter);
        CenterLinearLayoutManager myLayoutManager2 = new CenterLinearLayoutManager(this.activity);
        myLayoutManager2.setOrientation(RecyclerView.HORIZONTAL);
        this.binding.para1List.setLayoutManager(myLayoutManager2);
        this.binding.para1List.setAdapter(this.filterAdapter);
        // With no item animator, notifyItemChanged redraws rows without RecyclerView's default
        // change animation.
        this.binding.filterList.setItemAnimator(null);
        this.binding.para1List.setItemAnimator(null);
        this.binding.para1List.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // In group mode, keeps the set tab in step with the filter centered in the strip;
                // the collect list is not split by set, so mode 2 skips this.
                if (!EffectPanelHost.this.isCollectMode()) {
                    int centerPosition = EffectPanelHost.this.binding.para1List.findCenterItem();
                    // Row 0 is the NONE row, which belongs to no set, so the first set is shown
                    // instead.
                    if (centerPosition == 0) {
                        EffectPanelHost.this.scrollToSet(EffectPanelHost.this.firstSet());
                        return;
                    }
                    Object item = ((CameraFilterAdapter.FilterItem) EffectPanelHost.this.filterAdapter.getItems().get(centerPosition)).data;
                    if (item instanceof FilterBean) {
                        EffectPanelHost.this.scrollToSet(EffectPanelHost.this.findSetContaining((FilterBean) item));
                    }
                }
            }
        });
    }

    private void initViews() {
        // Bind adapters and recycler views
        setupRecyclerViews();
    }

    private boolean isCollectMode() {
        return this.currentMode == this.modeCollect;
    }

    private boolean isGroupMode() {
        return this.currentMode == this.modeGroup;
    }

    private void selectFilter(FilterBean filterBean) {
        // User picks are logged with the filter's name and applied with manual set to true, which
        // later shows the name hint.
        EventLogger.logBeautyCamera("美颜相机_滤镜_" + filterBean.name);
        applyFilterOrDownload(filterBean, true);
    }

    private void applyFilterOrDownload(FilterBean filter, boolean manual) {
        // Ignores null and the already active instance. pendingFilter is set before the download
        // check so the newest request wins; a filter whose download is in progress is otherwise
        // left alone.
        if (filter != null && filter != this.filterManager.getFilter()) {
            pendingFilter = filter;
            if (filter.downloadState != DownloadState2.ING) {
                if (FilterDownloadUtils.isFilterDownloaded(filter)) {
                    setCurrentFilter(filter, manual);
                    return;
                }
                // Not on disk yet: the download callback carries manual so the eventual apply
                // matches this request, and the row is redrawn and scrolled to.
                FilterDownloadUtils.downloadFilterFiles(filter, new FilterDownloadCallback(this, filter, manual));
                int position = this.filterAdapter.indexOfItem(filter);
                this.filterAdapter.notifyItemChanged(position);
                scrollToFilter(filter);
            }
        }
    }

    private void refreshFilterList() {
        // In mode 2 the row list mirrors collectSet, so it is rebuilt; in mode 1 only the marks on
        // existing rows need redrawing.
        if (isCollectMode()) {
            refreshItems();
        } else {
            this.filterAdapter.refreshSelection();
        }
    }

    private void updateIntensityVisibility() {
        setResetEnabled(this.filterManager.getFilter() != null);
    }

    private void refreshItems() {
        refreshAdapterData();
        updateEmptyView();
    }

    private void updateIntensityUi() {
        if (!isUnavailable()) {
            // The host's seek control is always disabled here; with no filter host.show() is
            // called, otherwise host.hide() and the slider is set to the stored intensity.
            host.setSeekEnabled(false);
            if (this.filterManager.getFilter() == null) {
                host.show();
                return;
            }
            host.hide();
            host.setSeekProgress(this.filterManager.getIntensity());
        }
    }

    private void refreshFilterState() {
        // onRefresh runs even when isUnavailable() is true; the updates after it do not.
        onRefresh();
        if (!isUnavailable()) {
            updateIntensityUi();
            updateIntensityVisibility();
            scrollToFilter(this.filterManager.getFilter());
        }
    }

    private void clearFilter() {
        setCurrentFilter(null, false);
    }

    private void scrollToFilter(FilterBean bean) {
        scrollToFilterPosition(bean, false);
    }

    private void scrollToFilterPosition(FilterBean bean, boolean force) {
        if (!isUnavailable()) {
            // A null filter targets row 0, the NONE row; a filter not in the current list gives -1
            // and no scroll.
            int index = 0;
            if (bean != null) {
                index = this.filterAdapter.indexOfItem(bean);
            }
            if (index >= 0) {
                int currentPosition = this.binding.para1List.findCenterItem();
                // Stops any running scroll so it does not carry the strip past the new target.
                this.binding.para1List.stopScroll();
                // Far targets jump instead of animating: centered at row 3, target 20 differs by
                // 17 > 7 and jumps with scrollToMid, target 8 differs by 5 and scrolls smoothly;
                // force always jumps.
                if (Math.abs(currentPosition - index) > 7 || force) {
                    this.binding.para1List.scrollToMid(index);
                } else {
                    this.binding.para1List.smoothScrollToPosition(index);
                }
            }
        }
    }

    /**
     * Set the selected filter and update the UI.
     *
     * @param newFilter        The new filter to apply, or null to clear.
     * @param fromUserSelection True if the change was initiated by user interaction (e.g., click),
     *                         false if set programmatically or from state restoration.
     */
    private void setCurrentFilter(FilterBean newFilter, boolean fromUserSelection) {
        if (newFilter == this.filterManager.getFilter()) {
            return;
        }

        // The old row is redrawn before the store changes and the new row after, so both the
        // previously checked and the newly checked rows update.
        refreshItemAt(this.filterManager.getFilter());
        this.filterManager.setFilter(newFilter);
        refreshItemAt(this.filterManager.getFilter());

        if (newFilter == null) {
            // Clearing ends here with the cleared-filter hint, before the intensity default and
            // applyAndSave below.
            clearSelectedFilter();
            showHint(getResString(2131887167));
            return;
        }

        // An intensity of 0 is treated as unset and becomes 80; restoreSelection copies the stored
        // intensity in first, so a stored 0 also becomes 80.
        if (newFilter.intensityPro == 0) {
            newFilter.intensityPro = 80;
        }
        onFilterApplied(newFilter);
        refreshFilterState();

        // Taps and cycling both reach here through selectFilter with true and show the name;
        // restores pass false.
        if (fromUserSelection) {
            showHint(this.filterManager.getFilter().getDisplayName());
        }

        applyAndSave();
    }

    private void scrollToSet(FilterSet set) {
        // Only acts on a change of tab. Near targets animate and far ones jump: centered at tab 2,
        // tab 4 is 2 away (< 5) and scrolls smoothly, tab 9 is 7 away and jumps with scrollToMid.
        if (this.selectedSet != set) {
            int currentPosition = this.binding.filterList.findCenterItem();
            int index = this.setAdapter.indexOfItem(set);
            boolean isScrolling;
            if (Math.abs(currentPosition - index) < 5) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }
            FilterSet oldSelect = this.selectedSet;
            this.selectedSet = set;
            // Redraws both the old and new tab so the highlight moves.
            this.setAdapter.refreshItems(oldSelect, this.selectedSet);
            if (isScrolling) {
                this.binding.filterList.smoothScrollToPosition(index);
            } else {
                this.binding.filterList.scrollToMid(index);
            }
        }
    }

    public static void onFilterDownloadCallback(EffectPanelHost panel, FilterBean bean, boolean manual, String url,
            long currentSize, long totalSize, DownloadState2 state) {
        // Download callbacks may arrive on another thread, so the result is handed to the main
        // thread; url and the byte counts are not used.
        ThreadUtil.runOnMain(() -> panel.onDownloadResult(state, bean, manual));
    }

    private void clearSelectedFilter() {
        this.filterManager.setFilter(null);
        refreshFilterState();
    }

    private void restoreSelection() {
        // Runs once, and only after loadFilters has published the rows; it is called from both the
        // load and onShow, so the first call with data wins and later calls do nothing.
        if (!this.dataLoaded && this.filterItems != null) {
            this.dataLoaded = true;
            refreshAdapterData();
            this.setAdapter.setItems(this.setItems);
            if (this.filterManager.getFilter() != null) {
                // The stored filter is mapped to this load's instance and given the stored
                // intensity before it is applied, with manual false so no name hint shows; filters
                // not on disk go through the download path.
                FilterBean restored = findMatchingFilter(this.filterManager.getFilter());
                if (restored != null) {
                    restored.intensityPro = this.filterManager.getIntensity();
                    if (FilterDownloadUtils.isFilterDownloaded(restored)) {
                        setCurrentFilter(restored, false);
                    } else {
                        applyFilterOrDownload(restored, false);
                    }
                }
            }
        }
    }

    private void toggleCollect(FilterBean filter) {
        // Presence is tested by name; a new entry goes to the front, so the newest collected
        // filter is listed first.
        if (indexOfFilter(filter) >= 0) {
            this.collectSet.filters.remove(filter);
            EventLogger.logResourceKeyValue("相机_滤镜_取消收藏", "photoeditor");
        } else {
            this.collectSet.filters.add(0, filter);
            CameraFilterAdapter cameraFilterAdapter = this.filterAdapter;
            // Redraws just that row with payload 2, a partial update passed to the adapter instead
            // of a full rebind.
            cameraFilterAdapter.notifyItemChanged(cameraFilterAdapter.indexOfItem(filter), 2);
            EventLogger.logResourceKeyValue("相机_滤镜_收藏", "photoeditor");
        }
        // The whole list is saved after every toggle, then the strip is refreshed.
        CollectDataStore.save("camera", 4, this.collectSet.filters);
        refreshFilterList();
    }

    private void updateEmptyView() {
        // Only the collect view can be empty; then the title text replaces the list, and INVISIBLE
        // keeps both views' layout space.
        if (isGroupMode() || !this.collectSet.filters.isEmpty()) {
            this.binding.titleText.setVisibility(View.INVISIBLE);
            this.binding.para1List.setVisibility(View.VISIBLE);
            return;
        }
        this.binding.titleText.setVisibility(View.VISIBLE);
        this.binding.para1List.setVisibility(View.INVISIBLE);
    }

    private void refreshAdapterData() {
        // Mode 2 rows are rebuilt from collectSet on every call; mode 1 reuses the list built at
        // load.
        if (isCollectMode()) {
            this.filterAdapter.setItems(buildCollectItems());
        } else {
            this.filterAdapter.setItems(this.filterItems);
        }
    }

    private void refreshItemAt(Object filter) {
        // A null filter means the NONE row at position 0; a filter not in the list is ignored.
        if (!isUnavailable()) {
            if (filter == null) {
                this.filterAdapter.notifyItemChanged(0);
                return;
            }
            int index = this.filterAdapter.indexOfItem(filter);
            if (index >= 0) {
                this.filterAdapter.notifyItemChanged(index);
            }
        }
    }

    private List buildCollectItems() {
        // Collected rows have no NONE row, so row i holds collectSet.filters[i].
        List<CameraFilterAdapter.FilterItem> items = new ArrayList<>();
        for (int i = 0; i < this.collectSet.filters.size(); i++) {
            items.add(new CameraFilterAdapter.FilterItem(CameraFilterAdapter.FilterItemType.FILTER, this.collectSet.filters.get(i)));
        }
        return items;
    }

    private CameraFilterAdapter.FilterItem toFilterItem(FilterBean filter) {
        // onDownloadResult builds a fresh item with this and tests items.contains, so that check
        // relies on FilterItem equality.
        return new CameraFilterAdapter.FilterItem(CameraFilterAdapter.FilterItemType.FILTER, filter);
    }

    private List buildFilterItems() {
        List<CameraFilterAdapter.FilterItem> items = new ArrayList<>();
        // The NONE row shifts every filter by one: allFilters[i] sits at row i + 1.
        items.add(new CameraFilterAdapter.FilterItem(CameraFilterAdapter.FilterItemType.NONE));
        for (int i = 0; i < this.allFilters.size(); i++) {
            items.add(toFilterItem((FilterBean) this.allFilters.get(i)));
        }
        return items;
    }

    private List buildSetItems() {
        List<CameraFilterAdapter.FilterItem> items = new ArrayList<>();
        // The COLLECT row sits at index 0, so set i is at row i + 1; this call also creates a new
        // empty collectSet.
        items.add(new CameraFilterAdapter.FilterItem(CameraFilterAdapter.FilterItemType.COLLECT, createCollectSet()));
        for (int i = 0; i < this.filterSets.size(); i++) {
            items.add(new CameraFilterAdapter.FilterItem(CameraFilterAdapter.FilterItemType.GROUP, this.filterSets.get(i)));
        }
        return items;
    }

    public void onDownloadResult(DownloadState2 downloadState, FilterBean bean, boolean manual) {
        // Results are ignored until the rows exist and unless the filter is in the list currently
        // shown.
        if (bean != null && downloadState != null && this.dataLoaded
                && this.filterAdapter.items.contains(toFilterItem(bean))) {
            if (downloadState == DownloadState2.SUCCESS) {
                // Success counts only once the files are confirmed present, and the filter is
                // applied only if it is still the latest request.
                if (FilterDownloadUtils.isFilterDownloaded(bean)) {
                    bean.downloadState = downloadState;
                    refreshItemAt(bean);
                    if (bean == this.pendingFilter) {
                        setCurrentFilter(bean, manual);
                        return;
                    }
                }
            } else if (downloadState == DownloadState2.FAIL) {
                bean.downloadState = downloadState;
                ToastUtil.show(this.activity.getString(2131887153));
                refreshItemAt(bean);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131558818;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        this.binding = PanelCameraFilterBinding.bind(this.root);
        initViews();
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Covers a load that finished while isUnavailable() was true; both strips are then redrawn
        // in full.
        restoreSelection();
        this.filterAdapter.notifyDataSetChanged();
        this.setAdapter.notifyDataSetChanged();
        this.setTabListener(this.navigationListener);
        this.setBarListener(this.intensityListener);
        this.setResetAction(this.backButtonListener);
        // An empty collect view falls back to the first set before the filter state is refreshed.
        selectDefaultGroup();
        refreshFilterState();
        // Posted so it runs after this show pass, forcing a jump to the active filter's row or the
        // NONE row.
        this.binding.para1List.post(
                () -> scrollToFilterPosition(this.filterManager.getFilter(), true)
        );
        this.refreshPanel();
    }

    @Override
    public void onPause() {
        super.onPause();
        RecyclerView.Adapter<?> adapter = this.filterAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handle state changes by triggering the same actions as the navigation buttons.
     */
    @Override
    public void onStateChange(int previousState) {
        // State 2 steps back and state 3 forward through the navigator; other values are ignored.
        if (previousState == 2) {
            this.navigationListener.canGoPrevious();
        } else if (previousState == 3) {
            this.navigationListener.canGoNext();
        }
    }

    /**
     * Ensure panel refresh updates the UI if data is already loaded.
     */
    public void refreshPanel() {
        if (this.dataLoaded) {
            refreshActivity();
        }
    }

    /**
     * Cycle to previous or next filter.
     * 
     * @param delta +1 for next filter, -1 for previous filter
     * @return true if cycling was successful, false otherwise
     */
    public boolean cycleFilter(int delta) {
        // Nothing to cycle before the rows exist, or when the active filter is not in the current
        // list.
        if (!this.dataLoaded) {
            return false;
        }

        int position = this.filterAdapter.indexOfItem(this.filterManager.getFilter());
        List<CameraFilterAdapter.FilterItem> items = this.filterAdapter.getItems();
        if (position < 0 || items == null || items.isEmpty()) {
            return false;
        }

        // Wraps around: in mode 1 with NONE plus 10 filters (size 11), row 10 with +1 gives (10 +
        // 1 + 11) % 11 = 0, the NONE row, and row 0 with -1 gives 10.
        position = (position + delta + items.size()) % items.size();
        if (position < 0) {
            return false;
        } else {
            Object dataItem = items.get(position).data;
            // Filter rows go through selectFilter, which logs and applies with the name hint; the
            // NONE row clears the filter.
            if (dataItem instanceof FilterBean) {
                selectFilter((FilterBean) dataItem);
            } else {
                setCurrentFilter(null, false);
            }
            return true;
        }
    }

    @Override
    protected String getTabName() {
        return "滤镜";
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
    }
}
