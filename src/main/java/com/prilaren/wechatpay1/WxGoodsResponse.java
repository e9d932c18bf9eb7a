/*
 * Response body whose goods map links string keys to WXPayGoodsBrief entries.
 */
package com.prilaren.wechatpay1;

import java.util.Map;

public class WxGoodsResponse {
    public Map<String, WXPayGoodsBrief> goods;
}
