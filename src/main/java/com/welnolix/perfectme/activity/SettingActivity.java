/*
 * Runs the settings screen. onCreate inflates the layout, binds views with ButterKnife and wires
 * the click listeners in initView, and onResume re-applies fullscreen and refreshes the
 * save-folder text. The watermark switch is driven by BillingUtil. Non-VIP users get a purchase or
 * ad offer chosen by device country, VIP users toggle it, and onWindowFocusChanged redraws the
 * switch whenever the window regains focus. A billing result with BillingUtil.REQ_CODE hides the
 * watermark row once the user is VIP. Other rows open feedback (with an unread badge), the store
 * page, sharing, tutorials, subscription info, the save-path screen and festival themes.
 */
package com.welnolix.perfectme.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.path.SavePathActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.activity.setting.SubscriptionActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.SavePathManager;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.dialog.BuyConfirmDialog;
import com.welnolix.perfectme.dialog.LikePopupWindow;
import com.welnolix.perfectme.dialog.WatchAdConfirmDialog;
import com.welnolix.perfectme.theme.NewYearThemeActivity;
import com.welnolix.perfectme.theme.XmasThemeActivity;
import com.welnolix.perfectme.util.BillingUtil;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.feedback.FeedbackSdk;
import com.prilaren.feedback.message.callback.CountCallback;
import com.prilaren.googleanalysis.GaManager;
import com.prilaren.share.ShareBuilder;

import java.util.Locale;

public class SettingActivity extends Activity {

    /**
     * Rows found by id in initView; btnWaterMash is the watermark row that removeWatermark hides
     * after a successful purchase.
     */
    private View btnBack;
    private View btnFeedback;
    private View btnRateUs;
    private View btnRecommended;
    private View btnShare;
    private View btnWaterMash;
    /**
     * Unread-feedback badge, shown with a number only from the feedback SDK's count callback and
     * hidden when feedback is opened.
     */
    private TextView feedbackRemind;

    /**
     * Watermark indicator: setting_btn_on means the watermark is shown, setting_btn_off means it
     * is removed.
     */
    private ImageView switchWaterMask;

