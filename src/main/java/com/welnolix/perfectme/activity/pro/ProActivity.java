/*
 * Shows a paid-upgrade screen that offers one-time, yearly and monthly plans above a scrolling
 * list of featured groups, whose videos play one after another. It logs analytics, starts billing,
 * and closes the screen when a purchase succeeds. onCreate binds the views and registers with
 * EventBus. readIntentArgs then turns the launch extras into flags such as free, displayFrom and
 * the log arrays, which setupViews and both purchase callbacks read later. Prices appear only
 * through updatePrices, which sets priceReady and priceTier; clickContinue needs both to pick a
 * SKU. Scrolling the featured list moves the plan container up and slides a second continue bar in
 * or out.
 */
package com.welnolix.perfectme.activity.pro;

import com.welnolix.perfectme.sku.SkuManager;

import app.billing.BillingManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.device.StatsReporter;
import app.device2.EncryptUtil;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.gledit.GLBackdropActivity;
import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.ProFeaturedAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.VerticalDecoration;
import app.tracking.ProPageTracker;
import com.welnolix.perfectme.bean.featured.FeaturedGroup;
import com.welnolix.perfectme.bean.featured.ProFeaturedItem;
import com.welnolix.perfectme.billing.NetworkChecker;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.manager.FeaturedManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.RestorePurchaseDialog;
import com.welnolix.perfectme.dialog.popup.ActionDialog;
import com.welnolix.perfectme.event.PriceUpdateEvent;
import com.welnolix.perfectme.festival.dialog.ThanksgivingDialog;
import com.welnolix.perfectme.festival.icon.ThanksgivingIcon;
import com.welnolix.perfectme.helper.ProDialogHelper;
import com.welnolix.perfectme.promo.PromoManager;
import com.welnolix.perfectme.util.ActivityStack;
import com.welnolix.perfectme.util.AlbumUtil;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.LocationHelper;
import com.welnolix.perfectme.util.MainThreadExecutor;
import app.util6.SplashPurchaseTracker;
import com.welnolix.perfectme.util.TextStyleUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.perfectme.util.ViewUtils;
import com.welnolix.perfectme.view.anim.AnimCallbackUtil;
import com.welnolix.perfectme.view.anim.DualFloatAnimator;
import com.welnolix.perfectme.view.banner.ProBannerView;
import com.welnolix.perfectme.view.playback.ContainerHolder;
import com.welnolix.perfectme.view.playback.FeaturedController;
import com.welnolix.video.activity.BasicsActivity;
import com.welnolix.video.event.UpdateProStateEvent;
import com.weltetec.moledetect.R;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProActivity extends BasicsActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * Views bound in the order one-time, yearly, monthly, so index 1 is the yearly plan;
     * selectPlan and clickContinue index this list with selectedIndex.
     */
    @BindViews({R.id.ll_one_time, R.id.ll_year, R.id.ll_month})
    List<View> layoutList;
    @BindView(R.id.rl_continue)
    View rlContinue;
    @BindView(R.id.rl_continue_featured)
    View rlContinueFeatured;
    @BindView(R.id.ll_pro_container)
    LinearLayout llProContainer;
    @BindView(R.id.ll_tip_container)
    LinearLayout llTipContainer;
    @BindView(R.id.cl_pro_container)
    View clProContainer;
    @BindView(R.id.tv_one_time_price)
    TextView mTvOneTimePrice;
    @BindViews({R.id.tv_first, R.id.tv_third, R.id.tv_second})
    List<TextView> textViewList;
    @BindView(R.id.iv_fes)
    ThanksgivingIcon iconFes;
    @BindView(R.id.tv_continue)
    TextView mTvContinue;
    @BindView(R.id.ll_free)
    LinearLayout mLlFree;
    @BindView(2131362370)
    View freeTrialYearBg;
    @BindView(2131362692)
    View llFeaturedBottom;
    @BindView(2131362696)
    LinearLayout mLlFreeFeatured;
    @BindView(2131362697)
    View mLlFreeTrial;
    @BindView(R.id.ll_month)
    View mLlMonth;
    @BindView(R.id.ll_one_time)
    LinearLayout mLlOneTime;
    @BindView(R.id.ll_year)
    View mLlYear;
    @BindView(2131363432)
    TextView mTvContinueFeatured;
    @BindView(R.id.tv_second)
    TextView mTvMonth;
    @BindView(2131363517)
    TextView mTvOneTime;
    @BindView(R.id.tv_first)
    TextView mTvOneTimeDes;
    @BindView(2131363573)
    TextView mTvThen;
    @BindView(2131363574)
    TextView mTvThenFeatured;
    @BindView(R.id.tv_third)
    TextView mTvYear;
    @BindView(2131362930)
    ProBannerView proBannerView;
    @BindView(2131363094)
    RecyclerView rvFeatured;
    @BindView(2131363566)
    TextView subscriptionInfo;
    @BindView(R.id.tv_featured_other)
    TextView tvFeaturedOther;
    @BindView(2131363503)
    TextView tvMonthPrice;
    @BindView(R.id.tv_restore)
    View tvRestore;
    @BindView(R.id.tv_restore_bottom)
    View tvRestoreBottom;
    @BindView(R.id.tv_try_bottom)
    View tvTryBottom;
    @BindView(2131363602)
    TextView tvYearPerMonth;
    @BindView(2131363603)
    TextView tvYearPrice;
    /**
     * Comes from the "display" extra and defaults to -1 when absent. Specific values choose extra
     * log events, the restore/try buttons, the free-trial flag and whether finish opens
     * MainActivity.
     */
    private int displayFrom;
    private String headGa;
    /**
     * Set to "1" or "3" from the location check; it is spliced into many event names such as
     * "new_World1_pay_unlock_year".
     */
    private String worldCode;
    private boolean tipPro;
    /**
     * -1 means no plan is chosen yet, so the first selectPlan call always applies a selection
     * instead of treating it as a repeat tap.
     */
    private int selectedIndex = -1;
    private boolean fromVideo;
    private String[] enterLogs2;
    /**
     * True when the "free" or "tip_pro" extra is set, or when displayFrom is 0, 2 or 7. It
     * switches the yearly plan to its free-trial SKU and price and changes the event names.
     */
    private boolean free;
    /**
     * Read from PriceConfig inside updatePrices and passed to every ProPriceManager price and SKU
     * lookup.
     */
    private int priceTier;
    private String[] unlockLogs;
    private String intentEvent;
    private String data;
    private String type;
    /**
     * Set only by updatePrices. Until then clickContinue does nothing, and the 10-second fallback
     * in onCreate forces a price update.
     */
    private boolean priceReady;
    private String worldCodeAlt;
    private ProFeaturedAdapter featuredAdapter;
    private DualFloatAnimator bottomAnimator;
    private FeaturedController featuredController;
    private String[] enterLogs;

    /**
     * Callback for the animator that slides the bottom continue bar along its translationY. The
     * bar is made visible when the forward run starts and hidden when the reverse run ends, and
     * the current translation is reported as the start value.
     */
    private final DualFloatAnimator.AnimationCallback bottomSlideListener = new DualFloatAnimator.AnimationCallback() {
        @Override
        public void onForwardStart() {
            llFeaturedBottom.setVisibility(View.VISIBLE);
        }

        @Override
        public float getCurrentValue() {
            return llFeaturedBottom.getTranslationY();
        }

        @Override
        public void onReverseEnd() {
            llFeaturedBottom.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReverseStart() {
            AnimCallbackUtil.detach(this);
        }

        @Override
        public String getPropertyName() {
            return "TranslationY";
        }

        @Override
        public void onAnimationEnd() {
            AnimCallbackUtil.attach(this);
        }
    };

    @SuppressLint("SetTextI18n")
    private void addTipItems() {
        // Six string resources, one per row, so the fixed loop bound below matches the array
        // length.
        int[] items = new int[]{R.string.video_detail, R.string.video_filter, R.string.video_encode, R.string.video_trim, R.string.video_crop, R.string.video_music};
        // Builds each row in code as a check icon followed by a 15sp dark label. The label is
        // pushed 10dp off the icon, and the row gets 7dp above and below and 25dp from the left.
        for (int i = 0; i < 6; i++) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.selector_dialog_checkbox_checked_pro);
            linearLayout.addView(imageView);

            TextView textView = new TextView(this);
            textView.setText(items[i]);
            textView.setTextColor(0xff333333);
            textView.setTextSize(15f);
            LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayout.leftMargin = DensityUtil.dp(10f);
            linearLayout.addView(textView, textLayout);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = params.bottomMargin = DensityUtil.dp(7f);
            params.leftMargin = DensityUtil.dp(25f);
            llTipContainer.addView(linearLayout, params);
        }
    }

    private void setupViews() {
        // The captured index finalI is the position in layoutList, not a view id, so tapping the
        // yearly row calls selectPlan(1).
        for (int i = 0; i < layoutList.size(); i++) {
            int finalI = i;
            layoutList.get(i).setOnClickListener(v -> selectPlan(finalI));
        }

        if (!TextUtils.isEmpty(data)) {
            EventLogger.logEnterEvent("newpaypage_" + data + "_enter");
        }

        mLlFreeTrial.setVisibility(free ? View.VISIBLE : View.GONE);

        // With "hide_close" the back arrow is hidden for two seconds before it reappears.
        if (getIntent().getBooleanExtra("hide_close", false)) {
            delayShowBack();
        }

        // 底部订阅说明文本
        TextStyleUtil.applyStyle(subscriptionInfo, false);

        // Only for displayFrom 9 in the US: the top restore link is shown and the bottom one
        // hidden, so the bottom try link stays. In every other case the try link is hidden and the
        // bottom restore link stays.
        if (displayFrom == 9 && "US".equals(LocationHelper.getCountryCode())) {
            tvRestore.setVisibility(View.VISIBLE);
            tvRestoreBottom.setVisibility(View.INVISIBLE);
        } else {
            tvTryBottom.setVisibility(View.INVISIBLE);
        }

        iconFes.setFromPage(4);

        // The featured list goes first because it sets up the scroll listener that moves
        // clProContainer. refreshPrices shows prices only if the billing prices are already
        // loaded.
        setupFeatured();
        refreshPrices();

        setupBanner();

        setupTipContainer();

        // Preselects the yearly row. When free is true this also swaps the continue text for the
        // free-trial layout.
        selectPlan(1);
    }

    /**
     * Called on each scroll step. The bottom bar goes to the animator's end once the plan
     * container has scrolled past the whole continue button, and back to its start once it is
     * above the button's top. Between the two nothing changes, which stops flicker. Example:
     * button at y=400 with height 60; offset 470 goes to the end, offset 350 to the start, offset
     * 430 leaves the bar as it is.
     */
    private void updateBottomPanel() {
        if (bottomAnimator == null) {
            // Made lazily on the first scroll, because by then the bar has been laid out and
            // getHeight is its real height, used as the hidden translation.
            bottomAnimator = new DualFloatAnimator(llFeaturedBottom, llFeaturedBottom.getHeight(), 0f, bottomSlideListener);
        }

        // translationY only becomes negative as the list scrolls up, so the absolute value is how
        // far the container has moved.
        float offset = Math.abs(clProContainer.getTranslationY());
        float bottom = rlContinue.getY() + rlContinue.getHeight();
        float top = rlContinue.getY();
        if (offset > bottom) {
            bottomAnimator.ensureAtEnd();
        } else if (offset < top) {
            bottomAnimator.ensureAtStart();
        }
    }

    private void readIntentArgs() {
        // worldCode has only two values. worldCodeAlt starts with the same choice and is then
        // replaced by "2" when the world-2 check holds.
        worldCode = LocationHelper.getInstance().isWorld1() ? "1" : "3";
        worldCodeAlt = LocationHelper.getInstance().isWorld1() ? "1" : "3";
        worldCodeAlt = LocationHelper.getInstance().isWorld2() ? "2" : worldCodeAlt;

        headGa = getIntent().getStringExtra("headGa");
        displayFrom = getIntent().getIntExtra("display", -1);
        if (displayFrom == 2) {
            EventLogger.logCategoryEvent("save_page", "new_World" + worldCode + "induce_fs_pop");
        }

        intentEvent = getIntent().getStringExtra("intent_event");
        data = getIntent().getStringExtra("data");
        type = getIntent().getStringExtra("type");

        free = getIntent().getBooleanExtra("free", false);
        tipPro = getIntent().getBooleanExtra("tip_pro", false);
        // Tip mode and displayFrom 0, 2 or 7 imply the free-trial offer even without the "free"
        // extra.
        free = free || tipPro || displayFrom == 0 || displayFrom == 2 || displayFrom == 7;

        if (displayFrom == 0 && !TextUtils.isEmpty(type)) {
            EventLogger.logCategoryEvent("save_page", "new_World" + worldCode + "fh_" + type + "_enter");
        }
        if (!TextUtils.isEmpty(intentEvent)) {
            EventLogger.logEnterEvent("newpaypage_" + intentEvent + "_enter");
            EventLogger.logEnterEvent("C_" + intentEvent + "_enter");
        }

        // Runs after intentEvent is read. reportEnterLogs needs fromVideo and the three log
        // arrays, so they are read first.
        UpgradeProActivity.logEnterPageEvents();

        fromVideo = getIntent().getBooleanExtra("fromVideo", false);
        enterLogs = getIntent().getStringArrayExtra("enterLogs");
        enterLogs2 = getIntent().getStringArrayExtra("enterLogs2");
        unlockLogs = getIntent().getStringArrayExtra("unlockLogs");
        reportEnterLogs();

        if (LocationHelper.getInstance().isWorld1()) {
            EventLogger.logEvent(free ? "发达_免费试用内购页2_进入" : "发达_常规内购页2_进入");
        } else {
            EventLogger.logEvent(free ? "发展中_免费试用内购页2_进入" : "发展中_常规内购页2_进入");
        }

        if (displayFrom == 4) {
            EventLogger.logEvent("首页_PRO");
        } else if (displayFrom == 6) {
            EventLogger.logEvent("设置_PRO");
        } else if (displayFrom == 8) {
            EventLogger.logEvent("美啦学院_PRO");
        }

        if (!TextUtils.isEmpty(headGa)) {
            EventLogger.logEvent(headGa + (free ? "_免费试用" : "_常规"));
        }
    }

    /**
     * Called only from the purchase success callbacks. Each unlock name gets a "v_" prefix when
     * the screen was opened from video, and each enterLogs2 item is logged again with the unlock
     * suffix.
     */
    private void reportUnlockLogs() {
        if (unlockLogs != null) {
            for (String item : unlockLogs) {
                EventLogger.logUnlockEvent((fromVideo ? "v_" : "") + item);
            }
        }
        if (enterLogs2 != null) {
            for (String item : enterLogs2) {
                EventLogger.logEvent(item + "_内购_成功解锁");
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        finish();
    }

    /**
     * Needs priceTier from updatePrices and a valid selectedIndex from selectPlan. The row's view
     * id, not its index, chooses the SKU, and the yearly row uses the free-trial SKU when free is
     * true.
     */
    @OnClick(R.id.rl_continue)
    public void clickContinue() {
        if (!priceReady) {
            return;
        }
        View view = layoutList.get(selectedIndex);
        if (view.getId() == R.id.ll_month) {
            purchaseSubscription(ProPriceManager.getMonthlySku(priceTier));
        } else if (view.getId() == R.id.ll_year) {
            purchaseSubscription(free ? ProPriceManager.getYearlyFreeTrialSku(priceTier) : ProPriceManager.getYearlySku(priceTier));
        } else if (view.getId() == R.id.ll_one_time) {
            purchaseVip(ProPriceManager.getOnetimeSku(priceTier));
        }
    }

    @OnClick(R.id.rl_continue_featured)
    public void clickFeaturedContinue() {
        // Buys exactly like the main button and then logs which continue button was used, split by
        // world.
        clickContinue();
        if (LocationHelper.getInstance().isWorld1()) {
            EventLogger.logEvent("新内购页_发达_新继续按钮");
        } else {
            EventLogger.logEvent("新内购页_发展中_新继续按钮");
        }
    }

    @OnClick(R.id.tv_more)
    public void clickMore() {
        // The header is as tall as the plan container, and its translationY is zero or negative.
        // Their sum is the distance left before the list scrolls past the header. Example: header
        // 900px, translation -200 gives a 700px scroll.
        int height = featuredAdapter.getHeaderHeight();
        int expected = (int) (height + clProContainer.getTranslationY());
        rvFeatured.smoothScrollBy(0, expected);

        if (LocationHelper.getInstance().isWorld1()) {
            EventLogger.logEvent("新内购页_发达_更多");
        } else {
            EventLogger.logEvent("新内购页_发展中_更多");
        }
    }

    @OnClick(R.id.tv_featured_other)
    public void clickOther() {
        // Scrolling back to the top brings the plan container back, because onScrolled shifts it
        // by every dy.
        rvFeatured.smoothScrollToPosition(0);

        if (LocationHelper.getInstance().isWorld1()) {
            EventLogger.logEvent("新内购页_发达_其他计划");
        } else {
            EventLogger.logEvent("新内购页_发展中_其他计划");
        }
    }

    @OnClick({R.id.tv_restore, R.id.tv_restore_bottom})
    public void clickRestore() {
        RestorePurchaseDialog restorePurchaseDialog = new RestorePurchaseDialog(this);
        restorePurchaseDialog.show();
    }

    @OnClick(R.id.tv_try_bottom)
    public void clickTry() {
        EventLogger.logSplashEvent("美国_闪屏内购页_trypm");
        finish();
    }

    /**
     * When displayFrom is 9 MainActivity is started before closing, and this applies to every exit
     * path, including back, try and a successful purchase.
     */
    @Override
    public void finish() {
        if (displayFrom == 9) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }

    /**
     * Sent when billing prices change. The forced update reapplies prices even when priceReady is
     * already true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckFinish(PriceUpdateEvent event) {
        updatePrices(true);
    }

    /**
     * Starts the pro page with one int extra (e.g. "display", read in onCreate); the configurer
     * adds further extras before the start.
     */
    public static void open(Activity activity, String key, int value,
                            kotlin.jvm.functions.Function1<Intent, kotlin.Unit> configurer) {
        // The configurer runs after the first extra is put, so it can add more extras or overwrite
        // that one before the start.
        Intent intent = new Intent(activity, ProActivity.class);
        intent.putExtra(key, value);
        configurer.invoke(intent);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);
        ButterKnife.bind(this);
        // Registered before the price check starts, so a PriceUpdateEvent sent because of
        // PurchaseHelper.init is received.
        EventBus.getDefault().register(this);

        // Must run before setupViews, which reads free, data, tipPro and displayFrom.
        readIntentArgs();

        setupViews();

        checkPriceUpdate();

        if (fromVideo) {
            if (LocationHelper.getInstance().isWorld1()) {
                EventLogger.logEnterEvent("v_world1_paypage_enter");
            } else if (LocationHelper.getInstance().isWorld3()) {
                EventLogger.logEnterEvent("v_world3_paypage_enter");
            }
        }

        ProPageTracker.getInstance().trackPurchaseEnter();

        PromoManager.logFestivalEvent("paypage_E_xmas_enter", "paypage_E_ny_enter", "paypage_E_count_enter");

        // 兜底直接显示
        ivBack.postDelayed(() -> {
            if (!isFinishing() && !priceReady) {
                updatePrices(true);
            }
        }, 10000);

        ThanksgivingDialog.showIfNeeded(this);
    }

    @Override
    protected void onDestroy() {
        // Clears static state that other screens share, and unregisters from EventBus so no
        // further events reach this destroyed activity.
        super.onDestroy();
        ProPageTracker.getInstance().resetState();
        CollegeActivity.pendingPay = false;
        UpgradeProActivity.proTypes = null;
        EventBus.getDefault().unregister(this);

        ProDialogHelper.tryShowProDialog();
    }

    /**
     * A change in pro state from anywhere closes the screen, even one not caused by a purchase
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUpdateProEvent(UpdateProStateEvent event) {
        finish();
    }

    private void applyUnlock(String sku) {
        UpgradeProActivity.logUnlockEvents(sku);
    }

    /**
     * Each enterLogs item is reported with a fixed version string and the "v_" prefix flag.
     * enterLogs2 items get the entry suffix here and the unlock suffix in reportUnlockLogs.
     */
    private void reportEnterLogs() {
        if (enterLogs != null) {
            for (String item : enterLogs) {
                StatsReporter.reportEnterLog(item, "1.1.0", fromVideo ? "v_" : "");
            }
        }
        if (enterLogs2 != null) {
            for (String item : enterLogs2) {
                EventLogger.logEvent(item + "_内购");
            }
        }
    }

    private void delayShowBack() {
        ivBack.setVisibility(View.INVISIBLE);
        ivBack.postDelayed(() -> ivBack.setVisibility(View.VISIBLE), 2000);
    }

    /**
     * Picks the banner's first tab: 7 when opened from video. Otherwise the activity stack is
     * searched, and the first live ActivityTag gives 1 and the first GLBackdropActivity gives 6;
     * with neither, the tab stays 0.
     */
    private void setupBanner() {
        int defaultTab = 0;

        if (fromVideo) {
            defaultTab = 7;
        } else {
            List<SoftReference<Activity>> activityList = ActivityStack.getActivityList();
            if (activityList != null) {
                try {
                    for (SoftReference<Activity> activity : activityList) {
                        // Entries whose activity has been collected return null from get(), and
                        // null fails both instanceof checks, so those entries are simply passed
                        // over.
                        if (activity == null) {
                            continue;
                        }
                        Activity ref = activity.get();
                        if (ref instanceof ActivityTag) {
                            defaultTab = 1;
                            break;
                        } else if (ref instanceof GLBackdropActivity) {
                            defaultTab = 6;
                            break;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        proBannerView.initBanner(defaultTab);
    }

    private void checkPriceUpdate() {
        // Offline only triggers a toast. Billing is still started, so prices can arrive once the
        // connection returns.
        if (!NetworkChecker.getInstance().isConnected()) {
            ToastHelper.instance.showText(getString(R.string.check_internet_connection));
        }
        PurchaseHelper.init(this);
    }

    private void setupFeatured() {
        // Gives the video controller the items of one group, looked up by tag from the adapter's
        // current groups. Any tag or index that does not match returns null or a count of 0, so
        // nothing plays.
        featuredController = new FeaturedController(this, new FeaturedController.FeaturedProvider() {
            @Nullable
            @Override
            public ContainerHolder getHolder(String tag, int index) {
                FeaturedGroup<ProFeaturedItem> group = findGroup(tag);
                if (group == null || getGroups() == null) {
                    return null;
                }
                int position = getGroups().indexOf(group);
                if (position < 0) {
                    return null;
                }
                // the adapter shows two rows before the first group
                RecyclerView.ViewHolder holder = rvFeatured.findViewHolderForAdapterPosition(position + 2);
                if (holder instanceof ProFeaturedAdapter.ViewHolder) {
                    return ((ProFeaturedAdapter.ViewHolder) holder).findVideoHolder(index);
                }
                return null;
            }

            @Override
            public void onCompleted(String tag, int index) {
                // When one video ends, play moves on to the next index in the same group. What
                // happens past the last item depends on FeaturedController.
                featuredController.playFrom(index + 1);
            }

            @Nullable
            @Override
            public String getUrl(String tag, int index) {
                FeaturedGroup<ProFeaturedItem> group = findGroup(tag);
                if (group == null) {
                    return null;
                }
                // Only video items have a URL and a local path; image items and out-of-range
                // indexes return null.
                if (index >= 0 && index < group.items.size()) {
                    ProFeaturedItem featuredItem = group.items.get(index);
                    if (featuredItem.isVideo()) {
                        return EncryptUtil.encryptUrl(featuredItem.getResRelative());
                    }
                }
                return null;
            }

            @Nullable
            @Override
            public String getFilePath(String tag, int index) {
                FeaturedGroup<ProFeaturedItem> group = findGroup(tag);
                if (group == null) {
                    return null;
                }
                if (index >= 0 && index < group.items.size()) {
                    ProFeaturedItem featuredItem = group.items.get(index);
                    if (featuredItem.isVideo()) {
                        return featuredItem.getResLocal();
                    }
                }
                return null;
            }

            @Nullable
            private FeaturedGroup<ProFeaturedItem> findGroup(String tag) {
                List<FeaturedGroup<ProFeaturedItem>> groupList = getGroups();
                if (groupList != null) {
                    for (FeaturedGroup<ProFeaturedItem> group : groupList) {
                        if (Objects.equals(tag, group.getTag())) {
                            return group;
                        }
                    }
                }
                return null;
            }

            @Override
            public int getCount(String tag) {
                FeaturedGroup<ProFeaturedItem> group = findGroup(tag);
                if (group == null) {
                    return 0;
                }
                return group.items.size();
            }

            @Nullable
            private List<FeaturedGroup<ProFeaturedItem>> getGroups() {
                if (featuredAdapter != null) {
                    return featuredAdapter.getGroups();
                }
                return null;
            }
        });
        featuredAdapter = new ProFeaturedAdapter(featuredController);
        rvFeatured.setAdapter(featuredAdapter);
        rvFeatured.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvFeatured.addItemDecoration(new VerticalDecoration(DensityUtil.dp(32f), 0, 0));
        // Tracks whether the user dragged, so onScrollIdle fires only after a scroll the user
        // made, not after smoothScrollBy or smoothScrollToPosition.
        rvFeatured.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean dragged;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (dragged) {
                        featuredAdapter.onScrollIdle();
                    }
                    dragged = false;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragged = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy == 0) {
                    return;
                }
                // Moves the plan container by the same amount as the list, so it scrolls with the
                // list's header. Example: dy=30 from translation 0 gives -30.
                clProContainer.setTranslationY(clProContainer.getTranslationY() - dy);

                // The banner's auto-scroll stops once the container has moved further than the
                // banner's own height, and starts again when it comes back.
                if (Math.abs(clProContainer.getTranslationY()) > proBannerView.getHeight()) {
                    proBannerView.pauseAutoScroll();
                } else {
                    proBannerView.resumeAutoScroll();
                }

                updateBottomPanel();
            }
        });
        // Starts the bottom bar pushed down by its full height, matching the animator's start
        // value, and waits for layout so the height is known.
        llFeaturedBottom.post(() -> llFeaturedBottom.setTranslationY(llFeaturedBottom.getHeight()));

        MainThreadExecutor.execute(() -> {
            // 获取最新数据
            List<FeaturedGroup<ProFeaturedItem>> groups = FeaturedManager.getInstance().getProGroups();
            // Queued through clProContainer.post so the container height is read after layout, and
            // skipped if the activity has gone in the meantime.
            runOnUiThread(() -> clProContainer.post(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                featuredAdapter.setHeaderHeight(clProContainer.getHeight());
                featuredAdapter.setGroups(groups);

                if (!groups.isEmpty()) {
                    // Playback starts with the first group's first item. An empty list leaves the
                    // controller idle.
                    featuredController.setKey(groups.get(0).getTag());
                    featuredController.playFrom(0);
                }
            }));
        });
    }

    /**
     * A plain update: it shows prices only if they are loaded and not already shown.
     */
    private void refreshPrices() {
        updatePrices(false);
    }

    private void setupTipContainer() {
        // Tip mode shows the checklist in place of the plan container, and the checklist rows are
        // added only then.
        llTipContainer.setVisibility(tipPro ? View.VISIBLE : View.GONE);
        llProContainer.setVisibility(tipPro ? View.GONE : View.VISIBLE);

        if (tipPro) {
            addTipItems();
        }
    }

    /**
     * Starts a subscription for the SKU. On success it logs events split by yearly or other
     * (monthly), by source and by world, records the purchase, resets the pro dialog state and
     * closes the screen.
     */
    @SuppressLint("SetTextI18n")
    public void purchaseSubscription(String sku) {
        PurchaseHelper.startSubscription(this, sku, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                SplashPurchaseTracker.trackSplashPurchase(sku);
                ProPageTracker.getInstance().trackPurchase(sku);
                if (displayFrom == 4) {
                    EventLogger.logEvent("首页_PRO_成功解锁");
                } else if (displayFrom == 6) {
                    EventLogger.logEvent("设置_PRO_成功解锁");
                } else if (displayFrom == 8) {
                    EventLogger.logEvent("美啦学院_PRO_成功解锁");
                } else if (displayFrom == 10) {
                    EventLogger.logVipEvent("finishpage2_vip_成功解锁");
                }
                if (!TextUtils.isEmpty(headGa)) {
                    EventLogger.logEvent(headGa + (free ? "_免费试用_成功解锁" : "_常规_成功解锁"));
                }

                applyUnlock(sku);
                // Any SKU that is not yearly takes the monthly branch below, so monthly names are
                // logged for every other subscription SKU.
                if (SkuManager.isYearlyVip(sku)) {
                    PromoManager.logFestivalEvent("paypage_E_xmas_yearly_unlock", "paypage_E_ny_yearly_unlock", "paypage_E_count_yearly_unlock"); // 圣诞 新年 国包 year 解锁上报
                    if (displayFrom == 2) {
                        EventLogger.logUnlockEvent("new_World" + worldCode + "induce_fs_year_unlock");
                    }
                    EventLogger.logUnlockEvent("new_World" + worldCode + "_pay_unlock_year");
                    reportUnlockLogs();
                    if (fromVideo) {
                        EventLogger.logUnlockEvent("v_paypage_yearly_unlock");
                        if (LocationHelper.getInstance().isWorld1()) {
                            EventLogger.logUnlockEvent("v_world1_paypage_yearly_unlock");
                        } else if (LocationHelper.getInstance().isWorld3()) {
                            EventLogger.logUnlockEvent("v_world3_paypage_yearly_unlock");
                        }
                    }
                    if (LocationHelper.getInstance().isWorld1()) {
                        EventLogger.logEvent(free ? "发达_免费试用内购页2_解锁年_成功" : "发达_常规内购页2_解锁年_成功");
                    } else {
                        EventLogger.logEvent(free ? "发展中_免费试用内购页2_解锁年_成功" : "发展中_常规内购页2_解锁年_成功");
                    }
                } else {
                    PromoManager.logFestivalEvent("paypage_E_xmas_monthly_unlock", "paypage_E_ny_monthly_unlock", "paypage_E_count_monthly_unlock"); // 圣诞 新年 国包 month 解锁上报
                    EventLogger.logUnlockEvent("new_World" + worldCode + "_pay_unlock_month");
                    if (displayFrom == 2) {
                        EventLogger.logUnlockEvent("new_World" + worldCode + "induce_fs_month_unlock");

                    }
                    reportUnlockLogs();
                    if (fromVideo) {
                        EventLogger.logUnlockEvent("v_paypage_monthly_unlock");
                        if (LocationHelper.getInstance().isWorld1()) {
                            EventLogger.logUnlockEvent("v_world1_paypage_monthly_unlock");
                        } else if (LocationHelper.getInstance().isWorld3()) {
                            EventLogger.logUnlockEvent("v_world3_paypage_monthly_unlock");
                        }
                    }
                    if (LocationHelper.getInstance().isWorld1()) {
                        EventLogger.logEvent(free ? "发达_免费试用内购页2_解锁月_成功" : "发达_常规内购页2_解锁月_成功");
                    } else {
                        EventLogger.logEvent(free ? "发展中_免费试用内购页2_解锁月_成功" : "发展中_常规内购页2_解锁月_成功");
                    }
                }
                if (displayFrom == 0 && !TextUtils.isEmpty(type)) {
                    EventLogger.logUnlockEvent("new_World" + worldCode + "fh_" + type + "_unlock");
                }
                // Recorded after all events are logged and before finish, so the purchase is
                // stored even though the screen then closes.
                ProPriceManager.getInstance().recordPurchase(sku, false, true);

                if (AlbumUtil.isAlbumMode()) {
                    EventLogger.logUnlockEvent("paypage_album_model_unlock");
                }
                if (SkuManager.isYearlyVip(sku) && AlbumUtil.isAlbumMode()) {
                    EventLogger.logUnlockEvent("paypage_album_model_year_unlock");
                }

                if (SkuManager.isForeverVip(sku)) {
                    PromoManager.logFestivalEvent("paypage_E_xmas_onetime_unlock", "paypage_E_ny_onetime_unlock", "paypage_E_count_onetime_unlock"); // 圣诞 新年 国包 once 解锁上报
                }
                if (SkuManager.isForeverVip(sku) && AlbumUtil.isAlbumMode()) {
                    EventLogger.logUnlockEvent("paypage_album_model_onetime_unlock");
                }

                if (CollegeActivity.pendingPay) {
                    EventLogger.logUnlockEvent("paypage_institute_unlock");
                }

                if (displayFrom == 0) {
                    EventLogger.logUnlockEvent("newpaypage_homepage_institute_unlock");
                }
                if (displayFrom == 1) {
                    EventLogger.logUnlockEvent("newpaypage_setting_institute_unlock");
                }

                if (!TextUtils.isEmpty(data)) {
                    EventLogger.logUnlockEvent("newpaypage_" + data + "_unlock");
                }

                if (free) {
                    if (SkuManager.isYearlyVip(sku)) {
                        EventLogger.logUnlockEvent("newpaypage_word" + worldCode + "_pay_unlock_yearly");
                    } else {
                        EventLogger.logUnlockEvent("newpaypage_word" + worldCode + "_pay_unlock_monthly");
                    }
                }

                if (!TextUtils.isEmpty(intentEvent)) {
                    EventLogger.logUnlockEvent("newpaypage_" + intentEvent + "_unlock");
                }

                ProDialogHelper.resetProDialogState();

                finish();
            }

            @Override
            public void onFailure() {
                // A failure after the screen is already closing shows nothing. Otherwise the
                // dialog's action retries the same SKU by calling this method again.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ActionDialog dialog = new ActionDialog(ProActivity.this, () -> ProActivity.this.purchaseSubscription(sku));
                dialog.show();
            }
        });
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void updatePrices(boolean force) {
        // Without force, this goes on only when billing prices are loaded and have not been
        // applied yet. With force it always goes on, even before the prices load.
        if (!BillingManager.arePricesLoaded() || priceReady) {
            if (!force) {
                return;
            }
        }

        priceReady = true;

        // The tier is read and written straight back to PriceConfig. Tier 0 also fills three extra
        // labels.
        priceTier = PriceConfig.getInstance().getPriceIndex();
        if (priceTier == 0) {
            ((TextView) findViewById(R.id.a_0_comments)).setText("7");
            ((TextView) findViewById(R.id.a_0_fans)).setText(R.string.free);
            ((TextView) findViewById(R.id.is_source_download)).setText(R.string.free);
        }
        PriceConfig.setPriceIndex(priceTier);

        mTvOneTime.setText(ProPriceManager.getInstance().getOnetimePrice(priceTier));
        // The yearly label shows the free-trial price when free is true, otherwise the regular
        // yearly price, followed by a suffix string resource.
        tvYearPrice.setText((free ? ProPriceManager.getInstance().getYearlyFreeTrialPrice(priceTier) : ProPriceManager.getInstance().getYearlyPrice(priceTier)) + getString(2131886856));
        tvYearPerMonth.setText(getString(R.string.dlg_year_per_month_2, ProPriceManager.getInstance().getPerMonthPriceFor(priceTier)));
        tvMonthPrice.setText(ProPriceManager.getInstance().getMonthlyPrice(priceTier) + getString(2131886855));

        mTvThen.setText(getString(R.string.year_price_tip) + (free ? ProPriceManager.getInstance().getYearlyFreeTrialPrice(priceTier) : ProPriceManager.getInstance().getYearlyPrice(priceTier)) + "/" + getString(2131887333));
        mTvThenFeatured.setText(getString(R.string.year_price_tip) + (free ? ProPriceManager.getInstance().getYearlyFreeTrialPrice(priceTier) : ProPriceManager.getInstance().getYearlyPrice(priceTier)) + "/" + getString(2131887333));

        if (!free) {
            // Width matching is skipped for the free offer, which uses its own yearly background.
            ViewUtils.matchMaxWidth(mTvOneTime, tvYearPrice, tvMonthPrice);
        }

        if (free) {
            freeTrialYearBg.setVisibility(View.VISIBLE);
            // A color of 0 is fully transparent, so only freeTrialYearBg shows behind the yearly
            // row.
            mLlYear.setBackgroundColor(0);
        }
    }

    /**
     * Tapping the row that is already selected buys it at once. Any other row becomes selected,
     * the row views' selected states are updated, and the featured continue text is rewritten with
     * the price for the current priceTier.
     */
    public void selectPlan(int position) {
        if (selectedIndex == position) { // 点击订阅
            clickContinue();
            return;
        }

        selectedIndex = position;
        for (int i = 0; i < layoutList.size(); i++) {
            View view = layoutList.get(i);
            view.setSelected(position == i);
        }

        // Only the yearly row with the free offer swaps the continue labels for the free-trial
        // layouts, in both the main and featured bars.
        mTvContinue.setVisibility((position == 1 && free) ? View.GONE : View.VISIBLE);
        mLlFree.setVisibility((position == 1 && free) ? View.VISIBLE : View.GONE);
        mTvContinueFeatured.setVisibility((position == 1 && free) ? View.GONE : View.VISIBLE);
        mLlFreeFeatured.setVisibility((position == 1 && free) ? View.VISIBLE : View.GONE);

        View view = layoutList.get(position);
        if (view.getId() == R.id.ll_month) {
            mTvContinueFeatured.setText(getString(R.string.begin_monthly) + ":" + ProPriceManager.getInstance().getMonthlyPrice(priceTier) + "/" + getString(R.string.monthly));
        } else if (view.getId() == R.id.ll_year) {
            // With the free yearly offer the featured text keeps its old value, which is fine
            // because the free layout hides that text at this position.
            if (!free) {
                mTvContinueFeatured.setText(getString(R.string.begin_yearly) + ":" + ProPriceManager.getInstance().getYearlyPrice(priceTier) + "/" + getString(2131887333));
            }
        } else if (view.getId() == R.id.ll_one_time) {
            mTvContinueFeatured.setText(getString(R.string.pay_iap_button) + ":" + ProPriceManager.getInstance().getOnetimePrice(priceTier));
        }
    }

    /**
     * Starts a one-time purchase. Its success path mirrors purchaseSubscription, but it logs
     * per-SKU details only for a forever SKU, and it records the purchase, resets the dialog state
     * and closes.
     */
    public void purchaseVip(String sku) {
        PurchaseHelper.purchase(this, sku, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                SplashPurchaseTracker.trackSplashPurchase(sku);
                ProPageTracker.getInstance().trackPurchase(sku);
                if (displayFrom == 4) {
                    EventLogger.logEvent("首页_PRO_成功解锁");
                } else if (displayFrom == 6) {
                    EventLogger.logEvent("设置_PRO_成功解锁");
                } else if (displayFrom == 8) {
                    EventLogger.logEvent("美啦学院_PRO_成功解锁");
                } else if (displayFrom == 10) {
                    EventLogger.logVipEvent("finishpage2_vip_成功解锁");
                }
                if (!TextUtils.isEmpty(headGa)) {
                    EventLogger.logEvent(headGa + (free ? "_免费试用_成功解锁" : "_常规_成功解锁"));
                }

                applyUnlock(sku);
                if (SkuManager.isForeverVip(sku)) {
                    EventLogger.logUnlockEvent("new_World" + worldCode + "_pay_unlock_VIP");
                    if (displayFrom == 2) {
                        EventLogger.logUnlockEvent("new_World" + worldCode + "induce_fs_vip_unlock");
                    }
                    reportUnlockLogs();
                    if (fromVideo) {
                        EventLogger.logUnlockEvent("v_paypage_onetime_unlock");
                        if (LocationHelper.getInstance().isWorld1()) {
                            EventLogger.logUnlockEvent("v_world1_paypage_onetime_unlock");
                        } else if (LocationHelper.getInstance().isWorld3()) {
                            EventLogger.logUnlockEvent("v_world3_paypage_onetime_unlock");
                        }
                    }
                    if (LocationHelper.getInstance().isWorld1()) {
                        EventLogger.logEvent(free ? "发达_免费试用内购页2_解锁永久_成功" : "发达_常规内购页2_解锁永久_成功");
                    } else {
                        EventLogger.logEvent(free ? "发展中_免费试用内购页2_解锁永久_成功" : "发展中_常规内购页2_解锁永久_成功");
                    }
                }

                if (displayFrom == 0 && !TextUtils.isEmpty(type)) {
                    EventLogger.logUnlockEvent("new_World" + worldCode + "fh_" + type + "_unlock");
                }

                if (AlbumUtil.isAlbumMode()) {
                    EventLogger.logUnlockEvent("paypage_album_model_unlock");
                }

                if (CollegeActivity.pendingPay) {
                    EventLogger.logUnlockEvent("paypage_institute_unlock");
                }

                if (displayFrom == 0) {
                    EventLogger.logUnlockEvent("newpaypage_homepage_institute_unlock");
                }
                if (displayFrom == 1) {
                    EventLogger.logUnlockEvent("newpaypage_setting_institute_unlock");
                }
                if (!TextUtils.isEmpty(data)) {
                    EventLogger.logUnlockEvent("newpaypage_" + data + "_unlock");
                }

                // The "newpaypage_word" unlock event is sent only for a forever SKU bought while
                // the free offer is on.
                if (free && SkuManager.isForeverVip(sku)) {
                    EventLogger.logUnlockEvent("newpaypage_word" + worldCode + "_pay_unlock_VIP");
                }

                if (!TextUtils.isEmpty(intentEvent)) {
                    EventLogger.logUnlockEvent("newpaypage_" + intentEvent + "_unlock");
                }

                ProPriceManager.getInstance().recordPurchase(sku, false, true);
                ProDialogHelper.resetProDialogState();

                finish();
            }

            @Override
            public void onFailure() {
                // As with subscriptions, the retry dialog is skipped when the screen is closing,
                // and its action repeats the same one-time purchase.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ActionDialog dialog = new ActionDialog(ProActivity.this, () -> ProActivity.this.purchaseVip(sku));
                dialog.show();
            }
        });
    }
}
