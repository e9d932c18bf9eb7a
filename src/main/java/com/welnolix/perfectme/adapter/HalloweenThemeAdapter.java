/*
 * Lays out a themed featured page in a staggered grid as one flat list: a banner row at position
 * 0, then, for each FeaturedGroup, a numbered title row followed by its items. getItemCount,
 * getItemViewType and findPosition walk the groups in the same way. They turn an adapter position
 * into a banner, a title (group index with -1) or an item (group index and item index), and the
 * view type decides which holder is created. Banner and title rows force themselves to full span,
 * while each item takes one column whose width matches the insets that ItemDecoration adds. All
 * clicks go to one HalloweenClickListener, which is read at click time.
 */
package com.welnolix.perfectme.adapter;

import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.FeaturedItem;
import com.welnolix.perfectme.bean.featured.HalloweenFeaturedItem;
import com.welnolix.perfectme.config.FeaturedDataManager;
import com.welnolix.perfectme.databinding.ItemHalloweenFeaturedHeadBinding;
import com.welnolix.perfectme.databinding.ItemHalloweenFeaturedItemBinding;
import com.welnolix.perfectme.databinding.ItemHalloweenFeaturedTitleBinding;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.RatioUtil;
import com.welnolix.perfectme.view.container.ContainerHolder;

import java.util.List;

