package com.prilaren.feedback.http.response;

import app.util7.SystemInfo;

/**
 * One scripted auto-reply, in English (eContent) and Chinese (cContent).
 */
public class AppAutoReply {
    public String eContent;
    public String cContent;
    public boolean isQuestionAutoReply;
    public boolean isReplyForQues;
    /**
     * Starts non-null, so supportRefund reads 0 when the answer omits extendObj.
     */
    public ExtendObj extendObj = new ExtendObj();

    /**
     * The Chinese text for a Chinese locale, otherwise the English one.
     */
    public String getReplyContent() {
        // Matched by prefix, so every zh variant gets cContent.
        return SystemInfo.getLanguageCode().startsWith("zh") ? cContent : eContent;
    }

    public static class ExtendObj {
        /**
         * 1 when the reply offers a refund.
         */
        public int supportRefund;
    }
}
