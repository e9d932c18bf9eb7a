/*
 * Connects CollegeFragment's annotated fields to the views found by id in the inflated layout, and
 * is the binder that ButterKnife.bind creates for that fragment. The two clickable views, rl_main
 * and vv_college, get debounced listeners that call clickMain and clickCollege. Both views are
 * also kept in this object so that unbind can remove their listeners. The required-view lookups
 * fail at bind time if an id is missing or a view has the wrong type.
 */
package com.welnolix.perfectme.fragment.college;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.MyImageView;
import com.welnolix.perfectme.view.loading.CircleLoadingView;
import com.welnolix.video.view.video.VideoTextureView;
import com.weltetec.moledetect.R;

public class CollegeFragment_ViewBinding implements Unbinder {
    private CollegeFragment target;

    @UiThread
    public CollegeFragment_ViewBinding(CollegeFragment target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
        // This looks up the view once as a plain View so that it can serve as both the cast field
        // and the click target. The description string names both the field and the method for the
        // error message.
        View rl_main = Utils.findRequiredView(source, R.id.rl_main, "field 'mRlMain' and method 'clickMain'");
        target.mRlMain = Utils.castView(rl_main, R.id.rl_main, "field 'mRlMain'", RelativeLayout.class);
        mainView = rl_main;
        // The debouncing listener lets a quick burst of taps produce a single clickMain call
        // instead of several events.
        rl_main.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickMain();
            }
        });
        target.mTvTryMe = Utils.findRequiredViewAsType(source, R.id.tv_try_me, "field 'mTvTryMe'", TextView.class);
        target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
        target.mIvFinish = Utils.findRequiredViewAsType(source, R.id.iv_finish, "field 'mIvFinish'", MyImageView.class);
        View vv_college = Utils.findRequiredView(source, R.id.vv_college, "field 'mVvCollege' and method 'clickCollege'");
        target.mVvCollege = Utils.castView(vv_college, R.id.vv_college, "field 'mVvCollege'", VideoTextureView.class);
        collegeView = vv_college;
        vv_college.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCollege();
            }
        });
        target.ivLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'ivLoading'", CircleLoadingView.class);
        target.mRlFinish = Utils.findRequiredViewAsType(source, R.id.rl_finish, "field 'mRlFinish'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CollegeFragment target = this.target;
        // The target is cleared first, so a second unbind throws instead of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvContent = null;
        target.mRlMain = null;
        target.mTvTryMe = null;
        target.mIvIcon = null;
        target.mIvFinish = null;
        target.mVvCollege = null;
        target.ivLoading = null;
        target.mRlFinish = null;

        // Detaching the listeners drops the anonymous classes' references to the fragment held by
        // the views.
        mainView.setOnClickListener(null);
        mainView = null;
        collegeView.setOnClickListener(null);
        collegeView = null;
    }

    private View mainView;
    private View collegeView;
}
