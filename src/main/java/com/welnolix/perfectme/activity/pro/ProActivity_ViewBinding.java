/*
 * Binds ProActivity's pay-page views and click handlers from its layout using required lookups,
 * which throw when a view is missing or has the wrong type. Clickable views go through the local
 * onClick helper, which attaches a debounced listener and hands the view back, so binding and
 * listener setup happen in one expression. The three plan rows and their label texts are also
 * gathered into two lists in matching order. unbind releases the target and throws if called
 * twice.
 */
package com.welnolix.perfectme.activity.pro;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.festival.icon.ThanksgivingIcon;
import com.welnolix.perfectme.view.banner.ProBannerView;
import com.weltetec.moledetect.R;

public class ProActivity_ViewBinding implements Unbinder {
    private ProActivity target;

    @UiThread
    public ProActivity_ViewBinding(ProActivity target, View source) {
        this.target = target;

        // onClick returns the same view, so castView then types it as ImageView for the field, and
        // clickBack runs on tap.
        target.ivBack = Utils.castView(onClick(Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'clickBack'"), target::clickBack), R.id.iv_back, "field 'ivBack'", ImageView.class);
        // The continue rows keep a plain View type; only a listener is added to them.
        target.rlContinue = onClick(Utils.findRequiredView(source, R.id.rl_continue, "field 'rlContinue' and method 'clickContinue'"), target::clickContinue);
        target.rlContinueFeatured = onClick(Utils.findRequiredView(source, R.id.rl_continue_featured, "field 'rlContinueFeatured' and method 'clickFeaturedContinue'"), target::clickFeaturedContinue);
        // Containers and texts that have no handler are only looked up and cast.
        target.llProContainer = Utils.findRequiredViewAsType(source, R.id.ll_pro_container, "field 'llProContainer'", LinearLayout.class);
        target.llTipContainer = Utils.findRequiredViewAsType(source, R.id.ll_tip_container, "field 'llTipContainer'", LinearLayout.class);
        target.clProContainer = Utils.findRequiredView(source, R.id.cl_pro_container, "field 'clProContainer'");
        target.mTvOneTimePrice = Utils.findRequiredViewAsType(source, R.id.tv_one_time_price, "field 'mTvOneTimePrice'", TextView.class);
        target.iconFes = Utils.findRequiredViewAsType(source, R.id.iv_fes, "field 'iconFes'", ThanksgivingIcon.class);
        target.mTvContinue = Utils.findRequiredViewAsType(source, R.id.tv_continue, "field 'mTvContinue'", TextView.class);
        target.mLlFree = Utils.findRequiredViewAsType(source, R.id.ll_free, "field 'mLlFree'", LinearLayout.class);
        // This view is looked up by a literal id rather than an R.id name, so the number has to
        // match the id the layout was built with and must follow any resource change.
        target.freeTrialYearBg = Utils.findRequiredView(source, 2131362370, "field 'freeTrialYearBg'");
        target.llFeaturedBottom = Utils.findRequiredView(source, 2131362692, "field 'llFeaturedBottom'");
        target.mLlFreeFeatured = Utils.findRequiredViewAsType(source, 2131362696, "field 'mLlFreeFeatured'", LinearLayout.class);
        target.mLlFreeTrial = Utils.findRequiredView(source, 2131362697, "field 'mLlFreeTrial'");
        target.mLlMonth = Utils.findRequiredView(source, R.id.ll_month, "field 'mLlMonth'");
        target.mLlOneTime = Utils.findRequiredViewAsType(source, R.id.ll_one_time, "field 'mLlOneTime'", LinearLayout.class);
        target.mLlYear = Utils.findRequiredView(source, R.id.ll_year, "field 'mLlYear'");
        target.mTvContinueFeatured = Utils.findRequiredViewAsType(source, 2131363432, "field 'mTvContinueFeatured'", TextView.class);
        // tv_second backs mTvMonth, tv_third backs mTvYear and tv_first backs mTvOneTimeDes; the
        // view lists below rely on this pairing.
        target.mTvMonth = Utils.findRequiredViewAsType(source, R.id.tv_second, "field 'mTvMonth'", TextView.class);
        target.mTvOneTime = Utils.findRequiredViewAsType(source, 2131363517, "field 'mTvOneTime'", TextView.class);
        target.mTvOneTimeDes = Utils.findRequiredViewAsType(source, R.id.tv_first, "field 'mTvOneTimeDes'", TextView.class);
        target.mTvThen = Utils.findRequiredViewAsType(source, 2131363573, "field 'mTvThen'", TextView.class);
        target.mTvThenFeatured = Utils.findRequiredViewAsType(source, 2131363574, "field 'mTvThenFeatured'", TextView.class);
        target.mTvYear = Utils.findRequiredViewAsType(source, R.id.tv_third, "field 'mTvYear'", TextView.class);
        target.proBannerView = Utils.findRequiredViewAsType(source, 2131362930, "field 'proBannerView'", ProBannerView.class);
        target.rvFeatured = Utils.findRequiredViewAsType(source, 2131363094, "field 'rvFeatured'", RecyclerView.class);
        target.subscriptionInfo = Utils.findRequiredViewAsType(source, 2131363566, "field 'subscriptionInfo'", TextView.class);
        // Same pattern as ivBack: the listener is attached first, then the view is cast to
        // TextView.
        target.tvFeaturedOther = Utils.castView(onClick(Utils.findRequiredView(source, R.id.tv_featured_other, "field 'tvFeaturedOther' and method 'clickOther'"), target::clickOther), R.id.tv_featured_other, "field 'tvFeaturedOther'", TextView.class);
        target.tvMonthPrice = Utils.findRequiredViewAsType(source, 2131363503, "field 'tvMonthPrice'", TextView.class);
        // Both restore views share the one clickRestore handler.
        target.tvRestore = onClick(Utils.findRequiredView(source, R.id.tv_restore, "field 'tvRestore' and method 'clickRestore'"), target::clickRestore);
        target.tvRestoreBottom = onClick(Utils.findRequiredView(source, R.id.tv_restore_bottom, "field 'tvRestoreBottom' and method 'clickRestore'"), target::clickRestore);
        target.tvTryBottom = onClick(Utils.findRequiredView(source, R.id.tv_try_bottom, "field 'tvTryBottom' and method 'clickTry'"), target::clickTry);
        target.tvYearPerMonth = Utils.findRequiredViewAsType(source, 2131363602, "field 'tvYearPerMonth'", TextView.class);
        target.tvYearPrice = Utils.findRequiredViewAsType(source, 2131363603, "field 'tvYearPrice'", TextView.class);
        // tv_more gets a click handler but no field.
        onClick(Utils.findRequiredView(source, R.id.tv_more, "method 'clickMore'"), target::clickMore);
        // Rows are in the order one-time, year, month. The text list follows the same order
        // through tv_first, tv_third and tv_second, so index 1 is the yearly row and mTvYear in
        // both lists.
        target.layoutList = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.ll_one_time, "field 'layoutList'"),
                Utils.findRequiredView(source, R.id.ll_year, "field 'layoutList'"),
                Utils.findRequiredView(source, R.id.ll_month, "field 'layoutList'"));
        // listFilteringNull drops null entries, but required lookups throw rather than return
        // null, so each list holds three items.
        target.textViewList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.tv_first, "field 'textViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_third, "field 'textViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_second, "field 'textViewList'", TextView.class));
    }

    /**
     * DebouncingOnClickListener ignores clicks that arrive before the main thread has processed
     * the first one, so a double tap does not run the action twice. Returning the view lets
     * callers bind it in the same statement.
     */
    private static View onClick(View view, Runnable action) {
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                action.run();
            }
        });
        return view;
    }

    @Override
    public void unbind() {
        ProActivity target = this.target;
        // A second unbind throws; target is cleared first, which marks the binding as released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields listed here are nulled so the activity no longer reaches those views after
        // unbind.
        target.ivBack = null;
        target.layoutList = null;
        target.textViewList = null;
        target.rlContinue = null;
        target.rlContinueFeatured = null;
        target.proBannerView = null;
        target.rvFeatured = null;
    }
}
