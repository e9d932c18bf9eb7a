/*
 * Binds a featured-group title and gives it a 26dp top margin unless it is the first group (index
 * 0), so only later groups are spaced apart.
 */
package com.welnolix.perfectme.adapter.theme;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.FeaturedItem;
import app.util7.DensityUtil;

public class SpringTitleViewHolder extends FeaturedTitleViewHolder {

    private final int topMargin = DensityUtil.dp2px(26f);

    public SpringTitleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindGroup(FeaturedGroup<? extends FeaturedItem> itemGroup, int index) {
        super.bindGroup(itemGroup, index);
        ((RecyclerView.LayoutParams)itemView.getLayoutParams()).topMargin = index == 0 ? 0 : topMargin;
        itemView.requestLayout();
    }
}
