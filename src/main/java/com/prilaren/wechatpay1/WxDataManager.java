/*
 * Keeps login-related values in one private SharedPreferences file: a generated device uuid, an
 * access token, a serialized user info string and a union id. init stores the Context and opens
 * the file. Each accessor falls back to AppContext.context when the preferences field is still
 * null. The getters return an empty string for a missing key, and the uuid is created once and
 * then reused.
 */
package com.prilaren.wechatpay1;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util7.AppContext;

import java.util.UUID;

public class WxDataManager {

    public static final String USER_AVATAR_NAME = "user_weixin_v_avatar.png";

    private static WxDataManager instance;
    private static String SP_KEY;

    private SharedPreferences sharePreferences;

    private Context context;

    /**
     * Creates the shared instance lazily and checks again inside the class lock, so two racing
     * first calls construct only one object.
     */
    public static WxDataManager getInstance() {
        if (instance == null) {
            synchronized (WxDataManager.class) {
                if (instance == null) {
                    instance = new WxDataManager();
                }
            }
        }
        return instance;
    }

    private WxDataManager() {
    }


    /**
     * MODE_PRIVATE limits the file to this app; the accessors need their AppContext fallback only
     * when this method has not run.
     */
    public void init(Context context) {
        this.context = context;
        SP_KEY = "prilaren_intromaker";
        sharePreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
    }

    public String getUserUUID() {
        if (sharePreferences == null) {
            sharePreferences = AppContext.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        }
        // An empty value triggers generation: a 32-char UUID with dashes removed plus the epoch
        // milliseconds, such as 32 + 13 digits = 45 chars. It is saved so later calls return the
        // same id.
        String uid = sharePreferences.getString("useruuid", "");
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString().replace("-", "");
            uid = uid + System.currentTimeMillis();
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // call straight after already sees the id.
            sharePreferences.edit().putString("useruuid", uid).apply();
        }
        return uid;
    }


    //微信登录
    public String getUserAccessToken() {

        if (sharePreferences == null) {
            sharePreferences = AppContext.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        }
        // Empty string when no token has been saved.
        return sharePreferences.getString("UserAccessToken", "");
    }

    public void setUserAccessToken(String endTimeTemp) {

        if (sharePreferences == null) {
            sharePreferences = AppContext.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        }
        // Stores endTimeTemp under the access token key, replacing any earlier value.
        sharePreferences.edit().putString("UserAccessToken", endTimeTemp).apply();

    }


    public String getUserWeixinInfo() {

        if (sharePreferences == null) {
            sharePreferences = AppContext.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        }
        // The getter and setter share the key UserWinxinInfo; renaming it in one place alone would
        // lose the saved data.
        return sharePreferences.getString("UserWinxinInfo", "");
    }

    public void setUserWeixinInfo(String userInfo) {

        if (sharePreferences == null) {
            sharePreferences = AppContext.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        }
        sharePreferences.edit().putString("UserWinxinInfo", userInfo).apply();

    }

    public String getUserWeixinUnionId() {

        if (sharePreferences == null) {
            sharePreferences = AppContext.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        }
        // WxBillingManager.restore branches on whether this result is empty.
        return sharePreferences.getString("weixinunionid", "");
    }

    public void setUserWeixinUnionId(String unionId) {

        if (sharePreferences == null) {
            sharePreferences = AppContext.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        }
        sharePreferences.edit().putString("weixinunionid", unionId).apply();
    }




}
