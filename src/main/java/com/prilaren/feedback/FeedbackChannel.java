package com.prilaren.feedback;

/**
 * The store build that the feedback screen serves.
 */
public enum FeedbackChannel {
    /**
     * The only channel listed.
     */
    VERSION_GP
}
