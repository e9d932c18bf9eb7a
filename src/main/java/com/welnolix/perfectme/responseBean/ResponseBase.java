/*
 * Collects shared ResponseBean constants, each pairing a numeric result code with a label. The
 * codes fall in ranges: 0 for success, the -100s for general, server, input and auth errors, and
 * the -200s for the WeChat bind failure, goods and orders and several other rejections. Activation
 * codes use the -300s, and -401 and -601 follow. Callers compare a result code with the code held
 * by these constants.
 */
package com.welnolix.perfectme.responseBean;

public final class ResponseBase {
    /**
     * Zero is the only non-negative code here. The constants are shared ResponseBean objects with
     * public setters, so writing to one changes it for every reader.
     */
    public static final ResponseBean SUCCESS = new ResponseBean(0, "SUCCESS");
    /** 通用错误 */
    public static final ResponseBean COMMON_ERROR = new ResponseBean(-100, "COMMON_ERROR");
    /** 服务器处理异常 */
    public static final ResponseBean SERVER_ERROR = new ResponseBean(-101, "SERVER_ERROR");
    /** 参数校验未通过 */
    public static final ResponseBean INVALID_INPUT = new ResponseBean(-102, "INVALID_INPUT");
    /** 文件为空 */
    public static final ResponseBean FILE_EMPTY = new ResponseBean(-103, "FILE_EMPTY");
    /** 权限校验失败 */
    public static final ResponseBean NO_AUTH = new ResponseBean(-104, "NO_AUTH");
    /** 请求体中数据错误 */
    public static final ResponseBean REQUEST_DATA_ERROR = new ResponseBean(-105, "REQUEST_DATA_ERROR");
    /** 请求密码错误 */
    public static final ResponseBean PASSWORD_ERROR = new ResponseBean(-106, "PASSWORD_ERROR");
    /** 邮箱地址已经注册 */
    public static final ResponseBean DUPLICATE_EMAIL = new ResponseBean(-107, "DUPLICATE_EMAIL");

    public static final ResponseBean VIP_BIND_WECHAT_FAIL = new ResponseBean(-200, "VIP_BIND_WECHAT_FAIL");

    /** 无购买商品 */
    public static final ResponseBean GOODS_NOT_FOUND = new ResponseBean(-201, "GOODS_NOT_FOUND");
    /** 提交订单失败 */
    public static final ResponseBean ORDER_FAIL = new ResponseBean(-202, "ORDER_FAIL");
    /** 通知和查询的状态不吻合 */
    public static final ResponseBean ORDER_STATUS_DIFF = new ResponseBean(-203, "ORDER_STATUS_DIFF");

    public static final ResponseBean DUPLICATE_NAME = new ResponseBean(-201, "DUPLICATE_NAME");
    public static final ResponseBean SAME_TEAM = new ResponseBean(-202, "SAME_TEAM");
    public static final ResponseBean ALREADY_COMPETE = new ResponseBean(-203, "ALREADY_COMPETE");
    public static final ResponseBean SAME_CLUB = new ResponseBean(-204, "SAME_CLUB");
    public static final ResponseBean TEAM_ERROR = new ResponseBean(-205, "TEAM_ERROR");
    public static final ResponseBean NO_DAILY_RANDOM_TIMES = new ResponseBean(-206, "NO_DAILY_RANDOM_TIMES");
    public static final ResponseBean NO_AVAILABLE_GUEST = new ResponseBean(-207, "NO_AVAILABLE_GUEST");
    /** 该对赛程无法PK */
    public static final ResponseBean NOT_ALLOW_COMPETE = new ResponseBean(-208, "NOT_ALLOW_COMPETE");
    /** 已经删除 */
    public static final ResponseBean ALREADY_DELETE = new ResponseBean(-209, "ALREADY_DELETE");


    // 激活码
    public static final ResponseBean CODE_EXCHANGED = new ResponseBean(-301, "");
    public static final ResponseBean INVALID_CODE = new ResponseBean(-300, "");
    /**
     * TRANSFER_NULL sits in the activation code range next to -300 and -301.
     */
    public static final ResponseBean TRANSFER_NULL = new ResponseBean(-302, "TRANSFER_NULL");

    public static final ResponseBean VOTE_LIMIT = new ResponseBean(-401, "VOTE_LIMIT");

    public static final ResponseBean PACK_SOLD_OUT = new ResponseBean(-601, "PACK_SOLD_OUT");

}
