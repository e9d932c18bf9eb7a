package com.welnolix.perfectme.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prilaren.wechatpay1.WxConstants;
import com.prilaren.wechatpay1.WxDataManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.util.ServerApi;

/**
 * WeChat sign-in and pay state: the API handle that reads WeChat's answers, the goods and order of
 * the payment under way, the URLs of WeChat's sign-in API, and the signed-in user, kept by
 * WxDataManager (set up here, its only user). The API host is a setting that points at this machine.
 */
public class WechatManager {

    /** Host of WeChat's sign-in API (sns/oauth2/access_token, sns/userinfo). */
    public static String apiHost = "http://127.0.0.1:8765/";

    /**
     * This is built when the class loads, from MyApplication.appContext, so that context must be
     * set before WechatManager is first touched.
     */
    public static IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApplication.appContext, WxConstants.WECHAT_APP_ID);

    /** Goods and order of the payment handed to WeChat last. */
    public static String currentGoodsId;
    public static String currentOrderInfo;

    /**
     * Static fields initialise in textual order, so wxApi exists before this constructor runs. The
     * constructor initialises WxDataManager, which every getter below reads.
     */
    private static final WechatManager instance = new WechatManager();

    private boolean paying;

    private WechatManager() {
        WxDataManager.getInstance().init(MyApplication.appContext);
    }

    public static WechatManager getInstance() {
        return instance;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /**
     * Exchanges the code returned by a WeChat sign-in for an access token. The grant_type stays
     * authorization_code, as OAuth 2.0 requires for this exchange.
     */
    public String getAccessTokenUrl(String code) {
        return apiHost + "sns/oauth2/access_token?appid=" + WxConstants.WECHAT_APP_ID + "&secret="
                + WxConstants.WECHAT_SECRET_ID + "&code=" + code + "&grant_type=authorization_code";
    }

    public String getUserInfoUrl(String accessToken, String openId) {
        return apiHost + "sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
    }

    public void saveUserInfo(String nickname, String headimgUrl, String unionId) {
        // Keeps WeChat's own key names (nickname, headimgurl), stored as one JSON string, and
        // stores the union ID separately.
        JSONObject info = new JSONObject();
        info.put("nickname", nickname);
        info.put("headimgurl", headimgUrl);
        WxDataManager.getInstance().setUserWeixinInfo(info.toJSONString());
        WxDataManager.getInstance().setUserWeixinUnionId(unionId);
    }

    /** True until the account server has answered a login of this device. */
    public boolean needLogin() {
        // A null token and an empty token both count as not logged in.
        return TextUtils.isEmpty(WxDataManager.getInstance().getUserAccessToken());
    }

    public String getUnionId() {
        return WxDataManager.getInstance().getUserWeixinUnionId();
    }

    public String getDeviceCode() {
        return WxDataManager.getInstance().getUserUUID();
    }

    /** Reports a payment's result to the account server: 1 cancelled, 2 paid, 3 failed. */
    public void reportPayResult(Context context, int state, String goodsId, String orderInfo, boolean subscribe) {
        // By default, fastjson's toJSONString leaves out keys whose value is null. A null goodsId
        // or orderInfo is therefore absent from the body, not sent as null.
        JSONObject body = new JSONObject();
        body.put("deviceCode", getDeviceCode());
        body.put("unionId", getUnionId());
        body.put("goodsId", goodsId);
        body.put("orderInfo", orderInfo);
        body.put("state", state);
        body.put("subscribe", subscribe);
        ServerApi.postToServer(body.toJSONString(), "payResult", null);
    }
}
