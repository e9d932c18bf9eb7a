package com.welnolix.perfectme.wxapi;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.prilaren.wechatpay1.WxDataManager;
import com.welnolix.perfectme.responseBean.ResponseBase;
import com.welnolix.perfectme.responseBean.ResponseBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The account server's answer to binding the WeChat account to this device (a ResponseBean; code 0 is
 * success): the answer's data is kept as the device's login, then the screen hears whether binding
 * worked.
 */
final class LoginCallback implements Callback {
    private final WXEntryActivity activity;

    LoginCallback(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // A network error here ends as a failed bind, never as a failed WeChat login.
        activity.onBindFailed();
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        ResponseBean answer;
        try {
            // A body that cannot be parsed counts as a failed bind, the same as any result code
            // other than SUCCESS's.
            answer = JSON.parseObject(response.body().string(), ResponseBean.class);
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null || answer.getResultCode() != ResponseBase.SUCCESS.getResultCode()) {
            activity.onBindFailed();
            return;
        }
        // The login is stored before onBindSuccess, so the screen can already read it there.
        WxDataManager.getInstance().setUserAccessToken(answer.getData());
        activity.onBindSuccess();
    }
}
