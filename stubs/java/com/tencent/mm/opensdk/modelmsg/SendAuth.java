/*
 * Stand-in for the WeChat Open SDK's sign-in message (com.tencent.mm.opensdk is not served here;
 * WeChat is an outside service): the answer carries the authorization code on success.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
