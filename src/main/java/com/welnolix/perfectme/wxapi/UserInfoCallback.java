/*
 * OkHttp callback for the user-info request: a transport failure ends the login through
 * onWxLoginFailed, and any response, whatever its status, reaches onUserInfoReceived as body text.
 */
package com.welnolix.perfectme.wxapi;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Hands WeChat's answer to the user-info request to the sign-in screen. */
final class UserInfoCallback implements Callback {
    private final WXEntryActivity activity;

    UserInfoCallback(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        activity.onWxLoginFailed();
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // string() buffers the whole body and closes it; a second read of the same body would
        // fail.
        activity.onUserInfoReceived(response.body().string());
    }
}
