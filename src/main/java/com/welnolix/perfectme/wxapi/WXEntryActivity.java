/*
 * Handles the result of a WeChat authorization. onCreate passes the launching intent to
 * WechatManager.wxApi with this activity as the event handler. A success code starts a chain: the
 * auth code is traded for an access token, and the token and openid fetch the user profile. The
 * nickname, avatar url and union id are then saved. If WechatManager reports that login is needed,
 * the device code and union id are posted to the login endpoint. Any exception while parsing ends
 * in onWxLoginFailed, and onBindSuccess and onBindFailed each show a message and finish.
 */
package com.welnolix.perfectme.wxapi;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.prilaren.googleanalysis.GaManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.BaseProActivity;
import com.welnolix.perfectme.data.WechatManager;
import com.welnolix.perfectme.responseBean.GetAccessTokenResponse;
import com.welnolix.perfectme.responseBean.UserInfoResponse;
import com.welnolix.perfectme.util.ServerApi;
import com.prilaren.wechatpay1.WxLoginRequest;

import app.util6.ToastUtil;

public class WXEntryActivity extends BaseProActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        // This activity is passed as the handler, so results arrive in onReq and onResp.
        WechatManager.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case -2:
                // 取消
                ToastUtil.instance.show("取消了微信登录");
                finish();
                break;
            case -4:
                ToastUtil.instance.show("");
                finish();

                ToastUtil.instance.show("取消了微信登录");
                finish();

                break;
            case 0:
                // The cast requires the response to come from a SendAuth request; any other
                // response type throws ClassCastException here.
                String code = ((SendAuth.Resp) resp).code;
                requestAccessToken(code);
                break;
        }

        // Every non-zero code finishes here, including codes the switch does not list, so only a
        // success keeps the activity open for the network chain.
        if (resp.errCode != 0) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    private void requestAccessToken(String code) {
        // The URL is built from the auth code; AccessTokenCallback is given this activity for the
        // next step.
        ServerApi.requestUrl(WechatManager.getInstance().getAccessTokenUrl(code), new AccessTokenCallback(this));
    }

    final void onAccessTokenReceived(String accessTokenBody) {
        try {
            // Any exception while parsing or building the user info URL ends the flow through
            // onWxLoginFailed.
            GetAccessTokenResponse response = JSON.parseObject(accessTokenBody, GetAccessTokenResponse.class);
            ServerApi.requestUrl(WechatManager.getInstance().getUserInfoUrl(response.getAccess_token(), response.getOpenid()), new UserInfoCallback(this));
        } catch (Exception e) {
            onWxLoginFailed();
        }
    }

    void onUserInfoReceived(String userInfoBody) {
        try {
            UserInfoResponse response = JSON.parseObject(userInfoBody, UserInfoResponse.class);
            String nickname = response.getNickname();
            String headimgUrl = response.getHeadimgurl();
            String unionid = response.getUnionid();
            // loginWithWechat later reads the union id through WechatManager.getUnionId rather
            // than from this response.
            WechatManager.getInstance().saveUserInfo(nickname, headimgUrl, unionid);
            onUserInfoSaved();
        } catch (Exception e) {
            onWxLoginFailed();
        }
    }

    public void onUserInfoSaved() {
        // Toast and finish run through runOnUiThread, so this method can be called from any
        // thread.
        runOnUiThread(() -> {
            ToastUtil.instance.show("");
            if (WechatManager.getInstance().needLogin()) {
                loginWithWechat();
            } else {
                finish();
            }
        });
    }

    public void onWxLoginFailed() {
        runOnUiThread(() -> {
            ToastUtil.instance.show("");
            finish();
        });
    }

    public void loginWithWechat() {
        String unionId = WechatManager.getInstance().getUnionId();
        // The request is serialized to JSON with fastjson and posted to the login endpoint;
        // LoginCallback is given this activity.
        ServerApi.postToServer(JSON.toJSONString(new WxLoginRequest(WechatManager.getInstance().getDeviceCode(), unionId)), "login", new LoginCallback(this));
    }

    /**
     * Both bind outcomes finish the activity on the UI thread; success also sends an analytics
     * event before its toast.
     */
    @Override
    public void onBindFailed() {
        runOnUiThread(() -> {
            ToastUtil.instance.show("绑定失败，可去设置页再次绑定");
            finish();
        });
    }

    @Override
    public void onBindSuccess() {
        runOnUiThread(() -> {
            GaManager.sendEvent("国内微信支付", "Profile_wechat success");
            ToastUtil.instance.show("");
            finish();
        });
    }
}
