/*
 * Shows a full-screen holiday offer dialog that drives one in-app purchase, switches its layout
 * through four stages from a shared countdown, and fills its prices from billing data. Callers
 * gate it with shouldShow or showIfNeeded, which read day and first-show flags from shared
 * preferences, and open it through showDialog, which refuses while the static showing flag is set.
 * onCreate inflates the binding, logs the show under the fromPage source, and then setupViews
 * loads prices and subscribes to the countdown. The close icon and a successful purchase both go
 * through closeDialog, which clears fromPage, unsubscribes, and either dismisses at once or first
 * shrinks the card toward the toolbar.
 */
package com.welnolix.perfectme.festival.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.config.PriceConfig;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.DialogThanksgivingBinding;
import com.welnolix.perfectme.dialog.popup.ActionDialog;
import com.welnolix.perfectme.dialog.question.FullScreenDialog;
import com.welnolix.perfectme.helper.ProDialogHelper;
import util.date.DateFormatUtils;
import com.welnolix.perfectme.promo.PromoCountdown;
import com.welnolix.perfectme.promo.PromoManager;
import com.welnolix.perfectme.promo2.ThanksgivingPromo;
import com.welnolix.perfectme.util.ActivityStack;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ScreenUtil;

import analytics.events.EventLogger;

public class ThanksgivingDialog extends FullScreenDialog {
    /**
     * Source page code read by getEventName: values 1 to 4 map to event names and any other value
     * turns logging off. Callers set it before showDialog, and closeDialog resets it to 0.
     */
    public static int fromPage;
    /**
     * Process-wide guard shared by all instances. It is set in the constructor and cleared only in
     * dismissDialog or onDetachedFromWindow, so showDialog, shouldShow and showIfNeeded refuse
     * while one dialog exists.
     */
    private static boolean showing;
    /**
     * On each tick the listener first recomputes stage and view visibility, then writes the hour,
     * minute and second texts.
     */
    private PromoCountdown.CountdownListener listener = info -> {
        updateStage(info);
        showInfo(info);
    };
    private ValueAnimator animator;
    /**
     * Whole-percent discount computed in refreshData. It stays 0 until prices load, and while it
     * is 0 updateProgressText keeps the plain label.
     */
    private int progress;
    private int productId;
    private DialogThanksgivingBinding binding;
    /**
     * True only when the first-show preference was still false at setup; only then does a close
     * animate.
     */
    private boolean firstShow;
    private boolean dataLoaded;


    public ThanksgivingDialog(Context context) {
        super(context, R.style.FestivalDialogTheme);
        showing = true;
        setCancelable(false);
        // Countdown index 4 is the same index passed to PromoManager.isThanksgivingDay in the show
        // checks.
        manager = PromoManager.getCountdown(4);
    }


