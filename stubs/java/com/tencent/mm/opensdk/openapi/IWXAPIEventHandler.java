/*
 * Stand-in for the WeChat Open SDK's callback interface (com.tencent.mm.opensdk is not served here;
 * WeChat is an outside service).
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
