/*
 * Gives the app one billing entry point that forwards goods, purchase, query, login, logout and
 * listener calls to the WxPostMan singleton. init passes the Context to WxPostMan and
 * WxDataManager before it requests the goods list. restore builds a UI flow on top of
 * queryPurchase. It shows a loading dialog, then on the UI thread picks a result dialog from two
 * things: whether a union id is stored and whether any paid items came back.
 */
package com.prilaren.wechatpay1;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import lib.common.dialog.LoadingDialog;
import lib.common.dialog.RecordFailDialog;
import lib.common.dialog.RetryDialog;
import lib.common.dialog.VipSuccessDialog;
import lib.common.dialog.BindGuideDialog;

import java.util.List;

public class WxBillingManager {

    /**
     * Receives the outcome of queryPurchase; restore re-posts both methods to the UI thread before
     * touching any dialog.
     */
    public interface QueryPurchaseCallback {
        void onQueryPurchaseFailed();
        void onQueryPurchaseFinished(List<WxVipItem> paiedItemList);
    }

    private void WxBillingManager() {}

    /**
     * Holder idiom: the JVM creates instance once, when Singleton is first loaded on the first
     * getInstance call, with no explicit locking.
     */
    private static class Singleton {
        private static final WxBillingManager instance = new WxBillingManager();
    }

    public static WxBillingManager getInstance() {
        return WxBillingManager.Singleton.instance;
    }

    /**
     * Both singletons receive the Context first, so the goods request goes out only after they are
     * set up.
     */
    public void init(Context context){
        WxPostMan.getInstance().init(context);
        WxDataManager.getInstance().init(context);
        getGoodsInfo();
    }


    public void getGoodsInfo() {
        WxPostMan.getInstance().getGoodsInfo();
    }

    public void purchaseGood(String id) {
        WxPostMan.getInstance().purchaseOrSub(id);
    }

    public void queryPurchase(QueryPurchaseCallback queryCallback) {
        WxPostMan.getInstance().queryPurchases(queryCallback);
    }

    public void setWxBillingListener(WxPostMan.WXBillingListener wxBillingListener) {
        WxPostMan.getInstance().setWxBillingListener(wxBillingListener);
    }

    public void wxLogin(){
        WxPostMan.getInstance().loginRequest();
    }

    public void wxLogout(){
        WxPostMan.getInstance().weixinLogOut();
    }

    /**
     * Shows a loading dialog, queries purchases, then dismisses it and shows one of four dialogs:
     * record failure, bind guide, VIP success or retry.
     */
    public void restore(final Activity activity) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity, null);
        loadingDialog.show();
        getInstance().queryPurchase(new WxBillingManager.QueryPurchaseCallback() {
            @Override
            public void onQueryPurchaseFailed() {
                // Dialogs work with views, so each callback moves to the UI thread before
                // dismissing or showing anything.
                ThreadHelper.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        new RecordFailDialog(activity).show();
                    }
                });
            }

            @Override
            public void onQueryPurchaseFinished(List<WxVipItem> paiedItemList) {
                ThreadHelper.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        //未绑定微信
                        if (TextUtils.isEmpty(WxDataManager.getInstance().getUserWeixinUnionId())) {
                            //无订阅历史
                            if (paiedItemList == null || paiedItemList.size() == 0) {
                                // Reached when no union id is stored and the list is null or
                                // empty; a non-empty list leads to the success dialog whether or
                                // not a union id is stored.
                                BindGuideDialog retryDialog = new BindGuideDialog(activity);
                                retryDialog.show();
                            } else {
                                VipSuccessDialog vipSuccessDialog = new VipSuccessDialog(activity);
                                vipSuccessDialog.show();
                            }
                        }
                        else { //已绑定微信
                            //无订阅历史
                            if (paiedItemList == null || paiedItemList.size() == 0) {
                                RetryDialog retryDialog = new RetryDialog(activity);
                                // Retry calls restore again with the same activity, so each tap
                                // opens a new loading dialog and sends one more query.
                                retryDialog.setOnRetryClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        restore(activity);
                                    }
                                });
                                retryDialog.show();
                            } else {
                                VipSuccessDialog vipSuccessDialog = new VipSuccessDialog(activity);
                                vipSuccessDialog.show();
                            }
                        }
                    }
                });
            }
        });
    }
}
