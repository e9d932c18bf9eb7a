/*
 * Binds the subscription info text view and the back button of SubscriptionActivity, routing back
 * clicks to clickBack, and unbind clears the field and removes the listener.
 */
package com.welnolix.perfectme.activity.setting;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class SubscriptionActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind to mark the bindings cleared.
     */
    private SubscriptionActivity target;
    private View btnBackView;

    @UiThread
    public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
        this.target = target;

        target.mTvSubscriptionInfo = Utils.findRequiredViewAsType(source, R.id.tv_subscription_info, "field 'mTvSubscriptionInfo'", TextView.class);
        // The back button has no activity field, so this reference is kept only for removing its
        // listener.
        btnBackView = Utils.findRequiredView(source, R.id.btn_back, "method 'clickBack'");
        btnBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SubscriptionActivity activity = target;
        // A second unbind call finds target already null and throws.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;


        activity.mTvSubscriptionInfo = null;

        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
