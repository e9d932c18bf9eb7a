/*
 * Carries the server's list of refund reasons, each holding only its short text; an entry can be
 * built empty or directly from that text.
 */
package com.prilaren.feedback.http.response;

import java.util.List;

/**
 * The refund reasons the server offers.
 */
public class WechatRefundReasonResponse {
    public List<WechatRefundReasonConfig> reasons;

    public static class WechatRefundReasonConfig {
        public String shortText;

        public WechatRefundReasonConfig() {
        }

        public WechatRefundReasonConfig(String shortText) {
            this.shortText = shortText;
        }
    }
}
