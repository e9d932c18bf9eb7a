package com.prilaren.feedback.http.response;

/**
 * Number of refund progress messages the user has not read yet.
 */
public class UnreadResponse {
    /**
     * Reads 0 when the answer leaves the field out.
     */
    public int unreadCount;
}
