/*
 * Shows the pro upgrade page with one-time, yearly and monthly prices, starts a purchase when a
 * price is tapped, and logs analytics events on entry and on unlock. The static launch helpers
 * first store the display mode and type list in static fields. When ProPriceManager's feature flag
 * is on, they hand off to a promo intent; otherwise they start this activity with those values as
 * extras, and onCreate reads them back under the keys "display" and "type". Prices are drawn once
 * billing is ready, either during layout or when a PriceUpdateEvent arrives on the main thread. A
 * successful purchase logs unlock events built from displayMode, proTypes and the SKU, records the
 * purchase and finishes the activity.
 */
package com.welnolix.perfectme.activity.pro;

import app.billing.BillingRepository;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.adapter.ProAdapter;
import com.welnolix.perfectme.adapter.ProDisplayAdapter;
import com.welnolix.perfectme.bean.ProBean;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.dialog.popup.ActionDialog;
import com.welnolix.perfectme.billing.NetworkChecker;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.event.PriceUpdateEvent;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.helper.ProDialogHelper;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.promo.PromoManager;
import app.util6.SplashPurchaseTracker;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.perfectme.util.LocationHelper;
import com.welnolix.video.activity.BasicsActivity;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * displayMode and proTypes are static, so every instance and the static logging helpers share
 * them: a launcher sets them before starting, onCreate overwrites them from the intent, and
 * onDestroy clears proTypes.
 */
