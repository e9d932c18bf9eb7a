/*
 * Connects CollegeActivity's annotated fields and its back and join click handlers to views found
 * in a layout, and undoes that link. The constructor looks up each required view, throwing if one
 * is absent, and attaches debounced listeners that call clickBack and clickJoin. unbind nulls the
 * fields, detaches the listeners, and can run only once.
 */
package com.welnolix.perfectme.activity.tutorial;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class CollegeActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private CollegeActivity target;

    /**
     * Kept so unbind can detach the back listener.
     */
    private View backView;

    private View joinView;

    @UiThread
    public CollegeActivity_ViewBinding(CollegeActivity college, View view) {
        this.target = college;
        college.mRvCollege = Utils.findRequiredViewAsType(view, R.id.rv_college, "field 'mRvCollege'", RecyclerView.class);
        college.mTvDes = Utils.findRequiredViewAsType(view, R.id.tv_des, "field 'mTvDes'", TextView.class);
        college.mLlJoin = Utils.findRequiredViewAsType(view, R.id.ll_join, "field 'mLlJoin'", LinearLayout.class);
        college.mScrollView = Utils.findRequiredViewAsType(view, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
        backView = Utils.findRequiredView(view, R.id.btn_back, "method 'clickBack'");
        // The debouncing listener drops rapid repeat clicks, so one tap routes back once.
        backView.setOnClickListener(new DebouncingOnClickListener() {


            @Override
            public void doClick(View view) {
                college.clickBack();
            }
        });
        joinView = Utils.findRequiredView(view, R.id.fl_join, "method 'clickJoin'");
        joinView.setOnClickListener(new DebouncingOnClickListener() {


            @Override
            public void doClick(View view) {
                college.clickJoin();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CollegeActivity college = this.target;
        // A second unbind call throws.
        if (college == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        college.mRvCollege = null;
        college.mTvDes = null;
        college.mLlJoin = null;
        college.mScrollView = null;

        // Listeners are removed so the views no longer hold references to the activity.
        backView.setOnClickListener(null);
        backView = null;
        joinView.setOnClickListener(null);
        joinView = null;
    }
}
