/*
 * Shows an upgrade page that offers two ways to unlock: leaving a store rating, or buying a
 * monthly, yearly or one-time product, with prices shown for each. onCreate logs the entry, resets
 * the view and schedules a 10-second fallback that forces prices onto the screen. Prices are also
 * redrawn whenever a PriceUpdateEvent arrives on the EventBus. After the store rating page is
 * opened, the next regain of window focus records the unlock and closes the page. A successful
 * purchase logs events, records the product and finishes, while a failed one offers to retry the
 * same SKU.
 */
package com.welnolix.perfectme.activity.pro;

import app.billing.BillingManager;

import com.welnolix.perfectme.sku.SkuManager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.billing.NetworkChecker;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.RestorePurchaseDialog;
import com.welnolix.perfectme.dialog.popup.ActionDialog;
import com.welnolix.perfectme.event.PriceUpdateEvent;
import com.welnolix.perfectme.helper.ProDialogHelper;
import com.welnolix.perfectme.promo.PromoManager;
import com.welnolix.perfectme.util.LocationHelper;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.SplashPurchaseTracker;
import com.welnolix.perfectme.util.TextStyleUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.video.activity.BasicsActivity;
import com.welnolix.video.event.UpdateProStateEvent;
import com.weltetec.moledetect.R;

