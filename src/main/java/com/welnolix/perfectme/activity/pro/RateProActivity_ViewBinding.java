/*
 * Connects RateProActivity's annotated fields and click methods to views inside a source view, and
 * later disconnects them. The constructor looks up each required view, assigns it to the target's
 * field, and attaches debounced click listeners that call the target's handler methods. Views that
 * carry a listener are also kept in fields here, so unbind can detach their listeners after
 * clearing the target's fields.
 */
package com.welnolix.perfectme.activity.pro;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class RateProActivity_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses null as its "already cleared" marker.
     */
    private RateProActivity target;

    /**
     * Kept only so unbind can remove the click listeners it set.
     */
    private View ivBackView;
    private View rateView;
    private View monthView;
    private View yearlyView;
    private View onetimeView;
    private View restoreView;

    @UiThread
    public RateProActivity_ViewBinding(RateProActivity target, View source) {
        this.target = target;

        target.mTvMonthPrice = Utils.findRequiredViewAsType(source, R.id.tv_month_price, "field 'mTvMonthPrice'", TextView.class);
        target.mTvYearlyPrice = Utils.findRequiredViewAsType(source, R.id.tv_yearly_price, "field 'mTvYearlyPrice'", TextView.class);
        target.mTvOnetimePrice = Utils.findRequiredViewAsType(source, R.id.tv_onetime_price, "field 'mTvOnetimePrice'", TextView.class);
        target.mTvOnetimePerMonth = Utils.findRequiredViewAsType(source, R.id.tv_onetime_per_month, "field 'mTvOnetimePerMonth'", TextView.class);
        target.mTvYearPerMonth = Utils.findRequiredViewAsType(source, R.id.tv_year_per_month, "field 'mTvYearPerMonth'", TextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, org.litepal.R.id.scrollView, "field 'scrollView'", ScrollView.class);
        // This view is both a field and a click target, so it is found once, cast for the field
        // and kept for its listener.
        View view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'clickBack'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks before calling doClick, which
        // forwards to the activity's handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        target.onetimeSign = Utils.findRequiredViewAsType(source, R.id.onetime_sign, "field 'onetimeSign'", TextView.class);
        target.monthSign = Utils.findRequiredViewAsType(source, R.id.month_sign, "field 'monthSign'", TextView.class);
        target.yearlySign = Utils.findRequiredViewAsType(source, R.id.yearly_sign, "field 'yearlySign'", TextView.class);
        target.tvOff = Utils.findRequiredViewAsType(source, R.id.tv_off, "field 'tvOff'", TextView.class);
        target.proDes = Utils.findRequiredViewAsType(source, R.id.pro_des, "field 'proDes'", TextView.class);
        // rel_rate and the other click-only views are not stored on the activity. They are looked
        // up just to attach handlers.
        view = Utils.findRequiredView(source, R.id.rel_rate, "method 'clickRate'");
        rateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRate();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_month, "method 'clickMonth'");
        monthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMonth();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_yearly, "method 'clickYearly'");
        yearlyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickYearly();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_onetime, "method 'clickOnetime'");
        onetimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOnetime();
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
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads target into a local before clearing the field, so the fields below can still be
        // nulled.
        RateProActivity target = this.target;
        // A second unbind call throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvMonthPrice = null;
        target.mTvYearlyPrice = null;
        target.mTvOnetimePrice = null;
        target.mTvOnetimePerMonth = null;
        target.mTvYearPerMonth = null;
        target.scrollView = null;
        target.ivBack = null;
        target.onetimeSign = null;
        target.monthSign = null;
        target.yearlySign = null;
        target.tvOff = null;
        target.proDes = null;

        // Removing each listener drops the reference it holds to the activity through target.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        rateView.setOnClickListener(null);
        rateView = null;
        monthView.setOnClickListener(null);
        monthView = null;
        yearlyView.setOnClickListener(null);
        yearlyView = null;
        onetimeView.setOnClickListener(null);
        onetimeView = null;
        restoreView.setOnClickListener(null);
        restoreView = null;
    }
}
