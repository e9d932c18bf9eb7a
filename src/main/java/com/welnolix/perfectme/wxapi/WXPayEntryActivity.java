package com.welnolix.perfectme.wxapi;

import android.content.Intent;
import android.os.Bundle;

import b.g.b.a.b.b_2;
import b.g.b.a.f.c_2;
import b.g.b.a.f.d_2;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.BaseProActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.data.VipManager;
import com.welnolix.perfectme.data.WechatManager;
import com.welnolix.perfectme.manager.ProStateManager;
import com.prilaren.prettyo.event.UpdateProStateEvent;

public class WXPayEntryActivity extends BaseProActivity implements d_2 {
    private c_2 api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        WechatManager.getInstance().setPaying(false);

        api = b.g.b.a.f.f_2.a(this, "");
        api.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.a(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void a(b.g.b.a.b.a_2 req) {
    }

    @Override
    public void a(b_2 resp) {
        if (resp.a == 0) {
            // 支付成功
            UpgradeProActivity.hasPurchased = true;
            VipManager.getInstance().setVipPurchased(WechatManager.currentGoodsId, true);
            ProStateManager.getInstance().setProChanged(true);

            org.greenrobot.eventbus.e_2.a().a(new UpdateProStateEvent());

            lib.common.analytics.AnalyticsManager.sendEvent("国内微信支付", "VIP_" + WechatManager.currentGoodsId + "unlock");
            WechatManager.getInstance().reportPayResult(this, 2, WechatManager.currentGoodsId, WechatManager.currentOrderInfo, false);
            finish();
        } else if (resp.a == -2) {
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
