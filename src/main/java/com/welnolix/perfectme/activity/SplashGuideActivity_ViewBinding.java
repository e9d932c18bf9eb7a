/*
 * Binds SplashGuideActivity's pager, dot layout and enter label to views in a source view. It
 * wires the enter and back views to clickEnter and clickBack through debouncing click listeners.
 * Both clicked views are kept so unbind can remove their listeners. unbind nulls the target first
 * and throws if called again.
 */
package com.welnolix.perfectme.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.MyViewPager;
import com.weltetec.moledetect.R;

public class SplashGuideActivity_ViewBinding implements Unbinder {
    private SplashGuideActivity target;
    private View enterView;
    private View backView;

    @UiThread
    public SplashGuideActivity_ViewBinding(SplashGuideActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", MyViewPager.class);
        target.mLlPoint = Utils.findRequiredViewAsType(source, R.id.ll_point, "field 'mLlPoint'", LinearLayout.class);
        View view;
        // The enter view is both a field and a click target, so it is found once and then cast to
        // TextView.
        view = Utils.findRequiredView(source, R.id.tv_enter, "field 'mTvEnter' and method 'clickEnter'");
        target.mTvEnter = Utils.castView(view, R.id.tv_enter, "field 'mTvEnter'", TextView.class);
        enterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEnter();
            }
        });
        // The back view has no field; it is kept only so its listener can be cleared later.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SplashGuideActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.mLlPoint = null;
        target.mTvEnter = null;

        // Removing the listeners stops the views from calling into the activity after unbinding.
        enterView.setOnClickListener(null);
        enterView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
