/*
 * Lays out a vertical list of featured groups, each row holding a title and a horizontal list of
 * items built by ProFeaturedItemAdapter, framed by spacer rows. Positions are offset: position 0
 * is a spacer sized by headerHeight, position 1 an empty row, the last position a fixed-height
 * spacer, and the positions in between map to groups.get(position - 2). Scrolling and replay hang
 * on the shared FeaturedController: the list counts as scrollable only while it isn't playing, and
 * a finished drag on an inner list asks it to play from index 0.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.ProFeaturedItem;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.playback.ContainerHolder;
import com.welnolix.perfectme.view.playback.FeaturedController;
import com.weltetec.moledetect.R;

import java.util.List;

public class ProFeaturedAdapter extends RecyclerView.Adapter {

    private FeaturedController controller;
    private List<FeaturedGroup<ProFeaturedItem>> groups;

    /**
     * Height in pixels given to the top spacer row; it is read at bind time, so a change shows
     * only once that row is bound again.
     */
    private int headerHeight;

    public ProFeaturedAdapter(FeaturedController controller) {
        this.controller = controller;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * The list may scroll while no featured video is playing.
     */
    public boolean isScrollable() {
        return !controller.isPlaying();
    }

    /** After a drag comes to rest, the featured videos play again from the first item. */
    public void onScrollIdle() {
        if (!controller.isPlaying()) {
            controller.playFrom(0);
        }
    }

    @Override
    public int getItemCount() {
        // With no groups set the list shows nothing, not even the spacer rows.
        if (groups == null) {
            return 0;
        }
        // 上下补位+1=3
        int placeHolderCount = 3;
        return groups.size() + placeHolderCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 3;
        } else if (position == 1) {
            return 2;
        } else if (position == getItemCount() - 1) {
            return 4;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 前两项为占位
        int placeHolderCount = 2;
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            FeaturedGroup<ProFeaturedItem> category = groups.get(position - placeHolderCount);
            viewHolder.bind(category);
        } else if (holder instanceof PlaceHolderView) {
            PlaceHolderView view = (PlaceHolderView) holder;
            int height = 0;
            int viewType = getItemViewType(position);
            // Types 3 and 4 both arrive as PlaceHolderView: the top spacer takes headerHeight, the
            // bottom one a fixed 130 dp, and any other type would get height 0.
            if (viewType == 3) {
                height = headerHeight;
            } else if (viewType == 4) {
                height = DensityUtil.dp(130);
            }
            view.setHeight(height);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        int layoutId;
        // Types 3 and 4 share one layout and holder class and are told apart only by the height
        // set at bind time.
        if (viewType == 1) {
            layoutId = R.layout.item_pro_featured;
        } else if (viewType == 2) {
            layoutId = R.layout.item_pro_featured_3;
        } else {
            layoutId = R.layout.item_pro_featured_2;
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        // The empty row at position 1 is never bound and keeps its layout's own size.
        if (viewType == 1) {
            return new ViewHolder(view);
        } else if (viewType == 2) {
            return new EmptyHolderView(view);
        } else {
            return new PlaceHolderView(view);
        }
    }

    public void setGroups(List<FeaturedGroup<ProFeaturedItem>> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public List<FeaturedGroup<ProFeaturedItem>> getGroups() {
        return groups;
    }

    /**
     * Gives the same result as isScrollable: true only while the controller isn't playing.
     */
    public boolean canScroll() {
        return !controller.isPlaying() && isScrollable();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.rv_featured)
        RecyclerView rvFeatured;

        /**
         * Replaced on every bind, so a recycled holder never keeps the previous group's items.
         */
        private ProFeaturedItemAdapter itemAdapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fields must be bound before the listener below touches rvFeatured.
            ButterKnife.bind(this, itemView);

            // Tracks a finished user drag on the inner horizontal list. At idle, playback starts
            // again through onScrollIdle.
            rvFeatured.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Stays true through a fling that follows the drag, so the replay fires when the
                // fling stops; a scroll started by code never sets it, so its idle doesn't replay.
                private boolean dragging;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (dragging && !controller.isPlaying()) {
                            onScrollIdle();
                        }
                        dragging = false;
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        dragging = true;
                    }
                }
            });
        }

        /**
         * Returns null when the item at itemPosition is not laid out in the inner list right now
         * or its holder is not a ContainerHolder.
         */
        public ContainerHolder findVideoHolder(int itemPosition) {
            RecyclerView.ViewHolder holder = rvFeatured.findViewHolderForAdapterPosition(itemPosition);
            return holder instanceof ContainerHolder ? (ContainerHolder) holder : null;
        }

        public void bind(FeaturedGroup<ProFeaturedItem> item) {
            tvTitle.setText(item.title.localize());
            itemAdapter = new ProFeaturedItemAdapter(item);
            rvFeatured.setAdapter(itemAdapter);
            rvFeatured.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Decorations stack, so without this check a recycled holder would gain another
            // spacing decoration on every bind.
            if (rvFeatured.getItemDecorationCount() == 0) {
                rvFeatured.addItemDecoration(new HorizontalDecoration(DensityUtil.dp(10), DensityUtil.dp(20), DensityUtil.dp(20)));
            }
        }
    }

    /**
     * Holder for the type 2 row at position 1; it has no fields and is never bound.
     */
    public static class EmptyHolderView extends RecyclerView.ViewHolder {

        public EmptyHolderView(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class PlaceHolderView extends RecyclerView.ViewHolder {

        public PlaceHolderView(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Writes the height in pixels into the row's existing layout params and asks for a new
         * layout so the change takes effect.
         */
        public void setHeight(int headerHeight) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = headerHeight;
            itemView.requestLayout();
        }
    }
}
