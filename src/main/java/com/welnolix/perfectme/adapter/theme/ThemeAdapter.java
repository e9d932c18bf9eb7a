/*
 * Flattens a list of featured groups into one RecyclerView sequence: a banner at position 0, then
 * for each group a title row followed by that group's items. getItemCount, getItemViewType and
 * resolvePosition walk the groups with the same arithmetic, so they must stay in step. Holders
 * come from the injected HolderFactory by view type and are bound according to their class.
 * Payload 1 refreshes only a featured cell's replay state.
 */
package com.welnolix.perfectme.adapter.theme;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.FeaturedItem;
import com.welnolix.perfectme.util.ScreenUtil;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setGroups is called; getItemCount then reports 0, so no position is resolved
     * against it.
     */
    private List<? extends FeaturedGroup<? extends FeaturedItem>> groups;
    /**
     * Supplies one holder per view type. onBindViewHolder only binds holders that are instances of
     * the three holder classes checked there.
     */
    private final HolderFactory holderFactory;

    public ThemeAdapter(HolderFactory holderFactory) {
        this.holderFactory = holderFactory;
    }

    public void setGroups(List<FeaturedGroup<? extends FeaturedItem>> groups) {
        this.groups = groups;
        // Every row's position can shift, so the whole data set is reported as changed. The list
        // reference is kept as given, so later edits to it need another notify.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (groups == null) {
            return 0;
        }
        // banner 0
        int total = 1 + groups.size();
        // For example, groups of 2 and 3 items start at 1 + 2 = 3, then add 2 and 3 for 8 rows.
        for (FeaturedGroup<? extends FeaturedItem> group : groups) {
            total += group.items.size();
        }
        return total;
    }

    /**
     *     要展示的格子的结构如下：
     *
     *     banner
     *     title1
     *     featured1
     *     featured2
     *     title2
     *     featured1
     *     featured2
     *     title3
     *     ...
     *
     *     返回特定位置对应的group和item信息。
     *     如果返回值为Pair(group, item)：
     *     1. 如果group == -1，那么position为banner的位置
     *     2. 如果item == -1，那么position为title的位置
     *     3. 否则，为某个特定group中的某个特定items
     *
     * @return 如果不存在，返回null
     */
    @Nullable
    public Pair<Integer, Integer> resolvePosition(int position) {
        if (position == 0) {
            return Pair.create(-1, -1);
        }
        // The banner is passed over so that 0 now means the first group's title.
        position--;
        // Any position above 0 needs groups to be set.
        for (int i = 0; i < groups.size(); i++) {
            FeaturedGroup<? extends FeaturedItem> group = groups.get(i);
            // With groups of 2 and 3 items: position 1 becomes 0 and gives (0, -1); position 3
            // becomes 2 ≤ 2 and gives (0, 1); position 4 becomes 3, minus 3 is 0, and gives (1,
            // -1); position 7 ends at 3 and gives (1, 2).
            if (position == 0) {
                return Pair.create(i, -1);
            } else if (position <= group.items.size()) {
                return Pair.create(i, position - 1);
            }
            // 1 for title position
            position -= (1 + group.items.size());
        }
        // Reached for positions at or past the end, such as 8 in that example.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0; // banner position
        }
        // Without groups only the banner is known; -1 falls into onCreateViewHolder's featured
        // branch.
        if (groups == null) {
            return -1;
        }
        position--;
        // Mirrors resolvePosition: 1 for a title and 2 for an item.
        for (FeaturedGroup<? extends FeaturedItem> group : groups) {
            if (position == 0) {
                return 1; // title position
            } else if (position <= group.items.size()) {
                return 2; // featured position
            }
            // 1 for title position
            position -= (1 + group.items.size());
        }
        // Positions past the end fall back to the featured type. onBindViewHolder then gets null
        // from resolvePosition and leaves the holder unbound.
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Checked by class, so a TopBannerViewHolder from the factory is caught by the
        // BannerViewHolder branch.
        if (holder instanceof FeaturedViewHolder) {
            Pair<Integer, Integer> indexes = resolvePosition(position);
            // A null or title result leaves the cell unbound rather than indexing item -1.
            if (indexes == null || indexes.second == -1) {
                return;
            }
            FeaturedViewHolder vh = (FeaturedViewHolder) holder;
            vh.bind(groups.get(indexes.first).items.get(indexes.second));
        } else if (holder instanceof FeaturedTitleViewHolder) {
            Pair<Integer, Integer> indexes = resolvePosition(position);
            if (indexes == null || indexes.second != -1) {
                return;
            }
            FeaturedTitleViewHolder vh = (FeaturedTitleViewHolder) holder;
            // The zero-based group index is passed on, and the title shows it plus one.
            vh.bindGroup(groups.get(indexes.first), indexes.first);
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder vh = (BannerViewHolder) holder;

            // The call dispatches virtually, so TopBannerViewHolder pads the row instead of moving
            // the back image.
            vh.adjustTopMargin();
            // Reattached on each bind; the handler reads the holder's listener when clicked.
            vh.ivBack.setOnClickListener(vh::onBannerClick);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return holderFactory.createBannerViewHolder(parent);
        } else if (viewType == 1) {
            return holderFactory.createTitleViewHolder(parent);
        } else {
            return holderFactory.createFeaturedViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payloads means a full bind through the two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    // Payload 1 only refreshes a featured cell's replay button and thumbnail,
                    // skipping the resizing and listener setup in bind. RecyclerView may deliver
                    // several payloads, hence the loop.
                    if ((Integer) payload == 1) {
                        if (holder instanceof FeaturedViewHolder) {
                            Pair<Integer, Integer> indexes = resolvePosition(position);
                            if (indexes == null || indexes.second == -1) {
                                continue;
                            }
                            FeaturedViewHolder vh = (FeaturedViewHolder) holder;
                            vh.updateReplayState(groups.get(indexes.first).items.get(indexes.second));
                        }
                    }
                }
            }
        }
    }

    public static class ItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            StaggeredGridLayoutManager.LayoutParams lp =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // Full-span rows, the banner and the titles, keep the zero offsets set by the super
            // call.
            if (lp.isFullSpan()) {
                return;
            }
            // Span 0 gets 20dp outside and 7dp inside and other spans get the mirror, a 14dp gap
            // between columns and 54dp in total. FeaturedViewHolder subtracts that 54dp from the
            // screen width.
            if (lp.getSpanIndex() == 0) {
                outRect.left = ScreenUtil.dp(20);
                outRect.right = ScreenUtil.dp(7);
            } else {
                outRect.left = ScreenUtil.dp(7);
                outRect.right = ScreenUtil.dp(20);
            }
        }
    }
}
