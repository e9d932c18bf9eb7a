/*
 * Holds a user profile read by Gson; the JSON keys openid and headimgurl map onto openId and
 * avatar.
 */
package com.prilaren.wechatpay1;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("openid")
    public String openId;
    public String nickname;
    public int sex;
    @SerializedName("headimgurl")
    public String avatar;

    public String unionid;
}
