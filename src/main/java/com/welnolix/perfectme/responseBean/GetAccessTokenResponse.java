package com.welnolix.perfectme.responseBean;

/**
 * WeChat's answer to the sign-in code exchange: the access token and the user's open id, which the
 * user-info request then takes.
 */
public class GetAccessTokenResponse {
    /**
     * Named exactly as WeChat's JSON keys access_token and openid.
     */
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
