/*
 * Holds the app's purchase state in static fields and drives in-app billing through a shared
 * IabHelper. query asks the helper for owned items asynchronously, and pay starts a purchase flow
 * under REQ_CODE. Either success path ends in updateVipState, which sets isVIP and saves it. The
 * hosting activity must pass its activity results to handleActivityResult so the helper receives
 * them. VIP and watermark flags live in the SharedPreferences file SP_KEY, opened through
 * MyApplication.appContext rather than the stored context.
 */
package com.welnolix.perfectme.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.billing.IabHelper;
import com.welnolix.perfectme.billing.IabResult;
import com.welnolix.perfectme.billing.Inventory;
import com.welnolix.perfectme.billing.Purchase;

public class BillingUtil {
    //订阅价钱
    public static final String SKU_REMOVE_WATERMARK_099 = "com.welnolix.perfectme.removewatermark2";
    public static final String SKU_REMOVE_WATERMARK_199 = "com.welnolix.perfectme.removewatermark1";
    public static final String price_099 = "$0.99";
    public static final String price_199 = "$1.99";
    public static String ENCODE_KEY = "YOUR_BASE64_PUBLIC_KEY";
    public static boolean isVIP = false;
    public static int REQ_CODE = 1000;
    public static final String SP_KEY = "perfectme";
    /**
     * Set by init. query and pay use it for toasts when mHelper is null or a query fails, so init
     * must run first.
     */
    public static Context context;
    public static IabHelper mHelper;

    public static void init(Context mContext) {
        context = mContext;
    }

    /**
     * Only a successful query with at least one entry in the purchase map turns VIP on. An empty
     * inventory leaves isVIP and the stored flag as they were, and nothing here turns VIP off.
     */
    public static void query() {
        if (mHelper == null) {
            Toast.makeText(context, context.getString(R.string.tips_google_play), Toast.LENGTH_SHORT).show();
            return;
        }
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    Toast.makeText(context, context.getString(R.string.tips_google_play), Toast.LENGTH_SHORT).show();
                } else {
                    if (inventory.mPurchaseMap.size() > 0) {
                        //设置VIP
                        updateVipState(true);
                    }
                }
            }
        };
        // If the helper reports an async operation already in progress, no query starts and only a
        // stack trace is printed.
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener sets VIP only when the result succeeds. Cancelled or failed purchases change
     * nothing, and the Purchase details are not read.
     */
    public static void pay(Activity activity, String item) {
        if (mHelper == null) {
            Toast.makeText(context, context.getString(R.string.tips_google_play), Toast.LENGTH_SHORT).show();
            return;
        }
        String payload = "";
        try {
            mHelper.launchPurchaseFlow(activity, item, REQ_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result,
                                                          Purchase info) {
                            //成功
                            if (result.isSuccess()) {
                                //设置VIP
                                updateVipState(true);
                            }
                        }
                    }, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field changes at once, while apply writes the preference to disk in the background.
     */
    public static void updateVipState(boolean isVIP1) {
        isVIP = isVIP1;
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isVip", isVIP1);
        editor.apply();
    }

    public static boolean isShowWatermark() {
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        // Defaults to true, so the watermark shows until updateShowWatermarkState stores false.
        return sharedPreferences.getBoolean("isShowWatermark", true);
    }

    public static void updateShowWatermarkState(boolean showWatermark) {
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isShowWatermark", showWatermark);
        editor.apply();
    }

    /**
     * Restores isVIP from the stored isVip flag, defaulting to false when nothing has been saved.
     */
    private static void getLocalVipState() {
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        isVIP = sharedPreferences.getBoolean("isVip", false);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a helper the result is dropped, so no purchase listener can fire.
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }

    }
}