public class UpgradeProActivity
extends BasicsActivity {
    //view
    @BindView(R.id.rv_pro)
    RecyclerView mRvPro;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_unlock)
    TextView mTvUnlock;
    //adapter
    private ProAdapter proAdapter;
    @BindView(R.id.rv_display)
    RecyclerView mRvDisplay;
    @BindView(R.id.tv_yearly_price)
    TextView mTvYearlyPrice;
    @BindView(R.id.tv_year_per_month)
    TextView mTvYearPerMonth;
    @BindView(R.id.tv_monthly_price)
    TextView mTvMonthPrice;
    @BindView(R.id.tv_off)
    TextView tvOff;
    /**
     * Created on first use by showLoadingDialog and reused after that, so it stays null until an
     * unforced price draw finds billing not ready.
     */
    private LoadingDialog loadingDialog;
    /**
     * Makes sure onWindowFocusChanged runs the purchase query at most once per instance; initViews
     * sets it back to false.
     */
    private boolean autoChecked;
    //intent params
    public static int displayMode;
    /**
     * Pay-page type names. The first one decides which bean initViews moves to the front, and each
     * non-empty one adds per-type enter and unlock events. It is null when the intent carries no
     * "type" list, and onDestroy resets it to null.
     */
    public static ArrayList<String> proTypes;
    /** Set when a WeChat payment went through (WXPayEntryActivity). */
    public static boolean hasPurchased;
    @BindView(R.id.tv_onetime_price)
    TextView mTvOnetimePrice;
    @BindView(R.id.tv_onetime_per_month)
    TextView mTvOnetimePerMonth;

    /**
     * Price tier index from PriceConfig, set in updatePrices. The click handlers use it to choose
     * SKU ids, so it stays 0 until the first price draw completes.
     */
    private int priceType;
    /**
     * Set on the first draw. After that an unforced updatePrices returns early, while a forced one
     * redraws.
     */
    private boolean pricesShown;


    /**
     * Returns false and does nothing when ProPriceManager's feature flag is off, so the caller can
     * fall back to starting this activity directly. Otherwise it builds the promo intent, attaches
     * both log arrays, lets the callback add extras and starts the intent. The arrays are filled
     * only when both lists are non-empty: one enter id with an empty unlock list stores both
     * extras as null.
     */
    public static boolean launchVipPageWithLogs(Activity activity, List<String> enterEventIds, List<String> unlockEventIds, Consumer<Intent> callback) {
        if (!ProPriceManager.isFeatureEnabled()) {
            return false;
        } else {
            Intent intent = PromoManager.getProIntent(activity);
            String[] enterLogs = null;
            String[] unlockLogs = null;
            if (enterEventIds != null && !enterEventIds.isEmpty() && unlockEventIds != null && !unlockEventIds.isEmpty()) {
                enterLogs = new String[enterEventIds.size()];
                unlockLogs = new String[unlockEventIds.size()];
                enterEventIds.toArray(enterLogs);
                unlockEventIds.toArray(unlockLogs);
            }
            intent.putExtra("enterLogs", enterLogs);
            intent.putExtra("unlockLogs", unlockLogs);
            if (callback != null) {
                callback.accept(intent);
            }
            activity.startActivity(intent);
            return true;
        }
    }

    /**
     * Uses the same flag gate as above; when it passes, the promo intent is started after the
     * callback, and this method adds no extras.
     */
    public static boolean launchVipPage(Activity activity, Consumer<Intent> callback) {
        if (!ProPriceManager.isFeatureEnabled()) {
            return false;
        } else {
            Intent intent = PromoManager.getProIntent(activity);
            if (callback != null) {
                callback.accept(intent);
            }
            activity.startActivity(intent);
            return true;
        }
    }

    /**
     * Uses the source-specific promo intent and stores extraValue under the caller's key before
     * the callback runs, so the callback can overwrite it.
     */
    public static boolean launchVipPageWithExtra(Activity activity, String source, String extraKey, int extraValue, Consumer<Intent> callback) {
        if (!ProPriceManager.isFeatureEnabled()) {
            return false;
        } else {
            Intent intent = PromoManager.getPromoIntent(activity, source);
            intent.putExtra(extraKey, extraValue);
            if (callback != null) {
                callback.accept(intent);
            }
            activity.startActivity(intent);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including layout inflation, binding or registration, sends
        // the user to MainActivity and finishes this page.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_pro_new);
            ButterKnife.bind(this);
            // Registration happens before initViews, so the subscription already exists when the
            // first price draw may show the loading dialog and wait for a PriceUpdateEvent;
            // onDestroy unregisters.
            EventBus.getDefault().register(this);
            // The statics set by the launcher are overwritten here from the intent. With no
            // "display" extra displayMode becomes 0, and with no "type" list proTypes becomes
            // null.
            UpgradeProActivity.displayMode = this.getIntent().getIntExtra("display", 0);
            UpgradeProActivity.proTypes = this.getIntent().getStringArrayListExtra("type");
            // initViews needs displayMode and proTypes already set, because it orders the beans
            // and chooses view visibility from them.
            this.initViews();
            this.logEnterPage();
            // The log arrays are read after the page enter events, so the caller's enter ids are
            // logged last. unlockLogs is kept until a purchase succeeds.
            enterLogs = this.getIntent().getStringArrayExtra("enterLogs");
            unlockLogs = this.getIntent().getStringArrayExtra("unlockLogs");
            this.logEnterLogs();
        } catch (Exception e) {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            this.finish();
        }
    }

    /**
     * Logs each caller-supplied enter id as a resource use, and does nothing when the intent had
     * no enterLogs array.
     */
    private void logEnterLogs() {
        if (this.enterLogs != null) {
            String[] logs = this.enterLogs;
            int length = logs.length;
            int index = 0;
            while (index < length) {
                String log = logs[index];
                EventLogger.logResourceUse(log);
                ++index;
            }
        }
    }

    /**
     * Region events come first: supported countries get World1 names, overseas users get World3
     * names, and users in neither group get no region events. Within a region, displayMode 2 adds
     * the fs event and 0 adds the fh event. Each non-empty type then logs one raw and one
     * resource-use event: type "abs" gives "paypage_abs_enter" twice, before the A/B events from
     * logEnterPageEvents.
     */
    private void logEnterPage() {
        if (LocationHelper.getInstance().isInSupportedCountries()) {
            EventLogger.logConcatenated("Pay_guide", "World1_enter_paypage");
            if (UpgradeProActivity.displayMode == 2) {
                EventLogger.logConcatenated("Pay_guide", "World1_induce_fs_enter");
            } else if (UpgradeProActivity.displayMode == 0) {
                EventLogger.logConcatenated("Pay_guide", "World1_induce_fh_enter");
            }
        } else if (LocationHelper.getInstance().isOverseas()) {
            EventLogger.logConcatenated("Pay_guide", "World3_enter_paypage");
            if (UpgradeProActivity.displayMode == 2) {
                EventLogger.logConcatenated("Pay_guide", "World3_induce_fs_enter");
            } else if (UpgradeProActivity.displayMode == 0) {
                EventLogger.logConcatenated("Pay_guide", "World3_induce_fh_enter");
            }
        }
        if (proTypes != null) {
            for (String type : proTypes) {
                if (TextUtils.isEmpty(type)) continue;
                EventLogger.logRaw("Pay_guide", "paypage_" + type + "_enter");
                EventLogger.logResourceUse("paypage_" + type + "_enter");
            }
        }
        UpgradeProActivity.logEnterPageEvents();
    }

    /**
     * Reads only the shared statics and flags, so callers outside this activity can use it. Modes
     * 1, 4 and 5 each log one entry name with a B suffix when the feature flag is on and an A
     * suffix otherwise; other modes log nothing here. Then each non-empty type logs its A/B event,
     * plus a popup event in mode 5 and a homepage event when MainActivity.isSecondLaunch is set.
     * Example: mode 5, flag off, type "abs" logs paypage_popup_A_enter, paypage_abs_A_enter and
     * paypage_pop_abs_enter.
     */
    public static void logEnterPageEvents() {

        if (UpgradeProActivity.displayMode != 1) {
            if (UpgradeProActivity.displayMode != 4) {
                if (UpgradeProActivity.displayMode == 5) {
                    EventLogger.logResourceUse(ProPriceManager.isFeatureEnabled() ? "paypage_popup_B_enter" : "paypage_popup_A_enter");
                }
            } else {
                EventLogger.logResourceUse(ProPriceManager.isFeatureEnabled() ? "homepage_vip_B_enter" : "homepage_vip_A_enter");
            }
        } else {
            EventLogger.logResourceUse(ProPriceManager.isFeatureEnabled() ? "setting_vip_B_enter" : "setting_vip_A_enter");
        }
        if (proTypes != null) {
            for (String type : proTypes) {
                if (TextUtils.isEmpty(type)) continue;
                EventLogger.logResourceUse("paypage_" + type + (ProPriceManager.isFeatureEnabled() ? "_B_enter" : "_A_enter"));
                if (UpgradeProActivity.displayMode == 5) {
                    EventLogger.logResourceUse("paypage_pop_" + type + "_enter");
                }
                if (MainActivity.isSecondLaunch) {
                    EventLogger.logResourceUse("paypage_homepage_" + type);
                }
            }
        }

    }

    @OnClick(value={R.id.iv_back})
    public void clickBack() {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unforced draw: it shows the loading dialog while billing is not ready, and it skips the
     * redraw once prices are shown.
     */
    private void refreshPrices() {
        this.updatePrices(false);
    }

    /**
     * Hides the dialog before the window goes away, clears proTypes so a later launch without
     * types starts from null, and unregisters before super. ProDialogHelper.tryShowProDialog runs
     * last, after this page is torn down.
     */
    @Override
    protected void onDestroy() {
        if (this.loadingDialog != null) {
            this.loadingDialog.hide();
        }
        UpgradeProActivity.proTypes = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        ProDialogHelper.tryShowProDialog();
    }

    /**
     * The dialog is created once and then reused. show is skipped while the dialog is visible, so
     * repeated unforced draws call show only once.
     */
    private void showLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
        }
        if (!this.loadingDialog.isVisible()) {
            this.loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isVisible()) {
            this.loadingDialog.hide();
        }
    }

    /**
     * Runs the purchase query only on the first focus gain, and only when ProPriceManager has no
     * SKU price list yet.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !this.autoChecked && ProPriceManager.getInstance().getSkuPriceList() == null) {
            this.autoChecked = true;
            this.checkProStatus();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The offline toast does not stop the check; queryPurchases is called either way.
     */
    private void checkProStatus() {
        if (!NetworkChecker.getInstance().isConnected()) {
            ToastHelper.instance.showText(this.getString(R.string.pro_network_error));
        }
        BillingRepository.getInstance().queryPurchases();
    }





    private String[] enterLogs;
    private String[] unlockLogs;

    /**
     * Delivery on the main thread lets the handler touch views. Forcing the update skips both the
     * readiness check and the pricesShown guard, so each event redraws the prices and dismisses
     * the loading dialog.
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onCheckFinish(PriceUpdateEvent event) {
        this.updatePrices(true);
    }

    /**
     * An unforced call made while billing is not ready shows the loading dialog and returns,
     * leaving priceType unchanged. Once prices are drawn, unforced calls return at once.
     */
    private void updatePrices(boolean forceUpate) {
        if (!PurchaseHelper.isReady() && !forceUpate) {
            this.showLoadingDialog();
            return;
        }
        if (pricesShown && !forceUpate) {
            return;
        }
        pricesShown = true;
        this.dismissLoadingDialog();
        // The tier is fetched again on each draw and shared with the click handlers, so the
        // displayed texts and the SKU that a tap buys come from the same tier.
        this.priceType = PriceConfig.getInstance().getPriceIndex();
        this.mTvOnetimePrice.setText(ProPriceManager.getInstance().getOnetimePrice(this.priceType));

        this.mTvYearlyPrice.setText(ProPriceManager.getInstance().getYearlyPrice(this.priceType));

        this.mTvYearPerMonth.setVisibility(View.VISIBLE);
        // Shows the yearly plan's per-month price, followed by a slash and the localized month
        // word.
        this.mTvYearPerMonth.setText(ProPriceManager.getInstance().getPerMonthPriceFor(this.priceType) + "/" + this.getString(R.string.pro_month));
        this.mTvMonthPrice.setText(ProPriceManager.getInstance().getMonthlyPrice(this.priceType));

        // 16 is the value of Paint.STRIKE_THRU_TEXT_FLAG, the same flag set in initViews. setFlags
        // replaces the paint's whole flag set, not just this bit.
        this.mTvOnetimePerMonth.getPaint().setFlags(16);
            String discount = this.getString(R.string.pro_discount);
            // the Chinese suffix expects the discount in tenths
            if ("\u6298".equals(discount)) {
                discount = (int)Math.ceil(ProPriceManager.getInstance().getDiscountPercent(this.priceType) / 10.0f) + discount;
                this.tvOff.setText(discount);
            } else {
                this.tvOff.setText(ProPriceManager.getInstance().getDiscountPercent(this.priceType) + discount);
        }
    }

    /**
     * Each of the three buy buttons maps to a SKU id through the current priceType. Monthly and
     * yearly go through the subscription flow, and the one-time button goes through
     * purchaseOnetime.
     */
    @OnClick(value={R.id.tv_monthly})
    public void clickMonth() {
        this.purchaseSubscription(ProPriceManager.getMonthlySkuId(this.priceType));
    }

    @OnClick(value={R.id.tv_year_pro})
    public void clickYearly() {

        this.purchaseSubscription(ProPriceManager.getYearlySkuId(this.priceType));
    }

    /**
     * Its success path logs unlock events only when the bought SKU still matches the tier's
     * one-time id.
     */
    @OnClick(value={R.id.tv_buy})
    public void clickOnetime() {

        this.purchaseOnetime(ProPriceManager.getOnetimeSkuId(this.priceType));
    }

    /**
     * Builds the pro list and moves one bean to the front when the first type names a known SKU.
     * The check order is PurchaseItem.getSku's mapping, then a raw id found in
     * PurchaseHelper.skuList, then any type containing "auto", which moves the face retouch SKU
     * forward. Any other type, or no types, keeps createProBeans' order. The method ends with an
     * unforced price draw, which shows the loading dialog while billing is not ready.
     */
    private void initViews() {
        this.autoChecked = false;
         this.mRvPro.setLayoutManager(new GridLayoutManager(this, 1));

        List<ProBean> proBeans = ProPriceManager.getInstance().createProBeans();
        if (UpgradeProActivity.proTypes != null && UpgradeProActivity.proTypes.size() > 0) {
            String to = UpgradeProActivity.proTypes.get(0);
            if (PurchaseItem.getSku(to) != null) {
                proBeans = ProPriceManager.getInstance().moveSkuToFront(PurchaseItem.getSku(to));
            } else if (PurchaseHelper.skuList.contains(to)) {
                proBeans = ProPriceManager.getInstance().moveSkuToFront(to);
            } else if (to.contains("auto")) {
                proBeans = ProPriceManager.getInstance().moveSkuToFront("com.welnolix.perfectme.faceretouch");
            }
        }
        this.proAdapter = new ProAdapter(this, proBeans);
        this.mRvPro.setAdapter(proAdapter);
        mRvPro.setFocusable(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.mRvDisplay.setLayoutManager(linearLayoutManager);
        // displayMode 2 switches to the horizontal display list and hides the unlock text, pro
        // list and title. Every other mode shows those three and hides the display list.
        this.mTvUnlock.setVisibility(UpgradeProActivity.displayMode == 2 ? View.GONE : View.VISIBLE);
        this.mRvDisplay.setVisibility(UpgradeProActivity.displayMode == 2 ? View.VISIBLE : View.GONE);
        this.mRvPro.setVisibility(UpgradeProActivity.displayMode == 2 ? View.GONE : View.VISIBLE);
        this.mTvTitle.setVisibility(UpgradeProActivity.displayMode == 2 ? View.GONE : View.VISIBLE);


        ProDisplayAdapter displayAdapter = new ProDisplayAdapter(this, ProPriceManager.getInstance().getProDisplayBeans());
        this.mRvDisplay.setAdapter(displayAdapter);
        mTvOnetimePerMonth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mRvPro.setHasFixedSize(true);
        mRvPro.setNestedScrollingEnabled(false);
        refreshPrices();
    }

    /**
     * Sets the statics, then returns early if the promo page was started. Otherwise the types are
     * stored under the caller's key, but onCreate replaces proTypes with the list stored under
     * "type", so from must be "type" for the types to reach this page. No mode extra is added, so
     * onCreate reads displayMode as 0.
     */
    public static void launchWithTypes(Activity activity, String from, ArrayList<String> proTypes, Consumer<Intent> callback) {
        UpgradeProActivity.proTypes = proTypes;
        UpgradeProActivity.displayMode = 0;
        if (UpgradeProActivity.launchVipPage(activity, callback)) {
            return;
        }
        Intent intent = new Intent(activity, UpgradeProActivity.class);
        intent.putStringArrayListExtra(from, proTypes);
        if (callback != null) {
            callback.accept(intent);
        }
        activity.startActivity(intent);
    }

    /**
     * Behaves like launchWithTypes with no callback.
     */
    public static void launchSimple(Activity activity, String from, ArrayList<String> proTypes) {
        UpgradeProActivity.launchWithTypes(activity, from, proTypes, null);
    }

    /**
     * displayMode here is the extra's key name and displayModeValue its value. proTypes is cleared
     * so no type events from an earlier launch get logged. The promo path uses the source-specific
     * intent with the same key and value.
     */
    public static void launchSingle(Activity activity, String from, String displayMode, int displayModeValue, Consumer<Intent> callback) {
        UpgradeProActivity.displayMode = displayModeValue;
        UpgradeProActivity.proTypes = null;

        if (UpgradeProActivity.launchVipPageWithExtra(activity, from, displayMode, displayModeValue, callback)) {
            return;
        }
        Intent intent = new Intent(activity, UpgradeProActivity.class);
        intent.putExtra(displayMode, displayModeValue);
        if (callback != null) {
            callback.accept(intent);
        }
        activity.startActivity(intent);
    }

    /**
     * Stores both the mode and the types under the caller's keys on the direct path. The promo
     * path adds neither extra, leaving the values only in the static fields.
     */
    public static void launchWithDisplayTypes(Activity activity, String displayMode, int displayModeValue, String from, ArrayList<String> proTypes, Consumer<Intent> callback) {
        UpgradeProActivity.displayMode = displayModeValue;
        UpgradeProActivity.proTypes = proTypes;
        if (UpgradeProActivity.launchVipPage(activity, callback)) {
            return;
        }
        Intent intent = new Intent(activity, UpgradeProActivity.class);
        intent.putExtra(displayMode, displayModeValue).putStringArrayListExtra(from, proTypes);
        if (callback != null) {
            callback.accept(intent);
        }
        activity.startActivity(intent);
    }

    /**
     * Works like launchWithTypes, except that the direct path starts the activity for a result
     * with requestCode. The promo path uses plain startActivity instead.
     */
    public static void launchForResult(Activity activity, String from, ArrayList<String> proTypes, int requestCode, Consumer<Intent> callback) {
        UpgradeProActivity.displayMode = 0;
        UpgradeProActivity.proTypes = proTypes;
        if (UpgradeProActivity.launchVipPage(activity, callback)) {
            return;
        }
        Intent intent = new Intent(activity, UpgradeProActivity.class);
        intent.putStringArrayListExtra(from, proTypes);
        if (callback != null) {
            callback.accept(intent);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * On the direct path it mirrors launchVipPageWithLogs: both log arrays are built only when
     * both lists are non-empty, and then the mode and types go under the caller's keys.
     */
    public static void launchWithLogs(Activity activity, String displayMode, int displayModeValue, String from, ArrayList<String> proTypes, List<String> enterEventIds, List<String> unlockEventIds, Consumer<Intent> callback) {
        UpgradeProActivity.displayMode = displayModeValue;
        UpgradeProActivity.proTypes = proTypes;
        if (UpgradeProActivity.launchVipPageWithLogs(activity, enterEventIds, unlockEventIds, callback)) {
            return;
        }
        Intent intent = new Intent(activity, UpgradeProActivity.class);
        String[] enterLogs = null;
        String[] unlockLogs = null;
        if (enterEventIds != null && !enterEventIds.isEmpty() && unlockEventIds != null && !unlockEventIds.isEmpty()) {
            enterLogs = new String[enterEventIds.size()];
            unlockLogs = new String[unlockEventIds.size()];
            enterEventIds.toArray(enterLogs);
            unlockEventIds.toArray(unlockLogs);
        }
        intent.putExtra("enterLogs", enterLogs);
        intent.putExtra("unlockLogs", unlockLogs);
        intent.putExtra(displayMode, displayModeValue).putStringArrayListExtra(from, proTypes);
        if (callback != null) {
            callback.accept(intent);
        }
        activity.startActivity(intent);
    }

    /**
     * Works like launchWithLogs, with displayMode fixed at 0 and no mode extra.
     */
    public static void launchWithTypeLogs(Activity activity, String from, ArrayList<String> proTypes, List<String> enterEventId, List<String> unlockEventId, Consumer<Intent> callback) {
        UpgradeProActivity.proTypes = proTypes;
        UpgradeProActivity.displayMode = 0;
        if (UpgradeProActivity.launchVipPageWithLogs(activity, enterEventId, unlockEventId, callback)) {
            return;
        }
        Intent intent = new Intent(activity, UpgradeProActivity.class);
        String[] enterLogs = null;
        String[] unlockLogs = null;
        if (enterEventId != null && !enterEventId.isEmpty() && unlockEventId != null && !unlockEventId.isEmpty()) {
            enterLogs = new String[enterEventId.size()];
            unlockLogs = new String[unlockEventId.size()];
            enterEventId.toArray(enterLogs);
            unlockEventId.toArray(unlockLogs);
        }
        intent.putExtra("enterLogs", enterLogs);
        intent.putExtra("unlockLogs", unlockLogs);
        intent.putStringArrayListExtra(from, proTypes);
        if (callback != null) {
            callback.accept(intent);
        }
        activity.startActivity(intent);
    }

    /**
     * Skips null or empty types. The event name joins region, A/B flag and type: a user in a
     * supported country, with the flag on and type "abs", gives world1_B_vip_abs_unlock. Every
     * other user falls under world3.
     */
    public static void logSkuUnlock(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        String ab = ProPriceManager.isFeatureEnabled() ? "_B_vip_" : "_A_vip_";
        String region = LocationHelper.getInstance().isInSupportedCountries() ? "world1" : "world3";
        EventLogger.logFeatureUnlock(region + ab + type + "_unlock");
    }

    /**
     * Logs the page's unlock events for a bought SKU in a fixed order: mode events, per-type
     * events, the shared logUnlockEvents, region and mode events, then fh events for mode 0 and
     * guide events for mode 3. Each region switch maps the listed one-time, monthly and yearly SKU
     * ids to a homepage event; an unlisted SKU adds none.
     */
    private void onSkuUnlocked(String sku) {
        if (UpgradeProActivity.displayMode == 1) {
            EventLogger.logFeatureUnlock("setting_pro_unlock");
        }
        if (UpgradeProActivity.displayMode == 4) {
            EventLogger.logFeatureUnlock("homepage_vip_unlock");
        }
        if (proTypes != null) {
            for (String type : proTypes) {
                if (TextUtils.isEmpty(type)) continue;
                EventLogger.logFeatureUnlock("paypage_" + type + "_unlock");
            }
        }
        UpgradeProActivity.logUnlockEvents(sku);
        if (LocationHelper.getInstance().isInSupportedCountries()) {
            if (UpgradeProActivity.displayMode == 2) {
                EventLogger.logFeatureUnlock("World1_induce_fs_unlock");
            } else if (UpgradeProActivity.displayMode == 0) {
                EventLogger.logFeatureUnlock("World1_induce_fh_unlock");
                switch (sku) {
                    case "com.welnolix.perfectme.vippack":
                    case "com.welnolix.perfectme.onetimepurchasea":
                    case "com.welnolix.perfectme.onetimepurchaseb": {
                        EventLogger.logFeatureUnlock("world1_homepage_vip_unlock");
                        break;
                    }
                    case "com.welnolix.perfectme.monthly":
                    case "com.welnolix.perfectme.monthlyproa":
                    case "com.welnolix.perfectme.monthlyprob": {
                        EventLogger.logFeatureUnlock("world1_homepage_month_unlock");
                        break;
                    }
                    case "com.welnolix.perfectme.yearly":
                    case "com.welnolix.perfectme.yearlypro":
                    case "com.welnolix.perfectme.yearlyprob": {
                        EventLogger.logFeatureUnlock("world1_homepage_year_unlock");
                        break;
                    }
                }
            }
        } else if (LocationHelper.getInstance().isOverseas()) {
            if (UpgradeProActivity.displayMode == 2) {
                EventLogger.logFeatureUnlock("World3_induce_fs_unlock");
            } else if (UpgradeProActivity.displayMode == 0) {
                EventLogger.logFeatureUnlock("World3_induce_fh_unlock");
                switch (sku) {
                    case "com.welnolix.perfectme.vippack":
                    case "com.welnolix.perfectme.onetimepurchasea":
                    case "com.welnolix.perfectme.onetimepurchaseb": {
                        EventLogger.logFeatureUnlock("world3_homepage_vip_unlock");
                        break;
                    }
                    case "com.welnolix.perfectme.monthly":
                    case "com.welnolix.perfectme.monthlyproa":
                    case "com.welnolix.perfectme.monthlyprob": {
                        EventLogger.logFeatureUnlock("world3_homepage_month_unlock");
                        break;
                    }
                    case "com.welnolix.perfectme.yearly":
                    case "com.welnolix.perfectme.yearlypro":
                    case "com.welnolix.perfectme.yearlyprob": {
                        EventLogger.logFeatureUnlock("world3_homepage_year_unlock");
                        break;
                    }
                }
            }
        }
        // Unlike the region block above, this one has three branches: supported countries, then
        // China users as world2, then everyone else as world3.
        if (UpgradeProActivity.displayMode == 0) {
            if (LocationHelper.getInstance().isInSupportedCountries()) {
                this.logFhUnlock(sku, "world1_");
            } else if (LocationHelper.getInstance().isChinaUser()) {
                this.logFhUnlock(sku, "world2_");
            } else {
                this.logFhUnlock(sku, "world3_");
            }
        }
        // Mode 3 logs only for the abs and tattoo SKUs.
        if (UpgradeProActivity.displayMode == 3) {
            if (sku.equals("com.welnolix.perfectme.abs")) {
                EventLogger.logFeatureUnlock("homepage_guide_abs_unlock");
            } else if (sku.equals("com.welnolix.perfectme.tattoos")) {
                EventLogger.logFeatureUnlock("homepage_guide_tattoo_unlock");
            }
        }
    }

    /**
     * Static counterpart of the enter events that reads the shared displayMode and proTypes. After
     * the mode and per-type events, the lifetime discount, monthly and yearly SKUs each log a
     * region plus A/B event, and then logSkuUnlock runs for every type. Example: flag off, an
     * overseas user and the monthly SKU log world3_A_vip_monthly_unlock.
     */
    public static void logUnlockEvents(String sku) {

        switch (UpgradeProActivity.displayMode) {
            case 1: {
                EventLogger.logFeatureUnlock(ProPriceManager.isFeatureEnabled() ? "setting_vip_B_unlock" : "setting_vip_A_unlock");
                break;
            }
            case 4: {
                EventLogger.logFeatureUnlock(ProPriceManager.isFeatureEnabled() ? "homepage_vip_B_unlock" : "homepage_vip_A_unlock");
                break;
            }
            case 5: {
                EventLogger.logFeatureUnlock(ProPriceManager.isFeatureEnabled() ? "paypage_popup_B_unlock" : "paypage_popup_A_unlock");
                break;
            }
        }
        if (UpgradeProActivity.proTypes != null) {
            for (String type : UpgradeProActivity.proTypes) {
                if (TextUtils.isEmpty(type)) continue;
                EventLogger.logFeatureUnlock("paypage_" + type + (ProPriceManager.isFeatureEnabled() ? "_B_unlock" : "_A_unlock"));
                if (UpgradeProActivity.displayMode == 5) {
                    EventLogger.logFeatureUnlock("paypage_pop_" + type + "_unlock");
                }
                // The homepage unlock event is logged only on a second launch; continue skips just
                // that one event for the type.
                if (!MainActivity.isSecondLaunch) continue;
                EventLogger.logFeatureUnlock("paypage_homepage_" + type + "_unlock");
            }
        }
        switch (sku) {
            case "com.welnolix.perfectme.lifetimepurchasediscount": {
                if (ProPriceManager.isFeatureEnabled()) {
                    EventLogger.logFeatureUnlock(LocationHelper.getInstance().isInSupportedCountries() ? "world1_B_vip_lifetime_unlock" : "world3_B_vip_lifetime_unlock");
                    break;
                }
                EventLogger.logFeatureUnlock(LocationHelper.getInstance().isInSupportedCountries() ? "world1_A_vip_lifetime_unlock" : "world3_A_vip_lifetime_unlock");
                break;
            }
            case "com.welnolix.perfectme.monthly": {
                if (ProPriceManager.isFeatureEnabled()) {
                    EventLogger.logFeatureUnlock(LocationHelper.getInstance().isInSupportedCountries() ? "world1_B_vip_monthly_unlock" : "world3_B_vip_monthly_unlock");
                    break;
                }
                EventLogger.logFeatureUnlock(LocationHelper.getInstance().isInSupportedCountries() ? "world1_A_vip_monthly_unlock" : "world3_A_vip_monthly_unlock");
                break;
            }
            case "com.welnolix.perfectme.yearly": {
                if (ProPriceManager.isFeatureEnabled()) {
                    EventLogger.logFeatureUnlock(LocationHelper.getInstance().isInSupportedCountries() ? "world1_B_vip_yearly_unlock" : "world3_B_vip_yearly_unlock");
                    break;
                }
                EventLogger.logFeatureUnlock(LocationHelper.getInstance().isInSupportedCountries() ? "world1_A_vip_yearly_unlock" : "world3_A_vip_yearly_unlock");
                break;
            }
        }
        if (UpgradeProActivity.proTypes != null) {
            for (String type : UpgradeProActivity.proTypes) {
                UpgradeProActivity.logSkuUnlock(type);
            }
        }

    }

    /**
     * Logs one fixed fh event for each of six listed feature SKUs, then one event per non-empty
     * type with the region prefix. For example, region "world2_" and type "abs" give
     * world2_fh_abs_unlock.
     */
    private void logFhUnlock(String sku, String region) {
        switch (sku) {
            case "com.welnolix.perfectme.faceretouch": {
                EventLogger.logFeatureUnlock("fh_face_unlock");
                break;
            }
            case "com.welnolix.perfectme.tattoos": {
                EventLogger.logFeatureUnlock("fh_tattoo_unlock");
                break;
            }
            case "com.welnolix.perfectme.freeze": {
                EventLogger.logFeatureUnlock("fh_reshape_unlock");
                break;
            }
            case "com.welnolix.perfectme.abs": {
                EventLogger.logFeatureUnlock("fh_abs_unlock");
                break;
            }
            case "com.welnolix.perfectme.cleavage": {
                EventLogger.logFeatureUnlock("fh_cleavage_unlock");
                break;
            }
            case "com.welnolix.perfectme.backdrop": {
                EventLogger.logFeatureUnlock("fh_backdrop_unlock");
                break;
            }
        }
        if (proTypes != null) {
            for (String type : proTypes) {
                if (TextUtils.isEmpty(type)) continue;
                EventLogger.logFeatureUnlock(region + "fh_" + type + "_unlock");
            }
        }
    }


    /**
     * Logs each caller-supplied unlock id. It runs only from a purchase success, after the
     * purchase is recorded.
     */
    private void logUnlockLogs() {
        if (this.unlockLogs != null) {
            for (String s : this.unlockLogs) {
                EventLogger.logFeatureUnlock(s);
            }
        }
    }

    /**
     * On success the steps run in this order: splash tracker, unlock events, recording the
     * purchase, caller unlock ids, dialog state reset, then finish.
     */
    public void purchaseSubscription(String sku) {
        PurchaseHelper.startSubscription(this, sku, new PurchaseHelper.PurchaseCallback(){

            @Override
            public void onSuccess() {
                SplashPurchaseTracker.trackSplashPurchase(sku);
                UpgradeProActivity.this.onSkuUnlocked(sku);

                ProPriceManager.getInstance().recordPurchase(sku, false, true);
                UpgradeProActivity.this.logUnlockLogs();
                ProDialogHelper.resetProDialogState();
                UpgradeProActivity.this.finish();
            }

            // The retry dialog appears only while the activity is still alive. Its action calls
            // this method again with the same SKU, so each failure can offer another retry.
            @Override
            public void onFailure() {
                if (UpgradeProActivity.this.isFinishing()) {
                    return;
                }
                if (UpgradeProActivity.this.isDestroyed()) {
                    return;
                }
                new ActionDialog(UpgradeProActivity.this, () -> UpgradeProActivity.this.purchaseSubscription(sku)).show();
            }
        });
    }

    /**
     * Follows the same success path as purchaseSubscription, except that onSkuUnlocked runs only
     * when the bought SKU equals the one-time id for the current priceType. Other SKUs are still
     * tracked and recorded, and their caller unlock ids are still logged.
     */
    public void purchaseOnetime(String sku) {
        PurchaseHelper.purchase(this, sku, new PurchaseHelper.PurchaseCallback(){

            @Override
            public void onSuccess() {
                SplashPurchaseTracker.trackSplashPurchase(sku);
                if (sku.equals(ProPriceManager.getOnetimeSkuId(UpgradeProActivity.this.priceType))) {
                    UpgradeProActivity.this.onSkuUnlocked(sku);
                }

                ProPriceManager.getInstance().recordPurchase(sku, false, true);
                UpgradeProActivity.this.logUnlockLogs();
                ProDialogHelper.resetProDialogState();
                UpgradeProActivity.this.finish();
            }

            @Override
            public void onFailure() {
                if (UpgradeProActivity.this.isFinishing()) {
                    return;
                }
                if (UpgradeProActivity.this.isDestroyed()) {
                    return;
                }
                new ActionDialog(UpgradeProActivity.this, () -> UpgradeProActivity.this.purchaseOnetime(sku)).show();
            }
        });
    }
}
