/*
 * Callback delivering a success flag plus a list of keyword replies.
 */
package com.prilaren.feedback.message.callback;

import com.prilaren.feedback.http.response.KeywordReply;

import java.util.List;

public interface KeywordReplyCallback {
    void onResult(boolean succ, List<KeywordReply> keywordReplies);
}
