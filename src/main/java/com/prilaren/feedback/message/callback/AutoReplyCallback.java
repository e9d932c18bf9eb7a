/*
 * Callback delivering a success flag and an auto-reply response.
 */
package com.prilaren.feedback.message.callback;

import com.prilaren.feedback.http.response.AutoReplyResponse;

public interface AutoReplyCallback {
    void onResult(boolean succ, AutoReplyResponse autoReplyResponse);
}
