/*
 * Purchase screen offering a yearly subscription and a one-time purchase, with plan 1 (one-time)
 * chosen by default. Prices are filled in by updatePrice, which runs at creation once billing
 * prices are loaded, again for each PriceUpdateEvent on the main thread, and from a ten-second
 * fallback if nothing has filled them yet. The same price index then picks the SKU when continue
 * is tapped. A successful purchase logs events, records the purchase, resets the pro-dialog state
 * and closes the screen, while a failure offers a retry dialog.
 */
package com.welnolix.perfectme.activity.pro;

import app.billing.BillingRepository;

import app.billing.BillingManager;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.RestorePurchaseDialog;
import com.welnolix.perfectme.dialog.popup.ActionDialog;
import com.welnolix.perfectme.billing.NetworkChecker;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.event.PriceUpdateEvent;
import com.welnolix.perfectme.helper.ProDialogHelper;
import com.welnolix.perfectme.config.PriceConfig;
import app.util6.SplashPurchaseTracker;
import com.welnolix.perfectme.util.TextStyleUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.perfectme.util.LocationHelper;
import com.welnolix.perfectme.promo.PromoManager;
import com.welnolix.perfectme.view.banner.ProBannerView;
import com.welnolix.video.activity.BasicsActivity;
import com.weltetec.moledetect.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class CollegeProActivity extends BasicsActivity {

    /**
     * Shows the one-time price and turns bold when plan 1 is selected.
     */
    @BindView(R.id.tv_month_life)
    TextView mTvLifeTime;
    @BindView(R.id.tv_year)
    TextView mTvYear;
    /**
     * Shows the yearly free-trial price and turns bold when plan 0 is selected.
     */
    @BindView(R.id.tv_week_price_life)
    TextView mTvYearPrice;
    @BindView(R.id.ll_moth_life)
    LinearLayout mLlLifeTime;
    @BindView(R.id.ll_week)
    LinearLayout mLlYear;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.pro_banner_view)
    ProBannerView proBannerView;
    @BindView(R.id.sub_info)
    TextView subInfo;
    /**
     * List order fixes the plan indices: ll_week is plan 0 (yearly) and ll_moth_life is plan 1
     * (one-time); textViewList follows the same order.
     */
    @BindViews({R.id.ll_week, R.id.ll_moth_life})
    List<LinearLayout> layoutList;
    @BindViews({R.id.tv_year, 2131363517})
    List<TextView> textViewList;

    /**
     * Set once prices are shown, so a non-forced updatePrice does not redo the work.
     */
    private boolean priceLoaded;
    private int displayMode;

    private String typeExtra;
    private String planTag;
    /**
     * "1" in supported countries, otherwise "3"; it is inserted into the unlock event names.
     */
    private String priceTag;

    /**
     * Price tier from PriceConfig; it selects both the shown prices and the SKU ids, so the SKU
     * bought matches the price on screen.
     */
    int priceIndex;
    private int selectedPlan = 0;


    private void startBanner() {
        proBannerView.initBanner(0);
    }

    /**
     * When offline the user gets a hint toast, but the purchase query still runs.
     */
    private void checkRestoreState() {
        if (!NetworkChecker.getInstance().isConnected()) {
            ToastHelper.instance.showText(getString(R.string.restore_purchase_hint_twoline));
        }
        BillingRepository.getInstance().queryPurchases();
    }

    private void refreshPrice() {
        updatePrice(false);
    }

    private void initViews() {
        // Prices are tried before plan selection so the labels are filled at once when billing
        // already has them.
        refreshPrice();
        for (int i = 0; i < layoutList.size(); i++) {
            // A copy of the loop index for the lambda, since i itself is not effectively final.
            int finalI = i;
            layoutList.get(i).setOnClickListener(v -> {
                selectPlan(finalI);
            });
        }
        selectPlan(1);
        TextStyleUtil.applyStyle(subInfo, false);
        startBanner();
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        finish();
    }

    /**
     * Any plan other than 1 buys the yearly subscription.
     */
    @OnClick(R.id.btn_continue)
    public void clickContinue() {
        if (selectedPlan == 1) {
            purchaseLifetime(ProPriceManager.getOnetimeSkuId(priceIndex));
        } else {
            purchaseYearly(ProPriceManager.getYearlySkuId(priceIndex));
        }
    }

    @OnClick(R.id.tv_restore)
    public void clickRestore() {
        new RestorePurchaseDialog(this).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckFinish(PriceUpdateEvent event) {
        updatePrice(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_pro);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        priceTag = LocationHelper.getInstance().isInSupportedCountries() ? "1" : "3";
        planTag = LocationHelper.getInstance().isInSupportedCountries() ? "1" : "3";
        planTag = LocationHelper.getInstance().isChinaUser() ? "2" : planTag;
        displayMode = getIntent().getIntExtra("display", 0);
        typeExtra = getIntent().getStringExtra("type");
        String from = typeExtra;
        if (displayMode == -1) {
            TextUtils.isEmpty(from);
        }
        initViews();
        checkRestoreState();
        // Fallback after 10000 ms: if nothing has filled the prices yet, a forced update shows
        // whatever ProPriceManager returns; it is skipped when the screen is closing.
        ivBack.postDelayed(() -> {
            if (isFinishing()) return;
            if (!priceLoaded) {
                updatePrice(true);
            }
        }, 10000);
        PromoManager.logFestivalEvent("paypage_E_xmas_enter", "paypage_E_ny_enter", "paypage_E_count_enter");
        if (LocationHelper.getInstance().isInSupportedCountries()) {
            EventLogger.logPmPurchase("发达_教程内购页_进入");
        } else {
            EventLogger.logPmPurchase("发展中_教程内购页_进入");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pendingPay is cleared whenever this screen goes away, bought or not; the unregister
        // pairs with the register in onCreate.
        CollegeActivity.pendingPay = false;
        EventBus.getDefault().unregister(this);
        ProDialogHelper.tryShowProDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Example for plan 1: ll_moth_life is selected, the second text view and mTvLifeTime turn
     * bold, and ll_week, tv_year and mTvYearPrice go back to normal.
     */
    public void selectPlan(int plan) {
        selectedPlan = plan;
        for (int i = 0; i < layoutList.size(); i++) {
            layoutList.get(i).setSelected(plan == i);
            textViewList.get(i).setTypeface(plan == i ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
            mTvYearPrice.setTypeface(plan == 0 ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
            mTvLifeTime.setTypeface(plan == 1 ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }


    public void purchaseYearly(String sku) {
        PurchaseHelper.startSubscription(this, sku, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                // Success path: track the SKU, log by country group, record the purchase under its
                // SKU, log unlock events, reset the pro-dialog state and close.
                SplashPurchaseTracker.trackSplashPurchase(sku);
                if (LocationHelper.getInstance().isInSupportedCountries()) {
                    EventLogger.logPmPurchase("发达_教程内购页_解锁年_成功");
                } else {
                    EventLogger.logPmPurchase("发展中_教程内购页_解锁年_成功");
                }
                ProPriceManager.getInstance().recordPurchase(sku, false, true);
                EventLogger.logFeatureUnlock("word" + priceTag + "_institute_paypage_yearly_unlock");
                PromoManager.logFestivalEvent("paypage_E_xmas_yearly_unlock", "paypage_E_ny_yearly_unlock", "paypage_E_count_yearly_unlock");
                ProDialogHelper.resetProDialogState();
                finish();
            }

            @Override
            public void onFailure() {
                // The retry dialog appears only on a live activity; its action calls
                // purchaseYearly again with the same SKU, so each failure can start another round.
                if (isFinishing() || isDestroyed()) return;
                new ActionDialog(CollegeProActivity.this, () -> purchaseYearly(sku)).show();
            }
        });
    }

    private void updatePrice(boolean notify) {
        // Non-forced calls stop unless billing prices are loaded and nothing has been shown yet;
        // notify=true always proceeds, even before billing is ready.
        if ((!BillingManager.arePricesLoaded() || priceLoaded) && !notify) {
            return;
        }
        priceLoaded = true;
        priceIndex = PriceConfig.getInstance().getPriceIndex();
        PriceConfig.setPriceIndex(priceIndex);
        mTvLifeTime.setText(ProPriceManager.getInstance().getOnetimePrice(priceIndex));
        mTvYearPrice.setText(ProPriceManager.getInstance().getYearlyFreeTrialPrice(priceIndex));
    }


    public void purchaseLifetime(String sku) {
        PurchaseHelper.startPurchase(this, sku, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                SplashPurchaseTracker.trackSplashPurchase(sku);
                if (LocationHelper.getInstance().isInSupportedCountries()) {
                    EventLogger.logPmPurchase("发达_教程内购页_解锁永久_成功");
                } else {
                    EventLogger.logPmPurchase("发展中_教程内购页_解锁永久_成功");
                }
                ProPriceManager.getInstance().recordPurchase(sku, false, true);
                EventLogger.logFeatureUnlock("word" + priceTag + "_institute_paypage_liftetime_unlock");
                PromoManager.logFestivalEvent("paypage_E_xmas_onetime_unlock", "paypage_E_ny_onetime_unlock", "paypage_E_count_onetime_unlock");
                ProDialogHelper.resetProDialogState();
                finish();
            }

            @Override
            public void onFailure() {
                // As for the yearly plan, a retry restarts the one-time purchase with the same
                // SKU.
                if (isFinishing() || isDestroyed()) return;
                new ActionDialog(CollegeProActivity.this, () -> purchaseLifetime(sku)).show();
            }
        });
    }

}
