package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One question type the user can pick in the feedback chat; inviteFlag marks a question whose
 * answer is followed by a resolve timeout, extend holds extra data such as supportRefund.
 */
public class AppQuestion {
    public long qid;
    public String content;
    public boolean inviteFlag;
    public JsonNode extend;

    public String getContent() {
        return content;
    }

    /**
     * The value stored under key in extend, or null when there is none.
     */
    public JsonNode getDataFromExtend(String key) {
        // JsonNode.get gives null both for a missing key and when extend is not an object.
        return extend == null ? null : extend.get(key);
    }
}
