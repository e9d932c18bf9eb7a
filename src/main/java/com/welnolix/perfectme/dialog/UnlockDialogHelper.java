/*
 * Offers to unlock a sticker pack through a confirm dialog, either by rating the app in the store
 * or by watching a popup ad, and then completes the unlock. The rate branch only opens the store
 * and records a timestamp; the unlock happens later, when waitForTenSecond runs more than 10
 * seconds afterwards. The ad branch unlocks when the ad window closes. showDialog must run before
 * unlock or waitForTenSecond, because it stores the sticker in a static field that both of them
 * read.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.TestActivity;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.Sticker;
import app.util6.ToastUtil;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.popad.OnPopAdWindowCloseListener;
import com.prilaren.googleanalysis.GaManager;

public class UnlockDialogHelper {

    private static final String SP_KEY = "perfectmedata";
    /**
     * Set only in the rate branch after the store has been launched, and cleared by every
     * waitForTenSecond call, so each store visit is checked at most once.
     */
    private static boolean unlocking = false;
    /**
     * Wall-clock milliseconds at which the store was opened in the rate branch.
     */
    private static long time = 0;
    /**
     * Shared by all three methods; it is overwritten on every showDialog call, so a later unlock
     * applies to the most recently shown sticker.
     */
    private static Sticker sticker;

    public static void showDialog(final Context context, final Sticker sticker) {

        final String title = String.format(context.getString(R.string.unlock_title),
                DataManager.getStickerPack(sticker).name, DataManager.getStickerPack(sticker).type);
        // Argument order matters for the format string: pack name, pack type, category count for
        // the sticker's type, then the pack type again.
        final String tips = String.format(context.getString(R.string.tips_unlock),
                DataManager.getStickerPack(sticker).name,
                DataManager.getStickerPack(sticker).type,
                DataManager.getCategeryCount(sticker.type),
                DataManager.getStickerPack(sticker).type);

        GaManager.sendEvent("Unlock", "unlock_" + MainActivity.functionNames[DataManager.getStickerPack(sticker).typeId] + DataManager.getStickerPack(sticker).type);

        // Stored because unlock may run after this method returns, from an ad-close callback or
        // from waitForTenSecond.
        UnlockDialogHelper.sticker = sticker;

        // The rate offer is chosen only if the user has not rated, rating is allowed, and the
        // per-user random code for "rate" is below likeRate; for example, code 30 with likeRate 50
        // gives the rate dialog, and code 70 gives the ad dialog.
        if (!DataManager.getInstance().hasRated && DataManager.getInstance().isCanRate &&
                DataManager.getInstance().getRandUserCode("rate") < DataManager.getInstance().likeRate) {
            new UnlockConfirmDialog(context, title,
                    context.getString(R.string.tips_unlock_c1) + tips,
                    new ConfirmDialog.Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean v) {
                            // Tries the store app's market URI first; if no activity handles it,
                            // the https store page is opened instead; NEW_TASK lets startActivity
                            // work from a non-Activity context.
                            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The fallback launch has no catch, so an
                                // ActivityNotFoundException here propagates out of the callback.
                                context.startActivity(intent);
                            }

                            // Nothing is unlocked here; the timestamp and flag let
                            // waitForTenSecond judge how long the user stayed away.
                            time = System.currentTimeMillis();
                            unlocking = true;
                            GaManager.sendEvent("Unlock", "rateus_unlock");
                        }
                    }).show();
            GaManager.sendEvent("Unlock", "rateus_occur");
        } else {
            new UnlockConfirmDialog(context, title, context.getString(R.string.tips_unlock_c3) + tips,
                    new ConfirmDialog.Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean v) {
                            // Casts context to Activity to anchor the ad on its decor view, so
                            // this branch needs an Activity context; unlock runs only from the
                            // close listener.
                            boolean isAdShow = AdManager.getInstance().popupNextAd(((Activity) context).getWindow().getDecorView(), null, new OnPopAdWindowCloseListener() {
                                @Override
                                public void onPopAdWindowClose() {
                                    unlock(context);
                                }
                            });
                            // When no ad is shown, the user sees a toast and the sticker stays
                            // locked.
                            if (!isAdShow) {
                                ToastUtil.instance.show(R.string.tip_ad_load_failure);
                            }
                            GaManager.sendEvent("Unlock", "unlock_" + DataManager.getStickerPack(sticker).name + DataManager.getStickerPack(sticker).type + "_yes");
                            GaManager.sendEvent("Unlock", "ads_unlock");
                        }
                    }).show();

            GaManager.sendEvent("Unlock", "ads_occur");
        }
    }

    /**
     * Both unlock branches end here: it opens TestActivity, shows the done dialog with the pack
     * name and its localized type, then marks the user as rated and saves trial status under the
     * pack name, even after an ad unlock.
     */
    public static void unlock(final Context context) {
        GaManager.sendEvent("Unlock", "unlocked_" + DataManager.getStickerPack(sticker).name + DataManager.getStickerPack(sticker).type);

        // 仅仅跳转后，才记录解锁
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);

        new UnlockDoneDialog(context, String.format(context.getString(R.string.tips_unlock_done),
                DataManager.getStickerPack(sticker).name, DataManager.getInstance().getInternationalType(DataManager.getStickerPack(sticker).type))).show();

        DataManager.getInstance().setRated();
        DataManager.getInstance().saveTrialStatus(DataManager.getStickerPack(sticker).name);
    }

    /**
     * The elapsed time must be strictly over 10000 ms: with time 1,000 and now 12,000, the 11,000
     * ms gap unlocks, while a return at 9,000 does not.
     */
    public static void waitForTenSecond(Context context) {
        if (unlocking) {
            if (System.currentTimeMillis() - time > 10000) {
                unlock(context);
            }
        }
        // Cleared on every call, whether or not the unlock fired, so an early return forfeits that
        // rate attempt.
        unlocking = false;
    }
}
