/*
 * Wires CollegeProActivity's views and click handlers to its layout and removes them again. The
 * constructor fills each single-view field and attaches debouncing listeners for back, continue
 * and restore. It then builds the two view lists whose order fixes the plan indices. unbind nulls
 * all of these and may be called only once.
 */
package com.welnolix.perfectme.activity.pro;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.banner.ProBannerView;
import com.weltetec.moledetect.R;

public class CollegeProActivity_ViewBinding implements Unbinder {
    /**
     * Nulled at the start of unbind, so a second call throws.
     */
    private CollegeProActivity target;

    /**
     * Clickable views are kept so unbind can detach their listeners.
     */
    private View backView;
    private View continueView;
    private View restoreView;

    @UiThread
    public CollegeProActivity_ViewBinding(final CollegeProActivity target, View source) {
        this.target = target;

        View view;
        target.mTvLifeTime = Utils.findRequiredViewAsType(source, R.id.tv_month_life, "field 'mTvLifeTime'", TextView.class);
        target.mTvYear = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'mTvYear'", TextView.class);
        target.mTvYearPrice = Utils.findRequiredViewAsType(source, R.id.tv_week_price_life, "field 'mTvYearPrice'", TextView.class);
        target.mLlLifeTime = Utils.findRequiredViewAsType(source, R.id.ll_moth_life, "field 'mLlLifeTime'", LinearLayout.class);
        target.mLlYear = Utils.findRequiredViewAsType(source, R.id.ll_week, "field 'mLlYear'", LinearLayout.class);
        // iv_back serves both as the ivBack field and as the back button, so one lookup feeds
        // both.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'clickBack'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        target.proBannerView = Utils.findRequiredViewAsType(source, R.id.pro_banner_view, "field 'proBannerView'", ProBannerView.class);
        target.subInfo = Utils.findRequiredViewAsType(source, R.id.sub_info, "field 'subInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_continue, "method 'clickContinue'");
        continueView = view;
        // Debounced, so a quick double tap on continue does not start two purchase flows.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickContinue();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_restore, "method 'clickRestore'");
        restoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRestore();
            }
        });
        // ll_week and ll_moth_life are looked up again for the list, so the same views back both
        // their own fields and layoutList; selectPlan and clickContinue treat index 0 as yearly
        // and index 1 as one-time.
        target.layoutList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.ll_week, "field 'layoutList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_moth_life, "field 'layoutList'", LinearLayout.class));
        // Text views follow the same order, tv_year first, and selectPlan matches them to
        // layoutList by index.
        target.textViewList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'textViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, 2131363517, "field 'textViewList'", TextView.class));
    }

    @CallSuper
    @Override
    public void unbind() {
        CollegeProActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvLifeTime = null;
        target.mTvYear = null;
        target.mTvYearPrice = null;
        target.mLlLifeTime = null;
        target.mLlYear = null;
        target.ivBack = null;
        target.proBannerView = null;
        target.subInfo = null;
        target.layoutList = null;
        target.textViewList = null;

        // Listeners are detached before the references are dropped, so the views no longer point
        // back at the activity.
        backView.setOnClickListener(null);
        backView = null;
        continueView.setOnClickListener(null);
        continueView = null;
        restoreView.setOnClickListener(null);
        restoreView = null;
    }
}
