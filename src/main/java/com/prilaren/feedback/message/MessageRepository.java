package com.prilaren.feedback.message;

import com.prilaren.feedback.message.callback.CountCallback;

/**
 * Holds the feedback app key and the listener for the unread reply count.
 */
public class MessageRepository {

    private static class SingletonHolder {
        private static final MessageRepository INSTANCE = new MessageRepository();
    }

    public static MessageRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private String appKey;
    private CountCallback countCallback;

    private MessageRepository() {
    }

    public void init(String appKey) {
        this.appKey = appKey;
    }

    public void setCountCallback(CountCallback callback) {
        this.countCallback = callback;
    }
}