public class HalloweenThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FeaturedGroup<HalloweenFeaturedItem>> groups;

    @Override
    public int getItemCount() {
        // With groups of 3 and 2 items the count is 1 + (1 + 3) + (1 + 2) = 8.
        if (groups == null) return 0;
        //表头 + 标题 + 内容
        int sum = 1;
        for (FeaturedGroup<HalloweenFeaturedItem> group : groups) {
            sum = sum + 1 + group.items.size();
        }
        return sum;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        if (groups == null) return -1;
        // Removes the banner, then subtracts each group's title and items until the position lands
        // inside a group. A remaining 0 means that group's title, and 1 to the group's size means
        // one of its items.
        position = position - 1;
        for (FeaturedGroup<HalloweenFeaturedItem> group : groups) {
            if (position == 0) {
                return 1;
            }
            if (position <= group.items.size()) {
                return 2;
            }
            position = position - 1 - group.items.size();
        }
        // Positions past the last group are typed as items; findPosition returns null for them, so
        // binding skips them.
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeaturedViewHolder) {
            Pair<Integer, Integer> value = findPosition(position);
            // An item row needs a real item index, because -1 marks a title.
            if (value == null || value.second == -1) return;
            ((FeaturedViewHolder) holder).bind(groups.get(value.first).items.get(value.second));
        } else if (holder instanceof FeaturedTitleViewHolder) {
            Pair<Integer, Integer> value = findPosition(position);
            if (value == null || value.second != -1) return;
            ((FeaturedTitleViewHolder) holder).bind(groups.get(value.first));
        } else if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bind();
        }
    }

    /**
     * A payload of 1 refreshes only an item row's compare button, without rebinding its image or
     * layout. Other payloads are ignored, and an empty payload list does a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    if ((int) payload == 1 && holder instanceof FeaturedViewHolder) {
                        Pair<Integer, Integer> value = findPosition(position);
                        if (value == null || value.second == -1) return;
                        ((FeaturedViewHolder) holder).updateCompare(groups.get(value.first).items.get(value.second));
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            ItemHalloweenFeaturedHeadBinding binding = ItemHalloweenFeaturedHeadBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new BannerViewHolder(binding);
        } else if (viewType == 1) {
            ItemHalloweenFeaturedTitleBinding binding = ItemHalloweenFeaturedTitleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new FeaturedTitleViewHolder(binding);
        } else {
            ItemHalloweenFeaturedItemBinding binding = ItemHalloweenFeaturedItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new FeaturedViewHolder(binding);
        }
    }

    public void setGroups(List<FeaturedGroup<HalloweenFeaturedItem>> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Nullable
    public Pair<Integer, Integer> findPosition(int position) {
        if (position == 0) return Pair.create(-1, -1);
        position = position - 1;
        for (int i = 0; i < groups.size(); i++) {
            FeaturedGroup group = groups.get(i);
            if (position == 0) return Pair.create(i, -1);
            if (position <= group.items.size()) return Pair.create(i, position - 1);
            position = position - 1 - group.items.size();
        }
        return null;
    }

    public void setListener(HalloweenClickListener listener) {
        this.listener = listener;
    }


    public interface HalloweenClickListener {
        void onBannerClick();

        void onItemClick(FeaturedItem featuredItem);

        void onCompareClick(FeaturedItem featuredItem);
    }


    public static class ItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The cast means this decoration is only for a StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // Only single-column items get insets: 20dp on the outer edge and 7dp towards the
            // other column, mirrored by span index. Full-span banner and title rows get no insets.
            if (!layoutParams.isFullSpan()) {
                if (layoutParams.getSpanIndex() == 0) {
                    applyLeftColumnInset(outRect);
                } else {
                    applyRightColumnInset(outRect);
                }
            }
        }

        private void applyLeftColumnInset(@NonNull Rect outRect) {
            outRect.left = DensityUtil.dp(20);
            outRect.right = DensityUtil.dp(7);
        }

        private void applyRightColumnInset(@NonNull Rect outRect) {
            outRect.left = DensityUtil.dp(7);
            outRect.right = DensityUtil.dp(20);
        }
    }

    private HalloweenClickListener listener;

    public class FeaturedTitleViewHolder extends RecyclerView.ViewHolder {
        private ItemHalloweenFeaturedTitleBinding binding;

        public FeaturedTitleViewHolder(@NonNull ItemHalloweenFeaturedTitleBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(FeaturedGroup<HalloweenFeaturedItem> group) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Titles span both columns; requestLayout makes the changed params take effect on a
            // recycled view.
            layoutParams.setFullSpan(true);
            itemView.requestLayout();

            binding.tvTitle.setText(group.title.localize());
            // The shown number is the group's 1-based index, looked up in the list on each bind.
            binding.tvNum.setText(String.valueOf(groups.indexOf(group) + 1));
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private ItemHalloweenFeaturedHeadBinding binding;

        public BannerViewHolder(@NonNull ItemHalloweenFeaturedHeadBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind() {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            itemView.requestLayout();

            // Only the back image inside the banner reports a banner click.
            binding.ivBack.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClick();
                }
            });
        }
    }

    public class FeaturedViewHolder extends RecyclerView.ViewHolder implements ContainerHolder {
        private final int itemWidth;
        private ItemHalloweenFeaturedItemBinding binding;

        public FeaturedViewHolder(@NonNull ItemHalloweenFeaturedItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Two columns with a 20dp outer inset and a 7dp inner inset per item use 54dp in
            // total, so each thumbnail gets half of the remaining screen width.
            itemWidth = (DensityUtil.screenWidth() - DensityUtil.dp(54)) / 2;
        }

        public void bind(HalloweenFeaturedItem item) {
            //调整布局
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.ivThumb.getLayoutParams();
            layoutParams.width = itemWidth;
            // The height follows the item's ratio: if parseRatio yields 0.75, a 300-pixel width
            // gives a 400-pixel height.
            layoutParams.height = (int) (layoutParams.width / RatioUtil.parseRatio(item.ratio));
            binding.ivThumb.requestLayout();

            binding.ivReplay.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCompareClick(item);
                }
            });

            binding.getRoot().setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });

            // Uses the same updateCompare as the payload path, so a full bind and a partial
            // refresh decide the button's visibility the same way.
            updateCompare(item);

            binding.ivThumb.setImage(item.getThumbRelative());
        }

        @NonNull
        @Override
        public ViewGroup get() {
            // Exposes the video container view to ContainerHolder users.
            return binding.videoHolder;
        }

        public void updateCompare(HalloweenFeaturedItem item) {
            // The compare button shows only for a compare item whose edited image and original
            // image are both downloaded; otherwise it is removed from layout.
            if (item.isCompare() && FeaturedDataManager.isDownloaded(item.getImagePath()) && FeaturedDataManager.isDownloaded(item.getOriPath())) {
                binding.ivReplay.setVisibility(View.VISIBLE);
            } else {
                binding.ivReplay.setVisibility(View.GONE);
            }

        }
    }

}
