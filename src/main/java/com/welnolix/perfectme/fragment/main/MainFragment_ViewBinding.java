/*
 * Binds MainFragment's banner image and title fields to views found by id in the inflated layout.
 * There are no click listeners, so unbind only has to clear fields.
 */
package com.welnolix.perfectme.fragment.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.MyImageView;
import com.weltetec.moledetect.R;

public class MainFragment_ViewBinding implements Unbinder {
    private MainFragment target;

    @UiThread
    public MainFragment_ViewBinding(MainFragment target, View source) {
        this.target = target;

        target.mIvBanner = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'mIvBanner'", MyImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    }


    @Override
    @CallSuper
    public void unbind() {
        MainFragment target = this.target;
        // Clearing the target first makes a repeated unbind fail fast with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvBanner = null;
        target.mTvTitle = null;
    }
}
