/*
 * Two static string constants: an app id and a secret id.
 */
package com.prilaren.wechatpay1;

public class WxConstants {
    public static final String WECHAT_APP_ID = "";
    public static final String WECHAT_SECRET_ID = "";
}
