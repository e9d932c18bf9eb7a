/*
 * Adapts rows for a RecyclerView laid out by a StaggeredGridLayoutManager, with a full-width
 * banner at position 0 and title and featured view types after it. Each holder binds its views
 * with ButterKnife in its constructor. The banner holder sends clicks on its back image to the
 * adapter's listener field. onBindViewHolder dispatches on the holder's class, and the payload
 * overload falls back to it when no payloads arrive. The nested ItemDecoration pads cells that are
 * not full-span so the outer and inner gutters differ.
 */
package com.welnolix.perfectme.adapter;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.view.video.VideoContainer;
import com.welnolix.perfectme.view.NetImageView;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read at click time by BannerViewHolder through its enclosing-instance reference; while null,
     * banner clicks do nothing.
     */
    private BannerClickListener listener;

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     *     返回特定位置对应的group和item信息。
     *     banner的位置返回Pair(-1, -1)，其他位置没有group数据。
     */
    @Nullable
    public Pair<Integer, Integer> resolvePosition(int position) {
        if (position == 0) {
            return Pair.create(-1, -1);
        }
        // this adapter holds no group data
        throw new NullPointerException();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0.
        if (position == 0) {
            return 0; // banner position
        }
        // Every other position gets -1, which onCreateViewHolder, matching only 0 and 1, sends to
        // its featured branch.
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not view type, so each holder is bound according to what it
        // is.
        if (holder instanceof FeaturedViewHolder) {
            Pair<Integer, Integer> indexes = resolvePosition(position);
            // Positions that resolve to nothing or to a title (second == -1) are skipped for a
            // featured holder.
            if (indexes == null || indexes.second == -1) {
                return;
            }
            throw new NullPointerException();
        } else if (holder instanceof FeaturedTitleViewHolder) {
            Pair<Integer, Integer> indexes = resolvePosition(position);
            // A title holder is only handled where second is -1.
            if (indexes == null || indexes.second != -1) {
                return;
            }
            throw new NullPointerException();
        } else if (holder instanceof ThemeAdapter.BannerViewHolder) {
            ThemeAdapter.BannerViewHolder vh = (BannerViewHolder) holder;
            // make full span
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) vh.itemView.getLayoutParams();
            // Full span stretches the banner over every column of the staggered grid;
            // requestLayout applies the changed params.
            layoutParams.setFullSpan(true);
            vh.itemView.requestLayout();

            // Reassigned on each bind. The method reference captures this holder, whose
            // onBannerClick reads the adapter's listener when clicked, so a listener replaced
            // later still takes effect.
            vh.ivBack.setOnClickListener(vh::onBannerClick);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 yields the banner holder and 1 the title holder. Every other value, including -1
        // from getItemViewType, yields the featured holder.
        if (viewType == 0) {
            View view = LayoutInflater.from(null)
                    .inflate(0, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(null)
                    .inflate(0, parent, false);
            return new FeaturedTitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(null)
                    .inflate(0, parent, false);
            return new FeaturedViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, so the two-argument overload does the work.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                // Only Integer payloads equal to 1 on a featured holder are acted on; other
                // payloads and holder kinds are passed over.
                if (payload instanceof Integer) {
                    if ((Integer) payload == 1) {
                        if (holder instanceof FeaturedViewHolder) {
                            Pair<Integer, Integer> indexes = resolvePosition(position);
                            if (indexes == null || indexes.second == -1) {
                                continue;
                            }
                            throw new NullPointerException();
                        }
                    }
                }
            }
        }
    }

    /**
     * The class is inner, not static, so it belongs to one adapter instance. get returns the bound
     * video_holder frame, which is non-null after construction because the binding throws when it
     * is missing.
     */
    public class FeaturedViewHolder extends RecyclerView.ViewHolder implements VideoContainer {

        @NonNull
        @Override
        public ViewGroup get() {
            return videoHolder;
        }

        @BindView(R.id.iv_thumb)
        NetImageView ivThumb;
        @BindView(R.id.iv_replay)
        ImageView ivReplay;
        @BindView(R.id.video_holder)
        FrameLayout videoHolder;

        /**
         * The 54dp equals the 20 + 7 + 7 + 20 dp of ItemDecoration's gutters, so two images fill
         * the screen width. For example, if dp(54) is 162px, a 1080px screen gives (1080 - 162) /
         * 2 = 459px.
         */
        private final int imageWidth = (ScreenUtil.screenWidth() - ScreenUtil.dp(54)) / 2;

        public FeaturedViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class FeaturedTitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_num)
        TextView tvNum;

        public FeaturedTitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_back)
        ImageView ivBack;

        public BannerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Takes a View only to fit View.OnClickListener as a method reference.
         */
        public void onBannerClick(View view) {
            if (listener != null) {
                listener.onBannerClick();
            }
        }
    }

    /**
     * Callback for clicks on the banner's back image; the adapter holds at most one, in listener.
     */
    public interface BannerClickListener {
        void onBannerClick();
    }

    public static class ItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            StaggeredGridLayoutManager.LayoutParams lp =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // Full-span rows such as the banner keep the zero offsets from the super call.
            if (lp.isFullSpan()) {
                return;
            }
            // Span 0 gets 20dp outside and 7dp inside, and other spans get the mirror, so
            // neighbouring cells sit 14dp apart.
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
