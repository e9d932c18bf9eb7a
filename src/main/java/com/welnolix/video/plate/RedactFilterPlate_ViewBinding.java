/*
 * Binds five views of a RedactFilterPlate to its fields and clears them again on unbind. These are
 * a BidirectionalSeekBar, two RecyclerViews, a TextView and a plain View.
 */
package com.welnolix.video.plate;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;

public class RedactFilterPlate_ViewBinding implements Unbinder {
    private RedactFilterPlate target;

    @UiThread
    public RedactFilterPlate_ViewBinding(RedactFilterPlate target, View source) {
        this.target = target;
        // Throws IllegalStateException naming the field if the id is missing or its view is not a
        // BidirectionalSeekBar.
        target.mSbAdjust = Utils.findRequiredViewAsType(source, R.id.base_result_me_view, "field 'mSbAdjust'", BidirectionalSeekBar.class);
        target.rvGroup = Utils.findRequiredViewAsType(source, R.id.badge, "field 'rvGroup'", RecyclerView.class);
        target.menusRv = Utils.findRequiredViewAsType(source, R.id.constraint_layout_top, "field 'menusRv'", RecyclerView.class);
        target.mTvFilterTip = Utils.findRequiredViewAsType(source, R.id.tv_filter_tip, "field 'mTvFilterTip'", TextView.class);
        // Fetched with findRequiredView and no type, so any View at this id is accepted and only a
        // missing id makes it throw.
        target.filterIconLeft = Utils.findRequiredView(source, R.id.option_two_layout, "field 'filterIconLeft'");
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        RedactFilterPlate target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing this.target before the fields means any later unbind call hits the null check
        // above.
        this.target = null;
        target.mSbAdjust = null;
        target.rvGroup = null;
        target.menusRv = null;
        target.mTvFilterTip = null;
        target.filterIconLeft = null;
    }
}
