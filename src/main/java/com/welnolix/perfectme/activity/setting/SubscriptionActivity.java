/*
 * Shows the price and billing period of the selected subscription plan, covering the screen with a
 * loading dialog until billing prices are available. onCreate binds the views, registers with the
 * default EventBus and calls refreshSubscriptionInfo once. Each PriceUpdateEvent re-runs that
 * refresh, which either shows the dialog or hides it and fills in the text. Registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.welnolix.perfectme.activity.setting;

import app.billing.BillingManager;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.event.PriceUpdateEvent;
import com.welnolix.perfectme.util.TextStyleUtil;
import com.welnolix.video.activity.BasicsActivity;
import com.weltetec.moledetect.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionActivity extends BasicsActivity {

    @BindView(R.id.tv_subscription_info)
    TextView mTvSubscriptionInfo;

    /**
     * Re-read from PriceConfig on every refresh, and used as the index for both the price and the
     * period lookup.
     */
    int selectedIndex;
    private LoadingDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        ButterKnife.bind(this);

        // Registered after binding, so onCheckFinish can use the text view, and before the first
        // refresh, so a price update posted after that check still arrives.
        EventBus.getDefault().register(SubscriptionActivity.this);
        refreshSubscriptionInfo();
    }

    /**
     * Does nothing when no dialog has been created yet or it is already hidden.
     */
    private void hideDialog() {
        if(waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismiss();
        }
    }

    private void refreshSubscriptionInfo() {
        // Wait with a loading dialog until the prices are available.
        if (!BillingManager.arePricesLoaded()) {
            showDialog();
        } else {
            hideDialog();
            selectedIndex = PriceConfig.getInstance().getPriceIndex();
            // The format string takes the price as its first argument and the period as its
            // second.
            String string = String.format(
                    getResources().getString(R.string.setting_subscription_info),
                    ProPriceManager.getInstance().getPrice(selectedIndex),
                    ProPriceManager.getInstance().getPeriod(selectedIndex)
            );
            mTvSubscriptionInfo.setText(string);
            TextStyleUtil.applyStyle(mTvSubscriptionInfo, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckFinish(PriceUpdateEvent event) {
        refreshSubscriptionInfo();
    }

    @OnClick(R.id.btn_back)
    public void clickBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(SubscriptionActivity.this);
    }

    private void showDialog() {
        // The dialog is created once and reused; the visibility check keeps repeated refreshes
        // made before prices load from showing it twice.
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(this);
        }
        if(!waitDialog.isVisible()) {
            waitDialog.show();
        }
    }
}
