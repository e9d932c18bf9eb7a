/*
 * Looks up the featured-header holder's title view in the inflated row and assigns it to the
 * holder when the holder is built, then clears that reference on unbind. unbind may run only once
 * per binding, because the first call drops the target.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class SaveLayoutAdapter$FeaturedHeadViewHolder_ViewBinding implements Unbinder {
    private SaveLayoutAdapter.FeaturedHeadViewHolder target;

    @UiThread
    public SaveLayoutAdapter$FeaturedHeadViewHolder_ViewBinding(SaveLayoutAdapter.FeaturedHeadViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if R.id.tv_title is absent or is not a TextView, so a
        // broken layout fails when the holder is created rather than later at bind time.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        SaveLayoutAdapter.FeaturedHeadViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
    }
}
