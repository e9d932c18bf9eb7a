/*
 * Binds UpgradeProActivity's plan list, display list, title, price texts and back button with
 * required lookups, which throw when a view is missing. The back button and the three buy buttons
 * get debounced listeners that call the activity's click methods. unbind nulls the fields and
 * throws on a second call.
 */
package com.welnolix.perfectme.activity.pro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class UpgradeProActivity_ViewBinding implements Unbinder {
    private UpgradeProActivity target;

    @UiThread
    public UpgradeProActivity_ViewBinding(UpgradeProActivity target, View source) {
        this.target = target;

        target.mRvPro = Utils.findRequiredViewAsType(source, R.id.rv_pro, "field 'mRvPro'", RecyclerView.class);
        // One lookup serves both the ivBack field and its clickBack listener.
        View view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'clickBack'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        onClick(view, target::clickBack);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvUnlock = Utils.findRequiredViewAsType(source, R.id.tv_unlock, "field 'mTvUnlock'", TextView.class);
        target.mRvDisplay = Utils.findRequiredViewAsType(source, R.id.rv_display, "field 'mRvDisplay'", RecyclerView.class);
        target.mTvYearlyPrice = Utils.findRequiredViewAsType(source, R.id.tv_yearly_price, "field 'mTvYearlyPrice'", TextView.class);
        target.mTvYearPerMonth = Utils.findRequiredViewAsType(source, R.id.tv_year_per_month, "field 'mTvYearPerMonth'", TextView.class);
        target.mTvMonthPrice = Utils.findRequiredViewAsType(source, R.id.tv_monthly_price, "field 'mTvMonthPrice'", TextView.class);
        target.tvOff = Utils.findRequiredViewAsType(source, R.id.tv_off, "field 'tvOff'", TextView.class);
        target.mTvOnetimePrice = Utils.findRequiredViewAsType(source, R.id.tv_onetime_price, "field 'mTvOnetimePrice'", TextView.class);
        target.mTvOnetimePerMonth = Utils.findRequiredViewAsType(source, R.id.tv_onetime_per_month, "field 'mTvOnetimePerMonth'", TextView.class);
        // The monthly, yearly and one-time buttons have no fields; each one only calls clickMonth,
        // clickYearly or clickOnetime.
        onClick(Utils.findRequiredView(source, R.id.tv_monthly, "method 'clickMonth'"), target::clickMonth);
        onClick(Utils.findRequiredView(source, R.id.tv_year_pro, "method 'clickYearly'"), target::clickYearly);
        onClick(Utils.findRequiredView(source, R.id.tv_buy, "method 'clickOnetime'"), target::clickOnetime);
    }

    /**
     * Unlike ProActivity_ViewBinding's helper, this one returns nothing, since callers keep their
     * own view reference. The debouncing listener ignores clicks that arrive before the first one
     * has been processed on the main thread.
     */
    private static void onClick(View view, Runnable action) {
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                action.run();
            }
        });
    }

    @Override
    public void unbind() {
        UpgradeProActivity target = this.target;
        // A second unbind throws; target is cleared before the fields so the guard holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field bound above is nulled here, so the activity no longer holds its views.
        target.mRvPro = null;
        target.ivBack = null;
        target.mTvTitle = null;
        target.mTvUnlock = null;
        target.mRvDisplay = null;
        target.mTvYearlyPrice = null;
        target.mTvYearPerMonth = null;
        target.mTvMonthPrice = null;
        target.tvOff = null;
        target.mTvOnetimePrice = null;
        target.mTvOnetimePerMonth = null;
    }
}
