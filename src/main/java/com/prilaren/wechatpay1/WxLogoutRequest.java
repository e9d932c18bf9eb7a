/*
 * Logout request body with the same two fields as the login request: device code and union id.
 */
package com.prilaren.wechatpay1;

public class WxLogoutRequest {
    public String deviceCode;
    public String unionId;


    public WxLogoutRequest() {
    }

    public WxLogoutRequest(String deviceCode, String unionId) {
        this.deviceCode = deviceCode;
        this.unionId = unionId;
    }

}