import analytics.events.EventLogger;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RateProActivity extends BasicsActivity {

    @BindView(R.id.tv_month_price)
    TextView mTvMonthPrice;
    @BindView(R.id.tv_yearly_price)
    TextView mTvYearlyPrice;
    @BindView(R.id.tv_onetime_price)
    TextView mTvOnetimePrice;
    @BindView(R.id.tv_onetime_per_month)
    TextView mTvOnetimePerMonth;
    @BindView(R.id.tv_year_per_month)
    TextView mTvYearPerMonth;
    @BindView(org.litepal.R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.onetime_sign)
    TextView onetimeSign;
    @BindView(R.id.month_sign)
    TextView monthSign;
    @BindView(R.id.yearly_sign)
    TextView yearlySign;
    @BindView(R.id.tv_off)
    TextView tvOff;
    @BindView(R.id.pro_des)
    TextView proDes;
    /**
     * Price tier chosen in updatePrices; the click handlers use it to pick SKU ids, so it stays 0
     * until prices are first drawn.
     */
    private int productIndex; // 商品下标
    /**
     * Event names passed in by the caller. Each one is logged with a suffix on entry and again
     * after a successful purchase; a null value skips both.
     */
    private String[] enterLogs; // 进入页面埋点
    private String gaHeader;
    /**
     * Set only when a store page was actually launched, and consumed by the next
     * onWindowFocusChanged with focus.
     */
    private boolean rateClicked;
    /**
     * Once true, later calls with isOutTime false leave the prices alone, so the normal path draws
     * them at most once.
     */
    private boolean pricesShown;

    private void refreshPrices() {
        updatePrices(false);
    }

    /**
     * Puts the page in its initial state and tries a price draw. The draw only happens if billing
     * prices are already loaded.
     */
    private void resetView() {
        rateClicked = false;
        scrollView.scrollTo(0, 0);
        TextStyleUtil.applyStyle(proDes, false);
        refreshPrices();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_pro);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so price events are received for the
        // activity's whole lifetime.
        EventBus.getDefault().register(this);
        gaHeader = getIntent().getStringExtra("headGa");
        enterLogs = getIntent().getStringArrayExtra("enterLogs2");
        reportPurchaseEnter();
        resetView();
        // Fallback: if no price event has drawn the prices within 10 s, they are drawn anyway from
        // whatever ProPriceManager holds. The isFinishing check avoids touching a closing page.
        ivBack.postDelayed(() -> {
            if (!isFinishing() && !pricesShown) {
                updatePrices(true);
            }
        }, 10000);

        // Counts how many times this page has been opened and stores the total in shared
        // preferences.
        int rateProShowCount = PerfectMePrefs.preferences.getInt("rate_pro_show_count", 0);
        PerfectMePrefs.preferences.edit().putInt("rate_pro_show_count", rateProShowCount + 1).apply();

        if (LocationHelper.getInstance().isWorld1()) {
            EventLogger.logConcatenated("Pay_guide",
                    "World1_enter_ratepage");
        } else if (LocationHelper.getInstance().isWorld3()) {
            EventLogger.logConcatenated("Pay_guide",
                    "World3_enter_ratepage");
        }

        PromoManager.logFestivalEvent(
                "paypage_E_xmas_enter",
                "paypage_E_ny_enter",
                "paypage_E_count_enter"
        );

        if (LocationHelper.getInstance().isWorld1()) {
            EventLogger.logPmPurchase("发达_常规内购页_进入");
        } else {
            EventLogger.logPmPurchase("发展中_常规内购页_进入");
        }
        if (!TextUtils.isEmpty(gaHeader)) {
            EventLogger.logPmPurchase(gaHeader + "_常规");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ProDialogHelper.tryShowProDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The user is back from the store after tapping rate. Returning to the page is taken as
        // the rating, so the first subscription SKU is recorded and the page closes. The flag is
        // cleared first so the unlock is recorded once.
        if (hasFocus && rateClicked) {
            rateClicked = false;
            ProPriceManager.getInstance().recordPurchase(SkuManager.getSubsSkus().get(0), true, false);
            ProPriceManager.getInstance().markProRated();

            if (LocationHelper.getInstance().isWorld1()) {
                EventLogger.logFeatureUnlock("World1_rate_unlock");
            } else if (LocationHelper.getInstance().isWorld3()) {
                EventLogger.logFeatureUnlock("World3_rate_unlock");
            }

            // Lets other screens refresh their pro state before this page finishes.
            EventBus.getDefault().post(new UpdateProStateEvent());
            finish();
        }
        // No price list means the product query has not succeeded, so each focus gain retries it.
        if (hasFocus && ProPriceManager.getInstance().getSkuPriceList() == null) {
            checkNetwork();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        finish();
    }

    @OnClick(R.id.rel_rate)
    public void clickRate() {
        // Tries the store app's URI first. If no activity handles it, the web URL is tried
        // instead. If both fail, rateClicked stays false and no unlock happens.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
            rateClicked = true;
        } catch (ActivityNotFoundException name) {
            try {
                Intent goToMarket = new Intent();
                goToMarket.setAction(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(goToMarket);
                rateClicked = true;
            } catch (ActivityNotFoundException notFoundException) {
                notFoundException.printStackTrace();
            }
        }
    }

    /**
     * Each purchase button maps productIndex to the matching SKU id through ProPriceManager.
     */
    @OnClick(R.id.ll_month)
    public void clickMonth() {
        purchaseSubscription(ProPriceManager.getMonthlySkuId(productIndex));
    }

    @OnClick(R.id.ll_onetime)
    public void clickOnetime() {
        purchaseLifetime(ProPriceManager.getOnetimeSkuId(productIndex));
    }

    @OnClick(R.id.ll_yearly)
    public void clickYearly() {
        purchaseSubscription(ProPriceManager.getYearlySkuId(productIndex));
    }

    @OnClick(R.id.tv_restore)
    public void clickRestore() {
        new RestorePurchaseDialog(this).show();
    }

    /**
     * Delivered on the main thread because it writes to views. It passes true, so the prices are
     * redrawn even if they were already shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckFinish(PriceUpdateEvent event) {
        updatePrices(true);
    }

    /**
     * The condition reads (loaded && !pricesShown) || isOutTime: a forced call always redraws,
     * while a normal call only draws once and only after loading.
     */
    private void updatePrices(boolean isOutTime) {
        if (BillingManager.arePricesLoaded() && !pricesShown || isOutTime) {
            pricesShown = true;
            // Reads the current tier, stores it in productIndex and writes it back to PriceConfig,
            // so the buttons and the config share the same index.
            PriceConfig.setPriceIndex(productIndex = PriceConfig.getInstance().getPriceIndex());
            String onetimePrice = ProPriceManager.getInstance().getOnetimePrice(productIndex);

            // Index 0 holds the currency prefix and index 1 the number, and each goes into its own
            // TextView.
            String[] onetimePriceSign = splitPriceSign(onetimePrice);
            mTvOnetimePrice.setText(onetimePriceSign[1]);
            onetimeSign.setText(onetimePriceSign[0]);

            String yearlyPrice = ProPriceManager.getInstance().getYearlyPrice(productIndex);

            String[] yearlyPriceSign = splitPriceSign(yearlyPrice);
            mTvYearlyPrice.setText(yearlyPriceSign[1]);
            yearlySign.setText(yearlyPriceSign[0]);

            String yearPerMonth = ProPriceManager.getInstance().getPerMonthPriceFor(productIndex);
            mTvYearPerMonth.setText(yearPerMonth + "/" + getString(R.string.month));
            mTvYearPerMonth.setVisibility(View.VISIBLE);

            String monthlyPrice = ProPriceManager.getInstance().getMonthlyPrice(productIndex);
            String[] monthlyPriceSign = splitPriceSign(monthlyPrice);
            mTvMonthPrice.setText(monthlyPriceSign[1]);
            monthSign.setText(monthlyPriceSign[0]);

            String text = getString(R.string.off);
            // For this wording the percent is shown as a tenths digit, rounded up. For example, 35
            // becomes ceil(3.5) = 4, giving "4折". Otherwise the raw percent comes before the text.
            if ("折".equals(text)) {
                tvOff.setText(((int) Math.ceil(ProPriceManager.getInstance().getDiscountPercent(productIndex) / 10.0F)) + text);
            } else {
                tvOff.setText(ProPriceManager.getInstance().getDiscountPercent(productIndex) + text);
            }
        }
    }

    /**
     * Splits at the first ASCII digit. "$4.99" gives {"$", "4.99"}. A string that starts with a
     * digit, has no digit, or is empty or null comes back as {"", input}.
     */
    private String[] splitPriceSign(String priceWithSign) {
        String[] priceSign = new String[]{"", priceWithSign};
        if (TextUtils.isEmpty(priceWithSign)) {
            return priceSign;
        }
        char[] chars = priceWithSign.toCharArray();
        int firstNumberIndex = -1;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] <= '9' && chars[i] >= '0') {
                firstNumberIndex = i;
                break;
            }
        }
        // -1 means no digit was found, and 0 means there is no prefix; in both cases the input is
        // returned whole.
        if (firstNumberIndex <= 0) {
            return priceSign;
        }
        priceSign[0] = priceWithSign.substring(0, firstNumberIndex);
        priceSign[1] = priceWithSign.substring(firstNumberIndex);
        return priceSign;
    }

    // 价格列表为空时，提示网络情况并重新查询价格
    private void checkNetwork() {
        if (!NetworkChecker.getInstance().isConnected()) {
            // Shows a hint only when offline; the product query on the next line is sent either
            // way.
            ToastHelper.instance.showText(getString(R.string.constact_us_real));
        }
        BillingManager.queryAllProducts();
    }

    /**
     * Starts a subscription flow for the given SKU. On success the tier-specific events are logged
     * by comparing against the monthly and yearly ids for the current productIndex.
     */
    public void purchaseSubscription(String sku) {
        PurchaseHelper.startSubscription(this, sku, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                SplashPurchaseTracker.trackSplashPurchase(sku);
                reportPurchaseUnlock();
                reportProUnlock();

                if (sku.equals(ProPriceManager.getMonthlySkuId(productIndex))) {
                    PromoManager.logFestivalEvent(
                            "paypage_E_xmas_monthly_unlock",
                            "paypage_E_ny_monthly_unlock",
                            "paypage_E_count_monthly_unlock"
                    );

                    if (LocationHelper.getInstance().isWorld1()) {
                        EventLogger.logPmPurchase("发达_常规内购页_解锁月_成功");
                    } else {
                        EventLogger.logPmPurchase("发展中_常规内购页_解锁月_成功");
                    }
                }
                if (sku.equals(ProPriceManager.getYearlySkuId(productIndex))) {
                    PromoManager.logFestivalEvent(
                            "paypage_E_xmas_yearly_unlock",
                            "paypage_E_ny_yearly_unlock",
                            "paypage_E_count_yearly_unlock"
                    );
                    if (LocationHelper.getInstance().isWorld1()) {
                        EventLogger.logPmPurchase("发达_常规内购页_解锁年_成功");
                    } else {
                        EventLogger.logPmPurchase("发展中_常规内购页_解锁年_成功");
                    }

                }
                if (!TextUtils.isEmpty(gaHeader)) {
                    EventLogger.logPmPurchase(gaHeader + "_常规_成功解锁");
                }
                // Records the purchase with the flag pattern false, true, unlike the rating path's
                // true, false. The pro dialog state is then reset before the page closes.
                ProPriceManager.getInstance().recordPurchase(sku, false, true);
                ProDialogHelper.resetProDialogState();
                finish();
            }

            @Override
            public void onFailure() {
                // Shows the retry dialog only if the activity is still alive. Its action calls
                // purchaseSubscription again with the same SKU, which starts a new flow.
                if (!isFinishing() && !isDestroyed()) {
                    new ActionDialog(RateProActivity.this, () -> {
                        purchaseSubscription(sku);
                    }).show();
                }
            }
        });
    }

    private void reportProUnlock() {
        if (LocationHelper.getInstance().isWorld1()) {
            EventLogger.logFeatureUnlock("world1_ratepage_pay_unlock");
        } else if (LocationHelper.getInstance().isWorld3()) {
            EventLogger.logFeatureUnlock("world3_ratepage_pay_unlock");
        }
    }

    /**
     * Adds "_内购" to each entry name. The "_内购_成功解锁" variant below is used after a purchase
     * succeeds.
     */
    private void reportPurchaseEnter() {
        if (enterLogs != null) {
            for (String enterLog : enterLogs) {
                EventLogger.logPmPurchase(enterLog + "_内购");
            }
        }
    }

    private void reportPurchaseUnlock() {
        if (enterLogs != null) {
            for (String enterLog : enterLogs) {
                EventLogger.logPmPurchase(enterLog + "_内购_成功解锁");
            }
        }
    }

    /**
     * One-time purchase path. It mirrors purchaseSubscription but uses PurchaseHelper.purchase and
     * always logs the one-time events.
     */
    public void purchaseLifetime(String sku) {
        PurchaseHelper.purchase(this, sku, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                SplashPurchaseTracker.trackSplashPurchase(sku);
                reportPurchaseUnlock();
                reportProUnlock();

                if (LocationHelper.getInstance().isWorld1()) {
                    EventLogger.logPmPurchase("发达_常规内购页_解锁永久_成功");
                } else {
                    EventLogger.logPmPurchase("发展中_常规内购页_解锁永久_成功");
                }

                if (!TextUtils.isEmpty(gaHeader)) {
                    EventLogger.logPmPurchase(gaHeader + "_常规_成功解锁");
                }

                PromoManager.logFestivalEvent(
                        "paypage_E_xmas_onetime_unlock",
                        "paypage_E_ny_onetime_unlock",
                        "paypage_E_count_onetime_unlock"
                );

                ProPriceManager.getInstance().recordPurchase(sku, false, true);
                ProDialogHelper.resetProDialogState();
                finish();
            }

            @Override
            public void onFailure() {
                if (!isFinishing() && !isDestroyed()) {
                    new ActionDialog(RateProActivity.this, () -> {
                        purchaseLifetime(sku);
                    }).show();
                }
            }
        });
    }
}
