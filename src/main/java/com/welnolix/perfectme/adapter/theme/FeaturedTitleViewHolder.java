/*
 * Shows a group's header across the full grid width, with the group's localized title and a
 * one-based number. ThemeAdapter calls bindGroup with the group and its index each time the row is
 * bound.
 */
package com.welnolix.perfectme.adapter.theme;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.FeaturedItem;

public class FeaturedTitleViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_num)
    TextView tvNum;

    public FeaturedTitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Requires the item's layout params to be StaggeredGridLayoutManager params, or the cast
     * throws.
     */
    public void bindGroup(FeaturedGroup<? extends FeaturedItem> group, int groupIndex) {
        // make the title view occupy full span
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        // Full span keeps the header on its own row above the group's items.
        layoutParams.setFullSpan(true);
        itemView.requestLayout();

        tvTitle.setText(group.title.localize());
        // groupIndex is zero-based, so the first group shows 1 and the third shows 3.
        tvNum.setText(String.valueOf(groupIndex + 1));
    }
}
