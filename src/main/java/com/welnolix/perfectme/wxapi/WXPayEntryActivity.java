/*
 * Receives the WeChat payment result. onCreate clears the paying flag in WechatManager and hands
 * the launching intent to a newly created API object, and onNewIntent does the same for a later
 * delivery. onResp reads errCode. Code 0 records the purchase locally, posts an
 * UpdateProStateEvent and reports status 2; -2 reports 1, and any other code reports 3. Each
 * branch reads the goods id and order info from static fields of WechatManager and finishes the
 * activity.
 */
package com.welnolix.perfectme.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.prilaren.googleanalysis.GaManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.BaseProActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.WechatManager;
import com.welnolix.perfectme.manager.ProStateManager;
import com.welnolix.video.event.UpdateProStateEvent;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseProActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        // The paying flag is cleared before the result is read, so reaching this screen ends the
        // paying state whatever the outcome.
        WechatManager.getInstance().setPaying(false);

        api = WXAPIFactory.createWXAPI(this, "");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery before the API parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            // 支付成功
            UpgradeProActivity.hasPurchased = true;
            // The saved flag and the pro-changed mark are both set before UpdateProStateEvent is
            // posted.
            ProManager.saveFlag(WechatManager.currentGoodsId, true);
            ProStateManager.getInstance().setProChanged(true);

            EventBus.getDefault().post(new UpdateProStateEvent());

            GaManager.sendEvent("国内微信支付", "VIP_" + WechatManager.currentGoodsId + "unlock");
            WechatManager.getInstance().reportPayResult(this, 2, WechatManager.currentGoodsId, WechatManager.currentOrderInfo, false);
            finish();
        } else if (resp.errCode == -2) {
            // 支付取消
            finish();
            WechatManager.getInstance().reportPayResult(this, 1, WechatManager.currentGoodsId, WechatManager.currentOrderInfo, false);
        } else {
            // 支付失败
            finish();
            WechatManager.getInstance().reportPayResult(this, 3, WechatManager.currentGoodsId, WechatManager.currentOrderInfo, false);
        }
    }
}
