/*
 * Request body holding one long time field, set by constructor or directly.
 */
package com.prilaren.wechatpay1;

public class WxGoodsRequest {

    public long time;


    public WxGoodsRequest(long time) {
        this.time = time;
    }

    public WxGoodsRequest() {
    }
}
