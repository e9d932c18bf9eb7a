package com.prilaren.wechatpay1;

import b.c.a.a.v;

public class UserInfo {
    @v("openid")
    public String openId;
    public String nickname;
    public int sex;
    @v("headimgurl")
    public String avatar;

    public String unionid;
}
