/*
 * Runs the photo filter editing screen, where a horizontal filter list grouped into packs is kept
 * in step with a category menu, and a GL texture view renders the chosen filter at the strength
 * set by the seek bar. onCreate binds the views, switches StickerManager to the filter resources,
 * builds both lists, then preselects a filter named by the launching intent. scrollBeans maps each
 * pack to a span of list positions, so menu taps jump the list and user scrolling moves the menu
 * highlight. ignoreScroll and lastScrollTime stop jumps made in code from feeding back into the
 * menu. The pro and insUnlock states are rechecked after each selection, and saving logs usage and
 * marks step 11 in PageCache.
 */
package com.welnolix.perfectme.activity.gledit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.edit.ResourceActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.adapter.FilterAdapter;
import com.welnolix.perfectme.adapter.MenuAdapter;
import com.welnolix.perfectme.bean.ScrollBean;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.data.StickerManager;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.helper.StickerThumbCache;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.ToastHelper;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFilterTouchView;
import com.welnolix.perfectme.view.texture.FilterTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * GL滤镜编辑页
 */
public class GLFilterActivity extends GLBasicsEditActivity {

    /**
     * GL surface that renders the photo with the current filter; touchView sits over it, and the
     * seek bar sets its strength.
     */
    @BindView(R.id.texture_view)
    FilterTextureView textureView;
    @BindView(R.id.mRvFilter)
    RecyclerView mRvFilter;
    @BindView(R.id.mRvMenu)
    RecyclerView mRvMenu;
    @BindView(R.id.touchView)
    GLFilterTouchView touchView;
    @BindView(R.id.tv_debug_export)
    TextView tvDebugExport;
    @BindView(R.id.seekbar)
    BidirectionalSeekBar seekBar;
    @BindView(R.id.icon_left)
    ImageView iconLeft;

    private FilterAdapter filterAdapter;
    private MenuAdapter menuAdapter;

    /**
     * One range of filter-list positions per pack, in getStickers order, running from getFrom up
     * to but not including getTo; it is indexed by pack, so menu positions must be shifted by 1 or
     * 2 before a lookup.
     */
    private List<ScrollBean> scrollBeans = new ArrayList<>();
    /**
     * Set before a list jump made in code, so the next onScrolled call clears it instead of
     * re-syncing the menu.
     */
    private boolean ignoreScroll;
    /**
     * Time of the last swipe-driven jump in scrollToFilter; onScrolled skips menu syncing for 500
     * ms after it.
     */
    private long lastScrollTime;

    private List<String> menuNames = new ArrayList<>();

    private CenterLinearLayoutManager layoutManager;
    /** 外部功能入口选中滤镜后，首次回调时先跳转到该位置附近，之后置false */
    private boolean pendingFuncScroll = false;
    /** Opened with intent_data: done then opens the upgrade page for a locked filter and saves the photo. */
    private boolean useLongDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DensityUtil.dpToPx(12f);

        // The layout is set and ButterKnife bound before super.onCreate runs, so the bound fields
        // already hold their views when the base class's onCreate executes.
        setContentView(2131558463);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        touchView.setBaseSurface(textureView);

        // Must come before setupFilterList, which reads titles, packs and resources from the
        // shared StickerManager.
        StickerManager.getDefault().switchResource("resource/filter.json");

        useLongDelay = getIntent().getBooleanExtra("intent_data", false);

        // When the backup bitmap has no size, this finishes the activity and returns before
        // filterAdapter is created, which is why selectFilterFromIntent checks it for null.
        setupFilterList();

        selectFilterFromIntent();

