/*
 * Connects the settings screen's layout to SettingActivity by looking up each view id in the
 * source view, storing it in the activity's field and attaching click handlers that call the
 * activity's methods. The constructor does all lookups and listener wiring in one pass, and unbind
 * later undoes both. Every view that gets a listener is also kept in a field of this object,
 * including six views that have no activity field at all, so unbind can detach each listener.
 * unbind may run only once per binding, because the second call finds target already null and
 * throws.
 */
package com.welnolix.perfectme.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind runs; null here is the sign that bindings were
     * cleared, and unbind checks it before doing anything.
     */
    private SettingActivity target;
    /**
     * These view fields exist only so unbind can remove listeners; canDoView, insView,
     * tutorialView, both subscription info views and saveToView have no matching activity field.
     */
    private View rlVipBannerNewView;
    private View rlFestivalView;
    private View privacyPolicyView;
    private View canDoView;
    private View insView;
    private View tutorialView;
    private View subscriptionInfoView;
    private View subscriptionInfoView2;
    private View saveToView;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
        target.llDeviceInfo = Utils.findRequiredViewAsType(source, R.id.ll_device_info, "field 'llDeviceInfo'", LinearLayout.class);
        target.mTvSavePath = Utils.findRequiredViewAsType(source, R.id.tv_save_path, "field 'mTvSavePath'", TextView.class);
        target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
        target.mTvSystem = Utils.findRequiredViewAsType(source, R.id.tv_system, "field 'mTvSystem'", TextView.class);
        target.btnPro = Utils.findRequiredViewAsType(source, R.id.btn_pro, "field 'btnPro'", ImageView.class);
        target.rlVipBanner = Utils.findRequiredViewAsType(source, R.id.rl_vip_banner, "field 'rlVipBanner'", RelativeLayout.class);
        target.rlVipBannerOld = Utils.findRequiredViewAsType(source, R.id.rl_vip_banner_old, "field 'rlVipBannerOld'", RelativeLayout.class);
        // Looked up untyped, so the activity's rlVipBannerNew field receives a plain View with no
        // cast.
        target.rlVipBannerNew = Utils.findRequiredView(source, R.id.rl_vip_banner_new, "field 'rlVipBannerNew' and method 'clickNewBanner'");
        rlVipBannerNewView = target.rlVipBannerNew;
        // The debouncing listener drops rapid repeat clicks, so a double tap on the banner leads
        // to a single clickNewBanner call.
        target.rlVipBannerNew.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickNewBanner();
            }
        });
        target.llVip = Utils.findRequiredViewAsType(source, R.id.ll_vip, "field 'llVip'", LinearLayout.class);
        target.tvVipTitle = Utils.findRequiredViewAsType(source, R.id.tv_vip_title, "field 'tvVipTitle'", TextView.class);
        target.tvVipSubscription = Utils.findRequiredViewAsType(source, R.id.tv_vip_subscription, "field 'tvVipSubscription'", TextView.class);
        target.rlPro = Utils.findRequiredViewAsType(source, R.id.rl_pro, "field 'rlPro'", RelativeLayout.class);
        // The view is fetched untyped first, then cast for the field, so the same reference can be
        // stored for unbind and given the listener.
        View view = Utils.findRequiredView(source, R.id.rl_festival, "field 'rlFestival' and method 'onFestivalClick'");
        target.rlFestival = Utils.castView(view, R.id.rl_festival, "field 'rlFestival'", RelativeLayout.class);
        rlFestivalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Unlike the other handlers, onFestivalClick receives the clicked view.
                target.onFestivalClick(v);
            }
        });
        target.tvBtnChris = Utils.findRequiredViewAsType(source, R.id.tv_btn_chris, "field 'tvBtnChris'", TextView.class);
        target.rlBtnNewYear = Utils.findRequiredViewAsType(source, R.id.rl_btn_new_year, "field 'rlBtnNewYear'", RelativeLayout.class);
        target.privacyPolicy = Utils.findRequiredView(source, R.id.privacy_policy, "field 'privacyPolicy' and method 'clickPrivacyPolicy'");
        privacyPolicyView = target.privacyPolicy;
        target.privacyPolicy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPrivacyPolicy();
            }
        });
        // No activity field is set for this view; only the method binding exists, so this object
        // keeps the sole reference.
        canDoView = Utils.findRequiredView(source, R.id.ll_can_do, "method 'clickCanDo'");
        canDoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCanDo();
            }
        });
        insView = Utils.findRequiredView(source, R.id.ll_ins, "method 'clickIns'");
        insView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickIns();
            }
        });
        tutorialView = Utils.findRequiredView(source, R.id.rl_tutorial, "method 'clickTutorial'");
        tutorialView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickTutorial();
            }
        });
        subscriptionInfoView = Utils.findRequiredView(source, R.id.ll_subs_info1, "method 'clickSubscriptionInfo'");
        subscriptionInfoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSubscriptionInfo();
            }
        });
        // A second layout view with its own id also calls clickSubscriptionInfo, and it needs its
        // own field so its listener can be removed separately.
        subscriptionInfoView2 = Utils.findRequiredView(source, R.id.ll_subs_info2, "method 'clickSubscriptionInfo'");
        subscriptionInfoView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSubscriptionInfo();
            }
        });
        saveToView = Utils.findRequiredView(source, R.id.ll_save_to, "method 'clickSaveTo'");
        saveToView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSaveTo();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // The target is copied to a local before being nulled, so the activity fields can still be
        // cleared after target is marked empty.
        SettingActivity activity = target;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;


        // Clearing these fields stops the activity from holding views of a layout that is being
        // discarded.
        activity.llRoot = null;
        activity.llDeviceInfo = null;
        activity.mTvSavePath = null;
        activity.mTvVersion = null;
        activity.mTvSystem = null;
        activity.btnPro = null;
        activity.rlVipBanner = null;
        activity.rlVipBannerOld = null;
        activity.rlVipBannerNew = null;
        activity.llVip = null;
        activity.tvVipTitle = null;
        activity.tvVipSubscription = null;
        activity.rlPro = null;
        activity.rlFestival = null;
        activity.tvBtnChris = null;
        activity.rlBtnNewYear = null;
        activity.privacyPolicy = null;

        // Each listener's anonymous class refers to the activity, so leaving a listener on a view
        // would keep the activity reachable through that view.
        rlVipBannerNewView.setOnClickListener(null);
        rlVipBannerNewView = null;
        rlFestivalView.setOnClickListener(null);
        rlFestivalView = null;
        privacyPolicyView.setOnClickListener(null);
        privacyPolicyView = null;
        canDoView.setOnClickListener(null);
        canDoView = null;
        insView.setOnClickListener(null);
        insView = null;
        tutorialView.setOnClickListener(null);
        tutorialView = null;
        subscriptionInfoView.setOnClickListener(null);
        subscriptionInfoView = null;
        subscriptionInfoView2.setOnClickListener(null);
        subscriptionInfoView2 = null;
        saveToView.setOnClickListener(null);
        saveToView = null;
    }
}
