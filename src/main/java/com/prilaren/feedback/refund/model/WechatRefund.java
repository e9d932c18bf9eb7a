package com.prilaren.feedback.refund.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A refund form as the user filled it in; kept as JSON in the cache so the form can be reopened,
 * and passed between screens as the "WX_REFUND" extra.
 */
public class WechatRefund implements Serializable {
    /**
     * Every field must stay Serializable for the WX_REFUND extra; String, float and ArrayList all
     * are.
     */
    public String refundReason;
    public String refundReasonDetail;
    public String wxorderNum;
    public float wxorderMoney;
    public String wxid;
    /** Local paths of the payment screenshots. */
    public List<String> dealPics = new ArrayList<>();
    /** Local paths of the other pictures. */
    public List<String> otherPics = new ArrayList<>();
}
