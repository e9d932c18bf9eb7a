/*
 * Login request body pairing a device code with a union id; WXEntryActivity fills both from
 * WechatManager.
 */
package com.prilaren.wechatpay1;

public class WxLoginRequest {
    public String deviceCode;
    public String unionId;

    public WxLoginRequest(String deviceCode, String unionId) {
        this.deviceCode = deviceCode;
        this.unionId = unionId;
    }

    public WxLoginRequest() {
    }

}
