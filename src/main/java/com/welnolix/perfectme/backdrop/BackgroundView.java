/*
 * Backdrop background picker that keeps a row of groups and a row of individual backgrounds in
 * step. Loading reads the backdrop list on a worker thread and flattens every group's resources
 * into one list with a synthetic add entry first. It then hands both lists to the adapters on the
 * main thread. Tapping a group jumps the item row to that group's first resource, and the item
 * row's position callback highlights the group that holds that position. Item taps go out through
 * Callback2, and the first background present in backdrop storage is auto-selected once loading
 * ends.
 */
package com.welnolix.perfectme.backdrop;

import analytics.events.EventLogger;

import app.util6.ThreadUtil;
import app.util7.DensityUtil;
import sticker.StickerResourcePaths;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDivideLineDecoration;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.StickerRepository;
import com.welnolix.perfectme.databinding.ViewBackdropBackgroundBinding;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackgroundView extends FrameLayout {

    /**
     * Synthetic entry with isAdd set; onItemClick recognises it by identity, not by equals.
     */
    private StickerBean.ResourceBean addBean;

    public interface Callback2 {
        void onResourceSelected(StickerBean.ResourceBean resource);

        void onAddClicked();
    }

    /**
     * Groups (StickerBean) and the flat item list (ResourceBean, add entry first). Both stay null
     * until the worker load finishes, so the methods that read resources without a null check
     * expect loading to be done.
     */
    private List stickers;
    private List resources;
    private BackgroundItemAdapter itemAdapter;
    private BackgroundGroupAdapter groupAdapter;
    private ViewBackdropBackgroundBinding binding;
    private LinearLayoutManager itemLayoutManager;
    private Callback2 callback;
    private LinearLayoutManager groupLayoutManager;
    private StickerRepository repository;

    public BackgroundView(Context context) {
        super(context);
        initView();
    }

    /**
     * onDataLoaded later fills the adapters that setupViews creates here.
     */
    private void initView() {
        binding = ViewBackdropBackgroundBinding.inflate(LayoutInflater.from(getContext()), this, true);
        loadData();
        setupViews();
    }

    private void loadData() {
        String path = "resource/backdrop.json";
        repository = StickerRepository.forPath(path);

        ThreadUtil.runOnWorker(() -> {
            // Groups are read off the main thread; the flat list only reaches the resources field
            // inside the main-thread callback.
            this.stickers = repository.getStickerBeans();
            List<StickerBean.ResourceBean> loaded = new ArrayList<>();
            this.addBean = new StickerBean.ResourceBean();
            addBean.setAdd(true);
            for (Object obj : this.stickers) {
                StickerBean sticker = (StickerBean) obj;
                List<StickerBean.ResourceBean> current = sticker.getResource();
                for (int i = 0; i < current.size(); i++) {
                    // 类别改为前两位大写字母加两位序号
                    current.get(i).setCategory(makeCategoryLabel(current.get(i).getCategory(), i));
                }
                loaded.addAll(sticker.getResource());
            }
            // The add entry goes first, so each resource's item position is shifted by one.
            loaded.add(0, addBean);
            ThreadUtil.runOnMain(() -> {
                this.resources = loaded;
                onDataLoaded();
            });
        });
    }

    /**
     * Takes up to two leading characters of flag, upper-cased, plus the 1-based index padded to
     * two digits. For example, "sky" at index 0 gives "SK01", and "x" at index 11 gives "X12". An
     * index of 99 or more gives three digits.
     */
    private String makeCategoryLabel(String flag, int index) {
        int len = flag.length() >= 2 ? 2 : flag.length();
        StringBuilder sb = new StringBuilder(flag.substring(0, len).toUpperCase());
        int number = index + 1;
        if (number < 10) {
            sb.append('0');
        }
        sb.append(number);
        return sb.toString();
    }

    private void setupViews() {
        groupAdapter = new BackgroundGroupAdapter(getContext());
        groupAdapter.setSelectListener(new BackgroundGroupAdapter.SelectListener() {
            @Override
            public void onStickerClick(StickerBean item) {
                EventLogger.logResourceKeyValue("bg_cate_" + item.getOriTitle() + "_click", "resources");
                // Puts the group's first resource at the left edge of the item row. It reads
                // get(0), so the group must not be empty.
                itemLayoutManager.scrollToPositionWithOffset(resources.indexOf(item.getResource().get(0)), 0);
            }

            @Override
            public void onSelect(int position) {
                binding.mediaList.smoothScrollToPosition(position);
            }
        });
        binding.mediaList.setAdapter(groupAdapter);
        groupLayoutManager = new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        binding.mediaList.setLayoutManager(groupLayoutManager);
        binding.mediaList.addItemDecoration(new HorizontalDecoration(3, 32, 20));


        itemAdapter = new BackgroundItemAdapter(getContext());
        binding.tabs.setAdapter(itemAdapter);
        itemLayoutManager = new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        binding.tabs.setLayoutManager(itemLayoutManager);
        binding.tabs.setItemAnimator(null);
        // Maps an item position to the group that holds it and highlights that group.
        binding.tabs.setCallback(position -> {
            int i = findTabIndex(position);
            groupAdapter.setSelectedIndex(i);
        });
        itemAdapter.setListener(new BackgroundItemAdapter.ItemListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0) {
                    // A target outside the visible range is jumped into view first, so the smooth
                    // scroll after it only covers a short distance. A negative position is a
                    // cleared selection and scrolls nothing.
                    if (position < itemLayoutManager.findFirstVisibleItemPosition() ||
                            position > itemLayoutManager.findLastVisibleItemPosition()) {
                        binding.tabs.scrollToPosition(position);
                    }
                    binding.tabs.smoothScrollToPosition(position);
                }
            }

            @Override
            public void onItemClick(StickerBean.ResourceBean item) {
                if (callback != null) {
                    // Compared by identity, so only the synthetic entry built in loadData opens
                    // the add action.
                    if (item == addBean) {
                        callback.onAddClicked();
                    } else {
                        callback.onResourceSelected(item);
                    }
                }
            }
        });

        HorizontalDivideLineDecoration itemDecoration = new HorizontalDivideLineDecoration(Collections.singletonList(1));
        itemDecoration.setColor2(0xffe6e1e3);
        itemDecoration.setLineInset(DensityUtil.dpToPx(7));
        itemDecoration.setStrokeWidth(1);
        itemDecoration.setLineHeight(DensityUtil.dpToPx(84));
        binding.tabs.addItemDecoration(itemDecoration);
        binding.tabs.addItemDecoration(new HorizontalDecoration(
                DensityUtil.dpToPx(4), DensityUtil.dpToPx(9), DensityUtil.dpToPx(10)
        ));
    }

    private int findTabIndex(int position) {
        // Position 0 (the add entry) and out-of-range positions map to the first group, and a
        // resource found in no group maps to the last group. With groups of 3 and 4 resources,
        // positions 1 to 3 give 0 and positions 4 to 7 give 1.
        if (position <= 0 || position >= resources.size()) {
            return 0;
        }
        StickerBean.ResourceBean current = (StickerBean.ResourceBean) resources.get(position);
        for (int i = 0; i < stickers.size(); i++) {
            if (((StickerBean) stickers.get(i)).getResource().contains(current)) {
                return i;
            }
        }
        return stickers.size() - 1;
    }

    private void onDataLoaded() {

        itemAdapter.setItems(resources);
        groupAdapter.setItems(stickers);
        // Auto-selection happens only if a callback was set before loading finished. It picks the
        // first non-add resource that StickerResourcePaths.existsInBackdrop accepts, and selects
        // nothing if there is none.
        if (callback != null) {
            StickerBean.ResourceBean firstAvailable = findFirstAvailableResource();
            if (firstAvailable != null) {
                callback.onResourceSelected(firstAvailable);
            }
        }
    }

    private StickerBean.ResourceBean findFirstAvailableResource() {
        for (Object res : resources) {
            StickerBean.ResourceBean r = (StickerBean.ResourceBean) res;
            if (r.isAdd()) {
                continue;
            }
            if (StickerResourcePaths.existsInBackdrop(r)) {
                return r;
            }
        }
        return null;
    }

    public StickerBean.ResourceBean findResourceByImageName(String imageName) {
        // Returns the first resource whose image name matches, compared null-safely by
        // TextUtils.equals, or null if none matches.
        for (int i = 0; i < resources.size(); i++) {
            if (TextUtils.equals(((StickerBean.ResourceBean) resources.get(i)).getImageName(), imageName)) {
                return (StickerBean.ResourceBean) resources.get(i);
            }
        }
        return null;
    }

    public void refreshItem(StickerBean.ResourceBean item) {
        // indexOf uses equals, so an item that is not in the list gives -1.
        int index = resources.indexOf(item);
        itemAdapter.notifyItemChanged(index);
    }

    public void refresh() {
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public void setSelectBackgroundItem(@Nullable StickerBean.ResourceBean resource) {
        // A null resource, a resource not in the list, and a call made before loading ends all
        // clear the selection through index -1.
        if (resource == null) {
            itemAdapter.setSelectedPosition(-1);
            return;
        }
        int index = resources == null ? -1 : resources.indexOf(resource);
        itemAdapter.setSelectedPosition(index);
    }
}
