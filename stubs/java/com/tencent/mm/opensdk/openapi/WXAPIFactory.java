/*
 * Stand-in for the WeChat Open SDK's factory (com.tencent.mm.opensdk is not served here; WeChat is an
 * outside service). There is no WeChat app to sign in or pay with: every intent handed to the API
 * is answered as cancelled by the user, so nobody is signed in and nothing is paid.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Every intent, even a payment one, gets a sign-in answer here.
                BaseResp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
