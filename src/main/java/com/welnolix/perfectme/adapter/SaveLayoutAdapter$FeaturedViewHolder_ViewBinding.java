/*
 * Fills the four view fields of a featured card holder (cover image, title, video container, root
 * layout) from the inflated row, and nulls them again on unbind. No listeners are attached here;
 * the card's click handler is set in the adapter's bind. Like the other bindings, unbind throws if
 * it is called twice.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.NetImageView;

public class SaveLayoutAdapter$FeaturedViewHolder_ViewBinding implements Unbinder {
    private SaveLayoutAdapter.FeaturedViewHolder target;

    @UiThread
    public SaveLayoutAdapter$FeaturedViewHolder_ViewBinding(SaveLayoutAdapter.FeaturedViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, so all four
        // ids must exist in the featured card layout.
        target.netImageView = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'netImageView'", NetImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.videoHolder = Utils.findRequiredViewAsType(source, R.id.video_holder, "field 'videoHolder'", FrameLayout.class);
        target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        SaveLayoutAdapter.FeaturedViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first means a repeated unbind hits the null check above instead of
        // nulling fields on a holder that has already been released.
        this.target = null;

        target.netImageView = null;
        target.tvTitle = null;
        target.videoHolder = null;
        target.rlContainer = null;
    }
}
