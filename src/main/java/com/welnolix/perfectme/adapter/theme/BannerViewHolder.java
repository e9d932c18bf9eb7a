/*
 * Holds the full-width banner row and moves its back image below the status bar. ThemeAdapter
 * calls adjustTopMargin and sets the back image's click handler to onBannerClick on every bind,
 * and TopBannerViewHolder replaces the margin step. Clicks go to the FeaturedItemListener given at
 * construction.
 */
package com.welnolix.perfectme.adapter.theme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.ScreenUtil;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * May be null, in which case onBannerClick ignores clicks.
     */
    private FeaturedItemListener listener;

    public BannerViewHolder(@NonNull View itemView, FeaturedItemListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.listener = listener;
    }

    /**
     * Protected and overridable; ThemeAdapter.onBindViewHolder calls it on each bind, so it must
     * give the same result when repeated.
     */
    protected void adjustTopMargin() {
        // make full span
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        itemView.requestLayout();

        ViewGroup.LayoutParams originParams = ivBack.getLayoutParams();
        // The margin changes only when the parent supplies margin params; otherwise the back image
        // keeps its position.
        if (originParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) originParams;
            int originMargin = ScreenUtil.dp(10);
            // Assigned rather than added, so repeated binds do not pile up. For example, dp(10) of
            // 30px plus a 72px status bar stays 102px.
            marginParams.topMargin = originMargin + ScreenUtil.statusBarHeight(MyApplication.appContext);
            // request relayout
            ivBack.requestLayout();
        }
    }

    public void onBannerClick(View view) {
        if (listener != null) {
            listener.onBannerClick();
        }
    }
}
