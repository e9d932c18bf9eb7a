/*
 * Shows a full-screen, non-cancelable promo dialog with the discounted and the regular yearly
 * price, and offers a purchase. onCreateView inflates the layout, binds the views through
 * ButterKnife and fills the two price labels. The Unbinder is kept for the base class to release.
 * The close button dismisses and logs a close event. The unlock button acts only when
 * PromoManager.isPromoDay(0) is true; it then starts a purchase whose success records the
 * purchase, notifies the listener, dismisses and logs. Each analytics event name depends on
 * whether LocationHelper reports a supported country.
 */
package com.welnolix.perfectme.festival.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.promo.PromoManager;
import com.welnolix.perfectme.util.LocationHelper;

public class ChristmasDialog extends BaseDialogFragment {
    @BindView(R.id.year_price)
    TextView yearDiscountPrice;
    @BindView(R.id.year_price2)
    TextView yearOriginPrice;
    /**
     * Notified after a successful purchase; the call is skipped while this is null.
     */
    private ChristmasUnlockListener unlockListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close the dialog; only the close button or a
        // successful purchase dismisses it.
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_FullscreenTransparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.festival_christmas_layout_view_dialog, container, false);
        setCancelable(false);
        // Binding must come before updatePrices, which dereferences the bound TextViews.
        unbinder = ButterKnife.bind(this, root);
        updatePrices();
        return root;
    }

    private void updatePrices() {
        yearDiscountPrice.setText(ProPriceManager.getInstance().getYearDiscountPrice());
        yearOriginPrice.setText(ProPriceManager.getInstance().getYearPrice());
    }

    @OnClick({R.id.cross, R.id.unlock})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cross:
                // Goes through the base dismiss, so while the host is stopped the removal waits
                // for onResume, but the close event is still logged at once.
                dismiss();
                if (LocationHelper.getInstance().isInSupportedCountries())
                    EventLogger.logResourceUse("world1_homepage_xmas_close");
                else
                    EventLogger.logResourceUse("world3_homepage_xmas_close");
                break;
            case R.id.unlock:
                // Outside promo day 0 the tap is ignored: no purchase starts and nothing is
                // logged.
                if (!PromoManager.isPromoDay(0))
                    return;
                PurchaseHelper.purchase(getActivity(), "com.welnolix.perfectme.world3yearlydiscount"
                        , new PurchaseHelper.PurchaseCallback() {
                            @Override
                            public void onSuccess() {
                                // The purchase is recorded before the listener runs and before the
                                // dialog dismisses itself.
                                ProPriceManager.getInstance().recordPurchase("com.welnolix.perfectme.world3yearlydiscount"
                                        , false, true);
                                if (unlockListener != null)
                                    unlockListener.onUnlocked();
                                dismiss();
                                if (LocationHelper.getInstance().isInSupportedCountries())
                                    EventLogger.logResourceUse("world1_homepage_xmas_unlock");
                                else
                                    EventLogger.logResourceUse("world3_homepage_xmas_unlock");
                            }

                            // On failure the dialog stays open and nothing is recorded or logged.
                            @Override
                            public void onFailure() {

                            }
                        });
            // The unlock case falls through to here after starting the purchase, and the empty
            // default ends the switch.
            default:
        }
    }

    public interface ChristmasUnlockListener {
        void onUnlocked();
    }
}