    @Nullable
    public static ThanksgivingDialog showDialog(Context context) {
        // Returns null instead of a dialog when one is already up, so callers must null-check
        // before attaching listeners.
        if (isDialogShowing()) {
            return null;
        }
        ThanksgivingDialog dialog = new ThanksgivingDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * Returns false while a dialog exists. Otherwise it returns true when canShowPromo allows it
     * and either the first-show flag is still false, or the stored date differs from today and
     * isThanksgivingDay(4) holds. Example: with no stored date and the flag false, it passes on
     * any day the promo is allowed. It only reads preferences.
     */
    public static boolean shouldShow() {
        final String currentDate = DateFormatUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        final String preferenceShowDate = PerfectMePrefs.preferences.getString("have_show_thanksgiving_dialog_date", "");
        final boolean bool = PerfectMePrefs.preferences.getBoolean("have_show_thanksgiving_dialog", false);
        if (showing) {
            return false;
        }
        return ((!TextUtils.equals(currentDate, preferenceShowDate) && PromoManager.isThanksgivingDay(4)) || !bool)
                && PromoManager.canShowPromo(new ThanksgivingPromo());
    }

    public static boolean isDialogShowing() {
        return showing;
    }

    private void purchase() {
        logBuyClick();
        Activity topActivity = ActivityStack.getTopActivity();
        // Billing needs a live activity. With none, the click is dropped after the buy-click event
        // has already been logged.
        if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()) {
            return;
        }
        PurchaseHelper.startPurchase(topActivity, "com.welnolix.perfectme.thanksgiving2022", new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                logBuySuccess();
                ProDialogHelper.resetProDialogState();
                // Passing false skips the shrink animation after a purchase.
                closeDialog(false);
            }

            @Override
            public void onFailure() {
                // Failures that arrive after the dialog is gone are ignored. Otherwise
                // ActionDialog receives purchase as its action, so the user can retry the whole
                // flow.
                if (!isShowing())
                    return;
                new ActionDialog(getContext(), ThanksgivingDialog.this::purchase).show();
            }
        });
    }

    /**
     * Maps fromPage to the base analytics event. A null result means the source is unknown, and
     * all three log methods then skip logging.
     */
    private String getEventName() {
        String event;
        switch (fromPage) {
            case 1: {
                event = "感恩促销_首页_触发";
                break;
            }
            case 2: {
                event = "感恩促销_banner_点击";
                break;
            }
            case 3: {
                event = "感恩促销_首页礼盒_点击";
                break;
            }
            case 4: {
                event = "感恩促销_内购页礼盒_点击";
                break;
            }
            default:
                return null;
        }
        return event;
    }

    private void logBuyClick() {
        String event = getEventName();
        if (event != null) {
            // The buy-click and success events reuse the base name with a suffix, so one source
            // can be followed from show to click to purchase.
            EventLogger.logPmPurchase(event + "_购买");
        }
    }

    private void logBuySuccess() {
        String event = getEventName();
        if (event != null) {
            EventLogger.logPmPurchase(event + "_购买成功");
        }
    }

    private void logShow() {
        String event = getEventName();
        if (event != null) {
            EventLogger.logPmPurchase(event);
        }
    }

    private void closeDialog(boolean goToNextDialog) {
        // Reset so that a later open from a different entry point is not logged under this source.
        fromPage = 0;
        // Unsubscribes before any dismissal so countdown ticks stop updating the binding.
        unregisterListener();
        if (goToNextDialog) {
            // The close icon takes this path; it animates only on the first show.
            animateOut();
        } else {
            dismissDialog();
        }
    }

    private void dismissDialog() {
        // Cleared before super.dismiss so that showDialog and the show checks allow a new dialog
        // once this one is gone.
        showing = false;
        super.dismiss();
    }

    private void animateOut() {
        // On later shows there is no animation and the dialog closes immediately.
        if (!firstShow) {
            closeDialog(false);
            return;
        }
        // A second close tap during the animation is ignored.
        if (animator != null) {
            // already animating
            return;
        }
        int toolbarWidth = ScreenUtil.dpToPx(50);
        int toolbarOffsetTop = ScreenUtil.dpToPx(20);
        // The target is a 50dp square 20dp below the top, whose left edge sits 62dp plus 50dp in
        // from the right screen edge. Example at 3x density on a 1080px-wide screen: a 150px
        // square with left edge 1080-186-150=744 and center (819, 135).
        int targetWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(62) - toolbarWidth;
        // One width ratio is used for both axes; a 900px-wide card gives 150/900 ≈ 0.167.
        final float scale = toolbarWidth * 1.0F / binding.dialogLayout.getWidth();
        // dx and dy move the card's center onto the target center. Views scale about their center
        // by default, so this translation and the scale combine without extra offset.
        final float dx = (targetWidth + (toolbarWidth / 2.0F)) - (binding.dialogLayout.getX() + binding.dialogLayout.getWidth() / 2.0F);
        final float dy = (toolbarOffsetTop + (toolbarWidth / 2.0F)) - (binding.dialogLayout.getY() + binding.dialogLayout.getHeight() / 2.0F);
        animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                binding.backgroundView.setAlpha(1 - value);
                // Blends linearly from 1 at value 0 to the target scale at value 1, while the
                // backdrop fades from opaque to transparent.
                binding.dialogLayout.setScaleX((scale - 1) * value + 1);
                binding.dialogLayout.setScaleY((scale - 1) * value + 1);
                binding.dialogLayout.setTranslationX(dx * value);
                binding.dialogLayout.setTranslationY(dy * value);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end, closeDialog(false) dismisses the dialog; unregistering the listener
                // a second time here only repeats the earlier removal.
                closeDialog(false);
            }
        });
        animator.start();
    }

    private void setupViews() {
        // Read before the flag is written on the next line. Reversing the order would make
        // firstShow always false.
        firstShow = !PerfectMePrefs.preferences.getBoolean("have_show_thanksgiving_dialog", false);
        // Marks the dialog as seen. This turns off shouldShow's first-show branch and lets
        // showIfNewDay show the dialog again on later days.
        PerfectMePrefs.editor.putBoolean("have_show_thanksgiving_dialog", true).apply();
        // Returns early when billing is not ready yet; the countdown still drives the stage views
        // in the meantime.
        loadInitialData();
        registerListener();

        binding.closeIcon.setOnClickListener(v -> closeDialog(true));

        binding.vipFrame.setOnClickListener(v -> purchase());

        // Fallback for slow billing: after 10 seconds without prices, refreshData runs with
        // isTimeout true and fills the texts even if billing is still not ready.
        binding.closeIcon.postDelayed(() -> {
            if (isShowing() && !dataLoaded) {
                refreshData(true);
            }
        }, 10 * 1000);

        // The close button appears only after 1.5 seconds. The isShowing check avoids touching
        // views of a dialog that is already dismissed.
        binding.closeIcon.postDelayed(() -> {
            if (isShowing()) {
                binding.closeIcon.setVisibility(View.VISIBLE);
            }
        }, 1500);
    }

    private void loadInitialData() {
        refreshData(false);
    }

    private void registerListener() {
        if (manager != null) {
            // Starts the countdown before subscribing. The listener is removed in closeDialog or
            // onDetachedFromWindow.
            manager.start4();
            manager.addListener(listener);
        }
    }

    private void unregisterListener() {
        if (manager != null) {
            manager.removeListener(listener);
        }
    }

    private void showInfo(PromoCountdown.TimeState state) {
        binding.hrsTimeText.setText(state.hours);
        binding.minsTimeText.setText(state.minutes);
        binding.secsTimeText.setText(state.seconds);
    }

    private void updateProgressText() {
        // Stage 1 (not started) and a zero or not-yet-computed discount show the fixed label.
        // Otherwise the formatted tip includes the discount, for example "50%".
        if (stage == 1 || progress == 0) {
            binding.limitedText.setText(R.string.festival_banner_label);
        } else {
            binding.limitedText.setText(getFormattedText(R.string.festival_download_app_to_spread2, progress + "%"));
        }
    }

    // DialogThanksgivingBinding has no single countdown container: its hour and minute boxes and
    // the second texts are shown and hidden together. Other views of this layout by role: card =
    // rlDialog, mask = viewBg, buy = flVip, discount line = tvPriceContent, discount tip =
    // tvLimited, end notice = tvLastChance, extra-time row = rlOriPrice with tvOriPrice.
    private void setCountdownVisibility(int visibility) {
        binding.hrsLayout.setVisibility(visibility);
        binding.minsLayout.setVisibility(visibility);
        binding.secsText.setVisibility(visibility);
        binding.secsTimeText.setVisibility(visibility);
    }

    /**
     * Stage 1 shows the price line and the ori-price row without a countdown; stage 2 swaps the
     * price line for the countdown; stage 3 keeps the countdown but hides the ori-price row; stage
     * 4 shows only the last-chance text.
     */
    private void updateStageViews() {
        if (stage == 1) {
            setCountdownVisibility(View.GONE);
            binding.priceContentText.setVisibility(View.VISIBLE);
            binding.lastChanceText.setVisibility(View.GONE);

            binding.oriPriceLayout.setVisibility(View.VISIBLE);
            binding.oriPriceText.setVisibility(View.VISIBLE);
        } else if (stage == 2) {
            setCountdownVisibility(View.VISIBLE);
            binding.priceContentText.setVisibility(View.GONE);
            binding.lastChanceText.setVisibility(View.GONE);

            binding.oriPriceLayout.setVisibility(View.VISIBLE);
            binding.oriPriceText.setVisibility(View.VISIBLE);
        } else if (stage == 3) {
            setCountdownVisibility(View.VISIBLE);
            binding.priceContentText.setVisibility(View.GONE);
            binding.lastChanceText.setVisibility(View.GONE);

            binding.oriPriceLayout.setVisibility(View.GONE);
            binding.oriPriceText.setVisibility(View.GONE);
        } else {
            setCountdownVisibility(View.GONE);
            binding.priceContentText.setVisibility(View.GONE);
            binding.lastChanceText.setVisibility(View.VISIBLE);
        }
        updateProgressText();
    }

    private void refreshData(boolean isTimeout) {
        // Without a timeout, this runs only once and only after billing is ready. A timeout call
        // skips both checks and always proceeds.
        if (!PurchaseHelper.isReady() || dataLoaded) {
            if (!isTimeout) {
                return;
            }
        }
        // Set first so the 10-second fallback in setupViews finds the data loaded and does
        // nothing.
        dataLoaded = true;

        PriceConfig priceConfig = PriceConfig.getInstance();
        productId = priceConfig.getPriceIndex();
        PriceConfig.setPriceIndex(productId);

        binding.oriPriceText.setText(getFormattedText(R.string.festival_save_for_one_year, ProPriceManager.getInstance().getYearlyPrice(productId)));
        binding.offPriceText.setText(ProPriceManager.getInstance().getThanksgivingPrice());

        // discount of the festival offer relative to the yearly plan, in percent
        long yearlySkuPrice = ProPriceManager.getInstance().getSkuPriceMicros(ProPriceManager.getYearlySkuId(productId));
        long thanksgivingPrice = ProPriceManager.getInstance().getSkuPriceMicros("com.welnolix.perfectme.thanksgiving2022");
        // The discount is 1 minus the price ratio, truncated to a whole percent. For example,
        // 29,990,000 over 59,990,000 micros gives a ratio of 0.4999, so 50.01 and a progress of
        // 50.
        progress = (int) ((1 - (thanksgivingPrice * 1.0F) / (yearlySkuPrice * 1.0F)) * 100);

        String progressText = progress + "%";
        String content = getFormattedText(R.string.festival_banner_top, progressText);
        Spannable spannable = new SpannableString(content);
        // Uses the first occurrence of the percent text in the formatted string, so only that part
        // is colored orange.
        int index = content.indexOf(progressText);
        spannable.setSpan(new ForegroundColorSpan(0xFFFF6C00), index, index + progressText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.priceContentText.setText(spannable);
        // Refreshes the tip now that progress is known, without waiting for the next tick.
        updateProgressText();
    }


    private PromoCountdown manager;
    private int stage;

    /**
     * Maps the countdown to stages: 1 when not started; 2 while counting with more than 10 hours
     * left; 3 at 10 or fewer hours (exactly 10 gives stage 3); 4 in every other state.
     */
    private void updateStage(PromoCountdown.TimeState info) {
        if (info.isNotStarted()) {
            stage = 1;
        } else if (info.isCounting()) {
            if (info.remainingHours <= 10) {
                stage = 3;
            } else {
                stage = 2;
            }
        } else {
            stage = 4;
        }
        updateStageViews();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before setupViews, which reads and writes the binding's views.
        binding = DialogThanksgivingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        logShow();
        setupViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Window removed without closeDialog(), e.g. the host activity was destroyed.
        if (isShowing()) {
            unregisterListener();
            showing = false;
        }
    }

    @Override
    protected void applyWindowFlags() {
        // Cleared before the parent applies window flags, so that step runs with immersive off.
        immersive = false;
        super.applyWindowFlags();
    }

    /**
     * Skips while a dialog exists. Otherwise it shows the dialog at most once per day, using its
     * own date key.
     */
    public static void showIfNeeded(Context context) {
        if (showing) return;
        showIfNewDay(context, "have_show_pro_thanksgiving_dialog_date");
    }

    private static void showIfNewDay(Context context, String key) {
        final String currentDate = DateFormatUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        final String preferenceShowDate = PerfectMePrefs.preferences.getString(key, "");
        final boolean bool = PerfectMePrefs.preferences.getBoolean("have_show_thanksgiving_dialog", false);
        // Unlike shouldShow, this requires the first-show flag to be already set, so it only
        // reopens the dialog on holiday days after the first display. Example: on the holiday,
        // with no stored date and the flag true, it stores today's date and shows the dialog.
        boolean b = (!TextUtils.equals(currentDate, preferenceShowDate) && PromoManager.isThanksgivingDay(4)) && bool
                && PromoManager.canShowPromo(new ThanksgivingPromo());
        if (b) {
            // The date is saved before showDialog is called, so the day counts as used even if
            // showDialog returns null.
            PerfectMePrefs.editor.putString(key, currentDate).apply();
            showDialog(context);
        }
    }
}
