package com.welnolix.perfectme.activity.pro;

import android.os.Bundle;

import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.ActivityProGuideBinding;
import com.welnolix.perfectme.dialog.RestorePurchaseDialog;
import com.welnolix.video.activity.BasicsActivity;

/**
 * Pro guide page opened from the home screen's start checks: the yearly plan with its free trial,
 * priced from what billing loaded; the free-trial button buys it, restore opens the restore dialog,
 * back closes the page.
 */
public class ProGuideActivity extends BasicsActivity {

    private ActivityProGuideBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.ivBack.setOnClickListener(v -> finish());
        // One price index picks both the price shown and the SKU bought, so the two always agree.
        int priceIndex = PriceConfig.getInstance().getPriceIndex();
        binding.tvThen.setText(ProPriceManager.getInstance().getYearlyFreeTrialPrice(priceIndex));
        String sku = ProPriceManager.getYearlyFreeTrialSku(priceIndex);
        binding.llFree.setOnClickListener(v -> PurchaseHelper.startSubscription(this, sku, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                // The purchase is recorded before finishing, so the screen below sees the unlock
                // once it resumes.
                ProPriceManager.getInstance().recordPurchase(sku, false, true);
                finish();
            }

            // On failure the page stays open, so the user can retry, restore or go back.
            @Override
            public void onFailure() {
            }
        }));
        binding.tvRestore.setOnClickListener(v -> new RestorePurchaseDialog(this).show());
    }
}
