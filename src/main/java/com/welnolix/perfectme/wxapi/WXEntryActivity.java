package com.welnolix.perfectme.wxapi;

import android.os.Bundle;

import b.g.b.a.b.b_2;
import b.g.b.a.f.d_2;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.BaseProActivity;
import com.welnolix.perfectme.data.WechatManager;
import com.welnolix.perfectme.responseBean.GetAccessTokenResponse;
import com.welnolix.perfectme.responseBean.UserInfoResponse;
import com.welnolix.perfectme.util.ServerApi;
import com.welnolix.perfectme.util.ToastUtils;
import com.prilaren.wechatpay1.WxLoginRequest;

public class WXEntryActivity extends BaseProActivity implements d_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        WechatManager.wxApi.a(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void a(b_2 resp) {
        switch (resp.a) {
            case -2:
                // 取消
                ToastUtils.instance.show("取消了微信登录");
                finish();
                break;
            case -4:
                ToastUtils.instance.show("");
                finish();

                ToastUtils.instance.show("取消了微信登录");
                finish();

                break;
            case 0:
                String code = ((b.g.b.a.d.d_2) resp).e;
                requestAccessToken(code);
                break;
        }

        if (resp.a != 0) {
            finish();
        }
    }

    @Override
    public void a(b.g.b.a.b.a_2 req) {

    }

    private void requestAccessToken(String code) {
        ServerApi.requestUrl(WechatManager.getInstance().getAccessTokenUrl(code), new AccessTokenCallback(this));
    }

    final void onAccessTokenReceived(String accessTokenBody) {
        try {
            GetAccessTokenResponse response = b.a.a.a_2.parseObject(accessTokenBody, GetAccessTokenResponse.class);
            ServerApi.requestUrl(WechatManager.getInstance().getUserInfoUrl(response.getAccess_token(), response.getOpenid()), new UserInfoCallback(this));
        } catch (Exception e) {
            onWxLoginFailed();
        }
    }

    private void onUserInfoReceived(String userInfoBody) {
        try {
            UserInfoResponse response = b.a.a.a_2.parseObject(userInfoBody, UserInfoResponse.class);
            String nickname = response.getNickname();
            String headimgUrl = response.getHeadimgurl();
            String unionid = response.getUnionid();
            WechatManager.getInstance().saveUserInfo(nickname, headimgUrl, unionid);
            onUserInfoSaved();
        } catch (Exception e) {
            onWxLoginFailed();
        }
    }

    public void onUserInfoSaved() {
        runOnUiThread(() -> {
            ToastUtils.instance.show("");
            if (WechatManager.getInstance().needLogin()) {
                loginWithWechat();
            } else {
                finish();
            }
        });
    }

    public void onWxLoginFailed() {
        runOnUiThread(() -> {
            ToastUtils.instance.show("");
            finish();
        });
    }

    public void loginWithWechat() {
        String unionId = WechatManager.getInstance().getUnionId();
        ServerApi.postToServer(b.a.a.a_2.toJSONString(new WxLoginRequest(WechatManager.getInstance().getDeviceCode(), unionId)), "login", new LoginCallback(this));
    }

    @Override
    public void onBindFailed() {
        runOnUiThread(() -> {
            ToastUtils.instance.show("绑定失败，可去设置页再次绑定");
            finish();
        });
    }

    @Override
    public void onBindSuccess() {
        runOnUiThread(() -> {
            lib.common.analytics.AnalyticsManager.sendEvent("国内微信支付", "Profile_wechat success");
            ToastUtils.instance.show("");
            finish();
        });
    }
}