    // bound by SettingActivity_ViewBinding
    LinearLayout llRoot;
    LinearLayout llDeviceInfo;
    TextView mTvSavePath;
    TextView mTvVersion;
    TextView mTvSystem;
    ImageView btnPro;
    RelativeLayout rlVipBanner;
    RelativeLayout rlVipBannerOld;
    View rlVipBannerNew;
    LinearLayout llVip;
    TextView tvVipTitle;
    TextView tvVipSubscription;
    RelativeLayout rlPro;
    RelativeLayout rlFestival;
    TextView tvBtnChris;
    RelativeLayout rlBtnNewYear;
    View privacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding has to happen here, before onResume, because onResume reads mTvSavePath and the
        // festival click reads tvBtnChris.
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applied on every resume so the status bar is hidden again when the user comes back
        // from another screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // the save screen may have changed the folder
        mTvSavePath.setText(SavePathManager.getInstance().getSavePath());
    }

    void clickNewBanner() {
        startActivity(new Intent(this, UpgradeProActivity.class));
    }

    void onFestivalClick(View v) {
        // the entry shows the festival's button: Christmas while its button shows, else New Year
        startActivity(new Intent(this, tvBtnChris.getVisibility() == View.VISIBLE ? XmasThemeActivity.class : NewYearThemeActivity.class));
    }

    void clickPrivacyPolicy() {
        AgreementActivity.start(this);
    }

    void clickCanDo() {
        // Passes an empty string as the record, where clickTutorial passes the stored one.
        CollegeActivity.openFromSetting(this, "");
    }

    void clickIns() {
        // no Instagram address stands in the tree
    }

    void clickTutorial() {
        // the tutorial the hub was last left on (CollegeActivity stores it when it closes)
        CollegeActivity.openFromSetting(this, PerfectMePrefs.prefs.getString("college_record", ""));
    }

    void clickSubscriptionInfo() {
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    void clickSaveTo() {
        startActivity(new Intent(this, SavePathActivity.class));
    }

    private void initView(){
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnFeedback = findViewById(R.id.feedback);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden before feedback opens; nothing in this screen shows it again
                // unless the SDK invokes the count callback with a positive count.
                feedbackRemind.setVisibility(View.GONE);
                feedback();
            }
        });

        btnRateUs = findViewById(R.id.rate_us);
        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market scheme first. If no activity handles it, it falls
                // back to the web store page, and if that fails too the error is only logged, so
                // the tap has no visible effect.
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        btnShare = findViewById(R.id.share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        btnWaterMash = findViewById(R.id.water_mark);
        btnWaterMash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-VIP users cannot toggle the watermark and are shown an offer instead. For
                // example, if the device country code appears in payCountry, BuyConfirmDialog
                // opens; otherwise WatchAdConfirmDialog does.
                if (!BillingUtil.isVIP) {
                    GaManager.sendEvent("setting_page", "Watermark_off");
                    if (DataManager.getInstance().payCountry.contains(Locale.getDefault().getCountry())) {
                        new BuyConfirmDialog(SettingActivity.this).show();
                    } else {
                        new WatchAdConfirmDialog(SettingActivity.this).show();
                    }
                } else {
                    // VIP users flip the stored state; updateWatermarkUi changes the image and the
                    // BillingUtil flag together.
                    updateWatermarkUi(!BillingUtil.isShowWatermark());
                }
            }
        });

        btnRecommended = findViewById(R.id.recommended);
        // The row is hidden, so its listener can only fire if the row is made visible again.
        btnRecommended.setVisibility(View.GONE);
        btnRecommended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaManager.sendEvent("setting_page", "machoad_click");
                // Same market-then-web fallback as rate us, but for a fixed package id instead of
                // this app's own.
                final Uri uri = Uri.parse("market://details?id=com.ryzenrise.menscamera");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.ryzenrise.menscamera");
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        switchWaterMask = findViewById(R.id.switch_water_mask);
        // Sets only the starting image; onWindowFocusChanged redraws it from BillingUtil once the
        // window gains focus.
        if (BillingUtil.isVIP) {
            switchWaterMask.setImageDrawable(getResources().getDrawable(R.drawable.setting_btn_off));
        } else {
            switchWaterMask.setImageDrawable(getResources().getDrawable(R.drawable.setting_btn_on));
        }

        feedbackRemind = findViewById(R.id.feedback_remind);
        // The badge is updated inside runOnUiThread because it is a view. A count of zero or less
        // leaves the badge unchanged.
        FeedbackSdk.getInstance().setExtraInfo(new CountCallback() {
            @Override
            public void onResult(final int unreadCount) {
                if (unreadCount > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            feedbackRemind.setVisibility(View.VISIBLE);
                            feedbackRemind.setText(String.valueOf(unreadCount));
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the switch image and the stored flag in step. For example, passing false draws
     * setting_btn_off and hands false to BillingUtil.updateShowWatermarkState.
     */
    private void updateWatermarkUi(boolean showWatermark) {
        if (!showWatermark) {
            switchWaterMask.setImageDrawable(getResources().getDrawable(R.drawable.setting_btn_off));
        } else {
            switchWaterMask.setImageDrawable(getResources().getDrawable(R.drawable.setting_btn_on));
        }
        BillingUtil.updateShowWatermarkState(showWatermark);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Also runs when the buy or ad dialog closes. A non-VIP user is always reset to showing
        // the watermark, while a VIP user sees the stored choice.
        if (hasFocus) {
            if (!BillingUtil.isVIP) {
                updateWatermarkUi(true);
            } else {
                updateWatermarkUi(BillingUtil.isShowWatermark());
            }
        }
    }

    private void feedback(){
        GaManager.sendEvent("setting_page", "feedback");
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    private void share(){
        GaManager.sendEvent("setting_page", "share");

        // Shares DataManager's shareUrl as the share text.
        ShareBuilder shareBuilder = new ShareBuilder(SettingActivity.this);
        shareBuilder.appendShareText(DataManager.getInstance().shareUrl);
        shareBuilder.share();
    }

    private void rateUs() {
        // Logs a rating event and shows the like popup over the decor view; all three callbacks
        // are empty, so the user's choice triggers nothing further here.
        GaManager.sendEvent("setting_page", "rate_us");
        new LikePopupWindow().show(getWindow().getDecorView(), new LikePopupWindow.CallBack() {
            @Override
            public void like() {

            }

            @Override
            public void close() {

            }

            @Override
            public void dislike() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to billing results that carry data. If BillingUtil.isVIP is now true the
        // watermark row is removed; otherwise nothing changes.
        if (requestCode == BillingUtil.REQ_CODE && data != null) {
            if (BillingUtil.isVIP) {
                removeWatermark();
            }
        }
    }

    private void removeWatermark() {
        // Hides the whole watermark row rather than just switching it off, then confirms with a
        // short toast.
        btnWaterMash.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.tips_remove_watermark), Toast.LENGTH_SHORT).show();
    }
}
