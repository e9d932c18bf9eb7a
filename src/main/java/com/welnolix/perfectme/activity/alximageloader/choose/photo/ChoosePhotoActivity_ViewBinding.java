/*
 * Connects the activity's annotated fields and click methods to views in its layout. Four views
 * are looked up by id and cast into the activity's fields, and three views get click listeners
 * that call clickCbb, clickBroad or clickCenter. unbind reverses this once, nulling the fields and
 * removing the listeners; a second call throws IllegalStateException.
 */
package com.welnolix.perfectme.activity.alximageloader.choose.photo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class ChoosePhotoActivity_ViewBinding implements Unbinder {
    private ChoosePhotoActivity target;

    /**
     * The clickable views are kept here only so unbind can detach their listeners.
     */
    private View cbbView;

    private View broadView;

    private View centerView;

    @UiThread
    public ChoosePhotoActivity_ViewBinding(final ChoosePhotoActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method that need this view, and it goes into
        // the error if the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.iv_cbb, "field 'mIvCbb' and method 'clickCbb'");
        target.mIvCbb = Utils.castView(view, R.id.iv_cbb, "field 'mIvCbb'", ImageView.class);
        cbbView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so one tap toggles the panel
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCbb();
            }
        });
        target.mRlAd = Utils.findRequiredViewAsType(source, R.id.rl_ad, "field 'mRlAd'", RelativeLayout.class);
        target.mRlGallery = Utils.findRequiredViewAsType(source, R.id.rl_gallery, "field 'mRlGallery'", RelativeLayout.class);
        target.tvCanNotFind = Utils.findRequiredViewAsType(source, R.id.tv_can_not_find, "field 'tvCanNotFind'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ib_broad, "method 'clickBroad'");
        broadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBroad();
            }
        });
        view = Utils.findRequiredView(source, R.id.center, "method 'clickCenter'");
        centerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCenter();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChoosePhotoActivity target = this.target;
        // target is nulled first, so any later unbind call hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvCbb = null;
        target.mRlAd = null;
        target.mRlGallery = null;
        target.tvCanNotFind = null;

        cbbView.setOnClickListener(null);
        cbbView = null;
        broadView.setOnClickListener(null);
        broadView = null;
        centerView.setOnClickListener(null);
        centerView = null;
    }
}
