/*
 * Title row holder that reuses the parent title bind, then sets its top margin by adapter position
 * so only position 0 sits flush.
 */
package com.welnolix.perfectme.adapter.theme;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.FeaturedItem;
import com.welnolix.perfectme.util.a0;

public class TopTitleViewHolder extends FeaturedTitleViewHolder {
    /**
     * Worked out once per holder at construction and reused on every bind.
     */
    private final int margin = a0.a(26.0f);

    public TopTitleViewHolder(View view) {
        super(view);
    }

    @Override
    public void a(final FeaturedGroup<? extends FeaturedItem> group, int position) {
        super.a(group, position);

        // The first title sits flush at the top; later titles get a gap above them
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.topMargin = position == 0 ? 0 : margin;
        // The layout params object is changed in place, so a new layout pass has to be requested
        // for the margin to show.
        itemView.requestLayout();
    }
}
