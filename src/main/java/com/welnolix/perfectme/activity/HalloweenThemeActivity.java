/*
 * Wires the Halloween page to HalloweenVM: the model's LiveData drive the list rows, the VIP
 * panel's visibility and a stream of one-off events, while taps on the panel go back to the model
 * as sku selection, purchase and close. Permission results are handed to EnterEditManager, whose
 * lifecycle observer is tied to this page. onCreate builds the views and observers before calling
 * init, so the first values the model posts have somewhere to go.
 */
package com.welnolix.perfectme.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnolix.perfectme.databinding.ActivityHalloweenBinding;
import com.welnolix.perfectme.databinding.ViewHalloweenPurchaseBinding;
import com.welnolix.perfectme.manager.EnterEditManager;
import com.welnolix.perfectme.sku.SkuManager;
import com.welnolix.perfectme.sku.bean.VipSkuGroup;
import com.welnolix.perfectme.theme.halloween.HalloweenAdapter;
import com.welnolix.perfectme.theme.halloween.HalloweenEvent;
import com.welnolix.perfectme.theme.halloween.HalloweenVM;
import com.welnolix.video.activity.BasicsActivity;

/**
 * Halloween theme page opened by the home "Halloween" item: HalloweenVM loads its config
 * (halloween.json) into HalloweenAdapter's rows (banner, the kind 1-4 groups, tail); an item opens
 * its tool, an AI item the AI profile flow with its style, and the purchase row opens the VIP panel
 * (the model's loading state).
 */
public class HalloweenThemeActivity extends BasicsActivity {

    private HalloweenVM viewModel;
    private ViewHalloweenPurchaseBinding purchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHalloweenBinding binding = ActivityHalloweenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getLifecycle().addObserver(EnterEditManager.getInstance().lifecycleObserver);
        // ViewModelProvider returns the same model after a configuration change, so config,
        // selection and loading state survive recreation.
        viewModel = new ViewModelProvider(this).get(HalloweenVM.class);
        HalloweenAdapter adapter = new HalloweenAdapter(this, viewModel);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        // The panel must exist before the loading-state observer below is registered, because that
        // observer reads the purchase field.
        bindPurchase(binding.getRoot());
        viewModel.getConfig().observe(this, adapter::setConfig);
        viewModel.getLoadingState().observe(this, show -> purchase.getRoot().setVisibility(show ? View.VISIBLE : View.GONE));
        viewModel.getUiEvent().observe(this, this::onEvent);
        viewModel.init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go on to EnterEditManager, which is also observing this page's
        // lifecycle.
        EnterEditManager.getInstance().onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Maps each model event to the next model call; event kinds not listed here are ignored.
     */
    private void onEvent(HalloweenEvent event) {
        if (event instanceof HalloweenEvent.Dismissed) {
            finish();
        } else if (event instanceof HalloweenEvent.SkinSelected) {
            HalloweenEvent.SkinSelected selected = (HalloweenEvent.SkinSelected) event;
            viewModel.onAiApply(selected.getStyle(), selected.getSkin());
        } else if (event instanceof HalloweenEvent.AiApplied) {
            HalloweenEvent.AiApplied applied = (HalloweenEvent.AiApplied) event;
            viewModel.saveAiSelection(applied.getStyle(), applied.getSkin());
        } else if (event instanceof HalloweenEvent.AiUnavailable || event instanceof HalloweenEvent.PaywallShown) {
            viewModel.startLoading();
        } else if (event instanceof HalloweenEvent.PurchaseSuccess) {
            viewModel.reapplySelection();
        }
    }

    /** The VIP panel over the page: its monthly and yearly items, subscribe and close. */
    private void bindPurchase(ViewGroup root) {
        purchase = ViewHalloweenPurchaseBinding.inflate(LayoutInflater.from(this), root, false);
        // Sized to match the root so the panel spans the page when shown; it starts hidden.
        root.addView(purchase.getRoot(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        purchase.getRoot().setVisibility(View.GONE);
        VipSkuGroup group = SkuManager.INSTANCE.getCurrentVipGroup();
        purchase.monthPrice.setText(group.getMonthSku().getPrice());
        purchase.yearPrice.setText(group.getYearSku().getPrice());
        purchase.monthBg.setOnClickListener(v -> viewModel.selectSku(group.getMonthSku()));
        purchase.yearBg.setOnClickListener(v -> viewModel.selectSku(group.getYearSku()));
        purchase.tvSubscription.setOnClickListener(v -> viewModel.purchase(this));
        // Close goes through the model's stopLoading rather than hiding the view directly, so the
        // loading state and the panel stay in step.
        purchase.btnCancel.setOnClickListener(v -> viewModel.stopLoading());
        // The selection marks compare by reference, so they light only when the model holds the
        // same sku objects this group returned; for example, selectSku(group.getYearSku()) shows
        // yearSel and hides monthSel.
        viewModel.getSku().observe(this, sku -> {
            purchase.monthSel.setVisibility(sku == group.getMonthSku() ? View.VISIBLE : View.GONE);
            purchase.yearSel.setVisibility(sku == group.getYearSku() ? View.VISIBLE : View.GONE);
        });
        // The yearly plan is preselected, so the panel opens with a choice already made.
        viewModel.selectSku(group.getYearSku());
    }
}
