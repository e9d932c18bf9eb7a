/*
 * Runs the restore-purchase flow. It shows a loading dialog, asks billing to re-query purchases,
 * and waits for whichever comes first: a QueryProEvent or a 3000 ms timeout. The watcher then
 * reports success or failure, judged by ProManager.isPro at that moment. The helper then replaces
 * the loading dialog with either a promo dialog, or a failure toast plus a restore dialog, before
 * passing the result to the caller.
 */
package com.welnolix.perfectme.helper;

import analytics.events.EventLogger;

import app.billing.BillingRepository;

import app.dialog2.PromoDialog;

import app.tracking.ProPageTracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.dialog.RestorePurchaseDialog;
import com.welnolix.video.event.QueryProEvent;
import com.welnolix.video.event.UpdateProStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util6.ThreadUtil;

public abstract class RestorePurchaseHelper {

    public static void restorePurchase(Activity activity, RestoreCallback callback) {
        EventLogger.logEvent("VIP_restore_click");
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // This wrapper callback owns the dialogs; the caller's callback is only reached from
        // inside it.
        new RestoreWatcher(new RestorePurchaseHelper.RestoreCallback() {
            @Override
            public void onRestoreSucceeded() {
                loadingDialog.dismiss();

                final PromoDialog promoDialog = new PromoDialog(activity);
                promoDialog.show();
                promoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Posted only once the promo dialog is dismissed, just before the caller
                        // hears of success.
                        EventBus.getDefault().post(new UpdateProStateEvent());
                        callback.onRestoreSucceeded();
                    }
                });
            }

            @Override
            public void onRestoreFailed() {
                loadingDialog.dismiss();

                // On failure the caller is told at once, before the toast and the restore dialog
                // appear.
                callback.onRestoreFailed();
                Toast.makeText(activity, activity.getString(R.string.sub_restore_failed), Toast.LENGTH_LONG).show();
                final RestorePurchaseDialog restorePurchaseDialog = new RestorePurchaseDialog(activity);
                restorePurchaseDialog.show();
            }
        }).start();
    }

    public interface RestoreCallback {
        void onRestoreSucceeded();

        void onRestoreFailed();
    }

    public static class RestoreWatcher {
        public final long timeoutMillis = 3000;

        private RestoreCallback callback;
        /**
         * Set by the first of the query event or the timeout, so the outcome is reported once and
         * later arrivals are ignored.
         */
        private boolean finished;

        public RestoreWatcher(RestoreCallback callback) {
            this.callback = callback;
            // Registered before start queries purchases, so a QueryProEvent that arrives quickly
            // is not missed.
            EventBus.getDefault().register(this);
        }


        public void start() {
            BillingRepository.getInstance().queryPurchases();
            // Gives up after the timeout if no query result has arrived
            ThreadUtil.postOnMainDelayed(() -> {
                EventLogger.logEvent("VIP_restore_fail");
                finish();
            }, timeoutMillis);
        }

        private void finish() {
            if (finished) {
                return;
            }
            finished = true;
            // The result comes from the current pro flag, not from the event, so a timeout still
            // counts as success if pro was already set.
            if (ProManager.isPro()) {
                callback.onRestoreSucceeded();

            } else {
                callback.onRestoreFailed();
            }
            unregister();
        }

        public void unregister() {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPurchaseFinish(QueryProEvent event) {
            if (ProManager.isPro()) {
                EventLogger.logEvent("VIP_restore_success");
                ProPageTracker.trackOldUserRestore();
            } else {
                EventLogger.logEvent("VIP_restore_noVIP");
            }
            finish();
        }
    }
}
