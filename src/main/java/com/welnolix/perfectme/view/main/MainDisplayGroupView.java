/*
 * Row holder for one MainDisplayGroup: a title plus a horizontal list whose video items a
 * FeaturedController plays in turn. bindGroup sizes and fills the list. On a later message it sets
 * the controller key to the group id and starts playback from the first fully visible item.
 * getHolder, getUrl and getFilePath answer nothing for a key that is not the bound group's id. A
 * completed video moves playback to the next index, and a finished drag restarts playback when
 * nothing is playing.
 */
package com.welnolix.perfectme.view.main;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device2.EncryptUtil;

import com.welnolix.perfectme.bean.MainDisplayGroup;
import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.perfectme.databinding.ItemMainGroupBinding;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.view.playback.ContainerHolder;
import com.welnolix.perfectme.view.playback.FeaturedController;
import com.welnolix.video.view.CenterLinearLayoutManager;

public class MainDisplayGroupView extends RecyclerView.ViewHolder {
    private final ItemMainGroupBinding binding;
    private MainDisplayItemAdapter itemAdapter;
    private MainDisplayGroup group;
    private LinearLayoutManager layoutManager;
    private FeaturedController videoPreloader;
    private ItemClickListener itemClickListener;

    public MainDisplayGroupView(@NonNull View itemView) {
        super(itemView);
        binding = ItemMainGroupBinding.bind(itemView);
        initViews();
    }

    private void setupList() {
        layoutManager = new CenterLinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
        binding.itemRv.setLayoutManager(layoutManager);
        itemAdapter = new MainDisplayItemAdapter(itemView.getContext());
        binding.itemRv.setAdapter(itemAdapter);
        itemAdapter.setItemClickListener(item -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item);
            }
        });
    }

    private void setupVideo() {
        videoPreloader = new FeaturedController(itemView.getContext(), new FeaturedController.FeaturedProvider() {
            // A key differs from group.groupId when the row has been rebound to another group
            // since that key was set.
            private boolean isStaleGroup(String key) {
                return !TextUtils.equals(key, group.groupId);
            }

            @Nullable
            @Override
            public ContainerHolder getHolder(String key, int index) {
                if (isStaleGroup(key)) {
                    return null;
                }
                // The index is an itemRv adapter position. It yields null when that holder is not
                // laid out or is not a ContainerHolder.
                RecyclerView.ViewHolder holder = binding.itemRv.findViewHolderForAdapterPosition(index);
                if (!(holder instanceof ContainerHolder)) {
                    return null;
                }
                return (ContainerHolder) holder;
            }

            @Nullable
            @Override
            public String getUrl(String key, int index) {
                if (isStaleGroup(key)) {
                    return null;
                }

                // Only in-range video items give a URL. For example, with three items, index 3
                // returns null, and so does an image item at index 1.
                if (group != null && group.items != null && group.items.size() > index && group.items.get(index).isVideo()) {
                    return EncryptUtil.encryptUrl(group.items.get(index).getResRelative());
                }

                return null;
            }

            @Nullable
            @Override
            public String getFilePath(String key, int index) {
                if (isStaleGroup(key)) {
                    return null;
                }
                if (group != null && group.items != null && group.items.size() > index && group.items.get(index).isVideo()) {
                    return group.items.get(index).getResLocalPath();
                }
                return null;
            }

            @Override
            public void onCompleted(String key, int index) {
                // Chains playback, so finishing index 2 requests index 3.
                videoPreloader.playFrom(index + 1);
            }

            @Override
            public int getCount(String key) {
                if (group != null && group.items != null) {
                    return group.items.size();
                }
                return 0;
            }
        });
        videoPreloader.setVolume(ScreenUtil.dpToPx(13.0f));
    }

    private void initViews() {
        setupVideo();
        setupList();
        // The scroll listener calls updatePreload, which needs layoutManager from setupList and
        // videoPreloader from setupVideo.
        setupScroll();
    }

    private void setupScroll() {
        binding.itemRv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Set once a drag starts and kept through settling. This way an idle state reached
            // without a user drag does not restart playback.
            private boolean scrolled;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Restarts only when nothing is playing, so a video that keeps playing through
                    // the drag is not interrupted.
                    if (!videoPreloader.isPlaying() && scrolled) {
                        updatePreload();
                    }
                    scrolled = false;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolled = true;
                }
            }
        });
    }

    public void bindGroup(MainDisplayGroup group) {
        this.group = group;
        // resHeightInDp sets both the list height and, through setItemSize, each item's height.
        int itemHeight = ScreenUtil.dpToPx(group.resHeightInDp);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.itemRv.getLayoutParams();
        layoutParams.height = itemHeight;
        binding.itemRv.setLayoutParams(layoutParams);
        binding.groupName.setText(group.getShowText());
        itemAdapter.setData(group.items);
        itemAdapter.setCornerEnabled(group.needCorner);
        itemAdapter.setItemSize(itemHeight);
        // Captured so the posted task can detect that the holder was rebound to another group
        // before it ran.
        String id = group.groupId;
        binding.itemRv.post(() -> {
            if (!TextUtils.equals(id, group.groupId)) {
                return;
            }
            videoPreloader.setKey(group.groupId);
            // 数据更新可能会改变可见对象
            updatePreload();
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updatePreload() {
        // Returns RecyclerView.NO_POSITION (-1) when no item is fully visible, and that value is
        // passed to playFrom unchanged.
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        videoPreloader.playFrom(first);
    }

    public interface ItemClickListener {
        void onItemClick(MainDisplayItem item);
    }
}
