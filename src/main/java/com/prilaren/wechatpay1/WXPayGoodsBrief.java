/*
 * Plain holder for one goods entry: id, price, subscription flag, VIP item.
 */
package com.prilaren.wechatpay1;

public class WXPayGoodsBrief {
    public String id;
    public String price;
    public boolean subscribe;
    public String vipItem;
}