        // Receives ThumbReadyEvent in onFilterThumbEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        logEvent("album_model_filter");
        EventLogger.logConcatenated("FilterEdit", "Filter");
    }

    /**
     * 根据外部功能入口传入的 func_param 参数，选中 category 匹配的滤镜。
     */
    private void selectFilterFromIntent() {
        StickerThumbCache.getInstance().prepareCachedBitmap();

        String filterName = getIntent().getStringExtra("func_param");
        if (TextUtils.isEmpty(filterName) || filterAdapter == null) return;

        // The first filter whose category equals func_param wins; if none matches, nothing is
        // selected.
        for (int i = 0; i < filterAdapter.filters.size(); i++) {
            if (TextUtils.equals(filterAdapter.filters.get(i).getCategory(), filterName)) {
                // 标记：选中回调时先跳转到该位置附近
                pendingFuncScroll = true;
                // The adapter position is the list index plus one, as position 0 holds the item
                // ahead of the filters; a match at index 4 selects position 5.
                int item = i + 1;
                filterAdapter.selectFilter(item);
                handleInsUnlock(filterAdapter.filters.get(i));
                return;
            }
        }
    }

    /**
     * Wires the filter list, category menu, seek bar and swipe view to each other; it returns
     * early, skipping all of that, when there is no photo to edit.
     */
    private void setupFilterList() {
        menuNames.addAll(StickerManager.getDefault().getTitles());
        refreshHistoryMenu();

        layoutManager = new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvFilter.setLayoutManager(layoutManager);

        // An empty backup bitmap leaves nothing to filter, so the user gets a toast and is sent to
        // MainActivity.
        if (PageCache.getInstance().getBackupBitmap().getWidth() <= 0 || PageCache.getInstance().getBackupBitmap().getHeight() <= 0) {
            ToastHelper.INSTANCE.showTextRes(2131886815);
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // Without an item animator, the selection and thumbnail updates redraw in place.
        mRvFilter.setItemAnimator(null);
        filterAdapter = new FilterAdapter(this, new FilterAdapter.FilterListener() {
            @Override
            public void onFilterSelected(StickerBean.ResourceBean filter, int index) {
                // The first flag is true while a further filter exists past the selection: the
                // last filter sits at size-1 with a placeholder item and at size without one. The
                // second flag is true off position 0. For example, 20 filters and no placeholder
                // with position 20 selected give false, true.
                touchView.setSwitchFlags(filterAdapter.hasPlaceholderItem() ? filterAdapter.selectedPosition < filterAdapter.filters.size() - 1 : filterAdapter.selectedPosition < filterAdapter.filters.size(), filterAdapter.selectedPosition != 0);

                // Clears the all flag that onActivityResult sets for filters picked in
                // ResourceActivity, so onEditSaved does not log this pick as all.
                filter.setAll(false);
                applyFilter(filter);
                handleInsUnlock(filter);

                // 若是外部功能入口自动选中的滤镜，先跳转到该位置附近
                if (pendingFuncScroll && index > 3) {
                    mRvFilter.scrollToPosition(index - (3));
                    pendingFuncScroll = false;
                }
                // 点选时短距离滑动
                mRvFilter.smoothScrollToPosition(index);
            }

            @Override
            public void onFilterCleared() {
                touchView.setSwitchFlags(filterAdapter.hasPlaceholderItem() ? filterAdapter.selectedPosition < filterAdapter.filters.size() - 1 : filterAdapter.selectedPosition < filterAdapter.filters.size(), filterAdapter.selectedPosition != 0);

                hideInsUnlock();
                seekBar.setVisibility(View.INVISIBLE);
                iconLeft.setVisibility(View.INVISIBLE);
                textureView.makeCurrent();
                // Sets showEdited to false, so the texture shows the photo without any filter.
                onTouchStart();
                updateProState();
                // 点选 none 时短距离滚动到开头
                mRvFilter.smoothScrollToPosition(0);
            }
        });
        mRvFilter.setAdapter(filterAdapter);
        mRvFilter.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 用户手动拖动时清除 pendingFuncScroll
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    pendingFuncScroll = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only user scrolling syncs the menu: right after a menu jump set ignoreScroll, or
                // within 500 ms of scrollToFilter, this branch is skipped and the flag is cleared.
                if (!ignoreScroll && System.currentTimeMillis() - lastScrollTime >= 500) {
                    // 菜单停在最近使用时不随滚动切换菜单
                    if (menuAdapter.selectedPosition == 1 && StickerManager.getDefault().hasUsedResources()) {
                        return;
                    }
                    syncMenuWithScroll(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                    return;
                }
                ignoreScroll = false;
            }
        });

        // Must run before the menu listener below, which indexes scrollBeans.
        buildScrollRanges();

        mRvMenu.setLayoutManager(new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new MenuAdapter(this, menuNames, new MenuAdapter.MenuListener() {
            @Override
            public void onItemModeChanged(boolean isAllMode, int position) {
                // Recent mode shows only used resources; an existing selection collapses to
                // position 0, and no selection becomes -1.
                if (isAllMode) {
                    filterAdapter.filterMode = 1;
                    if (filterAdapter.selectedPosition > 0) {
                        filterAdapter.selectedPosition = 0;
                    } else {
                        filterAdapter.selectedPosition = -1;
                    }
                    EventLogger.log("filter_recent");
                    filterAdapter.setData(StickerManager.getDefault().getUsedResources());
                } else {
                    filterAdapter.filterMode = position;
                    // Back in pack mode, the selection is found again by thumbnail in the full
                    // list, plus one for the leading item; for a thumbnail at index 7 that is
                    // position 8, and the filter is recorded as used.
                    if (!TextUtils.isEmpty(filterAdapter.selectedThumbnail)) {
                        filterAdapter.selectedPosition = filterAdapter.indexOfThumbnail(filterAdapter.selectedThumbnail, StickerManager.getDefault().getAllResources()) + 1;
                        filterAdapter.previousPosition = filterAdapter.selectedPosition;
                        StickerBean.ResourceBean filter = StickerManager.getDefault().getAllResources().get(filterAdapter.selectedPosition - 1);
                        StickerManager.getDefault().addUsedResource(filter);
                    }
                    filterAdapter.setData(StickerManager.getDefault().getAllResources());
                    ignoreScroll = true;
                    mRvMenu.smoothScrollToPosition(position);
                    // With the history entry, menu position 3 maps to scrollBeans[1], and the list
                    // jumps so that pack's first position is at the left edge.
                    layoutManager.scrollToPositionWithOffset(scrollBeans.get(position - (StickerManager.getDefault().hasUsedResources() ? 2 : 1)).getFrom(), 0);
                }
            }

            @Override
            public void onNoneClicked() {
                // The pick comes back through onActivityResult under request code 1000.
                startActivityForResult(new Intent(GLFilterActivity.this, ResourceActivity.class)
                        .putExtra("intent_data", 2), 1000);
            }

            @Override
            public void onItemClicked(int position) {
                int packIndex;
                if (StickerManager.getDefault().hasUsedResources()) {
                    packIndex = position - 2;
                } else {
                    packIndex = position - 1;
                }
                // Menu positions that map to no pack, such as the entries ahead of the packs, are
                // ignored.
                if (packIndex >= 0 && packIndex < scrollBeans.size()) {
                    ignoreScroll = true;
                    filterAdapter.filterMode = position;
                    mRvMenu.smoothScrollToPosition(position);
                    layoutManager.scrollToPositionWithOffset(scrollBeans.get(packIndex).getFrom(), 0);
                }
            }
        });
        mRvMenu.setAdapter(menuAdapter);

        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                onUnlockChanged();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean byUser) {
                // Progress maps linearly to strength, so 80 gives 0.8; only user drags report the
                // offset change.
                textureView.setStrength(progress / 100f);
                if (byUser) {
                    onOffsetChanged(progress, seekBar.getMax());
                }
            }
        });
        // Each filter starts at 80; applyFilter resets it to the same value.
        seekBar.setProgress(80);
        seekBar.setVisibility(View.INVISIBLE);
        iconLeft.setVisibility(View.INVISIBLE);

        // The unlock prompt shows from the start unless the pro filter SKU is already unlocked.
        if (!ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.profilter")) {
            showInsUnlock();
        }

        // A swipe moves one item forward when left is true, else one back; scrollToFilter rejects
        // positions off either end.
        touchView.setCallback(left -> scrollToFilter(left ? filterAdapter.selectedPosition + 1 : filterAdapter.selectedPosition - 1));

        // Kept hidden; when clicked, it exports the rendered image under the selected filter's
        // thumbnail name, in an export folder in app storage, and does nothing at position 0.
        tvDebugExport.setVisibility(View.GONE);
        tvDebugExport.setOnClickListener(v -> {
            try {
                int i = filterAdapter.getSelectedPosition();
                if (i <= 0) return;
                mainDialog.show();
                StickerBean.ResourceBean filter = filterAdapter.getFilters().get(i - 1);
                String path = getExternalFilesDir("").getAbsolutePath() + "/export/" + filter.getThumbnail();
                textureView.postToRenderThread((Runnable) () -> textureView.captureBitmap(src -> {
                    // Scales so the shorter side becomes 120 px: 1080 x 1920 gives a factor of
                    // 0.111 and a 120 x 213 bitmap.
                    float scale = 120f / Math.min(src.getWidth(), src.getHeight());
                    Bitmap result = Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale), (int) (src.getHeight() * scale), false);
                    BitmapUtils.recycleBitmap(src);
                    BitmapUtils.saveBitmapToFile(result, path);
                    BitmapUtils.recycleBitmap(result);
                    // Capture runs on the render thread, so the dialog and toast are handed back
                    // to the UI thread.
                    runOnUiThread(() -> {
                        mainDialog.dismiss();
                        ToastUtil.showToast("成功导出  " + path);
                    });
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        filterAdapter.notifyDataSetChanged();
        if (textureView != null) {
            // Rebinds every row and requests a redraw of the texture.
            textureView.postFaceUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the thumbnail cache and drops the EventBus registration made in onCreate.
        StickerThumbCache.getInstance().reset();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterThumbEvent(StickerThumbCache.ThumbReadyEvent event) {
        // 刷新缩略图对应的 item
        List<StickerBean.ResourceBean> filters = filterAdapter.getFilters();
        if (filters == null || event.bean == null) {
            return;
        }
        // Matches the event's bean against the current list, which is the recent list or the full
        // list depending on the menu mode.
        int i = filters.indexOf(event.bean);
        if (i < 0) return;

        // Without a placeholder item, the list index is shifted by one to skip position 0; payload
        // 1 asks for a partial rebind of that row.
        if (!filterAdapter.hasPlaceholderItem()) {
            i += 1;
        }

        filterAdapter.notifyItemChanged(i, 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && textureView != null) {
            // Surface release runs on the render thread, and the rows are rebound each time focus
            // returns.
            textureView.postToRenderThread((Runnable) () -> textureView.releaseSurfaces());
            filterAdapter.notifyDataSetChanged();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Nullable
    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_滤镜"};
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    @Override
    public void onTouchStart() {
        // While a touch is held, the photo shows without the filter; onTouchEnd restores it, and
        // each change requests a redraw.
        textureView.showEdited = false;
        textureView.postFaceUpdate();
    }

    @Override
    public void onTouchEnd() {
        textureView.showEdited = true;
        textureView.postFaceUpdate();
    }

    /**
     * The prompt hides when the filter has no insUnlock key, the pro SKU is unlocked or
     * click_ins_unlock is set; otherwise the filter is kept as stickerResource for
     * refreshUnlockState.
     */
    private void handleInsUnlock(StickerBean.ResourceBean filter) {
        if (TextUtils.isEmpty(filter.getInsUnlock()) || ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.profilter") || PerfectMePrefs.sharedPreferences.getBoolean("click_ins_unlock", false)) {
            hideInsUnlock();
        } else {
            stickerResource = filter;
            stickerResource.setInsEventType("filter");
            animateInsUnlock();
        }
    }

    private void scrollToFilter(int position) {
        // Valid positions run from 0 to size-1 with a placeholder item and from 0 to size without
        // one; with 20 filters and no placeholder, 21 is rejected.
        if (!((filterAdapter.hasPlaceholderItem() && filterAdapter.filters.size() > position || !filterAdapter.hasPlaceholderItem() && filterAdapter.filters.size() >= position) && position >= 0))
            return;

        ignoreScroll = true;
        lastScrollTime = System.currentTimeMillis();
        // Offsets the item so it sits near mid-screen: a 1080 px screen at density 3 gives 540 -
        // 144 = 396 px.
        layoutManager.scrollToPositionWithOffset(position, ScreenUtil.getScreenWidth() / 2 - DensityUtil.dpToPx(48f));
        filterAdapter.selectFilter(position);

        // onScrolled is muted by ignoreScroll and the 500 ms window, so the menu is synced here
        // directly.
        if (!filterAdapter.hasPlaceholderItem()) {
            syncMenuWithScroll(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
        }
    }

    /**
     * Maps a pack index to a menu position, adding 2 when the history entry exists and 1
     * otherwise, so pack 0 becomes 2; it does nothing if that item is already selected.
     */
    public void selectMenuItem(int packIndex) {
        int position = StickerManager.getDefault().hasUsedResources() ? packIndex + 2 : packIndex + 1;
        if (position == menuAdapter.selectedPosition) return;
        menuAdapter.selectedPosition = position;
        mRvMenu.smoothScrollToPosition(position);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the strength controls at 80 and renders the filter, then records it as used only when
     * the adapter has no placeholder item.
     */
    public void applyFilter(StickerBean.ResourceBean filter) {
        seekBar.setVisibility(View.VISIBLE);
        iconLeft.setVisibility(View.VISIBLE);
        seekBar.setProgress(80);

        textureView.showEdited = true;
        textureView.setFilter(filter);

        if (!filterAdapter.hasPlaceholderItem()) {
            StickerManager.getDefault().addUsedResource(filter);
        }
        // The first use can add the history entry, so the menu is rechecked after each apply.
        refreshHistoryMenu();

        updateProState();
    }

    /**
     * For packs of 10 and 8 items, this yields 0 to 11, covering the leading position 0, and 11 to
     * 19. Ranges are appended, so it must run only once.
     */
    public void buildScrollRanges() {
        List<StickerBean> packs = StickerManager.getDefault().getStickers();
        int from = 0;
        for (int i = 0; i < packs.size(); i++) {
            StickerBean pack = packs.get(i);
            scrollBeans.add(new ScrollBean(from, from + pack.getResource().size() + (i == 0 ? 1 : 0)));
            from = scrollBeans.get(scrollBeans.size() - 1).getTo();
        }
    }

    public void refreshHistoryMenu() {
        // Acts at most once: the first time used resources exist while the history title is still
        // missing from the menu.
        if (menuNames.contains("sticker_icon_history") || !StickerManager.getDefault().hasUsedResources())
            return;

        menuNames.clear();
        menuNames.addAll(StickerManager.getDefault().getTitles());

        // Moves the selection by one to match the offset of 2 instead of 1 used once used
        // resources exist, keeping the same pack highlighted.
        menuAdapter.selectedPosition++;
        filterAdapter.filterMode = menuAdapter.selectedPosition;
        menuAdapter.setData(menuNames);
    }

    @Override
    public void clickBack() {
        EventLogger.log("FilterEditFilter_back");
    }

    @Override
    protected void clickUndo() {

    }

    @Override
    protected void clickRedo() {

    }

    @Override
    public void clickDone() {
        // When opened with intent_data and a pro-locked filter is selected, done goes straight to
        // the upgrade page; otherwise the pro check is given the SKU only if the filter is locked.
        if (useLongDelay && filterAdapter.isSelectedProLocked()) {
            initUnlockTitles();
            UpgradeProActivity.launchSimple(GLFilterActivity.this, "type", new ArrayList<>(Collections.singleton(PurchaseItem.FILTER.getName())));
        } else {
            checkProAccess(textureView, filterAdapter.isSelectedProLocked() ? "com.welnolix.perfectme.profilter" : null, new ArrayList<>(Collections.singleton(PurchaseItem.FILTER.getName())), 11, null);
        }
    }

    @Override
    public void refreshUnlockState() {
        showCollegeEntry("com.welnolix.perfectme.profilter", null);
        // After an insUnlock, its key is stored in preferences and resources with the same key are
        // unlocked.
        if (insUnlocked && stickerResource != null && !TextUtils.isEmpty(stickerResource.getInsUnlock())) {
            PerfectMePrefs.editor.putString("click_ins_unlock_key", stickerResource.getInsUnlock()).apply();

            StickerManager.unlockMatchingResources(stickerResource);
        }
        if (ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.stickerspack")) {
            hideInsUnlock();
        }
        // Posted to the UI thread; onInsUnlocked rechecks its own guards there.
        ThreadUtil.runOnUiThread(this::onInsUnlocked);
    }

    private void onInsUnlocked() {
        // Clearing insUnlocked means the log and toast happen only once per unlock.
        if (isDestroyed() || !insUnlocked || stickerResource == null || TextUtils.isEmpty(stickerResource.getInsUnlock())) return;
        insUnlocked = false;
        EventLogger.log("ins_filter_" + stickerResource.getInsUnlock() + "_unlock");
        ToastUtil.showText(getString(2131887312));
        updateUnlockPath(null);
        filterAdapter.notifyDataSetChanged();
        updateProState();
    }

    public void updateProState() {
        // The unlock path tracks whether the selected filter is pro-locked.
        updateUnlockPathIf(filterAdapter.isSelectedProLocked(), "com.welnolix.perfectme.profilter");
    }

    @Override
    public void prepareUpgrade() {
        setUnlockItems(new ArrayList<>(Collections.singleton(PurchaseItem.FILTER.getName())));
    }


    @Override
    protected void onFirstFocus() {

    }

    @Override
    public void onEditSaved() {
        logEvent("album_model_filter_done");
        if (filterAdapter.isSelectedProLocked()) {
            logEvent("album_model_filterpro_done");
        }
        EventLogger.logConcatenated("FilterEdit", "Filter_done");
        if (filterAdapter.getSelectedFilter() != null) {
            EventLogger.logResourceUseNamed("done", "filter", "", filterAdapter.getSelectedFilter().getThumbnail().replace(".png",""));
        }
        if (filterAdapter.getSelectedFilter() != null && !TextUtils.isEmpty(filterAdapter.getSelectedFilter().getCategory())) {
            EventLogger.logRaw("安卓资源使用", filterAdapter.getSelectedFilter().getCategory().replaceAll(" ","_") + "_done");
        }
        // Filters flagged all, from ResourceActivity, or add get their own usage event.
        if (filterAdapter.getSelectedFilter() != null && (filterAdapter.getSelectedFilter().isAll() || filterAdapter.getSelectedFilter().isAdd())) {
            EventLogger.logResourceUseEvent("done", filterAdapter.getSelectedFilter().isAll() ? "all" : "add", "filter", filterAdapter.getSelectedFilter().getThumbnail());
        }
        // Marks the filter step, index 11, as done; clickDone passes the same value.
        PageCache.getInstance().stepCounts[11] = 1;

        // When opened with intent_data, the backup bitmap is also saved as a JPEG.
        if (useLongDelay) {
            Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
            BitmapUtils.saveJpegBitmap(MyApplication.appContext, bitmap, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a pick returned from ResourceActivity, with 1000 as both request and result code,
        // is handled.
        if (requestCode == 1000 && resultCode == 1000) {
            StickerBean.ResourceBean newFilter = (StickerBean.ResourceBean) data.getSerializableExtra("intent_data");
            if (newFilter == null) return;

            newFilter.setAll(true);
            // If the menu shows recent items, it switches to position 2 and reloads the full list,
            // so the picked filter can be found there.
            if (menuAdapter.selectedPosition == 1 && StickerManager.getDefault().hasUsedResources()) {
                menuAdapter.selectedPosition = 2;
                filterAdapter.filterMode = menuAdapter.selectedPosition;
                // The selection is the picked thumbnail's index in the full list plus one for the
                // leading item.
                filterAdapter.selectedPosition = filterAdapter.indexOfThumbnail(newFilter.getThumbnail(), StickerManager.getDefault().getAllResources()) + 1;
                StickerManager.getDefault().addUsedResource(newFilter);
                filterAdapter.setData(StickerManager.getDefault().getAllResources());
            } else {
                filterAdapter.selectedPosition = filterAdapter.indexOfThumbnail(newFilter.getThumbnail(), StickerManager.getDefault().getAllResources()) + 1;
            }
            filterAdapter.applyFilter(newFilter, filterAdapter.selectedPosition);

            mRvFilter.scrollToPosition(filterAdapter.selectedPosition);
            mRvFilter.scrollBy(1,0);
        }
    }

    /**
     * Finds the visible item whose center is nearest the list's horizontal center, falling back to
     * the middle visible position, then highlights the pack whose range holds it. For example,
     * with items 12 to 16 visible and 14 nearest the center, a pack spanning 11 to 19 is chosen.
     */
    private void syncMenuWithScroll(int first, int last) {
        // 首项可见时直接选中第一个菜单项
        if (first == 0) {
            selectMenuItem(0);
            return;
        }

        float screenCenter = mRvFilter.getWidth() / 2f;
        float minDistance = mRvFilter.getWidth();
        int centerItem = (first + last) / 2;

        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder holder = mRvFilter.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;

            float itemCenter = holder.itemView.getX() + holder.itemView.getWidth() / 2f;
            float distance = Math.abs(itemCenter - screenCenter);

            if (distance < minDistance) {
                minDistance = distance;
                centerItem = i;
            }
        }

        for (int i = 0; i < scrollBeans.size(); i++) {
            if (scrollBeans.get(i).getFrom() > centerItem || scrollBeans.get(i).getTo() <= centerItem)
                continue;
            selectMenuItem(i);
            return;
        }
    }
}
