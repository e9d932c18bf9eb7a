/*
 * Shows one featured item as a grid cell. The image is sized to a fixed column width and the
 * item's aspect ratio, and the video frame is exposed through VideoContainer. ThemeAdapter calls
 * bind for a full bind and updateReplayState alone for payload 1; both paths end by loading the
 * item's image path. Replay and cell clicks go to the constructor's FeaturedItemListener when it
 * is non-null.
 */
package com.welnolix.perfectme.adapter.theme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import common.view.ViewMargins;

import com.welnolix.perfectme.data.FeaturedRepository;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.featured.FeaturedItem;
import com.welnolix.perfectme.util.AspectUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.view.video.VideoContainer;
import com.welnolix.perfectme.view.NetImageView;

public class FeaturedViewHolder extends RecyclerView.ViewHolder implements VideoContainer {

    @NonNull
    @Override
    public ViewGroup get() {
        // Returns the bound video_holder frame, which is non-null once construction succeeds.
        return videoHolder;
    }

    @BindView(R.id.iv_thumb)
    NetImageView ivThumb;
    @BindView(R.id.iv_replay)
    ImageView ivReplay;
    @BindView(R.id.video_holder)
    FrameLayout videoHolder;

    /**
     * The 54dp equals ThemeAdapter.ItemDecoration's 20 + 7 + 7 + 20 dp of gutters, leaving half
     * the rest per column. For example, if dp(54) is 162px, a 1080px screen gives 459px.
     */
    private final int imageWidth = (ScreenUtil.screenWidth() - ScreenUtil.dp(54)) / 2;
    /**
     * May be null; both click handlers then do nothing.
     */
    private final FeaturedItemListener listener;

    public FeaturedViewHolder(View itemView, FeaturedItemListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.listener = listener;

        // Set once here because the margin does not depend on the item.
        ViewMargins.setTopMargin(itemView, ScreenUtil.dp(10));
    }

    public void bind(FeaturedItem featured) {
        // The thumbnail's parent must supply ConstraintLayout params, or this cast throws.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivThumb.getLayoutParams();
        layoutParams.width = imageWidth;
        // Height is the width divided by the parsed ratio, truncated. For example, width 459 and a
        // parsed ratio of 0.75 give 612.
        layoutParams.height = (int) (layoutParams.width / AspectUtil.parseRatio(featured.ratio));
        ivThumb.requestLayout();

        // click listeners
        ivReplay.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReplayClick(featured);
            }
        });
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(featured);
            }
        });

        updateReplayState(featured);
    }

    public void updateReplayState(FeaturedItem featured) {
        // Replay is visible only for compare items whose image and original files both exist. The
        // checks short-circuit from left to right.
        if (featured.isCompare() &&
                FeaturedRepository.exists(featured.getImagePath()) &&
                FeaturedRepository.exists(featured.getOriPath())) {
            ivReplay.setVisibility(View.VISIBLE);
        } else {
            ivReplay.setVisibility(View.GONE);
        }

        // The thumbnail is loaded here rather than in bind, so the payload-only path refreshes it
        // as well.
        ivThumb.load(featured.getImagePath());
    }
}
