package com.prilaren.feedback.http.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the refund apply request; the pictures are the urls the upload answered.
 */
public class WechatRefundApplyRequest {
    public String appId;
    public String token;
    public String wxorderNum;
    /**
     * A float amount; cents may not be exact in binary.
     */
    public float wxorderMoney;
    public String refundReason;
    public String refundReasonDetail;
    /**
     * Both lists start empty rather than null.
     */
    public List<String> dealPics = new ArrayList<>();
    public List<String> otherPics = new ArrayList<>();
    public String wxid;
}
