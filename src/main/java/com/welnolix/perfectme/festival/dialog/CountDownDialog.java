/*
 * Shows a full-screen, non-cancelable promo dialog with yearly prices and a live
 * hours/minutes/seconds countdown to a fixed target moment, and offers the yearly purchase.
 * onCreateView binds the views, fills the prices and the last computed time text, then starts a
 * CountDownTimer. Every second the timer's ticks call updateRemaining and copy its three strings
 * into the labels. updateRemaining leaves its results in fields (remainingSeconds and the three
 * texts) that startTimer and onTick read. onDestroyView cancels the timer so ticks stop writing to
 * views that unbind has cleared. Unlike the other festival dialogs, unlock is not gated by
 * PromoManager.
 */
package com.welnolix.perfectme.festival.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.welnolix.perfectme.util.LocationHelper;

import java.util.Calendar;

public class CountDownDialog extends BaseDialogFragment {
    @BindView(R.id.year_price)
    TextView yearDiscountPrice;
    @BindView(R.id.year_price2)
    TextView yearOriginPrice;

    /**
     * Created on the first updateRemaining and reused after that.
     */
    private Calendar targetDate;
    private long targetMillis;
    private long remainingSeconds;
    /**
     * Six days in seconds (518400); a remaining time above this, or below zero, stops the
     * countdown.
     */
    private long maxRemainingSeconds = 6 * 24 * 60 * 60;
    private long tickIntervalMillis = 1000;
    @BindView(R.id.hour)
    TextView hrsTime;
    @BindView(R.id.min)
    TextView minsTime;
    @BindView(R.id.second)
    TextView secsTime;

    /**
     * These start at "00" so the labels have text before the first computation.
     */
    private String hoursText = "00";
    private String minsText = "00";
    private String secsText = "00";
    private CountDownTimer timer;

    private CountDownUnlockListener unlockListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_FullscreenTransparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.festival_count_down_layout_view_dialog, container, false);
        setCancelable(false);
        unbinder = ButterKnife.bind(this, root);
        updatePrices();
        // Shows the text from the last updateRemaining, which is "00" on first display.
        hrsTime.setText(hoursText);
        minsTime.setText(minsText);
        secsTime.setText(secsText);
        startTimer();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView has unbound the views; cancelling here stops further
        // onTick calls from writing to the nulled TextViews.
        cancelTimer();
    }

    @OnClick({R.id.cross, R.id.unlock})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cross:
                dismiss();
                if (LocationHelper.getInstance().isInSupportedCountries())
                    EventLogger.logResourceUse("world1_homepage_count_close");
                else
                    EventLogger.logResourceUse("world3_homepage_count_close");
                break;
            case R.id.unlock:
                PurchaseHelper.purchase(getActivity(), "com.welnolix.perfectme.world3yearlydiscount"
                        , new PurchaseHelper.PurchaseCallback() {
                            @Override
                            public void onSuccess() {
                                ProPriceManager.getInstance().recordPurchase("com.welnolix.perfectme.world3yearlydiscount"
                                        , false, true);
                                if (unlockListener != null)
                                    unlockListener.onUnlocked();
                                dismiss();
                                if (LocationHelper.getInstance().isInSupportedCountries())
                                    EventLogger.logResourceUse("world1_homepage_count_unlock");
                                else
                                    EventLogger.logResourceUse("world3_homepage_count_unlock");
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            default:
        }
    }

    private void updateRemaining() {
        if (targetDate == null) {
            targetDate = Calendar.getInstance();
            targetDate.set(2022, 0, 10, 0, 0, 0);
        }
        targetMillis = targetDate.getTimeInMillis();
        long currentMillis = System.currentTimeMillis();
        // Integer division drops the fractional second; a target that has already passed gives a
        // negative value.
        remainingSeconds = (targetMillis - currentMillis) / 1000;
        // When out of range the timer is cancelled and the text fields keep their previous values.
        if (remainingSeconds < 0 || remainingSeconds > maxRemainingSeconds) {
            cancelTimer();
            return;
        }

        // Hours do not wrap at 24, so six days can show as up to 144 hours. Example: 90061 s gives
        // 90061/3600 = 25 h, (90061/60) % 60 = 1501 % 60 = 1 min and 90061 % 60 = 1 s, shown as
        // "25", "01", "01".
        int hours = (int) remainingSeconds / (60 * 60);
        int mins = ((int) remainingSeconds / 60) % 60;
        int secs = (int) remainingSeconds % 60;

        // Values under 10 get a leading zero; larger values are shown as they are, so hours can
        // take three digits.
        hoursText = "" + (hours < 10 ? "0" + hours : hours);
        minsText = "" + (mins < 10 ? "0" + mins : mins);
        secsText = "" + (secs < 10 ? "0" + secs : secs);
    }

    private void cancelTimer() {
        // The null check makes repeated calls harmless, as from both onFinish and onDestroyView.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer() {
        // Sets remainingSeconds, which sizes the timer below.
        updateRemaining();
        // The timer runs for the remaining time plus ten seconds and ticks every
        // tickIntervalMillis (1000 ms). For example, 90061 s remaining gives 90071000 ms. The
        // labels come from updateRemaining, not from millisUntilFinished.
        timer = new CountDownTimer((remainingSeconds + 10) * 1000, tickIntervalMillis) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The time is recomputed from the wall clock on each tick instead of being
                // decremented, so a late tick still shows the right value.
                updateRemaining();
                hrsTime.setText(hoursText);
                minsTime.setText(minsText);
                secsTime.setText(secsText);
            }

            @Override
            public void onFinish() {
                // Clears the field; the finished timer needs no further cancelling.
                cancelTimer();
            }
        };
        timer.start();
    }

    private void updatePrices() {
        yearDiscountPrice.setText(ProPriceManager.getInstance().getYearDiscountPrice());
        yearOriginPrice.setText(ProPriceManager.getInstance().getYearPrice());
    }

    public interface CountDownUnlockListener {
        void onUnlocked();
    }
}
