/*
 * Shows three purchase plan rows, lets the user pick one, and reports the chosen product id
 * through ProSelectionCallback. Every constructor inflates the layout and wires the row click
 * listeners, which also preselects the middle row. setup must then be called to store the
 * callback, read trial eligibility and fill in prices. Prices load once, guarded by the loaded
 * flag: either as soon as SubscriptionManager is ready, or forcibly after a 10 second delay.
 * confirmPurchase does nothing until prices have loaded; after that it maps the selected row's
 * view id to a SKU from PriceManager for planIndex.
 */
package com.welnolix.perfectme.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.billing.SubscriptionManager;
import com.welnolix.perfectme.data.PriceManager;
import com.welnolix.perfectme.databinding.ViewPSelectionBinding;
import com.welnolix.perfectme.util.ViewArrayUtils;
import com.welnolix.perfectme.util.ViewUtils;

import java.util.Arrays;
import java.util.List;

public class ProSelectionView extends FrameLayout {

    private Activity activity;
    /**
     * Index into views of the highlighted row; -1 only until initListeners preselects the middle
     * row.
     */
    private int selectedIndex = -1;
    private List<View> views;
    /**
     * Holds the callback's trial-eligibility answer; it switches the year row to trial SKUs, trial
     * prices and the trial panel.
     */
    private boolean yearly;
    private ViewPSelectionBinding binding;

    private boolean loaded;
    private int planIndex;
    private ProSelectionCallback callback;

    public ProSelectionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ProSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void updateTrialState() {
        // Dereferences callback, so this may only run after setup has stored a non-null callback.
        yearly = callback.isTrialEligible();

        if (yearly) {
            binding.trialBadge.setVisibility(View.VISIBLE);
            binding.yearPlan.setBackgroundColor(Color.TRANSPARENT);
        } else {
            binding.trialHint.setVisibility(View.INVISIBLE);
        }
    }

    private void initListeners() {
        // The list order fixes the indexes: refreshSelection treats index 1 (yearPlan) as the
        // trial-capable row.
        views = Arrays.asList(
                binding.firstPlan,
                binding.yearPlan,
                binding.lastPlan
        );

        for (int i = 0; i < views.size(); i++) {
            int finalI = i;
            views.get(i).setOnClickListener(v -> {
                onItemClick(finalI);
            });
        }

        // Selects index 1 through the normal click path (-1 becomes 1, then refreshSelection).
        // Because yearly is still false at this point, the continue button stays visible.
        binding.yearPlan.callOnClick();
        binding.btnContinue.setOnClickListener(v -> confirmPurchase());

        ViewUtils.setVisible(binding.infoView, false);
    }

    private void initView() {
        binding = ViewPSelectionBinding.inflate(LayoutInflater.from(getContext()), this, true);
        initListeners();
    }

    public void refreshSelection() {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setSelected(selectedIndex == i);
        }

        binding.btnContinue.setVisibility(selectedIndex == 1 && yearly ? GONE : VISIBLE);
        binding.trialPanel.setVisibility(selectedIndex == 1 && yearly ? VISIBLE : GONE);
    }

    /**
     * Tapping the row that is already selected confirms the purchase; tapping any other row only
     * moves the highlight.
     */
    private void onItemClick(int index) {
        if (selectedIndex == index) {
            confirmPurchase();
            return;
        }

        this.selectedIndex = index;
        refreshSelection();
    }

    public void setup(Activity activity, @NonNull ProSelectionCallback callback) {
        this.activity = activity;
        this.callback = callback;

        updateTrialState();
        updatePrices(false);
        // Fallback so the prices still appear when the billing client never reports ready. Because
        // loaded is set by whichever call succeeds first, this delayed call is a no-op when the
        // earlier one has already loaded.
        postDelayed(() -> {
            // show prices anyway once the delay has passed
            updatePrices(true);
        }, 10000);
    }

    /**
     * Loads prices once. It returns early if they are already loaded or no callback is set, and,
     * unless force is true, if SubscriptionManager is not ready.
     */
    private void updatePrices(boolean force) {
        if (loaded) {
            return;
        }

        if (callback == null) {
            return;
        }

        if (!SubscriptionManager.isReady() && !force) {
            return;
        }

        loaded = true;

        planIndex = SubscriptionManager.getInstance().getPlanIndex();
        // Plan 0 overrides the trial length shown to 7 days.
        if (planIndex == 0) {
            binding.tvTrialDays.setText("7");
            binding.tvTrialText.setText(R.string.days_free_7);
        }

        callback.onPricesLoaded();

        binding.tvBasePrice.setText(PriceManager.getInstance().getBasePrice(planIndex));
        // Concatenates the price string with the localized per-year suffix. Trial-eligible users
        // see the trial year price instead of the regular year price.
        binding.tvYearPrice.setText(
                (yearly ? PriceManager.getInstance().getTrialYearPrice(planIndex)
                        : PriceManager.getInstance().getYearPrice(planIndex)) + getText(R.string.per_year)
        );
        binding.tvPerMonthHint.setText(
                getFormattedText(R.string.pro_only_per_month, PriceManager.getInstance().getYearMonthlyPrice(planIndex))
        );
        binding.tvMonthPrice.setText(
                PriceManager.getInstance().getMonthPrice(planIndex) + getText(R.string.per_month)
        );

        binding.tvTrialThen.setText(
                getText(R.string.then)
                        + (yearly ? PriceManager.getInstance().getTrialYearPrice(planIndex)
                        : PriceManager.getInstance().getYearPrice(planIndex)) + '/'
                        + getText(R.string.year)
        );

        // Text sizes of the three price labels are only adjusted when no trial is offered.
        if (!yearly) {
            ViewArrayUtils.adjustTextSize(
                    binding.tvBasePrice,
                    binding.tvYearPrice,
                    binding.tvMonthPrice
            );
        }

        // Re-applied after yearly is known, so the continue button and trial panel match the
        // current selection.
        refreshSelection();
    }

    private String getText(int resId) {
        return getContext().getString(resId);
    }

    private String getFormattedText(int res, Object... args) {
        return getContext().getString(res, args);
    }

    public void confirmPurchase() {
        if (!loaded) {
            return;
        }
        if (callback == null) {
            return;
        }

        // Indexes with selectedIndex, which is 1 after initListeners, and branches on the row's
        // layout id rather than its list position. An id matching none of the three branches sends
        // nothing.
        int id = views.get(selectedIndex).getId();
        if (id == R.id.ll_month) {
            callback.onSubscriptionSelected(PriceManager.getMonthSku(planIndex));

        } else if (id == R.id.ll_year) {
            callback.onSubscriptionSelected(yearly ? PriceManager.getTrialYearSku(planIndex) : PriceManager.getYearSku(planIndex));

        } else if (id == R.id.ll_one_time) {
            callback.onOneTimePurchase(PriceManager.getOneTimeSku(planIndex));

        }
    }

    /**
     * Implemented by the host: it supplies trial eligibility, is told once when prices load, and
     * receives the SKU for either a subscription or a one-time purchase.
     */
    public interface ProSelectionCallback {
        boolean isTrialEligible();
        void onPricesLoaded();
        void onSubscriptionSelected(String productId);
        void onOneTimePurchase(String productId);
    }

}
