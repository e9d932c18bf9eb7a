/*
 * Shows a full-screen offer for a discounted first subscription month and starts its purchase. The
 * constructor inflates the layout binding and reports the trigger to the callback. onCreate
 * attaches the layout and calls setupViews, which wires the buttons, initialises PurchaseHelper
 * and draws the price text. The text is filled by updatePriceText, which runs from the initial
 * refresh, from a PriceUpdateEvent or from a 10-second fallback. priceReady blocks purchase until
 * one of these has written prices. show registers the dialog with the default EventBus and dismiss
 * unregisters it, so price events arrive between those two calls.
 */
package com.welnolix.perfectme.dialog;

import app.billing.BillingManager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.billing.NetworkChecker;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.DialogDevelopingProOffBinding;
import com.welnolix.perfectme.dialog.popup.ActionDialog;
import com.welnolix.perfectme.dialog.question.FullScreenDialog;
import com.welnolix.perfectme.event.PriceUpdateEvent;
import com.welnolix.perfectme.helper.ProDialogHelper;
import com.welnolix.perfectme.util.TextStyleUtil;
import com.welnolix.perfectme.util.ToastHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DevelopingProOffDialog extends FullScreenDialog {
    private DialogDevelopingProOffBinding binding;
    private ProDialogHelper.ProDialogCallback callback;
    /**
     * Set once updatePriceText has written prices, whether loaded or fallback. It is never
     * cleared, and it lets purchase go ahead.
     */
    private boolean priceReady;
    /**
     * Price index read from PriceConfig each time prices are drawn. purchase turns it into the
     * SKU, so it only has a meaning once priceReady is true.
     */
    private int productId;

    public DevelopingProOffDialog(Context context, ProDialogHelper.ProDialogCallback callback) {
        super(context, 2131952436);
        // Inflated in the constructor so the binding exists before onCreate attaches its root and
        // setupViews touches its views.
        binding = DialogDevelopingProOffBinding.inflate(getLayoutInflater());
        // purchase needs the owner activity to launch billing. With a context that is not an
        // Activity it stays unset, and purchase does nothing.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        this.callback = callback;
        // The callback must be non-null, and it is notified at construction, before the dialog is
        // shown.
        callback.onTriggered();
    }

   

    private void setupViews() {
        // after 10 s, fill in the prices even if they have not been loaded yet
        binding.getRoot().postDelayed(() -> {
            // The isShowing check stops a dismissed dialog from being redrawn. Passing true makes
            // updatePriceText write prices even when BillingManager says they are not loaded.
            if (isShowing() && !priceReady) {
                updatePriceText(true);
            }
        }, 10000);


        binding.buttonView.setOnClickListener(v -> {
            purchase();
        });
        binding.closeImage.setOnClickListener(v -> {
            dismiss();
        });

        TextStyleUtil.applyStyle(binding.subscriptionInfoText, false);
        checkLoginAndPromo();
        // Writes the placeholder 30 text, and writes real prices straight away if billing has
        // already loaded them.
        refreshPriceInfo();
    }

  

    private void checkLoginAndPromo() {
        // Without a connection the user only sees a toast; PurchaseHelper is still initialised.
        if (!NetworkChecker.getInstance().isConnected()) {
            ToastHelper.INSTANCE.showText(getText(R.string.network_error));
        }
        PurchaseHelper.init(
                getContext()
        );
    }

    private void refreshPriceInfo() {
        updatePriceText(false);
    }


    private void purchase() {
       
        // Taps are ignored until prices have been drawn, because productId has not been read
        // before then.
        if (!priceReady) {
            return;
        }

        final String sku = ProPriceManager.getFirstMonthOffId(productId);
       
        // Without an owner activity the billing flow cannot start, so the tap is dropped.
        if(getOwnerActivity() != null) {
            PurchaseHelper.purchase(getOwnerActivity(), sku, new PurchaseHelper.PurchaseCallback() {
                @Override
                public void onSuccess() {
                    // On success the callback gets the SKU, the purchase is recorded, the shared
                    // pro-dialog state is reset and this dialog closes.
                    callback.onUnlocked(sku);
                    ProPriceManager.getInstance().recordPurchase(sku, false, true);
                    ProDialogHelper.resetProDialogState();
                    DevelopingProOffDialog.this.dismiss();
                }

                @Override
                public void onFailure() {
                    // A failure that arrives after the dialog has closed is ignored. Otherwise
                    // ActionDialog offers a retry that calls purchase again with the current
                    // productId.
                    if (!isShowing()) {
                        return;
                    }

                    new ActionDialog(getContext(), DevelopingProOffDialog.this::purchase).show();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckFinish(PriceUpdateEvent event) {
        updatePriceText(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());
        setupViews();
    }

    @Override
    public void show() {
        super.show();
        EventBus.getDefault().register(this);
    }

    /**
     * With asFallBack false, the method does nothing once prices are set, and leaves only the
     * placeholder text if billing has not loaded. With asFallBack true it rewrites every value.
     * Example: the first refresh with prices not loaded shows 30; later, the 10 s fallback or a
     * PriceUpdateEvent sets priceReady and shows the real discount.
     */
    private void updatePriceText(boolean asFallBack) {
        if (priceReady && !asFallBack) {
            return;
        }

        //reset number
        binding.priceOffText.setText(getFormattedText(R.string.developing_promo_off, 30));
        // The placeholder discount 30 is written first, so both texts have content while prices
        // load.
        binding.descText.setText(getFormattedText(R.string.developing_promo_desc, 30));

        if (!BillingManager.arePricesLoaded() && !asFallBack) {
            return;
        }

        // Set before the values are read, so any later call with asFallBack false returns at the
        // first check.
        priceReady = true;

        //set prices
        productId = PriceConfig.getInstance().getPriceIndex();
        String offPrice = ProPriceManager.getInstance().getMonthly30OffPrice(productId);
        String originPrice = ProPriceManager.getInstance().getMonthly30OriPrice(productId);
        int discount = ProPriceManager.getInstance().getMonthlyOffNum(productId);
        binding.priceOffText.setText(getFormattedText(R.string.developing_promo_off, discount));
        binding.descText.setText(getFormattedText(R.string.developing_promo_desc, discount));
        binding.pricePerMonthText.setText(getFormattedText(R.string.developing_promo_first_month_price, originPrice));
        binding.offPriceText.setText(offPrice);
        binding.oriPriceText.setText(originPrice);
        // The line drawn across the original price appears only after real or fallback prices are
        // set.
        binding.deleteLineView.setVisibility(View.VISIBLE);

    }
}
