/*
 * Holds the list's head row. The banner image is loaded into the badge view once, at construction,
 * and an avatar tap runs whatever Runnable is set afterwards. applyFullSpanLayout is called on
 * each bind; it stretches the row across both grid columns and pushes the avatar down below the
 * status bar.
 */
package com.welnolix.perfectme.theme.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.databinding.ItemThemeHeadBinding;
import com.bumptech.glide.Glide;

import app.util7.DensityUtil;

public class BannerHolder extends RecyclerView.ViewHolder {
    private Runnable clickListener;
    private final ItemThemeHeadBinding binding;

    public BannerHolder(View itemView, app.theme.layout.BannerHolder data) {
        super(itemView);
        binding = ItemThemeHeadBinding.bind(itemView);
        // The listener is read at tap time, so setting it after construction, as the adapter does,
        // still works.
        binding.avatar.setOnClickListener(__ -> {
            if (clickListener != null) {
                clickListener.run();
            }
        });
        bindBanner(data);
    }

    public void bindBanner(app.theme.layout.BannerHolder bannerData) {
        // The cast relies on the view having been inflated against its RecyclerView parent, which
        // gives it RecyclerView layout params.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.setLayoutParams(layoutParams);
        
        Glide.with(itemView.getContext())
                .load(bannerData.getImagePath())
                .into(binding.badge);
    }

    public void setClickListener(Runnable runnable) {
        this.clickListener = runnable;
    }

    public void applyFullSpanLayout() {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        itemView.requestLayout();
        ViewGroup.LayoutParams lp = binding.avatar.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
            // The top margin is the status bar height plus 10 dp and is recomputed on every bind.
            params.topMargin = DensityUtil.getStatusBarHeight(MyApplication.appContext) + DensityUtil.dp(10f);
            binding.avatar.requestLayout();
        }
    }
}
