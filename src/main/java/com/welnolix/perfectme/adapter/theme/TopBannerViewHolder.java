/*
 * Banner holder that keeps the banner full-span but clears the status bar by padding the whole
 * row's top, instead of changing the back image's margin.
 */
package com.welnolix.perfectme.adapter.theme;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.util.ScreenUtil;

public class TopBannerViewHolder extends BannerViewHolder {

    public TopBannerViewHolder(@NonNull View itemView, FeaturedItemListener listener) {
        super(itemView, listener);
    }

    @Override
    protected void adjustTopMargin() {
        // Read first because the padding below uses it.
        int statusBarHeight = ScreenUtil.statusBarHeight(MyApplication.appContext);

        // make full span
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        itemView.requestLayout();

        // Sets all four sides, so repeated binds keep one status bar height on top and leave left,
        // right and bottom at 0.
        itemView.setPadding(0, statusBarHeight, 0 ,0);
    }
}
