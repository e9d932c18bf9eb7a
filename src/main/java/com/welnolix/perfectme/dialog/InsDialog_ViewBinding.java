/*
 * Connects an InsDialog to its inflated layout. The list, icon, tag and title views are stored
 * into the dialog's fields. The follow and later views are both stored as fields and wired as
 * debounced click targets, calling clickCancel and clickLater. unbind clears every field and
 * listener and may run only once.
 */
package com.welnolix.perfectme.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class InsDialog_ViewBinding implements Unbinder {

    @UiThread
    public InsDialog_ViewBinding(final InsDialog target, View source) {
        this.target = target;

        target.mRvIns = Utils.findRequiredViewAsType(source, R.id.rv_ins, "field 'mRvIns'", RecyclerView.class);
        target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
        target.mTvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'mTvTag'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        // One required lookup serves both the field and the click. castView then throws if the
        // view isn't a TextView.
        followView = Utils.findRequiredView(source, R.id.tv_follow, "field 'mTvFollow' and method 'clickCancel'");
        target.mTvFollow = Utils.castView(followView, R.id.tv_follow, "field 'mTvFollow'", TextView.class);
        // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
        // being handled, so a double tap can't call followIns twice.
        followView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
        // Same single-lookup pattern as the follow view, used for the later button.
        laterView = Utils.findRequiredView(source, R.id.tv_later, "field 'mTvLater' and method 'clickLater'");
        target.mTvLater = Utils.castView(laterView, R.id.tv_later, "field 'mTvLater'", TextView.class);
        laterView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLater();
            }
        });
    }

    /**
     * Clears target before anything else, so a repeated call throws instead of running again. Then
     * it nulls all six dialog fields and detaches both listeners.
     */
    @Override
    @CallSuper
    public void unbind() {
        InsDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvIns = null;
        target.mIvIcon = null;
        target.mTvTag = null;
        target.mTvTitle = null;
        target.mTvFollow = null;
        target.mTvLater = null;

        followView.setOnClickListener(null);
        followView = null;
        laterView.setOnClickListener(null);
        laterView = null;
    }

    /**
     * Nulled by unbind; a null value means the binding is already cleared.
     */
    private InsDialog target;

    private View followView;

    private View laterView;
}
