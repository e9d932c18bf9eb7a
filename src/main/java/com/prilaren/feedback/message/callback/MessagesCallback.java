/*
 * Callback delivering success, whether more exist, and newly loaded messages.
 */
package com.prilaren.feedback.message.callback;

import com.prilaren.feedback.message.Message;

import java.util.List;

public interface MessagesCallback {
    void onResult(boolean succ, boolean hasMore, List<Message> newMessages);
}
